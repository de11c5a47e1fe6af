package selnevo.exceptions;

/**
 * Class exceptions meaning that a method cannot be used on the object it was called on
 * (e.g. asking a numeric attribute for its labels)
 * 
 */
public class ICInvalidMethodException extends ICException {

	public ICInvalidMethodException(String message) {
		super(message);
	}
}
