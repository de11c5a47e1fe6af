package selnevo.exceptions;

/**
 * Base class of the checked exceptions of the library
 * 
 */
public class ICException extends Exception {

	public ICException() {
		super();
	}

	public ICException(String message) {
		super(message);
	}

	public ICException(Throwable cause) {
		super(cause);
	}

	public ICException(String message, Throwable cause) {
		super(message, cause);
	}
}
