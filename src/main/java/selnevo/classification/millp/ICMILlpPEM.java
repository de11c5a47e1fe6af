package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Labels each bag with its single most probable labelling that fits the bag's class counts.
 */
public class ICMILlpPEM extends ICMILlpEM{

	public ICMILlpPEM(ICBNC model, double threshold, int maxIt, int maxParamIt) {
		super(model, threshold, maxIt, maxParamIt);
	}

	@Override
	public void classify(ICDataMILlp dataset) throws ICParameterException {
		if(dataset.getClassIndexes() == null) throw new ICParameterException("No class index defined");
		_dataMILlp = dataset;
		_data = dataset;
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
		for(int i=0; i < _dataMILlp.numBags(); i++){
			setIndividualLabelsBag(i);
		}
	}

	/**
	 * Enumerates the distinct labellings of the bag in lexicographic order, keeping the one with
	 * the highest product of class probabilities.
	 */
	protected void setIndividualLabelsBag(int iBag) throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		ArrayList<Integer> _tagsBagPerm = bag.getTagsDist();
		int nPerm = numPermutations(_tagsBagPerm);		
		int nBag = bag.length();
		double[][] dist = new double[nBag][_tagsBagPerm.size()];
		int first = bag.getFirst();

		for(int i=0; i < nBag; i++){
			dist[i] = _model.classDistribution(_dataMILlp.instance(first+i));
			for(int j=0; j<dist[i].length; j++)
				dist[i][j] = Math.log10(dist[i][j]);
		}

		// La primera permutacion posible es ordenado por las clases
		int _actPerm[] = new int[nBag]; 
		double aux=0.0;
		int h=0;
		for(int i=0; i < _tagsBagPerm.size(); i++){
			int val = _tagsBagPerm.get(i);
			for(int j=0; j<val; j++){
				aux += dist[h][i];
				_actPerm[h++] = i;
			}
		}

		int bestPerm[] = new int[bag.length()];
		System.arraycopy(_actPerm, 0, bestPerm, 0, bag.length());
		// The starting labelling is the best one until a strictly higher score is found.
		double scoreBestPerm = Math.pow(10.0, aux);

		do {
			double wei = Math.pow(10.0, aux);
			if(wei > scoreBestPerm){
				scoreBestPerm = wei;
				System.arraycopy(_actPerm, 0, bestPerm, 0, bag.length());
			}

			nPerm--;
			// Encontrar el mayor i tal que _actPerm[i] < _actPerm[i + 1].
			// Si no existe ese i, entonces la actual es la ultima permutacion
			int i=nBag - 2;
			while((i >= 0) && (_actPerm[i] >= _actPerm[i + 1])){
				i--;
			}
			if(i == -1){ // is the last permutation
				break;
			}

			// Encontrar el mayor subindice j > i tal que N[j] > N[i]
			int x = _actPerm[i];
			int j=nBag-1;
			while((j > i) && (_actPerm[j] <= x)){
				j--;
			}

			// Intercambiar el valor de N[i] por el de N[j]
			int[] prev = new int[nBag];
			System.arraycopy(_actPerm, 0, prev, 0, nBag);
			_actPerm[i] = _actPerm[j];
			_actPerm[j] = x;

			// Ahora invertir el orden de los elementos desde i+1 hasta el ultimo
			Arrays.sort(_actPerm, i+1, nBag);

			// Adjusts the running score only where the new labelling differs from the previous
			// one.
			for(j=i; j<nBag; j++){
				if(_actPerm[j]!=prev[j]){
					aux -= dist[j][prev[j]];
					aux += dist[j][_actPerm[j]];
				}
			}
		} while (nPerm > 0);
		for(int i=0; i<_actPerm.length; i++) 
			_data.instance(bag.getFirst()+i).setAttValue(_classIndex,bestPerm[i]);		
	}
}
