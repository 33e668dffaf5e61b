package statediagram.model;

import codegen.Configuration;

import java.io.Serializable;

public class StateName implements Serializable
{
	private static final long serialVersionUID = 6628868924983827242L;
	private String stateName = null;
	
	public StateName()
	{
		
	}
	
	public StateName(String name)
	{
		stateName = name;
	}
	// ------------------- Naming functions ----------------------
	
	void setName(String s)
	{
		stateName = s;
	}
	
	/**
	 * Get the raw name
	 * @return
	 */
	String getRawName()
	{
		return stateName;
	}
	
	/**
	 * Get the name, prefixed with the machine name and/or the parent state name
	 * depending on the configuration (only for CX).
	 * @return
	 */
	String getCookedName(String parentName)
	{
		// Only CX gets prefixes. With machine "M", parent "P" and state "S": both flags give
		// "M_P_S", parent only gives "P_S", machine only gives "M_S", and neither gives "S".
		String ret = "";
		// Depending on the language we are generating text for,
		// we must decide whether we need to include the global machine tree name incl. parents in the name string or not.
		if(Configuration.getInstance().getLanguageType().equals(Configuration.LanguageType.CX))
		{
			boolean prefixWithMachineName = Configuration.getInstance().getPrefixStateNamesWithMachineName();
			boolean prefixWithParentName = Configuration.getInstance().getPrefixStateNamesWithParentName();
			String machineName = Configuration.getInstance().getMachineName();
			if(prefixWithParentName && !prefixWithMachineName)
				ret = parentName + "_" + stateName;
			else if (!prefixWithParentName && prefixWithMachineName)
				ret = machineName + "_" + stateName;
			else if (prefixWithParentName && prefixWithMachineName)
				ret = machineName + "_" + parentName + "_" + stateName;
			else 
				ret = getRawName();
		}
		else
			ret = getRawName();

		return ret;
	}
}
