package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;

/**
 * Helper functions of the C generator.
 */
public class C2GenBase {
    
    /**
     * Generator instance.
     */
    C2Gen c2gen;
    
  C2GenBase ( C2Gen c2gen ) {
      this.c2gen=c2gen;
  }
  

  /**
   * Returns the hsm function signature.
   * @param machineName Name of the machine
   * @return hsm function signature
   */
  public String getHsmFunctionSignature ( String machineName, ISceleton sceleton) {
      String rc;
      Configuration c=Configuration.getInstance();
      String tmp;
      
      tmp="";
      // The three checks are mutually exclusive, so at most one branch applies; with neither flag
      // set the signature is "void".
      if(instanceParameterOnly()) {
        String instData = c.getHsmFunctionUserDefinedParameter();
        // An empty user parameter falls back to the generated type, e.g. machine "motor" gives
        // "MOTOR_INSTANCEDATA_T *" plus the instance variable name.
        if (instData.length()==0) {
          rc = machineName.toUpperCase() + "_INSTANCEDATA_T *" +
                  sceleton.getInstanceVarName();
        } else {
          // The parameter name must stay "userInstanceVar", because the generated function body
          // dereferences it by that name to set the instance pointer.
          rc = instData+ "* userInstanceVar";
        }
      } else if(eventParameterOnly()) {
        String eventData = Configuration.getInstance().getHsmFunctionUserDefinedEventParameter();
        if (eventData.length()==0) {
          rc = machineName.toUpperCase() + "_EVENT_T  " +
                  sceleton.getMsgString(machineName);
        } else {
          rc = eventData+ " *userData";
        }
      } else if(eventAndInstanceParameter()) {
        String instData = c.getHsmFunctionUserDefinedParameter();
        String rc2;
        if (instData.length()==0) {
          rc2 = machineName.toUpperCase() + "_INSTANCEDATA_T *" +
                  sceleton.getInstanceVarName();
        } else {
          rc2 = instData+ "* userInstanceVar";
        }
        String eventData = Configuration.getInstance().getHsmFunctionUserDefinedEventParameter();
        if (eventData.length()==0) {
          // The instance parameter always comes before the event parameter.
          rc = rc2 + ", " +
               machineName.toUpperCase() + "_EVENT_T  " +
               sceleton.getMsgString(machineName);
        } else {
          rc = rc2 + ", " + eventData+ " *userData";
        }
      } else {
          rc=tmp+"void";
      }

      return rc;
  }
  
  
  /**
   * Check if state machine function has event and instance parameter.
   * @return true = has event and instance parameter
   */
  protected boolean eventAndInstanceParameter() {
      Configuration c=Configuration.getInstance();
      return c.getHsmFunctionWithEventParameter() && c.getHsmFunctionWithInstanceParameters();
  }
    
   /**
    * Check if state machine function has only event parameter.
    * @return true = has only event parameter
    */
  protected boolean eventParameterOnly() {
      Configuration c=Configuration.getInstance();
      return c.getHsmFunctionWithEventParameter() && !c.getHsmFunctionWithInstanceParameters();
  }
    
  /**
   * Check if state machine function has only instance parameter.
   * @return true = has only instance parameter
   */
  protected boolean instanceParameterOnly() {
      Configuration c=Configuration.getInstance();
      return c.getHsmFunctionWithInstanceParameters() && !c.getHsmFunctionWithEventParameter();
  }
  

  /**
   * Get name of variable which guarantees that the entry code is only called once.
   * @param state State to get the entry guard variable for
   * @return Variable name
   */
  protected String getOnEntryGuardVar(IState state){
    // The name is the lowercased state name plus "Entry", e.g. state "Idle" gives "idleEntry".
    String rc = state.getName().toLowerCase()+"Entry";
    return rc;
  }


  /**
   * Helper function to return the function signature of helpers like reset step.
   * The function returns the function signature for the hsm context.
   * A mut parameter can be passed to get a const signature.
   * @param machineName Name of machine
   * @param sceleton Sceleton
   * @param mut True = instance variables are not const
   *            False = instance variables are const
   * @param isVoid True = return "void" if no instance pointer is used
   * @return signature
   */
  public String getHsmHelperFunctionSignature ( String machineName, ISceleton sceleton, boolean mut, boolean isVoid ) {
	  String rc;
	  Configuration c=Configuration.getInstance();
	  Object tmp=null;

	  // The pointer itself is always const; mut only decides whether the data it points to is
	  // const.
	  if (c.getUseInstancePointer()) {
          String tmpConst="const ";
          if (mut) {
            tmpConst="";
          } 
          rc = tmpConst + machineName.toUpperCase() + "_INSTANCEDATA_T * const "
                  + sceleton.getInstanceVarName();
	  } else {
	    	// The empty string lets a caller build a parameter list with no leading instance
	    	// parameter.
	    	if ( isVoid ) {
	    		rc = "void";
	    	}
	    	else {
	    		rc = "";
	    	}
	  }
	  return rc;
  }
  
}
