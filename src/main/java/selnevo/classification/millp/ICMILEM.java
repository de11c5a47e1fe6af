package selnevo.classification.millp;

import selnevo.classification.ICClassifier;
import selnevo.core.ICBagMIL;
import selnevo.core.ICData;
import selnevo.core.ICDataMIL;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * EM algorithm applied to the MIL problem.
 *
 */
public class ICMILEM implements ICClassifier
{
    /**
     * Dataset
     */
    ICData _data;

    /**
     * MIL dataset (original)
     */
    ICDataMIL _dataMIL;

    /**
     * Class index
     */
    int _classIndex;

    /**
     * Class cardinality
     */
    int _classCardinality;

    /**
     * List of models at each EM iteration.
     */
    ArrayList<ICClassifier> _allModels;

    /**
     * The current classifier
     */
    ICClassifier _model;

    /**
     * Maximum number of EM iterations.
     */
    long _maxIt;

    /**
     * Type of initialization of the EM..
     */
    int _init;

    /**
     * Convergence threshold.
     */
    double _threshold;

    /**
     * Type of E-step implemented.
     */
    int _opc;

    /**
     * Number of burn-in iterations.
     */
    int _burnIn;

    /**
     * Number of iterations for estimating the parameters.
     */
    int _nIters;

    /**
     * Label for the unobserved instances.
     */
    ArrayList<ArrayList<ICInstance>> _unlabelledInstances;

    /**
     * Creator
     *
     * @param model An instance of an classifier unpopulated 
     * @param threshold Convergence threshold
     * @param maxIt Maximum number of iterations
     * @param init Initialization flag
     */
    public ICMILEM(ICClassifier model,
            double threshold,
            long maxIt, 
            int init) 
    {
        // The MCMC takes 100 burn-in and 1000 counted steps until setMCMCParameters is called.
        this._burnIn = 100;
        this._nIters = 1000;
        this._model = model;
        this._allModels = new ArrayList<>();
        this._maxIt = maxIt;
        this._init = init;
        this._threshold = threshold;
        this._opc = 2;
    }

    /**
     * Set the number of burn-in and iterations to be used in the MCMC inference.
     *
     * @param burnIn Number of burn-in iterations
     * @param nIters Number of estimation iterations
     */
    public void setMCMCParameters(int burnIn, int nIters) 
    {
        this._burnIn = burnIn;
        this._nIters = nIters;
        this._opc = 2;
    }

    /**
     * Set the type of MCMC to be used
     * @param opc type of E-step
     */
    public void setOption(int opc) 
    {
        this._opc = opc;
    }

    public double[] classDistribution(ICInstance instance) throws ICParameterException
    {
        // A class index must be defined. Prediction is delegated to the current model.
        if(instance.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        return _model.classDistribution(instance);
    }

    public double classify(ICInstance instance) throws ICParameterException
    {
        if(instance.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        return _model.classify(instance);
    }

    public void classify(ICData dataset) throws ICParameterException
    {
        if(dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        _model.classify(dataset);
    }

    public void learn(ICData dataset) throws ICParameterException
    {
        if(dataset.getClassIndexes() == null) {
            throw new ICParameterException("No class index defined");
        }
        // Only one class variable is supported. Its index is read from position 0.
        if(dataset.getClassIndexes().size() > 1) {
            throw new ICParameterException("This is the uni-dimensional EM algorithm. For more than one class variable try the multi-dimensional version");
        }

        //Initialization of the EM algorithm
        if (initialization(dataset) ) {
            
            // Reached only when at least one bag is positive. Otherwise the model is trained once
            // on the unexpanded copy.
            _model.learn(_data);
            // A network is stored as a copy, so each entry of _allModels keeps its own step's
            // parameters.
            this._allModels.add(0, _model instanceof ICBNet ? (ICClassifier) ((ICBNet) _model).clone() : _model);
        
            //EM algorithm (E-step and M-step)
            int step = 0;  boolean converged = false;
            double [][][] lastParameterSet = null;
            while (step < this._maxIt && !converged) {
                for(int i = 0; i < _dataMIL.numBags(); i++) {
                    // Only positive bags have labels to estimate. Instances of negative bags keep
                    // their class.
                    if(_dataMIL.getBag(i).isPositive()) {
                        setLabelsBag(i); // Expectation step for each bag.
                    }
                }
                _model.learn(_data); // Maximization step.
                this._allModels.add(step + 1, _model instanceof ICBNet ? (ICClassifier) ((ICBNet) _model).clone() : _model);
                converged = converged(lastParameterSet);
                step++;
            }
        }else {
            _model.learn(_data);
            this._allModels.add(0, _model);
        }
    }

    /**
     * Initialization of the EM algorithm
     *
     * @param dataset raw dataset
     *
     * @return true if the initialization was correct.
     *
     * @throws ICParameterException if ocurr
     */
    private boolean initialization(ICData dataset) throws ICParameterException
    {
        _classIndex = dataset.getClassIndexes().get(0);
        _classCardinality = dataset.attribute(_classIndex).getAttCardinality();

        // Options 0, 1 and 2 all share the MCMC initialization. Any other value raises an
        // ICParameterException.
        switch(this._opc) {
        case 0:
        case 1:
        case 2:
            return initializationMCMC(dataset);
        }
        System.out.println("Debe especificar el tipo de E-step en el EM.");
        throw new ICParameterException("Debe especificar el tipo de E-step en el EM.");
    }

    /**
     * Initialization of the EM algorithm with for problems addressed with MCMC.
     *
     * @param dataset raw dataset
     *
     * @return true if the initialization was correct.
     *
     * @throws ICParameterException if ocurr
     */
    private boolean initializationMCMC(ICData dataset) throws ICParameterException
    {
        this._data = new ICData(dataset);
        // Throws ClassCastException unless dataset is an ICDataMIL.
        this._dataMIL = (ICDataMIL)dataset;
        this._unlabelledInstances = new ArrayList<>();

        ArrayList<Integer> indexes = new ArrayList<>();
        for(int i = 0; i < _dataMIL.numBags(); i++) {
            ICBagMIL bag = this._dataMIL.getBag(i);
            double [] instanceWeights = initialWeights(i);
            int last = bag.getFirst() + bag.length();

            // Expanding the instances of each bag if the bag is positive.
            for (int j = bag.getFirst(); j < last; j++) {
                ArrayList<ICInstance> newSetOfInst = new ArrayList<>();
                if (bag.isPositive()) {
                    ICInstance cInst = dataset.instance(j);
                    double [] iValues = cInst.getInstanceValues();
                    // Each instance of a positive bag becomes one copy per class value, weighted
                    // by initialWeights. With two classes that gives two copies of weight 0.5.
                    for (int c = 0; c < this._classCardinality; c++) {
                        double [] niValues = new double [iValues.length];
                        System.arraycopy(iValues, 0, niValues, 0, iValues.length);
                        niValues[this._classIndex] =  c;
                        ICInstance newInstance = new ICInstance(dataset.getAttList(), dataset.getClassIndexes(),
                                niValues,
                                cInst.getId(),
                                instanceWeights[c]);
                        newSetOfInst.add(newInstance);
                    }
                    indexes.add(j);
                }
                // One list is added per instance, empty for negative bags, so _unlabelledInstances
                // is indexed like the dataset. setBagMCMC relies on this through bag.getFirst() +
                // i.
                this._unlabelledInstances.add(newSetOfInst);
            }
        }

        if (indexes.size() < 1) {
            return false;
        }

        // The positions of positive-bag instances are passed to filterInstances before their
        // expanded copies are appended.
        this._data.filterInstances(indexes, true);
        for (int i = 0; i < this._unlabelledInstances.size(); i++) {
            if (this._unlabelledInstances.get(i).size() > 0) {
                this._data.addInstances(this._unlabelledInstances.get(i));
            }
        }

        return true;
    }

    /**
     * Initial weights of an unobserved instance given a Bag
     *
     * @param bag a bag where the instance belongs.
     *
     * @return instance weights at a given iteration.
     */
    private double [] initialWeights(int bag) 
    {
        this._dataMIL.getBag(bag);
        // Uniform start: each class gets 1/cardinality, e.g. 0.25 for four classes.
        double res [] = new double [this._classCardinality];
        for (int i = 0; i < res.length; i++){
            res[i] = 1.0 / this._classCardinality;
        }
        return res;
    }

    /**
     * Check if the parameters of the last EM iteration and the current are similar.
     *
     * @param lastParameterSet conditional probability tables of the model.
     *
     * @return true if the parameteres are similar
     */
    private boolean converged(double [][][] lastParameterSet)
    {
        return false;
    }

    /**
     * Generate a MCMC chain for each bag and simulate the class values for unobserved instance.
     *
     * @param iBag index of the bag
     *
     * @throws ICParameterException whenever occurs.
     */
    private void setLabelsBag(int iBag) throws ICParameterException
    {
        switch (this._opc) {
        case 0:
        case 1:
        case 2:
            setBagMCMC(iBag);
            break;
        default:
            System.out.println("Debe especificar el tipo de E-step en el EM.");
            System.exit(0);
        }
    }

    /**
     * Generate an unique MCMC chain for each bag and simulate the class values for unobserved instance.
     *
     * @param iBag index of the bag
     * @throws ICParameterException whenever occurs.
     */
    private void setBagMCMC(int iBag) throws ICParameterException
    {
        ICBagMIL bag = this._dataMIL.getBag(iBag);

        // Initial permutation
        double [] perm = bag.getRandomClassValues();
        double pa = 0.0, pb = 0.0;
        int nPos = 0;

        // Short-cut for likelihood calculation
        int [][] counts = new int [bag.length()][this._classCardinality];
        double [][] dist = new double [bag.length()][this._classCardinality];
        int first = bag.getFirst();
        for (int i = 0; i < bag.length(); i++) {
            dist[i] =  this._model.classDistribution(_dataMIL.instance(first + i));
            // pa is the sum of the logs of each instance's probability for its sampled label under
            // the current model. dist is fixed for the whole chain.
            pa += Math.log(dist[i][(int)perm[i]]);
            if (perm[i] > 0) {
                nPos++;
            }
        }

        //Burn-in
        for (int h = 0; h < this._burnIn; h++) {
            int total = bag.length();
            int iA = (int)Math.floor(Math.random() * total);
            // Keeps at least one positive label in a positive bag: when only one remains, that
            // instance is never chosen for flipping.
            while (total > 1 && nPos == 1 && perm[iA] == 1.0) {
                iA = (int)Math.floor(Math.random() * total);
            }

            // Labels only flip between 0 and 1, so the chain treats the class as binary.
            double nLabel = perm[iA] > 0 ? 0 : 1;
            // Swaps the flipped instance's log term instead of recomputing the sum. E.g. pa = log 0.2
            // with the term log 0.5 changed to log 0.25 gives pb = log 0.1, which is accepted with
            // probability 0.5.
            pb = (pa - Math.log(dist[iA][(int)perm[iA]])) + Math.log(dist[iA][(int)nLabel]);
            if (!(nPos == 1 && perm[iA] == 1.0) && Math.random() <= Math.min(1, Math.exp(pb - pa))) {
                    pa = pb;
                    perm[iA] = nLabel;
                    if (nLabel > 0) {
                        nPos++;
                    }else {
                        nPos--;
                    }
            }
        }

        // Makes the same moves as the burn-in, but label counts are collected after every step,
        // whether or not the flip was accepted.
        for (int h = 0; h < this._nIters; h++) {
            int total = bag.length();
            int iA = (int)Math.floor(Math.random() * total);
            while (total > 1 && nPos == 1 && perm[iA] == 1.0) {
                iA = (int)Math.floor(Math.random() * total);
            }

            double nLabel = perm[iA] > 0 ? 0 : 1;
            pb = (pa - Math.log(dist[iA][(int)perm[iA]])) + Math.log(dist[iA][(int)nLabel]);

            if (!(nPos == 1 && perm[iA] == 1.0) && Math.random() <= Math.min(1, Math.exp(pb - pa))) {
                    pa = pb;
                    perm[iA] = nLabel;
                    if (nLabel > 0) {
                        nPos++;
                    }
                    else {
                        nPos--;
                    }
            }

            for (int j = 0; j < perm.length; j++) {
                counts[j][(int)perm[j]]++;
            }
        }

        for (int i = 0; i < perm.length; i++) {
            for (int j = 0; j < this._classCardinality; j++) {
                // The weight is the fraction of sampling steps in which the instance held class j.
                // E.g. label 1 in 70 of 100 steps gives weights 0.3 and 0.7.
                this._unlabelledInstances.get(bag.getFirst() + i).get(j).setWeight((double)counts[i][j] / this._nIters);
            }
        }
    }

    private double [] normalize(double [] vector)
    {
        // Returns a new array scaled to sum 1, e.g. {1, 3} becomes {0.25, 0.75}.
        double sum = 0;
        for (int i = 0; i < vector.length; i++) {
            sum += vector[i];
        }

        double [] newVector = new double [vector.length];
        for (int i = 0; i < vector.length; i++) {
            newVector[i] = vector[i] / sum;
        }

        return newVector;
    }

    public ICClassifier getModel() {
        return _model;
    }

    public ArrayList<ICClassifier> getAllModels() {
        return _allModels;
    }        
}
