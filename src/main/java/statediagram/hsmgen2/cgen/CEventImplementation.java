package statediagram.hsmgen2.cgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

/**
 * Generates the code, that manages the processing of a transition by
 * hierarchical states
 *
 */
public class CEventImplementation implements IEvent {

   private static final String CONSUMED_VAR = "evConsumed";

   /* (non-Javadoc)
    * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCode() */
   @Override
   final public String getCheckIfEventProcessedCode() {
      return "if("+CONSUMED_VAR+"==0U){";
   }

   /* (non-Javadoc)
    * @see statediagram.hsmgen2.IEvent#getSetEventProcessedCode() */
   @Override
   final public String getSetEventProcessedCode(Transition tr) {
      // A condition transition sets the flag to 16U instead of 1U, so the two cases stay
      // distinguishable. Both are non-zero, so either one fails the ==0U check.
      if(!tr.isCondition())
	return CONSUMED_VAR+"=1U;";
      else
	return CONSUMED_VAR+"=16U;";
   }

   /* (non-Javadoc)
    * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCodeEnd() */
   @Override
   final public String getCheckIfEventProcessedCodeEnd() {
      return "}";
   }

   @Override
   public String getEventProcessedInitValue() {
     return "0U"; 
   }
}
