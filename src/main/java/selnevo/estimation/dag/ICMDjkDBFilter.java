package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.ICGraphUtils;

/**
 * This class implements a structure learning method for MD classifiers in SelneVo which filters the arcs between the classes and the features
 * by their mutual information p-values. It is a specialization of the class ICMDjkStructureLearner
 *
 */
public class ICMDjkDBFilter extends ICMDjkStructureLearner implements ICDAGStructureLearner {
	double [][] _A_cf;
	double [][] _A_f;
	/**
	 * Number of class parents chosen for each feature in generateA_cf. It is passed to
	 * generateA_f, and stays all zeros when _classesAsParents is false.
	 */
	int _numClassParents[];

	/*Variable that includes the number of class parents for each feature*/

	public ICMDjkDBFilter(int j,int k,boolean classesAsParents){
		super(j,k);
		_classesAsParents = classesAsParents;
	}

	public double [][] generateA_cf() throws ICParameterException{

		double[][] totalCmi = new double[_classesIndexes.length][_data.numAttributes()-_justClassesOnLabeledData.numAttributes()];
		double [][] A_cf = new double[_classesIndexes.length][_data.numAttributes()-_justClassesOnLabeledData.numAttributes()];
		_numClassParents =  new int[_data.numAttributes()-_justClassesOnLabeledData.numAttributes()];
		for(int i = 0; i<_numClassParents.length;i++)
			_numClassParents[i] = 0;
		for (int c=0;c<_classesIndexes.length;c++){
			ICInfoTheory it = new ICInfoTheory(_data,_classesIndexes[c],Math.E);
			double [] cmi = it.mutualInformationPValues(); 
			for (int i = 0;i<_data.numAttributes()-_justClassesOnLabeledData.numAttributes();i++){  //la cmi contiene los valores de las caracteristicas y de las clases, pero solo nos quedamos con los de las caracerísticas.
				totalCmi[c][i]=cmi[i];
			}
		}
		/*We discard the arcs whose value is below the threshold*/
		if (_classesAsParents){
			// Starts at the number of class-feature pairs and loses one per entry below the
			// threshold. It ends as the count of entries still to place.
			int numOfNonZeros = _classesIndexes.length * (_data.numAttributes()-_justClassesOnLabeledData.numAttributes());
			for (int i = 0;i<totalCmi.length;i++){
				for (int j = 0; j<totalCmi[i].length;j++){
					if (totalCmi[i][j]<_threshold){
						totalCmi[i][j]=0;	
						A_cf[i][j]=0;
						numOfNonZeros -=1;
					}
				}
			}
			/*Searching for the k parents which maximize each features CMI with the classifiers*/
			int pos[];
			// Greedy choice: surviving entries are taken from the largest down, and each is kept
			// only while its feature has fewer than _k class parents. Example with _k=1: if
			// feature 0 scores 0.99 with class 0 and 0.95 with class 1, only class 0 becomes its
			// parent.
			while(numOfNonZeros>0){
				pos=ICGraphUtils.maxPosition(totalCmi);
				totalCmi[pos[0]][pos[1]]=0.0;
				if(_numClassParents[pos[1]]<_k){
					A_cf[pos[0]][pos[1]]=1;
					_numClassParents[pos[1]]+=1;
				}
				else
					A_cf[pos[0]][pos[1]]=0;
				numOfNonZeros-=1;
			}
		}
		else{
			for (int i=0;i<totalCmi.length;i++)
				for(int j=0;j<totalCmi[i].length;j++)
					if (totalCmi[i][j]<_threshold)
						A_cf[i][j] = 0.0;
					else
						A_cf[i][j] = 1.0;
		}

		return A_cf;
	}

	@Override
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {
		this.initialization(dataset);

		_A_c = this.generateA_c();
		_A_cf = this.generateA_cf();
		// Must run after generateA_cf, which fills _numClassParents.
		_A_f = this.generateA_f(_A_cf,_numClassParents);
		_model = this.createModel(_A_c,_A_cf,_A_f);
		return _model;
	}
}
