/*
 * Contract for strategies that group a dataset's instances into bags.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public interface ICBagSplitter{
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException;
}
