package selnevo.exceptions;

/**
 * Class exceptions meaning that a parameter (a dataset, an index, a value...) is not valid
 * 
 */
public class ICParameterException extends ICException {

	public ICParameterException(String message) {
		super(message);
	}
}
