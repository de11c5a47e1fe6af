/*
 * Gives the empty-structure baseline: every dataset attribute is added as an ICNode and no links
 * are created, so no attribute has parents.
 */
package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;

public class ICIndependentStructureLearner implements ICDAGStructureLearner {

	@Override
	public ICDAG learnStructure(ICData dataset) {
		ICDAG dag = new ICDAG();
		
		for(int index=0; index<dataset.numAttributes(); index++) {
			dag.addNode((ICNode)dataset.getAttList().get(index));
		}
		return dag;
	}

}
