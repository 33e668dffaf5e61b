/*
 * Writes a state table as an .xls sheet with Apache POI. create first lays down four header rows
 * that spread the state hierarchy across columns, one row per nesting level, then one data row per
 * non-initial state at up to four levels; each data row ends with one cell per x-axis state,
 * filled by eventsXAxisXLS with the events of that state's transitions into the row state. Cells
 * of each top-level state group share a palette chosen by colorIndex, with the shade picked by
 * nesting depth, and createCells pads rows so labels and event cells line up.
 */
package statediagram.coverage;

import codegen.CodegenException;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator2.HsmSimulation2;

public class StateTableExcel extends StateTable implements StateTableInterface {
    /**
     * Palette row for the current top-level group; advanced by incColors after each non-initial
     * root and reset to 0 before each pass, so a root keeps the same palette in every header row
     * and in its data rows.
     */
    private int colorIndex = 0;

    /**
     * Recreated by each create call and used by getColors and eventsXAxisXLS, so those only work
     * during create.
     */
    private HSSFWorkbook wb = null;
    /**
     * Four palettes of four shades; the first index is colorIndex, the second the nesting depth 0
     * to 3, which covers every level the table renders.
     */
    private short[][] colorSchema = new short[][]{
            {
                    HSSFColor.HSSFColorPredefined.AQUA.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_CORNFLOWER_BLUE.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_BLUE.getIndex(),
                    HSSFColor.HSSFColorPredefined.INDIGO.getIndex(),
            },
            {
                    HSSFColor.HSSFColorPredefined.GREEN.getIndex(),
                    HSSFColor.HSSFColorPredefined.BRIGHT_GREEN.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_GREEN.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_TURQUOISE.getIndex(),
            },
            {
                    HSSFColor.HSSFColorPredefined.RED.getIndex(),
                    HSSFColor.HSSFColorPredefined.PINK.getIndex(),
                    HSSFColor.HSSFColorPredefined.ROSE.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_ORANGE.getIndex(),
            },
            {
                    HSSFColor.HSSFColorPredefined.GOLD.getIndex(),
                    HSSFColor.HSSFColorPredefined.YELLOW.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_YELLOW.getIndex(),
                    HSSFColor.HSSFColorPredefined.LIGHT_ORANGE.getIndex(),
            },
    };

    /**
     * Creates a new workbook style on every call instead of reusing one, so the style count grows
     * with the number of calls.
     */
    private HSSFCellStyle getColors(int hirachyLevelFromTop) {
        HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setFillForegroundColor(colorSchema[colorIndex][hirachyLevelFromTop]);
        return cellStyle;
    }

    /**
     * Cycles 0, 1, 2, 3, 0, so a fifth top-level state reuses the first palette.
     */
    private void incColors() {
        if (colorIndex == colorSchema.length - 1) {
            colorIndex = 0;
        } else {
            colorIndex++;
        }
    }

    private void resetColors() {
        colorIndex = 0;
    }

    @Override
    public void create(String filename, FileWriter statestableFW, Model model, StateTable.Type statetableType) throws Exception {

        wb = new HSSFWorkbook();
        int rowindex = 0;
        FileOutputStream statestableFWXLS = null;
        // A null filename throws before anything is added to the workbook.
        if (filename != null) {
            System.out.println("Creating " + filename + "xls");
        } else {
            throw new Exception("M1: Internal error in creating xls output");
        }

        // Run before any row is built; eventsXAxisXLS later iterates statesOnXAxis from the parent
        // class.
        createStateList(model);
        HSSFSheet sheet = wb.createSheet();

        HSSFRow wbHeaderRow = null;
        HSSFRow wbRow = null;
        int colindex = 0; // this is the default value - but we define it explicit anyhow
        // Model height decides how many header rows get labels and how many leading columns hold
        // row labels.
        int maxStatedepth = model.height();
        wbHeaderRow = sheet.createRow(rowindex++);
        // The first maxStatedepth columns stay blank in every header row, above the row-label
        // columns of the data rows.
        colindex = createCells(wbHeaderRow, maxStatedepth, colindex, null);

        for (IState s : model.getTree().getRootNodes()) {
            if (s.isInitial()) {
                continue;
            } else {
                // A root's header is its name cell plus cntSubstates blank cells in the same
                // color, so a root with cntSubstates 2 spans three columns.
                int nbrChildren = model.cntSubstates(s);
                HSSFCell c = wbHeaderRow.createCell(colindex++);
                c.setCellValue(s.getName());
                c.setCellStyle(getColors(0));
                colindex = createCells(wbHeaderRow, nbrChildren, colindex, getColors(0));
                incColors();
            }
        }
        // Each header pass restarts colors and column so the same roots get the same palette and
        // start column.
        resetColors();
        colindex = 0;
        // Rows 2 to 4 are created even when the model is too shallow to label them, so data rows
        // always start at row index 4.
        HSSFRow wbHeaderRow2 = sheet.createRow(rowindex++);
        if (maxStatedepth >= 2) {
            colindex = createCells(wbHeaderRow2, maxStatedepth, colindex, null);
            for (IState root : model.getTree().getRootNodes()) {
                // skip initial states of hierachical states
                if (!root.isInitial()) {
                    // A blank cell in the root's color under the root's name cell moves the child
                    // names one column to the right.
                    wbHeaderRow2.createCell(colindex++).setCellStyle(getColors(0));
                    for (IState children : root.getChildren()) {
                        // skip initial states of hierachical states
                        if (!children.isInitial()) {
                            int nbrChildren = model.cntSubstates(children);
                            HSSFCell c = wbHeaderRow2.createCell(colindex++);
                            c.setCellValue(children.getName());
                            c.setCellStyle(getColors(1));
                            colindex = createCells(wbHeaderRow2, nbrChildren, colindex, getColors(1));

                        }
                    }
                    incColors();
                }
            }
        }
        colindex = 0;
        resetColors();
        HSSFRow wbHeaderRow3 = sheet.createRow(rowindex++);
        // Third header row repeats the blank root cell and adds a blank child cell before each
        // grandchild name, mirroring the nesting of the rows above.
        if (maxStatedepth >= 3) {
            colindex = createCells(wbHeaderRow3, maxStatedepth, colindex, null);
            for (IState root : model.getTree().getRootNodes()) {
                // skip initial states of hierachical states
                if (!root.isInitial()) {
                    wbHeaderRow3.createCell(colindex++).setCellStyle(getColors(0));

                    for (IState children : root.getChildren()) {
                        // skip initial states of hierachical states
                        if (!children.isInitial()) {
                            wbHeaderRow3.createCell(colindex++).setCellStyle(getColors(1));
                            for (IState grandchildren : children.getChildren()) {
                                // skip initial states of hierachical states
                                if (!grandchildren.isInitial()) {
                                    int nbrChildren = model.cntSubstates(grandchildren);
                                    HSSFCell c = wbHeaderRow3.createCell(colindex++);
                                    c.setCellValue(grandchildren.getName());
                                    c.setCellStyle(getColors(2));
                                    colindex = createCells(wbHeaderRow3, nbrChildren, colindex, getColors(2));
                                }
                            }
                        }
                    }
                    incColors();
                }
            }
        }
        colindex = 0;
        resetColors();
        HSSFRow wbHeaderRow4 = sheet.createRow(rowindex++);
        // The leaf header row is labelled only when the height is exactly four; leaf names get no
        // padding because each takes a single column.
        if (maxStatedepth == 4) {
            colindex = createCells(wbHeaderRow4, maxStatedepth, colindex, null);
            for (IState root : model.getTree().getRootNodes()) {
                // skip initial states of hierachical states
                if (!root.isInitial()) {
                    wbHeaderRow4.createCell(colindex++).setCellStyle(getColors(0));

                    for (IState children : root.getChildren()) {
                        // skip initial states of hierachical states
                        if (!children.isInitial()) {
                            wbHeaderRow4.createCell(colindex++).setCellStyle(getColors(1));
                            for (IState grandchildren : children.getChildren()) {
                                // skip initial states of hierachical states
                                if (!grandchildren.isInitial()) {
                                    wbHeaderRow4.createCell(colindex++).setCellStyle(getColors(2));
                                    for (IState leaf : grandchildren.getChildren()) {
                                        // skip initial states of hierachical states
                                        if (!leaf.isInitial()) {
                                            HSSFCell c = wbHeaderRow4.createCell(colindex++);
                                            c.setCellValue(leaf.getName());
                                            c.setCellStyle(getColors(3));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    incColors();
                }
            }
        }
        // Colors restart so each root's data rows use the palette its header columns got.
        resetColors();
        HsmSimulation2 simulation = new HsmSimulation2();
        // Start all state diagrams.
        simulation.init(model.getTree().getRoot(), model);

        // Data rows: each level creates its row, blank colored cells for its ancestors, its name,
        // then padding of maxStatedepth minus its level, so event cells always begin at column
        // maxStatedepth. With height 3, a root uses 1+2 cells, a child 2+1 and a grandchild 3+0.
        for (IState root : model.getTree().getRootNodes()) {
            if (root.isInitial()) {
                continue;
            } else {
                colindex = 0;
                wbRow = sheet.createRow(rowindex++);
                HSSFCell cellRoot = wbRow.createCell(colindex++);
                cellRoot.setCellValue(root.getName());
                cellRoot.setCellStyle(getColors(0));

                // Events starting from this rootState level1.
                colindex = eventsXAxisXLS(wbRow, root, model, createCells(wbRow, maxStatedepth - 1, colindex, getColors(0)));
                for (IState children : root.getChildren()) {
                    colindex = 0;
                    // Initial children produce no row and no event cells.
                    if (children.isInitial()) {
                        continue;
                    } else {
                        wbRow = sheet.createRow(rowindex++);
                        wbRow.createCell(colindex++).setCellStyle(getColors(0));
                        HSSFCell cellChildren = wbRow.createCell(colindex++);
                        cellChildren.setCellStyle(getColors(1));
                        cellChildren.setCellValue(children.getName());
                    }
                    // Events starting from thisstate level2.
                    colindex = eventsXAxisXLS(wbRow, children, model, createCells(wbRow, maxStatedepth - 2, colindex, getColors(1)));
                    for (IState grandchildren : children.getChildren()) {
                        // skip initial states of hierachical states
                        if (grandchildren.isInitial()) {
                            continue;
                        } else {
                            colindex = 0;
                            wbRow = sheet.createRow(rowindex++);
                            wbRow.createCell(colindex++).setCellStyle(getColors(0));
                            wbRow.createCell(colindex++).setCellStyle(getColors(1));
                            HSSFCell cellGrandchildren = wbRow.createCell(colindex++);
                            cellGrandchildren.setCellValue(grandchildren.getName());
                            cellGrandchildren.setCellStyle(getColors(2));
                            // Events starting from this state level3.
                            colindex = eventsXAxisXLS(wbRow, grandchildren, model, createCells(wbRow, maxStatedepth - 3, colindex, getColors(2)));
                            for (IState leaf : grandchildren.getChildren()) {
                                // skip initial states of hierachical states
                                if (leaf.isInitial()) {
                                    continue;
                                } else {
                                    colindex = 0;
                                    wbRow = sheet.createRow(rowindex++);
                                    wbRow.createCell(colindex++).setCellStyle(getColors(0));
                                    wbRow.createCell(colindex++).setCellStyle(getColors(1));
                                    wbRow.createCell(colindex++).setCellStyle(getColors(2));
                                    HSSFCell cellLeaf = wbRow.createCell(colindex++);
                                    cellLeaf.setCellValue(leaf.getName());
                                    cellLeaf.setCellStyle(getColors(3));
                                    // Events starting from this state level4.
                                    colindex = eventsXAxisXLS(wbRow, leaf, model, colindex);
                                }
                            }
                        }
                    }
                }
                incColors();
            }
        }

        // The file name gets a .xls suffix; the finally block closes the stream even when writing
        // fails.
        statestableFWXLS = new FileOutputStream(filename + ".xls");
        try {
            wb.write(statestableFWXLS);
        } finally {
            statestableFWXLS.close();
        }
    }


    /**
     * Returns the column after the last event cell, that is colindex plus the number of x-axis
     * states.
     */
    private int eventsXAxisXLS(HSSFRow wbRow, IState rowState, Model model, int colindex) throws IOException, CodegenException {

        int colindexrun = colindex;
        // one cell per x-axis state, listing the events of its transitions into rowState
        HSSFCellStyle cellStyle = wb.createCellStyle();
        // One bordered, wrapping style is shared by all event cells of this row; wrapping makes
        // the newline-separated events show on separate lines.
        cellStyle.setWrapText(true);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);

        for (IState xaxisState : statesOnXAxis) {
            {
                // The full list of event/guard combinations is rebuilt for each column, then
                // narrowed to transitions leaving the column state.
                List transWithSameColumnState = model.getTransitionsStartingFromState(xaxisState,
                        model.getCombinationOfEventGuardExcludingInitToChoice(
                                model.getTransitions().getReadOnly(),
                                Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
                                Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES,
                                true)
                );
                // A column state with no outgoing transitions still gets an empty bordered cell,
                // keeping the columns aligned.
                if (transWithSameColumnState.size() == 0) {
                    HSSFCell c = wbRow.createCell(colindexrun++);
                    c.setCellValue("");
                    c.setCellStyle(cellStyle);
                } else {
                    HSSFCell c = wbRow.createCell(colindexrun++);
                    String transToRowState = "";
                    for (Object transO : transWithSameColumnState) {
                        Transition t = (Transition) transO;
                        // Only transitions whose target id is the row state count; if none do, the
                        // cell stays empty but bordered. Example: transitions from S to R on a and
                        // b give the text a, newline, b, newline in column S of row R.
                        if (rowState.getId().equals(t.getToId())) {
                            // Each match is also echoed to standard output.
                            System.out.println("Found for state " + xaxisState.getName() + " " + t.getEvent());
                            transToRowState = transToRowState + t.getEvent() + "\n"; // for xls use '\n' for a line break
                        }
                    }
                    c.setCellValue(transToRowState);
                    c.setCellStyle(cellStyle);
                }
            }
        }
        return colindexrun;
    }

    /**
     * Creates numberOfCells cells starting at lastColIndex, styling them only when style is
     * non-null, and returns the next free column; (row, 3, 5, s) fills columns 5 to 7 and returns
     * 8, and a count of zero or less creates nothing and returns lastColIndex.
     */
    private int createCells(HSSFRow wbRowRow, int numberOfCells, int lastColIndex, HSSFCellStyle style) {

        int indexRun;
        for (indexRun = 0; indexRun < numberOfCells; indexRun++) {
            HSSFCell cell = wbRowRow.createCell(lastColIndex + indexRun);
            if (style != null) {
                cell.setCellStyle(style);
            }
        }
        return lastColIndex + indexRun;
    }
}
