/*
 * Routes instances into three new bags by class value, in the order given in _values. The bags are
 * then joined into a new dataset, each starting at the running size of the bags before it.
 */
package selnevo.bagsplit;

import selnevo.core.ICBagMILlp;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

public class ICBagSplitterQTriA implements ICBagSplitter{
	private double[] _values;
	
	public ICBagSplitterQTriA(double[] values){
		_values=values;
	}
	
	public ICDataMILlp split(ICDataMILlp dataset) throws ICParameterException {
		int counts[][]=new int[3][3];
		ArrayList<ArrayList<ICInstance>> dist=new ArrayList<ArrayList<ICInstance>>();
		ArrayList<ICInstance> insts;
		for(int i=0;i<3;i++) dist.add(new ArrayList<ICInstance>());
		int nInsts=dataset.numInstances();
		int nInstsC= dataset.numInstancesClass(0,_values[2]);
		double val;
		
		int att=dataset.getClassIndexes().get(0);
		insts=dataset.getInstances();
		
		for(int i=0;i<nInsts;i++){
				val=dataset.instance(i).getAttValue(att);
				if(val==_values[0]){
					// The first value alternates, starting with bag 0, then bag 2, then bag 0
					// again.
					if(counts[0][0]>counts[0][2]){
						counts[0][2]++;
						dist.get(2).add(insts.get(i));
					}else{
						counts[0][0]++;
						dist.get(0).add(insts.get(i));
					}
					
				}else{
					if(val==_values[1]){
						// With counts starting at zero, the second value goes to bags 1, 2, 2, 1,
						// 2, 1, 2, 2, 1, which is about 1.5 to bag 2 for each one to bag 1.
						if(1.5*counts[1][1]>counts[1][2]){
							counts[1][2]++;
							dist.get(2).add(insts.get(i));
						}else{
							counts[1][1]++;
							dist.get(1).add(insts.get(i));
						}	
					}else{
						// The cap is counted from _values[2] but applies to every value matching
						// neither of the first two. Instances beyond 70% of it are left out.
						if((double)counts[2][2]<0.7*(double)nInstsC){
							dist.get(2).add(insts.get(i));
							counts[2][2]++;
						}
					}
				}
		}
		
		//Construccion de la estructura ICDataMILlp
		
		ArrayList<ICInstance> nList=new ArrayList<ICInstance>();
		for(int i=0;i<3;i++){
			for(int j=0;j<dist.get(i).size();j++){
				nList.add(dist.get(i).get(j));
			}
		}
		
		ArrayList<ICBagMILlp> nBags=new ArrayList<ICBagMILlp>();
		int acum=0;
		for(int i=0;i<3;i++){
		 nBags.add(new ICBagMILlp(dist.get(i),acum,att));
		 acum+=dist.get(i).size();
		}
		
		return new ICDataMILlp(nList,nBags);
	}
	
}
