package selnevo.fss.scores;

/**
 * This interface defines a method to guide the search on the descriptor 
 * space in order to select a subset of attributes.
 * 
 * The greater value of the function the better the quality of the 
 * subset of attributes is.
 * 
 *
 */
public interface ICFSSScore {

	/**
	 *  returns the score for the subset of attributes that have value true in the subset array
	 */
	public double getScore(boolean [] subset);
}
