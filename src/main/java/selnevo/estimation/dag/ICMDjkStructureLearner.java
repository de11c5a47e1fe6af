/*
 * Supplies the shared steps of structure learners that build j- and k-dependence graphs, leaving
 * learnStructure and the class-to-feature block to subclasses. learnStructure must call
 * initialization before any generator, and generateA_f needs the class-to-feature block along with
 * per-feature parent counts; createModel comes last. The class block is a maximum j-dependence DAG
 * over the class mutual information p-values. The feature block is a maximum k-dependence DAG over
 * p-values conditioned on each feature's merged parent classes. Entries below _threshold are
 * zeroed first.
 */
package selnevo.estimation.dag;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICAttributeProduct;
import selnevo.filtering.attribute.ICFilterAttributes;
import selnevo.filtering.instances.ICRemoveMissingValues;
import selnevo.graphs.ICDAG;
import selnevo.math.statistics.ICInfoTheory;
import selnevo.utils.ICGraphUtils;

import java.util.ArrayList;

/**
 * This class implements the general structure of the methods of structure learning which lead to a jk schema.
 *
 */
public abstract class ICMDjkStructureLearner {
	
	/**
	 * _j is passed to ICGraphUtils when the class block is built, and _k when the feature block is
	 * built.
	 */
	protected int _j,_k;
	boolean _classesAsParents;
	/**
	 * P-values below this are zeroed in both weight matrices.
	 */
	double _threshold = 0.90;
	ICData _data;
	ICData _labeledData;
	ICData _justClassesOnLabeledData;
	int [] _classesIndexes;
	protected ICDAG _model = null;
	double _A_c[][];
	
	/**
	 * Constructor method of the class which sets the j and k properties
	 * @param j - The dependence degree used to build the graph among the classes
	 * @param k - The dependence degree used to build the graph among the features
	 */
	public ICMDjkStructureLearner(int j, int k){
		_j = j;
		_k = k;
	}

	public  abstract ICDAG learnStructure(ICData dataset) throws ICParameterException;
	
	
	/**
	 * Must run before any generator: it fills _data, _classesIndexes and the class-only data, and
	 * throws ICParameterException when there are fewer than two classes.
	 */
	protected void initialization(ICData dataset) throws ICParameterException{
		_data = dataset;
		ArrayList<Integer> classes = _data.getClassIndexes();
		_classesIndexes= new int[_data.getClassIndexes().size()];
		for (int c =0;c<_classesIndexes.length;c++)
			_classesIndexes[c]=classes.get(c);
		
		if (_classesIndexes==null ||  _classesIndexes.length<2)
			throw new ICParameterException("The dataset for MD classifiers has to have at least 2 class variables");
		
		ICRemoveMissingValues filterMissing = new ICRemoveMissingValues();
		_labeledData = filterMissing.filter(_data);
		ICFilterAttributes filter = new ICFilterAttributes(_classesIndexes,false);
		_justClassesOnLabeledData = filter.filter(_labeledData);
	}

	/**
	 * Row c holds the mutual information p-values of class c against every class, computed on rows
	 * without missing values.
	 */
	protected double[][] generateA_c()throws ICParameterException{
		/*Calcula las relaciones entre las clases.*/
		double totalMI[][] = new double [_justClassesOnLabeledData.numAttributes()][_justClassesOnLabeledData.numAttributes()];
		for (int c=0;c<_justClassesOnLabeledData.numAttributes();c++){
			ICInfoTheory it = new ICInfoTheory(_justClassesOnLabeledData,c,Math.E);
			double [] cmi = it.mutualInformationPValues(); 
			totalMI[c]=cmi;
		}
		
		for (int i = 0;i<totalMI.length;i++){
			for (int j = 0 ;j<totalMI[i].length;j++){
				if (totalMI[i][j]<_threshold){
					totalMI[i][j] = 0.0;
				}
			}
		}

		/*Makes a j-dependent dag out of the completed undirected graph which describes the relationships between the classes*/
		double [][] A_c = ICGraphUtils.maximumKDependenceDAG(totalMI,_j);		
		return A_c;
	}
	
	
	/**
	 * numParents gives a count for each feature, and ICGraphUtils.maximumKDependenceDAG receives
	 * it together with _k. The weights for feature x come from conditional p-values given its
	 * parent classes merged into one attribute, or from plain p-values when it has no class
	 * parent.
	 */
	protected double[][] generateA_f(double[][] A_cf,int [] numParents) throws ICParameterException{
		/* Ahora tenemos que unir cada caracteristica con el grupo de clase a la que esté unida y volver a hacer un grafo k-dependiente maximal con las 
		 * I(Xi,Yi|Pi) 
		 */
		
		double[][] totalCMI=new double[_data.numAttributes()-_classesIndexes.length][_data.numAttributes()-_classesIndexes.length];
		ICData dataAux;
		
		for (int x=0;x<_data.numAttributes()-_classesIndexes.length;x++){
			
			dataAux = removeNoParents(_data,parentsOfAFeature(A_cf,x));  //Eliminamos las clases que no sean padres de la caracteristica x
			if (!(dataAux.getClassIndexes().isEmpty())){
				dataAux = this.joinClassesInData(dataAux);   //En un unico atributo clase
				ICInfoTheory it = new ICInfoTheory(dataAux,x,Math.E);
				double [] cmi = it.conditionalMutualInformationPValues(dataAux.numAttributes()-1);
				totalCMI[x]=cmi;
			}
			else{
				ICInfoTheory it = new ICInfoTheory(dataAux,x,Math.E);
				double [] cmi = it.mutualInformationPValues();
				totalCMI[x]=cmi;
			}
		
		}
		
		
		// Only the first nF columns are copied, which gives a square feature-by-feature matrix.
		double [][] weightMatrix = new double [_data.numAttributes()-_classesIndexes.length][_data.numAttributes()-_classesIndexes.length];
		for (int i=0;i<weightMatrix.length;i++){
			for(int j=0;j<weightMatrix.length;j++){
				weightMatrix[i][j]=totalCMI[i][j];
			}
		}
		
		for (int i = 0;i<weightMatrix.length;i++){
			for (int j = 0 ;j<weightMatrix[i].length;j++){
				if (weightMatrix[i][j]<_threshold){
					weightMatrix[i][j] = 0.0;
				}
			}
		}

		double [][] A_f = ICGraphUtils.maximumKDependenceDAG(weightMatrix,_k,numParents);
		
		
		return A_f;
	}
	
	/*
	 * ---------------------------------------------------------------Private Auxiliar Methods---------------------------------------------------------------
	 */
	
	//Metodos Auxiliares
	
	private ICData joinClassesInData(ICData data) throws ICParameterException {
		// Creates one row for each non-class attribute holding only its own index, then a last row
		// with all the class indexes, so the product filter merges the classes into the final
		// attribute. For example, features 0..2 with classes 3 and 4 give {0},{1},{2},{3,4}.
		// Non-class attributes must fill the lowest indices, because each one is stored at row a.
		int [][] products = new int [data.numAttributes()-data.getClassIndexes().size()+1][1];
		for (int a = 0; a<data.numAttributes(); a++)
			if (!data.getClassIndexes().contains(a))
				products[a][0]=a;
		
		ArrayList<Integer> classesIndexes = data.getClassIndexes();
		int [] classes = new int [classesIndexes.size()];
		for (int i =0; i<classesIndexes.size();i++)
			classes[i]=classesIndexes.get(i);

		products[products.length-1] = classes;
		
		ICAttributeProduct filter = new ICAttributeProduct(products);
		ICData dataAux = filter.filter(data);
		return dataAux;
	}
	
	

	/**
	 * Counts the parent classes as c; if every class is a parent, the data is returned as is.
	 * Otherwise the non-parent classes are filtered out of _data and the last c attributes become
	 * the class indexes. For example, classes 3, 4 and 5 with parents {0,1,1} remove attribute 3
	 * and leave the classes at 3 and 4.
	 */
	private ICData removeNoParents(ICData data, double[] parentsOfAFeature) {
		ArrayList<Integer> classesToRemove =  new ArrayList<Integer>();
		ArrayList<Integer> newIndexes = new ArrayList<Integer>();
		
		int c=0;
		for (int i=0;i<parentsOfAFeature.length;i++){
			if (parentsOfAFeature[i]== 0.0){
				classesToRemove.add(_classesIndexes[i]);
				
			}
			else
				c++;
		}
		
		if (c==parentsOfAFeature.length)
			return data;
		
		
		int [] toRemove = new int[classesToRemove.size()];
		for (int i=0;i<toRemove.length;i++)
			toRemove[i]=classesToRemove.get(i);
		
		ICFilterAttributes filter = new ICFilterAttributes(toRemove,true);
		ICData auxData = filter.filter(_data);
		
		for (int i = auxData.numAttributes()-c;i<auxData.numAttributes();i++)
			newIndexes.add(i);
		auxData.setClassIndexes(newIndexes);
		
		return auxData;
	}
	
	/**
	 * Returns column i of A_cf, with one entry per class that is nonzero when that class is a
	 * parent of feature i.
	 */
	private double [] parentsOfAFeature (double[][]A_cf,int i){
		double aux[] = new double[A_cf.length];
		
		for (int p=0;p<aux.length;p++){
			aux[p]=A_cf[p][i];
			
		}
		return aux;
	}
	
	
	/**
	 * Places the feature block at 0..nF-1 with the classes after it. A_cf fills the class rows
	 * over the feature columns, and feature-to-class entries are forced to 0. Size mismatches
	 * throw ICParameterException, and only entries equal to 1 become links.
	 */
	protected ICDAG createModel(double [][] A_c, double[][] A_cf, double[][] A_f) throws ICParameterException {
		
		double AdMatrix[][] = new double[_data.numAttributes()][_data.numAttributes()];
		
		
		if (A_f.length!=_data.numAttributes()-_classesIndexes.length||A_f.length!=A_f[0].length)
			throw new ICParameterException("The numbers of attributes don't match");
		for (int i =0;i<A_f.length;i++)
			for(int j=0;j<A_f[i].length;j++)
				AdMatrix[i][j]=A_f[i][j];
		
		
		if(A_cf.length!=_classesIndexes.length||A_cf[0].length!=_data.numAttributes()-_classesIndexes.length)
			throw new ICParameterException("The numbers of attributes or classes don't match");
		for (int i =0;i<A_cf.length;i++)
			for(int j=0;j<A_cf[i].length;j++)
				AdMatrix[_data.numAttributes()-_classesIndexes.length+i][j]=A_cf[i][j];
		
		if (A_c.length!=_classesIndexes.length || A_c.length!=A_c[0].length)
			throw new ICParameterException("The numbers of classes don't match");
		for (int i =0 ; i<A_c.length;i++)
			for(int j=0;j<A_c[i].length;j++)
				AdMatrix[_data.numAttributes()-_classesIndexes.length+i][_data.numAttributes()-_classesIndexes.length+j]=A_c[i][j];
		
		
		for (int i =0;i<_data.numAttributes()-_classesIndexes.length;i++)
			for (int j=_data.numAttributes()-_classesIndexes.length;j<_data.numAttributes();j++)
				AdMatrix[i][j]=0.0;
		
		
		ICDAG structure = new ICDAG();
		for(int a=0;a<_data.numAttributes();a++)
			structure.addNode(_data.attribute(a));
		for (int i = 0;i<AdMatrix.length;i++)
			for (int j = 0;j<AdMatrix[i].length;j++)
				if (AdMatrix[i][j]==1)
					structure.addLink(i, j);
		
		
		
		return structure;
	}

}
