package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.io.FileWriter;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.Model;

public class C2GenExtHeader extends C2GenBase  {

   public C2GenExtHeader(C2Gen c2Gen){
      super(c2Gen);
   }

    private void generateHeaderExt(String sFilePrefix,Model m1,ActionWriter os, ISceleton sceleton) {

      os.writeln( "\n"+sceleton.commentBegin()+"Events which can be sent to the state-machine "+sceleton.commentEnd() );
      C2GenEventFactory factory=new C2GenEventFactory();
      IC2GenEventGeneration evGenerator=factory.createC2GenEventGenerator();

      evGenerator.generateEventDefinition(m1,os,sFilePrefix);
    }


  public void generateHeaderExt(String sFilePrefix, FileWriter fds,String sSourceName,Model m1) {
        ActionWriter os=new ActionWriter();
        os.setFileWriter(fds);
        CSceleton cs = new CSceleton();

        c2gen.generateCopyright(os, cs);

        os.writeln(cs.commentBegin()+" This file is generated from "+sSourceName+" - do not edit manually "+cs.commentEnd());

        os.writeln(cs.commentBegin()+" Generated on: " +  Configuration.getInstance().getGenerationDate()+ Configuration.getInstance().getVersion()+ cs.commentEnd()+ "\n\n");
        os.writeln("");
        os.writeln( "");

        if(Configuration.getInstance().getUseUnderlineForIncludeProtection()){
           os.writeln("#ifndef __" + (sFilePrefix+"_ext").toUpperCase() + "_H__ ");
           os.writeln("#define __" + (sFilePrefix+"_ext").toUpperCase() + "_H__ ");
        }
        else{
           os.writeln("#ifndef " + (sFilePrefix+"_ext").toUpperCase() + "_H ");
           os.writeln("#define " + (sFilePrefix+"_ext").toUpperCase() + "_H ");
        }


        generateHeaderExt(sFilePrefix,m1,os,cs);

        os.writeln( "\n#endif");

    }

}
