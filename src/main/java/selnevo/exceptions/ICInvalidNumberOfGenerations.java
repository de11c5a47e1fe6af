package selnevo.exceptions;

/**
 * Class exceptions meaning that the number of Generations is invalid
 * 
 */
public class ICInvalidNumberOfGenerations extends ICException {

	/**
	 * 
	 * @param msg :
	 */
	public ICInvalidNumberOfGenerations(String msg) {
		// The message describes why the number of generations was rejected.
		super(msg);
	}
}
