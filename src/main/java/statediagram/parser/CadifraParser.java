package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Junction;
import statediagram.model.Note;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

import tools.StringTools;

/**
 * this class performs the actual xml parsing
 *
 */

public class CadifraParser extends ParserBase
{
    /**
     * A utility class for dealing with pseudostates linked to eachother. Links are specified in Cadifra files by mean of a square bracket like this:
     * Transition [foo] -> B        transition_1
     * Transition C -> [foo]        transition_2
     *
     * Each declared link identifies (by id) a couple of pseudostate instances, in this case one is for "transition_1" and one is for "transition_2"
     */
    private class LinkPseudoState
    {
        private String linkPseudoStateName = null;                  // [foo] => foo here
        private List<String> ids = new ArrayList<>();               //list of ids constituting this instance

        void setName(String name)
        {
            linkPseudoStateName = name;
        }

        String getName()
        {
            return linkPseudoStateName;
        }

        boolean hasId(String id)
        {
            return (ids.contains(id));
        }

        void addId(String id)
        {
            ids.add(id);
        }

        int cntIds()
        {
            return (ids.size());
        }
    }

    List<LinkPseudoState> linkPseudoStates = new ArrayList<>(); //hold all LinkPseudoState 's (see just above)

    /**
     * Linear search by name. Returns null when no link with this name has been seen yet.
     */
    LinkPseudoState getWithName(String name)
    {
        for (LinkPseudoState item : linkPseudoStates)
        {
            if (item.getName().equals(name))
                return (item);
        }
        return (null);
    }

    /**
     * Prints the state names in the order given, each followed by "->", on one line.
     */
    void dumpRoute(List<State> stateRoute)
    {

        for (State s : stateRoute)
        {
            System.out.print(s.getName() + "->");
        }
        System.out.println("");
    }


    //parsing ------------------------------------------------------------
    @Override
    public void parse(Element element) throws CodegenException
    {
        rootTree = new Tree();
        List<Note> notes = new ArrayList<>();

        // The ProductVersion attribute on the root element is the only check that this is a
        // Cadifra file.
        if (element.getAttribute("ProductVersion") == null)
        {
            throw new CodegenException("Exception: The Cadifra statediagram.model file is not well formed or it is not a Cadifra file.");
        }

        for (Element root : element.getChildren())
        {
            if (root.getName() == "State")
            {
                // The three pseudostate tests look at the first character of a Text child ("<",
                // "(" or "["). Because these differ, at most one test can match, and their order
                // does not matter.
                if (isChoicePseudoState(root))
                {
                    Choice choice = new Choice();
                    parseChoice(root, choice);
                    rootTree.getChoices().add(choice);
                }
                else if (isJunctionPseudoState(root))
                {
                    Junction junction = new Junction();
                    parseJunction(root, junction);
                    rootTree.getJunctions().add(junction);
                }
                else if (isLinkPseudoState(root))
                {
                    // Every occurrence of the same bracketed name shares one LinkPseudoState. The
                    // first occurrence creates the entry, and later ones only add their element id
                    // to it.
                    LinkPseudoState lps = new LinkPseudoState();
                    parseLinkPseudoState(root, lps);
                    LinkPseudoState tmp = getWithName(lps.getName());
                    if (tmp != null)
                    {
                        tmp.addId(root.getAttributeValue("id"));
                    }
                    else
                    {
                        lps.addId(root.getAttributeValue("id"));
                        linkPseudoStates.add(lps);
                    }
                }
                else
                {
                    State state = new State();
                    if (parseState(root, state) != null)
                    {
                        rootTree.addRootState(state);
                    }
                }
            }
            else if (root.getName() == "InitialState")
            {
                State state = new State();
                state.setAsInitial();
                if (parseState(root, state) != null)
                {
                    rootTree.addRootState(state);
                }
            }
            else if (root.getName() == "FinalState")
            {
                // Set before parseState so that a Text child in the element replaces this default
                // name. Final states at the top level get "FINAL" plus the postfix, and nested
                // ones get "FINAL_" plus the postfix.
                State state = new State();
                state.setAsFinal();
                state.setName("FINAL" + getFinalNamePostfix());
                if (parseState(root, state) != null)
                {
                    rootTree.addRootState(state);
                }
            }
            else if (root.getName() == "Transition")
            {
                Transition transition = parseTransition(root);
                transitions.add(transition);
            }
            else if (root.getName() == "Note")
            {
                parseNotes(root, notes);
            }
        }

        // A note is applied to every state whose id equals the note's linked id. The note text is
        // appended to the state's existing compartment text, not put in its place.
        for (Note note : notes)
        {
            String id = note.getStateIdLinkedTo();
            for (IState state : rootTree.getStates())
            {
                if (state.getId().compareTo(id) == 0)
                    parseCompartmentText(state, note.getContent(), true);//append this note text to an existing compartmentText
            }
        }
        // The post-processing runs only after the whole document is read. Transitions and notes
        // can come before or after the states they refer to, so matching by id needs every element
        // collected first.
        rootTree.postprocessHistory2(rootTree.getRoot());

        postProcessChoices();
        postProcessJunctions();
        postProcessLinks();

        // Debug output only. It prints the tree and the transitions after link folding.
        if (Configuration.getInstance().isDebug())
        {
            //print parsed tree and transition info
            rootTree.printTree();
            System.out.println();
            for (Transition transition : transitions)
            {
                transition.printTransition();
                System.out.println("------------------");
            }
        }
    }


    /**
     * Discriminates a Choice pseudostate item from generic statediagram.model items.
     * @param root
     * @return true in case this root is a choice pseudostate
     */
    private boolean isChoicePseudoState(Element root)
    {
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                if (cntnt.startsWith ("<") && cntnt.endsWith (">"))
                    return (true);
            }
        }
        return (false);
    }

    private boolean isLinkPseudoState(Element root)
    {
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                if (cntnt.startsWith ("[") && cntnt.endsWith ("]"))
                    return (true);
            }
        }
        return (false);
    }
    private boolean isJunctionPseudoState(Element root)
    {
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                if (cntnt.startsWith ("(") && cntnt.endsWith (")"))
                    return (true);
            }
        }
        return (false);
    }

    /**
     * Returns the lowest free "__C<n>" among the choices registered so far. For example, if __C0
     * and __C2 exist, the result is __C1. The choice being parsed is not counted yet, because it
     * is added to the tree only after parseChoice returns.
     */
    private String getFreeChoiceName()
    {
        String name = "";
        int i = 0;
        List<String> names = new ArrayList<> ();   //names taken
        for (Choice c: rootTree.getChoices())
            names.add (c.getName());
        do
        {
            name = "__C" + i++;
        }
        while (names.contains (name));
        return (name);
    }

    /**
     * Same numbering scheme as getFreeChoiceName, with the prefix "__J" and checked only against
     * junction names.
     */
    private String getFreeJunctionName()
    {
        String name = "";
        int i = 0;
        List<String> names = new ArrayList<> ();   //names taken
        for (Junction c: rootTree.getJunctions())
            names.add (c.getName());
        do
        {
            name = "__J" + i++;
        }
        while (names.contains (name));
        return (name);
    }


    /**
     * Fills the item "choice" with what is found addressed by root (the item representing the
     * choice in the input model file as coming from the parser)
     * @param root item as contained in the input 
     * @param choice 
     * @throws CodegenException 
     */
    void parseChoice(Element root, Choice choice) throws CodegenException
    {
        // Transitions refer to this choice by this id, not by its name. That is why a generated
        // name is enough when none is given.
        choice.setId (root.getAttributeValue ("id"));           //this given id will be the identifier we use to make
                                                                //relations with the transitions and state this choice connects
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                // "<ask>" becomes "ask" and ends the scan. An empty "<>" falls through to a
                // generated name.
                if (cntnt.startsWith ("<") && cntnt.endsWith (">"))
                {
                    cntnt = cntnt.substring (1, cntnt.length() - 1);
                    if (!cntnt.isEmpty ())
                    {
                        choice.setName(cntnt);
                        return;
                    }
                }
            }
            //no name given: use a generated one
            choice.setName (getFreeChoiceName());
        }
    }

    void parseLinkPseudoState(Element root, LinkPseudoState lps) throws CodegenException
    {
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                // A link must carry a name, because occurrences are paired only by name. "[]" is
                // an error, and only the first bracketed Text child counts.
                if (cntnt.startsWith ("[") && cntnt.endsWith ("]"))
                {
                    cntnt = cntnt.substring (1, cntnt.length() - 1);
                    if (!cntnt.isEmpty ())
                        lps.setName(cntnt);
                    else
                        throw new CodegenException ("missing name for linkstate");
                    return;
                }
            }

        }
    }

    void parseJunction(Element root, Junction junction) throws CodegenException
    {
        junction.setId(root.getAttributeValue("id"));
        for (Object oe: root.getChildren ())
        {
            Element e = (Element )oe;
            if (e.getName () == "Text")
            {
                String cntnt = e.getValue ();
                // "(j1)" becomes "j1". An empty "()" gets a generated name.
                if (cntnt.startsWith ("(") && cntnt.endsWith (")"))
                {
                    cntnt = cntnt.substring (1, cntnt.length() - 1);
                    if (!cntnt.isEmpty ())
                    {
                        junction.setName(cntnt);
                        return;
                    }
                }
            }
            //no name given: use a generated one
            junction.setName(getFreeJunctionName());
        }
    }

    /**
     * fills "state" with data from the xmlTree addressed by "element"
     * @param element
     * @param state
     * @return a state object
     * @throws CodegenException
     */
    State  parseState(Element element, State state) throws CodegenException
    {
        Iterator<?> iter = element.getChildren().iterator();
        state.setId(element.getAttributeValue("id"));       //an id for the cpreent state to have a relation with the transitions
        while(iter.hasNext())
        {
            Element e = (Element)iter.next();
            if (e.getName() == "Text")
            {
                String stateName = e.getValue();
                // A history marker is recognised only after a space and not at the very start. For
                // example, "Idle (H)" becomes "Idle" with shallow history, and "Idle (H*)" becomes
                // "Idle" with deep history as well. " (H)" never matches inside " (H*)".
                int H = stateName.indexOf(" (H)");
                int H_ = stateName.indexOf(" (H*)");
                if (H > 0)
                {
                    stateName = stateName.substring(0, H);
                    state.setHistoryFlag();
                }
                else if (H_ > 0)
                {
                    stateName = stateName.substring(0, H_);
                    state.setHistoryFlag();
                    state.setHasDeepHistory();
                }

                state.setName(stateName);
            }
            else if (e.getName() == "Compartment")
            {
                // Assumes every Compartment element has a Text child.
                parseCompartmentText(state, e.getChild("Text").getValue(), false);		//set reactions
            }
            else if (e.getName() == "State")
            {
                if (isChoicePseudoState(e))
                {
                    Choice choice = new Choice();
                    parseChoice(e, choice);
                    rootTree.getChoices().add (choice);
                }
                else if (isLinkPseudoState(e))
                {
                    LinkPseudoState lps = new LinkPseudoState();
                    parseLinkPseudoState(e, lps);
                    LinkPseudoState tmp = getWithName(lps.getName());
                    if (tmp != null)
                    {
                        tmp.addId(e.getAttributeValue("id"));
                    }
                    else
                    {
                        lps.addId(e.getAttributeValue("id"));
                        linkPseudoStates.add(lps);
                    }
                }
                else if (isJunctionPseudoState(e))
                {
                    Junction junction = new Junction();
                    parseJunction(e, junction);
                    rootTree.getJunctions().add(junction);
                }
                else
                {
                    State child = new State();
                    child.setId(e.getAttributeValue("id"));
                    parseState(e, child);

                    state.addChild(child);
                    rootTree.addState(child);
                }
            }
            else if (e.getName() == "FinalState")
            {
                State child = new State();
                child.setAsFinal();
                child.setName("FINAL_" + getFinalNamePostfix());


                if (parseState(e, child) != null)
                {
                    state.addChild(child);
                    rootTree.addState(child);
                }
            }
            else if (e.getName() == "InitialState")
            {
                State child = new State();
                child.setAsInitial();
                if (parseState(e, child) != null)
                {
                    rootTree.addState(child);
                    state.addChild(child);
                }
            }
        }
        return (state);
    }

    void postProcessChoices() throws CodegenException
    {
        /*
         * Look for incoming/outgoing transitions of a choice and register them to this choice
         */
        for (Choice choice : rootTree.getChoices())
        {
            for (Transition transition : transitions)
            {
                if (transition.getFromId ().equals (choice.getId()))     //transition departs from this choice
                {
                    choice.addOutgoingTransition(transition.getId());
                }
                if (transition.getToId ().equals (choice.getId()))      //transition arrives to this choice
                {
                    choice.addIncomingTransition(transition.getId());
                }
            }
        }
    }

    void postProcessJunctions() throws CodegenException
    {
    /*
    * Look for incoming/outgoing transitions of a junction and register them to this junction
    */
        for (Junction junction : rootTree.getJunctions())
        {
            for (Transition transition : transitions)
            {
                if (transition.getFromId ().equals (junction.getId()))
                {
                    junction.addOutgoingTransition (transition.getId());
                }
                if (transition.getToId ().equals (junction.getId()))
                {
                    junction.addIncomingTransition (transition.getId());
                }
            }
        }
    }

    /**
     * Each pseudostate is identified by an id. Each id may appear also on a different place in the tree.
     * We need to store "transition 1 ---> state A" but in our case it is "transition 1 ---> pseudostate1".
     * The instance of pseudostate1 will have an id identifying this instance, but there is also "fromstate A" linked to (transition 1 ---> pseudostateB)
     * so the couple <transition 1 to  pseudostate , pseudostate from state A> , lets to concatenate the combination <transition 1 ---> state A>
     */
    private void postProcessLinks() throws CodegenException
    {
        // Each link name joins exactly two pseudostate occurrences. The transition leaving one
        // occurrence (tFrom) is folded into the transition arriving at the other (tTo). For
        // example, with "C -> [foo]" as transition_2 and "[foo] -> B" as transition_1,
        // transition_2 is redirected to B's id and transition_1 is dropped, which leaves C -> B.
        Transition tFrom = null;
        Transition tTo = null;
        List<LinkPseudoState> eliminableLPSs = new ArrayList<>();      //track the "similar" LinkPseudoState instances
        do
        {
            for (LinkPseudoState link : linkPseudoStates)
            {
                // Fewer or more than two occurrences of a name cannot be paired into one incoming
                // and one outgoing transition, so the whole model is rejected.
                if (link.cntIds () != 2)
                    throw new CodegenException ("E2020: Always exacatly two pseudostates with the same name, one incoming and one outgoing transition is required in a model file. Check your model");
                eliminableLPSs.add(link);
                tFrom = null;
                tTo = null;
                //look for the transition leaving from one occurrence and the transition arriving to the other occurrence of the pseudostate
                for (Transition t : transitions)
                {
                    if (link.hasId(t.getFromId()))
                        tFrom = t;
                    else if (link.hasId(t.getToId()))
                        tTo = t;
                }
                //tFrom will be the one to be removed from the transitions.
                //The tFrom.toId will be the new 'toState' of tTo.
                //In this way we will simulate the connectivity given by the square bracket
                if (tFrom != null && tTo != null)
                {
                    // Only the target id is rewritten. tTo keeps its own id, source and label.
                    tTo.setToState(tFrom.getToId());          //connect these two instances just by the their ids
                    // Removing from transitions is allowed here because the transition loop has
                    // already finished. Only linkPseudoStates is being iterated at this point.
                    transitions.remove(tFrom);                  //removing tFrom is easily possible as
                }
                else
                    throw new CodegenException ("E2020: Always exacatly two pseudostates with the same name, one incoming and one outgoing transition is required in a model file. Check your model");
                //it is not part any more op the objects being iterated.
            }
            //eliminate the processed pseudostates:
            for (LinkPseudoState s: eliminableLPSs)
            {
                linkPseudoStates.remove(s);
            }
        }
        while (linkPseudoStates.size() > 0);
    }





    Transition parseTransition(Element element)
    {
        Iterator<?> iter = element.getChildren().iterator();
        Transition transition = new Transition(element.getAttributeValue("id"));

        while(iter.hasNext())
        {
            Element e = (Element)iter.next();
            if (e.getName() == "End")
            {
                // End Type "1" marks the source state. Every other Type value is taken as the
                // target.
                if (e.getAttributeValue("Type").compareTo("1") == 0)
                {
                    transition.setFromState(e.getAttributeValue("State"));
                }
                else
                {
                    transition.setToState(e.getAttributeValue("State"));
                }
            }
            else if (e.getName() == "Segment")
            {
                if (e.getChildren() == null)
                {
                    break;
                }
                // The label path is Anchor/FreeText/Text. If any level is missing, the transition
                // simply has no label text.
                Element nodea = e.getChild("Anchor");
                if (nodea != null)
                {
                    nodea = nodea.getChild("FreeText");
                    if (nodea != null)
                    {
                        nodea = nodea.getChild("Text");
                        if (nodea != null)
                        {
                            parseTransitionText(nodea.getValue(), transition);
                        }
                    }
                }
            }
        }
        return (transition);
    }

    void parseNotes(Element element, List<Note> notes)
    {
        String composed = element.getChild("Text").getValue();
        //if there is no connector: it's global ; if not , is linked to a compartment
        if (element.getChild("NoteConnector") == null)
        {
            while (composed.length() != 0)
            {
                // Each keyword line takes everything after it, to the end of the note, as its
                // value. The scan goes on, so later keyword lines are matched too.
                String line = StringTools.readline(composed);
                composed = composed.substring(line.length());
                if (line.startsWith ("header:"))
                {
                    // The header ends the scan, so nothing after "header:" is read as a keyword.
                    generatorFlags.header = composed;
                    break;
                }
                else if (line.startsWith("unknownStateHandler:"))
                {
                    setUnknownStateHandler(composed);

                }
                else if (line.startsWith("AdditionalLocalMachineVars:"))
                {
                    Configuration.getInstance().setAdditionalLocalMachineVars(composed);
                }
                else if (line.startsWith("action:"))
                {
                    action = composed;
                }
                else if (line.startsWith("postAction:"))
                {
                    postAction = composed;
                }
            }
        }
        else
        {
            String line = StringTools.readline(composed);
            String noteContent = composed.substring(line.length());
            // Only the first line of a connected note is checked for the keyword. The trimmed rest
            // of the note becomes its content.
            if (line.startsWith("Compartment:") || line.startsWith("compartment:"))
            {
                //get the element is connected to:
                Element conn = element.getChild("NoteConnector");
                if (conn != null)
                {
                    Element end = conn.getChild("End");
                    if (end != null)
                    {
                        //get the id of the related object
                        String partyId = end.getAttributeValue("Party");
                        Note note = new Note();
                        note.setContent(noteContent.trim());
                        note.setStateIdLinkedTo(partyId);
                        notes.add(note);
                    }
                }
                else
                    System.out.println("Warning: Note with keyword 'compartment:' not linked to a state");
            }
            else
            {
                System.out.println("A linked note starts not with 'Compartment' and is therefore ignored");
            }
        }
    }
    public String getGentype()
    {
        return(generatorFlags.genType);
    }
}
