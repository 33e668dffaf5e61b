/*
 * Produces the C text of an if/else-if chain that dispatches on a state variable, one piece per
 * call. The caller passes the position n out of cnt: the first call opens the chain, middle calls
 * add branches and the last call closes it with an empty else.
 */
package statediagram.hsmgen2.cgen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

//--------------------------------------------------------------------
/**
 * Generates code to delegate to the current state
 *
 */
public class CChainStateSelection implements IChainStateSelection{
   /**
    * Supplies the accessor prefix that is placed before the state variable name in each
    * comparison.
    */
   ISceleton sceleton;
   

   //--------------------------------------------------------------------
   public CChainStateSelection(Writer writer, ISceleton sceletonArg) {
      sceleton = sceletonArg;
   }

   //--------------------------------------------------------------------
   /* (non-Javadoc)
    * 
    * @see
    * statediagram.hsmgen2.IChainStateSelection#getSelection(java.lang.String,
    * java.lang.String, int, int) */
   @Override
   public String getSelection(String stateVariableName, String value, int n, int cnt) {
      
      // Used only to get one tab of indentation for the closing else block.
      ActionWriter writerArg;
      writerArg = new ActionWriter();
      
      // This is checked before n == cnt, so when cnt is 0 a call with n of 0 still opens the chain
      // instead of closing it.
      if (n == 0) {
         return "if(" +sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + stateVariableName + "==" + value + "){";
      }

      if (n == cnt) {
         return "}else {\n" + writerArg.tab(1) + "/* Intentionally left blank */\n};\n";
      }

      return "}else if(" + sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + stateVariableName + "==" +  value + "){";
   }

   //---------------------------------------------------------------------
   @Override
   public String getStart(String left, String right) {
      return "if(" + left + " == " + right + "){";
   }

   //---------------------------------------------------------------------
   @Override
   public String getElseIf(String left, String right) {
      return "}else if(" + left + " == " + right + "){";
   }

   //---------------------------------------------------------------------
   @Override
   public String getElseIfEnd() {
      return "}";
   }

}
