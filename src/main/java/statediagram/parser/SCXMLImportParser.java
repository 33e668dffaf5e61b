package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.ModelTransformation;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * Parses SCXML fragments into an existing model using the inherited element parsing. Each import
 * method first points rootTree at the target tree.
 */
public class SCXMLImportParser extends SCXMLParser {

	public void importTransition(Document document, Model mod, State owner) throws CodegenException {
		
		Element root = document.getRootElement();

		// getTree() returns this field, so later lookups during the import resolve against the
		// target model.
		this.rootTree  = mod.getTree();

		//-- now parse the nodes of the root element
		List<Element> elements = root.getChildren();		
		for(Element element: elements) {
			if(element.getName().compareTo("Transition")==0) {
				Transition t = parseTransition(element);
				//-- set owner state
				t.setFromState(owner.getId());
				addTranision(mod,t);
				// Choices are relinked after every added transition, so they always reflect all
				// transitions currently in the model.
				postprocessChoices(mod.getTree(), mod);
			}
				
		}
	}
	
	/**
	 * Imports a new diagram or the changed information on a state in an existing
	 * diagram into the state diagram.
	 * @param mod
	 * @param document
	 * @param owner
	 * @throws CodegenException 
	 */
	public void importIntoRegion(Model mod, Document document, Region owner) throws CodegenException {

		Element root = document.getRootElement();

		this.rootTree  = owner.getTree();
		
		//-- now parse the nodes of the root element
		parseElement(owner.getTree(), root, owner);

		//-- add the parsed transitions to model
		owner.getTransitions().addTransitions(getTransitions());
		
		//-- link the choices with their transitions
		postprocessChoices(owner.getTree(), owner);
		
		//-- the state tree
		this.rootTree.postprocessHistory2(this.rootTree.getRoot());

		//-- update the list of regions
		ModelTransformation t= new ModelTransformation();
		t.updateRegionListInModel(mod, owner);	
		t.reorderChoices(owner);
		t.processChoicesWithMultipleIncomingTransitions(owner);
		
	}
	
	/**
	 * Imports a new diagram or the changed information on a state in an existing
	 * diagram into the state diagram.
	 * @param document
	 * @param rootModel
	 * @param mod
	 * @param owner
	 * @throws CodegenException 
	 */
	public void importIntoState(Document document, Model rootModel, Model mod, State owner) throws CodegenException {
		
		Element root = document.getRootElement();

		this.rootTree  = mod.getTree();
		//-- now parse the nodes of the root element
		parseStateElements(this.rootTree, root, owner, mod);

		//-- add the parsed transitions to model
		mod.getTransitions().addTransitions(getTransitions());
		
		//-- link the choices with their transitions
		postprocessChoices(mod.getTree(), mod);

		//-- the state tree
		this.rootTree.postprocessHistory2(this.rootTree.getRoot());
		
		//-- the history cannot cross state and reigon border
		List<Region> regions  = this.rootTree.getAllRegions(this.rootTree.getRoot());
		// History is not propagated across state and region borders, so each region tree gets its
		// own history pass and choice linking.
		for(Region r: regions) {
			r.getTree().postprocessHistory2(r.getTree().getRoot());
			postprocessChoices(r.getTree(),r);
		}
		
		//-- update the list of regions
		ModelTransformation t= new ModelTransformation();
		t.updateRegionListInModel(rootModel, mod);	
		// Choices are reordered before choices with multiple incoming transitions are processed,
		// first for the model and then for each of its regions.
		t.reorderChoices(mod);
		for(Region r: mod.getRegions()) {
			t.reorderChoices(r);
		}
		t.processChoicesWithMultipleIncomingTransitions(mod);
		for(Region r: mod.getRegions()) {
			t.processChoicesWithMultipleIncomingTransitions(r);	
		}
}

	/**
	 * Imports a new diagram or the changed information on a state in an existing
	 * diagram into the state diagram.
	 * @param document
	 * @param rootModel
	 * @param mod
	 * @param owner
	 * @param regionName
	 * @throws CodegenException 
	 */
	public void importRegion(Document document, Model rootModel, Model mod, State owner, String regionName) throws CodegenException {

		Element root = document.getRootElement();

		this.rootTree  = mod.getTree();

		//-- now parse the nodes of the root element
		parseStateElements(this.rootTree, root, owner, mod);

		//-- the state tree
		this.rootTree.postprocessHistory2(this.rootTree.getRoot());

		//-- the history cannot cross state and reigon border
		List<Region> regions  = owner.getRegions();
		for(Region r: regions) {
			r.getTree().postprocessHistory2(r.getTree().getRoot());
			postprocessChoices(r.getTree(),r);
		}

		//-- update the list of regions
		ModelTransformation t= new ModelTransformation();
		t.updateRegionListInModel(rootModel, mod);	
		t.reorderChoices(mod);
		for(Region r: owner.getRegions()) {
			t.reorderChoices(r);
		}
		t.processChoicesWithMultipleIncomingTransitions(mod);
		for(Region r: owner.getRegions()) {
			t.processChoicesWithMultipleIncomingTransitions(r);	
		}

	}

	void removeTransitonsFromRegionsTheyDoNotBelongTo(Model model) {
		List<String> removeList = new ArrayList<String>();
		// Only transitions with neither end found in the model are removed. Ids are collected
		// first and removed after the loop, so the list is not changed while it is being iterated.
		for(Transition t: model.getTransitions().getReadOnly()) {
			IState from = model.getStateFromId(t.getFromId());
			IState to = model.getStateFromId(t.getToId());
			if(from == null && to ==null) {
				if(Configuration.getInstance().isVerbose())
						System.out.println("Deleted a transtion from statediagram.model as it has no source and no target state associated.");
				removeList.add(t.getId());
			}
		}
		
		for(String id: removeList)
			model.removeTransition(id);
	}


	/**
	 * Sets the incoming and outgoing transitions of all choices of the tree,
	 * scanning all transitions of the model.
	 * 
	 * @param tree
	 * @param model
	 */
	protected void postprocessChoices(Tree tree, Model model) {		
			
		//-- get all choices
		List<Choice> choices = tree.getChoices(); 
			
		//-- the choices itself may also have multiple incoming and outgoing transitions
		for(Choice c: choices) {
			// Clearing first keeps repeated calls, such as one per imported transition, from
			// adding duplicate links.
			c.clearOutgoingTransitions();
			c.clearIncomingTransitions();
			
			String choiceId = c.getId();
			//-- scan all the transitions to find the ones pointing at the choice
			for(Transition t: model.getTransitions().getReadOnly()) {
				
				String to = t.getToStateId();
				String from = t.getFromStateId();
				
				// Because of the else, a transition that starts and ends at the same choice is
				// recorded only as incoming.
				if(to.compareTo(choiceId)==0) {
					//-- the transition points to the choice
					c.addIncomingTransition(t.getId());
				}
				else {
					if(from.compareTo(choiceId)==0) {
						//-- the transition starts from a choice
						c.addOutgoingTransition(t.getId());
					}
				}
			}

		}
		
	}

}
