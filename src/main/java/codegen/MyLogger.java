package codegen;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Holds the process wide logger. Its records go to codegen.log in the temp directory, so that
 * they do not mix with the program's own output.
 */
public class MyLogger {

	public static Logger myLogger = null;

	private static MyLogger instance = null;

	private MyLogger() {
		myLogger = Logger.getLogger("codegen");
		myLogger.setUseParentHandlers(false);
		try {
			FileHandler handler = new FileHandler("%t/codegen.log", true);
			handler.setFormatter(new SimpleFormatter());
			myLogger.addHandler(handler);
		} catch (IOException e) {
			System.err.println("Info: Can not open the log file: " + e.getMessage());
		}
	}

	public static synchronized MyLogger getInstance() {
		if (instance == null)
			instance = new MyLogger();
		return instance;
	}
}
