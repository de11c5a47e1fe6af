package selnevo.distributions;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.estimation.bnetparams.ICBNetParamLearner;
import selnevo.estimation.bnetparams.ICBNetParamLearnerFromData;
import selnevo.estimation.bnetparams.ICBNetRandomParamLearner;
import selnevo.estimation.dag.ICDAGStructureLearner;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICVStructure;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICFreqEstimator;
import selnevo.parsers.ICBIFXMLParser;

import java.util.ArrayList;

/**
 * A Bayesian network over categorical attributes: a parent list per node, an ancestral order
 * derived from it, and multinomial conditional tables. Structure and parameters are learnt
 * separately; sampling and probability evaluation need both.
 */
public class ICBNet implements ICDistribution, Cloneable{

	/**
	 * Parent list of the Bayesian network. This structure stores the antecessor
	 * of each one of the nodes.
	 */
	protected int[][] _parent; // Parent list of the network
	
	/**
	 * List with the order of execution.
	 */
	protected int[] _ancestralOrder; // Ancestral order of the net
	
	/**
	 * Conditional probabilities distribution of the network 
	 * (multinomial in this case)
	 */
	protected ICFreqEstimator _parameters; // CDP of the network

	/**
	 * This variable is used in case of the estimation of the Bayesian network 
	 * parameters from data and it is the prior used during the 
	 * maximum-likelihood parameter estimation method
	 */
	protected ICFreqEstimator.ICEstimatorType _prior = ICFreqEstimator.ICEstimatorType.laplace;
	
	/**
	 * Structural learner used
	 */
	protected ICDAGStructureLearner _strLearner = null;
	
	/**
	 * Parametric learner used
	 */
	protected ICBNetParamLearner _parLearner = null;
	
	/**
	 * Attribute list with the nodes of the Bayesian network
	 */
	protected ArrayList<ICAttribute> _attList = null;
	
	protected String _name = "unnamed_Bayesian_network";
	
        
        /**
	 * Partial constructor that only contains the structural learner
	 * @param strLearner structural learner
	 */
        public ICBNet(ICDAGStructureLearner strLearner){
		// The parameter learner stays null here; parametricLearning creates a maximum-likelihood
		// learner with the prior in _prior on first use.
		_strLearner = strLearner;		
	}
        
        
	/**
	 * Constructor with the structural and the parametric learners
	 * @param strLearner structural learner
	 * @param parLearner parametric learner
	 */
	public ICBNet(ICDAGStructureLearner strLearner, ICBNetParamLearner parLearner){
		_strLearner = strLearner;
		_parLearner = parLearner;
	}
	
	
	public ICDAGStructureLearner getStructureLearner() {
		return _strLearner;
	}

	
	public ICBNetParamLearner getParameterLearner() {
		return _parLearner;
	}

	
	public int[][] getParentList() {
		return _parent;
	}

	/**
	 * @return the name of the net
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the name to set for the net
	 */
	public void setName(String name) {
		this._name = name;
	}

	
	/**
	 * Updates the _parent and _ancestralOrder reference arrays by setting a 
	 * new parent array. 
	 * @param parent
	 */
	public void setParentList(int[][] parent) throws ICParameterException{
            
		//Update the parent reference array
            _parent = new int [parent.length][];
            // Copies each row so later changes to the caller's array do not alter the network. A
            // null row means the node has no parents and stays null.
            for (int i=0; i<parent.length; i++){
                if (parent[i]!=null){
                    _parent[i] = new int [parent[i].length];
                    for (int j=0; j<parent[i].length;j++){
                            _parent[i][j] = parent[i][j];
                    }							
                }
            }
            
            //Update the _ancestralOrder reference array
            ArrayList<ICNode> nodes = new ArrayList<ICNode>();
            // Needs _attList already set, otherwise this throws NullPointerException; call
            // setAttributeList first.
            for (int i = 0; i < this._attList.size(); i++) {
                nodes.add(this._attList.get(i));
            }
            // If the graph cannot be built, _ancestralOrder is cleared and an exception is
            // thrown, so it never mismatches _parent.
            try{
                ICDAG net = new ICDAG(_parent, nodes);
		this._ancestralOrder = net.getAncestralOrder();
            }catch(ICParameterException ex){
                System.err.println("Error al crear el grafo en setParentList");
                this._ancestralOrder = null;
                throw ex;
            }	
        }
	
        
        /**
	 * Set the attribute list. It must be done just before setParentList.
	 */
	public void setAttributeList(ArrayList<ICNode> nodes){
		this._attList = new ArrayList<ICAttribute>();
                int n;
                //Force the cast to ICAttribute from ICNode, because we know is OK.
                for(n = 0; n < nodes.size(); n++){
                    // Every node must really be an ICAttribute or this cast throws
                    // ClassCastException.
                    _attList.add((ICAttribute) nodes.get(n));
                }
	}
        
        
	public ICFreqEstimator getParameters() {
		return _parameters;
	}
        
        public ArrayList<ICAttribute> getAttList(){
            return _attList;
        }
	
	/**
	 * Gets the log10 probability of the specified instance in the Bayesian network.
	 * The variable order will be set depending on the parent list.
	 * @param instance instance with the values of all the attributes included in the net
	 * @return the log10 probability of the case
	 * @throws ICParameterException 
	 */
	public double getLogProbability(ICInstance instance) throws ICParameterException {
            double logP = 0;

            double[] instValues = instance.getInstanceValues();

            // Walking in ancestral order is not required for evaluation, since every value is read
            // from the instance, but it keeps the order the same as in sampling.
            for (int i = 0; i < _ancestralOrder.length; i++) {
                int indexOfCurrentVariable = _ancestralOrder[i];
                double[] parentValues = null;

                if (this._parent[indexOfCurrentVariable] != null) {
                    parentValues = new double[this._parent[indexOfCurrentVariable].length];
                    for (int pa = 0; pa < parentValues.length; pa++) {
                        // Parent values come from the instance itself, so the instance must hold a
                        // value for every node, indexed as in _attList.
                        parentValues[pa] = instValues[this._parent[indexOfCurrentVariable][pa]];
                    }
                }

                try {
                    double attValue = instValues[indexOfCurrentVariable];
                    // A zero probability gives log10(0) = negative infinity, so the whole sum
                    // becomes negative infinity. A failed lookup raises an exception.
                    double cp = _parameters.getConditionalProbability(indexOfCurrentVariable, parentValues, attValue);                    
                    logP += Math.log10(cp);
                } catch (ICException e) {
                    throw new ICParameterException(e.getMessage());
                }
            }
            return logP;
	}
	
	/**
	 * Return the conditional probability distribution of the Bayesian
	 * network
	 * @return conditional probability distribution of the network
	 */
	public double[][][] getCPD() {
		return _parameters.getCPD();
	}
	
	
	/**
     * Gets a string representation of the Bayesian net in graphical dotty (.dot) format.
     * @return String with the Bayesian net in dotty format.
     */
    public String toDot(){
        // The name goes into the dot header unquoted, so it should have no spaces or dot syntax
        // characters.
        String dot = "digraph "+this._name+"{\n";

        for (int a=0; a<_parent.length; a++){
            // Nodes without parents have no incoming edges
            if (_parent[a] == null)
                continue;
            for(int p=0; p<_parent[a].length; p++){
                dot += this._attList.get(_parent[a][p]).getName()+"->"+this._attList.get(a).getName()+";\n";
            }
        }
        
        dot +="}";
        return dot;
    }
	
    /**
	 * Return the representation of the Bayesian network in XMLBIF format.
	 * @return representation of the Bayesian network in XMLBIF format
	 */
	@Override
	public String toString() {
		return ICBIFXMLParser.print(this);
	}
	
	
	/**
	 * Estimates the Bayesian network's structure and parameters from data. 
	 * Structure is estimated using the strLearner learning algorithm. 
	 * Parameters are obtained by the maximum likelihood algorithm.
	 * @param dataset dataset used for learning the Bayesian network structure
	 * and parameters
	 */
	public void estimateFromData(ICData dataset) throws ICParameterException {
		// Structure must be learnt first because parametricLearning uses the _parent it produces.
		structuralLearning(dataset);
		
		parametricLearning(dataset);
	}
	
	/**
	 * Estimates the Bayesian network's structure and parameters from two 
	 * different datasets, one for structure and the other one for parameters.
	 * Structure is estimated using the strLearner learning algorithm. 
	 * Parameters are obtained by the maximum likelihood algorithm.
	 * @param dataset1 dataset used for learning the Bayesian network structure
	 * @param dataset2 dataset used for learning the Bayesian network 
	 * parameters
	 * @throws ICParameterException 
	 */
	public void estimateFromDifferentData(ICData dataset1, ICData dataset2) throws ICParameterException{
		structuralLearning(dataset1);
		
		parametricLearning(dataset2);
	}

	
	/**
     * Samples one instance from the Bayesian network following the ancestral order.
     * The Bayesian network has to be constructed befor starting the sampling procedure!!
     */
    public double[] getSample() throws ICParameterException{
    	// The Bayesian network has to be constructed befor starting the sampling procedure!! 
    	if(this._attList == null)
    		throw new ICParameterException("Before sampling the Bayes net has to be constructed!!");
    	
        // Each node's value is stored at its own index, not at its position in the ancestral
        // order.
        double[] sample = new double[this._ancestralOrder.length];

        for (int i = 0; i < this._ancestralOrder.length; i++) {
            int indexOfCurrentVariable = this._ancestralOrder[i];
            double[] parentsValue = null;

            if (this._parent[indexOfCurrentVariable] != null) {
                parentsValue = new double[this._parent[indexOfCurrentVariable].length];
                for (int p = 0; p < parentsValue.length; p++) {
                    // Ancestral order guarantees every parent was sampled in an earlier step, so
                    // sample already holds its value here.
                    parentsValue[p] = sample[this._parent[indexOfCurrentVariable][p]];
                }
            }

            // Get the CPD for the current variable
            double[] currentCpd = null;
            try {
                currentCpd = _parameters.getConditionalProbabilityDistribution(indexOfCurrentVariable, parentsValue); // P(X | p_k=parentsValue[k], k=1,...,numberOfParents)
            } catch (ICInvalidMethodException e) {
                e.printStackTrace();
                // The sampler cannot continue without a distribution, so an exception is raised.
                throw new ICParameterException(e.getMessage());
            }

            // Sample from this distribution
            double randomNb = ICRandomGenerator.nextRandomDouble();
            int attValue = 0;
            double accumulatedProbability = currentCpd[attValue];
            // Inverse-CDF sampling over categories. With currentCpd {0.2, 0.5, 0.3} and randomNb
            // 0.6, the sums are 0.2 and then 0.7, giving value 1. If the probabilities add to less
            // than randomNb through rounding, the index runs past the array.
            while (randomNb > accumulatedProbability) {
                attValue++;
                accumulatedProbability += currentCpd[attValue];
            }
            sample[indexOfCurrentVariable] = attValue;
        }

        return sample;
    }
	
	/**
     * Samples a dataset from the Bayesian network
     * @param size size (number of instances) of the dataset to be sampled
     */
    public ICData getSampleDataset(int size) throws ICParameterException{
        double[][] instances = new double[size][];

        for (int i = 0; i < size; i++) {
            instances[i] = getSample();
        }
        // The empty list is passed as the third argument of ICData.
        return new ICData(instances, this._attList, new ArrayList<Integer>());
    }
	
	
	public double getProbability(ICInstance instance) throws ICParameterException {
		// The result comes back from log10, so very unlikely instances underflow to 0.
		return Math.pow(10,getLogProbability(instance));
	}
	
	public void randomizeParameters() throws ICParameterException{
		ICData data = new ICData((double[][])null, this._attList, null);
		// Random parameters need only the attributes' value counts, so no instances are passed;
		// _parent and _attList must already be set.
		_parameters =  new ICBNetRandomParamLearner(1.0).getParameters(data, _parent);
	}
	
	
	/**
	 * Executes the structural learning step using the selected algorithm
	 * @param dataset dataset used for learning the Bayesian network structure
	 */
	public void structuralLearning(ICData dataset) throws ICParameterException {
		ICDAG structure = null;
		try {
			structure = _strLearner.learnStructure(dataset);
		} catch (ICInvalidMethodException e) {
			e.printStackTrace();
		}
		
		// If learning failed, structure is still null and this throws NullPointerException.
		this._parent = structure.getParentList();  
		this._ancestralOrder = structure.getAncestralOrder();

                _attList = new ArrayList<ICAttribute>();
		ArrayList<ICNode> nodes = structure.getNodes();
                int n;
                //Force the cast to ICAttribute from ICNode, because we know is OK.
                for(n = 0; n < nodes.size(); n++){
                    // Attribute order follows the learnt DAG's nodes, and _parent indexes into
                    // this list.
                    _attList.add((ICAttribute) nodes.get(n));
                }
	}
	
	/**
	 * Estimates the parameters of the Bayesian network from data using a 
	 * maximum likelihood algorithm
	 * @param dataset data from which the network is estimated
	 * @throws ICParameterException
	 */
	public void parametricLearning(ICData dataset) throws ICParameterException {
		for (int i = 0; i < dataset.numAttributes(); i++) {
			// Multinomial tables only cover categorical values, so any other attribute type is
			// rejected before learning.
			if (dataset.getAttList().get(i).getType() != ICAttribute.ICAttType.categorical) {
				throw new ICParameterException("Bayesian networks can only be" +
                        " learnt from categorical data!!");
			}
		}
		
		try {
            if (_parLearner == null) {
                _parLearner = new ICBNetParamLearnerFromData(_prior);
            }
            // Exceptions are rethrown so a failure is not mistaken for success.
            _parameters = _parLearner.getParameters(dataset, _parent);
        } catch (ICException e) {
            e.printStackTrace();
            throw new ICParameterException(e.getMessage());
        }
	}
	
	/**
	 * Makes a clone of the model. The parameters are cloned and the attribute
	 * list is copied; the learners are shared with the original.
	 * @return a clone of the model
	 */
        @Override
	public Object clone(){
		ICBNet obj = null;
		
		try{
                    obj = (ICBNet) super.clone();
		}catch(CloneNotSupportedException ex){
                    System.out.println("ICBNet no se puede duplicar");
		}
		
		// Needs _parameters set; cloning an unestimated network throws NullPointerException.
		// _parent and _ancestralOrder stay shared with the original through the shallow
		// super.clone.
		obj._parameters = (ICFreqEstimator)this._parameters.clone();
		obj._prior = this._prior;
		obj._strLearner =  this._strLearner;
		obj._parLearner = this._parLearner;
		if (this._attList != null){
			obj._attList = new ArrayList<ICAttribute>();
			// A new list holding the same attribute objects.
			for(int i=0; i<this._attList.size(); i++)
				obj._attList.add(this._attList.get(i));
		}else{
			obj._attList = null;
		}
		
		return obj;
	}
        
        
        
        /**
         * Compares this structure with an external one and returns the difference 
         * between both of them.
         * DAGs are equal if:
         * -have the same nodes
         * -have the same directed edges
         * Unlike the DAGs, the vstructures have to be equal:
         * -have the same nodes
         * -have the same directed edges or inverted ones!!
         * 
         * this._parent has null elements if the variable has no parents
         * sStruct has null elements if the variable has no parents
         * 
         * @param sStruct the external structure
         * @return -1 if the structures are different, 0 if they are vstructures,
         * 1 if they are equals.
         */
        public int compareStructure(int[][] sStruct){
            int res;
        
            // The checks run from cheapest to strictest: skeleton, then v-structures, then exact
            // directions. Passing the first two but not the third means the structures are Markov
            // equivalent, which is returned as 0.
            if(this._parent.length != sStruct.length)
                return -1;
            res = this.compareNDStructure(sStruct);
            if(res < 0)
                return -1; 
            res = this.compareVStructures(sStruct);
            if(res < 0)
                return -1;
            res = this.compareDStructure(sStruct);
            return((res < 0 ) ? 0 : 1); //return 1 if equal, 0 if vstructure
        }
        
        
        /**
         * Compares that both datasets have exactly the same directions. 
         * It is assumed that the NDstructures are equal and the Vstructures too.
         * @param sStruct external structure
         * @return -1 if there is an error
         */
        protected int compareDStructure(int[][] sStruct){
            int h, i, j;
            boolean aux;
            
            //check the directtion
            for(h = 0; h < this._parent.length; h++){
                if(_parent[h] != null){
                    if((sStruct[h] == null) || (this._parent[h].length != sStruct[h].length))
                        return -1;   //there is a node not connected or that has more than one parent
                    for(i = 0; i < _parent[h].length; i++){
                        aux = false;
                        for(j = 0; j < sStruct[h].length; j++)
                            if(_parent[h][i] == sStruct[h][j])
                                aux = true;
                        if(!aux)
                            return -1;
                    }
                }
            }
            return 0;
        }
        
        
        
        /**
         * Checks that the non directional structures are equal
         * @param sStruct external structure
         * @return -1 if there is an error
         */
        protected int compareNDStructure(int[][] sStruct){
            int i, j;
            int[][] conexA, conexB;
            
            // Symmetric adjacency matrices drop edge direction, so the two skeletons can be
            // compared cell by cell.
            conexA = new int[this._parent.length][this._parent.length]; 
            conexB = new int[this._parent.length][this._parent.length]; 
            
            
            for(i = 0; i < this._parent.length; i++){
                if(_parent[i] != null){
                    for(j = 0; j < _parent[i].length; j++){
                        conexA[_parent[i][j]][i] = 1;
                        conexA[i][_parent[i][j]] = 1;
                    }
                }
                if(sStruct[i] != null){
                    for(j = 0; j < sStruct[i].length; j++){
                        conexB[sStruct[i][j]][i] = 1;
                        conexB[i][sStruct[i][j]] = 1;
                    }
                }
            }
            
            //check the symetry
            for(i = 0; i < _parent.length; i++)
                for(j = 0; j < _parent.length; j++)
                    if(conexA[i][j] != conexB[i][j])
                        return -1;
            return 0;
        }
        
        
        
        /**
         * Compares whether two structures contain the same Vstructures
         * @param sStruct
         * @return -1 if there is an error
         */
        protected int compareVStructures(int[][] sStruct){
            ICDAG thisGraph, compGraph;
            ArrayList<ICVStructure> thisVStruct, compVStruct;
            ICVStructure act;
            int size;
            int i, j;
            ArrayList<ICNode> nodes;
            
            nodes = new ArrayList<ICNode>();
            for(i = 0; i < this._attList.size(); i++)
                nodes.add(_attList.get(i));
            try{
                thisGraph = new ICDAG(_parent, nodes);
                compGraph = new ICDAG(sStruct, nodes);
                thisVStruct = thisGraph.getVStructures();
                compVStruct = compGraph.getVStructures();
                size = thisVStruct.size();
                if(size != compVStruct.size())
                    return -1;
                for(i = 0; i < size; i++){
                    act = thisVStruct.get(i);
                    j = 0;
                    // compVStruct shrinks by one each time a match is removed, so after i matches
                    // only size-i entries remain to be searched.
                    while((j < size-i) && !(act.compareTo(compVStruct.get(j)))) 
                        j++;
                    if(j == size-i)
                        return -1;
                    // A matched v-structure is removed so the same one cannot also match a later
                    // duplicate.
                    compVStruct.remove(j);
                }
                return 0;
            }catch(ICParameterException ex){
                System.err.println("CompareVStructures: Problems to create graphs.");
                // A graph-building failure returns 0, which compareStructure treats as equal
                // v-structures.
                return 0;
            }
        }

}
