package statediagram.graphicaleditor;

/**
 * Checks names of states, choices and regions entered in the editor. The names become identifiers
 * in the generated code, so only ASCII letters, digits and '_' are allowed, and the first
 * character must not be a digit.
 */
public class StateNameValidator {

    /**
     * @return true if the name is not null, not empty, has no whitespace, no special characters
     *         and does not start with a digit
     */
    public boolean isValid(String name) {
        if (name == null || name.isEmpty())
            return false;
        if (containsWhitespace(name))
            return false;
        if (containsSpecialChar(name))
            return false;
        if (firstCharIsFigure(name))
            return false;
        return true;
    }

    /**
     * @return true if any character of the name is whitespace (blank, tab, line break, ...)
     */
    public boolean containsWhitespace(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (Character.isWhitespace(name.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * @return true if the name holds a character other than an ASCII letter, a digit or '_'.
     *         Whitespace counts as special character too.
     */
    public boolean containsSpecialChar(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            if (!allowed)
                return true;
        }
        return false;
    }

    /**
     * @return true if the first character is a digit; false for an empty name
     */
    public boolean firstCharIsFigure(String name) {
        if (name.isEmpty())
            return false;
        char c = name.charAt(0);
        return c >= '0' && c <= '9';
    }
}
