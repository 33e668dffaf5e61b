package activitydiagram.agen.cgen;

import activitydiagram.agen.IActivitySceleton;

import codegen.Configuration;

import tools.Writer;

public class CActivitySceleton implements IActivitySceleton {
  Writer writer;

  public CActivitySceleton() {
    writer = new Writer();
  }

  @Override
  public String getSwitchBegin(String switchName) {
    return "switch (" + switchName + ") {";
  }

  /**
   * Builds the default branch at one tab and its body at two tabs: configured unknown-state
   * handler code if set, otherwise a blank-section comment, then break and the closing brace.
   */
  @Override
  public String getSwitchEnd(String switchName) {
    String retString = "";
    retString += writer.tab(1) + "default:\n";
    String unknownHandlerCode = Configuration.getInstance().getUnknownStateHandlerCode();

    if (unknownHandlerCode != null) {
      retString += writer.indent(unknownHandlerCode, 2, false);
      retString += "\n";
    } else {
      retString += writer.tab(2) + commentBegin() + " Intentionally left blank" + commentEnd() + "\n";
    }
    retString += writer.tab(1) + "break;" + "\n";
    retString += "} " + commentBegin() + " end switch " + switchName + CActivitySceleton.this.commentEnd();
    return retString;
  }

  @Override
  public String getCaseStart(String caseName) {
    return "case " + caseName + ":";
  }

  @Override
  public String getCaseEnd(String caseName) {
    return "break; " + commentBegin() + " end of case " + caseName + " " + commentEnd();
  }

  @Override
  public String commentBegin() {
    return "/*";
  }

  @Override
  public String commentEnd() {
    return " */";
  }

  @Override
  public String commentMultiline() {
    return " ";
  }

}
