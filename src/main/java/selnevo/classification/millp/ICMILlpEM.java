/*
 * Learns a Bayesian network classifier by expectation maximisation from bags whose class counts
 * are known but whose per-row labels may not be. Initialization replaces each row of a not-full
 * bag with one weighted copy per class value, seeded with the bag's proportions, and trains the
 * model on that weighted data. learn then alternates completeData, which recomputes those weights
 * from the current model, with parametric refits until the likelihood settles. After each
 * parametric phase it takes one structural step, repeating until structuralConvergence reports
 * convergence. _data, _unlabelledInstances and the _last fields are shared state that
 * initialization must set before the loops run.
 */
package selnevo.classification.millp;

import selnevo.classification.ICClassifier;
import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;


public class ICMILlpEM implements ICClassifier {
    /**
     * Working data: rows of not-full bags are passed to filterInstances and their weighted
     * per-class copies appended.
     */
    protected ICData _data;
    
    /**
     * The same dataset seen with its bag structure; bag positions and row lookups come from it.
     */
    protected ICDataMILlp _dataMILlp;

    /**
     * One list per dataset row, in bag order: empty for rows of full bags, otherwise one copy per
     * class value weighted by the current estimate that the row has that class. setLabelsBag and
     * likelihood index it by row position, so bags must cover the rows contiguously and in order.
     */
    protected ArrayList<ArrayList<ICInstance>> _unlabelledInstances;

    protected int _nUnlInstances;
    protected int _classIndex;

    protected int _classCardinality;

    protected ICBNC _model;

    /**
     * Maximum structural steps; each one follows a full parametric phase.
     */
    protected int _maxIt;
    
    /**
     * Maximum parametric refits per structural step.
     */
    protected int _maxParamIt;
    
    /**
     * True (the default) selects initializationa, false selects initializationb.
     */
    protected boolean _ini;

    /**
     * Relative likelihood change below which the parametric loop stops.
     */
    protected double _threshold;
    
    /**
     * Likelihood at the previous check; converged divides by it.
     */
    protected double _lastLikelihood;
    
    /**
     * Parent lists from the previous structural step, compared against the current model.
     */
    protected int[][] _lastStructure;
    
    protected double[][][] _lastParamSet;

    public ICMILlpEM(ICBNC model, double threshold, int maxIt, int maxParamIt) {
        _model = model;
        _maxIt = maxIt;
        _maxParamIt = maxParamIt;
        _threshold = threshold;
        _ini = true;
    }

    public void setInitialization(boolean ini) {
        _ini = ini;
    }
    
    public double[] classDistribution(ICInstance instance) throws ICParameterException {
        if (instance.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        return _model.classDistribution(instance);
    }

    public double classify(ICInstance instance) throws ICParameterException {
        if (instance.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        return _model.classify(instance);
    }

    public void classify(ICData dataset) throws ICParameterException {
        if (dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        _model.classify(dataset);
    }

    public void classify(ICDataMILlp dataset) throws ICParameterException {
        if (dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        _model.classify(dataset);
    }

    public void learn(ICData dataset) throws ICParameterException {
        if (dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        } else if (dataset.getClassIndexes().size() > 1) {
            throw new ICParameterException("This is the uni-dimensional EM algorithm. For more than one class variable try the multi-dimensional version");
        }

        // EM runs only when initialization found a not-full bag; otherwise the model it trained on
        // the plain data is kept.
        if (this.initialization(dataset)) {
        	int structStep = 0;
        	boolean structConverged = false;
        	while (structStep < _maxIt && !structConverged){
        		int paramStep = 0;
        		boolean paramConverged = false;
        		// E step then M step: weights are refreshed from the current model before each
        		// refit.
        		while (paramStep < _maxParamIt && !paramConverged){
        			completeData();
                    parametricImprovement();
                    paramConverged = this.parametricConvergence();
                    paramStep++;
        		}
        		
        		// Weights are refreshed once more so the structural step sees the weights of the
        		// last refit.
        		this.completeData();
        		this.structuralImprovement();
        		structConverged = this.structuralConvergence();
        		structStep++;
        	}
        }
    }

    protected void parametricImprovement() throws ICParameterException {
        _model.parametricLearning(_data);
    }

    protected void structuralImprovement() throws ICParameterException {
        // When the model yields a local search engine, its best network replaces _model; otherwise
        // the model relearns on the current weighted data.
        ICLocalSearchBNC lsEngine = _model.initializeLocalSearch(_data);
        if (lsEngine != null) {
            _model = lsEngine.getBestLocalNet();
        } else {
            _model.learn(_data);
        }
    }

    protected boolean parametricConvergence() throws ICParameterException {
        return converged();
    }
    
    protected boolean structuralConvergence() throws ICParameterException {
        // _lastStructure is replaced after the comparison, so the next call compares against this
        // step; a non-negative result counts as converged.
        int res = _model.compareStructure(_lastStructure);
        _lastStructure = _model.getParentList();
        return res >= 0;
    }
    
    protected boolean converged() throws ICParameterException {
        double currentLikelihood = this.likelihood(this._model);
        // Relative change, e.g. last -1000 and current -999 give 0.001. A previous likelihood of 0
        // makes the quotient infinite or NaN, which never counts as converged.
        boolean converged = Math.abs((currentLikelihood - this._lastLikelihood) / this._lastLikelihood) < this._threshold;
        this._lastLikelihood = currentLikelihood;
        return converged;
    }

    /**
     * A row with candidate copies contributes log10 of the weighted sum of its copies'
     * probabilities, so its class is marginalised with the current weights; rows without copies
     * are scored by getLogProbability on their original instances.
     */
    public double likelihood(ICBNC model) throws ICParameterException {
        double res = 0.0;
        ArrayList<Integer> labItInst = new ArrayList<Integer>();
        for (int i = 0; i < _unlabelledInstances.size(); i++) {
        	if (_unlabelledInstances.get(i).size() > 0){
        		double mid = 0;
        		ArrayList<ICInstance> unlInsts = _unlabelledInstances.get(i);
        		for (int j = 0; j < unlInsts.size(); j++) {
        			mid += unlInsts.get(j).weight() * model.getProbability(unlInsts.get(j));
        		}
        		res += Math.log10(mid);
        	}
        	else{
        		labItInst.add(i);
        	}
        }

        // Empty-list positions are row indexes, since the lists align one to one with rows.
        ArrayList<ICInstance> labSetInst = _dataMILlp.getInstances(labItInst);
        
        for (int i = 0; i < labSetInst.size(); i++) {
        	res += model.getLogProbability(labSetInst.get(i));
        }
        return res;
    }
    
    
    protected boolean initialization(ICData dataset) throws ICParameterException {
    	if (this._ini){
    		return initializationa(dataset);
    	}
    	else{
    		return initializationb(dataset);
    	}
    }
    
    protected boolean initializationa(ICData dataset) throws ICParameterException {
        boolean result = false;

        // Only the first class index is used; learn rejects more than one.
        this._classIndex = dataset.getClassIndexes().get(0);
        this._classCardinality = dataset.attribute(this._classIndex).getAttCardinality();

        this._data = new ICData(dataset);
        // The cast requires the dataset to be an ICDataMILlp.
        this._dataMILlp = (ICDataMILlp)dataset;
        this._unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
        this._nUnlInstances = 0;

        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < this._dataMILlp.numBags(); i++) {
        	ICBagMILlp bag = this._dataMILlp.getBag(i);
        	// Every row of a bag starts from the same prior, the bag's class proportions.
        	double[] instanceWeights = this.initialWeights(i);

        	int last = bag.getFirst() + bag.length();
        	for (int j = bag.getFirst(); j < last; j++) {
        		// A list is added for every row, empty for full bags, keeping list index equal to
        		// row index.
        		ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();
        		
        		if (!bag.isFull()) {
        			this._nUnlInstances++;
        			ICInstance cInst = dataset.instance(j);
        			double[] iValues = cInst.getInstanceValues();
        			for (int c = 0; c < this._classCardinality; c++) {
        				double[] niValues = new double[iValues.length];
        				System.arraycopy(iValues, 0, niValues, 0, iValues.length);
        				// Each copy differs from the row only in class value c and carries weight
        				// instanceWeights[c], so the bag's tag list needs an entry per class
        				// value.
        				niValues[this._classIndex] = c;
        				newSetOfInst.add(new ICInstance(dataset.getAttList(), dataset.getClassIndexes(), niValues, cInst.getId(), instanceWeights[c]));
        			}
        			indexes.add(j);
        		}
        		this._unlabelledInstances.add(newSetOfInst);
        	}
        }
        // With no not-full rows, result stays false and learn skips EM.
        if (indexes.size() > 0) {
            this._data.filterInstances(indexes, true);
            for (int i = 0; i < this._unlabelledInstances.size(); i++) {
                if (this._unlabelledInstances.get(i).size() > 0) {
                	this._data.addInstances(_unlabelledInstances.get(i));
                }
            }
            result = true;
        }

        // The model is trained on the weighted data, and likelihood and structure baselines are
        // taken before any EM step.
        this._model.learn(this._data);
        
        this._lastLikelihood = this.likelihood(this._model);
        this._lastStructure = this._model.getParentList();
        this._lastParamSet = this._model.getCPD();

        return result;
    }
    
    protected boolean initializationb(ICData dataset) throws ICParameterException {
        boolean result = false;
        
        this._classIndex = dataset.getClassIndexes().get(0);
        this._classCardinality = dataset.attribute(this._classIndex).getAttCardinality();
        
        this._data = new ICData(dataset);
        this._dataMILlp = (ICDataMILlp)dataset;
        this._unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
        this._nUnlInstances = 0;
        
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        // Per class value, amounts from full bags; only whether each is positive is tested below.
        int[] prop = new int[this._classCardinality];
        for (int i = 0; i < this._dataMILlp.numBags(); i++) {
        	
        	ICBagMILlp bag = this._dataMILlp.getBag(i);
        	double[] instanceWeights = this.initialWeights(i);
        	
        	int last = bag.getFirst() + bag.length();
        	for (int j = bag.getFirst(); j < last; j++) {
        		ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();
        		
        		if (!bag.isFull()) {
        			this._nUnlInstances++;
        			ICInstance cInst = dataset.instance(j);
        			double[] iValues = cInst.getInstanceValues();
        			
        			for (int c = 0; c < this._classCardinality; c++) {
        				double[] niValues = new double[iValues.length];
        				System.arraycopy(iValues, 0, niValues, 0, iValues.length);
        				niValues[this._classIndex] = c;
        				newSetOfInst.add(new ICInstance(dataset.getAttList(), dataset.getClassIndexes(), niValues, cInst.getId(), instanceWeights[c]));
        			}
        			indexes.add(j);
        		}
        		else {
        			// Each row of a full bag adds the bag length to the count of the bag's first
        			// class value.
        			prop[bag.getClassValues().get(0).intValue()] += bag.length();
        		}
        		this._unlabelledInstances.add(newSetOfInst);
        	}
        }
        
        if (indexes.size() > 0) {
        	
            this._data.filterInstances(indexes, true);
            // After sorting, prop[0] is the smallest count, so prop[0] > 0 means every class value
            // occurs in some full bag.
            Arrays.sort(prop);
            // Then the model is trained before the weighted copies are appended, on the filtered
            // data alone; otherwise it is trained after they are appended.
            if (prop[0] > 0) {
            	this._model.learn(this._data);
            }
            for (int i = 0; i < this._unlabelledInstances.size(); i++) {
            	if (this._unlabelledInstances.get(i).size() > 0) {
            		this._data.addInstances(_unlabelledInstances.get(i));
            	}
            }
            if (prop[0] == 0) {
            	this._model.learn(this._data);
            }
            result = true;
        }
        else{
        	this._model.learn(this._data);
        }
        
        this._lastLikelihood = this.likelihood(this._model);
        this._lastStructure = this._model.getParentList();
        this._lastParamSet = this._model.getCPD();
        return result;
    }
    
    /**
     * Class proportions of a bag, e.g. tags [3, 1] in a bag of 4 give [0.75, 0.25].
     */
    protected double[] initialWeights(int bag){
    	ICBagMILlp b = this._dataMILlp.getBag(bag);
    	double[] res = new double[b.getTagsDist().size()];
    	for (int i = 0; i < res.length; i++) {
    		res[i] = b.getTagsDist().get(i) / (double) b.length();
    	}
    	return res;
    }

    protected void completeData() throws ICParameterException {
    	for (int i = 0; i < this._dataMILlp.numBags(); i++) {
    		if (!this._dataMILlp.getBag(i).isFull()) {
    			setLabelsBag(i);
    		}
    	}
    }

    /**
     * Exact E step: enumerates every distinct assignment of the bag's class counts to its rows,
     * weighs each by the product of its rows' class probabilities, and sets each copy's weight to
     * the normalised total of assignments giving its row that class. For tags [1, 1] and rows a,
     * b, row a gets class 0 with weight pa(0)pb(1) / (pa(0)pb(1) + pa(1)pb(0)).
     */
    protected void setLabelsBag(int iBag) throws ICParameterException {
        ICBagMILlp bag = this._dataMILlp.getBag(iBag);
        ArrayList<Integer> _tagsBagPerm = bag.getTagsDist();
        // Number of distinct arrangements, capped at Integer.MAX_VALUE; it also bounds the loop
        // below.
        int nPerm = this.numPermutations(_tagsBagPerm);
        
        int nBag = bag.length();
        double[][] weights = new double[nBag][_tagsBagPerm.size()];
        double tWeight = 0;
        
        // Log10 probabilities let an assignment's score be a sum that can be updated per changed
        // position; a zero probability becomes negative infinity and its assignments weigh 0.
        double[][] dist = new double[nBag][_tagsBagPerm.size()];
        int first = bag.getFirst();
        for (int i = 0; i < nBag; i++) {
        	dist[i] = this._model.classDistribution(this._dataMILlp.instance(first + i));
        	for (int j = 0; j < dist[i].length; j++) {
        	    dist[i][j] = Math.log10(dist[i][j]);
        	}
        }

        int[] _actPerm = new int[nBag];
        
	    double aux = 0;
	    int h = 0;
	    // The first assignment is the sorted one, e.g. tags [2, 1] give 0 0 1, and aux starts as
	    // its score.
	    for (int i = 0; i < _tagsBagPerm.size(); i++) {
	        int val = _tagsBagPerm.get(i).intValue();
	        for (int j = 0; j < val; j++) {
	            aux += dist[h][i];
	            _actPerm[h++] = i;
	        }
	    }
        do {
		    // Converts the log score back to a probability and credits it to each row's assigned
		    // class.
		    double wei = Math.pow(10, aux);
		    for (int j = 0; j < _actPerm.length; j++) {
		        weights[j][_actPerm[j]] += wei;
		    }
		    tWeight += wei;
		    nPerm--;
		    
		    int i, j;
		    // Lexicographic next permutation: find the rightmost ascent, swap its left element
		    // with the rightmost larger one, sort the tail; e.g. 0 0 1, then 0 1 0, then 1 0 0. i
		    // == -1 means the descending assignment was the last.
		    for (i = nBag - 2; i >= 0 && _actPerm[i] >= _actPerm[i + 1]; --i);
		    if (i == -1) break;
		    int x = _actPerm[i];
		    for (j = nBag - 1; j > i && _actPerm[j] <= x; --j);
		    // prev keeps the old assignment so only positions from i on that changed adjust aux.
		    int[] prev = new int[nBag];
		    System.arraycopy(_actPerm,0,prev,0,_actPerm.length);
		    _actPerm[i] = _actPerm[j];
		    _actPerm[j] = x;
		    Arrays.sort(_actPerm,i + 1, nBag);
		    
		    for (j = i; j < nBag; j++) {
		    	if (_actPerm[j] != prev[j]) {
		    		aux -= dist[j][prev[j]];
		    		aux += dist[j][_actPerm[j]];
		    	}
		    }
        }while(nPerm > 0);

        // Each assignment credits one class per row, so dividing by tWeight makes each row's
        // weights sum to 1; if every assignment scored 0, tWeight is 0 and the weights become NaN.
        for (int i = 0; i < _actPerm.length; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                this._unlabelledInstances.get(bag.getFirst() + i).get(j).setWeight(weights[i][j] / tWeight);
            }
        }
    }

    /**
     * Prints the assignment's values with no separator, then a newline.
     */
    protected void printPerm(int[] p){
    	for(int i = 0; i < p.length; i++){
    		System.out.print(p[i]);
    	}
    	System.out.println();
    }
    
	/**
	 * Counts completions of a partial assignment ending at a -1 sentinel: each used value is taken
	 * from a copy of the counts, -1 is returned if a class is overused, 1 if at most one class has
	 * rows left. E.g. tags [2, 1] with prefix 0 leave [1, 1], giving 2.
	 */
	protected int numPermutationsReduced(ArrayList<Integer> tagsBagPerm, double[] actPerm) {
        ArrayList<Integer> arr = new ArrayList<Integer>(tagsBagPerm);
        for (int i = 0; i < actPerm.length; i++) {
            if (actPerm[i] == -1) break;
            int cont = arr.get((int) actPerm[i]) - 1;
            if (cont < 0) return -1;
            arr.set((int) actPerm[i], cont);
        }
        if (completeTags(arr)) return 1;
        return numPermutations(arr);
    }
    
    /**
     * True when at most one class still has rows, so only one arrangement remains.
     */
    protected boolean completeTags(ArrayList<Integer> arr) {
        int zeros = 0;
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).intValue() == 0) zeros++;
        }
        return (arr.size() - zeros <= 1);
    }
    
    public int numPermutations(ArrayList<Integer> tags) {
        return multinomialCoefficient(tags);
    }
    
    /**
     * Computes n! / (k0! k1! ...) as a product of binomials over the running total, e.g. [2, 1, 1]
     * gives C(3,1) * C(4,1) = 12. Each product of two int-sized values fits in a long before
     * capping at Integer.MAX_VALUE; an empty list throws on get(0).
     */
    protected int multinomialCoefficient(ArrayList<Integer> k){
        int total = (k.get(0)).intValue();
        long nPerm = 1;
        for(int i=1;i<k.size();i++){
            int aux = k.get(i);
            if(aux!=0){
                total+=aux;
                nPerm = Math.min(nPerm * binomialCoefficient(total,aux), Integer.MAX_VALUE);
            }
        }
        return (int) nPerm;
    }
    
    /**
     * Builds row n of Pascal's triangle in one array, updating right to left so b[j-1] still holds
     * the previous row, with entries capped at Integer.MAX_VALUE. For n = 4 the row is 1 4 6 4 1,
     * so k = 2 gives 6.
     */
    protected int binomialCoefficient(int n, int k){
        long[] b = new long[n+1];
        b[0]=1;
        for(int i=1;i<=n;i++){
            b[i]=1;
            for(int j=i-1;j>0;j--)
                b[j] = Math.min(b[j] + b[j-1], Integer.MAX_VALUE);
        }
        return (int) b[k];
    }
    
    public ICClassifier getModel() {
    	return(_model);
    }
    
    public ICData getData() {
    	return(_data);
    }
    
    public ArrayList<ArrayList<ICInstance>> getUnlabeledData() {
    	return(_unlabelledInstances);
    }
    
    /**
     * Runs initialization again, which rebuilds the data and weights and retrains the model, then
     * returns the fresh candidate lists.
     */
    public ArrayList<ArrayList<ICInstance>> getInitialization(ICData data) throws ICParameterException{
    	this.initialization(data);
    	return(_unlabelledInstances);
    }
    
    /**
     * Rows in not-full bags, counted by initialization.
     */
    public int getNUnlabeledInstances() {
    	return(_nUnlInstances);
    }
}
