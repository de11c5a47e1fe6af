/*
 * Assigns instance-level class labels inside multi-instance bags whose label counts per class are
 * known, using the Bayesian network classifier held in _model. The two initialisation methods give
 * random labels to bags that are not full, learn the model and record its likelihood, structure
 * and parameters. setLabelsBag then relabels a bag by listing every arrangement of its label
 * counts and keeping the one with the highest product of class probabilities. classify applies
 * setLabelsBag to every bag of a new dataset.
 */
package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

public class ICMILlpNPEM extends ICMILlpEM{

	public ICMILlpNPEM(ICBNC model, double threshold, int maxIt, int maxParamIt) {
		super(model, threshold, maxIt, maxParamIt);
	}

	@Override
	public void classify(ICDataMILlp dataset) throws ICParameterException {
		// The first class index is the only one used, both here and in both initialisation
		// methods.
		if(dataset.getClassIndexes() == null) throw new ICParameterException("No class index defined");
		_dataMILlp = dataset;
		_data = dataset;
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
		// Each bag is relabelled against the current _model, and the winning labels are written
		// into the dataset itself.
		for(int i=0; i < _dataMILlp.numBags(); i++){
			setLabelsBag(i);
		}
	}

	@Override
	public double likelihood(ICBNC model) throws ICParameterException{
		// Log-likelihood of the whole dataset held in _data, including any labels guessed so far,
		// summed over instances.
		double res = 0.0;
		ArrayList<ICInstance> labSetInst = _data.getInstances(); 
		for(int i=0; i<labSetInst.size(); i++){
			res += model.getLogProbability(labSetInst.get(i));
		}
		return res;
	}

	@Override
	protected boolean initializationa(ICData dataset) throws ICParameterException{
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
		_data = _dataMILlp = (ICDataMILlp) dataset;
		int modif = 0;
		for(int i=0; i< _dataMILlp.numBags(); i++){
			// Bags for which isFull() is true keep their labels; every other bag receives a random
			// labelling from getRandomClassValues().
			if(!_dataMILlp.getBag(i).isFull()){
				modif++;
				double vals[] = _dataMILlp.getBag(i).getRandomClassValues();
				int first = _dataMILlp.getBag(i).getFirst();
				for(int j=0; j<vals.length; j++){
					// Bag instances sit in consecutive positions starting at getFirst(), so value
					// j belongs to instance first+j.
					_dataMILlp.instance(first+j).setAttValue(_classIndex, vals[j]);
				}
			}
		}

		// The model must be learnt before its likelihood, parent list and CPD are stored as the
		// starting point.
		_model.learn(_data);
		_lastLikelihood = this.likelihood(_model);
		_lastStructure = _model.getParentList();
		_lastParamSet = _model.getCPD();
		if(modif > 0)
			return true;
		else return false;
	}

	@Override
	protected boolean initializationb(ICData dataset) throws ICParameterException{
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
		_data = _dataMILlp = (ICDataMILlp) dataset;
		int modif = 0;
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		int prop[] = new int[_classCardinality];
		for(int i=0; i< _dataMILlp.numBags(); i++){
			if(_dataMILlp.getBag(i).isFull()){
				// prop tallies, per class, the number of instances in full bags; the class is read
				// from the bag's first class value.
				prop[(int)((double)_dataMILlp.getBag(i).getClassValues().get(0))] += _dataMILlp.getBag(i).length();
			}else{
				modif++;
				double vals[] = _dataMILlp.getBag(i).getRandomClassValues();
				int first = _dataMILlp.getBag(i).getFirst();
				for(int j=0; j<vals.length; j++){
					_dataMILlp.instance(first+j).setAttValue(_classIndex, vals[j]);
					indexes.add(first+j);
				}
			}
		}
		// After sorting, prop[0] is the smallest tally, so the test passes only when every class
		// occurs in some full bag.
		Arrays.sort(prop);
		if(prop[0]>0 && modif > 0){
			ICData prov = new ICData(dataset);
			// The model learns from a filtered copy built with the randomly labelled indexes, and
			// _data itself is not changed.
			prov.filterInstances(indexes, true);
			_model.learn(prov);
		}else{
			_model.learn(_data);
		}
		_lastLikelihood = this.likelihood(_model);
		_lastStructure = _model.getParentList();
		_lastParamSet = _model.getCPD();
		if(modif > 0)
			return true;
		else return false;
	}

	@Override
	protected void setLabelsBag(int iBag) throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		ArrayList<Integer> _tagsBagPerm = bag.getTagsDist();
		int nPerm = numPermutations(_tagsBagPerm);		
		int nBag = bag.length();
		double[][] dist = new double[nBag][_tagsBagPerm.size()];
		int first = bag.getFirst();

		for (int i=0; i < nBag; i++){
			// Probabilities become base-10 logs so that the score of a labelling is a sum that can
			// be updated one position at a time.
			dist[i] = _model.classDistribution(_dataMILlp.instance(first+i));
			for(int j=0; j<dist[i].length; j++)
				dist[i][j] = Math.log10(dist[i][j]);
		}

		// The first posible permutation is sorted by class
		int _actPerm[] = new int[nBag]; 
		double aux=0.0;
		int h=0;
		// The start is the lowest arrangement: counts [2,1] give [0,0,1], followed by [0,1,0] and
		// [1,0,0].
		for(int i=0; i < _tagsBagPerm.size(); i++){
			int val = _tagsBagPerm.get(i);
			for(int j=0; j<val; j++){
				aux += dist[h][i];
				_actPerm[h++] = i;
			}
		}

		int bestPerm[] = new int[bag.length()];
		System.arraycopy(_actPerm, 0, bestPerm, 0, bag.length());
		double scoreBestPerm = Math.pow(10.0, aux);

		// Generate all possible permutations (considering repetitions)
		do {
			double wei = Math.pow(10.0, aux);
			// A strict comparison means that among equal scores the earliest arrangement wins.
			if(wei > scoreBestPerm){
				scoreBestPerm = wei;
				System.arraycopy(_actPerm, 0, bestPerm, 0, bag.length());
			}

			nPerm--;
			// Find the largest index i such that _actPerm[i] < _actPerm[i + 1].
			// If no such index exists, then this is already the last permutation.
			int i=nBag - 2;
			while((i >= 0) && (_actPerm[i] >= _actPerm[i + 1])){
				i--;
			}
			if(i == -1){ // is the last permutation
				break;
			}

			// Find the largest index j > i such that N[j] > N[i]
			int x = _actPerm[i];
			int j=nBag-1;
			while((j > i) && (_actPerm[j] <= x)){
				j--;
			}

			// Swap the value of N[i] with that of N[j]
			int[] prev = new int[nBag];
			System.arraycopy(_actPerm, 0, prev, 0, nBag);
			_actPerm[i] = _actPerm[j];
			_actPerm[j] = x;

			// Now reverse the order of all the elements after index i till the last element
			Arrays.sort(_actPerm, i+1, nBag);

			// Positions before i are unchanged, so only the changed positions from i onward swap
			// their old log term for the new one.
			for(j=i; j<nBag; j++){
				if(_actPerm[j]!=prev[j]){
					aux -= dist[j][prev[j]];
					aux += dist[j][_actPerm[j]];
				}
			}
		} while (nPerm > 0);
		// The best arrangement becomes the bag's labels, written from the bag's first instance.
		for(int i=0; i<_actPerm.length; i++) 
			_data.instance(bag.getFirst()+i).setAttValue(_classIndex,bestPerm[i]);		
	}
}
