package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

/**
 * Labels bags by Metropolis sampling over swaps of two labels, which keeps the bag's class counts
 * fixed.
 */
public class ICMILlpPpMCEM extends ICMILlpEM{
	
	int _burnIn;
	int _nIters;
	int _balanc; 
	
	public ICMILlpPpMCEM(ICBNC model, double threshold, int maxIt, int maxParamIt, int burn, int nIters, double balanc) {
		super(model, threshold, maxIt, maxParamIt);
		_burnIn = burn;
		_nIters = nIters;
		// Cut-off on a bag's number of labellings, scaled by the total sample steps; for example
		// burn 100, nIters 400 and balanc 2.0 give 1000.
		_balanc = (int) Math.round((burn+nIters)*balanc); 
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

	protected void setIndividualLabelsBag(int iBag) throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		
		double[] perm = bag.getRandomClassValues();		
		double pa=0, pb=0;

		int[] tags = new int[bag.getTagsDist().size()]; 
		for(int i=tags.length-1; i>=0; i--)
			tags[i] = bag.getTagsDist().get(i);
		
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();		
		for(int i=0; i < bag.length(); i++){
			dist[i] = _model.classDistribution(_dataMILlp.instance(first+i));
			// pa is the log probability of the current labelling, the sum over instances of the
			// logs of their class probabilities.
			pa += Math.log(dist[i][(int)perm[i]]);			
		}

		double maxp = pa;
		double[] bestPerm = new double[perm.length];
		System.arraycopy(perm, 0, bestPerm, 0, perm.length);
		
		if(!bag.isFull()){
			for(int h=0; h<_burnIn+_nIters; h++){
				int total = bag.length();
				int iA = (int)Math.floor(Math.random()*total);
				// The second pick is drawn among the instances whose class differs from that of
				// iA.
				total -= tags[(int)perm[iA]];
				int iB = (int)Math.floor(Math.random()*total);			
	
				// iB has to be at least the index of the next element different to perm[iA]
				for(int i=0; i<=iB; i++){
					if(perm[i]==perm[iA])
						iB++;
				}
				// Swapping two labels changes only two terms, so pb subtracts the old two and adds
				// the new.
				pb=(pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))+Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);			
				
				// Metropolis step: a better labelling is always accepted, a worse one with
				// probability exp(pb-pa).
				if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
					pa = pb;
					double aux = perm[iB];
					perm[iB]=perm[iA];
					perm[iA]=aux;
					if(pa>maxp){
						maxp = pa;
						System.arraycopy(perm, 0, bestPerm, 0, perm.length);
					}
				}	
			}
		}
		for(int j=0; j<bag.length(); j++){
			_data.instance(bag.getFirst()+j).setAttValue(_classIndex,bestPerm[j]);
		}
	}	

	@Override
	protected void completeData() throws ICParameterException{
		for(int i=0; i < _dataMILlp.numBags(); i++){
			if(!_dataMILlp.getBag(i).isFull()){
				long np = _dataMILlp.getBag(i).numPermutations();
				// Few permutations: exhaustive labelling, otherwise sampling
				if(np < _balanc){
					super.setLabelsBag(i);
				}else{
					setLabelsBag(i);
				}
			}
		}
	}

	@Override
	protected void setLabelsBag(int iBag) throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		
		double[] perm = bag.getRandomClassValues();		
		double pa=0, pb=0;

		int[][] counts = new int[bag.length()][bag.getTagsDist().size()];
		int[] tags = new int[bag.getTagsDist().size()]; 
		for(int i=tags.length-1; i>=0; i--)
			tags[i] = bag.getTagsDist().get(i);
		
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();		
		for(int i=0; i < bag.length(); i++){
			dist[i] = _model.classDistribution(_dataMILlp.instance(first+i));
			pa += Math.log(dist[i][(int)perm[i]]);			
		}
		
		// Burn-in phase
		for(int h=0; h<_burnIn; h++){
			int total = bag.length();
			int iA = (int)Math.floor(Math.random()*total);
			total -= tags[(int)perm[iA]];
			int iB = (int)Math.floor(Math.random()*total);			

			// iB has to be at least the index of the next element different to perm[iA]
			for(int i=0; i<=iB; i++){
				if(perm[i]==perm[iA])
					iB++;
			}
			pb=(pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))+Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);			
			
			if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
				pa = pb;
				double aux = perm[iB];
				perm[iB]=perm[iA];
				perm[iA]=aux;
			}	
		}
		
		// Sampling phase: count the class assigned to each instance
		for(int h=0; h<_nIters; h++){
			int total = bag.length();
			int iA = (int)Math.floor(Math.random()*total);
			total -= tags[(int)perm[iA]];
			int iB = (int)Math.floor(Math.random()*total);			

			// iB has to be at least the index of the next element different to perm[iA]
			for(int i=0; i<=iB; i++){
				if(perm[i]==perm[iA])
					iB++;
			}
			pb=(pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))+Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);			
			
			if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
				pa = pb;
				double aux = perm[iB];
				perm[iB]=perm[iA];
				perm[iA]=aux;
			}
			// Every sampling step is counted, including rejected ones, so each instance's counts
			// add up to nIters.
			for(int j=0; j<perm.length; j++)
				counts[j][(int)perm[j]]++;
		}

		for(int i=0; i<perm.length; i++){
			for(int j=0; j<tags.length; j++){
				// Each instance-class pair gets the fraction of sampled labellings that gave that
				// instance that class.
				_unlabelledInstances.get(bag.getFirst()+i).get(j).setWeight((double)counts[i][j]/_nIters);
			}
		}
	}
}
