/*
 * Decides whether the code generator may leave demo mode by reading a license text file, copying
 * its expiry date, enabled features and purchase date lines, and checking a DSA signature over the
 * file's unsigned part plus the version string against a public key read from a classpath
 * resource. checkValidLicense drives this and is the only method here that calls the private date
 * checks. It fills the static date fields, which checkRuntimeWithLicense and checkLicenseTooOld
 * then read, so it must run first. It calls setDemoMode(false) only when the signature verifies
 * and both date checks pass. Two further methods track a trial period by saving a first-start
 * timestamp, one in user preferences and one in a properties file in the home directory.
 */
package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class Licensing {
	
	/**
	 * These bytes are appended after the license text during verification, so a signature only
	 * verifies for this exact version string.
	 */
	private final static String VERSION = "1.x";
	private final static String VERSION_BUILD_TIME = "27.01.2023";
	/**
	 * Built up one character at a time by checkValidLicense; empty means the label was not found,
	 * and a second call would append to the earlier value.
	 */
	private static String EXPIRY_DATE = "";
	private static String LIC_CREATION_DATE = "";

	/**
	 * Reads the resource named default.dat beside this class and decodes it as an X.509-encoded
	 * DSA key through the SUN provider. On any failure it returns null, which makes initVerify in
	 * checkValidLicense throw, so the run stays in demo mode.
	 */
	private PublicKey getPubKey() {
		java.security.PublicKey key = null;
		try {
			InputStream inputStream = this.getClass().getResourceAsStream(
					"default.dat");
			int temp = inputStream.available();
			byte[] buf = new byte[temp];
			int pos = inputStream.read(buf);
			// A single read may return fewer bytes than requested, so the loop keeps reading until
			// temp bytes are in the buffer.
			while (pos != temp) {
				pos += inputStream.read(buf, pos, temp - pos);
			}
			inputStream.close();
			X509EncodedKeySpec ks = new X509EncodedKeySpec(buf);
			KeyFactory kf = KeyFactory.getInstance("DSA", "SUN");
			key = kf.generatePublic(ks);
		} catch (Exception e) {
			System.err.print("Info: Can not find default.dat file\n");
		}
		return key;
	}

	/* converts hex in string format to bin */
	public final byte[] hex2bin(String hexa) {
		// Each byte takes a five-character group whose third and fourth characters are its hex
		// digits; the last group has no trailing separator, hence the +1. Example: "0x1f 0xa0" has
		// 9 characters, so (9+1)/5 = 2 bytes, parsed from "1f" and "a0".
		byte[] in = new byte[(hexa.length() + 1) / 5];
		int i = 0;
		int j = 0;

		while (i < hexa.length()) {
			// The cast wraps values from 128 to 255 into negative bytes, keeping the raw bit
			// pattern.
			byte msb = (byte) Integer.parseInt(hexa.substring(i + 2, i + 4), 16);
			in[j++] = (byte) (msb & 0xff);
			i += 5;
		}
		return in;
	}
	
	/**
	 * Returns true only when today's date, formatted as dd.MM.yyyy, equals the build date plus 60
	 * days; on every other day it returns false, and a build date that fails to parse returns
	 * true.
	 */
	final boolean checkVersionIsExpired() {
		boolean expired = true;
		Date curdate = new Date(); // current date
		Date compdate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		Calendar c = new GregorianCalendar();
		c.setTime(curdate); // Now use today date.

		try {
			c.setTime(sdf.parse(VERSION_BUILD_TIME));
			c.add(Calendar.DATE, 60); // version is valid for 60 days
			String inActive = sdf.format(curdate).toString();
			compdate = c.getTime();
			String currentActive = sdf.format(compdate).toString();
			// Compared as formatted strings, so the time of day plays no part.
			if (inActive.equals(currentActive)) {
				expired = true;
			} else {
				expired = false;
			}
		} catch (ParseException ex) {
			expired = true; // something went wrong
		}
		return expired;
	}
	
	/**
	 * Also returns true when no purchase date was read or when either date fails to parse; both
	 * dates use the dd/MM/yyyy format.
	 */
	private boolean checkLicenseTooOld() {
		boolean expired = true;
		if (Configuration.getInstance().isDebug()) {
			System.out.println("Purchase date found is: " + LIC_CREATION_DATE);
			System.out.println("Oldest allowed purchase date is: "
					+ Configuration.getInstance().getFinalExpiryDate());
		}
		if (LIC_CREATION_DATE.isEmpty()) {
			return true;
		}
		Date dateobj = null;
		Date orderDate = null;

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		try {
			dateobj = df.parse(Configuration.getInstance().getFinalExpiryDate()); // oldest allowed purchase date
			orderDate = df.parse(LIC_CREATION_DATE); // purchase date

			// after() is strict, so a purchase made on the oldest allowed date itself still counts
			// as too old.
			if (orderDate.after(dateobj)) {
				expired = false;
			} else {
				expired = true;
			}
		} catch (ParseException ex) {
			System.out.println("Exception while parsing the a license relevant date. Issue a bug report.");
			expired = true;
		}		
		return expired;
	}

	private boolean checkRuntimeWithLicense() {
		boolean expired = true;
		if (Configuration.getInstance().isDebug()) {
			System.out.println("Expiry date found is: " + EXPIRY_DATE);
		}
		// A missing or unparseable expiry date means the license never expires.
		if (EXPIRY_DATE.isEmpty()) {
			return false; // no expiry date is set --> No checks
		}
		Date curdate = new Date(); // current date
		Date dateobj = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			dateobj = sdf.parse(EXPIRY_DATE);	
			System.out.println("This license expires "+dateobj);
		} catch (ParseException ex) {
			return false;
		}
		if (Configuration.getInstance().isDebug()) {
			System.out.println("Today=" + curdate + " ; Expiry Date = " + dateobj);
		}
		// The parsed expiry date is midnight at the start of that day, so the license already
		// counts as expired during the expiry day itself.
		if (curdate.after(dateobj)) {
			expired = true;
		} else {
			expired = false;
		}
		return expired;
	}

	final boolean checkRuntimeWithoutLicense2() {

		boolean expired = false;
		// The first start time is saved as milliseconds under the key "sila" in the preferences
		// node "sila"; the first call saves it and returns false.
		Preferences prefs = Preferences.userRoot().node("sila");
		String keys[];
		try {
			keys = prefs.keys();
			boolean gefunden = false;
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals("sila")) {
					gefunden = true;
				}
			}
			String tmp = "";

			if (gefunden) {
				tmp = prefs.get("sila", tmp);
				long startTime = Long.valueOf(tmp);
				Calendar now = Calendar.getInstance();
				Date nowdate = new Date();
				now.setTime(nowdate);
				long t = now.getTimeInMillis() - startTime;
				long utimeinsek = t / 1000;
				// 30 days × 86400 seconds = 2592000, the trial length.
				long monat = 2592000l;				
				if (utimeinsek >= monat) {
					expired = true;
				}
			} else {
				Calendar now2 = Calendar.getInstance();
				Date nowdate = new Date();
				now2.setTime(nowdate);
				// Speichern
				prefs.put("sila", Long.valueOf(now2.getTimeInMillis())
						.toString());
			}
		} catch (BackingStoreException e) {
			expired = true;
		}
		return expired;
	}

	/*
	 ** Benutzung als Demoversion, prueft ob seit dem ersten Start
	 ** mindestens 30 Tage vergangen sind. Beim ersten Start wird der
	 ** Startzeitpunkt gespeichert.
	 */

	final boolean checkRuntimeWithoutLicense() {
		// Reads the start time from the ".sila" file in the user's home directory.
		String pfad = System.getProperty("user.home");
		pfad += File.separator;
		pfad += ".sila";
		boolean expired = false;
		try {
			File file = new File(pfad);
			FileInputStream fs = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fs);
			String startTimes = props.getProperty("sila", "");
			long startTime = Long.valueOf(startTimes);

			Calendar now = Calendar.getInstance();
			Date nowdate = new Date();
			now.setTime(nowdate);
			long t = now.getTimeInMillis() - startTime;
			long utimeinsek = t / 1000;
			long monat = 2592000l;
			if (utimeinsek >= monat) {
				expired = true;
			}
		} catch (Exception e) {
			// Any failure while reading, such as a missing file or a missing "sila" key making
			// Long.valueOf("") throw, writes the current time as a new start time and returns
			// false.
			try {
				Properties props = new Properties();
				Calendar now2 = Calendar.getInstance();
				Date nowdate = new Date();
				now2.setTime(nowdate);
				props.put("sila",
						Long.valueOf(now2.getTimeInMillis()).toString());
				File file = new File(pfad);
				OutputStream os = new FileOutputStream(file);
				props.store(os, "Dont't change manually");
			} catch (Exception ex) {
				System.out.println("Error storing properties\n");
				ex.printStackTrace();
			}
		}
		return expired;
	}
	
	/*
	 * Sets and checks all licensing issues.
	 */
	final void checkValidLicense() {
		// Declared outside the try so the catch block can print the path that was tried.
		String licenseFile = "";
		try {
			PublicKey pubKey = getPubKey();

			if (Configuration.getInstance().hasUserDefinedLicenseFile()) {
				licenseFile = Configuration.getInstance()
						.getLicenseFileName();
				MyLogger.myLogger.log(Level.INFO, "User defined license path =" + licenseFile);
			} else {
				licenseFile = System.getProperty("user.home");
				licenseFile = licenseFile + File.separator + "License.txt";
				File f = new File(licenseFile);
				if (!f.exists() || !f.isFile()) {
					URL url = this.getClass()
							.getResource("/codegen/default.cfg");
					String temp = URLDecoder.decode(url.getFile(),
							System.getProperty("file.encoding"));
					if (Configuration.getInstance().isDebug()) {
						System.out.println("url=" + url);
						System.out.println("decodedURL=" + temp);
					}
					// For a URL file part such as "file:/dir/codegen.jar!/codegen/default.cfg",
					// the license becomes "file:/dir/License.txt", and stripping the prefix gives
					// "/dir/License.txt".
					int pos = temp.indexOf("codegen.jar!/codegen/default.cfg");
					String basePath = "";
					if (pos > 0) {
						// we have the jar file
						licenseFile = temp.substring(0, pos) + "License.txt";
						if (licenseFile.startsWith("jar:file:")) {
							licenseFile = licenseFile.substring(9);
						} else if (licenseFile.startsWith("file:")) {
							licenseFile = licenseFile.substring(5);
						}
					} else {
						// not in a JAR file
						basePath = temp.substring(0,
								temp.indexOf("/codegen/default.cfg"));
						// Outside a JAR, License.txt is expected in the directory that holds the
						// codegen folder.
						licenseFile = basePath
								+ System.getProperty("file.separator")
								+ "License.txt";
					}
				}
			}

			InputStream is = null;

			is = new FileInputStream(licenseFile);
			// The whole file is read in one call into a buffer sized by available().
			byte[] b = new byte[is.available()];
			is.read(b);
			String s = new String(b);
			int pos = s.indexOf("Expiry Date");
			String tmp = "";
			if (pos > 0) {
				// The value starts 13 characters after the label: the 11-character "Expiry Date"
				// plus two separator characters, and it runs up to the next line feed. A label at
				// position 0 is skipped because pos must be greater than 0.
				for (int i = pos + 13; s.charAt(i) != 0x0a; i++) {
					EXPIRY_DATE += s.charAt(i);
				}
			}
			pos = s.indexOf("Enabled Features");
			tmp = "";
			if (pos > 0) {
				// Offset 18 is the 16-character label plus two; the features are registered before
				// the signature is checked.
				for (int i = pos + 18; s.charAt(i) != 0x0a; i++) {
					tmp += s.charAt(i);
				}
				Configuration.getInstance().addSpecialFeature(tmp);
			}
			pos = s.indexOf("Purchase Date");
			if (pos > 0) {
				// Offset 15 is the 13-character "Purchase Date" plus two.
				for (int i = pos + 15; s.charAt(i) != 0x0a; i++) {
					LIC_CREATION_DATE += s.charAt(i);
				}
			}

			// Everything before the begin marker is the signed text. If the marker is missing, pos
			// is -1 and substring throws, so the run stays in demo mode.
			pos = s.indexOf("-- Begin Signature --\n");
			String restOfFile = s.substring(0, pos);
			String sig = s.substring(pos);
			sig = sig.substring("-- Begin Signature --\n".length(),
					sig.indexOf("\n-- End Signature --"));
			byte[] cypher = hex2bin(sig);

			byte[] cyphertext = restOfFile.getBytes();

			java.security.Signature dsaS = Signature.getInstance("SHA1withDSA",
					"SUN");
			dsaS.initVerify(pubKey);
			dsaS.update(cyphertext);
			// The verified data is the signed text followed by the version bytes, matching how
			// VERSION binds a license to this build.
			dsaS.update(VERSION.getBytes());

			boolean worked = dsaS.verify(cypher);
			if (worked) {
				// The expiry date is checked before the purchase date; any failure prints a
				// message and leaves demo mode as it was.
				if (checkRuntimeWithLicense()) {
					System.out.println("Your License is expired.");
				} else {
					if (checkLicenseTooOld()) {
						System.out.println("Your License is too old for this VERSION.");
					} else {
						// all OK, we have a valid license for this version						
						Configuration.getInstance().setDemoMode(false);
					}
				}
			} else {
				System.out.println("License invalid.");

			}

			is.close();

		} catch (Exception x) {
			// Reached on any exception, including a missing file, a null key or a line with no
			// line feed after it.
			System.out.println("Can't find the License.txt file or invalid file. Codegen is running in demo mode");
			System.out.println("Expected license file location: "+licenseFile);
		}
	}

}
