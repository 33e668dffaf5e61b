/*
 * Keeps per-user settings in a Properties file named codegen.cfg in the user's home directory:
 * recent model files, the DotPath or DotPathWin setting, and the license path. loadUserProperties
 * reads the file and pushes any license path into the Configuration singleton. getRecentFileList
 * then turns the numbered recent keys into an in-memory list, and addRecentFile changes that list.
 * saveUserProperties writes the list back as recent1, recent2 and so on, and stores all
 * properties. Loading must happen before the list is read, or the list starts empty.
 */
package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import statediagram.helpers.FileUtilities;

public class UserHomeConfiguration {
	private final Properties userProperties = new Properties();
	
	private final List<String> recentFileList = new ArrayList<String>();
	private static final int  MAX_ENTRIES = 10;
	private static final String recentText = "recent";
	
	public String getPropertiesFilePath() {
		String filename="codegen.cfg";
		String homeDir = System.getProperty("user.home");
		
		return FileUtilities.combinePathAndFilename(homeDir, filename);
	}
	
	
	/**
	 * A missing or unreadable file is ignored, so a first run starts with no properties. Loaded
	 * values are merged into any properties already held.
	 */
	@SuppressWarnings("resource")
	public void loadUserProperties() {
		try {
			String cfgPath = getPropertiesFilePath();
			/* Read the user configuration. */
			File cfgFile = new File(cfgPath);
			try (FileInputStream cfgFileInput = new FileInputStream(cfgFile)) {
				userProperties.load(cfgFileInput);
			}
		} catch (IOException e) {
			/* be silent, dont print anything, because there was no config file! */
		}
		
		// Runs even when no file was found, in which case there is no LicensePath and
		// Configuration is left unchanged.
		copyLicensePath();
	} /* loadUserProperties() */

	
	public void saveUserProperties() {
		int entryCnt = 1;
		for (String filename : recentFileList) {
			// List order becomes key numbering, so the first list entry is stored as recent1.
			userProperties.setProperty(recentText + entryCnt++, filename);
		}
		
		String cfgPath = getPropertiesFilePath();
		
		/* Write the user configuration. */
		File cfgFile = new File(cfgPath);
		
		try (FileOutputStream cfgFileInput = new FileOutputStream(cfgFile)) {
			userProperties.store(cfgFileInput, "Properties");
			cfgFileInput.close();
		} catch (IOException e) {
			/* be silent, dont print anything */
		}
	}


	public List<String> getRecentFileList() {
		
		// Reads keys recent1 through recent11, because addRecentFile lets the list grow to 11
		// entries. Empty values and names already in the list are skipped, so calling this more
		// than once does not add duplicates.
		for (int i = 1; i <= (MAX_ENTRIES + 1); i++) {
			String fileName = userProperties.getProperty(recentText + i);
			
			if (fileName != null && !fileName.isEmpty() && !recentFileList.contains(fileName))
				recentFileList.add(fileName);
		}
		
		return recentFileList;
	} /* getRecentFileList() */

	
	public void addRecentFile(String filename) {
		if (!recentFileList.contains(filename)) {
			// The oldest entry is dropped only once the list already holds more than 10 names. For
			// example, with 11 entries the first is removed and the new name appended, keeping 11.
			if (recentFileList.size() > MAX_ENTRIES) {
				recentFileList.remove(0);
				recentFileList.add(filename);
			}
			else {
				recentFileList.add(filename);
			}
		}
	}


	public void setDotPath(String dotPathWin) {
		if (OperatingSystem.isWindows()) {
			// On Windows the path is stored with each backslash doubled and wrapped in quotes, for
			// example C:\dot becomes "C:\\dot". getDotPath returns that stored form unchanged.
			String escaped = dotPathWin.replace("\\", "\\\\");
			userProperties.setProperty("DotPathWin", "\"" + escaped + "\"");
		}
		else {
			userProperties.setProperty("DotPath", dotPathWin);
		}
	}


	public String getDotPath() {
		if (OperatingSystem.isWindows()) {
			return userProperties.getProperty("DotPathWin");
		}
		else {
			return userProperties.getProperty("DotPath");
		}
	}


	public void setLicensePath(String licensePath) {
		if (OperatingSystem.isWindows()) {
			String escaped = licensePath.replace("\\", "\\\\");
			userProperties.setProperty("LicensePath", "\"" + escaped + "\"");
		}
		else {
			userProperties.setProperty("LicensePath", licensePath);
		}
	}


	public void copyLicensePath() {
		String licensePath = userProperties.getProperty("LicensePath");

		// Only a non-empty path overrides the license file name already set in Configuration, for
		// example by -L.
		if (licensePath != null && !licensePath.isEmpty())
			Configuration.getInstance().setLicenseFileName(licensePath);
	}


	public String getLicensePath() {
		return userProperties.getProperty("LicensePath");
	}
}
