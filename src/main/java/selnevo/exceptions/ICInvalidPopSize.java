package selnevo.exceptions;

/**
 * Class exceptions meaning that the pop size is invalid
 * 
 */
public class ICInvalidPopSize extends ICException {

	/**
	 * 
	 * @param msg :
	 */
	public ICInvalidPopSize(String msg) {
		// The message describes why the population size was rejected.
		super(msg);
	}
}
