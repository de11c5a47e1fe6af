package selnevo.estimation.dag;

import selnevo.classification.semisupervised.ICMDSemisupervisedEM;
import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICData;
import selnevo.evaluation.ICRepKFold;
import selnevo.evaluation.ICRepSemisupervisedKFold;
import selnevo.evaluation.supervised.ICMDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;

import java.util.ArrayList;

/**
 * Hill-climbing over the class-to-feature matrix: it starts from the full matrix and each step
 * removes one link, keeping a neighbour only if it strictly beats the best semi-supervised
 * accuracy so far.
 */
public class ICMDjkWrapperSearch extends ICMDjkStructureLearner implements ICDAGStructureLearner  {

	int _typeOfSearch;
	/**
	 * Running count of evaluated models, used only for progress output; learnStructure resets it
	 * to 1 on every call.
	 */
	int _numModel = 1;
	
	//Definir nuevo parámetro tipo de busqueda
	public ICMDjkWrapperSearch(int j, int k, boolean classesAsParents, int typeOfSearch) {
		super(j, k);
		_classesAsParents = classesAsParents;
		_typeOfSearch = typeOfSearch;
	}

	@Override
	public ICDAG learnStructure(ICData dataset) throws ICParameterException {
		double[][] bestNeighbour, currentNeighbour;		
		ArrayList<double[][]> neighbours;
		boolean converged = false;
		int[] numParents;
		ICDAG bestModel, currentModel;
		double bestModelAccU, currentModelAccU, currentModelAccL;
		
		initialization (dataset);
		
		_A_c = generateA_c();
		
        //STEP 1: 
		_numModel = 1;
		// The starting point has every class linked to every feature, so the search can only
		// remove links, never add them.
		bestNeighbour = initialA_cf();
		// One entry per feature; the array length is the attribute count minus the class count,
		// matching the columns of the matrix from initialA_cf.
		numParents = new int[_data.numAttributes()-_classesIndexes.length];
		
		
		for(int i = 0; i < numParents.length; i++)
        	numParents[i] = 0;
		// With classes as parents, the class links of the start count towards k, as in each
		// neighbour below.
		if (_classesAsParents)
			numParents = countNumParents(bestNeighbour);
		
		bestModel = createModel(_A_c,bestNeighbour,generateA_f(bestNeighbour,numParents));
		bestModelAccU = evaluateModelUnlabeled(bestModel);
		
        //Definir mensaje para demostrar la etapa en la que estamos en el algoritmo
		System.out.println("Model number " + _numModel);
		System.out.println("Acc in all data: " + bestModelAccU);
		
		// The loop ends after a whole neighbourhood pass in which no neighbour improved the best
		// accuracy.
		while(!converged){
			
		//STEP 2:
			neighbours = generateNeighbourhood(bestNeighbour);
			//pongo a true converged para ver si al finalizar el recorrido de los vecinos 
			//hay alguno que mejore la precisión del anterior
			converged = true;

			//let's check if there is any neighbour that improve the last acuraccy
			for (int i = 0; i < neighbours.size(); i++) {
								
				// Counted before the parent check, so skipped neighbours are numbered too.
				_numModel++;
				System.out.println("Model number " + _numModel);
				
				currentNeighbour = neighbours.get(i);
				
				//STEP 2a:
                if (_classesAsParents)
                	numParents = countNumParents(currentNeighbour);
                else{
                	// When classes are not counted as parents every count is zero, so the k-parent
                	// filter below never rejects a neighbour.
                	for(int k = 0; k < numParents.length; k++)
                    		numParents[k] = 0;
                }

                // A neighbour where any feature has more than _k class parents is skipped without
                // being evaluated.
                if (!moreThanKParents(numParents, _k)){
				
                //STEP 2b:
                	currentModel = createModel(_A_c,currentNeighbour,generateA_f(currentNeighbour,numParents));

                	//esta es la parte costosa
                	currentModelAccU = evaluateModelUnlabeled(currentModel);
                	
                	System.out.println("Acc in all data: " + currentModelAccU);
                	
                	//let's check if there is any model with better accuracy
                        //use wrapper search (with labeled data)
                     if(_typeOfSearch == 1){
                		currentModelAccL = evaluateModelLabeled(currentModel);
                           System.out.println("Acc in labeled data: " + currentModelAccL);
                     
                	// The comparison is strict, so a tie with the best never moves the search,
                	// which keeps it from cycling.
                	if ((currentModelAccU >= currentModelAccL) && (currentModelAccU > bestModelAccU)){
                			bestModelAccU = currentModelAccU;
                			// Later neighbours in the same pass are compared against this updated
                			// best, so the pass keeps the best neighbour seen, not the first
                			// improving one.
                			bestNeighbour = currentNeighbour;
                			bestModel = currentModel;
                			converged = false;
                			System.out.println("Best model until now");
                		}    
                		} else {
                            
                			if (currentModelAccU > bestModelAccU){
                			bestModelAccU = currentModelAccU;
                			bestNeighbour = currentNeighbour;
                			bestModel = currentModel;
                			converged = false;
                			System.out.println("Best model until now");
                		}
                    }
                }
			}
		}

		_model = bestModel;

		return _model;
	}


	/**
	 * Returns true as soon as any count exceeds k; an empty array gives false.
	 */
	private boolean moreThanKParents(int[] numParents, int k) {
		for(int i = 0; i < numParents.length; i++)
			if (numParents[i] > k)
				return true;

		return false;
	}

	/**
	 * Counts, per feature column, the cells equal to 1, e.g. a column [1,0,1] gives 2. A_cf must
	 * have at least one row, or A_cf[0] throws.
	 */
	private int[] countNumParents(double[][] A_cf) {
		int[] numParents = new int[A_cf[0].length];
		for(int k = 0; k < numParents.length; k++)
			numParents[k] = 0;
		
		for (int i = 0; i < A_cf.length; i++)
			for (int j = 0; j < A_cf[i].length; j++)
				//if one of the classes is the parent, parent add plus one 
				if (A_cf[i][j] == 1)
					numParents[j]++;
				
		return numParents;
	}

//Neighborhood function that returns arrayList of double[][] filled with the same double[][] but changing 1s->0s 
	private ArrayList<double[][]> generateNeighbourhood(double[][] neighbour) {
		ArrayList<double[][]> nh = new ArrayList<double[][]>();
		//this double[][] will fill the arrays
		for (int i = 0; i < neighbour.length; i++)
			for (int j = 0; j < neighbour[i].length; j++)
				//change value from 1 to 0
				if (neighbour[i][j] == 1)
					nh.add(
							//new neighbour returns a double[][]
							newNeighbour(neighbour, i, j));

		return nh;
	}

	//returns the same double[][] but changing value from 1 to 0
	private double[][] newNeighbour(double[][] neighbour, int i, int j) {
		double[][] aux = new double[neighbour.length][neighbour[0].length];
		//transfer the info
		for (int r = 0; r < aux.length; r++)
			for (int c = 0; c < aux[i].length; c++)
				//look for the specific (i,j) to change 1 to 0
				if ((r == i) && (c == j))
					aux[i][j] = 0;
				else
					aux[r][c] = neighbour[r][c];

		return aux;
	}

	/**
	 * Accuracy of EM training on the given structure, with repeated 5-fold validation (2
	 * repetitions) over the full data, labeled and unlabeled.
	 */
	private double evaluateModelUnlabeled(ICDAG model) throws ICParameterException {
		// EM
		ICMDSemisupervisedEM em = new ICMDSemisupervisedEM(
				new ICMDBNC(
						new ICCustomDAGLearner(
								model.getLinkList())),
								0.01, 50L, 0);
		// k-fold
		ICRepSemisupervisedKFold kfold = new ICRepSemisupervisedKFold(5, 2, false, _data);
		// evaluator
		ICMDClassifierEvaluator evaluator = new ICMDClassifierEvaluator(_data, em, kfold);
		// evaluate
		evaluator.evaluate();
		
		return evaluator.accuracy();
	}
	
	/**
	 * Same repeated 5-fold scheme, but supervised on _labeledData only.
	 */
	private double evaluateModelLabeled(ICDAG model) throws ICParameterException {
		// k-fold
		ICRepKFold kfold = new ICRepKFold(5, 2, false, _labeledData);
		// evaluator
		ICMDClassifierEvaluator evaluator = new ICMDClassifierEvaluator(_labeledData, 
				//initialize the BNC
				new ICMDBNC(
						new ICCustomDAGLearner(
								model.getLinkList())), kfold);
		// evaluate
		evaluator.evaluate();
		
		return evaluator.accuracy();
	}

	/**
	 * Rows are classes and columns are features, all set to 1.
	 */
	private double[][] initialA_cf() {
		
		double[][] A_cf = new double[_classesIndexes.length][_data.numAttributes()-_classesIndexes.length];
		
		for(int i = 0; i < A_cf.length; i++)
			for(int j = 0; j < A_cf[i].length; j++)
				A_cf[i][j] = 1;
		
		
		return A_cf;
	}

}
