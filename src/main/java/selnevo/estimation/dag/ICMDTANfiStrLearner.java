/*
 * Learns a multi-dimensional TAN-style DAG for data with at least two class attributes. It builds
 * three 0/1 adjacency blocks from p-values and joins them. learnStructure calls initialization
 * first, since every generator reads the fields it fills. generateA_c then builds a maximum
 * spanning tree among the classes, generateA_cf marks class-to-feature arcs, and generateA_f uses
 * those arcs to condition the feature-to-feature weights before building its own spanning tree.
 * createModel places the features at indices before the classes and turns each entry equal to 1
 * into a link.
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
 * This class implements the structure learning method for the MD TAN classifier in SelneVo
 *
 */
public class ICMDTANfiStrLearner implements ICDAGStructureLearner {

	double _A_c[][];
	double _A_cf[][];
	double _A_f[][];
	
	ICData _data;
	/**
	 * _labeledData is _data without missing values, and _justClassesOnLabeledData is that data
	 * filtered by the class indexes; its attribute count serves as the class count.
	 */
	ICData _labeledData;
	ICData _justClassesOnLabeledData;
	int [] _classesIndexes;
	protected ICDAG _model = null;
	/**
	 * P-values below this are zeroed before any tree is built or any arc is marked.
	 */
	double _threshold = 0.90;
	
	
	
	/**
	 * Row c holds the mutual information p-values of class c against every class; after the weak
	 * entries are zeroed, a maximum spanning tree gives the class block.
	 */
	protected double [][] generateA_c() throws ICParameterException {
		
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

		
		double [][] A_c = null;
		
		A_c =  ICGraphUtils.maximumSpanningTree(totalMI);
		
		return A_c;
	}
	
	/**
	 * Only the first nF entries of each class's row are read, so features must come before classes
	 * in _data. The output is binary: with a threshold of 0.90, p-values {0.95, 0.40} for one
	 * class give the row {1, 0}.
	 */
	protected double [][] generateA_cf() throws ICParameterException{
		
		
		double[][] totalCmi = new double[_classesIndexes.length][_data.numAttributes()-_justClassesOnLabeledData.numAttributes()];
		double [][] A_cf = new double[_classesIndexes.length][_data.numAttributes()-_justClassesOnLabeledData.numAttributes()];
		
		for (int c=0;c<_classesIndexes.length;c++){
			ICInfoTheory it = new ICInfoTheory(_data,_classesIndexes[c],Math.E);
			double [] cmi = it.mutualInformationPValues();
			for (int i = 0;i<_data.numAttributes()-_justClassesOnLabeledData.numAttributes();i++){  //la cmi contiene los valores de las caracteristicas y de las clases, pero solo nos quedamos con los de las caracerísticas.
				totalCmi[c][i]=cmi[i];
			}
		}
		
		for (int i=0;i<totalCmi.length;i++)
			for(int j=0;j<totalCmi[i].length;j++)
				if (totalCmi[i][j]<_threshold)
					A_cf[i][j] = 0.0;
				else
					A_cf[i][j] = 1.0;
		
		
		return A_cf;
	}
	
	protected double[][] generateA_f(double[][] A_cf) throws ICParameterException{
		/* Ahora tenemos que unir cada caracteristica con el grupo de clase a la que esté unida y volver a hacer un árbol maximal con las 
		 * I(Xi,Yi|Pi) 
		 */
		
		double[][] totalCMI=new double[_data.numAttributes()-_classesIndexes.length][_data.numAttributes()-_classesIndexes.length];
		ICData dataAux;
		
		for (int x=0;x<_data.numAttributes()-_classesIndexes.length;x++){
			
			dataAux = removeNoParents(_data,parentsOfAFeature(A_cf,x));  //Eliminamos las clases que no sean padres de la caracteristica x
			// Empty class indexes mean removeNoParents dropped every class, which leaves nothing
			// to condition on.
			if (!(dataAux.getClassIndexes().isEmpty())){
				dataAux = this.joinClassesInData(dataAux);   //En un unico atributo clase
				ICInfoTheory it = new ICInfoTheory(dataAux,x,Math.E);
				// joinClassesInData puts the merged class last, which is why the conditioning
				// index is numAttributes()-1.
				double [] cmi = it.conditionalMutualInformationPValues(dataAux.numAttributes()-1);
				totalCMI[x]=cmi;
			}
			else{
				ICInfoTheory it = new ICInfoTheory(dataAux,x,Math.E);
				double [] cmi = it.mutualInformationPValues();
				totalCMI[x]=cmi;
			}
		
		}
		
		
		// Copying only the first nF columns of each row keeps the weight matrix square even when a
		// row is longer.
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

		double [][] A_f = ICGraphUtils.maximumSpanningTree(weightMatrix);
		
		
		return A_f;
	}
	
	/**
	 * The order matters because generateA_f needs the class-to-feature block. The results are
	 * stored in the fields and also returned.
	 */
	public ICDAG learnStructure(ICData dataset) throws ICParameterException{
		this.initialization(dataset);
		
		_A_c = this.generateA_c();
		_A_cf = this.generateA_cf();
		_A_f = this.generateA_f(_A_cf);
		_model = this.createModel(_A_c,_A_cf,_A_f);
		return _model;
		
	}
	
	
	/**
	 * Lays out an n by n matrix with A_f in the top-left, A_cf in the class rows over the feature
	 * columns, and A_c in the bottom-right. Each block's size is checked first, and a mismatch
	 * throws ICParameterException.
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
		
		
		// Feature-to-class entries stay 0, so no arc points from a feature into a class.
		for (int i =0;i<_data.numAttributes()-_classesIndexes.length;i++)
			for (int j=_data.numAttributes()-_classesIndexes.length;j<_data.numAttributes();j++)
				AdMatrix[i][j]=0.0;
		
		
		ICDAG structure = new ICDAG();
		for(int a=0;a<_data.numAttributes();a++)
			structure.addNode(_data.attribute(a));
		// Only entries exactly equal to 1 become links; any other value adds nothing.
		for (int i = 0;i<AdMatrix.length;i++)
			for (int j = 0;j<AdMatrix[i].length;j++)
				if (AdMatrix[i][j]==1)
					structure.addLink(i, j);
		
		
		
		return structure;
	}
	

	
	//Metodos Auxiliares	
	protected void initialization(ICData dataset) throws ICParameterException{
		// The class indexes are copied into an int array; fewer than two classes throws
		// ICParameterException.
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
	
	private double [] parentsOfAFeature (double[][]A_cf,int i){
		double aux[] = new double[A_cf.length];
		
		for (int p=0;p<aux.length;p++){
			aux[p]=A_cf[p][i];
			
		}
		return aux;
	}

	/**
	 * Returns the data unchanged when every class is a parent. Otherwise it drops the non-parent
	 * classes from _data and marks the last c attributes as the classes, so the remaining classes
	 * must sit at the end. Example: with features 0..3, classes 4, 5 and 6, and parents {1,0,1},
	 * attribute 5 is removed, leaving six attributes with classes at 4 and 5.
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
	 * Builds one single-index group for each non-class attribute plus a final group holding all
	 * the classes, so ICAttributeProduct merges the classes into the last attribute. Non-class
	 * attributes must occupy the lowest indices: with features 0..3 and classes 4 and 5, the
	 * groups are {0},{1},{2},{3},{4,5}.
	 */
	private ICData joinClassesInData(ICData data) throws ICParameterException {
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
	
	
	}
