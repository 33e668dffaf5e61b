/*
 * Builds the Python if/elif header lines that test a state variable against quoted state names, so
 * a chain of state tests reads as one if/elif block. The variable is reached through PySceleton's
 * self-prefixed accessor, and Python needs no closing line, so the end marker is empty.
 */
package statediagram.hsmgen2.pygen;

import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class PyChainStateSelection implements IChainStateSelection
{
    PySceleton sceleton;
    
    public PyChainStateSelection(Writer writer, ISceleton sceleton)
    {
        // The cast throws ClassCastException unless a PySceleton is passed in.
        this.sceleton = (PySceleton)sceleton;
    }
    
    public String getSelection(String ident, String stateName, int cou,
                               int numStates)
    {
        // cou 0 opens the chain with if, cou equal to numStates yields ### and any other value
        // yields elif. With ident Team1 and state Idle, the first line is: if self.stateVarTeam1==
        // "Idle":
        if ( cou == 0 )
            return  "if " 
            + sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + ident + "== \"" 
            + sceleton.getStateAccessor()
            + stateName + "\":";
        else //get middle and end string
            if ( cou == numStates )
                return "###";
            else
                return "elif " 
                + sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)  
                + ident + "== \"" 
                + sceleton.getStateAccessor()
                + stateName + "\":";
    }

    public String getStart(String cookedStr, String stateName)
    {
        return "if " + cookedStr + " == \"" + sceleton.getStateAccessor() + stateName + "\":";
    }

    public String getElseIf(String cookedStr, String stateName)
    {
        return "elif " + cookedStr + " == \"" + sceleton.getStateAccessor()+  stateName + "\":";
    }

    public String getElseIfEnd()
    {
        return ""; // in Python no end tag needed
    }
}
