/*
 * Monte Carlo variant of the bag EM: instead of enumerating every assignment of a bag's class
 * counts, it runs a Metropolis chain that proposes swapping the classes of two rows with different
 * labels, which keeps the counts fixed. Training sets each copy's weight to the fraction of
 * post-burn-in samples giving its row that class. Classification keeps the highest-scoring
 * assignment seen and writes it into the dataset.
 */
package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;


public class ICMILlpMCEM extends ICMILlpEM{
	
	/**
	 * Proposals run and discarded before sampling.
	 */
	int _burnIn;
	
	/**
	 * Proposals whose states are counted; also the divisor of the estimated weights.
	 */
	int _nIters;
	
	public ICMILlpMCEM(ICBNC model, double threshold, int maxIt,int maxParamIt, int burn, int nIters){
		super(model, threshold, maxIt, maxParamIt);
		_burnIn = burn;
		_nIters = nIters;
	}
	
	@Override
    public void classify(ICDataMILlp dataset) throws ICParameterException {
        if (dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        // Points the shared fields at the dataset being classified, so labels are written into it.
        this._dataMILlp = dataset;
        this._data = dataset;
        this._classIndex = dataset.getClassIndexes().get(0);
        this._classCardinality = dataset.attribute(this._classIndex).getAttCardinality();
        for (int i = 0; i < this._dataMILlp.numBags(); i++) {
            setIndividualLabelsBag(i);
        }
    }
	
	protected void setIndividualLabelsBag(int iBag) throws ICParameterException{

		ICBagMILlp bag = this._dataMILlp.getBag(iBag);
		
		// Starting assignment from the bag; pa is its natural-log score.
		double[] perm = bag.getRandomClassValues();
		double pa = 0;
		double pb = 1;
		int total, iA, iB;
		int[] tags = new int[bag.getTagsDist().size()];
		for(int i=tags.length-1;i>=0;i--)
			tags[i] = bag.getTagsDist().get(i).intValue();
		
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();
		for(int i=0;i<bag.length();i++){
			dist[i] = this._model.classDistribution(this._dataMILlp.instance(first+i));
			pa += Math.log(dist[i][(int)perm[i]]);
		}
		
		double[] bestPerm = new double[perm.length];
		System.arraycopy(perm,0,bestPerm,0,perm.length);
		double maxp = pa;
		
		// Full bags keep the starting assignment without sampling.
		if (!bag.isFull()) {
			for(int h=0;h<_burnIn+_nIters;h++){
				total = bag.length();
				// iB is drawn among rows whose class differs from iA's by skipping same-class
				// rows, which needs exactly tags[c] rows holding each class c. E.g. perm 0 0 1 1,
				// iA of class 0: total 2, draw 1 skips rows 0 and 1 and lands on row 3.
				iA = (int)Math.floor(Math.random()*total);

				total -= tags[(int)perm[iA]];
				iB = (int)Math.floor(Math.random()*total);
				for(int i=0;i<=iB;i++)
					if(perm[i]==perm[iA])
						iB++;

				// Score after swapping the two rows' classes, obtained from pa by replacing only
				// their two terms.
				pb = pa - Math.log(dist[iA][(int)perm[iA]]) - Math.log(dist[iB][(int)perm[iB]]) + Math.log(dist[iA][(int)perm[iB]]) + Math.log(dist[iB][(int)perm[iA]]);
				
				// Metropolis acceptance: better assignments are always taken, worse ones with
				// probability exp(pb - pa).
				if(Math.random() <= Math.min(1,Math.exp(pb-pa))){
					pa = pb;
					
					double aux = perm[iB];
					perm[iB] = perm[iA];
					perm[iA] = aux;
					
					// The best accepted assignment is the one written below.
					if(pa > maxp){
						maxp = pa;
						System.arraycopy(perm,0,bestPerm,0,perm.length);
					}
				}
			}
		}
		
		for(int j=0;j<bag.length();j++)
			_data.instance(bag.getFirst()+j).setAttValue(this._classIndex,bestPerm[j]);
	}
	
	
	/**
	 * Training E step: same chain, but after burn-in it counts how often each row holds each
	 * class.
	 */
	@Override
    protected void setLabelsBag(int iBag) throws ICParameterException{
		
		ICBagMILlp bag = this._dataMILlp.getBag(iBag);
		
		double[] perm = bag.getRandomClassValues();
		double pa = 0;
		double pb = 1;
		int total, iA, iB;
		int[][] counts = new int[bag.length()][bag.getTagsDist().size()];
		int[] tags = new int[bag.getTagsDist().size()];
		for(int i=tags.length-1;i>=0;i--)
			tags[i] = bag.getTagsDist().get(i).intValue();
		
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();
		for(int i=0;i<bag.length();i++){
			dist[i] = this._model.classDistribution(this._dataMILlp.instance(first+i));
			pa += Math.log(dist[i][(int)perm[i]]);
		}
		
		for(int h=0;h<_burnIn;h++){
			total = bag.length();
			iA = (int)Math.floor(Math.random()*total);
			
			total -= tags[(int)perm[iA]];
			iB = (int)Math.floor(Math.random()*total);
			for(int i=0;i<=iB;i++)
			if(perm[i]==perm[iA])
				iB++;
			
			pb = pa - Math.log(dist[iA][(int)perm[iA]]) - Math.log(dist[iB][(int)perm[iB]]) + Math.log(dist[iA][(int)perm[iB]]) + Math.log(dist[iB][(int)perm[iA]]);
			
			if(Math.random() <= Math.min(1,Math.exp(pb-pa))){
				pa = pb;
				
				double aux = perm[iB];
				perm[iB] = perm[iA];
				perm[iA] = aux;
			}
		}
		
		
		for(int h=0;h<_nIters;h++){
			total = bag.length();
			iA = (int)Math.floor(Math.random()*total);
			
			total -= tags[(int)perm[iA]];
			iB = (int)Math.floor(Math.random()*total);
			for(int i=0;i<=iB;i++)
			if(perm[i]==perm[iA])
				iB++;
			
			pb = pa - Math.log(dist[iA][(int)perm[iA]]) - Math.log(dist[iB][(int)perm[iB]]) + Math.log(dist[iA][(int)perm[iB]]) + Math.log(dist[iB][(int)perm[iA]]);
			
			if(Math.random() <= Math.min(1,Math.exp(pb-pa))){
				pa = pb;
				
				double aux = perm[iB];
				perm[iB] = perm[iA];
				perm[iA] = aux;
			}
			// Counted every iteration, accepted or not, so a rejected proposal counts the current
			// state again.
			for(int j=0;j<perm.length;j++)
				counts[j][(int)perm[j]]++;
		}
		
		for (int i = 0; i < perm.length; i++) {
			for (int j = 0; j < tags.length; j++) {
				// E.g. with 100 iterations, a row holding class 1 in 70 samples gets weight 0.7 on
				// its class-1 copy.
				this._unlabelledInstances.get(bag.getFirst() + i).get(j).setWeight((double)counts[i][j] / (double)(this._nIters));
			}
		}
	}
}
