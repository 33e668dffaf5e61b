package statediagram.simulator2;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Holds the timers created by timer commands, keyed by their id attribute, and runs each command
 * against them.
 */
public class TimerParser {


	/**
	 * Entries are only added by TimerCreate and never removed here, so an id stays taken for the
	 * life of this parser.
	 */
	public Map<String, TimerSimulation> timerAttributes = new HashMap<>();
	
	private static String TIMER_KEYWORD = "@@@";
	
	public static enum Tokens { TimerIncrement,
								TimerDecrement,
								TimerCreate,
								TimerStartCyclic,	
								TimerStartOnce,	
								TimerStop,
								TimerSetTimeout,
								TimerPause,
								TimerResume
		}
	
	/**
	 * parse a text with multiple lines for possible timer commands.
	 * check for given identifiers, call appropriate methods if one is found.
	 * 
	 * @syntax
	 * all timers handled by this class are of the form (example):
	 * 		@@@<TimerCreate timeout_ms="10" event="Event32" id="tim001"/>
	 * 
	 * @param text
	 * @return an information string which can be displayed for the user
	 */
	public String parse(String text) {
		// Each line is handled on its own, and the messages of all lines are joined in line order.
		String result = "";
		Scanner scan = new Scanner(text);
		
		while (scan.hasNextLine()) {
			String x = scan.nextLine();
			x = identifyTimerCommandLine(x);
			if (!x.isEmpty()) {
				result += parseTimerCommandLine(x);
			}
		}
		scan.close();
		
		return result;
	}


	/**
	 * search for a TIMER_KEYWORD.
	 * 
	 * @param text
	 * @return an empty string or the part of the string which follows the TIMER_KEYWORD
	 */
	private String identifyTimerCommandLine(String text) {
		String s = "";
		
		int i = text.indexOf(TIMER_KEYWORD);
		// Only text after the keyword is kept. A line without the keyword yields an empty string
		// and is skipped by parse().
		if (i >= 0) {
			s = text.substring(i + TIMER_KEYWORD.length());
			return s;
		}
		return s;
	}


	/**
	 * parse and execute a single timer command string
	 * 
	 * @syntax 
	 * - <TimerCreate> - timeout_ms and event attributes describe the timer
	 * - <TimerStartCyclic>
	 * - <TimerStartOnce>
	 * - <TimerStop>
	 * - <TimerSetTimeout> - timeout_ms attribute describes a value
	 * - <TimerIncrement> - value_ms attribute describes a value
	 * - <TimerDecrement> - value_ms attribute describes a value
	 * - <TimerPause>
	 * - <TimerResume>
	 *  
	 * @param text
	 * @return an information string which can be displayed for the user
	 */
	private String parseTimerCommandLine(String text) {
		String result = "";
		
		// example could look like this: <TimerCreate timeout_ms="10" event="Event32" id="tim001"/>

		String xml = new String("<?xml version=\"1.0\" encoding=\"utf-8\"?>") + text;	// add xml header
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities
		saxBuilder.setExpandEntities(false);
		// With entity expansion and external entities disabled, the parser does not fetch anything
		// outside the command string.
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		try {

			Document doc = saxBuilder.build(new StringReader(xml));
			Element root =  doc.getRootElement();

			String timerId;
			int timeout_ms;
			String event;
			
			// A missing id attribute gives a null attribute and a NullPointerException, which is
			// reported by the catch below. A blank id is only reported, and processing goes on.
			timerId = root.getAttribute("id").getValue();
			if (timerId.isBlank()) {
				result += "Timer id is missing\n";
			}
			
			// Command names are matched exactly and case-sensitively against the element name.
			if (root.getName().compareTo("TimerCreate") == 0) {
				// Timer Create
				timeout_ms = root.getAttribute("timeout_ms").getIntValue();
				event = root.getAttribute("event").getValue();

				// On a duplicate id the existing timer and its settings are kept unchanged.
				if (timerAttributes.containsKey(timerId)) {
					result += "Timer " + timerId + " already exists. Check your design.\n";
				} else {
					timerAttributes.put(timerId, new TimerSimulation(timeout_ms, event));
					result += "Created timer: timerId=" + timerId  + " timeout=" + timeout_ms + " event=" + event + "\n";

				}
			} else if (root.getName().compareTo("TimerStartCyclic") == 0) {
				if (timerAttributes.containsKey(timerId))
				{
					result += "start timer cyclic: timerId=" + timerId  + "\n";
					timerAttributes.get(timerId).startCyclic();	
				} else {
					result += "Timer " + timerId + "started does not exist.\n";
				}
			} else if (root.getName().compareTo("TimerStartOnce") == 0) {	
				if (timerAttributes.containsKey(timerId))
				{
					result += "start timer acyclic: timerId=" + timerId  + "\n";
					timerAttributes.get(timerId).startOnce();	
				} else {
					result += "Timer started does not exist.\n";
				}
			} else if (root.getName().compareTo("TimerStop") == 0) {
				if (timerAttributes.containsKey(timerId))
				{
					result += "stop timer: timerId=" + timerId  + "\n";
					timerAttributes.get(timerId).stop();	
				} else {
					result += "Timer " + timerId + " stopped does not exist.\n";
				}
			} else if (root.getName().compareTo("TimerSetTimeout") == 0) {
				// For this command and the ones below, an unknown id is ignored without any
				// message, unlike the start and stop commands.
				TimerSimulation timer = timerAttributes.get(timerId);
				if (timer != null) {
					timeout_ms = root.getAttribute("timeout_ms").getIntValue();
					timer.setTimeout(timeout_ms);
					result += "Set timeout: timerId=" + timerId  + " timeout_ms=" + timeout_ms + "\n";
				}
			} else if (root.getName().compareTo("TimerIncrement") == 0) { 
				TimerSimulation timer = timerAttributes.get(timerId);
				if (timer != null) {
					int value_ms = root.getAttribute("value_ms").getIntValue();
					timer.incrementTimeout(value_ms);
					result += "Increment timeout: timerId=" + timerId  + " value_ms=" + value_ms + ". New timeout =" + timer.getTimeout() + "\n";
				}
			} else if (root.getName().compareTo("TimerDecrement") == 0) { 
				TimerSimulation timer = timerAttributes.get(timerId);
				if (timer != null) {
					int value_ms = root.getAttribute("value_ms").getIntValue();
					timer.decrementTimeout(value_ms);
					result += "Decrement timeout: timerId=" + timerId  + " value_ms=" + value_ms + ". new Timeout = " + timer.getTimeout() +"\n";
				}
			} else if (root.getName().compareTo("TimerPause") == 0) {
				TimerSimulation timer = timerAttributes.get(timerId);
				if (timer != null) {
					if (timer.pause()) {
						result += "Timer paused: timerId=" + timerId  + "\n" ;
					} else {
						result += "Timer paused not possible. Timer not started?: timerId=" + timerId  + "\n" ;						
					}
				}
			} else if (root.getName().compareTo("TimerResume") == 0) {
				TimerSimulation timer = timerAttributes.get(timerId);
				if (timer != null) {
					if (timer.resume()) {
						result += "Timer resume: timerId=" + timerId  + "\n" ;
					} else {
						result += "Timer could not be resumed. Not paused before?: timerId=" + timerId  + "\n" ;						
					}
				}
			} else {
				result += "Found unknown command " + root.getName() + " in timer parser\n";
			}
		} catch (JDOMException | IOException | NullPointerException e) {
			result += "Error in parsing a timer command. Parameters missing? Spelling correct?: " + text + "\n";
		}
		
		return result;
	}

}
