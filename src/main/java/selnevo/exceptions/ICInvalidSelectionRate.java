package selnevo.exceptions;

/**
 * Class exceptions meaning that the Selection rate is invalid
 * 
 */
public class ICInvalidSelectionRate extends ICException {

	/**
	 * Constructs an <code>ICInvalidSelectionRate</code> with the
	 * specified detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public ICInvalidSelectionRate(String message) {
		// Carries the detail message up to ICException unchanged.
		super(message);
	}
}
