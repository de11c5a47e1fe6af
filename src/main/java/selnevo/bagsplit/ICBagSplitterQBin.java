/*
 * In the first of two stratified bags, keeps only instances whose class value equals _value and
 * deletes the rest of that bag's instances.
 */
package selnevo.bagsplit;

import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

public class ICBagSplitterQBin implements ICBagSplitter{
	private double _value;
	
	public ICBagSplitterQBin(double value){
		_value=value;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		dataset.stratifiedBags(2);
		ICBagMILlp bag=dataset.getBag(0);
		int index=dataset.getClassIndexes().get(0);
		// Bag 0 spans indexes from getFirst() up to but not including last.
		int last=bag.getFirst()+bag.length();
		ArrayList<Integer> del=new ArrayList<Integer>();
		for(int i=bag.getFirst();i<last;i++){
			if(_value!=dataset.instance(i).getAttValue(index))
				del.add(i);
		}
		
		// Indexes are collected first, so deleting cannot shift the range scanned by the loop.
		dataset.delInstances(del,0);
		return dataset;
	}
	
}
