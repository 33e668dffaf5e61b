package activitydiagram.parser;

import activitydiagram.model.Action;
import activitydiagram.model.Activity;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ConditionalNode;
import activitydiagram.model.Edge;
import activitydiagram.model.FinalNode;
import activitydiagram.model.InitialNode;
import activitydiagram.model.Node;

import codegen.CodegenException;
import codegen.Configuration;

import com.change_vision.jude.api.inf.AstahAPI;
import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.NonCompatibleException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IAction;
import com.change_vision.jude.api.inf.model.IActivityDiagram;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IControlNode;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IFlow;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.project.ProjectAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * provides functionality to parse astah* models contained in .asta files
 * 
 */
public class ActivityAstahParser extends ActivityParser {

	/**
	 * Filled as a side effect of the recursive walk: each activity diagram found maps to the
	 * element that directly owns it. Entries accumulate if the walk runs more than once.
	 */
	private Map<IDiagram, INamedElement> activityDgmParentMap = new HashMap<IDiagram, INamedElement>();

    /**
     * gets a list of all activity diagrams in the project
     */
    private IActivityDiagram[] getAllActivityDiagrams(IModel model) {

        List<IDiagram> dgmList = new ArrayList<IDiagram>();
        // The recursive overload adds into the list it is given and returns that same list.
        dgmList = getAllActivityDiagrams(model, dgmList);
        return dgmList.toArray(new IActivityDiagram[dgmList.size()]);
    }

    /**
     * recursively walks through the package tree unpacking all activity
     * diagrams
     * 
     * @param elem
     * @param dgmList
     * @return list of all activity diagrams in the project
     */
    private List<IDiagram> getAllActivityDiagrams(INamedElement elem,
            List<IDiagram> dgmList) {
		// Only activity diagrams are collected; other diagram kinds owned by the element are
		// ignored.
		IDiagram[] dgms = elem.getDiagrams();
		for (int i = 0; i < dgms.length; i++) {
			if (dgms[i] instanceof IActivityDiagram) {
				dgmList.add(dgms[i]);
				activityDgmParentMap.put(dgms[i], elem);
			}
        }

        // Packages are descended into, so diagrams nested at any package depth are found.
        if (elem instanceof IPackage) {
            INamedElement[] subNodes = ((IPackage) elem).getOwnedElements();
            for (int i = 0; i < subNodes.length; i++) {
                dgmList = getAllActivityDiagrams(subNodes[i], dgmList);
            }
        }

        // Operations of a class can own diagrams too. Classes are reached through the package walk
        // above, but classes nested inside a class are not searched.
        if (elem instanceof IClass) {
            IOperation[] operations = ((IClass) elem).getOperations();
            for (int i = 0; i < operations.length; i++) {
                dgmList = getAllActivityDiagrams(operations[i], dgmList);
            }
        }

        return dgmList;
    }

    /**
     * given an instance of INamedElement, we navigate to the top of the package
     * tree, capture the package identifiers everything starting at the root.
     * The package identifiers are concatenated. The returned string has the
     * form package0:package1:...:packageN:elementName Example: path in package
     * tree to Element is: asdf --> function --> add asdf:function:add
     * 
     * @param elem
     * @return string with qualified path to the instance of INamedElement
     * @requires elem != null
     */
    private String getFullName(INamedElement elem) {
        StringBuffer buffer = new StringBuffer();
        // The loop stops at the first owner that has no owner itself, so the root model never
        // appears in the name. Example: add owned by function, owned by asdf, owned by the root,
        // gives "asdf:function:add".
        IElement parent = elem.getOwner();
        // traverse the package tree from bottom to top
        while (parent != null && parent instanceof INamedElement
                && ((INamedElement) parent).getOwner() != null) {
            // for each package in the tree append the package name and :
            buffer.insert(0, ((INamedElement) parent).getName() + ":");
            parent = parent.getOwner();
        }
        buffer.append(elem.getName());
        return buffer.toString();
    }

    /**
     * looks for a diagram with fully qualified name matching to the 
     * -t <qualified name> command line parameter.
     * 
     * @param dgms
     * @ensures if null is returned, the project file does not contain an 
     * 		activity diagram with qualified name matching the command
     * 		line parameter.
     */
    private IActivityDiagram getDiagramFromUserGivenModelPath(
            IActivityDiagram[] dgms) {

        for (int i = 0; i < dgms.length; i++) {
            String qualifiedModelName = getFullName(dgms[i]);
            // Matching ignores case and the first diagram in walk order wins, so of two diagrams
            // whose paths differ only by case, only the earlier one can be selected.
            if (qualifiedModelName.equalsIgnoreCase(Configuration.getInstance()
                    .getXmiPath())) {
                return dgms[i];
            }
        }

        return null;
    }

    @Override
	public void parse(String filename) throws CodegenException {

		try {
			// create new model
			ActivityModel model = new ActivityModel();
			// The model is registered before the file is opened, so a failed parse still leaves an
			// empty model in getModels().
			addModel(model);

            ProjectAccessor pa = AstahAPI.getAstahAPI().getProjectAccessor();
            pa.open(filename, true, false, true);
            try {

            // load all activity diagrams
            IActivityDiagram[] dgms = getAllActivityDiagrams(pa.getProject());

            // now look for the one with the matching identifier
            IActivityDiagram diagram = getDiagramFromUserGivenModelPath(dgms);
            if (diagram == null) {
                throw new CodegenException(
                        "\nCould not find diagram in the input file. "
                                + "Check the path provided by cmd line option -t ...");
            }

			// create new activity
			Activity a = new Activity();
			a.setActivityId(diagram.getId());
			a.setName(diagram.getName());
			model.addActivity(a);

			// parse action nodes in the activity
			IActivityNode[] nodes = diagram.getActivity().getActivityNodes();
			for (IActivityNode node : nodes) {
				// Nodes of unsupported kinds come back null and are left out of the activity.
				Node n = parseAction(node, a);
				if (n != null) {
					a.addNode(n);
				}
			}// for-each

			// parse edges
			IFlow[] flows = diagram.getActivity().getFlows();
			for (IFlow flow : flows) {
				// Every flow becomes an edge, including flows whose source or target node was left
				// out above.
				a.addEdge(parseEdge(flow));
			}// for loop over flows

			// record all comments in the file
			IComment[] comments = diagram.getComments();
			for (IComment comment : comments) {
				// Only the body is copied; id and idRef stay null for comments read here.
				Comment c = new Comment();
				c.text = comment.getBody();
				this.comments.add(c);
			}// for-each
			
			// give nodes unique names
			model.updateUniqueNames();

			// read annotations, etc.
			processNotes(model);
            } finally {
                pa.close();
            }

		} catch (ClassNotFoundException | LicenseNotFoundException
				| NonCompatibleException | IOException
				| ProjectNotFoundException | ProjectLockedException e) {
			// Only the message of the underlying exception is carried over.
			throw new CodegenException(e.getMessage());
		}

                // Reached only when no exception was thrown.
                System.out.println("Parsing successfully finished.");
    }

	/**
	 * extract special nodes from Action elements
	 * 
	 * @param action
	 * @param activity
	 * @return
	 */
	Node parseAction(IActivityNode action, Activity activity) {

		Node newNode = null;
		String name = action.getName();

		if (action instanceof IAction) {
			// The node is created first; its name is resolved below and set only once a node
			// exists.
			newNode = new Action(action.getId(), activity);

			// handle name
			if (name == null || name.isEmpty()) {
				// Unnamed actions share choiceCounter with unnamed merge nodes, so the numbers
				// interleave: an unnamed action followed by an unnamed merge become ACTION_NODE_0
				// and MERGE_NODE_1.
				name = "ACTION_NODE_" + choiceCounter++;
			}

			// handle effect
			String definition = action.getDefinition();
			if (definition != null && !definition.isEmpty()) {
				((Action) newNode).setEffect(definition);
			}

			// handle callBehavior
			if (((IAction) action).isCallBehaviorAction()) {
				// SKIP
			}

		} else if (action instanceof IControlNode) {
			IControlNode control = (IControlNode) action;
			if (control.isInitialNode()) {
				// check name
				if (name == null || name.isEmpty()) {
					name = "INITIAL_NODE_" + initialCounter++;
				}
				newNode = new InitialNode(action.getId(), activity);

			} else if (control.isDecisionMergeNode()) {
				// check name
				if (name == null || name.isEmpty()) {
					name = "MERGE_NODE_" + choiceCounter++;
				}
				newNode = new ConditionalNode(action.getId(), activity);

			} else if (control.isFinalNode()) {
				// check name
				if (name == null || name.isEmpty()) {
					// Final and flow final nodes both become FinalNode and share finalCounter, so
					// the two kinds cannot be told apart after parsing.
					name = "FINAL_NODE_" + finalCounter++;
				}
				newNode = new FinalNode(action.getId(), activity);

			} else if (control.isFlowFinalNode()) {
				// check name
				if (name == null || name.isEmpty()) {
					name = "FINAL_NODE_" + finalCounter++;
				}
				newNode = new FinalNode(action.getId(), activity);
			} else {
				// Reported even outside debug mode; the node is dropped because newNode stays
				// null.
				System.err
						.println("Unhandled control node type while parsing actity diagram.");
			}

		} else {
			// Other node kinds are reported only in debug mode and dropped.
			if (Configuration.getInstance().isDebug()) {
				System.err
						.println("Unhandled node type while parsing activie action.");
			}
		}// else if have control node

		if (newNode != null) {
			newNode.setName(name);

			// Nodes store only flow ids; the Edge objects for those ids are built later from the
			// diagram's flows.
			addIncomingEdges(action, newNode);
			addOutgoingEdges(action, newNode);

			if (Configuration.getInstance().isDebug()) {
				System.out.println("Add node from activity diagram " + name);
			}

			return newNode;
		}

		return null;
	}// parseAction

	private Edge parseEdge(IFlow flow) {

		String id = flow.getId();
		// Source and target are dereferenced directly, so every flow must have both ends.
		String sourceId = flow.getSource().getId();
		String targetId = flow.getTarget().getId();
		Edge e = new Edge(id, sourceId, targetId);

		String guard = flow.getGuard();
		if (guard != null && !guard.isEmpty()) {
			e.setGuard(guard);
		}

		String action = flow.getAction();
		// Code on an edge is only warned about; the returned edge carries just the id, the ends
		// and the guard.
		if (action != null && !action.isEmpty()) {
			System.err
					.println("Astah* allows code on edges, but this is not allowed in activity diagrams.");
			System.err.println("Place code only in action nodes!");
		}

		return e;
	}

	private void addIncomingEdges(IActivityNode node, Node newNode) {
		IFlow[] flows = null;
		flows = node.getIncomings();
		// A null flow array leaves the node without edges in that direction.
		if (flows == null) {
			return;
		}

		for (IFlow flow : flows) {
			newNode.addIncomingEdge(flow.getId());
		}
	}// addIncoming

	private void addOutgoingEdges(IActivityNode node, Node newNode) {
		IFlow[] flows = null;
		flows = node.getOutgoings();
		if (flows == null) {
			return;
		}

		for (IFlow flow : flows) {
			newNode.addOutgoingEdge(flow.getId());
		}
	}
}// class
