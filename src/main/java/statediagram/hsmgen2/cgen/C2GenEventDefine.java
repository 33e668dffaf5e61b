/*
 * Writes one C #define per model event, each value cast to the type named by the
 * EventTypeInCaseOfDefine property and given a U suffix. Bit-coded events get powers of two; other
 * events take successive values from an EventValue sized to the event count. A prefixed NO_MSG
 * define is added only when the model has none.
 */
package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.util.Iterator;
import java.util.Set;

import statediagram.hsmgen2.ActionWriter;
import statediagram.model.Model;

public class C2GenEventDefine implements IC2GenEventGeneration{
    public void generateEventDefinition(Model refM,ActionWriter os,String sFilePrefix){

             Configuration refC=Configuration.getInstance();
             Set<String> transSet=refM.getEventStrings(true);
             Iterator<String> transIt=transSet.iterator();
             String sCheckNoMsg=sFilePrefix.toUpperCase()+"_NO_MSG";
             boolean bFound=false;

             EventValue ev=new EventValue(transSet.size());
             // Used only when events are bit-coded: 1, 2, 4, 8 for four events, so each event owns
             // one bit.
             int val1=1;
             String sEvtDefinitionType=refC.getPropertyObject().getProperty("EventTypeInCaseOfDefine");


             while(transIt.hasNext()){
                 String current=transIt.next();

                 if(current.compareTo(sCheckNoMsg)==0){
                     bFound=true;
                 }

                 if(refC.getEventsAreBitCoded()){
                          os.writeln("#define "+current+" ((" + sEvtDefinitionType +")"+ val1+"U)");
                          val1*=2;
                 }
                 else{
                          os.writeln("#define "+current+" ((" + sEvtDefinitionType +")"+ ev.getNext()+"U)");

                 }
             }

             if((!bFound)&&(!refC.getEventsAreBitCoded())){
                 os.writeln( "#define "+sFilePrefix.toUpperCase()+"_NO_MSG ((" + sEvtDefinitionType +")" +ev.getNext()+"U)");
             }
             else if((!bFound)&&(refC.getEventsAreBitCoded())){
                 // Bit-coded NO_MSG is 0, a value no power-of-two event can hold, so it means no
                 // bit set.
                 os.writeln( "#define "+sFilePrefix.toUpperCase()+"_NO_MSG ((" + sEvtDefinitionType +") 0U)");
             }


    }
}//end of class
