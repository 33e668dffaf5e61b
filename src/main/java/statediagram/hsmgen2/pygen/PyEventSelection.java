/*
 * Produces the Python conditions and if/elif/else headers that dispatch on the incoming event,
 * with cou giving the position in the chain from 0 up to numEventsTotal. Guard and action text
 * pass through unchanged.
 */
package statediagram.hsmgen2.pygen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class PyEventSelection implements IEventSelection
{
    Writer writer = new ActionWriter();
    ISceleton sceleton;

    
    public PyEventSelection(ISceleton sceleton)
    {
        this.sceleton = sceleton;
    }

    public String getEventSelection(String msg, int cou, int numEventsTotal,
                                    boolean genElse, boolean generateEnumFields)
    {
        // With no events, no header is emitted at all.
        if (numEventsTotal == 0)
            return "";
        if (cou == 0)
        {
            if (!generateEnumFields)
                return "if " + msg + ":";
            else {
                return "if " + msg + ":";
            }
        } else
            // get middle and end string
            if (cou == numEventsTotal && genElse == true)
                return "else:" + "\n" + writer.tab(1) + "pass  #Intentionally left blank\n";
            else if (cou == numEventsTotal && genElse == false)
                return "";
            else
                if (msg.length() == 0)
                    return "else:";
                else
                    if (!generateEnumFields)
                        return "elif " + msg + ":";
                    else {
                        return "elif " + msg + ":";

                    }
    }

    public String getCodeForEventSelection(String msgName, boolean useEnum, String msgText)
    {
        String text = "";
        // Without enums, the test compares the sceleton's message variable with the quoted name;
        // with PySceleton, msgName EV1 gives event=="EV1". With enums, msgName itself is used as
        // the condition.
        if (!useEnum)
            text = sceleton.getMsgString(msgText)+"==\"" + msgName+"\"";
        else
            text = msgName;
        return text;
    }

    public String getPrefixGuard(String condition)
    {
        return condition;
    }

    public String getPrefixAction(String action)
    {
        return action;
    }
}
