package statediagram.helpers;

/**
 * Escapes text so that it can be placed between the quotes of a C-like string literal.
 */
public class CookedString {

	public static String getCookedString(String s) {
		if (s == null)
			return "";

		StringBuilder cooked = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\':
				cooked.append("\\\\");
				break;
			case '"':
				cooked.append("\\\"");
				break;
			case '\n':
				cooked.append("\\n");
				break;
			case '\r':
				cooked.append("\\r");
				break;
			case '\t':
				cooked.append("\\t");
				break;
			default:
				cooked.append(c);
			}
		}
		return cooked.toString();
	}
}
