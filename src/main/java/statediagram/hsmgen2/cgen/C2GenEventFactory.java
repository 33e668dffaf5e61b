package statediagram.hsmgen2.cgen;

import codegen.Configuration;

public class C2GenEventFactory {
   public IC2GenEventGeneration  createC2GenEventGenerator(){
      String sEventType=Configuration.getInstance().getPropertyObject().getProperty("EventDeclarationType");

       // Case is ignored, so "enum" and "Enum" also select the enum generator.
       if(sEventType.compareToIgnoreCase("ENUM")==0){
           return new C2GenEventEnum();
       }
       // any other declaration type falls back to defines
       return new C2GenEventDefine();
    }

}//end of class
