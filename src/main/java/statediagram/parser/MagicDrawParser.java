/*
 * Reads a MagicDraw XMI model into the state-diagram model by overriding the format hooks of
 * XMIParser. parsePackageWithClassOfInterest walks the package that holds the class of interest.
 * It registers data types, collects comments and signal events, and selects the class by name. It
 * then fills the shared Configuration with that class's attributes and operations and returns the
 * class's state machines through the stateMachines list. handleSubMachineState searches
 * selectedClass, so the package must be parsed first. Entry and exit points are not read per
 * element; they are relinked once the whole tree exists.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import statediagram.model.ConnectionPoint;
import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * MagicDraw statediagram.parser
 *
 */
public class MagicDrawParser extends XMIParser {

    @Override
    void createNamespace(Element root) {
        // Both prefixes are resolved on the root element, and the uml and xmi fields are used by
        // every namespaced attribute and child lookup below, so this has to run before the rest of
        // the parsing.
        uml = root.getNamespace("uml");
        xmi = root.getNamespace("xmi");
    }

    /**
     * Left empty: MagicDraw entry and exit points get their links afterwards in
     * postProcessEntryExitPoints, not while each point element is read.
     */
    @Override
    protected void parseExitPoint(final Element elemCurrState, final ExitPoint ep) {
    }

    @Override
    protected void parseEntryPoint(final Element elemCurrState, final EntryPoint ep) {
    }

    @Override
    protected void postProcessEntryExitPoints(final Tree tree) {
        relinkEntryExitPoints(tree);
    }

    @Override
    protected State handleSubMachineState(
            final Element elemCurrState, State parent, boolean conCompartemnt, final Tree tree,
            final String subMachineName) throws CodegenException {

        // The submachine is searched by name inside selectedClass, so
        // parsePackageWithClassOfInterest must already have selected the class.
        Element p = findSubmachine(selectedClass, subMachineName);
        if (p == null) {
            throw new CodegenException(
                    "M1053: Can't find sub-machine element in " +
                            "statediagram.model. The submachine statediagram.model does not exists within the specified class!");
        } else {
            // parent is replaced by the state parsed from the submachine element, which is built
            // into rootTree rather than the tree argument; this is the state the method returns.
            parent = parseState(p, parent, conCompartemnt, rootTree);
            List<Element> children = elemCurrState.getChildren();

            // Each connection child of the submachine state becomes a ConnectionPoint keyed by its
            // xmi:id and goes into the inherited connectionPoints list; any other child is only
            // reported on standard output.
            for (final Element e : children) {
                String name = e.getName();
                if ("connection".equals(name)) {
                    final ConnectionPoint cp = new ConnectionPoint();
                    cp.setId(e.getAttributeValue("id", xmi));

                    List<Element> eps = e.getChildren();
                    // setReferencedEntryExitPoint is called once for each child of the connection,
                    // with that child's xmi:idref.
                    for (final Element ep : eps) {
                        cp.setReferencedEntryExitPoint(ep.getAttributeValue("idref", xmi));
                    }

                    connectionPoints.add(cp);

                } else {
                    System.out.println("MD statediagram.parser: Unknown element named " + name + " in state " + parent.getName() +
                            ". Report a bug");
                }
            }

            // The returned state takes the name of the submachine state element, not the name of
            // the referenced submachine.
            parent.setName(elemCurrState.getAttributeValue("name"));
        }

        return parent;
    }

    /**
     * id must not be null, since startsWith is called on it directly; for example "____x" gives
     * false and "_x" gives true.
     */
    @Override
    protected boolean allowStateMachineParsingHere(String id) {
        // ids starting with four underscores are skipped
        if (id.startsWith("____")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns its argument as given, with no filtering or reordering.
     */
    @Override
    List<Comment> postProcessComment(List<Comment> comment) {
        return comment;
    }

    @Override
    void preGetStateMachinesInClass(Element root, PreInfo info) {
        // The state-machine search starts at the root's uml child named by the first path item;
        // info.i is then increased by one to count that item as resolved.
        info.element = root.getChild(pathItems[0], uml);
        info.i++;
    }

    @Override
    protected void parseRegion(final Element elemCurrState, State parent, boolean conCompartemnt,
                               final Tree tree) throws CodegenException {
        // Delegates with the same arguments; MagicDraw regions need no extra handling here.
        super.parseRegion(elemCurrState, parent, conCompartemnt, tree);
    }


    @Override
    void parseEntry(final Element e, final State currentState, String Id) {
        // the name attribute is preferred, the body text is the fallback
        String value = e.getAttributeValue("name");
        if (value == null) {
            // Reached only when there is no name attribute; the element must then have a body
            // child, because its text is read without a null check. For example, name="init()"
            // gives "init()" even when a body child is also present.
            value = e.getChild("body").getText();
        }
        currentState.setOnEntry(value);
    }

    @Override
    void parseExit(final Element e, final State currentState) {
        // Same rule as parseEntry: the name attribute first, the text of the required body child
        // second; the result becomes the exit action.
        String value = e.getAttributeValue("name");
        if (value == null) {
            value = e.getChild("body").getText();
        }
        currentState.setOnExit(value);
    }

    @Override
    void parseDo(final Element e, final State currentState) {
        // Same name-then-body rule, storing the text as the state's do action.
        String value = e.getAttributeValue("name");
        if (value == null) {
            value = e.getChild("body").getText();
        }

        currentState.setAction(value);
    }

    @Override
    protected void parseTransitionDetails(final Element e, final Transition transition) {
        // Fills the trigger, guard and action from the children of the transition element;
        // children with other names are skipped.
        List<Element> children = e.getChildren();
        Element cc;

        for (final Element c : children) {

            final String elemName = c.getName();
            if (elemName.compareTo("trigger") == 0) {
                // The trigger is the event attribute of the trigger child and may be null.
                transition.setTrigger(c.getAttributeValue("event"));
            } else if (elemName.compareTo("ownedRule") == 0) {

                // The guard is the specification's body attribute, else the full text of its body
                // child. If the specification has neither, the guard is set to null; with no
                // specification at all, the guard is left untouched.
                cc = c.getChild("specification");
                if (cc != null) {
                    String value = cc.getAttributeValue("body");
                    if (value == null) {
                        cc = cc.getChild("body");
                        if (cc != null) {
                            value = cc.getValue();
                        }

                    }
                    transition.setGuard(value);
                }

            } else if (elemName.compareTo("effect") == 0) {

                // The name attribute gives the first action. A non-empty body text read next
                // replaces it, so the body wins when both are set.
                transition.setAction(c.getAttributeValue("name"));

                cc = c.getChild("body");
                if (cc != null) {
                    String action = cc.getText();
                    if (action != null && !action.isEmpty()) {

                        if (action != null) {
                            System.out.println(
                                    "Warning: Transtion's (id=" + transition.getId() + ") action code defined in 'name' field. " +
                                            "But also in 'code' field. " +
                                            "\nThe later overwrites the first." +
                                            "\nIs is recommended to use only one field.");
                        }
                        transition.setAction(action);
                    }
                }
            }
        }
    }

    @Override
    protected void parsePackageWithClassOfInterest(final List<Element> stateMachines,
                                                   final List<Element> signals,
                                                   final Element contentMainPackages,
                                                   String className_of_Interest
    ) throws CodegenException {

        // Runs as two passes: the first over every child of the package, the second over the
        // selected class once it is known.
        final List<Element> elemens_In_Package = contentMainPackages.getChildren();
        for (final Element elem : elemens_In_Package) {
            String xmi_type = elem.getAttributeValue("type", xmi);
            if (xmi_type == null) {
                continue;
            }
            switch (xmi_type) {
                case "uml:Class": {
                    // Every class is registered as a data type, not only the class of interest.
                    // Each class must have a name attribute, because compareTo is called on it.
                    // When several classes share the wanted name, the last one wins.
                    String className = elem.getAttributeValue("name");

                    addDataType(elem, true);

                    if (className.compareTo(className_of_Interest) == 0) {
                        selectedClass = elem;
                        selectedClassId = elem.getAttributeValue("id", xmi);
                    }
                }
                break;
                case "uml:Comment":
                    // The comment keeps its own xmi:id and, when an annotatedElement child exists,
                    // the xmi:idref of the element it annotates; otherwise idRef stays unset.
                    Comment comment = new Comment();
                    comment.text = elem.getAttributeValue(("body"));
                    comment.id = elem.getAttributeValue("id", xmi);
                    // <annotatedElement xmi:idref="_18_5_1_5560211_1472699039473_384090_128" />
                    Element annotatedElemComment = elem.getChild("annotatedElement");
                    if (annotatedElemComment != null)
                        comment.idRef = annotatedElemComment.getAttributeValue("idref", xmi);

                    comments.add(comment);

                    break;
                case "uml:SignalEvent":
                    // trigger
                    // <packagedElement xmi:type="uml:SignalEvent" xmi:id="_18_5_1_5560211_1500450622376_23157_33557" name="Next" signal="_18_5_1_5560211_1500450622375_164713_33555"/>
                    signals.add(elem);
                    break;
                case "uml:Package":
                    // nested packages are ignored
                    break;
                case "uml:DataType":
                    // Data types and primitive types are registered with false, while classes
                    // above are registered with true.
                    addDataType(elem, false);
                    break;
                case "uml:PrimitiveType":
                    addDataType(elem, false);
                    break;
                default:
                    // An unknown type is only reported and does not stop the parse.
                    System.out.println("Unknown type (" + xmi_type + ") in package containing the class");
                    break;
            }
        }
        // A missing class is fatal, since everything after this point reads from selectedClass.
        if (selectedClass == null) {
            throw new CodegenException("Could not find class " + className_of_Interest +
                    " in the input file");
        }

        // These calls come after the loop, so every data type in the package has been passed to
        // addDataType before attribute and parameter types are looked up in dataTypes.
        parseClassOwnedAttributes(selectedClass);
        parseClassOwnedOperations(selectedClass);

        for (final Element ob : selectedClass.getChildren("ownedBehavior")) {
            // Only ownedBehavior children whose xmi:type contains uml:StateMachine are returned.
            // Each one must carry an xmi:type, because contains is called on it directly.
            if (ob.getAttributeValue("type", xmi).contains("uml:StateMachine")) {
                stateMachines.add(ob);
            }
        }
    }

    /**
     * Builds one Operation for each ownedOperation of the class and adds it to the shared
     * Configuration. If any parameter's type can't be resolved, the whole operation is dropped and
     * the next one is processed. The return type stays "unknownType" when no parameter qualifies
     * as a return, and docu is always null.
     */
    private void parseClassOwnedOperations(final Element selectedClass) {
        List<Element> operations = selectedClass.getChildren("ownedOperation");
        nextOperation:
        for (final Element operation : operations) {
            String name = operation.getAttributeValue("name");
            String visibility = operation.getAttributeValue("visibility");
            String returnType = "unknownType";
            String docu = null;

            List<OwnedAttribute> paramList = new ArrayList<OwnedAttribute>();
            for (final Element par : operation.getChildren()) {
                if (par.getName().equals("ownedParameter")) {
                    String parName = par.getAttributeValue("name");
                    String parDataType = par.getAttributeValue("type");
                    String direction = par.getAttributeValue("direction");

                    // for the fist shoot the data type must come from our model.
                    if (parDataType == null) {
                        System.err.println("Unknown data type for parameter '" + parName +
                                "' used in operation. It is recommended to use own data types " +
                                "by adding and using 'primitive types' in your model. Do not use EAs built in data types.");
                        // Skips this operation; later ones are still added.
                        continue nextOperation;
                    }
                    // Types are resolved first from the model's own data types by id, then through
                    // mapUMLDataType. An alias equal to its input counts as unmapped and drops the
                    // operation.
                    UMLDataType dataType = dataTypes.get(parDataType);

                    String mappedDataType;
                    if (dataType == null) {
                        // fall back to mapping a built-in UML data type
                        String alias = mapUMLDataType(parDataType);
                        if (alias.equals(parDataType)) {
                            System.err.println("Unknown data type (" + parDataType +
                                    ") used in operation. It is recommended to use own data types " +
                                    "by adding and using 'primitive types' in your model. Do not use UModel's built in data types.");
                            continue nextOperation;
                        }
                        System.out.println("MagicDraw data type (" + parDataType + ") was mapped to '" + alias +
                                "'. It is recommended to use own data types " +
                                "by adding and using 'primitive types' in your model");

                        mappedDataType = alias;
                    }else{
                        mappedDataType = dataType.name;
                    }

                    // A parameter named return, or one carrying any direction attribute whatever
                    // its value, sets the return type; if several do, the last one wins. Only the
                    // rest become arguments, in document order. For example, a (no direction) and
                    // r (direction="return") give the single argument a and r's type as the return
                    // type.
                    if ((parName != null && parName.equals("return")) || direction != null) {
                        returnType = mappedDataType;
                    } else {
                        OwnedAttribute parameter = new OwnedAttribute();
                        parameter.dataType = mappedDataType;
                        parameter.variableName = parName;
                        paramList.add(parameter);
                    }
                } // operation parameters
            } // loop over operation childs

            Operation op = new Operation(name, visibility, returnType, paramList, docu);

            // Each finished operation goes into the Configuration singleton, where the class
            // attributes are kept too.
            Configuration.getInstance().operations.add(op);
        } // list over all child for collecting all operations
    }

    /**
     * Add the class attributes to the configuration
     *
     * @param package_class is the class element whose owned attributes are parsed
     */
    protected void parseClassOwnedAttributes(final Element package_class) {

        List<Element> ownedAttributes = package_class.getChildren("ownedAttribute");
        if (ownedAttributes != null) {
            for (final Element ownedAttribute : ownedAttributes) {
                // Only uml:Property children are taken. Each ownedAttribute must have an xmi:type,
                // because equals is called on it.
                if (ownedAttribute.getAttributeValue("type", xmi).equals("uml:Property")) {

                    OwnedAttribute attribute = new OwnedAttribute();
                    attribute.variableName = ownedAttribute.getAttributeValue("name");

                    // A missing visibility defaults to public; a given one is lower-cased, so
                    // "Private" becomes "private".
                    if (ownedAttribute.getAttributeValue("visibility") == null) {
                        attribute.visibility = "public";
                    } else
                        attribute.visibility = ownedAttribute.getAttributeValue("visibility").toLowerCase();

                    attribute.setAggregation(ownedAttribute.getAttributeValue("aggregation"));
                    attribute.setAssociation(ownedAttribute.getAttributeValue("association"));


                    String xmiId = ownedAttribute.getAttributeValue("type");
                    // The type attribute is an id into dataTypes. An attribute whose type is not
                    // found there is reported and left out of the configuration.
                    UMLDataType unknowDataType = dataTypes.get(xmiId);
                    if (unknowDataType != null) {

                        attribute.dataType = unknowDataType.name;
                        List<Element> children = ownedAttribute.getChildren();

                        // add the attributes specific types
                        for (final Element child : children) {
                            if (child.getName().equals("defaultValue")) {
                                final String defType = child.getAttributeValue("type", xmi);
                                final String defValue = child.getAttributeValue("value");

                                // Only the four literal kinds keep their value attribute, and any
                                // other kind is replaced by "0". Each defaultValue child must
                                // carry an xmi:type.
                                if (defType.equals("uml:LiteralString") ||
                                        defType.equals("uml:LiteralBoolean") ||
                                        defType.equals("uml:LiteralInteger") ||
                                        defType.equals("uml:LiteralReal")) {
                                    attribute.defaultValue = defValue;
                                } else {
                                    System.err.println("Unknown type for default value of attribute " + attribute.variableName + ". Please send a minimal example for problem analysis.");
                                    attribute.defaultValue = "0";
                                }
                            } else if (child.getName().equals("lowerValue")) {
                                attribute.setLowerValue(child.getAttributeValue("value"));
                            } else if (child.getName().equals("upperValue")) {
                                attribute.setUpperValue(child.getAttributeValue("value"));
                            }
                        }
                        // A default that is still null or empty becomes "0"; for example, a
                        // uml:LiteralInteger default without a value attribute ends as "0".
                        if (attribute.defaultValue == null || attribute.defaultValue.isEmpty()) {
                            System.err.println("Missing definition of class attribute's default value (" + attribute.variableName + "). Set to 0.");
                            attribute.defaultValue = "0";
                        }

                        Configuration.getInstance().classAttributes.add(attribute);
                    } else {
                        System.err.println("Unknown data type used in class for attribute " + attribute.variableName + ". Please define own data types using 'primitive types'.");
                    }
                }
            }
        }
    }
}
