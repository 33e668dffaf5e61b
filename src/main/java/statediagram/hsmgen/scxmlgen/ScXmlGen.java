package statediagram.hsmgen.scxmlgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom2.Comment;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import statediagram.graphicaleditor.GuiProperties;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.parser.OwnedAttribute;

public class ScXmlGen extends ScXmlGenBase {
	static String version = "1.0";
	List<Choice> movedChoices;
	
	Namespace sc = Namespace.getNamespace("ssc", "http://www.sinelabore.com/SSC/1_0");
	Model rootModel = null;

	public void enableObfuscation(){
		obfuscationEnabled = true;
	}
	
	public final Document exportFromState(Model model, IState state, List<Choice> movedChoices) throws CodegenException {
		this.movedChoices = movedChoices;
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		rootModel = model;
		addState(rootModel, doc.getRootElement(), state, true);
		return doc;
	}
	
	public final Document exportChildrenFromState(Model model, IState state, List<Choice> movedChoices) throws CodegenException {
		this.movedChoices = movedChoices;
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		rootModel = model;
		
		for(IState s : state.getChildren()){								
				addState(model, doc.getRootElement(), s, false);
		}
		
		return doc;
	}
	
	public Document exportStatesFromRegion(Region model, List<Choice> movedChoices) {
		this.movedChoices = movedChoices;
		
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		rootModel = model;
		
		for (IState state : model.getTree().getRootNodesInclInit()) {
				addState(model, doc.getRootElement(), state, false);
		}
		
		return doc;
	}
	
	public final Document exportTransition(Model model, Transition transition) {
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		Element e = generateTransition(model, transition);
		doc.getRootElement().addContent(e);
		return doc;
	}

	public final Document exportRegion(Region region, List<Choice> movedChoices) throws CodegenException{
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		this.movedChoices = movedChoices;
		rootModel = region;
		
		Element regionE = addRegion(region);
		doc.getRootElement().addContent(regionE);
		return doc;
	}

	public final Document generate(Model model, String header, String action, String stateHeader)
			throws CodegenException {	
		movedChoices = new ArrayList<Choice>();
		
		Document doc = new Document(new Element("StateChart", sc).setAttribute("Version", version));
		rootModel = model;
		
		String commandLine = "Command line options: " + Configuration.getInstance().getCommandLine();
		doc.getRootElement().addContent(new Comment(commandLine));
		doc.getRootElement().addContent(new Comment("This file is generated - do not edit manually"));
		String generatedOn = "Generated on: " + new Date().toString() + " / " + Configuration.getInstance().getVersion();
		doc.getRootElement().addContent(new Comment(generatedOn));
		
		//Window attributes
		GuiProperties windowProperties = Configuration.getInstance().guiConf;
		if(windowProperties != null){
			Element dimensionsElement = new Element("Dimensions", sc);
			dimensionsElement.setAttribute("H", String.valueOf(windowProperties.dimMainView.height));
			dimensionsElement.setAttribute("W", String.valueOf(windowProperties.dimMainView.width));
			dimensionsElement.setAttribute("BA", String.valueOf(windowProperties.buttonArea));
			dimensionsElement.setAttribute("DW", String.valueOf(windowProperties.dotWindow));
			dimensionsElement.setAttribute("NO", String.valueOf(windowProperties.notOutput));
			dimensionsElement.setAttribute("TV", String.valueOf(windowProperties.treeView));
			doc.getRootElement().addContent(dimensionsElement);
		}
		
		// Left-right model/region property
		if(model.getDrawLeftRight())
			doc.getRootElement().addContent(new Element("LayoutLRDirection").setText("yes"));
		
		addAttributes(rootModel, doc.getRootElement());
		
		if (header != null) {
			Element headerE = new Element("Header", sc);
			headerE.setText(obfuscateHeader(header));
			doc.getRootElement().addContent(headerE);
		}

		if (action != null) {
			Element actionE = new Element("Action", sc);
			actionE.setText(obfuscateAction(action));
			doc.getRootElement().addContent(actionE);
		}
		
		if(rootModel.hasPostAction()){
			Element postActionE = new Element("PostAction", sc);
			postActionE.setText(obfuscatePostAction(rootModel.getPostAction()));
			doc.getRootElement().addContent(postActionE);
		}

		if (stateHeader != null) {
			Element stateHeaderE = new Element("StateHeader", sc);
			stateHeaderE.setText(obfuscateCppHeader(stateHeader));
			doc.getRootElement().addContent(stateHeaderE);
		}

		if(!Configuration.getInstance().getIncludeTransitionsIntoStatesTheyStartFrom())
			generateTransitions(rootModel, doc.getRootElement());
		
		for (IState state : rootModel.getTree().getRootNodesInclInit()) {
			addState(rootModel, doc.getRootElement(), state, false);
		}

		// Choices not already emitted next to their source state
		generateChoices(rootModel, doc.getRootElement());

		return doc;
	}

	private void generateChoices(Model model, Element element) {
		for(Choice choice : model.getTree().getChoices()){
				if(!movedChoices.contains(choice))
					generateChoice(model, element, choice);
		}
	}

	private void generateChoice(Model model, Element element, Choice choice) {
		Element e = new Element("ChoiceState", sc);

		String name = obfuscateStateName(choice.getName());
		if (name != null)
			e.setAttribute("Name", name);
		else
			e.setAttribute("Name", choice.getId());

		e.setAttribute("Id", choice.getId());
		
		if (choice.hasNote())
			e.addContent(new Element("Note").setText(obfuscateNote(choice.getNote())));
		
		if(Configuration.getInstance().getIncludeTransitionsIntoStatesTheyStartFrom())
			generateTransitionsLeavingState(model, e, choice);

		element.addContent(e);
	}
	
	private void generateTransitions(Model model, Element element) {
				
		for (Transition transition : model.getTransitions().getReadOnly()) {
				element.addContent(generateTransition(model, transition));
		}			
	}
	
	private void generateTransitionsLeavingState(Model model,Element element, IState state) {
		for (Transition transition : model.getTransitions().getReadOnly()) {
				if (transition.getFromId().equals(state.getId()))
					element.addContent(generateTransition(model, transition));		
		}
	}

	private Element generateTransition(Model model, Transition transition) {
		Element e = null;

		if (transition.isInner()) {
			e = new Element("InnerTransition", sc);
		} else {
			e = new Element("Transition", sc);
		}

		if (transition.hasEvent())
			e.setAttribute("Event", obfuscateEvent(transition.getEvent()));

		IState fromState = model.getStateFromId(transition.getFromId());
		IState toState = model.getStateFromId(transition.getToId());

		if (transition.isCondition())
			e.setAttribute("IsConditional", "true");
			
		if(transition.getIsExternallyDefined())
			e.setAttribute("IsExternallyDefined", "true");

		if (toState != null){
			String toIdentifier;						
			if(toState instanceof Choice)
				toIdentifier = toState.getId(); 
			else
				toIdentifier = obfuscateStateName(toState.getName());
			e.setAttribute("ToState", toIdentifier);
		}
		else {
			System.err.println("ToState Id=" + transition.getEvent()
					+ " is null - error in state diagram model");
			e.setAttribute("ToState", "UnknownToName");
		}

		if (fromState != null){			
			String fromIdentifier;			
			if(fromState.isInitial() || fromState instanceof Choice)
				fromIdentifier = fromState.getId(); 
			else
				fromIdentifier = obfuscateStateName(fromState.getName());
			e.setAttribute("FromState", fromIdentifier);
		}
		else {
			System.err.println("FromState Id=" + transition.getEvent()
					+ " is null - error in state diagram model");
			e.setAttribute("FromState", "UnknownFromName");
		}

		if (transition.hasGuard())
			e.setAttribute("Guard", obfuscateGuard(transition.getGuard()));

		if (transition.hasAction())
			e.setAttribute("Action", obfuscateTranstionAction(transition.getAction()));
		
		if (transition.hasNote())
			e.addContent(new Element("Note").setText(obfuscateNote(transition.getNote())));

		if (transition.hasFromLayoutHint())
			e.setAttribute("FromLayoutHint", transition.getFromLayoutHint());
			
		if (transition.hasToLayoutHint())
			e.setAttribute("ToLayoutHint", transition.getToLayoutHint());
		
		return e;
	}
	
	private void addAttributes(Model model, Element element) {
		if(Configuration.getInstance().classAttributes.size() > 0){
			Element attributes = new Element("Attributes", sc);
			element.addContent(attributes);
			for(OwnedAttribute a : Configuration.getInstance().classAttributes){
				Element attribute = new Element("Attribute", sc);
				attribute.setAttribute("DataType", a.dataType);
				attribute.setAttribute("VariableName", a.variableName);
				attribute.setAttribute("DefaultValue", a.defaultValue);
				attribute.setAttribute("Visibility", a.visibility);
				attributes.addContent(attribute);
			}
		}
	}	
	
	private void addState(Model model, Element le, IState state, boolean subchart) {
		Element e = null;

		if (state.isFinal()) {
			e = new Element("FinalState", sc);
			e.setAttribute("Name", obfuscateStateName(state.getName()));
			e.setAttribute("Id", state.getId());
			if (state.hasNote())
				e.addContent(new Element("Note").setText(obfuscateNote(state.getNote())));
		} 
		else if (state.isInitial()) {
			e = new Element("InitState", sc);
			e.setAttribute("Id", state.getId());
			
			if(Configuration.getInstance().getIncludeTransitionsIntoStatesTheyStartFrom())
				generateTransitionsLeavingState(model, e, state);
			
			if (state.hasNote())
				e.addContent(new Element("Note").setText(obfuscateNote(state.getNote())));
		} 
		else {			
			e = new Element("State", sc);
			e.setAttribute("Name", obfuscateStateName(state.getName()));
			
			if(state.isHistoryState())
				e.setAttribute("History", "Flat");
			
			if(state.hasDeepHistory())
				e.setAttribute("History", "Deep");
			
			if (state.hasNote())
				e.addContent(new Element("Note").setText(obfuscateNote(state.getNote())));
			
			if (state.hasRank())
				e.addContent(new Element("Rank").setText(state.getRank()));	
			
			if (state.hasColor())
				e.addContent(new Element("Color").setText(state.getColor()));
			
			if (state.hasAction())
				e.addContent(new Element("DoCode").setText(obfsucateStateAction(state.getAction())));
			
			if (state.hasExit())
				e.addContent(new Element("ExitCode").setText(obfuscateStateOnExit(state.getOnExit())));
			
			if (state.hasEntry())
				e.addContent(new Element("EntryCode").setText(obfuscateStateOnEntry(state.getOnEntry())));
			
			if(Configuration.getInstance().getIncludeTransitionsIntoStatesTheyStartFrom())
				generateTransitionsLeavingState(model, e, state);
			
			if(state.hasSubstate()){			
				for (IState child : state.getChildren()){
						addState(model, e, child, false);
				}
			}
			else if (state.hasRegions()) {
				for (Region region : state.getRegions())
					e.addContent(addRegion(region));
			}		
			
		}

		// Emit each choice reached from this state once, beside the state
		if(!subchart){
			for(Choice choice : model.getChoiceConnectedWithOutgoingTransitionFromSate(state)){
					if(!movedChoices.contains(choice)){
						generateChoice(model, le, choice);
						movedChoices.add(choice);
					}
			}
		}

		le.addContent(e);
	}

	private Element addRegion(Region region) {
		Element re = new Element("Region", sc);
		re.setAttribute("Name", obfuscateRegionName(region.getName()));
		
		if (region.hasNote()) {
			re.addContent(new Element("Note").setText(obfuscateNote(region.getNote())));
		}
		
		//Left-right region property
		if(region.getDrawLeftRight())
			re.addContent(new Element("LayoutLRDirection").setText("yes"));
		
		//SeparateRegionDiagram property
		if(region.getDrawInSeparateDiagram())
			re.addContent(new Element("DrawInSeparateDiagram").setText("yes"));
		
		for (IState state : region.getTree().getRootNodesInclInit())
			addState(region, re, state, false);

		return re;
	}

	public String getXMLStringFromDocument(Document document) {
		String xml = "";
		if (document == null)
			return xml;

		try {
			XMLOutputter xout = new XMLOutputter();
			Format format = Format.getPrettyFormat();
			format.setEncoding(Configuration.getInstance().SSC_ENCODING);
			xout.setFormat(format);
			StringWriter sw = new StringWriter();
			xout.output(document, sw);
			sw.close();
			xml = sw.toString();
		} catch (Exception e) {
		}

		return xml;
	}
}
