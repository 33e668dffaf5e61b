/*
 * Reads a Modelio XMI model into the state-diagram model by overriding the format hooks of
 * XMIParser. parsePackageWithClassOfInterest selects the class of interest, gathers comments and
 * signals, and returns the class's state machines. handleSubMachineState expands submachine states
 * and also parses their entry, exit, do and connection children. Entry and exit points only record
 * the raw id named in their entry or exit attribute. Once the tree is built, relinkEntryExitPoints
 * matches each transition in the inherited transitions list against each point's own id and its
 * raw id, attaching incoming and outgoing transitions.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.List;

import org.jdom2.Element;

import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

import tools.StringTools;

/**
 * Modelio statediagram.parser.
 *
 */
public class ModelioParser extends XMIParser {

    /**
     * Left empty: connection children are handled in handleSubMachineState through
     * parseConnectionPoint.
     */
    @Override
    protected void handleConnection(final Element elemCurrState, final Tree tree) {
        // parsing is already done
    }

    @Override
    protected boolean notAcceptUnlinkedComments(){
        // Returns false; comments created by addComment carry no idRef.
        return false;
    }

    @Override
    void createNamespace(Element root) {
        uml = root.getNamespace("uml");
        xmi = root.getNamespace("xmi");
    }

    @Override
    void parseEntry(final Element e, final State currentState, String Id) {
        // The body child must exist. Its full text, read with getValue, is passed through
        // changeEolEscapeSequence before it is stored.
        currentState.setOnEntry(tools.StringTools.changeEolEscapeSequence(e.getChild("body").getValue()));
    }

    @Override
    List<Comment> postProcessComment(List<Comment> comment){
        // Returns the collected comments field and ignores the argument.
        return comments;
    }

    @Override
    void parseExit(final Element e, final State currentState) {
        // Same as parseEntry, stored as the exit action.
        currentState.setOnExit(tools.StringTools.changeEolEscapeSequence(e.getChild("body").getValue()));
    }

    @Override
    void parseDo(final Element e, final State currentState) {
        // Same as parseEntry, stored as the state's do action.
        currentState.setAction(tools.StringTools.changeEolEscapeSequence(e.getChild("body").getValue()));
    }

    @Override
    void preGetStateMachinesInClass(Element model, PreInfo info) {
        // The state-machine search starts at the given model element itself and leaves info.i
        // unchanged.
        info.element = model;
    }

    @Override
    protected void parseTransitionDetails(final Element e, final Transition transition) throws CodegenException {
        // The trigger is the event attribute, the guard is the specification's value attribute,
        // and the action is the text of the effect's body child.
        List<Element> children = e.getChildren();
        Element c_temp;
        for(final Element c:children){
            String elemName = c.getName();
            if(elemName.compareTo("trigger")==0){
                transition.setTrigger(c.getAttributeValue("event"));
            }else if(elemName.compareTo("ownedRule")==0){
                c_temp = c.getChild("specification");
                if(c_temp!= null){
                    transition.setGuard(c_temp.getAttributeValue("value"));
                }
            }else if(elemName.compareTo("effect")==0){
                c_temp = c.getChild("body");
                if(c_temp!= null){transition.setAction(c_temp.getText());}
            }
        }
    }

    @Override
    protected void parsePackageWithClassOfInterest(final List<Element> stateMachines,
                                                   final List<Element> signals,
                                                   final Element contentMainPackages,
                                                   String className_of_Interest
    )  throws CodegenException{
        // Both uml:Signal and uml:SignalEvent are added to signals. Call, time and change events
        // are only reported, and any other type is skipped without a message.
        List<Element> elemens_In_Package = contentMainPackages.getChildren();
        for(final Element elem:elemens_In_Package){
            String xmi_type = elem.getAttributeValue("type",xmi);
            if(xmi_type == null){
                continue;
            }

            if(xmi_type.compareTo("uml:Class") == 0){
                String className = elem.getAttributeValue("name");
                // Each class must have a name attribute; when several classes share the wanted
                // name, the last one wins.
                if(className.compareTo(className_of_Interest)== 0){
                    selectedClass = elem;
                    selectedClassId = elem.getAttributeValue("id",xmi);
                }
            }else if(xmi_type.compareTo("uml:Comment" ) == 0) {
                Comment comment = new Comment();
                comment.text = elem.getAttributeValue("body");
                comment.id = elem.getAttributeValue("id",xmi);
                Element annotatedElemComment = elem.getChild("annotatedElement");
                if(annotatedElemComment != null)
                    comment.idRef = annotatedElemComment.getAttributeValue("idref",xmi);
                comments.add(comment);
            }else if(xmi_type.compareTo("uml:SignalEvent")==0){
                signals.add(elem);
            }else if(xmi_type.compareTo("uml:Signal")==0){
                signals.add(elem);
            }else if(xmi_type.compareTo("uml:CallEvent")==0){
                System.out.println("Trigger "+elem.getAttributeValue("name")+
                        " must be defined as Signal. Set the correct trigger type.");
            }else if(xmi_type.compareTo("uml:TimeEvent")==0){
                System.out.println("Trigger "+elem.getAttributeValue("name")+
                        " must be defined as Signal. Set the correct trigger type.");
            }else if(xmi_type.compareTo("uml:ChangeEvent")==0){
                System.out.println("Trigger "+elem.getAttributeValue("name")+
                        " must be defined as Signal. Set the correct trigger type.");
            }
        }
        if ( selectedClass == null ) {
            throw new CodegenException( "Could not find class " + className_of_Interest +
                    " in the input file" );
        }

        // A second pass over all children of the class adds state machines and class-level
        // comments; children without xmi:type are skipped.
        List<Element> claselems = selectedClass.getChildren();
        for(final Element celem:claselems) {
            final String cxmi_type = celem.getAttributeValue("type", xmi);
            if (cxmi_type == null) {
                continue;
            } else if (cxmi_type.contains("uml:StateMachine")) {
                stateMachines.add(celem);
            }else if (cxmi_type.contains("uml:Comment")) {
                addComment(celem);
            }
        }
    }

    @Override
    protected  Comment addComment(Element oneElement){
        // Class-level comments keep only the text of their body child; id and idRef stay unset.
        Comment comment = new Comment();
        comment.text = oneElement.getChildText("body");
        comments.add(comment);
        return  comment;
    }

    /**
     * The raw id stored here is later matched against transition targets in relinkEntryExitPoints.
     */
    @Override
    protected void parseExitPoint(final Element elemCurrState, final ExitPoint ep) throws CodegenException {
        // Modelio creates a connection point with a reference to ExitPoint and not from the other side around
        ep.setRawReferencedId( elemCurrState.getAttributeValue("exit") );
    }

    @Override
    protected void parseEntryPoint(final Element elemCurrState, final EntryPoint ep) throws CodegenException {
        // The raw id stored here is later matched against transition sources in
        // relinkEntryExitPoints.
        ep.setRawReferencedId( elemCurrState.getAttributeValue("entry") );
    }

    @Override
    protected State handleSubMachineState(
            final Element elemCurrState, State parent, boolean conCompartemnt, final Tree tree,
            final String subMachineName) throws CodegenException {
        if ( Configuration.getInstance().isDebug() ) System.out.println("Parsing a submachine in " + parent );

        // The submachine is searched inside selectedClass, so the package must already have been
        // parsed.
        Element p = findSubmachine(selectedClass, subMachineName);
        State resultState;
        if ( p == null ) {
            throw new CodegenException(
                    "M1053: Can't find sub-machine element in " +
                            "statediagram.model. The submachine statediagram.model does not exists within the specified class!");
        } else {
            // The submachine is parsed into the given tree with conCompartemnt forced to true. The
            // resulting state takes its id from the submachine element's submachineState attribute
            // and is put under parent.
            resultState = parseState(p, parent, true, tree );
            resultState.setId( p.getAttributeValue("submachineState")  );
            resultState.setParent( parent );

            List<Element> elemens = elemCurrState.getChildren();
            for ( final Element e : elemens ) {
                String xmi_type = e.getName();
                // Entry, exit and do children of the submachine state are written onto the parsed
                // state after parseState has run.
                if ( xmi_type.equals("entry")) {
                    parseEntry( e, resultState, null);
                } else if ( xmi_type.equals("exit")) {
                    parseExit( e, resultState );
                } else if ( xmi_type.equals("doActivity")) {
                    // <doActivity tool="RSA" name="Activity" opaque="False">
                    parseDo( e, resultState );
                } else if ( xmi_type.equals("connection")) {
                    String entryExitPoint = null;
                    // A connection with an entry attribute is treated as an entry point and any
                    // other as an exit point; either way it is added to rootTree, not to the tree
                    // argument.
                    if ( e.getAttributeValue("entry" ) != null ) {
                        entryExitPoint = "entryPoint";
                    } else {
                        entryExitPoint = "exitPoint";
                    }
                    parseConnectionPoint ( rootTree, e, entryExitPoint );
                } else if ( xmi_type.equals("region")) {
                    // regions are ignored here
                } else {
                    System.out.println("Element " + xmi_type + " found in state with sub-state. This is " +
                            "not supported and ignored. If you feel that this is a bug send an email to the acmetools support.\n");
                }
            }
            // The returned state takes the name of the submachine state element.
            resultState.setName(elemCurrState.getAttributeValue("name"));
        }
        return resultState;
    }

    @Override
    protected void postProcessEntryExitPoints( final Tree tree ) {
        relinkEntryExitPoints( tree );
    }

    @Override
    protected void relinkEntryExitPoints( final Tree tree ) {
        // Every point is checked against every transition, so the cost is points times
        // transitions. For an exit point with id X and raw id R, a transition from X becomes
        // outgoing and a transition to R becomes incoming. Entry points mirror this: incoming when
        // the transition goes to their own id, outgoing when it comes from their raw id. Every
        // transition must have non-null from and to ids.
        boolean debug = Configuration.getInstance().isDebug();
        for ( final ExitPoint ep : tree.getExitPoints() ) {
            for ( final Transition transition : transitions ) {
                if ( transition.getFromId().equals( ep.getId() ) ) {
                    ep.addOutgoingTransition( transition.getId() );
                    if ( debug ) {
                        System.out.println("Add outgoing transition with id " + transition.getId() + " to exit point:" + ep );
                    }
                }
                // A null raw id never matches, because equals(null) is false.
                if ( transition.getToId().equals( ep.getRawReferencedId() ) ) {
                    ep.addIncomingTransition( transition.getId() );
                    if ( debug ) {
                        System.out.println("Add incoming transition with id " + transition.getId() + " to exit point:" + ep );
                    }
                }
            }
        }
        for ( final EntryPoint ep : tree.getEntryPoints() ) {
            for ( final Transition transition : transitions ) {
                if ( transition.getToId().equals( ep.getId() ) ) {
                    ep.addIncomingTransition( transition.getId() );
                    if ( debug ) {
                        System.out.println("Add incoming transition with id " + transition.getId() + " to entry point:" + ep );
                    }
                }
                if ( transition.getFromId().equals( ep.getRawReferencedId() ) ) {
                    ep.addOutgoingTransition( transition.getId() );
                    if ( debug ) {
                        System.out.println("Add outgoing transition with id " + transition.getId() + " to entry point:" + ep );
                    }
                }
            }
        }
    }
}
