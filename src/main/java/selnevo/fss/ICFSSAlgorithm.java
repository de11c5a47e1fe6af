package selnevo.fss;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;

/**
 * This interface defines the main methods of an algorithm to select a subset of features
 *
 */
public interface ICFSSAlgorithm extends Runnable{
	/**
	 * This method allows to set the database 
	 * @param data
	 * @throws ICParameterException
	 */
	public void setDatabase(ICData data) throws ICParameterException;

	/**
	 * this method returns the selected attributes as the result of the execution (run() method)
	 * @return
	 */
	public int[] selectedAttributes();
}
