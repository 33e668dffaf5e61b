/*
 * Holds generator settings: an optional header, and the generation and exit-code modes, which
 * default to "event" and "embedded".
 */
package statediagram.hsmgen;

public class GeneratorFlags {
	static final String eventGenType="event";
	static final String conditionGenType="condition";
	static final String embeddedExitCode="embedded";
	static final String externalExitCode="function";
	static final String functionDecoration="__inline";
	
	public String header = null;
	public String genType = eventGenType;
	public String exitCodeHandling = embeddedExitCode;
}
