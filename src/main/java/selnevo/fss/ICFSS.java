package selnevo.fss;

/**
 * This interface defines the main methods of an algorithm to select a subset of features
 *
 */
public interface ICFSS {
	/**
	 * Indexes of the chosen features.
	 */
	public int[] getFeatureSubset();
}
