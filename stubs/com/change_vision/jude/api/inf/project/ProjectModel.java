/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 */
package com.change_vision.jude.api.inf.project;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.model.IAction;
import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityDiagram;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IControlNode;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IFinalState;
import com.change_vision.jude.api.inf.model.IFlow;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IPseudostate;
import com.change_vision.jude.api.inf.model.IState;
import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The model objects of a project that ProjectAccessor has read. Each kind of element is one small
 * class; the getters return what the project file holds.
 */
final class ProjectModel {

	private ProjectModel() {
	}

	/** Common part of every element: id, name, owner, the comments and diagrams it holds. */
	static class ElementImpl implements INamedElement {
		final String id;
		final String name;
		final ElementImpl owner;
		final List<IComment> comments = new ArrayList<IComment>();
		final List<IDiagram> diagrams = new ArrayList<IDiagram>();

		ElementImpl(String id, String name, ElementImpl owner) {
			this.id = id;
			this.name = name;
			this.owner = owner;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public IElement getOwner() {
			return owner;
		}

		public IComment[] getComments() {
			return comments.toArray(new IComment[0]);
		}

		public IDiagram[] getDiagrams() {
			return diagrams.toArray(new IDiagram[0]);
		}
	}

	static class PackageImpl extends ElementImpl implements IPackage {
		final List<INamedElement> ownedElements = new ArrayList<INamedElement>();

		PackageImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public INamedElement[] getOwnedElements() {
			return ownedElements.toArray(new INamedElement[0]);
		}
	}

	/** The project itself: the top package, without an owner. */
	static class ModelImpl extends PackageImpl implements IModel {
		ModelImpl(String id, String name) {
			super(id, name, null);
		}
	}

	static class ClassImpl extends ElementImpl implements IClass {
		final List<IOperation> operations = new ArrayList<IOperation>();

		ClassImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public IOperation[] getOperations() {
			return operations.toArray(new IOperation[0]);
		}
	}

	static class OperationImpl extends ElementImpl implements IOperation {
		OperationImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}
	}

	static class CommentImpl extends ElementImpl implements IComment {
		final String body;
		final List<IElement> annotatedElements = new ArrayList<IElement>();

		CommentImpl(String id, ElementImpl owner, String body) {
			super(id, "", owner);
			this.body = body;
		}

		public String getBody() {
			return body;
		}

		public IElement[] getAnnotatedElements() {
			return annotatedElements.toArray(new IElement[0]);
		}
	}

	static class StateMachineDiagramImpl extends ElementImpl implements IStateMachineDiagram {
		StateMachineImpl stateMachine;

		StateMachineDiagramImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public IStateMachine getStateMachine() {
			return stateMachine;
		}
	}

	/** Top-level vertexes, and every transition of the machine except internal ones. */
	static class StateMachineImpl extends ElementImpl implements IStateMachine {
		final List<IVertex> vertexes = new ArrayList<IVertex>();
		final List<ITransition> transitions = new ArrayList<ITransition>();

		StateMachineImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public IVertex[] getVertexes() {
			return vertexes.toArray(new IVertex[0]);
		}

		public ITransition[] getTransitions() {
			return transitions.toArray(new ITransition[0]);
		}
	}

	/** Incoming and outgoing transitions are those of the machine that end or start here. */
	static class VertexImpl extends ElementImpl implements IVertex {
		final StateMachineImpl machine;

		VertexImpl(String id, String name, ElementImpl owner, StateMachineImpl machine) {
			super(id, name, owner);
			this.machine = machine;
		}

		public ITransition[] getIncomings() {
			List<ITransition> result = new ArrayList<ITransition>();
			for (ITransition t : machine.transitions) {
				if (t.getTarget() == this) {
					result.add(t);
				}
			}
			return result.toArray(new ITransition[0]);
		}

		public ITransition[] getOutgoings() {
			List<ITransition> result = new ArrayList<ITransition>();
			for (ITransition t : machine.transitions) {
				if (t.getSource() == this) {
					result.add(t);
				}
			}
			return result.toArray(new ITransition[0]);
		}
	}

	static class StateImpl extends VertexImpl implements IState {
		final String entry;
		final String exit;
		final String doActivity;
		final List<ITransition> internalTransitions = new ArrayList<ITransition>();
		final List<List<IVertex>> regions = new ArrayList<List<IVertex>>();

		StateImpl(String id, String name, ElementImpl owner, StateMachineImpl machine,
				String entry, String exit, String doActivity) {
			super(id, name, owner, machine);
			this.entry = entry;
			this.exit = exit;
			this.doActivity = doActivity;
		}

		public String getEntry() {
			return entry;
		}

		public String getExit() {
			return exit;
		}

		public String getDoActivity() {
			return doActivity;
		}

		public ITransition[] getInternalTransitions() {
			return internalTransitions.toArray(new ITransition[0]);
		}

		/** The file format has no submachine states. */
		public IStateMachine getSubmachine() {
			// This stub always returns null, whereas Astah returns the state machine that a
			// submachine state refers to.
			return null;
		}

		public int getRegionSize() {
			return regions.size();
		}

		/** The vertexes of the only region; none when the state has no region or several. */
		public IVertex[] getSubvertexes() {
			if (regions.size() != 1) {
				return new IVertex[0];
			}
			return regions.get(0).toArray(new IVertex[0]);
		}

		public IVertex[] getSubvertexes(int index) throws InvalidUsingException {
			if (index < 0 || index >= regions.size()) {
				throw new InvalidUsingException("State " + name + " has no region " + index);
			}
			return regions.get(index).toArray(new IVertex[0]);
		}
	}

	static class FinalStateImpl extends StateImpl implements IFinalState {
		FinalStateImpl(String id, String name, ElementImpl owner, StateMachineImpl machine,
				String entry, String exit, String doActivity) {
			super(id, name, owner, machine, entry, exit, doActivity);
		}
	}

	/** kind: initial, choice, junction, deepHistory or shallowHistory (others are none of them). */
	static class PseudostateImpl extends VertexImpl implements IPseudostate {
		final String kind;

		PseudostateImpl(String id, String name, ElementImpl owner, StateMachineImpl machine, String kind) {
			super(id, name, owner, machine);
			this.kind = kind;
		}

		public boolean isInitialPseudostate() {
			return kind.equals("initial");
		}

		public boolean isDeepHistoryPseudostate() {
			return kind.equals("deepHistory");
		}

		public boolean isShallowHistoryPseudostate() {
			return kind.equals("shallowHistory");
		}

		public boolean isChoicePseudostate() {
			return kind.equals("choice");
		}

		public boolean isJunctionPseudostate() {
			return kind.equals("junction");
		}
	}

	static class TransitionImpl extends ElementImpl implements ITransition {
		final String event;
		final String guard;
		final String action;
		IVertex source;
		IVertex target;

		TransitionImpl(String id, String name, ElementImpl owner, String event, String guard, String action) {
			super(id, name, owner);
			this.event = event;
			this.guard = guard;
			this.action = action;
		}

		public String getEvent() {
			return event;
		}

		public String getGuard() {
			return guard;
		}

		public String getAction() {
			return action;
		}

		public IVertex getSource() {
			return source;
		}

		public IVertex getTarget() {
			return target;
		}
	}

	static class ActivityDiagramImpl extends ElementImpl implements IActivityDiagram {
		ActivityImpl activity;

		ActivityDiagramImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public IActivity getActivity() {
			return activity;
		}
	}

	static class ActivityImpl extends ElementImpl implements IActivity {
		final List<IActivityNode> activityNodes = new ArrayList<IActivityNode>();
		final List<IFlow> flows = new ArrayList<IFlow>();

		ActivityImpl(String id, String name, ElementImpl owner) {
			super(id, name, owner);
		}

		public IActivityNode[] getActivityNodes() {
			return activityNodes.toArray(new IActivityNode[0]);
		}

		public IFlow[] getFlows() {
			return flows.toArray(new IFlow[0]);
		}
	}

	/** Incoming and outgoing flows are those of the activity that end or start here. */
	static class ActivityNodeImpl extends ElementImpl implements IActivityNode {
		final ActivityImpl activity;
		final String definition;

		ActivityNodeImpl(String id, String name, ActivityImpl activity, String definition) {
			super(id, name, activity);
			this.activity = activity;
			this.definition = definition;
		}

		public String getDefinition() {
			return definition;
		}

		public IFlow[] getIncomings() {
			List<IFlow> result = new ArrayList<IFlow>();
			for (IFlow f : activity.flows) {
				if (f.getTarget() == this) {
					result.add(f);
				}
			}
			return result.toArray(new IFlow[0]);
		}

		public IFlow[] getOutgoings() {
			List<IFlow> result = new ArrayList<IFlow>();
			for (IFlow f : activity.flows) {
				if (f.getSource() == this) {
					result.add(f);
				}
			}
			return result.toArray(new IFlow[0]);
		}
	}

	static class ActionImpl extends ActivityNodeImpl implements IAction {
		final boolean callBehavior;

		ActionImpl(String id, String name, ActivityImpl activity, String definition, boolean callBehavior) {
			super(id, name, activity, definition);
			this.callBehavior = callBehavior;
		}

		public boolean isCallBehaviorAction() {
			return callBehavior;
		}
	}

	/** kind: initial, decisionMerge, final or flowFinal (others are none of them). */
	static class ControlNodeImpl extends ActivityNodeImpl implements IControlNode {
		final String kind;

		ControlNodeImpl(String id, String name, ActivityImpl activity, String kind) {
			super(id, name, activity, "");
			this.kind = kind;
		}

		public boolean isInitialNode() {
			return kind.equals("initial");
		}

		public boolean isDecisionMergeNode() {
			return kind.equals("decisionMerge");
		}

		public boolean isFinalNode() {
			return kind.equals("final");
		}

		public boolean isFlowFinalNode() {
			return kind.equals("flowFinal");
		}
	}

	static class FlowImpl extends ElementImpl implements IFlow {
		final String guard;
		final String action;
		IActivityNode source;
		IActivityNode target;

		FlowImpl(String id, String name, ElementImpl owner, String guard, String action) {
			super(id, name, owner);
			this.guard = guard;
			this.action = action;
		}

		public String getGuard() {
			return guard;
		}

		public String getAction() {
			return action;
		}

		public IActivityNode getSource() {
			return source;
		}

		public IActivityNode getTarget() {
			return target;
		}
	}
}
