package statediagram.graphicaleditor;

import codegen.Configuration;

import java.io.Serializable;

import statediagram.model.Model;
import statediagram.model.Region;

/**
 * This class is used as a container to store the model.
 */
public class DataStore implements Serializable {

	/**
	 * Fixed serialization id. Changing it makes previously serialized stores unreadable.
	 */
	private static final long serialVersionUID = 23423424L;
	/**
	 * Null until setSinelaboreModel is called. It is serialized along with the store.
	 */
	private Model sinelaboreModel = null;

	/**
	 * Constructor of this class.
	 */
	public DataStore() {

	}

	/**
	 * Sets the internal SinelaboreModel instance to the given SinelaboreModel instance.
	 * 
	 * @param model a given SinelaboreModel instance
	 */

	public void setSinelaboreModel(Model model) {
		this.sinelaboreModel = model;
	}
	
	/**
	 * Returns the instance of root SinelaboreModel.
	 * 
	 * @return the instance of root SinelaboreModel
	 */
	public Model getSinelaboreRootModel() {
		return sinelaboreModel;
	}
	
	/**
	 * Returns the SinelaboreModel instance containing an item with the given id.
	 * 
	 * @param id the id of a given element
	 * 
	 * @return the SinelaboreModel instance containing an item with the given id
	 */
	public Model getSinelaboreModel(String id) {

		// Requires a model to have been set, otherwise this throws NullPointerException. The first
		// match wins, checked in this order: transitions, states, region ids, then choices. Within
		// each step the root is checked before its regions.
		if (sinelaboreModel.getTransitions().getTransitionFromIdReadWrite(id) != null)
			return sinelaboreModel;

		// is there a region containing the transition with given id ?
		for (Region r : sinelaboreModel.getRegions()) {
			// Only the regions listed by getRegions() are walked here.
			if (r.getTransitions().getTransitionFromId(id) != null)
				return r;
		}

		// is there a region containing a state with given id ?
		if (sinelaboreModel.getStateFromId(id) != null)
			return sinelaboreModel;
		else {
			for (Region r : sinelaboreModel.getRegions()) {
				if (r.getStateFromId(id) != null)
					return r;
			}
		}

		// is there a region with given id ?
		for (Region r : sinelaboreModel.getRegions()) {
			if (r.getId().equals(id))
				return r;
		}

		// is there a choice with given id in root models first level children ?
		if (sinelaboreModel.getChoiceWithId(id) != null) {
			return sinelaboreModel;
		}

		// is there a choice with given id in region models first level children ?
		for (Region r : sinelaboreModel.getRegions()) {
			if (r.getChoiceWithId(id) != null) {
				return r;
			}
		}

		// Null means no container holds the id; the message appears only in debug mode.
		if (Configuration.getInstance().isDebug())
			System.out.println("---> Search model for id=" + id + " failed");
		return null;
	}

	/**
	 * Returns true if at least one child of the internal sinelaboreModel is a region.
	 * @return true if at least one child of the internal sinelaboreModel is a region
	 */
	public boolean modelHasRegions() {
		boolean returnValue = false;
		// With no model set, this reports false instead of throwing.
		if (sinelaboreModel != null) {
			returnValue = !(sinelaboreModel.getRegions().isEmpty());
		}
		return returnValue;
	}

}
