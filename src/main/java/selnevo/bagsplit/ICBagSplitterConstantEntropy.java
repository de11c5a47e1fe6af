/*
 * Builds constant-size bags from ordered instances, then raises the mean per-bag entropy by
 * randomly swapping instances that have different class values across bags, until the mean reaches
 * a target fraction of the whole dataset's entropy. A swap is scored on new bag objects built from
 * the two bags. It is committed only when it increases the mean.
 */
package selnevo.bagsplit;

import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterConstantEntropy implements ICBagSplitter{
	private int _prevSize;
	private int _bagSize;
	private double _rndness;
	
	public ICBagSplitterConstantEntropy(int ps,int bs,double rnd){
		_prevSize=ps;
		_bagSize=bs;
		_rndness=rnd;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		// This is the target, e.g. _rndness 0.5 with dataset entropy 0.8 gives 0.4, and the loop
		// below ends only once the mean reaches it.
		double rnd=_rndness*dataset.entropy();
		
		//Initially it orders the instances and divides them into constant-size bags
		ICBagMILlp bagA;
		ICBagMILlp bagB;
		dataset.orderInstances();
		dataset.constantBags(_prevSize,_bagSize);
		
		double vA,vB;
		double nent;
		double entropy;
		int bA,bB;
		int a,b;
		int i;
		int dataSize=dataset.numInstances();
		
		entropy=0;
		for(i=0;i<dataset.numBags();i++){
			entropy+=dataset.getBag(i).entropy();
		}
		// The mean of the per-bag entropies is the quantity compared with the target.
		entropy/=dataset.numBags();
		
		while(entropy<rnd){
			a=(int)Math.floor(dataSize*Math.random());
			b=(int)Math.floor(dataSize*Math.random());
						
			vA=(dataset.instance(a).getAttValue(
					dataset.getClassIndexes().get(0)));
			vB=(dataset.instance(b).getAttValue(
					dataset.getClassIndexes().get(0)));
			
			if(vA!=vB){
				bA=dataset.whichBag(a);
				bB=dataset.whichBag(b);
				
				// A swap inside one bag leaves its entropy unchanged, so such draws are skipped.
				if(bA==bB) continue;
				
				bagA=new ICBagMILlp(dataset.getBag(bA));
				bagB=new ICBagMILlp(dataset.getBag(bB));
				
				// Subtract the two bags' old share of the mean here, then add their new share
				// after the trial swap.
				nent=entropy-((bagA.entropy()+bagB.entropy())/dataset.numBags());
				
				bagA.addInstance(vB);
				bagA.delInstance(vA);
				bagB.addInstance(vA);
				bagB.delInstance(vB);
				
				nent+=((bagA.entropy()+bagB.entropy())/dataset.numBags());
				
				// On acceptance, the bags, the instance order and the running mean are all
				// updated.
				if(nent>entropy){
					dataset.setBag(bA,bagA);
					dataset.setBag(bB,bagB);
					dataset.swapInstances(a,b);
					entropy=nent;
				}
			}
		}
		return dataset;
	}
}
