/*
 * Builds the Rust if / else-if chain that dispatches on the current event, one branch per call. It
 * also builds the comparison each branch tests: getCodeForEventSelection produces a condition that
 * getEventSelection wraps. Guard and action code pass through unchanged.
 */
package statediagram.hsmgen2.rustgen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class RustEventSelection implements IEventSelection {
    Writer writer = new ActionWriter();
    ISceleton sceleton;

    public RustEventSelection(ISceleton sceleton){
        this.sceleton = sceleton;
    }

    //Returns the code for one branch of the event selection chain
    @Override
    public String getEventSelection(String msg, int chainIndex,
                                    int chainLength, boolean cstEvent,
                                    boolean validateEvents) {


        // An empty chain yields no code, whatever the index.
        if(chainLength == 0){
            return "";
        }

        // With chainLength 2, index 0 emits "if msg {", index 1 emits "} else if msg {", and index
        // 2 closes the chain.
        if (chainIndex == 0) {

            return "if "+
                    msg+
                    " {";

        } else {

            // An index equal to chainLength marks the closing call. With cstEvent set, an empty
            // else branch comes before the closing brace; otherwise the chain simply closes.
            if (chainIndex == chainLength && cstEvent == true) {

                return "} else {\n" +
                        writer.tab(1)+
                        sceleton.commentBegin()+
                        " Intentionally left blank"+
                        sceleton.commentEnd()+"\n" +
                        "} "+
                        sceleton.commentBegin()+
                        " End of event selection"+
                        sceleton.commentEnd();

            } else {
                if (chainIndex == chainLength && cstEvent == false) {

                    return "} "+
                            sceleton.commentBegin()+
                            " End of event selection"+
                            sceleton.commentEnd();

                } else {

                    // An empty condition in a middle branch becomes an unconditional else.
                    if(msg.length() == 0){
                        return "} else {";
                    }

                    return "} else if " +
                            msg +
                            " {";
                }
            }
        }
    }

    //Returns the code to compare the current event with the given event id
    @Override
    public String getCodeForEventSelection(String eventName,boolean validateEvents,String machineName){
        // Compares the expression from getMsgString with the enum variant. For example, machine
        // Foo and event Start give "... == FooEvents::Start".
        return sceleton.getMsgString(machineName)+" == "+machineName+"Events::" + eventName;
    }

    //Guard code is returned unchanged
    @Override
    public String getPrefixGuard(String code){
        return code;
    }

    //Action code is returned unchanged
    @Override
    public String getPrefixAction(String code){
        return code;
    }
}
