/*
 * Writes a C typedef enum named <PREFIX>_EVENT_T with one member per model event, plus a prefixed
 * NO_MSG member when the model has none. When events are bit-coded, each member is set to the next
 * power of two. Otherwise the first member takes EventValue's first value. Later members take
 * explicit EventValue values when Hamming codes are on, or no value at all.
 */
package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.util.Iterator;
import java.util.Set;

import statediagram.hsmgen2.ActionWriter;
import statediagram.model.Model;

public class C2GenEventEnum implements IC2GenEventGeneration{
  public void generateEventDefinition(Model refMod,ActionWriter os,String sFilePrefix){

            Configuration refC=Configuration.getInstance();
            Set<String> transSet=refMod.getEventStrings(true);
            Iterator<String> transIt=transSet.iterator();
            String sCheckNoMsg=sFilePrefix.toUpperCase()+"_NO_MSG";
            boolean bFound=false;
            EventValue ev=new EventValue(transSet.size());
            boolean bFirst=true;
            int val1=1;

            os.writeln("typedef enum\n{");
            while(transIt.hasNext()){
                String current=transIt.next();

                if(current.compareTo(sCheckNoMsg)==0){
                    bFound=true;
                }

                if(Configuration.getInstance().getEventsAreBitCoded()){
                     os.writeln( os.tab(1)+current+" = "+ val1+"U,");
                     val1*=2;
                }
                else if(bFirst){
                    // Resets the EventValue counter, so any later getNext values in this enum
                    // follow on from this first value.
                    os.writeln(os.tab(1)+current+"="+ev.getFirstAndResetCounter()+"U,");
                    bFirst=false;
                }
                else if(refC.getUseHammingCodesForEvents()){
                    os.writeln(os.tab(1)+current+"="+ev.getNext()+"U,");
                }
                else{
                  // With no initializer, C gives this member the previous member's value plus one.
                  os.writeln(os.tab(1)+current+",");
                }
            }
            if((!bFound)&&(!Configuration.getInstance().getEventsAreBitCoded())){
                if(refC.getUseHammingCodesForEvents()){
                       os.writeln(os.tab(1)+sFilePrefix.toUpperCase()+"_NO_MSG = "+ev.getNext()+"U");
                }
                else{
                      // Listed last, so C gives it the value after the final event.
                      os.writeln( os.tab(1)+sFilePrefix.toUpperCase()+"_NO_MSG");
                }
            }
            else if((!bFound)&&(Configuration.getInstance().getEventsAreBitCoded())){
                // Zero matches the bit-coded define form: no event bit is set.
                os.writeln( os.tab(1)+sFilePrefix.toUpperCase()+"_NO_MSG = "+ 0+"U");
            }
            os.writeln( "} "+sFilePrefix.toUpperCase()+"_EVENT_T;\n");
  }
}
