package codegen;

/**
 * Tells which operating system the program runs on.
 */
public class OperatingSystem {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
