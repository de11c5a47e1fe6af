/*
 * Builds constant-size bags from ordered instances, then performs exactly _rndness random instance
 * swaps, so that parameter sets how far the initial ordering is scrambled.
 */
package selnevo.bagsplit;

import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

public class ICBagSplitterConstantRnd implements ICBagSplitter{
	private int _prevSize;
	private int _bagSize;
	private int _rndness;
	
	public ICBagSplitterConstantRnd(int ps,int bs,int rnd){
		_prevSize=ps;
		_bagSize=bs;
		_rndness=rnd;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		//Initially it orders the instances and divides them into constant-size bags
		
		dataset.orderInstances();
		dataset.constantBags(_prevSize,_bagSize);
		
		double vA,vB;
		int bA,bB;
		int a,b;
		int i;
		int dataSize=dataset.numInstances();
	
		for(i=0;i<_rndness;i++){
			a=(int)Math.floor(dataSize*Math.random());
			b=(int)Math.floor(dataSize*Math.random());
						
			vA=(dataset.instance(a).getAttValue(
					dataset.getClassIndexes().get(0)));
			vB=(dataset.instance(b).getAttValue(
					dataset.getClassIndexes().get(0)));
			
			if(vA!=vB){
				bA=dataset.whichBag(a);
				bB=dataset.whichBag(b);
				
				// Only a swap across bags between differing class values changes what bags hold,
				// so each bag's class values are adjusted in place through getBag.
				if(bA!=bB){
					dataset.getBag(bA).addInstance(vB);
					dataset.getBag(bA).delInstance(vA);
					dataset.getBag(bB).addInstance(vA);
					dataset.getBag(bB).delInstance(vB);
				}
				
			}
			// The instances are swapped on every iteration, even when a and b share a class or a
			// bag, or are the same index.
			dataset.swapInstances(a,b);
		}
		return dataset;
	}
}
