/*
 * Supplies the Rust snippets that track in ev_consumed whether an event was handled. The variable
 * starts at 0, and guarded code runs only while it is still 0.
 */
package statediagram.hsmgen2.rustgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

public class RustEventImplementation implements IEvent {
    public static final String CONSUMED_VAR = "ev_consumed";

    @Override
    public String getCheckIfEventProcessedCode() {
        return "if "+CONSUMED_VAR+"==0{";
    }

    @Override
    public String getSetEventProcessedCode(Transition trans) {
        // A conditional transition stores 16 instead of 1. Both values end further handling but
        // can still be told apart.
        if(trans.isCondition() == false){
            return CONSUMED_VAR+"=1;";
        }else{
            return CONSUMED_VAR+"=16;";
        }
    }

    @Override
    public String getCheckIfEventProcessedCodeEnd() {
        return "}";
    }

    @Override
    public String getEventProcessedInitValue() {
        return "0";
    }
}
