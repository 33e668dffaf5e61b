package tools;

import codegen.Configuration;

import java.nio.file.Paths;

/**
 * \defgroup tools Various tools
 * @{
 * This group contains various tools used by other projects: </br></br>
 */

	/**
	 * single tools which can be called from all other projects.
	 *
	 */
	public class StringTools {
		
		/** 
		 * get one line from the text passed by parameter.
		 * 
		 * @param text  the text which should be checked. Its allowed to have more lines. Only the first line is in the return string
		 * @return one line of text, ending with '\n' if the text contained a line break
		 */
		public static String readline(String text)
		{
			// Only '\n' ends a line, and '\r' is copied. Text without '\n' is returned whole, and
			// empty text gives "".
			String rc = "";
			for(int i=0; i<text.length(); i++) {
				if (text.charAt(i) != '\n') { 
					rc = rc + text.charAt(i);
				}
				else {
					if (text.charAt(i) == '\n') {
						rc += '\n';
					}
					break;
				}
			}
			return rc;
		}

		
		/** 
		 * remove all '\n' characters from a string.
		 * 
		 * @param text  the text which should be converted.
		 * @return the text without '\n' characters
		 */
		public static String removeCRLFold(String text) {
			// Only '\n' is removed, so '\r' characters remain.
			String result = "";
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != '\n') { 
					result += text.charAt(i);
				}
			}
			return result;
		}
		
		/**
		 * change EOL escape sequence in all input text.
		 * @param input is the string which looks maybe a couple of possible EOLS
		 * @return the String with changed line end escape sequence from all to one type (\n)
		 */
		public static String changeEolEscapeSequence(String input) {
			// The configuration is checked before the null test, so null is passed through either
			// way.
			if (Configuration.getInstance().getProcessLineEnd() == false) 
				return input;	//nothing to do
			
			if (input == null) return input;
			
			// The two-character pairs come before the lone "\r" in the alternation, so "a\r\nb"
			// becomes "a\nb" and not two line breaks.
			String s = input.replaceAll("\n\r|\r\n|\r", "\n");
			return  s;
		}
		
		
		/**
		 * extract the file name without path and without extension from the name passed by parameter
		 * @param path the complete path to the file. If path is empty "noname" is returned
		 * @return the name without the extension
		 */
		public static String getFileName(String path) {
			String baseName="";
			String fullName="";
			if (path == null || path.length() == 0) {
				baseName = "noname";
			} else {
				fullName = Paths.get(path).getFileName().toString();
				baseName = fullName;
				// The cut is at the first dot, so "a.b.c" gives "a". Because of pos > 0, a name
				// starting with a dot such as ".cfg" is kept whole.
				int pos = fullName.indexOf(".");
				if (pos > 0) {
					baseName = fullName.substring(0, pos);
				} 
			}
			return baseName;
		}
		
	}

/** @} */
