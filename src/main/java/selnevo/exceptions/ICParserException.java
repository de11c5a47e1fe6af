package selnevo.exceptions;

/**
 * Class for the parser exceptions
 * 
 */
public class ICParserException extends ICException {

	/**
	 * No message and no cause.
	 */
	public ICParserException() {
		super();
	}

	/**
	 * 
	 * @param message :
	 */
	public ICParserException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause :
	 */
	public ICParserException(Throwable cause) {
		// Wraps an underlying failure as a parser error.
		super(cause);
	}

	/**
	 * 
	 * @param message :
	 * @param cause :
	 */
	public ICParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
