/*
 * Splits and joins file path strings on the platform File.separator.
 */
package statediagram.helpers;

import java.io.File;

public class FileUtilities {

	/**
	 * With '/' as separator: "/tmp/model.xml" becomes "/model.xml", then "model.xml", then
	 * "model"; only the last dot's suffix is cut.
	 */
	public static String getFilenameWithoutPrefix(String s) {
		if (s == null)
			return "";

		String filename = getFileNameFromFile(s);

		if (filename.startsWith("/"))
			filename = filename.substring(1, filename.length());

		if (filename.contains(".")){
			return filename.substring(0, filename.lastIndexOf("."));
		}else
			return filename;

	}

	/**
	 * The result keeps the leading separator. Without a separator (index -1), or when s is null,
	 * substring throws and s is returned as given.
	 */
	public static String getFileNameFromFile(String s) {
		String filename = null;
		try {
			filename = s
					.substring(s.lastIndexOf(File.separator), s.length());
		} catch (Exception e) {

		}

		if (filename == null)
			return s;

		return filename;
	}

	public static String getPathFromFile(String s) {
		if (s == null)
			return "";

		return s.substring(0, s.lastIndexOf(File.separator));
	}

	public static String combinePathAndFilename(String path, String filename) {
		if (path == null || filename == null)
			return "";
		return path + File.separator + filename;
	}
}
