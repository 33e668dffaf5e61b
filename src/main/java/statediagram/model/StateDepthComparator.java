/*
 * Orders states by the depth the given model reports for each, so an ascending sort puts smaller
 * depths first.
 */
package statediagram.model;

import java.util.Comparator;

public class StateDepthComparator implements Comparator<IState> {

	private Model model;
	public StateDepthComparator(Model model)
	{
		this.model = model;
	}
	@Override
	public int compare(IState s0, IState s1) 
	{
		int depth0 = model.depthOfStateInTree(s0); 
		int depth1 = model.depthOfStateInTree(s1);
		// Depths 1 and 3 give -2, so s0 sorts first.
		return depth0-depth1;
	}

}
