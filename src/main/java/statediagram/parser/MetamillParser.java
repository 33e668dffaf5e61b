/*
 * Reads a Metamill XMI model into the state-diagram model by overriding the format hooks of
 * XMIParser. parsePackageWithClassOfInterest selects the class of interest, collects comments and
 * signal events, and returns the class's state machines. It also adds the class's __M_extradata
 * text as a comment. The entry, exit and do text of states is not taken from child elements.
 * hookParseState fetches it from the __M_actions data under the document's xmi:Extension, located
 * by findMetaElement, and turns paragraph signs into line breaks before parsing it as compartment
 * text.
 */
package statediagram.parser;

import codegen.CodegenException;

import java.util.List;

import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.State;
import statediagram.model.Transition;

import tools.StringTools;

/**
 * Metamill statediagram.parser
 *
 */
public class MetamillParser extends XMIParser {

    @Override
    protected void hookParseState(final Element elemCurrState, final State resultState) {
        // Metamill allows to use data from the UI fields in a key value store for
        // each state and other elements like connector etc.
        parseEntryExitDo(elemCurrState, resultState);
    }

    @Override
    void createNamespace(Element root) {
        // The uml and xmi fields are used by every namespaced lookup below, so they must be set
        // before parsing.
        uml = root.getNamespace("uml");
        xmi = root.getNamespace("xmi");
    }

    /**
     * Left empty, as are parseExit and parseDo: a state's actions come from the extension data
     * read in hookParseState.
     */
    @Override
    void parseEntry(final Element e, final State currentState, String Id) {
    }

    @Override
    void parseExit(final Element e, final State currentState) {
    }

    @Override
    void parseDo(final Element e, final State currentState) {
    }

    @Override
    List<Comment> postProcessComment(List<Comment> comment) {
        // Returns the collected comments field and ignores the argument.
        return comments;
    }

    @Override
    void preGetStateMachinesInClass(Element model, PreInfo info) {
        // The state-machine search starts at the given model element itself and leaves info.i
        // unchanged.
        info.element = model;
    }

    @Override
    protected void parseChoice(final Element elemChoice, final Choice choice) throws CodegenException {
        // alternative sub-nodes with a guard just like with transitions
        List<Element> transitions = elemChoice.getChildren();
        // Every child must be a transition, which is parsed with no owning state; any other
        // element aborts with CodegenException.
        for (final Element c : transitions) {
            String elemName = c.getName();
            if ( elemName.compareTo("transition") == 0 ) {
                parseTransition(null, c );
            } else {
                throw new CodegenException( "Unknown element in choice: " + elemName );
            }
        }
    }

    @Override
    protected void parseTransitionDetails(final Element e, final Transition transition) throws CodegenException {
        // The trigger's name attribute becomes the event, the guard is the specification's body
        // attribute, and the action is the effect's body attribute; other children are skipped.
        Element cc;
        List<Element> children = e.getChildren();
        for (final Element c : children) {
            String elemName = c.getName();
            if ( elemName.compareTo("trigger" ) == 0 ) {
                transition.setEvent( c.getAttributeValue("name" ));
            } else if ( elemName.compareTo( "guard" ) == 0 ) {
                cc = c.getChild("specification");
                if ( cc != null ) {
                    transition.setGuard( cc.getAttributeValue("body") );
                }
            } else if ( elemName.compareTo( "effect" ) == 0 ) {
                transition.setAction( c.getAttributeValue("body") );
            }
        }
    }

    @Override
    protected void parsePackageWithClassOfInterest(final List<Element> stateMachines,
            final List<Element> signals,
            final Element contentMainPackages,
            String className_of_Interest
            ) throws CodegenException {

        List<Element> elemens_In_Package = contentMainPackages.getChildren();

        for ( final Element elem:elemens_In_Package ) {
            String xmi_type = elem.getAttributeValue( "type", xmi );
            if ( xmi_type == null ) {
                continue;
            }
            if (xmi_type.compareTo( "uml:Class" ) == 0) {
                String className = elem.getAttributeValue( "name" );
                // Each class must have a name attribute, because compareTo is called on it; when
                // several classes share the wanted name, the last one wins.
                if ( className.compareTo( className_of_Interest ) == 0 ) {
                    selectedClass = elem;
                    selectedClassId = elem.getAttributeValue("id", xmi);
                }
            } else if (xmi_type.compareTo( "uml:Comment" ) == 0) {
                // The comment keeps its xmi:id and, when an annotatedElement child exists, the
                // xmi:idref it points to.
                Comment comment = new Comment();
                comment.text = elem.getAttributeValue(("body"));
                comment.id = elem.getAttributeValue("id", xmi);
                // <annotatedElement xmi:idref="_18_5_1_5560211_1472699039473_384090_128" />
                Element annotatedElemComment = elem.getChild("annotatedElement");
                if(annotatedElemComment != null)
                    comment.idRef = annotatedElemComment.getAttributeValue( "idref", xmi );
                comments.add( comment );

            } else if (xmi_type.compareTo( "uml:SignalEvent") == 0 ) {
                // trigger
                // <packagedElement xmi:type="uml:SignalEvent" xmi:id="_18_5_1_5560211_1500450622376_23157_33557" name="Next" signal="_18_5_1_5560211_1500450622375_164713_33555"/>
                signals.add( elem );
            } else if (xmi_type.compareTo( "uml:Package" ) == 0 ) {
                // nested packages are ignored
            }else {
                // Unknown types are only reported and do not stop the parse.
                System.out.println( "Unknown type (" + xmi_type + ") in package containing the class" );
            }
        }
        if ( selectedClass == null ) {
            throw new CodegenException( "Could not find class " + className_of_Interest +
                    " in the input file" );
        }

        // State machines are looked for among the class's ownedElement children, and each of these
        // must carry an xmi:type.
        List<Element> elemens = selectedClass.getChildren( "ownedElement" );
        for ( final Element elem : elemens ) {
            String xmi_type = elem.getAttributeValue( "type", xmi );
            if ( xmi_type.contains("uml:StateMachine")) {
                stateMachines.add( elem );
            }
        }

        // Extension data for the class is optional; without it nothing more is added.
        Element metamillData = findMetaElement ( selectedClass );
        if ( metamillData == null ) {
            return;
        }

        // <xmi:Extension xmi:id="TUU0F1FNPUU" extensionPointsCount="0" extender="MetamillXtClipboard">
        //    <profileContainer>
        //        <metaElement idref="_11_5EAPbeta_be00301_1187268335811_981124_879" type="uml:Model">
        //            <data tag="__M_extradata" value="rootpath=&quot;/Java/alpha03(TESTCODE)5&quot;"/>
        //        </metaElement>
        if ( metamillData.getAttributeValue("tag").equals( "__M_extradata" )) {
            String value = metamillData.getAttributeValue( "value" );
            if ( value != null) {
                value = replaceParagraphSign( value );
                // The extradata text becomes a comment linked to the class through idRef and has
                // no id of its own. The data element must carry a tag attribute, because equals is
                // called on it above.
                Comment comment = new Comment();
                comment.text = value;
                comment.idRef = selectedClass.getAttributeValue("id", xmi );
                comments.add( comment );
            }
        }
    }

    /**
     * Reads a state's actions only when the state has none of entry, exit and do yet; if any one
     * is set, nothing is read, so extension text never mixes with actions already parsed.
     */
    private void parseEntryExitDo( final Element elemCurrState, State resultState) {
        if ( resultState.hasEntry() || resultState.hasExit() || resultState.hasAction() ) {

        } else {
            Element metamillData = findMetaElement ( elemCurrState );
            if ( metamillData == null ) {
                return;
            }
            if ( metamillData.getAttributeValue("tag").equals( "__M_actions" )) {
                String value = metamillData.getAttributeValue( "value" );
                if ( value == null ) {
                    return;
                }
                try {
                    // Paragraph signs become newlines before changeEolEscapeSequence runs. Any
                    // exception is printed and the state is left as it was parsed.
                    parseCompartmentText (resultState,
                            tools.StringTools.changeEolEscapeSequence( replaceParagraphSign( value )), false );
                } catch (Exception ex ) {
                    System.out.println(ex.getMessage());
                }
            }
        }
    }

    /**
     * Replaces each paragraph sign (U+00A7) with a newline.
     *
     * @param value is the text read from XML file
     * @return value with the paragraph signs replaced
     */
    private String replaceParagraphSign(String value) {
        String output = "";

        // Characters are copied one by one and only U+00A7 is swapped; "a§b" becomes "a", newline,
        // "b". An empty input gives an empty string, and value must not be null.
        for (int i = 0; i < value.length(); i++) {
            char rep = value.charAt( i );
            if ( rep == 167 ) {
                rep = '\n';
            }
            output += rep;
        }
        return output;
    }

    /**
     * Searches the first xmi:Extension under rootNode, then profileContainer, for a metaElement
     * whose idref equals the element's xmi:id, and returns that element's data child. Returns
     * null when the element has no id or any level is missing.
     */
    private Element findMetaElement( final Element element) {
        Element result = null;

        String id = element.getAttributeValue( "id", xmi );
        if ( id == null ) {
            return null;
        }

        // <xmi:Extension xmi:id="TUU0F1FNPUU" extensionPointsCount="0" extender="MetamillXtClipboard">
        //    <profileContainer>
        //        <metaElement idref="_11_5EAPbeta_be00301_1187268335811_981124_879" type="uml:Model">
        //            <data tag="__M_extradata" value="rootpath=&quot;/Java/alpha03(TESTCODE)5&quot;"/>
        //        </metaElement>
        Element metaData = rootNode.getChild( "Extension", xmi );
        if ( metaData == null ) {
            return null;
        }
        Element profileContainer = metaData.getChild( "profileContainer" );
        if ( profileContainer == null ) {
            return null;
        }
        List<Element> elemens = profileContainer.getChildren( "metaElement" );
        if ( elemens == null ) {
            return null;
        }
        for ( final Element elem : elemens ) {
            // The idref is read with or without the xmi namespace. When several match, the last match
            // decides, and a match without data returns null at once.
            String idref = elem.getAttributeValue( "idref", xmi );
            if ( idref == null ) {
                idref = elem.getAttributeValue( "idref" );
            }
            if ( id.equals( idref ) ) {
                result = elem.getChild( "data" );
                if ( result == null ) {
                    return null;
                }
            }
        }
        return result;
    }
}
