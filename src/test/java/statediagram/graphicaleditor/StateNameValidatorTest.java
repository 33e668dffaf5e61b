/*
 * Checks StateNameValidator's overall isValid against valid and invalid names, then each single
 * rule on its own: whitespace, special characters including non-ASCII letters, and a leading
 * digit.
 */
package statediagram.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Names of states, choices and regions become identifiers in the generated code. */
class StateNameValidatorTest {

	private final StateNameValidator v = new StateNameValidator();

	@Test
	void identifierLikeNamesAreValidAndAllOthersAreNot() {
		for (String name : new String[] { "Idle", "state_2", "_hidden", "Copy_", "x" })
			assertTrue(v.isValid(name), name);
		// null, the empty string and a lone digit are rejected as well; grün fails because ü
		// counts as a special character.
		for (String name : new String[] { null, "", "two words", "tab\there", "end\n", "a-b", "a.b", "grün", "1st", "9" })
			assertFalse(v.isValid(name), String.valueOf(name));
	}

	@Test
	void eachRuleReportsItsOwnFault() {
		assertTrue(v.containsWhitespace("a b"));
		assertFalse(v.containsWhitespace("a_b"));
		assertTrue(v.containsSpecialChar("a$b"));
		assertTrue(v.containsSpecialChar("grün"));
		assertFalse(v.containsSpecialChar("A_z09"));
		assertTrue(v.firstCharIsFigure("0a"));
		assertFalse(v.firstCharIsFigure("a0"));
		// An empty string has no first character, so it is not reported as starting with a digit.
		assertFalse(v.firstCharIsFigure(""));
	}
}
