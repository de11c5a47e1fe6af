/*
 * Builds network parameters without counting data: for every attribute and every parent
 * configuration it draws one probability vector from a Dirichlet distribution, then wraps the
 * resulting tables in an ICFreqEstimator. Dirichlet parameters come either as a full array,
 * checked against attribute and parent cardinalities, or as one value that each call spreads into
 * a freshly shaped array, overwriting _dirichletParams. The data supplies only the attribute list
 * and cardinalities.
 */
package selnevo.estimation.bnetparams;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICDirichletDistribution;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICFreqEstimator;

public class ICBNetRandomParamLearner implements ICBNetParamLearner {
	private double[][][] _dirichletParams = null;
	/**
	 * NaN marks the full-array mode; any other value selects the single-value mode.
	 */
	private double _dirichletParam = Double.NaN;
	
	//The parameters of the Dirichlet will be "_dirichletParams[var][parent config][var value]"
	public ICBNetRandomParamLearner(double[][][] dirichletParams) {
		_dirichletParams = dirichletParams;
	}
	
	//The parameters of the Dirichlet will have this same value "_dirichletParam" of arity "actual variable cardinality"
	public ICBNetRandomParamLearner(double dirichletParam) {
		_dirichletParam = dirichletParam;
	}
	
	@Override
	public ICFreqEstimator getParameters(ICData data, int[][] parentList) throws ICParameterException {
		
		if(!Double.isNaN(_dirichletParam)) {
			_dirichletParams = new double[data.getAttList().size()][][];
		}else if(_dirichletParams.length != data.getAttList().size()) {
			throw new ICParameterException("The attribute list and the parameters for the dirichlet distributions are not compatible");
		}
		
		double[][][] cpd = new double[data.getAttList().size()][][];
		for(int a=0; a<_dirichletParams.length; a++) {
			// parValues becomes the number of parent configurations, the product of parent
			// cardinalities; for example, parents with 2 and 3 values give 6 rows, and no parents
			// gives 1.
			int parValues = 1, attCard = 1;
			
			if(parentList[a]!=null) {
				for(int p=0; p<parentList[a].length; p++) {
					parValues *= data.getAttList().get(parentList[a][p]).getAttCardinality();
				}
			}
			attCard = data.getAttList().get(a).getAttCardinality();
			
			if(!Double.isNaN(_dirichletParam)) {
				_dirichletParams[a] = new double[parValues][attCard];
			}else if(_dirichletParams[a].length!=parValues){
				throw new ICParameterException("The attribute list and the parameters for the dirichlet distributions are not compatible");
			}
			
			cpd[a] = new double[parValues][data.getAttList().get(a).getAttCardinality()];
			
			for(int p=0; p<_dirichletParams[a].length; p++) {
				if(!Double.isNaN(_dirichletParam)) {
					for(int v=0; v<_dirichletParams[a][p].length; v++) {
						_dirichletParams[a][p][v] = _dirichletParam;
					}
				}else if(_dirichletParams[a][p].length!=attCard) {
					throw new ICParameterException("The attribute list and the parameters for the dirichlet distributions are not compatible");
				}
				
				ICDirichletDistribution dirichlet = new ICDirichletDistribution(_dirichletParams[a][p]);
				try {
					// A failed draw is only printed, so that row of cpd keeps the zeros it was
					// created with.
					cpd[a][p] = dirichlet.getSample();
				} catch (ICException e) {
					e.printStackTrace();
				}
			}
		}
		
		return new ICFreqEstimator(data.getAttList(),parentList,cpd);
	}
}
