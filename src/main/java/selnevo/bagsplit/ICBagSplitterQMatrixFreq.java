/*
 * Distributes instances into a fixed number of new bags so that, for each class value, the share
 * sent to each bag follows one row of the given frequency matrix. Each instance's class value
 * picks a row through whichVal, and assignInstance picks a bag from that row and the running
 * counts. The bags are then flattened into one instance list, with start offsets, to build a new
 * dataset.
 */
package selnevo.bagsplit;

import selnevo.core.ICAttribute;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

public class ICBagSplitterQMatrixFreq implements ICBagSplitter{
	/**
	 * Holds the class values in the row order of _freq, where _freq[v][b] is the target fraction
	 * of value v's instances for bag b.
	 */
	private double[] _values;
	private double[][] _freq; 
	private int _nBags;
	
	public ICBagSplitterQMatrixFreq(double[] values, double[][] fr, int bags){
		_values=values;
		_freq=fr;
		_nBags=bags;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		int att=dataset.getClassIndexes().get(0);
		int card=dataset.getAttList().get(att).getAttCardinality();
		int counts[][]=new int[card][_nBags];
		ArrayList<ArrayList<ICInstance>> dist=new ArrayList<ArrayList<ICInstance>>();
		ArrayList<ICInstance> insts;
		for(int i=0;i<_nBags;i++) dist.add(new ArrayList<ICInstance>());
		int nInsts=dataset.numInstances();
		// These per-value totals are the denominators of the fractions checked in assignInstance.
		int[] nInstsC=new int[card];
		for(int i=0;i<card;i++){ 
			nInstsC[i]= dataset.numInstancesClass(0,_values[i]);
		}
		int val;
		int bag;
		
		insts=dataset.getInstances();
		
		for(int i=0;i<nInsts;i++){
			val=whichVal(dataset.instance(i).getAttValue(att));
			bag=assignInstance(_freq[val],counts[val],nInstsC[val]);
			counts[val][bag]++;
			dist.get(bag).add(insts.get(i));
		}
		
		//Construccion de la estructura ICDataMILlp
		
		ArrayList<ICInstance> nList=new ArrayList<ICInstance>();
		for(int i=0;i<_nBags;i++){
			for(int j=0;j<dist.get(i).size();j++){
				nList.add(dist.get(i).get(j));
			}
		}
		
		ArrayList<ICBagMILlp> nBags=new ArrayList<ICBagMILlp>();
		int acum=0;
		// Each bag starts at the sum of the earlier bag sizes, matching nList order, e.g. sizes 4
		// and 3 give starts 0 and 4.
		for(int i=0;i<_nBags;i++){
		 nBags.add(new ICBagMILlp(dist.get(i),acum,att));
		 acum+=dist.get(i).size();
		}
		
		return new ICDataMILlp(nList,nBags);
	}
	
	/**
	 * Returns the index of the exact match in _values, or -1 if there is none.
	 */
	private int whichVal(double val){
		for(int i=0;i<_values.length;i++){
			if(val==_values[i]){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Picks the first bag, in order, whose fraction after adding this instance stays below its
	 * target, e.g. count 1, total 10, target 0.3 gives 0.2 < 0.3. Failing that, it makes up to 50
	 * random draws per bag and accepts one still below target before adding. Otherwise it throws.
	 */
	private int assignInstance(double[] probs,int[] counts,int total)
		throws ICParameterException {
		int bag;
		for(int i=0;i<probs.length;i++){
			if(((double)(counts[i]+1))/((double)total)<probs[i])
				return i;
		}

		bag=-1;
		
		for(int k=probs.length*50;k>0;k--){
			int index=(int)Math.floor(probs.length*Math.random());
			if(((double)counts[index]/((double)(total)))< probs[index]){
				return index;					
			}	
		}
		throw new ICParameterException("Can not be found a bag to place this instance.");
	}
}
