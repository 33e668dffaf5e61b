/*
 * Exports routes as an Excel workbook built with Apache POI. Each route gets its own sheet, and
 * each sheet has a header row followed by one row per step. A step row holds its from and to
 * states, its trigger, and the constraints collected from the first innermost state on each side.
 * These constraints are gathered by walking up the parent chain. The cell style is kept in a
 * field: write creates it, and getNewCell applies it, so write must run first. I/O failures are
 * printed rather than thrown.
 */
package statediagram.coverage;

import codegen.Configuration;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import statediagram.model.IState;

public class PathCoverageExcelWriter2 {
    /**
     * Set by write before any sheet is filled. Until then it is null, so cells made earlier get no
     * style.
     */
    HSSFCellStyle cs = null;
    public PathCoverageExcelWriter2() {}

    public void write(String filename, List<Route2>  coverageRoutes) {
        FileOutputStream fos = null;
        try {
            // create a new workbook
            HSSFWorkbook wb = new HSSFWorkbook();
            int count = 0;
            // The suffix is always appended, so "path" becomes "path_tests.xls". An existing file
            // with that name is truncated.
            fos = new FileOutputStream(filename + "_tests.xls");

            // One wrapping style is shared by every cell, so multi-line constraint text shows its
            // line breaks inside the cell.
            cs = wb.createCellStyle();
            HSSFSheet s;
            cs.setWrapText(true);
            for (Route2 route : coverageRoutes) {
                // The counter is incremented after use, so the sheets are named "Test Route 0",
                // "Test Route 1", and so on, in route order.
                s = wb.createSheet("Test Route " + count++);
                writeSheet(route, s);
            }

            // Write the output to a file
            wb.write(fos);
            fos.close();
        } catch (FileNotFoundException e) {
            // Errors are only printed; the caller gets no exception and cannot tell that the file
            // is missing.
            System.out.println("Error in PathCoverageExcelWriter (FileNotFoundException). Please send a bug report.");
        }
        catch (IOException e) {
            System.out.println("Error in PathCoverageExcelWriter (IOException). Please send a bug report.");
        } finally {
            // Runs also when creating or writing failed, so the stream is released on every path.
            // Closing an already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    System.out.println("Error in PathCoverageExcelWriter (IOException). Please send a bug report.");
                }
            }
        }
    }

    private void writeSheet(Route2 rt, HSSFSheet sheet) {
        int rCount = 0;
        //create a new row in the sheet
        HSSFRow row = sheet.createRow((short) rCount++);
        //create a column and set a text value
        HSSFCell cellFrom = getNewCell(0, row);
        cellFrom.setCellValue(new HSSFRichTextString("From"));
        HSSFCell cellTo = getNewCell(1, row);
        cellTo.setCellValue(new HSSFRichTextString("To"));
        HSSFCell cellTrans = getNewCell(2, row);
        cellTrans.setCellValue(new HSSFRichTextString("Trigger"));
        HSSFCell cellFromConst = getNewCell(3, row);
        cellFromConst.setCellValue(new HSSFRichTextString("Constraints of 'From' state"));
        HSSFCell cellToConst = getNewCell(4, row);
        cellToConst.setCellValue(new HSSFRichTextString("Constraints of 'To' state"));

        for (RouteElement2 e : rt.getRoute()) {
            row = sheet.createRow((short) rCount++);
            cellFrom = getNewCell(0, row);
            cellFrom.setCellValue(new HSSFRichTextString(e.getFrom()));
            cellTo = getNewCell(1, row);
            cellTo.setCellValue(new HSSFRichTextString(e.getTo()));
            cellTrans = getNewCell(2, row);
            cellTrans.setCellValue(new HSSFRichTextString(e.getEvent()));

            // Only the first state of each set is used, so the other states active at the same
            // time add no constraints. An empty set makes next() throw NoSuchElementException.
            IState fromState = e.getFromInnermostActiveStates().iterator().next();
            IState toState = e.getToInnermostActiveStates().iterator().next();
            String fromConst = collectConstraints(fromState);
            String toConst = collectConstraints(toState);
            if (Configuration.getInstance().isDebug()) {
                System.out.println("Contraints for 'from' state " + fromState.getName() + ":");
                System.out.println(fromConst);
                System.out.println("");
                System.out.println("Contraints for 'to' state " + toState.getName() + ":");
                System.out.println(toConst);
                System.out.println("");
            }

            cellFromConst = getNewCell(3, row);
            cellFromConst.setCellValue(new HSSFRichTextString(fromConst));

            cellToConst = getNewCell(4, row);
            cellToConst.setCellValue(new HSSFRichTextString(toConst));
        }
    }

    private String collectConstraints(IState state) {
        String constraints = "";
        IState currentState = state;
        // Each constraint is put in front of the text gathered so far, so outer states come first.
        // For C under B under A under "root", the result is A's, then B's, then C's constraints,
        // each ending in a newline. The walk stops at the first state named "root", whose own
        // constraints are not included.
        while (currentState.getName().compareTo("root") != 0) {
            if (currentState.hasConstraint()) {
                constraints = currentState.getConstraints() + "\n" + constraints;
            }
            currentState = currentState.getParent();
        }
        return constraints;
    }

    /**
     * Creates the cell in the given column and applies the shared style from write.
     */
    HSSFCell getNewCell(int cCount, HSSFRow row) {
        HSSFCell cell = row.createCell(cCount);
        cell.setCellStyle(cs);
        return cell;
    }
}
