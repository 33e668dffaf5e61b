package codegen;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages provides access to all messages for / from the user. 
 * 
 * All messages are gathered in a singleton object for easier internalization. 
 */
public class Messages {
	
	/**
	 * Holds the last values passed to setLocalization.
	 */
	private static String language = null;
	private static String country = null;
	
	/**
	 * The singleton object for the message handling. 
	 */
	private static Messages messages = null;

	private static Locale currentLocale = null;
	private static ResourceBundle rsc = null;

	
	/**
	 * Provide the singleton object to access any message for the user.
	 */
	public static Messages getInstance() {
		if (messages == null)
			messages =  new Messages();
		return messages;
	}
	
	/**
	 * Protected functionality to ensure singleton functionality.
	 */
	protected Messages() {};
	
	/**
	 * Return a string for a given resource key. 
	 */
	public String getString(String key) {
		// Until setLocalization has run, rsc is null and this call fails.
		return rsc.getString(key);
	}

	public static void setLocalization(String language2, String country2) {
		country = country2;
		language = language2;
		currentLocale = new Locale(language, country);
		// getBundle throws MissingResourceException when no MessageBundle is found for the locale
		// or its fallbacks.
		rsc = ResourceBundle.getBundle("MessageBundle", currentLocale);
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getLanguage() {
		return language;
	}
}
