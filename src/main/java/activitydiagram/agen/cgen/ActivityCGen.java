package activitydiagram.agen.cgen;

import activitydiagram.agen.ActivityGen;
import activitydiagram.agen.IActivitySceleton;
import activitydiagram.model.Activity;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.Node;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.Date;
import java.util.Iterator;

import tools.Writer;

public class ActivityCGen extends ActivityGen {

  /**
   * Generates the hfile
   */
  public void generateHfile(String modelName, FileWriter fileWriter, String modelFile, ActivityModel model) throws CodegenException {
    IActivitySceleton sceleton = new CActivitySceleton();
    Writer writer = new Writer();

    writer.setFileWriter(fileWriter);
    Writer.setMachineName(modelName);
    
    // Generator note
    super.generateCopyright(writer, sceleton);
    writer.writeln(sceleton.commentBegin() + " This file is generated from " + modelFile + " - do not edit manually " + sceleton.commentEnd());
    writer.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getGenerationDate() + Configuration.getInstance().getVersion() + " */\n\n");
    writer.writeln("");
    // Protect include file from being included twice.
    if (Configuration.getInstance().getUseUnderlineForIncludeProtection()) {
      writer.writeln("#ifndef __" + modelName.toUpperCase() + "_H__");
      writer.writeln("#define __" + modelName.toUpperCase() + "_H__");
    } else {
      writer.writeln("#ifndef " + modelName.toUpperCase() + "_H");
      writer.writeln("#define " + modelName.toUpperCase() + "_H");
    }
    writer.writeln("");
    /*
     * Print out the prototype of the root activity
     */
    for (Activity a : model.getActivities()) {
      if (model.getRootActivity().equals(a)) {
        writer.writeln(Configuration.getInstance().getActivityFunctionPrefixHeader() + a.getName() + "(" + Configuration.getInstance().getActivityFunctionParameterDefinition() + ");");
      }
    }
    writer.writeln("");
    writer.writeln("\n#endif");
  }

  public void generateCfile(String modelName, FileWriter fileWriter, String modelFile, ActivityModel model) throws CodegenException {
    IActivitySceleton sceleton = new CActivitySceleton();
    Writer writer = new Writer();

    writer.setFileWriter(fileWriter);
    Writer.setMachineName(modelName);
    int i = 0;
    super.generateCopyright(writer, sceleton);
    writer.writeln(sceleton.commentBegin() + " This file is generated from " + modelFile + " - do not edit manually " + sceleton.commentEnd());
    writer.writeln(sceleton.commentBegin() + " Generated on: " + new Date().toString() + " / " + Configuration.getInstance().getVersion() + " */\n\n");
    writer.writeln("");

    // Print user defined header block
    if (model.getHeader() != null) {
      writer.writeln(sceleton.commentBegin() + " User defined header text " + sceleton.commentEnd());
      writer.writeln(model.getHeader());
    } else {
      writer.writeln("/* Include default headers (no header definition in UML activity provided) */");
      writer.writeln("/* Define a header comment in your activity model to define own includes here. */");
      writer.writeln("");
      writer.writeln("#include <stdint.h>");
    }

    if (model.getActivities().size() > 1) {
      writer.writeln("");
      writer.writeln(sceleton.commentBegin() + " Submachine function definitions " + sceleton.commentEnd());
      for (Activity a : model.getActivities()) {
        if (model.getRootActivity().equals(a))
          continue;
        writer.writeln("static void " + a.getName() + "(" + Configuration.getInstance().getActivitySubfunctionParameterDefintion() + ");");
      }
      writer.writeln("");
    }
    /*
     * Generate type definitions code block: Definition of all node names
     */
    writer.writeln(sceleton.commentBegin() + "Enumeration of all node names" + sceleton.commentEnd());
    writer.writeln("typedef enum {");
    for (Node node : model.getAllNodes()) {
      writer.write(model.getUniqeName(node.getNodeId()), i + 1);
      writer.writeln(",");
    }

    // Write the activity names into the code
    Iterator<Activity> it = model.getActivities().iterator();

    while (it.hasNext()) {
      Activity act = it.next();
      writer.write(model.getUniqeName(act.getActivityId()), i + 1);
      if (it.hasNext()) {
        writer.writeln(",");
      } else {
        writer.writeln(",__END__,");
      }
    }
    writer.writeln("} BRANCHES;");
    writer.writeln("");
    writer.writeln("");

    /*
     * Generate one function per activity
     */
    for (Activity a : model.getActivities()) {
      if (model.getRootActivity().equals(a)) {
        writer.writeln(Configuration.getInstance().getActivityFunctionPrefixCFile() + a.getName() + "(" + Configuration.getInstance().getActivityFunctionParameterDefinition() + "){");
      } else {
        writer.writeln("void " + a.getName() + "(" + Configuration.getInstance().getActivitySubfunctionParameterDefintion() + "){");
      }
      writer.writeln("");
      writer.writeln("BRANCHES id;", i + 1);
      writer.writeln("");
      /*
       * Find the initial node and set the ID to the initial target: get the
       * target of the first outgoing edge of the initial node
       */
      Node targetNodeFromFirstEdge = model.getTargetNodeFromFirstEdge(model, a.getInitialNode());
      writeJump(targetNodeFromFirstEdge, model, writer, i + 1);
      generate(writer, model, a, modelName);
      // Only the root activity returns a code to its caller
      if (model.getRootActivity().equals(a)) {
        writer.writeln("return " + Configuration.getInstance().getActivityFunctionReturnCode() + ";", i + 1);
      }
      writer.writeln("}");
      writer.writeln("");
      writer.writeln("");
    }
  }

}
