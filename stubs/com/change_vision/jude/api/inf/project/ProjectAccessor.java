/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 *
 * Project file format of the stand-in (plain XML, no namespace). open() reads it, the model
 * getters return what it holds:
 *
 *   <Project Name="demo">                           the project (IModel); its name is not part of
 *                                                   the paths given with -t
 *     <Package Name="ctrl">                         IPackage; holds Package, Class, Comment and
 *                                                   diagrams
 *       <Class Name="Lamp">                         IClass; holds Operation, Comment and diagrams
 *         <Operation Name="run"/>                   IOperation; holds Comment and diagrams
 *         <StateMachineDiagram Name="Light">        -t ctrl:Lamp:Light; the diagram and its
 *                                                   state machine
 *           <Pseudostate Id="i1" Kind="initial"/>   Kind: initial, choice, junction, deepHistory,
 *                                                   shallowHistory
 *           <State Id="s1" Name="On" Entry="..." Exit="..." Do="...">
 *             <InternalTransition Event="tick" Guard="..." Action="..."/>
 *             ...vertexes and Transitions...        vertexes written directly in a State form
 *                                                   its first region
 *             <Region> ...vertexes and Transitions... </Region>     each Region adds one more
 *           </State>
 *           <FinalState Id="f1" Name="Off"/>        also takes Entry, Exit and Do
 *           <Transition Source="i1" Target="s1" Event="..." Guard="..." Action="..."/>
 *         </StateMachineDiagram>
 *         <ActivityDiagram Name="Blink">            -t ctrl:Lamp:Blink; the diagram and its
 *                                                   activity
 *           <ControlNode Id="n1" Kind="initial"/>   Kind: initial, decisionMerge, final, flowFinal
 *           <Action Id="a1" Name="on" Definition="lamp(1);" CallBehavior="true"/>
 *           <Flow Source="n1" Target="a1" Guard="..." Action="..."/>
 *         </ActivityDiagram>
 *       </Class>
 *     </Package>
 *   </Project>
 *
 * Comments: <Comment Annotates="id ...">text</Comment> may stand in any element except a Region;
 * it is one of that element's getComments(), its body is the element text as written, and it
 * annotates the elements whose Id it lists (by default the element it stands in).
 * Every element may have an Id attribute (_id1, _id2, ... are made up where it is missing); Source,
 * Target and Annotates refer to Ids. Transitions anywhere in a state machine diagram belong to its
 * state machine; an InternalTransition leads from its state to itself. A missing attribute reads
 * as the empty string; CallBehavior is true only when written "true". There are no submachine
 * states. The three flags of open() are accepted and have no effect.
 *
 * Errors: a missing file gives ProjectNotFoundException, a file that is no well-formed XML, an
 * unknown element or an Id that is used twice or refers to nothing gives IOException, and a root
 * element other than Project gives NonCompatibleException.
 */
package com.change_vision.jude.api.inf.project;

import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.NonCompatibleException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.IVertex;
import com.change_vision.jude.api.inf.project.ProjectModel.ActionImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ActivityDiagramImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ActivityImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ClassImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.CommentImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ControlNodeImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ElementImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.FinalStateImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.FlowImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.ModelImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.OperationImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.PackageImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.PseudostateImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.StateImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.StateMachineDiagramImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.StateMachineImpl;
import com.change_vision.jude.api.inf.project.ProjectModel.TransitionImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class ProjectAccessor {

	/** A reference by Id, resolved once the whole file is read. */
	private interface Link {
		void resolve() throws IOException;
	}

	private ModelImpl project = null;

	private Map<String, ElementImpl> elementsById;
	private List<Link> links;
	private int madeUpIds;

	public void open(String path, boolean flag1, boolean flag2, boolean flag3) throws LicenseNotFoundException,
			ProjectNotFoundException, NonCompatibleException, IOException, ProjectLockedException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new ProjectNotFoundException("Project file not found: " + path);
		}
		Element root;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			root = builder.build(file).getRootElement();
		} catch (JDOMException e) {
			throw new IOException("Project file " + path + " is not well-formed: " + e.getMessage(), e);
		}
		if (!root.getName().equals("Project")) {
			throw new NonCompatibleException("Not a project file (root element " + root.getName() + "): " + path);
		}

		elementsById = new HashMap<String, ElementImpl>();
		links = new ArrayList<Link>();
		madeUpIds = 0;
		ModelImpl model = new ModelImpl(id(root), attr(root, "Name"));
		register(model);
		readContainer(root, model);
		for (Link link : links) {
			link.resolve();
		}
		elementsById = null;
		links = null;
		project = model;
	}

	/** The project read by the last open(), or null when none is open. */
	public IModel getProject() {
		return project;
	}

	public void close() {
		project = null;
	}

	/** Children of the project, a package, a class or an operation. */
	private void readContainer(Element element, ElementImpl owner) throws IOException {
		for (Element child : element.getChildren()) {
			String kind = child.getName();
			if (kind.equals("Comment")) {
				readComment(child, owner);
			} else if (kind.equals("Package") && owner instanceof PackageImpl) {
				PackageImpl pkg = new PackageImpl(id(child), attr(child, "Name"), owner);
				register(pkg);
				((PackageImpl) owner).ownedElements.add(pkg);
				readContainer(child, pkg);
			} else if (kind.equals("Class") && owner instanceof PackageImpl) {
				ClassImpl cls = new ClassImpl(id(child), attr(child, "Name"), owner);
				register(cls);
				((PackageImpl) owner).ownedElements.add(cls);
				readContainer(child, cls);
			} else if (kind.equals("Operation") && owner instanceof ClassImpl) {
				OperationImpl op = new OperationImpl(id(child), attr(child, "Name"), owner);
				register(op);
				((ClassImpl) owner).operations.add(op);
				readContainer(child, op);
			} else if (kind.equals("StateMachineDiagram")) {
				StateMachineDiagramImpl diagram = new StateMachineDiagramImpl(id(child), attr(child, "Name"), owner);
				register(diagram);
				owner.diagrams.add(diagram);
				diagram.stateMachine = new StateMachineImpl(diagram.getId() + "_machine", diagram.getName(), diagram);
				readStates(child, diagram, diagram.stateMachine, diagram.stateMachine.vertexes);
			} else if (kind.equals("ActivityDiagram")) {
				ActivityDiagramImpl diagram = new ActivityDiagramImpl(id(child), attr(child, "Name"), owner);
				register(diagram);
				owner.diagrams.add(diagram);
				diagram.activity = new ActivityImpl(diagram.getId() + "_activity", diagram.getName(), diagram);
				readActivity(child, diagram, diagram.activity);
			} else {
				throw unexpected(child, element);
			}
		}
	}

	/**
	 * Children of a state machine diagram, a state or a region. Vertexes go to the given list,
	 * transitions to the machine; owner is the diagram or the state that holds them.
	 */
	private void readStates(Element element, ElementImpl owner, StateMachineImpl machine, List<IVertex> vertexes)
			throws IOException {
		boolean inState = element.getName().equals("State");
		List<List<IVertex>> regions = new ArrayList<List<IVertex>>();
		for (Element child : element.getChildren()) {
			String kind = child.getName();
			if (kind.equals("State") || kind.equals("FinalState")) {
				StateImpl state;
				if (kind.equals("State")) {
					state = new StateImpl(id(child), attr(child, "Name"), owner, machine,
							attr(child, "Entry"), attr(child, "Exit"), attr(child, "Do"));
				} else {
					state = new FinalStateImpl(id(child), attr(child, "Name"), owner, machine,
							attr(child, "Entry"), attr(child, "Exit"), attr(child, "Do"));
				}
				register(state);
				vertexes.add(state);
				List<IVertex> direct = new ArrayList<IVertex>();
				state.regions.add(direct);
				readStates(child, state, machine, direct);
				if (direct.isEmpty()) {
					state.regions.remove(direct);
				}
			} else if (kind.equals("Pseudostate")) {
				PseudostateImpl pseudostate = new PseudostateImpl(id(child), attr(child, "Name"), owner, machine,
						attr(child, "Kind"));
				register(pseudostate);
				vertexes.add(pseudostate);
				readComments(child, pseudostate);
			} else if (kind.equals("Transition")) {
				TransitionImpl transition = new TransitionImpl(id(child), attr(child, "Name"), machine,
						attr(child, "Event"), attr(child, "Guard"), attr(child, "Action"));
				register(transition);
				machine.transitions.add(transition);
				readComments(child, transition);
				String source = attr(child, "Source");
				String target = attr(child, "Target");
				links.add(() -> {
					transition.source = lookup(source, IVertex.class, child);
					transition.target = lookup(target, IVertex.class, child);
				});
			} else if (kind.equals("InternalTransition") && inState) {
				StateImpl state = (StateImpl) owner;
				TransitionImpl transition = new TransitionImpl(id(child), attr(child, "Name"), state,
						attr(child, "Event"), attr(child, "Guard"), attr(child, "Action"));
				register(transition);
				transition.source = state;
				transition.target = state;
				state.internalTransitions.add(transition);
				readComments(child, transition);
			} else if (kind.equals("Region") && inState) {
				List<IVertex> region = new ArrayList<IVertex>();
				regions.add(region);
				readStates(child, owner, machine, region);
			} else if (kind.equals("Comment") && !element.getName().equals("Region")) {
				readComment(child, owner);
			} else {
				throw unexpected(child, element);
			}
		}
		if (inState) {
			((StateImpl) owner).regions.addAll(regions);
		}
	}

	/** Children of an activity diagram. */
	private void readActivity(Element element, ActivityDiagramImpl diagram, ActivityImpl activity) throws IOException {
		for (Element child : element.getChildren()) {
			String kind = child.getName();
			if (kind.equals("Action")) {
				ActionImpl action = new ActionImpl(id(child), attr(child, "Name"), activity,
						attr(child, "Definition"), attr(child, "CallBehavior").equals("true"));
				register(action);
				activity.activityNodes.add(action);
				readComments(child, action);
			} else if (kind.equals("ControlNode")) {
				ControlNodeImpl node = new ControlNodeImpl(id(child), attr(child, "Name"), activity, attr(child, "Kind"));
				register(node);
				activity.activityNodes.add(node);
				readComments(child, node);
			} else if (kind.equals("Flow")) {
				FlowImpl flow = new FlowImpl(id(child), attr(child, "Name"), activity,
						attr(child, "Guard"), attr(child, "Action"));
				register(flow);
				activity.flows.add(flow);
				readComments(child, flow);
				String source = attr(child, "Source");
				String target = attr(child, "Target");
				links.add(() -> {
					flow.source = lookup(source, IActivityNode.class, child);
					flow.target = lookup(target, IActivityNode.class, child);
				});
			} else if (kind.equals("Comment")) {
				readComment(child, diagram);
			} else {
				throw unexpected(child, element);
			}
		}
	}

	/** Children of an element that holds nothing but comments. */
	private void readComments(Element element, ElementImpl owner) throws IOException {
		for (Element child : element.getChildren()) {
			if (!child.getName().equals("Comment")) {
				throw unexpected(child, element);
			}
			readComment(child, owner);
		}
	}

	private void readComment(Element element, ElementImpl owner) throws IOException {
		CommentImpl comment = new CommentImpl(id(element), owner, element.getText());
		register(comment);
		owner.comments.add(comment);
		String annotates = attr(element, "Annotates").trim();
		if (annotates.isEmpty()) {
			comment.annotatedElements.add(owner);
		} else {
			for (String ref : annotates.split("\\s+")) {
				links.add(() -> comment.annotatedElements.add(lookup(ref, ElementImpl.class, element)));
			}
		}
	}

	private static String attr(Element element, String name) {
		String value = element.getAttributeValue(name);
		return value == null ? "" : value;
	}

	/** The Id attribute, or a made-up one (_id1, _id2, ...) when it is missing. */
	private String id(Element element) {
		String id = element.getAttributeValue("Id");
		return id != null ? id : "_id" + (++madeUpIds);
	}

	private void register(ElementImpl element) throws IOException {
		if (elementsById.put(element.getId(), element) != null) {
			throw new IOException("Id " + element.getId() + " is used twice in the project file");
		}
	}

	private <T> T lookup(String id, Class<T> type, Element from) throws IOException {
		ElementImpl element = elementsById.get(id);
		if (!type.isInstance(element)) {
			throw new IOException(from.getName() + ": Id '" + id + "' names no " + type.getSimpleName());
		}
		return type.cast(element);
	}

	private static IOException unexpected(Element child, Element parent) {
		return new IOException("Unexpected element " + child.getName() + " in " + parent.getName());
	}
}
