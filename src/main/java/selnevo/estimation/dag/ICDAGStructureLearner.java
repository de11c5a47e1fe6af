/*
 * Declares one operation: derive an ICDAG over a dataset's attributes, possibly failing on bad
 * parameters or an unsupported method.
 */
package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;

public interface ICDAGStructureLearner {
	
	public ICDAG learnStructure(ICData dataset) throws ICParameterException, ICInvalidMethodException;


}
