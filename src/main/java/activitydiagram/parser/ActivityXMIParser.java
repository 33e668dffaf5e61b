/*
 * Turns a UML model exported as XMI into activity models. parse loads the document and findClass
 * walks a colon-separated path from the configuration through nested packagedElement children. A
 * subclass hook then collects the activity elements to convert at the end of that path. Each
 * collected element gets its own ActivityModel, filled by the recursive parseActivity, which
 * dispatches on each child's xmi:type. Afterwards edges are linked to activities by id, and notes,
 * loop nodes and conditional nodes go through subclass hooks. The xmi and uml namespace fields are
 * shared by every lookup, so createNamespace must run before any element is read.
 */
package activitydiagram.parser;

import activitydiagram.model.Action;
import activitydiagram.model.Activity;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ConditionalNode;
import activitydiagram.model.DecisionNode;
import activitydiagram.model.Edge;
import activitydiagram.model.FinalNode;
import activitydiagram.model.InitialNode;
import activitydiagram.model.LoopNode;
import activitydiagram.model.MergeNode;
import activitydiagram.model.Node;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;

public abstract class ActivityXMIParser extends ActivityParser {

	protected Namespace xmi;
	protected Namespace uml;

	/**
	 * Segments of the configured XMI path, e.g. "Model:pkg:Main" gives ["Model", "pkg", "Main"];
	 * all but the last name packages walked by findClass, and the last is the name handed to
	 * parsePackageWithClassOfInterest.
	 */
	protected String pathItems[];

	protected Element selectedClass = null;

	protected void createNamespace(Element rootElement) {
		uml = rootElement.getNamespace("uml");
		xmi = rootElement.getNamespace("xmi");
	}

	/**
	 * Receives the element reached by walking the path plus the final path segment, and appends to
	 * classes the elements that parse then turns into separate models, one model per element.
	 */
	protected abstract void parsePackageWithClassOfInterest(List<Element> classes, Element packElement, String className) throws CodegenException;

	/**
	 * Must set preInfo.element to the element where the path walk starts and preInfo.i to the
	 * first path index still to resolve; leaving element null makes findClass fail.
	 */
	abstract void preGetStateMachinesInClass(Element clazz, PreInfo preInfo);

	/**
	 * Invoked by parseActivity after the ConditionalNode is already added to its activity, with an
	 * empty map for node texts; genericParseConditionalNode offers a shared implementation with
	 * the same signature.
	 */
	abstract void toolSpecificParseConditionalNode(Element conditionalNode, Map<String, String> nodes,
			ConditionalNode cond);

	/**
	 * Returns true when the subclass handled an element of unrecognised type; false only produces
	 * a warning on stderr and parsing goes on.
	 */
	protected abstract boolean processUnknownElements(ActivityModel model, Element child);

	/**
	 * Runs once per model, after activity edges are linked and notes processed, and before
	 * postProcessConditionalNodes.
	 */
	abstract void postProcessLoopNodes(ActivityModel model);
	
	abstract void postProcessConditionalNodes(ActivityModel model);

	/**
	 * Pattern.split drops trailing empty strings, so "Model:pkg:" yields two segments, and an
	 * empty path yields a single empty segment.
	 */
	protected void getPathInXMI() throws CodegenException {
		Configuration cfg = Configuration.getInstance();

		String fullPath = cfg.getXmiPath();

		Pattern p = Pattern.compile(":");
		pathItems = p.split(fullPath);
	}

	/**
	 * Needs the xmi field already set, because Documentation is looked up in that namespace;
	 * nothing is printed unless verbose mode is on or the element exists.
	 */
	protected void showExporter(Element xmiStart) {
		// figure out who exported the XMI file
		Element documentation = xmiStart.getChild("Documentation", xmi);
		if (documentation != null) {
			String exporter = documentation.getAttributeValue("exporter");
			String exporterVersion = documentation.getAttributeValue("exporterVersion");
			if (Configuration.getInstance().isVerbose())
				System.out.println("XMI file generated from " + exporter + " exporter version " + exporterVersion);
		}
	}

	/**
	 * Scans only direct packagedElement children in no namespace, matching the name exactly; the
	 * first match wins and null means no child has that name.
	 */
	private Element getNextLevelInProjectPath(Element current, String nextStateName) throws CodegenException {

		List<Element> stateMachines = current.getChildren("packagedElement");
		for (Element y : stateMachines) {
			String name = y.getAttributeValue("name");
			if (name != null && name.compareTo(nextStateName) == 0)
				return y;
		}
		return null;
	}

	/**
	 * Mutable holder that lets the abstract preGetStateMachinesInClass hand back both the start
	 * element and the path index to continue from.
	 */
	class PreInfo {
		Element element = null;
		int i = 0;
	}

	/**
	 * Example: for "Model:pkg:Main", if the hook sets element to the Model element and i to 1, the
	 * loop resolves "pkg" only, then the package of interest is searched for "Main"; if the hook
	 * already returns i equal to the last index, the loop is skipped.
	 */
	protected void findClass(Element xmiStart, List<Element> classes) throws CodegenException {

		getPathInXMI();

		// Works because parse already called createNamespace on the same root; calling it again
		// below keeps findClass usable on its own.
		showExporter(xmiStart);

		createNamespace(xmiStart);

		PreInfo preInfo = new PreInfo();
		preInfo.i = 0;
		preInfo.element = null;
		preGetStateMachinesInClass(xmiStart, preInfo);

		// The message always names the first segment, even when the hook started from a later
		// index.
		if (preInfo.element == null)
			throw new CodegenException("Can't find path element " + pathItems[0]);

		int i = preInfo.i;
		for (; i < pathItems.length - 1; ++i) {
			if (Configuration.getInstance().isDebug())
				System.out.println(pathItems[i]);
			String current = pathItems[i];
			preInfo.element = getNextLevelInProjectPath(preInfo.element, current);
			if (preInfo.element == null)
				throw new CodegenException("Can't find path element " + current);
		}
		parsePackageWithClassOfInterest(classes, preInfo.element, pathItems[pathItems.length - 1]);
	}

	/**
	 * Loader errors and any exception from findClass, runtime ones included, are rethrown as
	 * CodegenException carrying only the original message.
	 */
	@Override
	public void parse(String xmiFilename) throws CodegenException {
		ArrayList<Element> classes = new ArrayList<Element>();

		Element root = null;
		try {
			root = loadModel(xmiFilename);
		} catch (JDOMException e) {
			throw new CodegenException(e.getMessage());
		} catch (IOException e) {
			throw new CodegenException(e.getMessage());
		}

		createNamespace(root);

		try {
			findClass(root, classes);
		} catch (Exception e) {
			throw new CodegenException(e.getMessage());
		}
		
		// Each collected element becomes a fresh model with one top-level Activity, registered
		// through addModel before it is filled.
		for (Element clazz : classes) {

			ActivityModel model = new ActivityModel();
			addModel(model);

			Activity activity = new Activity();
			model.addActivity(activity);

			try {
				parseActivity(clazz, activity, model);
			} catch (IOException e) {
				throw new CodegenException(
						"Internal error while parsing activity diagram. Send a minimum example to info@vendor.example");
			}

			// Names are made unique before edges are attached, so later steps see final names.
			model.updateUniqueNames();
			
			// Every activity in the model, nested ones included, because parseActivity registers
			// sub-activities with the model; each edge whose target or source equals the activity
			// id is recorded as incoming or outgoing, scanning all edges per activity. Edges need
			// non-null source and target here.
			for (Activity a : model.getActivities()) {
				String activityId = a.getActivityId();
				
				for (Edge edgeSubActivity : model.getAllEdges()) {
					String targetEdge = edgeSubActivity.getTarget();
					String sourceEdge = edgeSubActivity.getSource();

					if (targetEdge.equals(activityId))
						a.addIncomingEdge(edgeSubActivity.getId());
					if (sourceEdge.equals(activityId))
						a.addOutgoingEdge(edgeSubActivity.getId());
				}
			}
			
			// Order matters to the hooks: notes are post-processed before processNotes runs, and
			// loop nodes are finished before conditional nodes.
			postProcessNotes(model);
			processNotes(model);
			
			postProcessLoopNodes(model);
			
			postProcessConditionalNodes(model);
		}
	}

	/**
	 * Recursive: the activity takes its xmi:id and optional name, then each child must carry an
	 * xmi:type, or parsing stops with an exception. The type decides which node or edge is built,
	 * and each result is added to subActivity.
	 */
	protected void parseActivity(Element xmiClass, Activity subActivity, ActivityModel activityModel) throws CodegenException, IOException {

		String activityName = xmiClass.getAttributeValue("name");
		subActivity.setActivityId(xmiClass.getAttributeValue("id", xmi));
		if (activityName != null) {
			subActivity.setName(activityName);
		}

		List<Element> children = xmiClass.getChildren();

		for (Element child : children) {
			Attribute attribute = child.getAttribute("type", xmi);

			if (attribute == null) {
				throw new CodegenException(
						"Unexpected null attribute in activity diagram. Send a miminal model file to info@vendor.example.");
			}

			// Activity, ControlFlow, LoopNode and MergeNode types are matched case-sensitively;
			// the other node types ignore case.
			if (attribute.getValue().compareTo("uml:Activity") == 0) {
				// A nested activity is added both to the model's flat list, used for edge linking,
				// and to its parent, then parsed in turn.
				Activity subActivity2 = new Activity();
				activityModel.addActivity(subActivity2);
				subActivity.addActivity(subActivity2);
				parseActivity(child, subActivity2, activityModel);
			} else if (attribute.getValue().compareTo("uml:ControlFlow") == 0) {
				String edgeId = child.getAttributeValue("id", xmi);
				String source = child.getAttributeValue("source");
				String target = child.getAttributeValue("target");
				// The edge starts from the id, source and target attributes; parseEdge may read
				// more from the element before the edge is stored.
				Edge edge = new Edge(edgeId, source, target);
				parseEdge(child, edge);
				subActivity.addEdge(edge);
			} else if (attribute.getValue().compareToIgnoreCase("uml:Action") == 0
					|| attribute.getValue().compareToIgnoreCase("uml:CallBehaviorAction") == 0
					|| attribute.getValue().compareToIgnoreCase("uml:OpaqueAction") == 0) {
				String id = child.getAttributeValue("id", xmi);

				Action action = new Action(id, subActivity);

				action.setName(child.getAttributeValue("name"));

				// Effect text can come from this attribute and from several child elements;
				// parseActionEffect is called once per source found, so an action may receive more
				// than one call.
				String body = child.getAttributeValue("body");
				if (body != null)
					parseActionEffect(action, body);

				// Edge ids may appear both as whitespace-separated attributes and as
				// incoming/outgoing child elements; both forms are read.
				parseMulipleIncomingOutgoingAsAttribute(child, action);

				List<Element> actionChildren = child.getChildren();

				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					if (elementName.compareToIgnoreCase("incoming") == 0) {
						String incoming = actionChild.getAttributeValue("idref", xmi);
						action.addIncomingEdge(incoming);
					} else if (elementName.compareToIgnoreCase("outgoing") == 0) {
						String outgoing = actionChild.getAttributeValue("idref", xmi);
						action.addOutgoingEdge(outgoing);
					} else if (elementName.compareToIgnoreCase("effect") == 0) {
						String effect = actionChild.getAttributeValue("body");
						parseActionEffect(action, effect);
					} else if (elementName.compareToIgnoreCase("body") == 0) {
						String _body = actionChild.getText();
						parseActionEffect(action, _body);
					} else if (elementName.compareToIgnoreCase("ownedComment") == 0) {
						String effect = actionChild.getAttributeValue("body");
						if (effect != null)
							parseActionEffect(action, effect);
					} else {
						// Any child not listed above aborts parsing, unlike LoopNode and
						// ConditionalNode, which only warn.
						throw new CodegenException("Unknown element in Action: " + elementName);
					}
				}

				subActivity.addNode(action);
			} else if (attribute.getValue().compareToIgnoreCase("uml:ActivityFinalNode") == 0
					|| attribute.getValue().compareToIgnoreCase("uml:FlowFinalNode") == 0) {
				String id = child.getAttributeValue("id", xmi);
				FinalNode node = new FinalNode(id, subActivity);

				String name = child.getAttributeValue("name");
				if (name != null)
					node.setName(name);
				else {
					// Unnamed final nodes are numbered from the inherited counter, which advances
					// only here, so two unnamed finals get consecutive suffixes.
					name = "FINAL_" + finalCounter;
					finalCounter++;
					node.setName(name);
				}

				parseMulipleIncomingOutgoingAsAttribute(child, node);

				List<Element> actionChildren = child.getChildren();

				// Final nodes read only incoming children; any other child is silently ignored.
				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					if (elementName.compareToIgnoreCase("incoming") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addIncomingEdge(idref);
					}
				}
				subActivity.addNode(node);
			}

			else if (attribute.getValue().compareToIgnoreCase("uml:InitialNode") == 0) {
				String id = child.getAttributeValue("id", xmi);
				InitialNode node = new InitialNode(id, subActivity);

				String name = child.getAttributeValue("name");
				if (name != null)
					node.setName(name);
				else {
					// Same numbering scheme as final nodes, with a separate counter.
					name = "INITIAL_" + initialCounter;
					initialCounter++;
					node.setName(name);
				}

				parseMulipleIncomingOutgoingAsAttribute(child, node);

				List<Element> actionChildren = child.getChildren();

				// Initial nodes read only outgoing children; others are silently ignored.
				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					if (elementName.compareToIgnoreCase("outgoing") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addOutgoingEdge(idref);
					}

				}
				subActivity.addNode(node);
			} else if (attribute.getValue().compareToIgnoreCase("uml:DecisionNode") == 0) {

				String id = child.getAttributeValue("id", xmi);
				DecisionNode node = new DecisionNode(id, subActivity);

				String name = child.getAttributeValue("name");
				if (name != null) {
					node.setName(name);
				}

				parseMulipleIncomingOutgoingAsAttribute(child, node);

				List<Element> actionChildren = child.getChildren();

				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					if (elementName.compareToIgnoreCase("incoming") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addIncomingEdge(idref);
					} else if (elementName.compareToIgnoreCase("outgoing") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addOutgoingEdge(idref);
					} else {
						// Decision nodes accept only incoming and outgoing children; anything else
						// aborts parsing.
						throw new CodegenException("Unknown element in DecisionNode: " + elementName);
					}
				}
				subActivity.addNode(node);

			} else if (attribute.getValue().compareToIgnoreCase("uml:ConditionalNode") == 0) {
				// Maps inner node xmi:id to its text, filled and consumed by the conditional-node
				// hook.
				Map<String, String> nodes = new HashMap<String, String>();
				String id = child.getAttributeValue("id", xmi);
				ConditionalNode node = new ConditionalNode(id, subActivity);
				subActivity.addNode(node);

				String name = child.getAttributeValue("name");
				if (name != null) {
					node.setName(name);
				}
				toolSpecificParseConditionalNode(child, nodes, node);
			} else if (attribute.getValue().compareTo("uml:LoopNode") == 0) {
				// The part ids start from the element's attributes and can be replaced by
				// setupPart, bodyPart or test child elements; the node's stored XMI ids come only
				// from the attributes.
				String setupPartId = "";
				String bodyPartId = "";
				String testId = "";
				String id = child.getAttributeValue("id", xmi);
				LoopNode node = new LoopNode(id, subActivity);
				subActivity.addNode(node);

				String name = child.getAttributeValue("name");
				if (name != null) {
					node.setName(name);
				}

				String isTestedFirst = child.getAttributeValue("isTestedFirst");
				if (isTestedFirst != null && isTestedFirst.equals("true"))
					node.setTestedFirst(true);

				String setupPart = child.getAttributeValue("setupPart");
				node.setSetupActionXMIId(setupPart);
				setupPartId = setupPart;
				String bodyPart = child.getAttributeValue("bodyPart");
				node.setBodyActionXMIId(bodyPart);
				bodyPartId = bodyPart;

				String test = child.getAttributeValue("test");
				node.setTestActionXMIId(test);
				testId = test;

				parseMulipleIncomingOutgoingAsAttribute(child, node);

				List<Element> actionChildren = child.getChildren();

				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					if (elementName.compareTo("incoming") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addIncomingEdge(idref);
					} else if (elementName.compareTo("outgoing") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addOutgoingEdge(idref);
					} else if (elementName.compareTo("setupPart") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						setupPartId = idref;
					} else if (elementName.compareTo("bodyPart") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						bodyPartId = idref;
					} else if (elementName.compareTo("test") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						testId = idref;
					} else if (elementName.compareTo("node") == 0) {
						String nodeId = actionChild.getAttributeValue("id", xmi);
						String body = "";
						List<Element> nodeList = actionChild.getChildren();
						for (Element nodeChild : nodeList) {
							String nodeName = nodeChild.getName();
							if (nodeName.compareTo("effect") == 0) {
								body = nodeChild.getAttributeValue("body");
							} else if (nodeName.compareTo("body") == 0) {
								body = nodeChild.getText();
							} else {
								throw new CodegenException("Unknown element (" + nodeName + ") in Action: " + elementName);
							}
							// An effect without a body attribute gives null and is skipped; when a
							// node has several texts, the last one assigned wins.
							if (body != null) {
								if (nodeId.equals(bodyPartId))
									node.setBodyAction(body);
								else if (nodeId.equals(setupPartId))
									node.setSetupAction(body);
								else if (nodeId.equals(testId))
									node.setTestAction(body);
							}
						}

					} else if (elementName.compareTo("loopVariable") == 0) {

					} else if (elementName.compareTo("loopVariableInput") == 0) {

					} else {
						// Unknown loop children only warn, so parsing continues.
						System.err.println("Unknown element in LoopNode: " + elementName);
					}
				}
			} else if (attribute.getValue().compareTo("uml:MergeNode") == 0) {
				String id = child.getAttributeValue("id", xmi);
				MergeNode node = new MergeNode(id, subActivity);
				String name = child.getAttributeValue("name");
				if (name != null) {
					node.setName(name);
				}

				parseMulipleIncomingOutgoingAsAttribute(child, node);

				List<Element> actionChildren = child.getChildren();

				for (Element actionChild : actionChildren) {
					String elementName = actionChild.getName();
					// Merge children are matched case-sensitively, and any name other than
					// incoming or outgoing aborts parsing.
					if (elementName.compareTo("incoming") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addIncomingEdge(idref);
					} else if (elementName.compareTo("outgoing") == 0) {
						String idref = actionChild.getAttributeValue("idref", xmi);
						node.addOutgoingEdge(idref);
					} else {
						throw new CodegenException("Unknown element in MergeNode: " + elementName);
					}
				}
				subActivity.addNode(node);
			} else {
				// Types not handled above go to the subclass hook before any warning is printed.
				boolean processed = processUnknownElements(activityModel, child);
				if (processed == false)
					System.err.println(
							"Unexpected activity element " + attribute.getValue() +". Send a miminal model file to info@vendor.example.");
			}
		}
	}

	/**
	 * Collects edges, clauses and inner node texts in one pass, then swaps each clause's body and
	 * test ids for the collected texts. Because resolution happens after the pass, clause and node
	 * elements may appear in any order.
	 */
	public void genericParseConditionalNode(Element conditionalNode, Map<String, String> nodes, ConditionalNode cond) {
		List<Element> actionChildren = conditionalNode.getChildren();

		for (Element actionChild : actionChildren) {
			String elementName = actionChild.getName();
			if (elementName.compareToIgnoreCase("incoming") == 0) {
				String idref = actionChild.getAttributeValue("idref", xmi);
				cond.addIncomingEdge(idref);
			} else if (elementName.compareToIgnoreCase("outgoing") == 0) {
				String idref = actionChild.getAttributeValue("idref", xmi);
				cond.addOutgoingEdge(idref);
			} else if (elementName.compareToIgnoreCase("clause") == 0) {
				// Falls back to any attribute named "id" in any namespace when no xmi:id is
				// present; the last such attribute wins.
				String clauseId = actionChild.getAttributeValue("id", xmi);
				if (clauseId == null) {
					for (Attribute attribute : actionChild.getAttributes()) {
						if ("id".equals(attribute.getName()))
							clauseId = attribute.getValue();
					}
				}
				String bodyId = "";
				String testId = "";
				String successorId = "";
				String predecessorId = "";
				List<Element> clauseChildren = actionChild.getChildren();
				for (Element clauseChild : clauseChildren) {
					String clauseElementName = clauseChild.getName();
					if (clauseElementName.compareToIgnoreCase("body") == 0) {
						String idref = clauseChild.getAttributeValue("idref", xmi);
						bodyId = idref;
					} else if (clauseElementName.compareToIgnoreCase("test") == 0) {
						String idref = clauseChild.getAttributeValue("idref", xmi);
						testId = idref;
					} else if (clauseElementName.compareToIgnoreCase("successorClause") == 0) {
						String idref = clauseChild.getAttributeValue("idref", xmi);
						successorId = idref;
					} else if (clauseElementName.compareToIgnoreCase("predecessorClause") == 0) {
						String idref = clauseChild.getAttributeValue("idref", xmi);
						predecessorId = idref;
					}
				}
				// Stores the referenced ids for now; the loop at the end replaces them with texts.
				cond.addClause(bodyId, testId, clauseId, "");
			} else if (elementName.compareToIgnoreCase("node") == 0) {
				String nodeId = actionChild.getAttributeValue("id", xmi);
				// A node without an effect child maps to an empty string, while an effect without
				// a body leaves no entry at all.
				Element effect = actionChild.getChild("effect");
				if (effect != null) {
					String body = effect.getAttributeValue("body");
					if (body != null)
						nodes.put(nodeId, body);
				} else if (effect == null) {
					nodes.put(nodeId, "");
				}
			} else {
				System.err.println("Unknown element in ConditionalNode: " + elementName);
			}
		}

		// replace the referenced node ids by the collected node texts
		for (ConditionalNode.Clause clause : cond.getClauses()) {
			// An id with no entry in nodes, including the empty default when a clause had no body
			// or test child, resolves to null.
			String body = nodes.get(clause.body);
			String test = nodes.get(clause.test);
			clause.setBody(body);
			clause.setTest(test);
		}
	}

	/**
	 * Attribute values are whitespace-separated id lists, e.g. outgoing="e1 e2" adds e1 and e2 as
	 * outgoing edges; absent attributes add nothing.
	 */
	public void parseMulipleIncomingOutgoingAsAttribute(Element child, Node node) {
		{
			String outgoing = child.getAttributeValue("outgoing");
			if (outgoing != null) {
				String incoming[] = outgoing.split("\\s+");
				for (String idref : incoming) {
					node.addOutgoingEdge(idref);
				}
			}
		}
		{
			String incoming = child.getAttributeValue("incoming");
			if (incoming != null) {
				String incomings[] = incoming.split("\\s+");
				for (String idref : incomings) {
					node.addIncomingEdge(idref);
				}
			}
		}
	}

	/**
	 * Called for each ControlFlow after the edge is built from id, source and target, and before
	 * it is added to its activity.
	 */
	public abstract void parseEdge(Element child, Edge edge);

	public abstract void parseAction(Element child, Action action);

	/**
	 * Receives raw effect text gathered from a body attribute or from effect, body or ownedComment
	 * children, and may be called several times for one action.
	 */
	public abstract void parseActionEffect(Action action, String body);

	/**
	 * Called once per model after edge linking and before processNotes.
	 */
	public abstract void postProcessNotes(ActivityModel model2);
}
