package statediagram.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Region ids are kept unique through add. After every add or remove, the list is re-sorted by
 * Region's natural order.
 */
public class Regions extends ArrayList<Region> implements Cloneable, Serializable
{
	private static final long serialVersionUID = -5547769588098606888L;

	public void performSanityCheck() throws Exception
	{
		for(Region reg:this)
		{			
			SanityCheck sc = new SanityCheck(reg);
			String res = sc.check(SanityCheck.SANITY_CHECKS.ALL);
			System.out.println(res);
		} // for   	
	} // performSanityCheck()
	
	public Region getRegionById(String id)
	{
		for(Region r:this)
		{
			// The id must not be null; a region with a null id never matches.
			if (id.equals(r.getId()))
				return r;
		} // for
		return null;
	} // function getRegionById(...)
	
	/*
	 * Custom override of "add" function, which ensures, that elements are only added if not existing.
	 * Afterwards, the list is sorted again.
	 */
	@Override
	public boolean add(Region region)
	{
		// Check for existence, so refuse to add if the element
		// is already in the list.
		Region r = getRegionById(region.getId());
		// A duplicate id is refused and the list stays unchanged.
		if(r!=null)
			return false;
		boolean ret = super.add(region);
		sort();
		return ret;
	}
	
	/**
	 * This overloads rather than overrides remove(Object); only calls with static type Region
	 * re-sort.
	 */
	public boolean remove(Region region)
	{
		boolean ret = super.remove(region);
		sort();
		return ret;
	}

	
	private void sort()
	{
		Collections.sort(this);
	}
	
	/**
	 *  Return a string containing all sub-regions separated by space
	 */
	@Override
	public String toString()
	{
		String ret = "";
		Iterator<Region> it = this.iterator();
		// Every entry is followed by a space, including the last.
		while(it.hasNext())
			ret += it.next().toString() + " " ;
		return ret;		
	}
}
