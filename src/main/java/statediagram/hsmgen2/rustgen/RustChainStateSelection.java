/*
 * Produces the text of a Rust if / else-if chain that compares a state variable with state
 * constants, one branch per call. The caller opens the chain with the first branch, adds middle
 * branches, and then closes it with a plain brace or a default branch.
 */
package statediagram.hsmgen2.rustgen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class RustChainStateSelection implements IChainStateSelection {
    /**
     * Supplies the accessor prefixes that are placed before the state variable and the state name.
     */
    ISceleton sceleton;

    public RustChainStateSelection(Writer writer, ISceleton sceleton) {
        this.sceleton = sceleton;
    }


    @Override
    public String getSelection(String stateVarName, String root,
                               int i, int indent) {
        // Used only to indent the blank default branch.
        Writer writer = new ActionWriter();
        // The index i selects the piece to emit. With indent 3, i = 0 opens the if, i = 1 and 2
        // each add an else-if, and i = 3 closes the chain with an empty else.
        if(i == 0)//start
            return "if("+
                    sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)+
                    stateVarName+
                    " == "+
                    sceleton.getStateAccessor()+
                    root+
                    "){";
        else
            if(i == indent)//end, end with default branch
                return "}else {\n"+
                        writer.tab(1)+
                        "/* Intentionally left blank */\n"+
                        "};\n";
            else//normal branch
                return "}else if("+
                        sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)+
                        stateVarName+
                        " == "+
                        sceleton.getStateAccessor()+
                        root+
                        "){";
    }

    @Override
    public String getStart(String stateVarName, String root) {
        // Unlike getSelection, no state variable accessor is prepended, so stateVarName must
        // already be written as it should appear.
        return "if("+
                stateVarName+
                " == "+
                sceleton.getStateAccessor()+
                root+
                "){";
    }

    @Override
    public String getElseIf(String stateVarName, String root) {
        return "}else if("+
                        stateVarName+
                        " == "+
                        sceleton.getStateAccessor()+
                        root+
                        "){";
    }

    @Override
    public String getElseIfEnd() {
        // Closes the chain without adding a default branch.
        return "}";
    }
}
