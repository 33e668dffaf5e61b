/*
 * Supplies language-specific code fragments as strings: switch and case framing plus comment
 * opening, closing and continuation markers.
 */
package activitydiagram.agen;

public interface IActivitySceleton {

  public String getSwitchBegin(String switchName);

  public String getSwitchEnd(String switchString);

  public String getCaseStart(String caseName);

  public String getCaseEnd(String caseString);

  public String commentBegin();

  public String commentEnd();

  public String commentMultiline();
}
