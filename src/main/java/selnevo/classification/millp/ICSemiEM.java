package selnevo.classification.millp;

import selnevo.classification.ICClassifier;
import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

/**********************************************************************************
 * FILE: ICSemiEM.java
 * 
 * Semi-supervised EM algorithm for Bayesian network classifiers, alternating
 * parametric and structural improvements
 * ********************************************************************************/

public class ICSemiEM implements ICClassifier {


    //data having all the info about the dataset, attributes, classIndex...
    protected  ICData _iniData;

    //complete dataset
    protected ICData _data;

    //weighted completions of the instances with missing class (empty list for labelled instances)
    protected ArrayList<ArrayList<ICInstance>> _unlabelledInstances;

    //class index
    protected int _classIndex;

    //number of possible values of the class
    protected int _classCardinality;

    //classifier to be used
    protected ICBNC _model;

    //maximum number of structural iterations
    protected int _maxIt;

    //maximum number of iterations for parametric learning
    protected int _maxParamIt;

    //threshold to define convergence
    protected double _threshold;

    //defines the method for the initialization of the missing class weights
    protected boolean _ini;

    //last estimation of the model
    protected double _lastLikelihood;

    /**
     * Parent lists of the previous structure; structuralConvergence compares the current model
     * against it and then overwrites it.
     */
    protected int[][] _lastStructure;
    protected double[][][] _lastParamSet;

    /**********************************************************************************
     * CONSTRUCTOR FOR supervised MODEL: ICClassifier
     * @param model = Bayesian network classifier to be used
     * @param threshold = relative likelihood change used to decide convergence
     * @param maxIt = maximum number of structural iterations
     * @param maxParamIt = maximum number of parametric iterations
     * @param ini = initialization method selector
     **********************************************************************************/

    public ICSemiEM(ICBNC model,double threshold,int maxIt, int maxParamIt,boolean ini){
        _model=model;
        _maxIt=maxIt;
        _maxParamIt=maxParamIt;
        _threshold=threshold;
        _ini=ini;
    }

    /*Given an instance with missing class value it returns the distribution of the
     *instance among the class variables available*/
    public double[] classDistribution(ICInstance instance) throws ICParameterException{
        if(instance.getClassIndexes()==null) throw new ICParameterException("No class index defined");
        return _model.classDistribution(instance);
    }

    /*Given an instance with missing class value it returns the complete instance*/
    public double classify(ICInstance instance) throws ICParameterException{
        if(instance.getClassIndexes()==null) throw new ICParameterException("No class index defined");
        return _model.classify(instance);
    }

    /*Given a cleaned dataset, it completes the missing classes in all the data*/
    public void classify(ICData d) throws ICParameterException{
        if(d.getClassIndexes()==null) throw new ICParameterException("No class index defined");
        _model.classify(d);

    }

    /*Given a cleaned dataset, it learns a model*/
    public void  learn(ICData d) throws ICParameterException{
        if(d.getClassIndexes()==null) throw new ICParameterException("No class index defined");
        if(d.getClassIndexes().size()>1) throw new ICParameterException("This is the uni-dimensional EM algorithm. For more than one class variable try the multi-dimensional version");

        // initialization returns false when no instance lacks its class, and then the model is
        // only learned once from the labelled data, with no EM loop.
        if(initialization(d)){

            int step = 0; boolean converged = false;

            // Each outer step runs up to _maxParamIt rounds of E-step plus M-step, then one more
            // E-step before a structural search on the reweighted data.
            while(step<_maxIt && !converged){

                int paramStep = 0; boolean convergedPar = false;

                // PARAMETRIC IMPROVEMENT
                while(paramStep<_maxParamIt && !convergedPar){
                    // The E-step must come first: it rewrites the weights of the completed copies
                    // already held in _data, so the next learn sees the current posterior.
                    completeData();
                    parametricImprovement();
                    convergedPar=parametricConvergence();
                    paramStep++;
                }

                //STRUCTURAL IMPROVEMENT
                completeData(); structuralImprovement();
                converged=structuralConvergence();
                step++;
            }

        }

    }

    /*ParameterImprovement based on M-step  */
    protected void parametricImprovement() throws ICParameterException{
        // Learns only the parameters over _data, where each unlabelled instance appears once per
        // class value, weighted by its current posterior.
        _model.parametricLearning(_data);
    }

    /*StructuralImprovement-based on local search*/
    protected void structuralImprovement() throws ICParameterException{

        // The model is replaced by the best local network, so later calls use the new object, and
        // getModel returns it. A classifier without local search (null) is learned again.
        ICLocalSearchBNC lsEngine = _model.initializeLocalSearch(_data);
        if (lsEngine != null)
            _model = lsEngine.getBestLocalNet();
        else
            _model.learn(_data);

    }

    /*Convergence test, based on the relative change of the likelihood*/
    protected boolean parametricConvergence() throws ICParameterException{
        return converged();
    }

    protected boolean structuralConvergence() throws ICParameterException{
        // A result of zero or more counts as converged. The stored structure is updated on every
        // call, so each call compares with the previous call's structure.
        int res = _model.compareStructure(_lastStructure);
        _lastStructure = _model.getParentList();
        if(res >=0 ) return true;
        else return false;
    }


    /*Function used to return true whenever the Bayesian network is converged*/
    protected boolean converged() throws ICParameterException{
        // Relative change of the log-likelihood. For example, going from -1000 to -999 gives
        // 0.001. If _lastLikelihood is 0, the division yields an infinite or NaN ratio and the
        // test is false.
        double currentLikelihood = likelihood(_model);
        boolean converged = (Math.abs((currentLikelihood-_lastLikelihood)/_lastLikelihood)<_threshold);
        // Stored on every call, so the next test compares consecutive iterations even across
        // structural steps.
        _lastLikelihood = currentLikelihood;
        return converged;
    }

    /*Function to obtain the current likelihood of the data*/
    public double likelihood(ICBNC model) throws ICParameterException{
        double res = 0,mid = 0;
        ArrayList<ICInstance> labSetInst, unlSetInst;
        ArrayList<Integer> labItInst = new ArrayList<Integer>();

        // _unlabelledInstances has one entry per original instance, in dataset order. A non-empty
        // entry marks an instance whose class was missing.
        for(int i = 0;i<_unlabelledInstances.size();i++){

            if(_unlabelledInstances.get(i).size()>0){
                mid = 0; unlSetInst = _unlabelledInstances.get(i);

                for (int j=0;j<unlSetInst.size();j++){
                    // Marginal over the class: sum over c of w_c * P(x, c). After completeData the
                    // weights are the model's own posterior.
                    mid +=(unlSetInst.get(j).weight()*model.getProbability(unlSetInst.get(j)));
                }

                // Base-10 logarithm. This matches the log-probabilities summed for the labelled
                // instances only if getLogProbability also uses base 10. A zero marginal adds
                // negative infinity.
                res +=Math.log10(mid);

            }
            else labItInst.add(i);
        }

        // Labelled instances are read from the original dataset by their positions, not from
        // _data, whose order changed when the completions were appended.
        labSetInst = _iniData.getInstances(labItInst);

        for(int i = 0;i<labSetInst.size();i++)
            res += model.getLogProbability(labSetInst.get(i));


        return res;

    }


    /*Initialization function, to define the internal variables and initialize some values*/
    protected boolean initialization(ICData dataset) throws ICParameterException{
        // _ini selects initializationa, which learns from all data with random hard labels, or
        // initializationb, which can start from the labelled data only.
        if(_ini)return initializationa(dataset);
        else return initializationb(dataset);
    }

    /*Initialization learning the first model from the whole completed dataset*/
    protected boolean initializationa(ICData dataset) throws ICParameterException{
        boolean result = false;
        // Only the first class index is used; learn rejects more than one.
        _classIndex=dataset.getClassIndexes().get(0);
        _classCardinality=dataset.attribute(_classIndex).getAttCardinality();
        // _data is a working copy: unlabelled rows are removed from it and their completions
        // appended, while _iniData keeps the original order for index lookups.
        _data = new ICData(dataset);

        //store the data object with the current dataset and the current model
        _iniData = dataset;

        // Maintaining a link between the instances and its corresponding instance with the labels completed.
        // Complete instances can be found using the label Index: _unlabelledInstances[labelIndex].get(nLabels);
        _unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for(int i=0;i<dataset.numInstances();i++){
            ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();
            ICInstance inst=dataset.instance(i);
            if (Double.isNaN(inst.getAttValue(_classIndex))) {
                double[] iValues=inst.getInstanceValues();												//obtain instance values
                double[] iWeights=new double[_classCardinality];
                // A random hard assignment gives one copy weight 1 and all others 0. For example,
                // with 3 classes the weights could be {0, 1, 0}.
                iWeights[(int)Math.floor(Math.random()*_classCardinality)]=1.0;

                // A new instance for each class is added
                for (int c=0;c<_classCardinality;c++){
                    double[] niValues = new double[iValues.length];
                    System.arraycopy(iValues,0,niValues,0,iValues.length);
                    // Class values are stored as the index c, so each copy is the instance with
                    // class c.
                    niValues[_classIndex]=c;
                    // The copy keeps the original id, so all completions of an instance share it.
                    newSetOfInst.add(new ICInstance(dataset.getAttList(),dataset.getClassIndexes(),niValues,inst.getId(),iWeights[c]));
                }
                indexes.add(i);

            }
            // One entry is added for every instance, labelled or not, so index i here equals the
            // row index in the dataset.
            _unlabelledInstances.add(newSetOfInst);								// add the completed instances (empty if the class is defined)
        }

        if (indexes.size()>0){
            // Filtering happens before appending, so the completions are not removed and the
            // original unlabelled rows no longer take part.
            _data.filterInstances(indexes, true);										// the instances with no class are filtered out

            for(int i=0;i<_unlabelledInstances.size();i++){
                if(_unlabelledInstances.get(i).size()>0)_data.addInstances(_unlabelledInstances.get(i)); 	//complete weight instances are added
            }
            result=true;

        }

        // This runs even when no class is missing, so a model is always learned before the
        // likelihood is computed.
        _model.learn(_data);
        _lastLikelihood = likelihood(_model);
        _lastStructure = _model.getParentList();
        _lastParamSet = _model.getCPD();

        return result;
    }

    /*Initialization learning the first model from the labelled data when every class value is present*/
    protected boolean initializationb(ICData dataset) throws ICParameterException{
        boolean result = false;
        _classIndex = dataset.getClassIndexes().get(0);
        _classCardinality = dataset.attribute(_classIndex).getAttCardinality();
        _data = new ICData(dataset);

        //store the data object with the current dataset and the current model
        _iniData = dataset;

        // Maintaining a link between the instances and its corresponding instance with the labels completed.
        // Complete instances can be found using the label Index: _unlabelledInstances[labelIndex].get(nLabels);
        _unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        // Count of labelled instances per class value, used to check that every value appears.
        int[] prop = new int[_classCardinality];

        for(int i=0;i<dataset.numInstances();i++){
            ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();
            ICInstance inst=dataset.instance(i);
            if (Double.isNaN(inst.getAttValue(_classIndex))) {
                double[] iValues=inst.getInstanceValues();												//obtain instance values
                double[] iWeights=new double[_classCardinality];
                // The random hard start is applied only when some class value is missing from the
                // labelled data, because only then is the model learned after the completions are
                // added.
                iWeights[(int)Math.floor(Math.random()*_classCardinality)]=1.0;

                // A new instance for each class is added
                for (int c=0;c<_classCardinality;c++){
                    double[] niValues = new double[iValues.length];
                    System.arraycopy(iValues,0,niValues,0,iValues.length);
                    niValues[_classIndex]=c;
                    newSetOfInst.add(new ICInstance(dataset.getAttList(),dataset.getClassIndexes(),niValues,inst.getId(),iWeights[c]));
                }

                indexes.add(i);

            }
            else prop[(int)inst.getAttValue(_classIndex)]++;
            _unlabelledInstances.add(newSetOfInst);								// add the completed instances (empty if the class is defined)
        }

        if (indexes.size()>0){
            _data.filterInstances(indexes, true);		// the instances with no class are filtered out
            // After sorting, prop[0] is the smallest count; it is zero when some class value has
            // no labelled instance.
            Arrays.sort(prop);

            // When every class value is labelled, the first model comes from the labelled rows
            // alone, before the randomly weighted completions are appended.
            if (prop[0]>0) _model.learn(_data);


            for(int i=0;i<_unlabelledInstances.size();i++){
                if(_unlabelledInstances.get(i).size()>0)_data.addInstances(_unlabelledInstances.get(i)); 	//complete weight instances are added
            }

            // Otherwise the model is learned with the completions included, so every class value
            // has some weight.
            if(prop[0]==0) _model.learn(_data);

            result=true;

        }
        else _model.learn(_data);

        _lastLikelihood = likelihood(_model);
        _lastStructure = _model.getParentList();
        _lastParamSet = _model.getCPD();

        return result;
    }

    /*Completion of those instances where the weights should change*/
    protected void completeData() throws ICParameterException{

        // Missing-class rows are found in _iniData, whose indices match _unlabelledInstances.
        for(int i=0; i<_iniData.numInstances();i++){
            if (Double.isNaN(_iniData.instance(i).getAttValue(_classIndex))) setLabelsInstance(i);
        }

    }

    /*For each weight instance set up the value*/
    protected void setLabelsInstance(int iInst) throws ICParameterException{
        ICInstance inst = _iniData.instance(iInst);
        double[] dist = new double[_classCardinality];
        // The distribution must have _classCardinality entries in class-value order to line up
        // with the copies built at initialization.
        dist = _model.classDistribution(inst);
        for(int j =0; j<dist.length;j++)
            _unlabelledInstances.get(iInst).get(j).setWeight(dist[j]);
    }


    /**********************************************************************************
     * Get final model
     * @return : the model for the current task
     **********************************************************************************/

    public ICClassifier getModel(){
        return _model;
    }

}
