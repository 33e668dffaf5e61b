package codegen;

/**
 * This exception is the main type of an exception which can appear during codegeneration.
 * It should be caught by a generator and converted to an appropriate output. Hereby it is
 * defined, that this exception type is intended to show a user readable error message
 * which does not reveal the internal cause of an exception.
 *
 */
public class CodegenException extends Exception {
	
	/**
	 * Keep this value fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 7068355839685866702L;
	/**
	 * An additional description to help check the error
	 */
	String additionalInfo;
	/**
	 * A number which specifies the type of error. Used for unit-testing most of the times.
	 */
	int errorCode = 1;

/**
   * Constructs an exception dealing with codegen errors with the specified detail error message
   *
   * @param message The detailed error message
   */
  public CodegenException(String message) {
    // The error code stays at its default of 1, so callers needing a distinct code must use the
    // other constructor or setErrorCode.
    super(message);
  }
  
  /**
   * Constructs an exception dealing with codegen errors with the specified detail error message
   *
   * @param message The detailed error message
   * @param code the error code
   */
  public CodegenException(String message,int code) {
    super(message);
    // Replaces the default code 1, letting tests tell error kinds apart without parsing the
    // message.
    errorCode=code;
  }
  
  /**
   * Sets an additional description to help check the error
   * @param msg the additional description
   */
  public void setAdditionalMessage(String msg)
  {
	  additionalInfo = msg;
  }
  
  /**
   * Gets an additional description to help check the error
   * @return the additional description
   */
  public String getAdditionalMessage()
  {
	  return additionalInfo;
  }
  
  /**
   * Get the error code (intended for JUnit tests mostly)
   * @return the error code
   */
  public int getErrorCode()
  {
	  return errorCode;
  }
  
  /**
   * Set the error code
   * @param val the code
   */
  public void setErrorCode(int val)
  {
	  errorCode = val;
  }
  
  
  
}
