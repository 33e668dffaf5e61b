package statediagram.drawers.dot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import codegen.Configuration;
import statediagram.drawers.ConcreteDrawerInterface;
import statediagram.drawers.Drawer;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.simulator.json.StateWithCoordinates;
import statediagram.simulator2.HsmSimulation2;

/**
 * Writes the body of a Graphviz DOT graph (without "digraph G {" and the closing brace) with
 * HTML-like labels. Simple and final states and choices are nodes named "struct" plus the name,
 * composite states are cluster subgraphs named "cluster" plus the name, which the click map of
 * the diagram relies on. Each cluster holds an invisible anchor node of the same name, so edges
 * can end at a composite state (with lhead/ltail) and a click on it still selects that state.
 * Regions are clusters named "cluster" plus state name, "." and region name inside their state,
 * except regions drawn in their own diagram.
 */
public class DotDrawerClusterHtml extends DotGenericDrawer implements ConcreteDrawerInterface {

	private static final String HIGHLIGHT_COLOR = "red";

	private Drawer.HighlightMode highlightMode = Drawer.HighlightMode.NOTHING;

	/**
	 * Everything drawn in the current diagram (states, pseudo states, choices) by id.
	 */
	private Map<String, IState> drawnStates = new HashMap<String, IState>();

	/**
	 * The level an element is drawn in by id: null for the top level, the composite state or the
	 * inline region.
	 */
	private Map<String, Object> levelOfId = new HashMap<String, Object>();

	/**
	 * Choices by the level they are drawn in.
	 */
	private Map<Object, List<IState>> choicesOfLevel = new HashMap<Object, List<IState>>();

	/**
	 * The drawn model and its regions drawn inline; their transitions are drawn.
	 */
	private List<Model> drawnModels = new ArrayList<Model>();

	private Set<String> emitted = new HashSet<String>();

	private Set<IState> activeStates = new HashSet<IState>();

	private List<Transition> enabledTransitions = new ArrayList<Transition>();

	/**
	 * Inner transitions are listed in the label of their state instead of being drawn as edges.
	 */
	private List<Transition> innerTransitions = new ArrayList<Transition>();

	@Override
	public void setHighlightActiveElements(Drawer.HighlightMode selectedState) {
		if (selectedState == null)
			highlightMode = Drawer.HighlightMode.NOTHING;
		else
			highlightMode = selectedState;
	}

	/**
	 * Only the selected state and the simulation modes mark states and transitions.
	 */
	@Override
	public boolean isHighlightActiveElements() {
		return highlightMode == Drawer.HighlightMode.SELECTED_STATE || highlightMode == Drawer.HighlightMode.SIMULATION;
	}

	@Override
	public String outputOpening(Model theModel, String name) {
		drawnStates.clear();
		levelOfId.clear();
		choicesOfLevel.clear();
		drawnModels.clear();
		emitted.clear();
		innerTransitions.clear();
		collectModel(theModel, null);

		Configuration cfg = Configuration.getInstance();
		String font = "fontname=" + quote(cfg.getFontname()) + ", fontsize=" + quote(cfg.getFontsize());
		RANKS rankDir = theModel.getDrawLeftRight() ? RANKS.LR : RANKS.TB;

		String result = "";
		result += "  compound=true;\n";
		result += "  rankdir=" + rankDir + ";\n";
		result += "  graph [" + font + "];\n";
		result += "  node [" + font + "];\n";
		result += "  edge [" + font + "];\n";
		if (name != null && name.length() > 0)
			result += "  label=<" + escapeSpecialCharsHTML(name) + ">;\n  labelloc=t;\n";
		return result;
	}

	@Override
	public String outputClosing(Model theModel) {
		return "";
	}

	/**
	 * Draws the given transitions and those of the regions drawn inline, each once, when both
	 * ends are drawn in this diagram.
	 */
	@Override
	public String outputTransition(List<Transition> aAllTransition, List<Transition> aEnabledTransition, Model aModel) {
		enabledTransitions = (aEnabledTransition == null) ? new ArrayList<Transition>() : aEnabledTransition;
		innerTransitions.clear();

		List<Transition> candidates = new ArrayList<Transition>(aAllTransition);
		for (Model m : drawnModels)
			if (m != aModel)
				candidates.addAll(m.getTransitions().getReadOnly());

		String result = "";
		Set<String> done = new HashSet<String>();
		for (Transition t : candidates) {
			if (!done.add(t.getId()))
				continue;
			IState from = drawnStates.get(t.getFromId());
			IState to = drawnStates.get(t.getToId());
			if (from == null || to == null)
				continue;
			if (t.isInner()) {
				innerTransitions.add(t);
				continue;
			}
			boolean isEnabled = isHighlightActiveElements() && isInList(enabledTransitions, t);
			boolean isAutonomous = from.isInitial() || (from instanceof Choice);
			result += outputTransition(t, (State) to, (State) from, isEnabled, isAutonomous);
		}
		return result;
	}

	/**
	 * Draws one edge from exitState (the state left) to entryState (the state entered). With
	 * ShowOnlyHotTransitions in simulation, only enabled and autonomous transitions are drawn.
	 */
	@Override
	public String outputTransition(Transition t, State entryState, State exitState, boolean isEnabled, boolean isAutonomousTransition) {
		if (highlightMode == Drawer.HighlightMode.SIMULATION && Configuration.getInstance().getShowOnlyHotTransitions()
				&& !isEnabled && !isAutonomousTransition)
			return "";

		List<String> attrs = new ArrayList<String>();
		String label = transitionLabel(t);
		if (label.length() > 0)
			attrs.add("label=<" + label + ">");
		// dot ignores lhead/ltail when the other end lies inside that cluster, so leave them out
		if (isCluster(exitState) && !isInside(entryState, exitState))
			attrs.add("ltail=" + quote(clusterName(exitState)));
		if (isCluster(entryState) && !isInside(exitState, entryState))
			attrs.add("lhead=" + quote(clusterName(entryState)));
		if (t.hasFromLayoutHint() && port(t.getFromLayoutHint()) != null)
			attrs.add("tailport=" + port(t.getFromLayoutHint()));
		if (t.hasToLayoutHint() && port(t.getToLayoutHint()) != null)
			attrs.add("headport=" + port(t.getToLayoutHint()));
		if (isEnabled) {
			attrs.add("color=" + quote(HIGHLIGHT_COLOR));
			attrs.add("fontcolor=" + quote(HIGHLIGHT_COLOR));
			attrs.add("penwidth=\"2\"");
		}
		return "  " + nodeName(exitState) + " -> " + nodeName(entryState) + attributes(attrs) + ";\n";
	}

	@Override
	public String defineStates(Model theModel, List<IState> activeStates, Set<IState> aAllActiveStatesUpToRoot,
			List<Transition> allDisabledTransitions, HsmSimulation2 aSim, IState highlightedState,
			List<StateWithCoordinates> coordinates) {
		this.activeStates = (aAllActiveStatesUpToRoot == null) ? new HashSet<IState>() : aAllActiveStatesUpToRoot;

		// the given list first, then whatever else belongs to the top level
		List<IState> topLevel = new ArrayList<IState>(activeStates);
		topLevel.addAll(statesOfLevel(null, theModel.getTree().getRoot().getChildren()));
		return defineStates(theModel, new ArrayList<IState>(this.activeStates), 0, topLevel, allDisabledTransitions);
	}

	/**
	 * Draws the states of one level (each drawn element once) and the rank constraints between
	 * them. Composite states recurse through outputState.
	 */
	@Override
	public String defineStates(Model theModel, List<IState> activeStates, int levelCounter, List<IState> aList, List<Transition> allActiveTransitions) {
		String result = "";
		List<IState> drawn = new ArrayList<IState>();
		for (IState s : aList) {
			if (!drawnStates.containsKey(s.getId()) || !emitted.add(s.getId()))
				continue;
			drawn.add(s);
			boolean isEnabled = isHighlightActiveElements() && isActiveState(s, this.activeStates);
			Object level = levelOfId.get(s.getId());
			State ctx = (level instanceof Region) ? ((Region) level).getParent() : (State) level;
			result += outputState((State) s, ctx, levelCounter, isEnabled);
		}
		result += outputRanks(drawn, levelCounter);
		return result;
	}

	/**
	 * Outputs one element: initial, final and choice pseudo states, a simple state as a node, or a
	 * composite state as a cluster holding its children and its inline regions.
	 */
	@Override
	public String outputState(State anIState, State aCtx, int levelCounter, boolean isEnabled) {
		Configuration cfg = Configuration.getInstance();
		String indent = indent(levelCounter);
		String name = getCookedName(anIState);
		List<String> attrs = new ArrayList<String>();
		String result = "";

		if (anIState instanceof Choice) {
			attrs.add("shape=diamond");
			attrs.add("style=filled");
			attrs.add("fillcolor=\"white\"");
			attrs.add("width=\"0.3\"");
			attrs.add("height=\"0.3\"");
			attrs.add("label=\"\"");
			attrs.add("tooltip=" + quote(name));
			addHighlight(attrs, isEnabled);
			return indent + nodeName(anIState) + attributes(attrs) + ";\n";
		}
		if (anIState.isInitial()) {
			attrs.add("shape=point");
			attrs.add("width=\"0.15\"");
			attrs.add("height=\"0.15\"");
			attrs.add("color=\"black\"");
			return indent + nodeName(anIState) + attributes(attrs) + ";\n";
		}
		if (anIState.isFinal()) {
			attrs.add("shape=point");
			attrs.add("peripheries=\"2\"");
			attrs.add("width=\"0.15\"");
			attrs.add("height=\"0.15\"");
			attrs.add("tooltip=" + quote(name));
			addHighlight(attrs, isEnabled);
			return indent + nodeName(anIState) + attributes(attrs) + ";\n" + outputNote(anIState, indent);
		}

		String fill = anIState.hasColor() ? anIState.getColor() : cfg.getStateFillColor();
		if (!fill.startsWith("#"))
			fill = "#" + fill;

		if (!isCluster(anIState)) {
			attrs.add("shape=box");
			attrs.add("style=\"rounded,filled\"");
			attrs.add("fillcolor=" + quote(fill));
			attrs.add("label=<" + stateLabel(anIState) + ">");
			addHighlight(attrs, isEnabled);
			return indent + nodeName(anIState) + attributes(attrs) + ";\n" + outputNote(anIState, indent);
		}

		String inner = indent(levelCounter + 1);
		result += indent + "subgraph " + quote(clusterName(anIState)) + " {\n";
		result += inner + "label=<" + stateLabel(anIState) + ">;\n";
		result += inner + "style=\"rounded,filled\";\n";
		result += inner + "fillcolor=" + quote(fill) + ";\n";
		result += inner + "color=" + quote(isEnabled ? HIGHLIGHT_COLOR : "black") + ";\n";
		result += inner + "penwidth=" + quote(isEnabled ? "3" : "1") + ";\n";
		// the anchor that edges to and from this state end at
		result += inner + nodeName(anIState) + " [shape=point, style=invis, width=\"0.01\", height=\"0.01\", label=\"\"];\n";

		// history is drawn where it is declared; deep history is copied down to all substates
		if (anIState.isHistoryState() && !(aCtx != null && aCtx.hasDeepHistory())) {
			result += inner + quote("history" + name) + " [shape=circle, fixedsize=true, width=\"0.3\", label="
					+ quote(anIState.hasDeepHistory() ? "H*" : "H") + "];\n";
		}

		result += defineStates(null, null, levelCounter + 1, statesOfLevel(anIState, anIState.getChildren()), null);

		if (anIState.hasRegions()) {
			for (Region r : anIState.getRegions()) {
				if (r.getDrawInSeparateDiagram())
					continue;
				String regionIndent = indent(levelCounter + 2);
				result += inner + "subgraph " + quote("cluster" + name + "." + getCookedRegionName(r)) + " {\n";
				result += regionIndent + "label=<<I>" + escapeSpecialCharsHTML(getCookedRegionName(r)) + "</I>>;\n";
				result += regionIndent + "style=\"dashed,rounded\";\n";
				result += regionIndent + "color=\"gray40\";\n";
				result += regionIndent + "penwidth=\"1\";\n";
				result += defineStates(r, null, levelCounter + 2, statesOfLevel(r, r.getTree().getRoot().getChildren()), null);
				result += inner + "}\n";
			}
		}
		result += indent + "}\n";
		result += outputNote(anIState, indent);
		return result;
	}

	/**
	 * Records what this diagram draws: the states of the model, the states of its regions that
	 * are not drawn in their own diagram, and where each choice goes.
	 */
	private void collectModel(Model m, Object level) {
		drawnModels.add(m);
		collectStates(m.getTree().getRoot().getChildren(), level);

		for (Choice c : m.getTree().getChoices()) {
			drawnStates.put(c.getId(), c);
		}
		// a choice is drawn next to the source of its incoming transition
		for (Choice c : m.getTree().getChoices()) {
			Object choiceLevel = level;
			for (String id : c.getIncomingTransition()) {
				Transition t = m.getTransitions().getTransitionFromId(id);
				if (t != null && drawnStates.containsKey(t.getFromId()) && !(drawnStates.get(t.getFromId()) instanceof Choice)) {
					choiceLevel = levelOfId.get(t.getFromId());
					break;
				}
			}
			levelOfId.put(c.getId(), choiceLevel);
			if (!choicesOfLevel.containsKey(choiceLevel))
				choicesOfLevel.put(choiceLevel, new ArrayList<IState>());
			choicesOfLevel.get(choiceLevel).add(c);
		}
	}

	private void collectStates(List<IState> states, Object level) {
		for (IState s : states) {
			drawnStates.put(s.getId(), s);
			levelOfId.put(s.getId(), level);
			collectStates(s.getChildren(), s);
			if (s.hasRegions()) {
				for (Region r : s.getRegions()) {
					if (!r.getDrawInSeparateDiagram())
						collectModel(r, r);
				}
			}
		}
	}

	/**
	 * The children of a level followed by the choices drawn in it.
	 */
	private List<IState> statesOfLevel(Object level, List<IState> children) {
		List<IState> list = new ArrayList<IState>(children);
		if (choicesOfLevel.containsKey(level))
			list.addAll(choicesOfLevel.get(level));
		return list;
	}

	private boolean hasInlineRegion(IState s) {
		if (!s.hasRegions())
			return false;
		for (Region r : s.getRegions())
			if (!r.getDrawInSeparateDiagram())
				return true;
		return false;
	}

	private boolean isCluster(IState s) {
		return !(s instanceof Choice) && !s.isInitial() && !s.isFinal() && (s.hasSubstate() || hasInlineRegion(s));
	}

	/**
	 * true if inner is drawn somewhere inside the cluster of outer, or is outer itself.
	 */
	private boolean isInside(IState inner, IState outer) {
		IState current = inner;
		while (current != null) {
			if (current.getId().equals(outer.getId()))
				return true;
			Object level = levelOfId.get(current.getId());
			current = (level instanceof Region) ? ((Region) level).getParent() : (IState) level;
		}
		return false;
	}

	private String clusterName(IState s) {
		return "cluster" + getCookedName(s);
	}

	/**
	 * The node an edge ends at: the anchor of a composite state, the state node otherwise.
	 */
	private String nodeName(IState s) {
		if (s.isInitial())
			return quote("initial" + s.getId());
		if (isCluster(s))
			return quote(clusterName(s));
		return quote("struct" + getCookedName(s));
	}

	/**
	 * The name in bold, then entry/exit/do code (if DisplayEntryExitDoCode) and the inner
	 * transitions below a line.
	 */
	private String stateLabel(IState s) {
		Configuration cfg = Configuration.getInstance();
		String title = "<B>" + escapeSpecialCharsHTML(getCookedName(s)) + "</B>";
		String body = "";
		if (cfg.getDisplayEntryExitDoCode()) {
			int max = cfg.getNumberOfEntryExitDoCodeChars();
			if (s.hasEntry())
				body += escapeSpecialCharsHTML("entry / " + limitString(s.getOnEntry(), max)) + CRLF;
			if (s.hasExit())
				body += escapeSpecialCharsHTML("exit / " + limitString(s.getOnExit(), max)) + CRLF;
			if (s.hasAction())
				body += escapeSpecialCharsHTML("do / " + limitString(s.getAction(), max)) + CRLF;
		}
		for (Transition t : innerTransitions) {
			if (t.getFromId().equals(s.getId()))
				body += transitionLabel(t) + CRLF;
		}
		if (body.length() == 0)
			return title;
		return "<TABLE BORDER=\"0\" CELLBORDER=\"0\" CELLSPACING=\"0\"><TR><TD>" + title + "</TD></TR><HR/>"
				+ "<TR><TD ALIGN=\"LEFT\" BALIGN=\"LEFT\">" + body + "</TD></TR></TABLE>";
	}

	/**
	 * event[guard] / action, shortened to NumberOfTransitionChars (per line when
	 * SplitEventGuardActionInSeparateLines is set).
	 */
	private String transitionLabel(Transition t) {
		Configuration cfg = Configuration.getInstance();
		int max = cfg.getNumberOfTransitionChars();
		String trigger = "";
		if (t.hasEvent())
			trigger += t.getEvent();
		if (t.hasGuard())
			trigger += "[" + t.getGuard() + "]";
		String action = t.hasAction() ? "/ " + t.getAction() : "";

		if (trigger.length() > 0 && action.length() > 0) {
			if (cfg.getSplitEventGuardActionInSeparateLines())
				return escapeSpecialCharsHTML(limitString(trigger, max)) + "<BR/>" + escapeSpecialCharsHTML(limitString(action, max));
			return escapeSpecialCharsHTML(limitString(trigger + " " + action, max));
		}
		return escapeSpecialCharsHTML(limitString(trigger + action, max));
	}

	/**
	 * The note of a state as a note node tied to the state by a dashed line, if ShowStateNotes.
	 */
	private String outputNote(IState s, String indent) {
		Configuration cfg = Configuration.getInstance();
		if (!cfg.getShowStateNotes() || !s.hasNote())
			return "";
		String note = quote("note" + getCookedName(s));
		List<String> attrs = new ArrayList<String>();
		attrs.add("shape=note");
		attrs.add("style=filled");
		attrs.add("fillcolor=" + quote(cfg.getStateNotesFillColor()));
		attrs.add("color=" + quote(cfg.getStateNotesFrameColor()));
		attrs.add("fontcolor=" + quote(cfg.getFontcolor()));
		attrs.add("fontname=" + quote(cfg.getStateNotesFontname()));
		attrs.add("fontsize=" + quote(cfg.getStateNotesFontSize()));
		attrs.add("label=<" + escapeSpecialCharsHTML(s.getNote()) + CRLF + ">");
		String edge = "style=dashed, arrowhead=none";
		if (isCluster(s))
			edge += ", lhead=" + quote(clusterName(s));
		return indent + note + attributes(attrs) + ";\n" + indent + note + " -> " + nodeName(s) + " [" + edge + "];\n";
	}

	/**
	 * {rank=same} for each simple state whose rank names a simple sibling drawn on this level.
	 */
	private String outputRanks(List<IState> states, int levelCounter) {
		String result = "";
		for (IState s : states) {
			if (!s.hasRank() || isCluster(s) || s.isInitial() || (s instanceof Choice))
				continue;
			for (IState sibling : states) {
				if (sibling != s && s.getRank().equals(sibling.getName()) && !isCluster(sibling) && !sibling.isInitial()
						&& !(sibling instanceof Choice)) {
					result += indent(levelCounter) + "{rank=same; " + nodeName(s) + "; " + nodeName(sibling) + ";}\n";
				}
			}
		}
		return result;
	}

	private void addHighlight(List<String> attrs, boolean isEnabled) {
		if (isEnabled) {
			attrs.add("color=" + quote(HIGHLIGHT_COLOR));
			attrs.add("penwidth=\"3\"");
		}
	}

	/**
	 * Maps the layout hints of a transition (top, bottom, left, right) to compass points; null for
	 * anything else.
	 */
	private String port(String hint) {
		if (hint.equalsIgnoreCase("top"))
			return "n";
		if (hint.equalsIgnoreCase("bottom"))
			return "s";
		if (hint.equalsIgnoreCase("left"))
			return "w";
		if (hint.equalsIgnoreCase("right"))
			return "e";
		return null;
	}

	private String attributes(List<String> attrs) {
		if (attrs.isEmpty())
			return "";
		return " [" + String.join(", ", attrs) + "]";
	}

	private String quote(String s) {
		return "\"" + s.replace("\"", "\\\"") + "\"";
	}

	private String indent(int levelCounter) {
		String result = "  ";
		for (int i = 0; i < levelCounter; i++)
			result += "  ";
		return result;
	}
}
