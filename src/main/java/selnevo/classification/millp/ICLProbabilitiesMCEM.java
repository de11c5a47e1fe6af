package selnevo.classification.millp;

import selnevo.classification.ICClassifier;
import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * This is the class that implements the MCEM algorithm, combined with a
 * structural EM, to learn a Bayesian network classifier from bags of
 * instances for which only the label proportions are known.
 * 
 */
public class ICLProbabilitiesMCEM implements ICClassifier {
	/** The dataset used to learn the model. */
	protected ICData _data;
	/** The original dataset, recognized as an ICDataMILlp. */
	protected ICDataMILlp _dataMILlp;

	/** For each instance of a bag that is not full, its copies with every
	 * possible class value, each one weighted. Empty for the rest. */
	protected ArrayList<ArrayList<ICInstance>> _unlabelledInstances;
	/** The class index. */
	protected int _classIndex;
	/** The cardinality of the class index. */
	protected int _classCardinality;
	/** The Bayesian network structure. */
	protected ICBNC _model;

	/**The maximum number of iterations of SEM structural iterations. */
	protected int _maxIt;
	/**The maximum number of iterations of MCEM parametric iterations. */
	protected int _maxParamIt;
	/** The threshold to determine the convergence of parameters. */
	protected double _threshold;
	/** The likelihood of the parameters in the last iteration. */
	protected double _lastLikelihood;
	/** The parent set of each variable of the structure found in the last
	 * iteration of the SEM algorithm. */
	protected int[][] _lastStructure;
	/** The parameters of the model after the initialization. */
	protected double[][][] _lastParamSet;
	
	/** The number of iterations in the Gibbs sampling that are not used to 
	 * build the multinomial distribution during n_iters iterations. */
	protected int _burnIn;
	/** The number of iterations used to build the multinomial distribution. */
	protected int _nIters;
		
	/**
	 * This is the constructor of the algorithm. The core of the algorithm is an
	 * object of the class ICBNC, from which structures are learnt. 
	 * 
	 * @param model	The core Bayesian network classifier.
	 * @param threshold	The threshold for convergence.
	 * @param maxIt	The maximum number of iterations.
	 * @param maxParamIt	The maximum number of iterations for parametric 
	 * learning.
	 * @param burn The burn-in period in the Gibbs sampling.
	 * @param nIters	The sampling rate for the sampling to build the 
	 * multinomial distribution.
	 */
	public ICLProbabilitiesMCEM(ICBNC model, double threshold, int maxIt, int 
			maxParamIt, int burn, int nIters){
		_model = model;
		_maxIt = maxIt;
		_maxParamIt = maxParamIt;
		_threshold = threshold;
		_burnIn = burn;
		_nIters = nIters;
	}
	
	public double[] classDistribution(
			ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes() == null){
			throw new ICParameterException("No class index defined");
		}
		
		// Delegates to the wrapped model, so it reflects the structure and parameters left by the
		// last call to learn.
		return _model.classDistribution(instance);
	}

	public double classify(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes() == null){
			throw new ICParameterException("No class index defined");
		}
		
		return _model.classify(instance);
	}

	public void classify(ICData dataset) throws ICParameterException {	
		if(dataset.getClassIndexes() == null){
			throw new ICParameterException("No class index defined");
		}
		_model.classify(dataset);
	}

	public void classify(ICDataMILlp dataset) throws ICParameterException {	
			if(dataset.getClassIndexes() == null){
				throw new ICParameterException("No class index defined");
			}
			// Keeps the dataset so that setIndividualLabelsBag can write the chosen labels back
			// into its instances.
			_dataMILlp = dataset;
			_data = dataset;
			// Only the first class index is used; the label counts of each bag are taken over this
			// class.
			_classIndex = dataset.getClassIndexes().get(0);
			_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
			
			// Each bag is labelled on its own, and the labels of one bag never depend on another.
			for(int i = 0; i < _dataMILlp.numBags(); i++){
				setIndividualLabelsBag(i);
			}
	}
	
	/**
	 * Assigns a class value to each instance of the bag, choosing the most
	 * probable assignment, consistent with the label proportions of the bag,
	 * found by sampling permutations of its labels.
	 * 
	 * @param iBag	The index of the bag to label.
	 * @throws ICParameterException
	 */
	protected void setIndividualLabelsBag(int iBag)
	throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		// The starting assignment is kept in perm and modified in place; bestPerm holds the best
		// assignment seen so far.
		double[] perm = bag.getRandomClassValues();
		double pa, pb, aux;
		pa = 0;
		pb = 1;
		int total, iA, iB;
		int[] tags;
		
		// Initialize the tags vector
		tags = new int[bag.getTagsDist().size()];
		// The class counts are copied into a primitive array because they are read on every swap.
		for(int i = tags.length - 1; i >= 0; i--){
			tags[i] = bag.getTagsDist().get(i);
		}
		
		// Compute the distribution of each instance in the bag
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();
		for(int i = 0; i < bag.length(); i++){
			dist[i] = _model.classDistribution(_dataMILlp.instance(first + i));
			pa += Math.log(dist[i][(int)perm[i]]);
		}
		double maxp = pa;
		
		double[] bestPerm = new double[perm.length];
		System.arraycopy(perm, 0, bestPerm, 0, perm.length);
		// Find the best possible permutation
		if(!bag.isFull()){
			for(int h = 0; h < _burnIn + _nIters; h++){
				// Initial parameters
				total = bag.length();
				// iA is uniform over the bag. iB is then drawn among the instances whose label
				// differs from perm[iA], so that a swap actually changes the assignment.
				iA = (int)Math.floor(Math.random() * total);
				total -= tags[(int)perm[iA]];
				iB = (int)Math.floor(Math.random() * total);
				// The loop moves iB past each position that holds the same label as iA. For
				// example, with labels 0,0,1 and iA=0, total becomes 1 and iB=0 is moved to index
				// 2.
				for(int i = 0; i <= iB; i++){
					if(perm[i] == perm[iA]){
						iB++;
					}
				}
				
				// Compute the current probability and accept or not
				pb = (pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))
					+ Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);
				// Metropolis acceptance rule: a swap that raises the probability is always
				// accepted, and a worse one is accepted with probability exp(pb-pa).
				if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
					pa = pb;
					aux = perm[iB];
					perm[iB] = perm[iA];
					perm[iA] = aux;
					if(pa > maxp){
						maxp = pa;
						System.arraycopy(perm, 0, bestPerm, 0, perm.length);
					}
				}
			}
		}
		
		// Set the best possible assignation
		for(int j = 0; j < bag.length(); j++){
			// Both _data and _dataMILlp were set to the same dataset in classify, so the indices
			// of the bag apply to _data.
			_data.instance(bag.getFirst() + j).setAttValue(_classIndex, bestPerm[j]);
		}
	}

	public void learn(ICData dataset) throws ICParameterException {
		if(dataset.getClassIndexes() == null){
			throw new ICParameterException("No class index defined");
		}
		if(dataset.getClassIndexes().size() > 1){
			throw new ICParameterException("This is the uni-dimensional EM algorithm. For more " +
					"than one class variable try the multi-dimensional version");
		}
		// If every bag is full, the model is learned once in initialization and the EM loops are
		// skipped.
		if(initialization(dataset)){
			// SEM - Main loop
			int structStep = 0;
			boolean structConverged = false;
			while(structStep < _maxIt && !structConverged){
				// MCEM - Main loop
				int paramStep = 0;
				boolean paramConverged = false;
				while(paramStep < _maxParamIt && !paramConverged){
					// Missing step (E-Step)
					completeData();
					
					// Parametric step (M-Step)
					parametricImprovement();
					
					//Test the convergence
					paramConverged = parametricConvergence();
					paramStep++;
				}
				//Second Missing step (E-Step) after the iterations of the M-step
				completeData();
				
				// Structural step (S-Step)
				structuralImprovement();

				//Test the convergence
				structConverged = structuralConvergence();
				structStep++;
			}
		}
	}
	
	/**
	 * Learns the parameters of the model from the current weighted data.
	 * 
	 * @throws ICParameterException
	 */
	protected void parametricImprovement() throws ICParameterException{
		_model.parametricLearning(_data);
	}

	/**
	 * Improve the structure of the Bayesian network classifier using a local
	 * search method to improve the score of the structure.
	 * 
	 * @throws ICParameterException
	 */
	protected void structuralImprovement() throws ICParameterException{
		ICLocalSearchBNC lsEngine = _model.initializeLocalSearch(_data);
		// The local search returns the model it was given, possibly with one structural change
		// applied and its parameters relearned. A classifier without local search (null) is
		// learned again, as in ICMILlpEM.
		if (lsEngine != null)
			_model = lsEngine.getBestLocalNet();
		else
			_model.learn(_data);
	}

	/**
	 * Evaluate or not the convergence of the MCEM framework. This means that if
	 * the parameters have stabilized.
	 * 
	 * @return Convergence achieved or not.
	 * @throws ICParameterException
	 */
	protected boolean parametricConvergence() throws ICParameterException {
		return converged();
	}
	
	/**
	 * Evaluate or not the global convergence of the SEM framework. This means
	 * that the best structure during last iteration is equal to the best
	 * structure during the current iteration.
	 * 
	 * @return True if converged or False otherwise.
	 * @throws ICParameterException
	 */
	protected boolean structuralConvergence() throws ICParameterException {
		// The previous structure is stored before the comparison result is returned, so the next
		// call compares against this iteration.
		int res = _model.compareStructure(_lastStructure);
		_lastStructure = _model.getParentList();
		
		return res >= 0;
	}
		
	/**
	 * Evaluate converge if the likelihood of the current model is better than
	 * the likelihood of the last model by a factor of threshold or not.
	 * 
	 * @return True if converged or False otherwise.
	 * @throws ICParameterException
	 */
	protected boolean converged() throws ICParameterException{
		double currentLikelihood = likelihood(_model);
		// Relative change of the log-likelihood. If _lastLikelihood is 0, the division yields an
		// infinity or NaN and the test fails.
		boolean converged = Math.abs((currentLikelihood - _lastLikelihood)/
				_lastLikelihood) < _threshold;
		// Updated on every call, so each call compares two consecutive iterations.
		_lastLikelihood = currentLikelihood;
		
		return converged;
	}
	
	/**
	 * Evaluate the log-likelihood of all the instances in the dataset, using a
	 * certain model.
	 * 
	 * @param model	The model to use to compute the likelihood.
	 * @return A double value that represent the log-likelihood of the dataset
	 * for a certain model.
	 * @throws ICParameterException
	 */
	public double likelihood(ICBNC model) throws ICParameterException{
		double res = 0, mid;
		ArrayList<ICInstance> unlInsts;
		ArrayList<Integer> labItInst = new ArrayList<Integer>();
		
		// The likelihood of unlabelled instances is computed from the
		// weighted sum over their possible class values
		for(int i = 0; i < _unlabelledInstances.size(); i++){
			if(_unlabelledInstances.get(i).size() > 0){
				mid = 0;
				unlInsts = _unlabelledInstances.get(i);
				for(int j = 0; j < unlInsts.size(); j++){
					mid += unlInsts.get(j).weight() * 
						model.getProbability(unlInsts.get(j));
				}
				// Uses a base-10 logarithm, while the labelled instances below contribute through
				// getLogProbability.
				res += Math.log10(mid);
			}else{
				labItInst.add(i);
			}
		}
		
		// The likelihood of labelled instances is computed using the full 
		// instances.
		ArrayList<ICInstance> labSetInst = _dataMILlp.getInstances(labItInst);
		for(int i = 0; i < labSetInst.size(); i++){
			res += model.getLogProbability(labSetInst.get(i));
		}
		return res;
	}
	
	/**
	 * In the initialization step the instances of the bags that are not full
	 * are replaced by weighted copies with every possible class value. Also in
	 * this method the structure is initialized and an initial set of parameters
	 * is found. The last likelihood value is initialized and all vectors are
	 * set with their first value.
	 * @param dataset	The dataset to learn from.
	 * @return True if some bag is not full, False otherwise.
	 * 
	 * @throws ICParameterException
	 */
	protected boolean initialization(ICData dataset)
	throws ICParameterException{	
		boolean result = false;
		double[] instanceWeights;
		
		// Taking the attributes of classes
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality = dataset.attribute(_classIndex).getAttCardinality();
				
		// Defining the data and unlabelledInstances structures
		_data = new ICData(dataset);
		_dataMILlp = (ICDataMILlp)dataset;
		_unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();

		ICInstance cInst;
		double[] iValues;
		double[] niValues;
		ICBagMILlp bag;
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		// Generate the unlabelled instances to use it later and collect the
		// instances of the bags that are not full.
		for(int i = 0; i < _dataMILlp.numBags(); i++){
			bag = _dataMILlp.getBag(i);
			// The weights are the class proportions of the bag. For example, counts {2,1} in a bag
			// of 3 give weights 0.667 and 0.333.
			instanceWeights = initialWeights(i);
			
			int last = bag.getFirst() + bag.length();
			for(int j = bag.getFirst(); j < last; j++){
				// It is used to add as many unlabelled instances as 
				// the different number of labels.
				ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();
				if(!bag.isFull()){
					cInst = dataset.instance(j);
					iValues = cInst.getInstanceValues();
					
					// From 0 to the number of different labels
					for(int c = 0; c < _classCardinality; c++){
						// Each class value gets its own copy of the values, so that the instances
						// do not share one array.
						niValues = new double[iValues.length];
						System.arraycopy(iValues, 0, niValues, 0, iValues.length);
						niValues[_classIndex] = c;
						newSetOfInst.add(new ICInstance(dataset.getAttList(), 
								dataset.getClassIndexes(), niValues, 
								cInst.getId(), 
								instanceWeights[c]));
					}
					indexes.add(j);
				}
				// One entry is added for every instance, even an empty one, so that list positions
				// stay aligned with dataset indices.
				_unlabelledInstances.add(newSetOfInst);
			}
		}
		// Filtering the dataset.
		if(indexes.size() > 0){
			// The unweighted originals of non-full bags are removed from _data and replaced by
			// their weighted copies.
			_data.filterInstances(indexes, true);
			for(int i = 0; i < _unlabelledInstances.size(); i++){
				if(_unlabelledInstances.get(i).size() > 0){
					_data.addInstances(_unlabelledInstances.get(i));
				}
			}
			result = true;
		}
		
		// Initialising parameters
		_model.learn(_data);
		_lastLikelihood = likelihood(_model);
		_lastStructure = _model.getParentList();
		_lastParamSet = _model.getCPD();
		
		return result;
	}
	
	/**
	 * Computes the initial weight of each class for the instances of a bag,
	 * as the proportion of that class in the bag.
	 * 
	 * @param bag	The index of the bag.
	 * @return The proportion of each class in the bag.
	 */
	protected double[] initialWeights(int bag){
		ICBagMILlp b = _dataMILlp.getBag(bag);
		double[] res = new double[b.getTagsDist().size()];
		
		for(int i = 0; i < res.length; i++){
			// Assumes the class counts of the bag sum to its length, so the weights of each
			// instance sum to 1.
			res[i] = (double)b.getTagsDist().get(i)/(double)b.length();
		}
		
		return res;
	}

	/**
	 * Updates the weights of the unlabelled instances of every bag that is
	 * not full.
	 * 
	 * @throws ICParameterException
	 */
	protected void completeData() throws ICParameterException{
		for(int i = 0; i < _dataMILlp.numBags(); i++){
			if(!_dataMILlp.getBag(i).isFull()){
				setLabelsBag(i);	
			}
		}
	}
	
	/**
	 * Starts the Gibbs sampler to set the _burnIn, and then adds a set number
	 * of samples to build a multinomial distribution for each instance with
	 * respect to each possible class.
	 * 
	 * @param iBag	The bag from which we will have to set the weights
	 * @throws ICParameterException
	 */
	protected void setLabelsBag(int iBag)
	throws ICParameterException{
		ICBagMILlp bag = _dataMILlp.getBag(iBag);
		double[] perm = bag.getRandomClassValues();
		double pa, pb, aux;
		pa = 0;
		pb = 1;
		int total, iA, iB;
		int[][] counts = new int[bag.length()][bag.getTagsDist().size()];
		int[] tags; 
		// Initialize the tags vector
		tags = new int[bag.getTagsDist().size()];
		for(int i = tags.length - 1; i >= 0; i--){
			tags[i] = bag.getTagsDist().get(i); 
		}
		
		// Compute the distribution of each instance in the bag
		double[][] dist = new double[bag.length()][bag.getTagsDist().size()];
		int first = bag.getFirst();
		for(int i = 0; i < bag.length(); i++){
			// The class distribution is computed once per instance, and the proposals below reuse
			// it.
			dist[i] = _model.classDistribution(_dataMILlp.instance(first + i));
			pa += Math.log(dist[i][(int)perm[i]]);
		}
		
		// Burn-in period
		for(int h = 0; h < _burnIn; h++){
			// Initial parameters
			total = bag.length();
			iA = (int)Math.floor(Math.random() * total);
			total -= tags[(int)perm[iA]];
			iB = (int)Math.floor(Math.random() * total);
			for(int i = 0; i <= iB; i++){
				if(perm[i] == perm[iA]){
					iB++;
				}
			}
			
			// Compute the current probability and accept or not
			pb = (pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))
			+ Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);
			if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
				pa = pb;
				aux = perm[iB];
				perm[iB] = perm[iA];
				perm[iA] = aux;
			}
		}
		
		for(int h = 0; h < _nIters; h++){
			// Initial parameters
			total = bag.length();
			iA = (int)Math.floor(Math.random() * total);
			total -= tags[(int)perm[iA]];
			iB = (int)Math.floor(Math.random() * total);
			for(int i = 0; i <= iB; i++){
				if(perm[i] == perm[iA]){
					iB++;
				}
			}
			
			// Compute the current probability and accept or not
			pb = (pa-Math.log(dist[iA][(int)perm[iA]])-Math.log(dist[iB][(int)perm[iB]]))
				+ Math.log(dist[iA][(int)perm[iB]])+Math.log(dist[iB][(int)perm[iA]]);
			if(Math.random() <= Math.min(1, Math.exp(pb-pa))){
				pa = pb;
				aux = perm[iB];
				perm[iB] = perm[iA];
				perm[iA] = aux;
			}
			
			// Counts are recorded after every step, whether the swap was accepted or not, as an
			// MCMC estimate requires.
			for (int j = 0; j < perm.length; j++) {
				counts[j][(int)perm[j]]++;
			}
		}
		
		// Modify the weight of each instance according to the current 
		// distribution of labels
		for(int i = 0; i < perm.length; i++){
			for (int j = 0; j < tags.length; j++) {
				// The weight of each class copy becomes the fraction of the _nIters samples in
				// which that instance carried the class. _nIters must be positive.
				_unlabelledInstances.get(bag.getFirst() + i)
					.get(j).setWeight((double)counts[i][j]/(double)_nIters);
			}
		}
	}
	
	/**
	 * This method counts the permutations left for the given tags once the
	 * labels of the actual (partial) permutation are taken.
	 * 
	 * @param tagsBagPerm
	 *            The tags associated to the bag permutation.
	 * @param actPerm
	 *            The actual permutation to count, ended by -1 if partial.
	 * @return -1 if it is not valid. 1 if at most one kind of tag is left.
	 *         Otherwise, the number of permutations of the tags left.
	 */
	protected int numPermutationsReduced(ArrayList<Integer> tagsBagPerm, double[] actPerm) {
		// Works on a copy, so the counts passed in by the caller are not modified.
		ArrayList<Integer> arr = new ArrayList<Integer>(tagsBagPerm);
		
		for (int i = 0; i < actPerm.length; i++) {
			if (actPerm[i] == -1)
				break;
			else {
				// Takes one from the count of the label used. A negative count means the prefix
				// uses the label more often than the bag allows.
				int cont = arr.get((int) actPerm[i]) - 1;
				if (cont < 0) {
					return -1;
				} else {
					arr.set((int) actPerm[i], cont);
				}
			}
		}

		if (completeTags(arr))
			return 1;
		else
			return numPermutations(arr);
	}

	/**
	 * This method evaluates if at most one kind of tag is left in arr.
	 * 
	 * @param arr
	 *            ArrayList with the tags to check.
	 * @return True if at most one count is not zero or False otherwise.
	 */
	protected boolean completeTags(ArrayList<Integer> arr) {
		int zeros = 0;

		for (int i = 0; i < arr.size(); i++)
			if (arr.get(i) == 0)
				zeros++;

		// If at most one label still has a count, only one ordering is left.
		return (arr.size() - zeros <= 1);
	}

	/**
	 * This is a wrap accessible public method.
	 * 
	 * @param tags	The tags in the current exploration to compute how many
	 * permutations left.
	 * @return	The number of permutations for such tags.
	 */
	public int numPermutations(ArrayList<Integer> tags){
		return multinomialCoefficient(tags);
	}
	
	/**
	 * Computes the multinomial coefficient according to the representation of
	 * how many tags of each subcategory do we have.
	 * 
	 * @param k
	 *            The representation of the number of tags of each subcategory.
	 * @return The multinomial coefficient.
	 */
	protected int multinomialCoefficient(ArrayList<Integer> k) {
		// Builds the coefficient as a product of binomials over a growing total. For example,
		// {2,1} gives C(3,1)=3. The int arithmetic can overflow for large bags.
		int total = k.get(0);
		int nPerm = 1, aux;

		for (int i = 1; i < k.size(); i++) {
			aux = k.get(i);
			if (aux != 0) {
				total += aux;
				nPerm *= binomialCoefficient(total, aux);
			}
		}

		return nPerm;
	}
	
	/**
	 * Compute based on dynamic programming the value of the binomial
	 * coefficient for k and n.
	 * 
	 * @param n
	 *            The total number of tags to have in mind.
	 * @param k
	 *            The number of similar or alike tags.
	 * @return The binomial coefficient for n and k.
	 */
	protected int binomialCoefficient(int n, int k) {
		// Computes one row of Pascal's triangle in place, in O(n^2) time. k must be at most n.
		int[] b = new int[n + 1];
		b[0] = 1;
		for (int i = 1; i <= n; i++) {
			b[i] = 1;
			for (int j = i - 1; j > 0; j--) {
				b[j] = b[j] + b[j - 1];
			}
		}
		
		return b[k];
	}
	
	/**
	 * Return the model.
	 * 
	 * @return The learnt Bayesian network classifier.
	 */
	public ICClassifier getModel(){
		return _model;
	}
}
