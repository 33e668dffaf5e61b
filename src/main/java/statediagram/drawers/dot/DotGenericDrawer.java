package statediagram.drawers.dot;

import java.util.List;
import java.util.Set;

import statediagram.model.IState;
import statediagram.model.Region;
import statediagram.model.Transition;

/**
 * Shared helpers for Graphviz DOT drawers: escaping for HTML-like labels and for quoted or record
 * labels, text shortening, and id-based lookups.
 */
public class DotGenericDrawer {
	
/**
 * Inserted once for every \n and every \r in HTML labels, so a \r\n pair gives two breaks;
 * ALIGN="LEFT" left-justifies the line before it.
 */
protected String CRLF = "<br ALIGN=\"LEFT\"/>";

	
	/*
	 * Escaping the input string by replacing the html special chars
	 * 
	 * s : input string
	 * return : escaped string
	 */
	protected final String escapeSpecialCharsHTML(final String s) {
		String tmp = "";
		if (s == null)
			return null;
		
		for (int i=0;i<s.length();i++) {
			if (s.charAt(i)=='&')
				tmp += "&amp;";
			else
			if (s.charAt(i)=='\n')
				tmp += CRLF;
			else
			if (s.charAt(i)=='\r')
				tmp += CRLF;
			else 
			if (s.charAt(i)=='>') 
				tmp += "&gt;";
			else 
			if (s.charAt(i)=='<') 
				tmp += "&lt;";
			else 
			if (s.charAt(i)=='|') 
				tmp += "&brvbar;";
			else
			if (s.charAt(i)=='/') 
				tmp += "&#47;";
			else 
			if (s.charAt(i)=='"') 
				tmp += "&quot;";
			else 
			if (s.charAt(i)=='{') 
				tmp += "&#123;";
			else 
			if (s.charAt(i)=='}') 
				tmp += "&#125;";
			else 
			if (s.charAt(i)=='\\') 
				tmp += "&#92;";
			else 
			if (s.charAt(i)=='\u00a7') 
				tmp += "&#167;";
			else 
			if (s.charAt(i)=='[') 
				tmp += "&#91;";
			else 
			if (s.charAt(i)==']') 
				tmp += "&#93;";
			else
				tmp += s.charAt(i);
		}
		return tmp;
	}
	
	
	/*
	 * Escaping the input string by replacing the Graphviz special chars
	 * 
	 * s : input string
	 * return : escaped string
	 */
	protected String escapeSpecialChars(final String s) {
		String tmp = "";
		if (s == null)
			return null;
		
		for (int i=0;i<s.length();i++) {
			if ((s.charAt(i)=='\n') || (s.charAt(i)=='\r'))
				tmp += "\\l";  // Background: The default is -l-efthand for each line except the last line. This default is overridden for any particular line by using -r-ight or -c-entered -justification character at the end of the line.
			else
			if (s.charAt(i)=='|')
				tmp += "\\|";
			else
			if ((s.charAt(i)=='\\') && (i+1<s.length()) && (s.charAt(i+1)=='n')) {
				tmp += "\\\\n";
				i++;
			} else
			if ((s.charAt(i)=='\\') && (i+1<s.length()) && (s.charAt(i+1)=='r')) {
				tmp += "\\\\r";
				i++;
			} else
			if (s.charAt(i)=='"') 
				tmp += "\\\"";
			else
				tmp += s.charAt(i);
		}
		return tmp;
	}
	

	/**
	 * Cut text
	 * 
	 * @param txt
	 * @param maxLen
	 */
	protected String limitString(final String txt, int maxLen) {
		if (txt == null)
			return null;
		
		// The result may be up to maxLen+3 characters; e.g. "abcdef" with maxLen 4 gives
		// "abcd...".
		if (txt.length()>maxLen)
			return txt.substring(0, maxLen)+"...";
		else
			return txt;
	}
	
	
	/**
	 * Falls back to the id when the state has no name.
	 */
	protected String getCookedName(IState s) {
		if (s.getName()!=null)
			return s.getName();
		else
			return s.getId();
	}
	
	
	protected String getCookedRegionName(Region r) {
		if (r.getName()!=null)
			return r.getName();
		else
			return r.getId();
	}
	
	
	// true if state is in active state list
	protected boolean isActiveState(IState actual, Set<IState> list) {
		// Matches by id, not by identity; list entries with a null id never match.
		for (IState st : list)
			if ((st.getId()!=null) && (st.getId().equals(actual.getId())))
				return true;

		return false;
	}
	
	
	protected boolean isInList(List<Transition> list, Transition t) {
		for (Transition tT : list) {
			if (tT.getId().equals(t.getId()))
				return true;
		}
			
		return false;
	}
	
	
}
