package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import statediagram.hsmgen2.ActionWriter;
import statediagram.model.IState;
import statediagram.model.Model;

public class C2GenDebugHeader extends C2GenBase {
     public C2GenDebugHeader(C2Gen c2Gen){
       super(c2Gen);
     }

     public final void generateDbgHeader(String sFilePrefix, FileWriter fds,String sSourceName,Model m1) {
         ActionWriter os=new ActionWriter();
         os.setFileWriter(fds);
         CSceleton cs = new CSceleton();

         c2gen.generateCopyright(os, cs);

         os.writeln("/* This file is generated from "+sSourceName+" - do not edit manually */");
         os.writeln("/* Generated on: " +  Configuration.getInstance().getGenerationDate()+ Configuration.getInstance().getVersion()+ " */\n\n");
         os.writeln("");
         os.writeln( "");

         if(Configuration.getInstance().getUseUnderlineForIncludeProtection()){
            os.writeln("#ifndef __" + (sFilePrefix+"_dbg").toUpperCase() + "_H__");
            os.writeln("#define __" + (sFilePrefix+"_dbg").toUpperCase() + "_H__");
         }
         else{
            os.writeln("#ifndef " + (sFilePrefix+"_dbg").toUpperCase() + "_H");
            os.writeln("#define " + (sFilePrefix+"_dbg").toUpperCase() + "_H");
         }

         generateDbgHeader(sFilePrefix,os,m1);

         os.writeln( "\n#endif");
     }

  private final void generateDbgHeader(String sFilePrefix, ActionWriter os,Model m1) {

          Configuration refC=Configuration.getInstance();
          String sLastStateName="__"+sFilePrefix.toUpperCase()+"_LAST_STATE__";

          os.writeln("");
          os.writeln("/* State names */");
          os.writeln( Configuration.getInstance().getTypeOfDbgString() +" "+sFilePrefix+"_states[]=");
          os.write( os.tab(1)+"\"");
          Iterator it2=m1.getStates(true).iterator();
          while(it2.hasNext()){
              IState strInstance=(IState)it2.next();
              if(strInstance.getName()!=null) os.write(strInstance.getName()+"\\0");
          }
          os.write(sLastStateName+"\\0");
          os.write("\";");
          os.writeln("");
          os.writeln("");
          os.writeln("");


          os.writeln("/* State values */");
          os.writeln("const unsigned short "+sFilePrefix+"_state_values[]={");
          it2=m1.getStates(true).iterator();
          os.write(os.tab(1));
          while(it2.hasNext()){

              IState strInstance=(IState)it2.next();
              if(strInstance.getCookedName()!=null){
                  os.write(strInstance.getCookedName()+",");
              }
          }
          os.write(sLastStateName);
               os.writeln("\n};");
          os.writeln("");
          os.writeln("");

          os.write("#define InnermostStates \"");
          Collection<IState> allStates = m1.getTree().getLeaveNodes();
          Iterator<IState> itstates=allStates.iterator();
          String sSep="";
          while(itstates.hasNext()){
              IState current=itstates.next();
              String sName=current.getName();
              if(sName!=null){
                  os.write(sSep+sName);
                  sSep=",";
              }
          }
          os.write(";\"");
          os.writeln("");


          os.writeln( "const unsigned short "+sFilePrefix+"_state_idx[]={");
          os.write(  os.tab(1)+"0,");

          int k=0;
          int strCnt=0;
          it2=m1.getStates(true).iterator();
          while(it2.hasNext()){
              IState strInstance=(IState)it2.next();
              if(strInstance.getName()!=null){
                    k+=strInstance.getName().length();
                    k=k+1;
                    os.write(""+k+",");
              }
          }
          k+=(sLastStateName.length()+1);
          os.write(""+k);
          os.write("};");
          os.writeln("");
          os.writeln("");

          int val1=Integer.valueOf(refC.getPropertyObject().getProperty("EventFirstValue"));
          os.writeln("#define "+sFilePrefix.toUpperCase()+"_EVENT_START "+val1);
          os.writeln("");


          Set<String> transSet=m1.getEventStrings(false);



          if(refC.isDebug()){
              System.out.println("transSet in C2GenDebugHeader = "+transSet);
          }


          Iterator<String> transIt=transSet.iterator();

          os.writeln("");
          os.writeln("/* Event names */");
          os.writeln(Configuration.getInstance().getTypeOfDbgString()+" "+sFilePrefix+"_events[]=");
          os.write(os.tab(1)+"\"");

          boolean bFound=false;
          while(transIt.hasNext()){
              String current=transIt.next();
              if(current.compareTo("NO_MSG")==0){
                   bFound=true;
              }
              os.write(current+"\\0");
          }
          if(!bFound){
              os.write( "NO_MSG"+"\\0");
          }

          os.write("\";");
          os.writeln("");
          os.writeln("");


          String sCheckNoMsg=sFilePrefix.toUpperCase()+"_NO_MSG";
          bFound=false;
             os.writeln("");
             os.writeln("/* Event values */");
             os.writeln( "const unsigned short "+sFilePrefix+"_event_values[]={");

             transIt=transSet.iterator();
             os.write("" + os.tab(1));
             while(transIt.hasNext()){
                 String current=transIt.next();
                 if(current.compareTo(sCheckNoMsg)==0){
                     bFound=true;
                 }
                 os.write(current+",");
             }
            if(!bFound){
                os.write(sCheckNoMsg);
            }

           os.writeln( "\n};");
           os.writeln("");
           os.writeln("");

           //event mapper
           os.writeln("/* Helper to map event enum value to an index starting from 0 */" );
           os.writeln("/* Needed if the event enum value is not just 0,1,2,... */");
           os.writeln("unsigned short "+sFilePrefix+"_map_event_enum(unsigned short evt){");
           os.writeln(os.tab(1)+"unsigned short i;");
           os.writeln(os.tab(1)+"for(i=0; i<"+transSet.size()+";i++){");
           os.writeln(os.tab(2)+"if("+sFilePrefix+"_event_values[i]==evt) return i;");
           os.writeln(os.tab(1)+"}");
           os.writeln(os.tab(1)+"return "+transSet.size()+"; // should never be reached");
           os.writeln("}" );
           os.writeln("");
           os.writeln("");

           //state mapper
           os.writeln("/* Helper to map state enum value to an index starting from 0 */" );
           os.writeln("/* Needed if the event enum value is not just 0,1,2,... */");
           os.writeln("unsigned short "+sFilePrefix+"_map_state_enum(unsigned short state){");
           os.writeln(os.tab(1)+"unsigned short i;");
           os.writeln(os.tab(1)+"for(i=0; i<"+m1.getStates(true).size()+";i++){");
           os.writeln(os.tab(2)+"if("+sFilePrefix+"_state_values[i]==state) return i;");
           os.writeln(os.tab(1)+"}");
           os.writeln(os.tab(1)+"return "+m1.getStates(true).size()+"; // should never be reached");
           os.writeln("}" );
           os.writeln("");
           os.writeln("");

           os.writeln("");
           os.writeln("");
           os.writeln( "const unsigned short "+sFilePrefix+"_evt_idx[]={");
           os.write(os.tab(1)+"0,");

           k=0;
           transIt=transSet.iterator();
           while(transIt.hasNext()){
               String current=transIt.next();
               k+=current.length();
               k+=1;
               if(transIt.hasNext()){
                   os.write(""+k+",");
               }
               else{
                   os.write(""+k);
               }
           }

           os.write("\n};");
           os.writeln("");
           os.writeln("");

           os.writeln( Configuration.getInstance().getTypeOfDbgString()+"* "+sFilePrefix+"GetNameByState(unsigned short state){");
           os.writeln(os.tab(1)+"unsigned short idx = "+sFilePrefix+"_map_state_enum(state);");
           os.writeln(os.tab(1)+"return "+sFilePrefix+"_states+"+sFilePrefix+"_state_idx[idx];");
           os.writeln("}");
           os.writeln("");

           os.writeln( Configuration.getInstance().getTypeOfDbgString()+"* "+sFilePrefix+"GetNameByEvent("+sFilePrefix.toUpperCase()+"_EVENT_T evt){");
           os.writeln(os.tab(1)+"unsigned short idx = "+sFilePrefix+"_map_event_enum((unsigned short)evt);");
           os.writeln(os.tab(1)+"return "+sFilePrefix+"_events+"+sFilePrefix+"_evt_idx[idx];");
           os.writeln("}");
           os.writeln("");

       }
  }/* End of class*/
