/*
 * Reads UML state machines from an XMI document held as a JDOM element tree and builds the
 * generator's model: a Tree of states, regions, choices, junctions and entry/exit points, plus the
 * transitions list kept by the base class. parse first finds the state machine and trigger
 * elements by walking the colon-separated path from the Configuration. It then recursively parses
 * each machine's regions and states, collecting transitions and comments as it goes. Later passes
 * split multi-trigger transitions, bind trigger names to transitions by id, link choices and
 * junctions to their transitions, and apply keyword comments to generator settings or state
 * compartments. Subclasses supply namespace setup, entry/exit/do parsing, comment post-processing,
 * path resolution and transition details, and may override the empty hooks.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.ElementFilter;

import statediagram.model.Choice;
import statediagram.model.ConnectionPoint;
import statediagram.model.ConnectionPoints;
import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.IState;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

import tools.StringTools;

/**
 * Statemachine xmi base statediagram.parser implementation (generic).
 * 
 */
public abstract class XMIParser extends ParserBase {

    /**
     * Set by createNamespace. Every xmi:id, xmi:type and xmi:idref lookup in this class passes
     * xmi, so it must be set before any element is read.
     */
    protected Namespace xmi, uml;
    /**
     * The configured XMI path split on ':'. The segments from the index returned by
     * preGetStateMachinesInClass up to the second-to-last are walked as nested packagedElement
     * names, and the last segment goes to parsePackageWithClassOfInterest.
     */
    protected String[] pathItems;
    protected Element rootNode;

    protected List<Element> stateMachines;
    /**
     * Counter shared by the whole parse and incremented after each use. Unnamed regions of
     * multi-region states are therefore named REGION_NAME0, REGION_NAME1 and so on across all
     * states, not per state.
     */
    protected int regionNamePostfix = 0;
    /**
     * Iterated by relinkEntryExitPoints. Nothing in this class adds to it, so it starts empty.
     */
    protected ConnectionPoints connectionPoints = new ConnectionPoints();

    /**
     * Holds the exporter version read by showExporter. It stays null when the document has no
     * Documentation element, and is null when that element lacks the version.
     */
    protected String toolVersion = null;

    /**
     * Keyed by xmi:id. addDataType stores only types that have both a name and an id.
     */
    Map<String, UMLDataType> dataTypes = new HashMap<String, UMLDataType>();

    protected Element selectedClass = null; // selected class in xmi file
    /**
     * parseComment compares each keyword comment's idRef against this, ignoring case, when
     * deciding whether to skip the comment.
     */
    String selectedClassId = ""; // id of selected class should be used always
    // for comment parsing

    public class Comment {
        /**
         * Body text. Its first line is the keyword that parseComment dispatches on, and the rest
         * is the content.
         */
        String text;
        String id; // entity's own identifier
        /**
         * The xmi:idref of the annotatedElement child, or null when there is none. parseState
         * overwrites it with the owning state's id for ownedComment children. parseComment uses it
         * to match the selected class or to find the target state of a compartment comment.
         */
        String idRef; // reference to another entity in the statediagram.model

        Comment() {
        }

        /**
         * Copies all three fields into new String objects, so every field of the source must be
         * non-null.
         */
        Comment(Comment c) {
            this.text = new String(c.text);
            this.id = new String(c.id);
            this.idRef = new String(c.idRef);
        }
    }

    /**
     * Filled in document order by addComment during parsing. parseComment consumes it after the
     * whole tree exists, because compartment comments resolve their target state by id.
     */
    protected List<Comment> comments = new ArrayList<Comment>();

    // *************************************************************************
    class UMLDataType {
        /**
         * True when registered from a class element. Such names carry the configured
         * instance-attribute postfix.
         */
        public boolean isClass;
        public String name;
    }

    // *************************************************************************
    protected void addDataType(Element e, boolean isClass) {
        // Registers a type under its xmi:id. For a class named Foo with postfix P configured, the
        // stored name is FooP; other types keep the raw name. Elements without a name or an id are
        // skipped, and a repeated id replaces the earlier entry.
        UMLDataType dataType = new UMLDataType();
        dataType.isClass = isClass;
        // append the configured postfix to class types
        if (isClass && e.getAttributeValue("name") != null) {
            dataType.name = e.getAttributeValue("name") +
                    Configuration.getInstance().getOtherClassInstanceAttributePostfix();
        } else {
            dataType.name = e.getAttributeValue("name");
        }
        String id = e.getAttributeValue("id", xmi);
        if (dataType.name != null && id != null) {
            dataTypes.put(id, dataType);
        }
    }

    // *************************************************************************
    // maps UML data types to user defined data types
    String mapUMLDataType(String name) {
        // Matches by substring in a fixed order, so the first hit wins and the name must not be
        // null. 'PrimitiveTypes::Integer' hits the Integer test and yields the configured int
        // type. 'unsigned long int' contains 'int', so it also yields the int type and never
        // reaches the 'long' test. A name that matches nothing is returned unchanged.
        if (name.contains("Boolean") || name.contains("boolean")
                || name.contains("uml:LiteralBoolean")) {
            return Configuration.getInstance().getBOOLType();
        } else if (name.contains("String")) {
            return Configuration.getInstance().getUMLStringType();
        } else if (name.contains("Integer") || name.contains("LiteralInteger")) {
            return Configuration.getInstance().getUMLIntType();
        } else if (name.contains("Real") || name.contains("LiteralReal")) {
            return Configuration.getInstance().getUMLDoubleType();
        } else if (name.contains("UnlimitedNatural")) {
            return Configuration.getInstance().getUMLDoubleType();
        } else if (name.contains("void")) {
            return "void";
        } else if (name.contains("byte")) {
            return Configuration.getInstance().getUINT8Type();
        } else if (name.contains("char")) {
            return "char";
        } else if (name.contains("double")) {
            return Configuration.getInstance().getUMLDoubleType();
        } else if (name.contains("float")) {
            return Configuration.getInstance().getUMLFloatType();
        } else if (name.contains("int")) {
            return Configuration.getInstance().getUMLIntType();
        } else if (name.contains("long")) {
            return Configuration.getInstance().getUMLLongType();
        } else if (name.contains("short")) {
            return Configuration.getInstance().getUMLShortType();
        } else {
            return name;
        }
    }

    // *************************************************************************
    protected List<Transition> getTransitionsFromIdRef(String trigger) {
        // Collects every transition whose trigger id equals the given id exactly, in list order,
        // and skips transitions with no trigger. When nothing matches, it returns an empty list
        // rather than null.
        Transition t;
        List<Transition> transitionsList = new ArrayList<Transition>();

        for (Iterator<Transition> it = transitions.iterator(); it.hasNext();) {
            t = it.next();
            if (t.getTrigger() != null) {
                // The double negation is an equality test, because compareTo returns 0 only for
                // identical strings. The same pattern recurs below.
                if (!(t.getTrigger().compareTo(trigger) != 0)) {
                    transitionsList.add(t);
                }
            }
        }

        return transitionsList;
    }

    // *************************************************************************
    protected void getPathInXMI() throws CodegenException {

        Configuration conf;
        Pattern pathDelimeter = Pattern.compile(":");
        String xmiPath;

        // For the configured path 'Model:pkg:Cls', pathItems becomes [Model, pkg, Cls].
        // Pattern.split drops trailing empty segments, so a trailing colon adds no item.
        // getStateMachinesInClass calls this first, and pathItems is only valid afterwards.
        conf = Configuration.getInstance();
        xmiPath = conf.getXmiPath();
        pathItems = pathDelimeter.split(xmiPath);
    }

    // ******************************************************************************
    protected Transition getTransitionFromIdRef(String trigger) {
        // Uses the same exact trigger-id match as getTransitionsFromIdRef but returns only the
        // first hit, or null. parseState turns a null result into an error.
        for (Iterator<Transition> it = transitions.iterator(); it.hasNext();) {
            Transition t = it.next();
            if (t.getTrigger() != null) {
                if (!(t.getTrigger().compareTo(trigger) != 0)) {
                    return t;
                }
            }
        }
        return null;
    }

    // ******************************************************************************
    protected boolean allowStateMachineParsingHere(String name) {
        // Hook that parse consults before parsing a nested uml:StateMachine child as a state. This
        // version accepts every name.
        return true;
    }

    // ******************************************************************************
    protected void postProcessEntryExitPoints(Tree tree) {

    }

    // ******************************************************************************
    // prints the class/package paths of all state machines found in the model
    protected void showUMLStateMachinesInModelFile(Element rootElement) {
        // For each ownedBehavior element anywhere under the root, climbs to the document root and
        // keeps the names of uml:Class and uml:Package ancestors only. A behavior inside class Cls
        // in package pkg prints "pkg:Cls", the same colon form the configured path uses. parse
        // calls this only when locating the configured path fails.
        for (Element e : rootElement.getDescendants(new ElementFilter("ownedBehavior"))) {
            Element eParent;
            List<String> path;

            path = new ArrayList<String>();

            eParent = e.getParentElement();
            while (eParent != null) {
                Attribute type = eParent.getAttribute("type", xmi);

                if (type != null) {
                    String nodeElement = type.getValue();

                    if (nodeElement != null) {
                        if (nodeElement.equals("uml:Class")) {
                            path.add(eParent.getAttributeValue("name"));
                        } else if (nodeElement.equals("uml:Package")) {
                            path.add(eParent.getAttributeValue("name"));
                        }
                    }
                }
                eParent = eParent.getParentElement();
            }
            // Reversing is needed because the climb reaches the innermost ancestor first.
            Collections.reverse(path);

            Iterator<String> pathIt = path.iterator();

            System.out
                    .print("Do you mean the following state machine(s) found in the statediagram.model file?\n\"");
            while (pathIt.hasNext()) {
                String item = pathIt.next();

                System.out.print(item);
                // The separator is printed only between items, so the printed path has no trailing
                // colon.
                if (pathIt.hasNext()) {
                    System.out.print(":");
                }
            }
            System.out.println("\"");
        }
    }

    // ******************************************************************************
    @Override
    public void parse(Element rootNode) throws CodegenException {

        // Each call starts a fresh Tree and machine list. The steps run in a fixed order: locate
        // machines, build states and transitions, then run the passes that need the complete
        // transition list.
        this.rootNode = rootNode;
        // Namespaces have to exist before the path lookup below reads any xmi-qualified attribute.
        this.createNamespace(rootNode);
        this.rootTree = new Tree();
        this.stateMachines = new ArrayList<Element>();

        // Receives trigger elements found by the subclass during the path lookup. They are
        // processed only after every transition exists, because they bind to transitions by id.
        List<Element> trig = new ArrayList<Element>();
        try {
            getStateMachinesInClass(rootNode, stateMachines, trig);
        } catch (Exception e) {
            // On any failure, lists the state machines that do exist in the file, then rethrows as
            // CodegenException carrying only the message.
            this.showUMLStateMachinesInModelFile(rootNode);
            throw new CodegenException(e.getMessage());
        }
        for (Element e : this.stateMachines) { // mehrere
            // Machines that carry a submachineState attribute are not parsed at top level.
            if (e.getAttributeValue("submachineState") != null) {
                continue;
            }

            for (Iterator<Element> it = e.getChildren().iterator(); it.hasNext();) {
                Element child = it.next();

                // Children are dispatched on xmi:type. A child without that attribute is still
                // parsed as a top-level region when its element name is 'region'; any other
                // untyped child is skipped.
                Attribute att = child.getAttribute("type", this.xmi);
                if (att == null) {
                    if (child.getName().compareTo("region") == 0) {
                        // inner=false places this region's states as root states of rootTree
                        // rather than as children of a state.
                        parseRegion(child, rootTree.getRoot(), false, rootTree);
                    }
                    continue;
                }
                if (!(att.getValue().compareTo("uml:Region") != 0)) {
                    parseRegion(child, rootTree.getRoot(), false, rootTree);
                    continue;
                }
                if (!(att.getValue().compareTo("uml:Comment") != 0)) {
                    addComment(child);
                    continue;
                }
                // a state machine element may directly contain states
                if (!(att.getValue().compareTo("uml:StateMachine") != 0)) {
                    // The nested machine becomes a single state under the tree root, and its
                    // contents are parsed by parseState.
                    if (allowStateMachineParsingHere(child.getAttributeValue("name"))) {
                        State s = parseState(child, null, false, rootTree);
                        rootTree.getRoot().addChild(s);
                        rootTree.addState(s);
                    }
                    continue;
                }
                if (!(att.getValue().compareTo("uml:Transition") != 0)) {
                    // With no enclosing state passed, a missing source or target is not filled in,
                    // so the transition must name both ends or parseTransition throws.
                    parseTransition(null, child);
                    continue;
                }
                // Unrecognised child types are ignored and reported only in debug mode.
                if (Configuration.getInstance().isDebug()) {
                    System.out.println(att.getValue() +
                            " is not handled here. This indicates a potential problem "
                            +
                            "in the xmi export or new feature of your tool. Please send a min. example "
                            +
                            "that shows this behaviour to info@toolmaker.example");
                }
            }
        }

        // split a transition with multiple triggers into one transition
        // per trigger
        createMultipleTransitionsFromTransitionWithMultipleTriggers(getTree());
        // Runs after the split so that copies made for extra triggers, each holding its own
        // trigger id, receive their event names as well.
        parseUmlTrigger(trig);
        // Entry/exit post-processing comes before the choice and junction passes, so any endpoint
        // an override rewrites is already in place when those passes compare ids.
        postProcessEntryExitPoints(rootTree);
        postProcessChoices(rootTree);
        postProcessJunctions(rootTree);
        // Runs after the tree is complete, because compartment comments look up their target state
        // by id.
        parseComment();

        postprocessHistory(rootTree);
        // the following code handles state regions on top level (inside a
        // state)
        for (Region r : rootTree
                .getAllRegions(rootTree.getRoot())) {
            postProcessEntryExitPoints(r.getTree());
            postProcessChoices(r.getTree());
            postProcessJunctions(r.getTree());
        }

        if (Configuration.getInstance().isDebug()) {
            Transition t;
            System.out.println();
            for (Iterator<Transition> it = transitions.iterator(); it.hasNext();) {
                t = it.next();
                t.printTransition();
                System.out.println("------------------");
            }
        }
    }

    // ******************************************************************************
    private void createMultipleTransitionsFromTransitionWithMultipleTriggers(Tree tree)
            throws CodegenException {
        // Copies are gathered separately and appended after the loop, because adding to
        // transitions during the for-each would throw ConcurrentModificationException.
        List<Transition> transitionsForLater = new ArrayList<Transition>();

        for (Transition t : transitions) {
            if (t.getTriggerCount() == 0) {
                continue;
            }
            // Trigger 0 stays on the original transition, and each further trigger i yields a copy
            // carrying trigger i. A transition with three triggers ends up as the original plus
            // two copies.
            for (int i = 1; i < t.getTriggerCount(); i++) {
                System.out.println("M1055: Found a transition with "
                        + "multiple triggers. Create multiple transitions from it.");
                Transition newT = new Transition(t, t.getTrigger(i));

                // check if new target is choice or junction and update
                // incoming transitions
                Choice choice = getChoiceWithIdFromAllModels(newT.getToId());
                Junction junction = getJunctionWithIdFromAllModels(newT.getToId());

                if (choice != null) {
                    System.out
                            .println("M1056: Transition with multiple triggers ends in a choice. "
                                    + "Update incoming transitions of choice.");
                    choice.addIncomingTransition(newT.getId());
                } else if (junction != null) {
                    System.out
                            .println("M1057: Transition with multiple triggers ends in a "
                                    + "junction. Update incoming transitions of junction.");
                    junction.addIncomingTransition(newT.getId());
                }
                transitionsForLater.add(newT);
            }
        }

        for (Transition t : transitionsForLater) {
            transitions.add(t);
        }
    }

    // ******************************************************************************
    protected Comment addComment(Element x) {
        // Builds a Comment from the body attribute, the xmi:id and the xmi:idref of the first
        // annotatedElement child, leaving idRef null when there is no such child. It is appended
        // to comments and also returned, so parseState can rebind idRef.
        Comment c = new Comment();

        c.text = x.getAttributeValue("body");
        c.id = x.getAttributeValue("id", this.xmi);
        Element aE = x.getChild("annotatedElement");
        if (aE != null) {
            c.idRef = aE.getAttributeValue("idref", this.xmi);
        }
        comments.add(c);
        return c;
    }

    // ******************************************************************************
    protected void postprocessHistory(Tree tree) throws CodegenException {

        // rootTree is the tree create in XMIParser.parse
        this.rootTree.postprocessHistory2(tree.getRoot());
    }

    // ******************************************************************************
    protected void parseComment() throws CodegenException {

        // Only the list returned by the subclass's post-processing is examined.
        List<Comment> tmpComments = postProcessComment(comments);

        for (Comment c : tmpComments) {
            if (c.text == null) {
                System.out.println("M2007 Info: Comment without (body) "
                        + "content found in the xmi file.");
                continue;
            }
            // content is the body with the first keyw.length() characters removed. Because
            // dispatch uses startsWith on keyw, extra text after a keyword on its first line does
            // not prevent a match.
            String keyw = StringTools.readline(c.text);
            String content = c.text.substring(keyw.length());
            // Every keyword branch except compartment applies the same gate when
            // notAcceptUnlinkedComments is true. An unlinked comment is still used, with only a
            // verbose note. A comment linked to an id other than selectedClassId is skipped.
            if (keyw.startsWith("header:")) {
                // keyword comments linked to a class other than the one
                // the state machine is in are ignored
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }
                // &amp; is decoded last, so each entity is decoded one level only: "&amp;lt;"
                // becomes "&lt;", not "<".
                String str = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                // After decoding and end-of-line escape conversion, the text becomes the generated
                // header. A later accepted header comment overwrites an earlier one.
                generatorFlags.header = StringTools.changeEolEscapeSequence(str);
            } else if (keyw.startsWith("stateheader")) {
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }
                String str = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                str = StringTools.changeEolEscapeSequence(str);
                // The last accepted stateheader comment wins.
                cppStateHeader = str;
            } else if (keyw.startsWith("action:")) {
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }
                String str = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                str = StringTools.changeEolEscapeSequence(str);
                // Assigned rather than appended, so only the last accepted action comment takes
                // effect.
                action = str;
            } else if (keyw.startsWith("postAction:")) {
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with the keyword postAction");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword postAction \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }
                String str = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                str = StringTools.changeEolEscapeSequence(str);
                // Decoded like the other keywords; the last accepted postAction comment wins.
                postAction = str;
            } else if (keyw.startsWith("unknownStateHandler:")) {
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }

                String str = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                str = StringTools.changeEolEscapeSequence(str);
                // The decoded, escape-converted text is handed to setUnknownStateHandler, and a
                // later accepted comment calls it again.
                setUnknownStateHandler(str);
            } else if (keyw.startsWith("AdditionalLocalMachineVars")) {
                if (notAcceptUnlinkedComments()) {
                    if (c.idRef == null) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out
                                    .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                            System.out
                                    .println("which is not linked to the class containing the state machine.");
                            System.out
                                    .println("It is recommended to link the comment to the correct class.");
                        }
                    } else {
                        if (!selectedClassId.equalsIgnoreCase(c.idRef)) {
                            if (Configuration.getInstance().isVerbose()) {
                                System.out
                                        .println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
                                                + "is linked to another class the slected statemachine is in.\n"
                                                + "Therefore this comment will be ignored. Possible reason: \n"
                                                + "Depending on your statediagram.model organization, comments are not located \n"
                                                + "'below' the selected class.");
                            }
                            continue;
                        }
                    }
                }
                // this keyw allows to define variables in the state machine
                // scope in addition to the local function variables
                String c1 = content.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                        "&");
                Configuration.getInstance().setAdditionalLocalMachineVars(c1);
            } else if (keyw.startsWith("compartment:") || keyw.startsWith("Compartment:")) {
                // Compartment comments ignore notAcceptUnlinkedComments. An unlinked one is always
                // dropped, since it names no state. A linked one must resolve to a state, or
                // parsing stops with error 2006.
                if (c.idRef == null) {
                    if (Configuration.getInstance().isVerbose()) {
                        System.out
                                .println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
                        System.out
                                .println("which is not linked to the class containing the state machine.");
                        System.out
                                .println("It is recommended to link the comment to the correct class.");
                    }
                    continue;
                }
                // compartment in comment causes linking of comment text to
                // the state referenced by idRef
                String compartmentText =
                        content.trim().replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;",
                                "&");

                // The lookup runs against rootTree, and the id is the annotatedElement idref or
                // the owning state's id set in parseState.
                IState state = this.getStateFromId(c.idRef, this.rootTree);
                if (state == null) {
                    throw new CodegenException("Can't find state. This could mean that the "
                            + "statediagram.model organization is not correct. E.g. there are multiple state "
                            + "machines within the same UML Package.",
                            2006);
                }
                // The flag tells parseCompartmentText whether the target state has substates. The
                // text is trimmed before decoding and passed through removeCRLFatFirstChar.
                if (state.hasSubstate()) {
                    parseCompartmentText(state, this.removeCRLFatFirstChar(compartmentText), true);
                } else {
                    parseCompartmentText(state, this.removeCRLFatFirstChar(compartmentText), false);
                }
            }
        }
    }

    // ******************************************************************************
    protected void parseUmlTrigger(List<Element> trigger) throws CodegenException {

        // Each element of type uml:Trigger, uml:SignalEvent or uml:Signal gives its name to every
        // transition whose trigger id equals the element's xmi:id. Any other type raises
        // CodegenException, and every element must carry an xmi:type.
        Iterator<Element> it = trigger.iterator();
        while (it.hasNext()) {
            Element trig = it.next();
            if (trig.getAttributeValue("type", this.xmi).compareTo("uml:Trigger") == 0
                    || trig.getAttributeValue("type", this.xmi)
                            .compareTo("uml:SignalEvent") == 0
                    || trig.getAttributeValue("type", this.xmi).compareTo("uml:Signal") == 0) {
                String id = trig.getAttributeValue("id", this.xmi);
                String event = trig.getAttributeValue("name");

                List<Transition> t = getTransitionsFromIdRef(id);
                // The continue is reached only in verbose mode. Otherwise the empty list simply
                // makes the inner loop do nothing.
                if (t.size() == 0 && Configuration.getInstance().isVerbose()) {
                    System.out.println("Given trigger id is not linked to a transition: " + event);
                    System.out.println("There seems to be not used transitions defined.\n");

                    System.out
                            .println("One reason might be that your triggers are defined not in the class owning the state machine.\n");
                    System.out
                            .println("If this was done with intention there is no problem.\n");

                    continue;
                }
                Iterator<Transition> it2 = t.iterator();
                while (it2.hasNext()) {
                    Transition trans = it2.next();
                    // Blank names leave the transition's event unset. Testing the length first
                    // keeps charAt(0) below within range.
                    if (event == null || event.length() == 0 || event.trim().length() == 0) {
                        if (Configuration.getInstance().isVerbose()) {
                            System.out.println("Info: There is an event without event name!");
                            System.out.println("This is ok for transitions outgoing from choices.");
                            System.out.println("Ensure all other transitions have a trigger defined.");
                        }
                        continue;
                    }
                    // A leading marker is stripped and sets a flag: '#x>3' yields event 'x>3'
                    // marked as a condition, and '!ev' yields 'ev' marked as externally defined.
                    if (event.charAt(0) == '#') {
                        trans.setEvent(StringTools.changeEolEscapeSequence(event.substring(1)));
                        trans.setIsCondtion();
                    } else if (event.charAt(0) == '!') {
                        trans.setEvent(StringTools.changeEolEscapeSequence(event.substring(1)));
                        trans.setIsExternallyDefined();
                    } else {
                        trans.setEvent(StringTools.changeEolEscapeSequence(event));
                    }
                }
                continue;
            }

            if (trig.getAttributeValue("type", this.xmi).compareTo("uml:Signal") == 0) {
                continue;
            }
            throw new CodegenException("parseUmlTrigger got " +
                    trig.getAttributeValue("type", xmi) + " Expecting uml:Trigger");

        }
    }

    // ******************************************************************************
    protected void postProcessChoices(Tree tree) throws CodegenException {
        // Adds to each choice of this tree every transition whose source id equals the choice id
        // as outgoing, and every transition whose target id equals it as incoming. A self-loop on
        // a choice is added both ways.
        for (Choice c : tree.getChoices()) {
            for (Transition t : this.transitions) {
                if (t.getFromId().equals(c.getId())) {
                    c.addOutgoingTransition(t.getId());
                }
                if (t.getToId().equals(c.getId())) {
                    c.addIncomingTransition(t.getId());
                }
            }
        }
    }

    // ******************************************************************************
    protected void postProcessJunctions(Tree tree) throws CodegenException {
        // Applies the same endpoint-id linking as postProcessChoices to the junctions of this
        // tree.
        for (Junction j : tree.getJunctions()) {
            for (Transition t : this.transitions) {
                if (t.getFromId().equals(j.getId())) {
                    j.addOutgoingTransition(t.getId());
                }
                if (t.getToId().equals(j.getId())) {
                    j.addIncomingTransition(t.getId());
                }
            }
        }
    }

    // ******************************************************************************
    /**
     * Sets up the namespaces from the root node.
     * 
     * @param rootNode is the root node in the statediagram.model
     */
    abstract void createNamespace(Element rootNode);

    // ******************************************************************************
    /**
     * Method parses a entry section in a state and adds it to state.
     * 
     * @param entryNode contains all information about the state entry
     * @param s is the current state state
     */
    abstract void parseEntry(Element entryNode, State s, String parentId);

    // ******************************************************************************
    /**
     * Method post-processes all comments in the statediagram.model which could be a header, cppheader code, ...
     */
    abstract List<Comment> postProcessComment(List<Comment> comments);

    // ******************************************************************************
    /**
     * Method parses a exit section in a state and adds it to state.
     * 
     * @param exitNode contains all information about the state exit
     * @param s is the current state state
     */
    abstract void parseExit(Element exitNode, State s);

    // ******************************************************************************
    /**
     * Method parses a do section in a state and add's it to state.
     * 
     * @param exitNode contains all information about the state do section
     * @param s is the current state state
     */
    abstract void parseDo(Element exitNode, State s);

    // support class for multiple return values
    class PreInfo {
        /**
         * Start element found by preGetStateMachinesInClass. It stays null when the first path
         * element is missing, which getStateMachinesInClass reports as an error.
         */
        Element element;
        /**
         * Index into pathItems where the package walk continues after the start element.
         */
        int i;

        PreInfo() {
            this.element = null;
            this.i = 0;
        }
    }

    // ******************************************************************************
    /**
     * This methods looks if there is a subpath to a class where the state machine(s) are placed.
     * 
     * @param rootNode is the root element
     * @param info receives the found element and path index
     */
    abstract void preGetStateMachinesInClass(Element rootNode, PreInfo info);

    // ******************************************************************************
    /**
     * Parses transition details. (e.g. guard, trigger ...)
     * 
     * @param transitionNode contains the transition node
     * @param t is the current transition t
     */
    protected abstract void parseTransitionDetails(Element transitionNode, Transition t)
            throws CodegenException;

    // ******************************************************************************
    protected abstract void parsePackageWithClassOfInterest(
            List<Element> stateMachines2,
            List<Element> trigger2, Element nextLevel, String packageName) throws CodegenException;

    // ******************************************************************************
    /**
     * This methods looks if there is a subpath to a class where the state machine(s) are placed.
     * 
     * @param rootNode is the root element
     * @param stateMachines receives the found state machines
     * @param trigger receives the found triggers
     */
    protected void getStateMachinesInClass(Element rootNode, List<Element> stateMachines,
            List<Element> trigger) throws CodegenException {

        // Reads and splits the configured path first, because every step below indexes pathItems.
        this.getPathInXMI();

        // Called for its side effects: it sets toolVersion and reports the exporter in verbose
        // mode.
        this.showExporter(rootNode);

        this.createNamespace(rootNode); // set current namespace

        Element nextLevel;
        PreInfo info = new PreInfo();

        info.element = null;
        info.i = 0;
        // The subclass locates the start of the path and reports, through info, the element found
        // and the segment index to continue from.
        preGetStateMachinesInClass(rootNode, info);
        nextLevel = info.element;
        int i = info.i;
        if (nextLevel == null) {
            throw new CodegenException("Can't find path element " + this.pathItems[0]);
        }

        // Walks the middle segments as nested packagedElement names. For path 'Model:pkg:sub:Cls'
        // with info.i = 1, the loop visits 'pkg' and 'sub', and 'Cls' is left for the call below.
        for (; i < this.pathItems.length - 1; i++) {

            if (Configuration.getInstance().isDebug()) {
                System.out.println(this.pathItems[i]);
            }

            String pathElement = this.pathItems[i];
            nextLevel = getNextLevelInProjectPath(nextLevel, pathElement);

            if (nextLevel == null) {
                throw new CodegenException("Can't find path element " + pathElement);
            }
        }

        // The last segment names where the machines live, and the subclass fills stateMachines and
        // trigger from it.
        parsePackageWithClassOfInterest(stateMachines, trigger, nextLevel,
                this.pathItems[this.pathItems.length - 1]);
    }

    // ******************************************************************************
    protected String showExporter(Element rootNode) {
        Element documentationNode;
        String toolName = "";
        String version = "";

        // Reads exporter and exporterVersion attributes of the xmi Documentation element. When the
        // exporter attribute is absent, it scans that element's children for elements of the same
        // names. The version is returned, and without a Documentation element the initial values
        // are kept and returned.
        documentationNode = rootNode.getChild("Documentation", this.xmi);
        if (documentationNode != null) {
            toolName = documentationNode.getAttributeValue("exporter");
            version = documentationNode.getAttributeValue("exporterVersion");

            if (toolName == null) {
                Element doc;

                for (Iterator<Element> it = documentationNode.getChildren().iterator(); it
                        .hasNext();) {
                    doc = it.next();
                    if (doc.getName() == "exporter") {
                        toolName = doc.getText();
                    }
                    if (doc.getName() == "exporterVersion") {
                        version = doc.getText();
                    }
                }
            }
            this.toolVersion = version;
            if (Configuration.getInstance().isVerbose()) {
                System.out.println("XMI file generated from " + toolName + " exporter version " +
                        version);
            }
        }

        return version;
    }

    // ******************************************************************************
    private Element getNextLevelInProjectPath(Element rootElement, String name)
            throws CodegenException {
        String elementName;
        Element nextLevel;

        // Returns the first direct packagedElement child whose name attribute equals name exactly,
        // case-sensitively, or null. Unnamed children are passed over. Only direct children are
        // searched, so each path segment must sit one level below the previous one.
        for (Iterator<Element> it = rootElement.getChildren("packagedElement").iterator(); it
                .hasNext();) {
            nextLevel = it.next();
            elementName = nextLevel.getAttributeValue("name");

            if (elementName == null) {
                continue;
            }
            if (!(elementName.compareTo(name) != 0)) {
                return nextLevel;
            }
        }

        return null;
    }

    // ******************************************************************************
    Element findSubmachine(Element rootElement, String smName) {
        // Delegates to XMIParserHelper.findTag using this parser's xmi namespace.
        XMIParserHelper h = new XMIParserHelper(this.xmi);

        return h.findTag(rootElement, smName);
    }

    // ******************************************************************************
    /**
     * Parses all elements in a region.
     * 
     * @param rootNode is the root node of the XML element containing name and id where all informations are contained.
     * @param state is the reference
     * @param inner is the flag describing global, or state region inside
     * @throws CodegenException
     */
    protected void parseRegion(Element rootNode, State state, boolean inner, Tree tree)
            throws CodegenException {
        // Dispatches each child of a region. With inner=true, new states become children of state
        // and are registered in tree; with inner=false, they become root states of tree. state is
        // also the fallback owner for transition ends that are not given.
        for (Iterator<Element> i = rootNode.getChildren().iterator(); i.hasNext();) {
            Element el = i.next();

            // State Machine is not necessarily a uml structure
            if (el.getName().equalsIgnoreCase("Transition")) {
                parseTransition(state, el);
                continue;
            }
            String type = el.getAttributeValue("type", this.xmi);
            // Any other untyped child is skipped.
            if (type == null) {
                continue;
            }

            if (type.compareTo("uml:State") == 0) {
                State newState = null;
                String subMachineName = el.getAttributeValue("submachine");
                // we have a submachine overgiven
                if (subMachineName != null) {
                    newState = handleSubMachineState(el, state, inner, tree, subMachineName);
                } else {
                    newState = parseState(el, state, inner, tree);
                }
                // A null state stops parsing with an error. In this class handleSubMachineState
                // always returns null, so a state with a submachine attribute fails here unless a
                // subclass overrides that method.
                if (newState != null) {
                    if (inner) {
                        state.addChild(newState);
                        tree.addState(newState);
                    } else {
                        tree.addRootState(newState);
                    }
                } else {
                    throw new CodegenException(
                            "Parsing submachine state failed in XMI ActivityParser. Issue a bug report!");
                }
            } else if (type.compareTo("uml:Pseudostate") == 0
                    || type.compareTo("uml:PseudoState") == 0) {
                String kind = el.getAttributeValue("kind");

                // A pseudostate without a kind is treated as initial, but its child transitions
                // are not parsed.
                if (kind == null) {
                    handleInitialState(state, inner, el, tree);
                    continue;
                }

                if (kind.compareTo("initial") == 0) {
                    handleInitialState(state, inner, el, tree);
                    // support initial state with transition as child
                    if (!el.getChildren().isEmpty()) {
                        // only the first transition child is parsed
                        Element tChild = el.getChild("transition");
                        if (tChild != null) {
                            parseTransition(state, tChild);
                        }
                    }
                    continue;
                }
                if (kind.compareTo("choice") == 0) {
                    Choice choice = new Choice();
                    choice.setName(el.getAttributeValue("name"));
                    choice.setId(el.getAttributeValue("id", this.xmi));
                    parseChoice(el, choice);

                    tree.getChoices().add(choice);
                    continue;
                }
                // History kinds are matched ignoring case. They create no node and only set flags
                // on the enclosing state; deepHistory sets both flags.
                if (kind.compareToIgnoreCase("shallowHistory") == 0) {
                    state.setHistoryFlag();
                    continue;
                }
                if (kind.compareToIgnoreCase("deepHistory") == 0) {
                    state.setHistoryFlag();
                    state.setHasDeepHistory();
                    continue;
                }
                // Terminate element
                if (kind.compareToIgnoreCase("terminate") == 0) {
                    throw new CodegenException("Terminate element is not supported so far!");
                }
                if (kind.compareToIgnoreCase("final") == 0) {
                    parseFinalState(state, inner, el, tree);
                    continue;
                }
                if (kind.compareToIgnoreCase("junction") == 0) {
                    Junction j = new Junction();
                    j.setName(el.getAttributeValue("name"));
                    j.setId(el.getAttributeValue("id", this.xmi));
                    parseJunction(el, j);

                    tree.getJunctions().add(j);
                    continue;
                }
                // Entry and exit points go to parseConnectionPoint. It throws in this class,
                // because parseEntryPoint and parseExitPoint refuse until overridden.
                if (kind.compareToIgnoreCase("entryPoint") == 0) {
                    parseConnectionPoint(tree, el, kind);
                    continue;
                }
                // Pseudostate kinds that match none of the tests above are ignored without error.
                if (kind.compareToIgnoreCase("exitPoint") == 0) {
                    parseConnectionPoint(tree, el, kind);
                }
            } else if (type.compareTo("uml:FinalState") == 0) {
                parseFinalState(state, inner, el, tree);
            } else if (type.compareTo("uml:Transition") == 0) {
                parseTransition(state, el);
            } else if (type.compareTo("Extension") == 0) {
                // do nothing
            } else {
                // Any other xmi:type stops parsing, so an element type not listed here makes the
                // whole region fail.
                throw new CodegenException("Unknown type '" + type + "' in state region.");
            }
        }
    }

    // ******************************************************************************
    protected State handleSubMachineState(Element el, State state, boolean inner, Tree tree,
            String subMachineName) throws CodegenException {
        // Default for states with a submachine attribute; parseRegion treats the null as a
        // failure.
        return null;
    }

    // ******************************************************************************
    protected void parseExitPoint(Element element, ExitPoint entryPoint) throws CodegenException {
        // Always throws; a subclass must override this to accept exit points.
        throw new CodegenException("Exit points not supported in this tool statediagram.parser");
    }

    // ******************************************************************************
    protected void parseEntryPoint(Element element, EntryPoint entryPoint)
            throws CodegenException {
        // Always throws; a subclass must override this to accept entry points.
        throw new CodegenException("Entry points not supported in this tool statediagram.parser");
    }

    // ******************************************************************************
    private void parseFinalState(State state, boolean inner, Element el, Tree tree)
            throws CodegenException {
        // A final state with a missing or empty name gets FINAL_ followed by
        // getFinalNamePostfix(); any other name is kept. It is placed by the same inner rule as
        // parseRegion.
        State newState = new State();
        newState.setId(el.getAttributeValue("id", this.xmi));
        newState.setAsFinal();
        String name = el.getAttributeValue("name");
        if (name == null) {
            newState.setName("FINAL_" + getFinalNamePostfix());
        } else {
            if (name.length() == 0) {
                newState.setName("FINAL_" + getFinalNamePostfix());
            } else {
                newState.setName(name);
            }
        }
        if (inner) {
            state.addChild(newState);
            tree.addState(newState);
        } else {
            tree.addRootState(newState);
        }
    }

    // ******************************************************************************
    /**
     * Parses the transition.
     * 
     * @param elem is the root node of the XML element containing name and id where all informations are contained.
     * @param rootState is a pointer to the root state
     */
    protected void parseTransition(State rootState, Element elem) throws CodegenException {

        String id;
        Element trans = elem;
        String fromState, toState;
        Transition t;

        // Builds the transition from its source and target attributes. When an end is missing and
        // an enclosing state is given, that end becomes the state itself and the transition is
        // marked inner. For example, a transition child of state S with only target T becomes S to
        // T, inner. kind='internal', in any case, also marks it inner.
        id = trans.getAttributeValue("id", this.xmi);
        t = new Transition(id);

        fromState = trans.getAttributeValue("source");
        if (fromState == null && rootState != null) {
            t.setFromState(rootState.getId());
            t.setInner(true);
        } else {
            t.setFromState(fromState);
        }

        toState = trans.getAttributeValue("target");
        if (toState == null && rootState != null) {
            t.setToState(rootState.getId());
            t.setInner(true);
        } else {
            t.setToState(toState);
        }

        String kind = trans.getAttributeValue("kind");
        if (kind != null) {
            if (kind.compareToIgnoreCase("internal") == 0) {
                t.setInner(true);
            }
        }

        // These checks catch a missing end when no enclosing state was given, or when the
        // enclosing state's id is null.
        if (t.getFromId() == null) {
            throw new CodegenException("Transiton (" + t.getId() + ") has no source.");
        }
        if (t.getToId() == null) {
            throw new CodegenException("Transiton (" + t.getId() + ") has no target.");
        }

        // The subclass adds details such as guard and trigger before the transition is stored. If
        // that throws, nothing is added to transitions.
        parseTransitionDetails(trans, t);
        transitions.add(t);
    }

    // ******************************************************************************
    protected void parseChoice(Element choiceEl, Choice choice) throws CodegenException {
        // Reads incoming and outgoing children as xmi:idref transition ids. Any other child
        // element name is an error, so choices must contain only these two.
        Iterator<Element> it = choiceEl.getChildren().iterator();
        while (it.hasNext()) {
            Element cEl = it.next();
            String kind = cEl.getName();
            if (kind.compareTo("incoming") == 0) {
                choice.addIncomingTransition(cEl.getAttributeValue("idref", this.xmi));
            } else if (kind.compareTo("outgoing") == 0) {
                choice.addOutgoingTransition(cEl.getAttributeValue("idref", this.xmi));
            } else {
                throw new CodegenException("Unknown element in choice: " + kind);
            }
        }
    }

    // ******************************************************************************
    protected void parseJunction(Element junctionEl, Junction junction) throws CodegenException {
        // Applies the same rules as parseChoice: only incoming and outgoing children, read as
        // xmi:idref, are allowed.
        Iterator<Element> it = junctionEl.getChildren().iterator();
        while (it.hasNext()) {
            Element cEl = it.next();
            String kind = cEl.getName();
            if (kind.compareTo("incoming") == 0) {
                junction.addIncomingTransition(cEl.getAttributeValue("idref", this.xmi));
            } else if (kind.compareTo("outgoing") == 0) {
                junction.addOutgoingTransition(cEl.getAttributeValue("idref", this.xmi));
            } else {
                throw new CodegenException("Unknown element in junction: " + kind);
            }
        }
    }

    // ******************************************************************************
    private void handleInitialState(State state, boolean inner, Element el, Tree tree)
            throws CodegenException {
        // Initial states get an id and the initial flag but no name. They are placed by the same
        // inner rule as parseRegion.
        State newState = new State();
        newState.setAsInitial();
        newState.setId(el.getAttributeValue("id", this.xmi));
        if (inner) {
            tree.addState(newState);
            state.addChild(newState);
        } else {
            tree.addRootState(newState);
        }
    }

    // ******************************************************************************
    /**
     * Parses all attributes in a state.
     * 
     * @param rootNode is the root node of the XML element containing name and id where all informations are contained.
     * @param state is the reference
     * @param inner is the flag describing global, or state region inside
     * @throws CodegenException
     */
    protected State parseState(Element rootNode, State state, boolean inner, Tree tree)
            throws CodegenException {
        // The region count is checked before the loop. With a single region, that region's states
        // go into the caller's tree as children of the new state. With two or more, each region
        // becomes a Region object under the new state.
        boolean regionsWithName = false;

        State newState = new State();
        newState.setId(rootNode.getAttributeValue("id", this.xmi));
        String name = rootNode.getAttributeValue("name");

        // A state without a name attribute aborts, and the message carries its xmi:id.
        if (name == null) {
            throw new CodegenException("State name is null " +
                    rootNode.getAttributeValue("id", xmi));
        }

        newState.setName(name);
        // if state has more than 1 region then set this flag
        // and we can get a name for region also
        List<Element> regionList = rootNode.getChildren("region");
        if (regionList.size() > 1) {
            regionsWithName = true;
        }

        // Children are dispatched by element name in document order. A name not handled below
        // aborts with the state's name in the message.
        for (Iterator<Element> i = rootNode.getChildren().iterator(); i.hasNext();) {
            Element el = i.next();
            String name2 = el.getName();

            if (name2 == "entry") {
                // parseEntry also receives the state's xmi:id as read from the element, not the id
                // possibly replaced later by submachineState.
                parseEntry(el, newState, rootNode.getAttributeValue("id", this.xmi));
            } else if (name2 == "exit") {
                parseExit(el, newState);
            } else if (name2 == "doActivity") {
                parseDo(el, newState);
            } else if (name2 == "transition") {
                parseTransition(newState, el);
            } else if (name2 == "region") {
                if (regionsWithName) {
                    Region regionEl = new Region(newState, null);
                    String nameStr = el.getAttributeValue("name");
                    regionEl.setId(el.getAttributeValue("id", this.xmi));
                    if (nameStr == null) {
                        // The first unnamed region in the whole parse is named REGION_NAME0. The
                        // final name comes from buildRegionName with the new state.
                        nameStr = "REGION_NAME" + this.regionNamePostfix++;
                    }
                    regionEl.setName(buildRegionName(newState, nameStr));
                    newState.addRegion(regionEl);
                    // the region gets its own tree
                    parseRegion(el, regionEl.getTree().getRoot(), true, regionEl.getTree());
                } else {
                    parseRegion(el, newState, true, tree);
                }
            } else if (name2 == "nestedClassifier") {
                // The transition whose trigger id equals this element's xmi:id must already have
                // been parsed. A trigger whose transition appears later in the document aborts
                // with an error.
                if (el.getAttributeValue("type", this.xmi).compareTo("uml:Trigger") == 0) {
                    String event = el.getAttributeValue("name");
                    Transition t = getTransitionFromIdRef(el.getAttributeValue("id", this.xmi));
                    if (t == null) {
                        throw new CodegenException("Error in looking for idref for eventname "
                                + event);
                    }
                    t.setEvent(event);
                } else if (el.getAttributeValue("type", this.xmi)
                        .compareTo("uml:StateMachine") == 0) {
                    // a name of the form "state:region" places the state in the named region
                    String subMachineName = el.getAttributeValue("name");
                    State newState2 = null;

                    // For the name 'Sub:R1', r is 'R1'. The machine is parsed into the tree of
                    // region R1, found through rootTree, attached under that region's root, and
                    // renamed 'Sub'.
                    if (subMachineName.contains(":")) {
                        int ii = subMachineName.indexOf(':');
                        String r = subMachineName.substring(ii + 1, subMachineName.length());
                        Region region = rootTree
                                .getParentStateOfRegion(newState, r);

                        if (region == null) {
                            throw new CodegenException(
                                    "Internal error, can't find region in statediagram.model. " +
                                            "Please submit a bug report with an example statediagram.model triggering this problem.\n"
                                            +
                                            "Required region name was " + r);
                        }
                        newState2 = parseState(el, region.getTree().getRoot(), false,
                                region.getTree());
                        System.out.println(newState2.getName() + "needs to be reallocated to " + r);
                        newState2.setName(subMachineName.substring(0, ii));
                        region.getTree().getRoot().addChild(newState2);
                        region.getTree().addState(newState2);
                    } else {
                        // Without a colon, the nested machine becomes an ordinary child state of
                        // the new state in the current tree.
                        newState2 = parseState(el, newState, true, tree);
                        newState.addChild(newState2);
                        tree.addState(newState2);
                    }
                }
            } else if (name2 == "Extension") {
                continue;
            } else if (name2 == "incoming") {
                continue;
            } else if (name2 == "outgoing") {
                continue;
            } else if (name2 == "ownedMember") {
                // Only typed members with a kind attribute matter. shallowHistory sets the history
                // flag, deepHistory sets it plus deep history, and other kinds are ignored.
                if (el.getAttributeValue("type", this.xmi) == null) {
                    continue;
                }
                String member = el.getAttributeValue("kind");
                if (member == null) {
                    continue;
                }
                if (member.compareTo("shallowHistory") == 0) {
                    newState.setHistoryFlag();
                } else if (member.compareTo("deepHistory") == 0) {
                    newState.setHistoryFlag();
                    newState.setHasDeepHistory();
                    continue;
                }
            } else if (name2 == "submachineState") {
                // Replaces the state's id with the referenced idref. Children handled later in
                // this loop, such as ownedComment, see the new id.
                newState.setId(el.getAttributeValue("idref", this.xmi));
            } else if (name2 == "ownedComment") {
                // a comment owned by a state is linked to that state
                Comment c = addComment(el);
                // Overwrites any annotatedElement link, so the comment is bound to this state by
                // whatever id the state has when this child is reached.
                c.idRef = newState.getId();

            } else if (name2 == "connection") {
                handleConnection(el, tree);
            } else if (name2 == "connectionPoint") {
                handleConnectionPoint(el, tree);
            } else {
                throw new CodegenException("Unknown element named " + name2 + " in state "
                        + newState.getName());
            }
        }
        // Runs after every child is handled, so an override sees the fully populated state.
        hookParseState(rootNode, newState);

        return newState;
    }

    /**
     * Does nothing here, so connectionPoint children of a state are accepted but have no effect
     * unless a subclass overrides this.
     */
    protected void handleConnectionPoint(Element el, Tree tree) throws CodegenException {
    }

    /**
     * Does nothing here, so connection children of a state are likewise accepted and ignored.
     */
    protected void handleConnection(Element el, Tree tree) throws CodegenException {
    }

    // ******************************************************************************
    protected void hookParseState(Element rootNode, State newState) {
        // extension/hook dummy
    }

    // ******************************************************************************
    protected void parseConnectionPoint(Tree tree, Element el, String kind)
            throws CodegenException {
        // Creates the point, lets parseEntryPoint or parseExitPoint fill it, and only then adds it
        // to the tree, so a parse that throws adds nothing. kind is compared ignoring case, and
        // any kind other than the two points is an error.
        if (kind.compareToIgnoreCase("entryPoint") == 0) {
            EntryPoint ep = new EntryPoint();
            ep.setName(el.getAttributeValue("name"));
            ep.setId(el.getAttributeValue("id", this.xmi));
            parseEntryPoint(el, ep);

            tree.getEntryPoints().add(ep);
        } else if (kind.compareToIgnoreCase("exitPoint") == 0) {
            ExitPoint ep = new ExitPoint();
            ep.setName(el.getAttributeValue("name"));
            ep.setId(el.getAttributeValue("id", this.xmi));
            parseExitPoint(el, ep);

            tree.getExitPoints().add(ep);
        } else {
            throw new CodegenException(
                    "Unknown connection point type (can be either entryPoint or exitPoint. "
                            +
                            "Please submit a bug report.\n");
        }
    }

    // ******************************************************************************
    /**
     * Relinks transitions of connection points to the referenced entry/exit points and
     * registers the incoming and outgoing transitions of the entry and exit points.
     * 
     */
    protected void relinkEntryExitPoints(Tree tree) {

        boolean debug = Configuration.getInstance().isDebug();

        // First pass: any transition end equal to a connection point's id is redirected to the
        // entry or exit point that the connection point references. Once a transition's source
        // matches, its target is not checked against the same point.
        for (ConnectionPoint c : connectionPoints) {
            for (Transition trans : transitions) {
                String from = trans.getFromId();
                String to = trans.getToId();

                // Relinking runs before the point passes below, so those passes collect
                // transitions by their redirected ids.
                if (from.compareTo(c.getId()) == 0) {
                    trans.setFromState(c.getReferencedEntryExitPoint());
                    if (debug) {
                        System.out.println("Relink transition with id " + trans.getId()
                                + " old from=" + from + " to new from:"
                                + c.getReferencedEntryExitPoint());
                    }
                } else if (to.compareTo(c.getId()) == 0) {
                    trans.setToState(c.getReferencedEntryExitPoint());
                    if (debug) {
                        System.out.println("Relink transition with id " + trans.getId()
                                + " old to=" + to + " to new to:"
                                + c.getReferencedEntryExitPoint());
                    }
                }
            }
        }

        // Each exit point of this tree collects transitions arriving at it as incoming and those
        // leaving it as outgoing. The target test comes first, so a self-loop counts only as
        // incoming.
        for (ExitPoint ep : tree.getExitPoints()) {
            for (Transition trans : transitions) {
                String from = trans.getFromId();
                String to = trans.getToId();

                if (to.compareTo(ep.getId()) == 0) {
                    ep.addIncomingTransition(trans.getId());
                    if (debug) {
                        System.out.println("Add incoming transition with id " + trans.getId()
                                + " to exit point:" + ep);
                    }
                } else if (from.compareTo(ep.getId()) == 0) {
                    ep.addOutgoingTransition(trans.getId());
                    if (debug) {
                        System.out.println("Add outgoing transition with id " + trans.getId()
                                + " to exit point:" + ep);
                    }
                }
            }
        }

        // Entry points are linked by the same rule as exit points, with the target test first.
        for (EntryPoint ep : tree.getEntryPoints()) {
            for (Transition trans : transitions) {
                String from = trans.getFromId();
                String to = trans.getToId();

                if (to.compareTo(ep.getId()) == 0) {
                    ep.addIncomingTransition(trans.getId());
                    if (debug) {
                        System.out.println("Add incoming transition with id " + trans.getId()
                                + " to entry point:" + ep);
                    }
                } else if (from.compareTo(ep.getId()) == 0) {
                    ep.addOutgoingTransition(trans.getId());
                    if (debug) {
                        System.out.println("Add outgoing transition with id " + trans.getId()
                                + " to entry point:" + ep);
                    }
                }
            }
        }
    }

}
