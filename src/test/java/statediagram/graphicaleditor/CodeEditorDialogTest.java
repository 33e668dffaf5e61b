package statediagram.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static statediagram.graphicaleditor.MainViewStarter.onEdt;

import org.junit.jupiter.api.Test;

import codegen.Configuration.LanguageType;

/**
 * The machine code dialogs show the generator language and give back the one the user chose
 * (runs under xvfb-run).
 */
class CodeEditorDialogTest {

	@Test
	void bothDialogsKeepTheSscLanguage() throws Exception {
		onEdt(() -> {
			CodeEditorDialog dlg = new CodeEditorDialog(null, false, null, "m");
			dlg.setGeneratorLanguage(LanguageType.SCXML);
			assertEquals(LanguageType.SCXML, dlg.getGeneratorLanguage());
			dlg.dispose();
			StructureCodeEditorDialog structureDlg = new StructureCodeEditorDialog(null, false, null, "m");
			structureDlg.setGeneratorLanguage(LanguageType.SCXML);
			assertEquals("XML/SSC", structureDlg.getSelectedLanguage());
			assertEquals(LanguageType.SCXML, structureDlg.getGeneratorLanguage());
			structureDlg.dispose();
			return null;
		});
	}
}
