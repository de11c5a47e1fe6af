package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;

/**
 * This class is the implementation of the Tree Augmented Network (TAN) local 
 * search method. This method uses a brute force algorithm to find the next 
 * locally optimal (the best) network structure in the TAN topology space.
 */
public class ICLocalSearchTAN
extends ICLocalSearchBNC{
	/** The next structure range. */
	private int _nextStruct;

	/**
	 * Constructor of the local search algorithm.
	 * 
	 * @param model	The model on which perform the search.
	 * @param data	The data to use to learn the structure.
	 * @param classIndex	The index of the class.
	 */
	public ICLocalSearchTAN(ICBNC model, ICData data, int classIndex){
		super(model, data, classIndex);
		
		_nextStruct = 0;
	}
	
	/**
	 * This method keeps on generating all possible complete search in the TAN 
	 * network space, passing through the available links to add/remove. It 
	 * stops when all possible TAN structures have been explored and returns a 
	 * null object.
	 * 
	 * @return The next link to explore, which eventually ends a TAN search, or
	 * a null object in case all structures have been searched.
	 */
	@Override
	protected int[][] nextLink(){
		// Excludes the class. Each predictive variable has the class plus at most one other
		// parent.
		int nVarPred = _parent.length - 1;
		
		// Enumerates (nVarPred-1)^2 proposals: for each non-root predictor, one alternative parent
		// for each predictor.
		if(_nextStruct < (nVarPred - 1) * (nVarPred - 1)){
			int p, piP, piQ, j;
			
			piQ = _nextStruct % (nVarPred - 1);
			p = _nextStruct / (nVarPred - 1);
			// Moves p past the class and past the root, whose parent list has length 1.
			for(j = 0; j <= p; j++){
				if(j == _classIndex || _parent[j].length == 1){
					p++;
				}
			}
			// The parent that is not the class is the tree parent, which this proposal removes.
			piP = (_parent[p][0] == _classIndex)?_parent[p][1]:_parent[p][0];
			
			// Moves piQ past the class and the current parent, so that the proposed parent differs
			// from both.
			for(j = 0; j <= piQ; j++){
				if(j == _classIndex || j == piP){
					piQ++;
				}
			}
			
			int[][] res = {{piP, p}, {-1, -1}};

			try{
				ICDAG net = new ICDAG(_parent, _nodes);
				net.removeLink(piP, p);
				// If no path exists, the new link cannot close a cycle. Otherwise the tree is
				// reversed by attaching the root to piQ.
				if(p != piQ && net.path(_nodes.get(p), _nodes.get(piQ)) == null){
					res[1][0] = piQ;
					res[1][1] = p;
				}else{
					int root;
					//WARNING!! The error is only reported, not propagated.
					for(root = 0; root < _parent.length && 
								(_parent[root] == null || 
								 _parent[root].length == 2); root++);
					if(root == _parent.length){
						System.err.println("Error en el setNextStructs()" +
								": No root.");
					}
					res[1][0] = piQ;
					res[1][1] = root;
				}
			}catch(ICParameterException ex){
				System.err.println("Error en el setNextStructs(): " +
						"impossible to build a net.");
			}

			_nextStruct++;
			
			return res;
		}
		
		return null;
	}
}
