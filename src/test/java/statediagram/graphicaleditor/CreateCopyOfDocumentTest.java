/*
 * Checks copying a state with its substates, transitions and a choice, then pasting it back into
 * the same parent. The model is parsed from an SCXML resource through Glue, and the state Work is
 * exported into a JDOM document. CreateCopyOfDocument renames that document with a prefix, and the
 * result is turned into text and parsed back. The copy is imported into Main, the parent of Work,
 * after which every sanity check runs and the parents, ids and transitions of the original and the
 * copy are asserted. The parser type in the shared Configuration singleton is set to SCXML for the
 * run and put back in a finally block.
 */
package statediagram.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;
import codegen.Configuration;
import codegen.Glue;
import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.SanityCheck;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.parser.SCXMLImportParser;

/** Copy of a state with renaming and paste beside the original, as the model tree does it. */
class CreateCopyOfDocumentTest {

	@TempDir
	File dir;

	@Test
	void copyOfAStateWithTransitionsAndAChoicePastedBesideTheOriginalPassesTheSanityCheck() throws Exception {
		// Configuration is one shared instance; user properties are read only when no property
		// object has been loaded yet.
		Configuration cfg = Configuration.getInstance();
		if (cfg.getPropertyObject() == null)
			cfg.readUserSpecificProperties();
		// Saved so the finally block can restore it, otherwise later tests in the same JVM would
		// keep parsing with SCXML.
		Configuration.ParserType oldParser = cfg.getParserType();
		try {
			cfg.setParserType(Configuration.ParserType.SCXML);
			Glue glue = new Glue();
			glue.parseInputFile(CodegenProcess.resource("models/copy_choice.xml", dir).getPath());
			Model model = glue.getModel();

			// copy_state: export, rename, to the clipboard as text
			ScXmlGen scxmlgen = new ScXmlGen();
			Document doc = scxmlgen.exportFromState(model, model.getStateFromName("Work"), new ArrayList<Choice>());
			CreateCopyOfDocument copy = new CreateCopyOfDocument();
			// A cancelled prompt gives null: the copy is refused and the document left as it is
			assertThrows(Exception.class, () -> copy.createCopyOfElements(doc.getRootElement(), null));
			// The refused call must leave the exported names untouched, so Work still carries its
			// original Name attribute.
			assertTrue(scxmlgen.getXMLStringFromDocument(doc).contains("Name=\"Work\""));
			copy.createCopyOfElements(doc.getRootElement(), "Twin_");
			String clipboard = scxmlgen.getXMLStringFromDocument(doc);
			// A fresh instance reports the prefix given last, so the prefix is held outside the
			// instance that received it.
			assertEquals("Twin_", new CreateCopyOfDocument().getRenamingPrefix());

			// paste_state into Main, the parent of Work
			Document pasted = new SAXBuilder().build(new StringReader(clipboard));
			State main = (State) model.getStateFromName("Main");
			// The pasted elements become children of Main, next to the original Work, so original
			// and copy share one scope.
			new SCXMLImportParser().importIntoState(pasted, model, model, main);

			// The clipboard text is the failure message, so a failing check shows the exact XML
			// that was pasted.
			assertDoesNotThrow(() -> new SanityCheck(model).check(SanityCheck.SANITY_CHECKS.ALL), clipboard);
			for (String name : new String[] { "Work", "Twin_Work" })
				assertEquals(main, model.getStateFromName(name).getParent(), name);
			IState ready = model.getStateFromName("Twin_Ready");
			IState busy = model.getStateFromName("Twin_Busy");
			Choice check = model.getChoiceWithId("Twin_Check");
			assertEquals(model.getStateFromName("Twin_Work"), ready.getParent());
			assertNotNull(check);
			assertNotNull(model.getChoiceWithId("Check"));
			// references inside the copy follow the renaming, those leaving it keep the original
			assertTrue(hasTransition(model, ready.getId(), check.getId(), "evGo"), clipboard);
			assertTrue(hasTransition(model, busy.getId(), ready.getId(), "evDone"), clipboard);
			assertTrue(hasTransition(model, "Twin_Work", "Idle", "evStop"), clipboard);
		} finally {
			cfg.setParserType(oldParser);
		}
	}

	/**
	 * Scans the read-only transition list and compares the from and to ids as plain strings; the
	 * event is compared with event.equals, so a transition without an event never matches.
	 */
	private static boolean hasTransition(Model model, String from, String to, String event) {
		for (Transition t : model.getTransitions().getReadOnly()) {
			if (t.getFromId().equals(from) && t.getToId().equals(to) && event.equals(t.getEvent()))
				return true;
		}
		return false;
	}
}
