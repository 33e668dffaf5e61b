/*
 * Supplies the Python snippets that test and set the self.eventConsumed flag of the generated
 * machine; the end snippet and the initial value are both empty.
 */
package statediagram.hsmgen2.pygen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

public class PyEventImplementation implements IEvent
{

    public PyEventImplementation()
    {}

    public final static String CONSUMED_VAR = "self.eventConsumed";

    
    public String getCheckIfEventProcessedCode()
    {
        return  "if " + CONSUMED_VAR + " !=True:";
    }

    /**
     * In Python 1 equals True, so after a value of 1 the generated "!=True" check skips its block,
     * while after 16 it still enters it.
     */
    public String getSetEventProcessedCode(Transition transition)
    {
        // condition transitions set 16, all others set 1
        if (!transition.isCondition())
            return CONSUMED_VAR+"=1";
        else
            return CONSUMED_VAR+"=16";
    }

    public String getCheckIfEventProcessedCodeEnd()
    {
        return "";
    }

    public String getEventProcessedInitValue()
    {
        return "";
    }
}
