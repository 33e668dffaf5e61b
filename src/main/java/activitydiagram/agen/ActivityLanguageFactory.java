/*
 * Snapshots the configured target language type when constructed; later configuration changes do
 * not update it.
 */
package activitydiagram.agen;

import codegen.Configuration;

public class ActivityLanguageFactory {

  /**
   * The current specified language
   */
  private Configuration.LanguageType language;

  public ActivityLanguageFactory() {
    language = Configuration.getInstance().getLanguageType();
  }

}
