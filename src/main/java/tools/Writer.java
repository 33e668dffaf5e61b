package tools;

import codegen.Configuration;

import java.io.FileWriter;

/**
 * \defgroup tools Various tools
 * @{
 * This group contains various tools used by other projects: </br>
 * In addition to the java tool the code generator contains a set of functions to output the
 * code. This subgroup describes the functionality of the output functions
 */
public class Writer
{
    private FileWriter outfile;

    /* store the machine name for several functions, e.g. unit string */
    private static String machineName;

	/**
	 * initialize Writer instances.
	 * @param rw file rw open for write
	 */
	public void setFileWriter(FileWriter rw)
	{
		outfile = rw;
	}

	/**
	 * set the machine name shared by all Writer instances
	 * @param x the machine name
	 */
	public static void setMachineName(String x)
	{
		machineName = x;
	}

	/*******************************************************************************
	 * OUTPUT FUNCTIONS  *
	 * the string is written to the outfile
	 ********************************************************************************/
	/**
	 * writes a string to the output file. Location
	 * of the output file was setup in a funtion before
	 */
	 private void outString(String s)
	 {
		// Write failures, including a FileWriter that was never set, are only printed and are not
		// passed on to the caller.
		try {
			outfile.write(s);
		}
		catch(Exception e) {
			System.out.println("Internal error in Writer: can write to FileWriter");
		}
	}

	/** write line break
	 *
	 */
	public void writeCR()
	{
		outString("\n");
	}

	/**
	 * returns the machine name shared by all Writer instances
	 * @return the machine name
	 */
	public String getMachineName()
	{
		return this.machineName;
	}

	/**
	 * return character or chracter sequence to make a line break in the target system
	 * @return line break in target dependend format
	 */
	public String getCR()
	{
        return "\n";
	}

	/**
	 * indent a string with spacer at its beginning and <i>after</i> every newline character.
	 * A newline as the last character is not followed by an indent.
	 * @param text is the text that should be indended.
	 * @param count is the number of tabs that should be indented
	 * @param skipLeadingTab if set to yes a tab is not set for the first line
	 * @return if text is null an empty sting is returned
	 */
	public String indent(String text, int count, boolean skipLeadingTab)
	{
        // count is expected to be zero or positive, because the loops below count down until they
        // reach exactly 0.
        if (text == null) return "";

		// start with the first line
        String s = new String("");

		int i; //needed inside of first loop
		for (i = count; (i != 0 && !skipLeadingTab); i--) {
			s += tab(1);
		}

		// and now the other lines (if there ar some)
		for(i=0; i<text.length(); i++) {
			// A '\n' or '\r' in the last position is copied as is, without an indent after it.
			// Anywhere else it is replaced by getCR() plus count tabs.
			if(text.charAt(i) == '\n' && i < text.length()-1 ) {
				s += getCR();
				int k = count;
				while(k-- != 0) {
					s += tab(1);
				}
			} else
			if(text.charAt(i) == '\r' && i < text.length()-1 ) {
				s += getCR();
				int k = count;
				while(k-- != 0) {
					s += tab(1);
				}
			} else {
				s += text.charAt(i);
			}
		}
		return s;
	}

	/**
	 * create a number of tabs or spaces
	 * @param count is the number of positions to jump
	 * @return String with tabs
	 */
    public final String tab(int count)
    {
        // The configuration is read on every call, so changes to Realtab or Tabsize apply to the
        // next tab.
        Configuration ini = Configuration.getInstance();

        String rc = new String();
        // Realtab "no" in any letter case selects spaces. For example, Tabsize 4 and count 2 give
        // 8 spaces. Any other value gives tab characters.
        if(ini.getPropertyObject().getProperty("Realtab").compareToIgnoreCase("no")==0) {
            // use space
			int tabSize = Integer.parseInt(ini.getPropertyObject().getProperty("Tabsize"));
            for(int i=0; i<count; i++) {
				for (int j=0; j<tabSize; j++) {
					rc += " ";
				}
            }
        } else {
			for(int i=0; i<count; i++) {
				rc += "\t";
			}
        }
        return rc;
	}

	/**
	 * write a string to the output file with a number of tabs in front
	 * @param text is the string that should be added. The leading tab is added before this string
	 * @param count is the number of tab positions to jump
	 */
	public void write(String text, int count)
	{
		outString(tab(count) + text); // TODO: check when tab make sense
	}

	/**
	 * write a string to the output file with a number of tabs in front. A line end is added at the end
	 * @param text is the string that should be written.
	 * @param count is the number of tab positions to jump.
	 */
	public void writeln(String text, int count)
	{
		outString(tab(count) + text + getCR());  // TODO: check when tab make sense
	}

	/**
	 * write text to the file.
	 * @param text is the string which should be written
	 */
	public void write(String text)
	{
		outString(text);
	}

	/**
	 * write a string followed by a line break.
	 * @param text is the string that should be written
	 */
	public void writeln(String text)
	{
		outString(text + getCR());
	}

}

/** @} */
