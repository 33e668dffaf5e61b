package statediagram.parser;

/**
 * Holds an owned attribute.
 *
 */
public class OwnedAttribute {

	/**
	 * Contains the data type of the attribute.
	 */
	public String dataType = null;

	/**
	 * Contains the variable name
	 */
	public String variableName = null;

	/**
	 * contains the ID of the data type
	 */
	public String dataTypeId = null;

	/**
	 * contains the default value of the field
	 */
	public String defaultValue = null;

	/**
	 * Visibility of the variable
	 */
	public String visibility = "private";
	
	
	private int lowerValue = 0;
	private int upperValue = 0;
	
	/**
	 * Defines if the owned attribute is a class or a basic type
	 */
	private boolean isClass = false;
	
	private boolean hasAssociation = false;

	/**
	 * Defines the aggregation of this owned attribute
	 */
	private Aggregation aggregation = Aggregation.COMPOSITE;
	
	/**
	 * Defines the aggregation of an owned attribute 
	 *
	 */
	public enum Aggregation{
		COMPOSITE,
		SHARED,
		NONE
	}
	
	/**
	 * Sets the aggregation of this owned attribute
	 * @param value
	 */
	public void setAggregation(String value) {
		// Null or blank input keeps the current aggregation, which starts as COMPOSITE. Matching
		// ignores case and any other text maps to NONE, e.g. "shared" gives SHARED and "aggregate"
		// gives NONE.
		if(value==null)
			return;
		if(value.isBlank())
			return;
		if(value.compareToIgnoreCase("COMPOSITE")==0) {
			aggregation = Aggregation.COMPOSITE;
		} else {
			if(value.compareToIgnoreCase("SHARED")==0) {
				aggregation = Aggregation.SHARED;
			}else
				aggregation = Aggregation.NONE;
		}
	}
	/**
	 * Returns the aggregation as a string.
	 * @return
	 */
	public String getAggregationAsString() {
		return aggregation.name();
	}
	/**
	 * Returns the aggregation which is composite, shared or none.
	 * @return
	 */
	public Aggregation getAggregation() {
		return aggregation;
	}

	/**
	 * Returns true if the owned attribute has an association
	 * @return
	 */
	public boolean hasAssociation() {
		return hasAssociation;
	}
	/**
	 * Set the association of the owned attribute
	 * @param value
	 */
	public void setAssociation(String value) {
		// Only presence matters: any non-blank value sets the flag. Nothing here ever clears it
		// again.
		if(value==null)			
				return;
		if(value.isBlank())
				return;
		this.hasAssociation = true;
	}
		
	/**
	 * Sets the upper value
	 * @param value
	 */
	public void setUpperValue(String value) {
		if(value==null)
			return;
		if(value.isBlank())
			return;
		// A bad number is only reported on stderr and upperValue keeps its previous value.
		// Integer.parseInt does not trim, so " 5" is rejected too.
		try {
			upperValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			System.err.println("Wrong number format of upper value");
		}
	}
	/**
	 * Returns the upper value
	 * @return
	 */
	public int getUpperValue() {
		return upperValue;
	}
	/**
	 * Sets the lower value.
	 * @param value
	 */
	public void setLowerValue(String value) {
		if(value==null)
			return;
		if(value.isBlank())
			return;
		// Same rules as the upper value: lowerValue is left unchanged on null, blank or unparsable
		// input.
		try {
			lowerValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			System.err.println("Wrong number format of lower value");
		}
	}

	/**
	 * Returns true if object is well formed
	 * @return
	 */
	public boolean checkValidity() {
		// dataType, variableName and defaultValue must all be non-blank, so an attribute without a
		// default value is not well formed. dataTypeId and visibility are not checked.
		if(dataType==null)
			return false;
		if(dataType.isBlank())
		return false;
		if(variableName==null)
			return false;
		if(variableName.isBlank())
			return false;
		if(defaultValue==null)
			return false;
		if(defaultValue.isBlank())
			return false;
		else 
			return true;
	}

	/**
	 * Returns the lower value
	 * @return
	 */
	public int getLowerValue() {
		return lowerValue;
	}
	/**
	 * Returns true if the owned attribute is a class.
	 * @return
	 */
	public boolean isClass() {
		return isClass;
	}
	/**
	 * Sets the is/is not class property
	 * @param isClassValue
	 */
	public void setIsClass(boolean isClassValue) {
		if(isClassValue)
			isClass=true;
		else
			isClass=false;
	}
	
}
