/*
 * Builds a fixed DAG from a given list of links instead of learning one: every dataset attribute
 * becomes a node, then each link, stored as origin and destination attribute indexes, is added in
 * order.
 */
package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICLink;
import selnevo.graphs.ICNode;

import java.util.ArrayList;

public class ICCustomDAGLearner implements ICDAGStructureLearner {
	
	int[][] _links;
	
	public ICCustomDAGLearner(int[][] links) {
		_links = links;
	}
	
	public ICCustomDAGLearner(ArrayList<ICLink> listOfLinks) {
		_links = new int[listOfLinks.size()][2];
		for(int l=0; l<_links.length; l++) {
			_links[l][0] = listOfLinks.get(l).origin();
			_links[l][1] = listOfLinks.get(l).destination();
		}
	}


	@Override
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {
		ICDAG dag = new ICDAG();
		
		for(int index=0; index<dataset.numAttributes(); index++) {
			dag.addNode((ICNode)dataset.getAttList().get(index));
		}
		
		try{
			for(int l=0; l<_links.length; l++) {
				dag.addLink((ICNode)dataset.getAttList().get(_links[l][0]), (ICNode)dataset.getAttList().get(_links[l][1]));
			}
		}catch(ICParameterException e) {
			throw new ICParameterException("The list of links contains cycles!!!");
		}			
		return dag;
	}

}
