/*
 * Supplies the Python-specific text pieces that the shared HSM generator stitches together. These
 * are: state variables named stateVar plus the parent state's name, if/elif case headers that
 * compare those variables with quoted state names, triple-quoted comments, and entry, exit, action
 * and trace snippets. Python has no switch or case terminators, so those pieces are empty strings.
 * Several hooks for regions, instance variables and handler names return null or empty.
 */
package statediagram.hsmgen2.pygen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IEvent;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

/**
 * Specifies the changing parts of the code generator
 */

public class PySceleton implements ISceleton
{
    /**
     * Used only for its line-ending string in the entry, exit and action snippets.
     */
    ActionWriter writer = new ActionWriter();

    public String getStateVarName()
    {
        return "stateVar";
    }

    public String getSwitchBegin(String stateName)
    {
        return "";
    }

    public String getSwitchEnd(String stateName)
    {
        return "";
    }

    public String getCaseStart(IState state, Model model)
    {
        String caseStr = "";
        String commentFinalState = "";
        String stateVarName;
        
        // Top-level states live in plain stateVar; a state inside a composite uses stateVar
        // followed by its parent's cooked name. So a state Idle under Team1 gives: if
        // self.stateVarTeam1 == "Idle":
        if ("root".equals(state.getParent().getName()))
            stateVarName = getStateVarName(); 
        else
            stateVarName = getStateVarName()+state.getParent().getCookedName();
        
        // A final state gets an inline pass, so the generated branch has a statement even when no
        // code follows it.
        if (state.isFinal())
            commentFinalState = "pass # pass automatically added";

        caseStr = "if self." + stateVarName + " == \"" + state.getCookedName() 
                    + "\": " + commentFinalState;

        return caseStr;
    }

    public String getCaseEnd(String stateName)
    {
        return "";
    }
    

    /**
     * Same as getCaseStart but emits elif, so it must come after a getCaseStart line for the same
     * state variable in the generated block.
     */
    public String getCaseIntermediate(IState state, Model model)
    {
        String caseStr = "";
        String commentFinalState = "";
        String stateVarName;
        
        if ("root".equals(state.getParent().getName()))
            stateVarName = getStateVarName(); 
        else
            stateVarName = getStateVarName()+state.getParent().getCookedName();
        
        if (state.isFinal())
            commentFinalState = "pass # pass automatically added";

        caseStr = "elif self." + stateVarName + " == \"" + state.getCookedName() 
                    + "\": " + commentFinalState;

        return caseStr;
    }

    /**
     * Triple quotes form a Python string literal that serves as the comment; commentEnd closes it
     * with the same quotes.
     */
    public String commentBegin()
    {
        return "'''"; 
    }
    
    public String commentMultiline()
    {
        return "";
    }
    
    public String commentEnd()
    {
        return "'''"; 
    }
    
    /**
     * Ignores copyOption; callers append a state name suffix, as PyChainStateSelection does with
     * its ident.
     */
    public String getStateVarAccessor(HsmGen2.COPY_OPTIONS copyOption)
    {
        return ("self." + getStateVarName());
    }

    public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS copyOption)
    {
        return "";
    }

    public String getChangeStateAccessCode(boolean parent)
    {
        return "";
    }

    public String getInstanceVarAccessor()
    {
        return "";
    }

    /**
     * Ignores msg and always names the generated processEvent parameter event, so every event test
     * compares that parameter.
     */
    public String getMsgString(String msg)
    {
        return ("event");     
    }

    public String getValidationCode(String comment, String functionName,
                                    String parameter)
    {
        return "#validation not supported";
    }

    public String getExitCode(IState state)
    {
        String text = "";
        // A null state, or one without exit code, yields empty text; otherwise the code gets a
        // trailing line break so the following code starts on a new line.
        if (state != null && state.hasExit())
            text = state.getOnExit() + writer.getCR();
        return text;
    }

    public String getEntryCode(IState state)
    {
        // Entry code follows the same rule as exit code: empty for a null state or missing code,
        // otherwise ended by a line break.
        String text = "";
        if (state != null && state.hasEntry())
            text = state.getOnEntry() + writer.getCR();

        return text;
    }

    public String getActionCode(IState state)
    {
        String text = "";
        if (state != null && state.hasAction())
            text = state.getAction() + writer.getCR();

        return text;
    }

    public String trace(Transition transition, String guard, EventMap map)
    {
        // Returns null when tracing is off. With tracing on, event EV and guard x>0 give
        // TraceEvent("EV[x>0]"); and a null or empty guard drops the brackets.
        if (Configuration.getInstance().isTrace())
        {
            guard = (guard == null ? "" : guard);
            if (guard.length() != 0)
                return "TraceEvent(\"" +transition.getEvent()+ "[" + guard + "]\");";
            return "TraceEvent(\"" + transition.getEvent() + "\");";
        }
        return null;
    }

    // Accessors
    public String getStateType()
    {
        return "";
    }

    public String getMethodAccessor()
    {
        return "self.";
    }    
    
    /**
     * Empty, so state values are written as the plain state name between quotes.
     */
    public String getStateAccessor()
    {
        return "";
    }

    public String getRegionHandlerSignatureDefinition(String regionHandlerName, 
                                                      Region region)
    {
        return null;
    }

    public String getRegionHandlerSignatureCaller(String regionHandlerName, 
                                                  Region region, boolean historyEntry)
    {
        return null;
    }

    public String getEventConsumedType(String structName)
    {
        return "";
    }

    public String getHandlerNamePrefix(String structName)
    {
        return null;
    }

    public statediagram.hsmgen2.HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model model,
                                                                           IState state,
                                                                           boolean historyEntry)
    {
        return null;
    }

    public String getInstanceVarName()
    {
        return null;
    }

    public String processEvent(String event)
    {
        // Wraps the event name in double quotes, so EV becomes "EV" to match the quoted string
        // comparisons.
        return "\"" + event + "\"";
    }

    public String traceInitMachine(int nrOfStateVars)
    {
        // With tracing on, 3 state variables give TraceEvent("3"); otherwise the result is null.
        if (Configuration.getInstance().isTrace())
        {
            String state = "\"" + nrOfStateVars + "\"";
            return "TraceEvent(" + state + ");";
        }
        return null;
    }

    public String getRegionHandlerCodeStart(String event)
    {
        return null;
    }

    public String getRegionHandlerCodeBottom()
    {
        return null;
    }

    public String getEventConsumedDefinition(String structName, IEvent event)
    {
        return null;
    }

    public String getRegionCall(Model model, Region region, String handlerName)
    {
        return null;
    }

    public String getRegionHandlerFunctionPrefix()
    {
        return "";
    }

    public String getTraceCode(IState state, IState name, Transition transition)
    {

        return null;
    }
}
