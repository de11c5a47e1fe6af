/*
 * Maps a dataset to a derived dataset, such as a selection of instances.
 */
package selnevo.filtering;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;

public interface ICDataFilter {

	public ICData filter(ICData data) throws ICParameterException;

}
