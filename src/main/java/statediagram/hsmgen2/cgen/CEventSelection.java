/*
 * Builds C text for choosing among events. getEventSelection emits the if/else-if chain one piece
 * at a time. getCodeForEventSelection compares the incoming message with an event constant. The
 * two prefix methods replace a configured marker at the start of a guard or action line with the
 * machine name and a separator, and the writer made here supplies that name and the indentation.
 */
package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.util.Scanner;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class CEventSelection implements IEventSelection {

   Writer writer;
   ISceleton sceleton;
   
   public CEventSelection(ISceleton sceleton) {
      writer = new ActionWriter();
      this.sceleton = sceleton;
   }
   
   @Override
   public String getEventSelection(String eventContent, int n, int cnt, boolean defaultAttribute,boolean withInits) {
      // With no cases at all nothing is emitted, even for n of 0.
      if(cnt == 0) return "";
      if(n == 0){
	 return "if(" + eventContent + "){";   
      }
      
      /* if it is the last case, handle the default case, if it is wanted */
      if ((n == cnt) && (defaultAttribute)) {
	 String elseDefault ="}else{\n";
	 
	 String codeFromConfig;
	 codeFromConfig = Configuration.getInstance().getUnknownEventHandlerCodeFromConfigFile();
	 // A null value means no handler code is configured, so the else body is only a comment;
	 // otherwise the configured code is indented one level.
	 if(codeFromConfig == null){
	    elseDefault+=writer.tab(1)+ sceleton.commentBegin() + " Intentionally left blank"+ sceleton.commentEnd() +"\n";
	 }else{
	    elseDefault+=writer.indent(codeFromConfig,1,false)+"\n";
	 }
	 
	 return elseDefault + "} " + sceleton.commentBegin() + "end of event selection" + sceleton.commentEnd();
      }

      /* if it is the last case, but the default case is not wanted */
      if ((n == cnt) && (!defaultAttribute)) {
	 return "} " + sceleton.commentBegin() + "end of event selection" + sceleton.commentEnd();
      }

      // An empty condition turns a middle branch into a plain else.
      if (eventContent.length() == 0) {
	 return "}else{";
      } else {
	 return "}else if(" + eventContent + "){";
      }
   }
   
   @Override
   public String getCodeForEventSelection(String condition, boolean isConditionRaw,
         String currentState) {
      // Raw conditions pass through unchanged, with no message comparison or event type cast.
      if(isConditionRaw)
	return condition;
   
     
      String res;
      // Without a user-defined event parameter the message is read directly; otherwise it is read
      // through userData.
      if ((Configuration.getInstance().getHsmFunctionUserDefinedEventParameter()).length()==0){
	 res = sceleton.getMsgString(currentState)+ "==("+currentState.toUpperCase()+"_EVENT_T)" + condition;
      }
      else
 	 res = "userData->"+sceleton.getMsgString(currentState) + "==("+currentState.toUpperCase()+"_EVENT_T)" + condition;
      
      return res;
   }

   @Override
   public String getPrefixGuard(String eventGuard) {
     StringBuffer retval = new StringBuffer(eventGuard);
     
     String valuesGuardFunctionIndication;
     valuesGuardFunctionIndication = Configuration.getInstance().getTransitionGuardFunctionIndication();
     
     if(eventGuard.startsWith(valuesGuardFunctionIndication)){
	retval.delete(0,valuesGuardFunctionIndication.length());
	// Both inserts go at position 0, so the machine name ends up before the separator: a guard of
	// the marker followed by f() becomes machine name, separator, f().
	retval.insert(0,Configuration.getInstance().getTransitionGuardActionFunctionSeparator());
	retval.insert(0,writer.getMachineName());	
     }
     return retval.toString();
   }

   @Override
   public String getPrefixAction(String eventAction) {
      StringBuffer retval = new StringBuffer();     
      
      String actionFunctionIndication;
      actionFunctionIndication = Configuration.getInstance().getTransitionActionFunctionIndication();
      
      Scanner scanner;
      scanner = new Scanner(eventAction);
      
      
      // Each line is handled on its own and only lines that start with the marker get the prefix.
      // Every output line, the last one included, ends with a newline, and empty input gives an
      // empty string.
      while (scanner.hasNextLine()) {
	String eventLine;
	eventLine = scanner.nextLine();
	
	if(eventLine.startsWith(actionFunctionIndication)){
	   
	   String eventLineSub;
	   eventLineSub = eventLine.substring(actionFunctionIndication.length(),eventLine.length())+"\n"; 
	   retval.append(writer.getMachineName()+Configuration.getInstance().getTransitionGuardActionFunctionSeparator() + eventLineSub);
	}else{
	   retval.append(eventLine+"\n");
	}	
      }
      
      if(scanner!=null){
	 scanner.close();
      }
      
      return retval.toString();
   }

   
}
