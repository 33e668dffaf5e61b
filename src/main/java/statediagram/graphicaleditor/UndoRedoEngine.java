/*
 * Keeps undo and redo history for a state-machine model as a list of SCXML snapshots, each paired
 * with a text describing the change. modelChange serializes the model and appends it after the
 * current position, dropping any redo entries. undo and redo move the position and rebuild a new
 * Model by parsing the stored SCXML, applying the model transformations and running sanity checks.
 * After each move, the undo and redo buttons passed in are enabled and given tooltips according to
 * the position. Entry 0 holds the state given to the constructor or to reset.
 */
package statediagram.graphicaleditor;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JButton;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.model.Model;
import statediagram.model.ModelTransformation;
import statediagram.model.Region;
import statediagram.model.SanityCheck;
import statediagram.parser.ParserInterface;
import statediagram.parser.SCXMLParser;

public class UndoRedoEngine {
    
    /**
     * Snapshots in the order the changes were made; entries above currentPosition are the redo
     * entries.
     */
    ArrayList<UndoRedoInfo> modelhistory = new ArrayList<>();
    JButton undoButton;
    JButton redoButton;
    /**
     * Index of the snapshot matching the model now shown, from 0 up to the last index of
     * modelhistory.
     */
    int     currentPosition;
    Model   rootModel;
    
    public UndoRedoEngine(Model model,JButton undoButton, JButton redoButton){
        this.undoButton=undoButton;
        this.redoButton=redoButton;
        rootModel=model;
        // Both buttons start disabled, because a single snapshot leaves nothing to undo or redo.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        try {
            String modelString = generateXMLFromModel(model);
            modelhistory.add(new UndoRedoInfo(modelString,"Initial Model"));
            currentPosition=0;
        } catch (Exception e) { 
            System.err.println("Internal error in UndoRedoEngine CTOR. Issue a bug report");
        }
    }
    
    /**
     * Clears all history, makes m the new entry 0 and refreshes the buttons, which then end up
     * both disabled.
     */
    void reset(Model m) {
        try {
            modelhistory.clear();
            String modelString = generateXMLFromModel(m);
            modelhistory.add(new UndoRedoInfo(modelString,"Initial Model"));
            currentPosition=0;
            updateUndoRedoButtons();
        } catch (Exception e) { 
            System.err.println("Internal error in UndoRedoEngine reset. Issue a bug report");
        }
    }
    
    public void modelChange(Model model, String changeText){
       
        try {
            // The model is serialized before the history is touched, so a model that fails to
            // serialize leaves the history and buttons unchanged.
            String modelStringNonPainted = generateXMLFromModel(model);
            // Drops every entry after the current one. Example: with entries 0, 1 and 2 and
            // position 1 after one undo, entry 2 is removed, the new snapshot becomes entry 2 and
            // the position moves onto it.
            modelhistory.subList(currentPosition+1, modelhistory.size()).clear();
            modelhistory.add((new UndoRedoInfo(modelStringNonPainted,changeText)));
            currentPosition = modelhistory.size()-1;
            updateUndoRedoButtons();
        } catch (Exception e) {
             /* Model is not error free */
            System.err.println("Model not error free. Redo step not logged in");
        }
        
    }
    
    /**
     * At position 0 there is nothing to undo, so the initial snapshot is rebuilt again. Any
     * failure while rebuilding is printed to stderr and gives null, so callers must expect a null
     * model.
     */
    public Model undo() {
       try {
           if (currentPosition == 0) { 
                updateUndoRedoButtons();
                return generateModelFromXML(modelhistory.get(0).model);
           }
            currentPosition--;
            updateUndoRedoButtons();
            return generateModelFromXML(modelhistory.get(currentPosition).model);
       } catch (Exception e) {
           System.err.println("Internal error in UndoRedoEngine (undo). Issue a bug report");
           return null;
       }
    }
    
    /**
     * Gives the text of the change that undo would reverse, which is the current entry's text; it
     * is empty at entry 0, whose text names no user change.
     */
    public String getUndoToolTipText() {
        if (currentPosition == 0) {
            return "";
        }
        
        return modelhistory.get(currentPosition).infoText;
    }
    
    /**
     * Mirrors undo: at the last entry it rebuilds the current snapshot without moving. Unlike
     * undo, a failure to rebuild is thrown to the caller.
     */
    public Model redo() throws Exception {
        
        if (currentPosition == modelhistory.size()-1) { 
            updateUndoRedoButtons();
            return (generateModelFromXML(modelhistory.get(currentPosition).model));
       }
       currentPosition++;
       updateUndoRedoButtons();
       return (generateModelFromXML(modelhistory.get(currentPosition).model));
    }
    
    /**
     * Gives the text of the next entry's change; at the end of the history it falls back to the
     * current entry's text.
     */
    private String getRedoToolTipText() {
         if (currentPosition == modelhistory.size()-1) { 
            return modelhistory.get(currentPosition).infoText;
         }
         
         return modelhistory.get(currentPosition+1).infoText;
   }
    
    /**
     * Undo is enabled only above position 0, and redo only below the last index. With three
     * entries, position 0 gives undo off and redo on, position 1 both on, and position 2 undo on
     * and redo off. Tooltips are set only on enabled buttons.
     */
    private void updateUndoRedoButtons (){
        if (currentPosition==0){
            undoButton.setEnabled(false);
            
            if(modelhistory.size()>1) {
                redoButton.setEnabled(true);
            }else{
                redoButton.setEnabled(false);
            }
        } else {
         
            if (currentPosition==modelhistory.size()-1){
                undoButton.setEnabled(true);
                redoButton.setEnabled(false);
            } else {
                undoButton.setEnabled(true);
                redoButton.setEnabled(true);
            }
        }
        
        if (undoButton.isEnabled())
            undoButton.setToolTipText(getUndoToolTipText());
        else
            undoButton.setToolTipText(null);
        
        if (redoButton.isEnabled())
            redoButton.setToolTipText(getRedoToolTipText());
        else
            redoButton.setToolTipText(null);
    }
   
    /* 
     * Serializes the model into the SCXML string format
     */
    private String generateXMLFromModel(Model model)throws Exception{
        ScXmlGen scxmlGen=new ScXmlGen();
        
        String outData = scxmlGen.getXMLStringFromDocument(
                scxmlGen.generate(model, model.getHeader(), model.getAction(), model.getCppHeader()));
        
        // An empty serialization is reported but still returned, so it is stored as a snapshot
        // like any other.
        if (outData.isEmpty()){
            System.err.println("Error in undo/redu module. Please issue a bug report with a minimal example.");
        }
        return outData;
    }
    
    private Model generateModelFromXML(String scxml)throws Exception{
        /* Build the jdom doc from the string */
        SAXBuilder sax = new SAXBuilder();
        // Parses the string into a JDOM document whose root element is handed to the SCXML parser.
        org.jdom2.Document docOut = sax.build(new StringReader(scxml));
        Element xmlRootDoc = docOut.getRootElement();
        
        /* Now, parse xmlRootDoc */
        ParserInterface parser = new SCXMLParser();
        parser.parse(xmlRootDoc);
        
        /* And from that build the model*/
        Model m    = new Model();
        m.setRootModel(m);
        m.setTree(parser.getTree());
        m.getTransitions().setTransitions(parser.getTransitions());
        m.setPostAction(parser.getPostAction());
        m.setAction(parser.getAction());
        m.setHeader(parser.getGeneratorFlags().header);
        m.setCppHeader(parser.getCppStateHeader());
        m.setDrawLeftRight(((SCXMLParser) parser).getLDR());
        
        /* Apply simple model transformations */
        ModelTransformation modelTransformer = new ModelTransformation();
        /* Rebuild region list */
	modelTransformer.updateRegionListInModel(m,m);
        // Normalization runs on the root before the transitions are copied into the regions; the
        // region list rebuilt just above is what the per-region loops below iterate.
        modelTransformer.normalizeEntriesExits(m, m);
        modelTransformer.reorderChoices(m);
	modelTransformer.normalizeJunctions(m);
        modelTransformer.copyTransitionsToRegions(parser.getTransitions(), m, m);
        // This checker is kept for the root-level checks that run after choice processing.
        SanityCheck sanityCheck = new SanityCheck(m);
        /* Check transitions */
        sanityCheck.doSanityCheck(SanityCheck.SANITY_CHECKS.ONLY_TRANSITIONS);
        
       
        // Each region gets the same normalization as the root and its own transition check; a
        // nonzero status is only printed.
        for (Region r: m.getRegions()){
            modelTransformer.normalizeEntriesExits(r, r);
            modelTransformer.reorderChoices(r);
            modelTransformer.normalizeJunctions(r);
            int errorStatus = new SanityCheck(r).doSanityCheck(SanityCheck.SANITY_CHECKS.ONLY_TRANSITIONS);
            if (errorStatus!=0) {
                System.err.println(errorStatus);
            }
        }
        
        // Choices with several incoming transitions are handled only after every region has been
        // normalized and checked, first on the root and then on each region.
        modelTransformer.processChoicesWithMultipleIncomingTransitions(m);
        for (Region r: m.getRegions()){
            modelTransformer.processChoicesWithMultipleIncomingTransitions(r);
        }
        
        int errorStatus = sanityCheck.doSanityCheck(SanityCheck.SANITY_CHECKS.OTHER_THAN_TRANSITIONS);
        // The two root checks are combined with bitwise OR, so a nonzero result means at least one
        // of them reported a problem. Errors are only printed, and the model is returned either
        // way.
        errorStatus =  errorStatus | sanityCheck.doSanityCheck(SanityCheck.SANITY_CHECKS.CONNECTIVITY);
         if (errorStatus!=0) {
            System.err.println(errorStatus);
        }
         
        for(Region r: m.getRegions()) {
            errorStatus = new SanityCheck(r).doSanityCheck(SanityCheck.SANITY_CHECKS.OTHER_THAN_TRANSITIONS);
            if (errorStatus!=0) {
                System.err.println(errorStatus);
            }
        }
         return m;
     }
     
    // Debug
    public String dumpUndoRedoStack(){
        // Lists the entry count and the current position, then each entry's change text and its
        // full SCXML between separator lines.
        StringWriter dump=new StringWriter();
        int n = modelhistory.size();
        dump.append("Stack has "+n+" elements\n");
        dump.append("Current position in stack is: "+currentPosition+"\n");
        for (int i=0;i<n;i++){
            dump.append("Element "+i+" changed: "+modelhistory.get(i).infoText+"\n");
            dump.append("--------------------------------\n");
            dump.append(modelhistory.get(i).model);
            dump.append("--------------------------------\n\n\n\n");
        }
        return dump.toString();
    }
    
    /**
     * Pairs one SCXML snapshot with the text describing the change that produced it.
     */
    public class UndoRedoInfo {
        public String infoText; // What the user did
        public String model;    /* The model serialized in the SCXML format */
                
        UndoRedoInfo(String modelString,String info) {
            model    = modelString;
            infoText = info;
        }
    }
}
