/*
 * Reads an XML state-machine description into the model. parse checks that the root's Version is
 * 1.0, then parseElement walks the root's children and builds a Tree of states; parseState and
 * parseStateElements recurse into nested states and regions. Each transition goes either to the
 * enclosing submachine model or, when there is none, to the inherited transitions list, which
 * postprocessChoices later scans to link each choice to its incoming and outgoing transition ids.
 * Top-level elements also set shared generator data, such as header text, actions, GUI dimensions
 * and class attributes, in the Configuration singleton. After the tree is built, history and
 * choice post-processing run on the root tree and on each region tree returned by getAllRegions.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.awt.Dimension;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.jdom2.Attribute;
import org.jdom2.Element;

import statediagram.graphicaleditor.GuiProperties;
import statediagram.model.Choice;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * \brief Reader for xml representations of a statemachine
 * 
 */
public class SCXMLParser extends ParserBase {

	/**
	 * Set only by a LayoutLRDirection element read directly into the root tree; region and
	 * submachine elements do not touch it.
	 */
	boolean ldr = false;

	/**
	 * Gives back whether the diagram shall be layed out left to right during
	 * auto layout
	 * 
	 * @return True: draw from left to right, False: Draw from top to down
	 */
	public boolean getLDR() {
		return ldr;
	}

	/**
	 * Parse a note related to a state, transition, class, or model
	 * 
	 * @param e
	 *            Element
	 * @return Node text if node exists, else empty string
	 */
	private String parseNote(Element e) {
		// Only the first direct child named Note counts; getValue joins the text of all its
		// descendants.
		Element child = e.getChild("Note");
		if (child == null) {
			return "";
		} else {
			return child.getValue();
		}
	}

	/**
	 * Parse a rank
	 * 
	 * @param e
	 *            Element
	 * @return Node text if node exists, else empty string
	 */
	private String parseRank(Element e) {
		Element child = e.getChild("Rank");
		if (child == null) {
			return "";
		} else {
			return child.getValue();
		}
	}

	/**
	 * Parse a color string. For example #081b35 for a dark blue color
	 * 
	 * @param e
	 *            Element
	 * @return Node text if node exists, else empty string
	 */
	private String parseColor(Element e) {
		Element child = e.getChild("Color");
		if (child == null) {
			return "";
		} else {
			return child.getValue();
		}
	}

	/**
	 * Substring test that is case-sensitive: "yes" or "yes please" give true, but "Yes" gives
	 * false. Null or any other text gives false.
	 */
	private boolean parseLRD(String e) {
		if(e == null)
			return false;
		if(e.contains("yes"))
			return true;
		return false;
	}

	/**
	 * Check whether a region shall be drawn in a separate diagram
	 * 
	 * @param e
	 *            Element
	 * @return true if region shall be drawn in a separate diagram, else false
	 */
	private boolean parseDrawInSeparateDiagram(Element e) {
		// Only the element's presence matters; its content is ignored, so an empty
		// DrawInSeparateDiagram still yields true.
		Element c = e.getChild("DrawInSeparateDiagram");
		if (c == null)
			return false;
		return true;
	}

	/**
	 * Null transitions are dropped. With a submachine the transition is stored in that model and
	 * not in the parser's list, so postprocessChoices never sees it.
	 */
	protected void addTranision(Model p, Transition t) {
		if (t == null)
			return;
		if (p != null)
			p.getTransitions().addTransition(t);
		else
			transitions.add(t);
	}

	/**
	 * Parse a transition
	 * 
	 * @param e
	 *            Element
	 * @return The parsed transition
	 */
	protected Transition parseTransition(Element e) {
		Transition transition = null;

		// Format:
		// <Transition Id="T126"
		// FromState="S46" ToState="S47"
		// FromLayoutHint="top"
		// ToLayoutHint="left"
		// IsConditional="True/False"
		// IsExternallyDefined="True/False"
		// Event="Event"/>
		//
		// or
		//
		// <Transition Id="T124"
		// FromState="S46" ToState="S47"
		// Event="Event"
		// Guard ="Guard"
		// Action="Action"/>

		String id = e.getAttributeValue("Id");
		// Every attribute is optional; a null value leaves the Transition's own default unchanged.
		String event = e.getAttributeValue("Event");
		String from = e.getAttributeValue("FromState");
		String to = e.getAttributeValue("ToState");
		String guard = e.getAttributeValue("Guard");
		String action = e.getAttributeValue("Action");
		String isCond = e.getAttributeValue("IsConditional");
		String isExtDef = e.getAttributeValue("IsExternallyDefined");
		String from_hint = e.getAttributeValue("FromLayoutHint");
		String to_hint = e.getAttributeValue("ToLayoutHint");
		// The transition's identity is a fresh random UUID, not the Id attribute read above, so
		// each parse gives new ids.
		transition = new Transition(UUID.randomUUID().toString());

		if (event != null)
			transition.setEvent(event);

		if (from != null)
			transition.setFromState(from);

		if (to != null)
			transition.setToState(to);

		if (guard != null)
			transition.setGuard(guard);

		if (action != null)
			transition.setAction(action);

		// Any value other than "False" (case-insensitive) turns the flag on, so "True", "yes" and
		// even "" all set it; only a missing attribute or "false"/"FALSE" leave it off.
		if (isCond != null && !isCond.equalsIgnoreCase("False"))
			transition.setIsCondtion();

		if (isExtDef != null && !isExtDef.equalsIgnoreCase("False"))
			transition.setIsExternallyDefined();

		if (from_hint != null)
			transition.setFromLayoutHint(from_hint);

		if (to_hint != null)
			transition.setToLayoutHint(to_hint);

		transition.setNote(parseNote(e));
		return transition;
	}

	private void parseChoiceState(Element stateElem, Choice choice, Tree tree, Model submachine)
			throws CodegenException {
		// Id is mandatory because postprocessChoices matches transition endpoints against it; Name
		// may be null.
		String id = stateElem.getAttributeValue("Id");
		if (id == null) {
			throw new CodegenException("M1016: Statename of choice pseudostate is empty - check state names",
					1016);
		}
		if (id.length() == 0) {
			throw new CodegenException("M1016: Statename of choice pseudo\tstate is empty - check state names",
					1016);
		}
		choice.setName(stateElem.getAttributeValue("Name"));
		choice.setNote(parseNote(stateElem));
		choice.setId(id);

		// The choice is registered in the tree before its child transitions are parsed; its
		// transition links are filled in later by postprocessChoices.
		tree.getChoices().add(choice);

		for (Element e : stateElem.getChildren()) {
			if (e.getName().compareTo("Transition") == 0)
				addTranision(submachine, parseTransition(e));
			else if (e.getName().compareTo("InitTransition") == 0)
				addTranision(submachine, parseTransition(e));
		}

	}

	private State parseFinalState(Element stateElem, State state)
			throws CodegenException {
		// The id is checked first, so a missing or empty Id fails even when a Name is present.
		String id = stateElem.getAttributeValue("Id");
		if (id == null) 
			throw new CodegenException("M1016: Id of final state is empty - check state names",
					1016);
		if (id.length() == 0) 
			throw new CodegenException("M1016: Id of final state is empty - check state names",
					1016);
		String name = stateElem.getAttributeValue("Name");
		// When a Name is present it becomes both name and id, so transitions must refer to the
		// final state by that name, not by its Id.
		if(name == null || name.length() == 0) {
			// Reuse the id if the name is missing
			state.setName(id);
			state.setId(id);
		}
		else {
			state.setName(name);
			state.setId(name);	
		}
		state.setNote(parseNote(stateElem));
		
		return state;
	}

	private State parseInitState(Element stateElem, State state, Model submachine)
			throws CodegenException {

		// Format:
		// <InitState Id="S44"/>
		String id = stateElem.getAttributeValue("Id");
		// Unlike final states, the Id is kept as the id and the Name, which may be null, only as
		// the display name.
		if (id == null) {
			throw new CodegenException("M1016: Id of init state is empty - check state names",
					1016);
		}
		if (id.length() == 0) {
			throw new CodegenException("M1016: Id of init state is empty - check state names",
					1016);
		}

		state.setId(id);
		state.setNote(parseNote(stateElem));
		String name = stateElem.getAttributeValue("Name");
		state.setName(name);


		// Outgoing transitions may be nested inside the init state element; they are routed like
		// any other transition.
		for (Element e : stateElem.getChildren()) {
			if (e.getName().compareTo("Transition") == 0)
				addTranision(submachine, parseTransition(e));
			else if (e.getName().compareTo("InitTransition") == 0)
				addTranision(submachine, parseTransition(e));
		}


		return state;
	}

	protected void postprocessChoices(Tree tree) {
		// Links are cleared first, so calling this again on the same tree rebuilds them rather
		// than adding duplicates.
		for (Choice choice : tree.getChoices()) {
			choice.clearOutgoingTransitions();
			choice.clearIncomingTransitions();

			String id = choice.getId();

			// Add incoming and outgoing transitions
			for (Transition transition : transitions) {
				String toId = transition.getToStateId();
				String fromId = transition.getFromStateId();

				// The target is checked before the source, so a self-loop on a choice is recorded
				// only as incoming.
				if (toId.compareTo(id) == 0) {
					choice.addIncomingTransition(transition.getId());
				} else if (fromId.compareTo(id) == 0) {
					choice.addOutgoingTransition(transition.getId());
				}
			}
		}
	}

	private State parseState(Tree t, Element stateElem, State state, Model submachine) throws CodegenException {
		// Sth. like:
		// <State Name="StateName1" x="187" y="74" w="885" h="521" >
		// <ChoiceState .../>
		// <Transition FromState="S50" ToState="S52" Event="button2"/>
		// </State>
		// <State Name="StateName2" x="406" y="67" w="334" h="150" />
		// <Transition FromState="S28" ToState="S29" Event="button5"/>
		String name = stateElem.getAttributeValue("Name");
		// Name is mandatory because it also becomes the state id that transitions refer to.
		if (name == null) {
			throw new CodegenException(
					"M1016: Statename of init state is empty - check state names",
					1016);
		}
		if (name.length() == 0) {
			throw new CodegenException(
					"M1016: Statename of init state is empty - check state names",
					1016);
		}

		state.setName(name);
		state.setId(name);

		String noteFromXMI = parseNote(stateElem);

		state.setNote(noteFromXMI);

		state.setRank(parseRank(stateElem));
		state.setColor(parseColor(stateElem));

		{
			// For every line starting with "Constraints:" parse the note text
			// from the constraints section on as compartment text
			Scanner scan = new Scanner(noteFromXMI);

			// Example: for the note "foo\nConstraints: x>0", idx is 4 and "Constraints: x>0" is
			// passed on. The substring starts at the first "Constraints:" when present, otherwise
			// at the first lowercase marker, and parseCompartmentText runs once for each matching
			// line.
			while (scan.hasNextLine()) {
				String line = scan.nextLine();
				if (!line.startsWith("Constraints:") && !line.startsWith("constraints:"))
					continue;

				int idx = noteFromXMI.indexOf("Constraints:");
				if(idx < 0)
					idx = noteFromXMI.indexOf("constraints:");
				parseCompartmentText(state, noteFromXMI.substring(idx), false);
			}
			scan.close();
		}
		


		String selectedHistory = stateElem.getAttributeValue("History");
		// Matching is case-insensitive. "Deep" sets both flags and "Flat" only the history flag;
		// "None" or a missing attribute set nothing. Other values and an empty value print an info
		// line and are otherwise ignored.
		if (((selectedHistory != null) && (selectedHistory.length() != 0))
				&& selectedHistory.compareToIgnoreCase("None") != 0) {

			if (selectedHistory.compareToIgnoreCase("Deep") == 0) {
				state.setHistoryFlag();
				state.setHasDeepHistory();
			} else if (selectedHistory.compareToIgnoreCase("Flat") == 0) {
				state.setHistoryFlag();
			} else {
				System.out.println("Info: State " + name
						+ " has an history attribute but its content is unexpected. "
						+ "Possible is None, Deep or Flat.");
			}
		} else if ((selectedHistory != null) && (selectedHistory.length() == 0)) {
			System.out.println("Info: State + " + name + " has an history attribute but it is empty.");
		}

		// Children are handled after the state's own attributes, so nested states see a parent
		// that already has its name and flags.
		parseStateElements(t, stateElem, state, submachine);
		return state;
	}

	protected void parseStateElements(Tree t, Element stateElem, State state, Model submachine) throws CodegenException {
		for (Element e : stateElem.getChildren()) {
			// Dispatch is by exact, case-sensitive element name; unknown children are silently
			// skipped.
			boolean isInnerTrans = e.getName().compareTo("InnerTransition") == 0;

			if (isInnerTrans == true) {
				Transition transition = parseTransition(e);
				transition.setInner(true);
				addTranision(submachine, transition);
			} else if (e.getName().compareTo("EntryCode") == 0)
				state.setOnEntry(e.getValue());
			else if (e.getName().compareTo("ExitCode") == 0)
				state.setOnExit(e.getValue());
			else if (e.getName().compareTo("DoCode") == 0)
				state.setAction(e.getValue());
			else if (e.getName().compareTo("State") == 0) {
				// Nested states are attached both to the parent and to the flat state list of the
				// same tree t.
				State childState = new State();
				parseState(t, e, childState, submachine);
				state.addChild(childState);
				t.addState(childState);
			} else if (e.getName().compareTo("Transition") == 0) {
				addTranision(submachine, parseTransition(e));
			} else if (e.getName().compareTo("InitTransition") == 0) {
				addTranision(submachine, parseTransition(e));
			} else if (e.getName().compareTo("ChoiceState") == 0)
				parseChoiceState(e, new Choice(), t, submachine);
			else if (e.getName().compareTo("FinalState") == 0) {
				State s = new State();
				s.setAsFinal();
				// parseFinalState either returns the state or throws, so the null check never
				// rejects a state.
				if(parseFinalState(e,s) != null) {
					state.addChild(s);
					t.addState(s);
				}
			} else if (e.getName().compareTo("InitState") == 0) {
				State s = new State();
				s.setAsInitial();
				if(parseInitState(e, s, submachine) != null) {
					t.addState(s);
					state.addChild(s);
				}
			} else if (e.getName().compareTo("Region") == 0) {
				// The region name also serves as its id, and the region gets its own Tree, filled
				// by the recursive parseElement below.
				Region r = new Region(state, null);
				r.setName(e.getAttributeValue("Name"));
				r.setId(e.getAttributeValue("Name"));
				r.setNote(parseNote(e));
				r.setDrawInSeparateDiagram(parseDrawInSeparateDiagram(e));

				Element lrd = e.getChild("LayoutLRDirection");
				if(lrd != null)
					r.setDrawLeftRight(parseLRD(lrd.getText()));

				state.addRegion(r);

				// Outside any submachine, transitions inside the region still go to the parser's
				// list. Once inside a submachine, the region itself becomes the target, so deeper
				// transitions are stored on it.
				if (submachine == null) {
					parseElement(r.getTree(), e, null);
				} else {
					parseElement(r.getTree(), e, r);
				}
			}
		}
	}

	@Override
	public void parse(Element rootElement) throws CodegenException {

		// Only the exact string "1.0" is accepted; a missing attribute and any other version are
		// reported with different messages.
		Attribute a = rootElement.getAttribute("Version");
		if (a == null) 
			throw new CodegenException("The XML input file has an unknown format!");
		
		if (a.getValue().compareTo("1.0") != 0) {
			throw new CodegenException("The XML input file has an unknown version.");
		}

		// A new tree is created on each call, but the inherited transitions list is not reset
		// here.
		rootTree = new Tree();
		parseElement(rootTree, rootElement, null);

		// Choices are linked before the history pass; region trees are handled separately in the
		// loop below.
		postprocessChoices(rootTree);
		
		// Handle deep history
		rootTree.postprocessHistory2(rootTree.getRoot());
		
		// Looking for regions to postprocess the history as well
		List<Region> regions = rootTree.getAllRegions(rootTree.getRoot());
		for(Region r : regions) {
			r.getTree().postprocessHistory2(r.getTree().getRoot());
			postprocessChoices(r.getTree());
		}

		// Debug output lists only transitions from the parser's list, not those stored in
		// submachine models.
		if (Configuration.getInstance().isDebug()) {
			rootTree.printTree2();
			System.out.println();

			for (Transition transition : transitions) {
				transition.printTransition();
				System.out.println("------------------");
			}
		}
	}

	protected void parseElement(Tree t, Element rootElement, Model submachine)
			throws CodegenException {
		// Shared by the document root and by every region body, so both accept the same element
		// kinds.
		for (Element e : rootElement.getChildren()) {
			if (e.getName().compareTo("State") == 0) {
				State s = new State();
				if(parseState(t, e, s, submachine) != null)
					t.addRootState(s);
			} else if (e.getName().compareTo("ChoiceState") == 0)
				parseChoiceState(e, new Choice(), t, submachine);
			else if (e.getName().compareTo("FinalState") == 0) {
				State s = new State();
				s.setAsFinal();
				// parseFinalState overwrites this name with the element's Name or Id.
				s.setName("FINAL" + getFinalNamePostfix());

				if(parseFinalState(e,s) != null)
					t.addRootState(s);
			} else if (e.getName().compareTo("InitState") == 0) {
				State s = new State();
				s.setAsInitial();
				if(parseInitState(e, s, submachine) != null)
					t.addRootState(s);
			} else if (e.getName().compareTo("Transition") == 0)
				addTranision(submachine, parseTransition(e));
			else if (e.getName().compareTo("InnerTransition") == 0) {
				Transition t2 = parseTransition(e);
				t2.setInner(true);
				addTranision(submachine, t2);
			} else if (e.getName().compareTo("Header") == 0)
				generatorFlags.header = e.getText();
			else if (e.getName().compareTo("Action") == 0)
				action = e.getText();
			else if (e.getName().compareTo("PostAction") == 0)
				postAction = e.getText();
			else if (e.getName().compareTo("StateHeader") == 0)
				cppStateHeader = e.getText();
			else if (e.getName().compareTo("Dimensions") == 0) {
				// All six attributes are required numbers; a missing or non-numeric one makes
				// Integer.parseInt throw NumberFormatException.
				GuiProperties dim = new GuiProperties();

				int h = Integer.parseInt(e.getAttributeValue("H"));
				int w = Integer.parseInt(e.getAttributeValue("W"));
				int borderAlpha = Integer
						.parseInt(e.getAttributeValue("BA"));
				int drawWidth = Integer.parseInt(e
						.getAttributeValue("DW"));
				int nesting = Integer
						.parseInt(e.getAttributeValue("NO"));
				int connectorVersion = Integer.parseInt(e
						.getAttributeValue("TV"));

				dim.setProperties(new Dimension(w, h), borderAlpha,
						nesting, connectorVersion, drawWidth);

				// Replaces the global GUI settings, so the last Dimensions element read wins.
				Configuration.getInstance().guiConf = dim;

			} else if (e.getName().compareTo("LayoutLRDirection") == 0) {
				boolean bLdr = parseLRD(e.getText());
				// A submachine takes the setting directly. Otherwise only the root tree updates
				// ldr, so a region parsed without a submachine ignores it.
				if (submachine != null)
					submachine.setDrawLeftRight(bLdr);
				else if (t == rootTree)
					ldr = bLdr;
			} else if (e.getName().compareTo("Attributes") == 0) {
				// The global attribute list is cleared first, so a later Attributes element
				// replaces earlier ones instead of merging.
				Configuration.getInstance().classAttributes.clear();

				List<Element> children = e.getChildren();
				// Every child becomes an attribute whatever its element name; missing attributes
				// are stored as null.
				for (Element child : children) {
					OwnedAttribute oa = new OwnedAttribute();

					oa.dataType = child.getAttributeValue("DataType");
					oa.variableName = child.getAttributeValue("VariableName");
					oa.defaultValue = child.getAttributeValue("DefaultValue");
					oa.visibility = child.getAttributeValue("Visibility");

					Configuration.getInstance().classAttributes.add(oa);
				}
			} 
		}
	}
}
