package selnevo.distributions;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.estimation.bnetparams.ICBNetCustomParamLearner;
import selnevo.estimation.dag.ICCustomDAGLearner;
import selnevo.estimation.module.assignation.ICAssignationFunctionLearner;
import selnevo.estimation.module.parameters.ICMNetParamLearnerFromData;
import selnevo.estimation.module.parameters.ICMNetRandomParamLearner;
import selnevo.estimation.module.parameters.ICModuleNetParamLearner;
import selnevo.estimation.module.structure.ICModuleNetStructureLearner;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;

/**
 * This class represents a Bayesian network model with module structure
 * 
 */
public class ICModuleNet implements ICDistribution {

    /**
     * Constructor of ICModuleNet
     *
     * @param strLearner Structure learner
     * @param asgLearner Assignment function learner
     */
    public ICModuleNet(ICModuleNetStructureLearner strLearner, ICAssignationFunctionLearner asgLearner) {
        _strLearner = strLearner;
        _asgLearner = asgLearner;
        _parLearner = null;
    }

    /**
     * Constructor of ICModuleNet
     *
     * @param strLearner Structure learner
     * @param asgLearner Assignment function learner
     * @param parLearner Parameter learner
     */
    public ICModuleNet(ICModuleNetStructureLearner strLearner, ICAssignationFunctionLearner asgLearner, ICModuleNetParamLearner parLearner) {
        _strLearner = strLearner;
        _asgLearner = asgLearner;
        _parLearner = parLearner;
    }

    /**
     * Return the ModuleNet structural learner
     *
     * @return ModuleNet structural learner
     */
    public ICModuleNetStructureLearner getStructureLearner() {
        return _strLearner;
    }

    /**
     * Return assignment function learner
     *
     * @return assignment function learner
     */
    public ICAssignationFunctionLearner getAssignationFunctionLearner() {
        return _asgLearner;
    }

    /**
     * Return ModuleNet parameter learner
     *
     * @return ModuleNet parameter learner
     */
    public ICModuleNetParamLearner getParameterLearner() {
        return _parLearner;
    }

    /**
     * Return the list of attributes of the ModuleNet
     *
     * @return list of attributes of the ModuleNet.
     */
    public ArrayList<ICAttribute> getAttList() {
        return _attList;
    }

    /**
     * List of attributes per module in ModuleNet
     *
     * @return list of attributes per module in ModuleNet.
     */
    public int[][] moduleList() {
        return _moduleList;
    }

    /**
     * List of parents per module in ModuleNet
     *
     * @return list of parents per module in ModuleNet.
     */
    public int[][] parentList() {
        return _parentList;
    }

    /**
     * Return name of the ModuleNet
     *
     * @return name of the ModuleNet
     */
    public String getName() {
        return _model.getName();
    }

    /**
     * Assign name to the ModuleNet
     *
     * @param name name of the ModuleNet
     */
    public void setName(String name) {
        _model.setName(name);
    }

    /**
     * Parameters of ModuleNet model
     *
     * @return parameters of ModuleNet model
     */
    public ICFreqEstimator getParameters() {
        return _model._parameters;
    }

    /**
     * This function obtains the module of an attribute
     *
     * @param att Attribute whose module has to be obtained
     * @return Module of the input attribute
     */
    public int moduleOf(ICAttribute att) {
        // The attribute must be in the attribute list; if it is not, indexOf gives -1 and the
        // array access throws.
        return _module[_attList.indexOf(att)];
    }

    /**
     * Obtain the CPD of the ModuleNet
     *
     * @return CPD
     */
    public double[][][] getCPD() {
        return _model.getCPD();
    }

    /**
     * Compute logarithm of the probability of being an instance sampled from
     * our ModuleNet
     *
     * @param instance instance to calculate its probability
     * @return the logarithm of the probability of being an instance sampled
     * from our ModuleNet
     * @throws ICParameterException if the input instance is not compatible with
     * the ModuleNet.
     */
    public double getLogProbability(ICInstance instance) throws ICParameterException {
        return _model.getLogProbability(instance);
    }

    /**
     * Return a String with the description of a ModuleNet, i.e., its structure
     *
     * @return a String with the description of the ModuleNet, i.e., its
     * structure, where the string contains a compatible format to .dot files.
     */
    public String toDot() {
        // The model name is written unquoted, so it has to be a valid dot identifier.
        String dot = "digraph " + _model.getName() + "{\n";

        dot += "compound=true;\n";
        //Print modules
        for (int m = 0; m < _moduleList.length; m++) {
            dot += "subgraph cluster" + m + " {\n";
            for (int a = 0; a < _moduleList[m].length; a++) {
                dot += _attList.get(_moduleList[m][a]).getName() + ";\n";
            }
            dot += "}\n\n";
        }

        // A null parent list, or a null entry for a module, means no arcs into that module.
        if (_parentList != null) {
            for (int m = 0; m < _parentList.length; m++) {
                if (_parentList[m] != null) {
                    for (int p = 0; p < _parentList[m].length; p++) {
                        // An arc is drawn from each parent to one member of the module, chosen as
                        // p modulo the module size, and lhead clips it at the cluster border. For
                        // a module of 2 attributes with 3 parents, the targets are members 0, 1
                        // and 0.
                        dot += _attList.get(_parentList[m][p]).getName() + " -> " + _attList.get(_moduleList[m][p % _moduleList[m].length]).getName() + " [lhead=cluster" + m + "];\n";
                    }
                }
            }
        }
        dot += "}";

        return dot;
    }

    /**
     * It estimates the arcs, the parameters and the order of the attributes of
     * the model from a dataset. In this case, it estimates the structure of the
     * ModuleNet model and the parameters of the generated Bayesian network
     * model.
     *
     * @param dataset the dataset to estimate the arcs and the parameters of the
     * model. All instances have to be of the same type.
     * @throws ICParameterException if the dataset is not valid for the model
     */
    public void estimateFromData(ICData dataset) throws ICParameterException {
        // The attribute list must be set before structure and parameter learning, because both
        // index into it by position.
        _attList = dataset.getAttList();
        //We estimate the structure
        structuralLearning(dataset);
        //We estimate the parameters
        parametricLearning(dataset);
    }

    /**
     * It generates a simulated sample from this distribution
     *
     * @return an instance with the simulated values for each attribute
     * @throws ICParameterException if the Bayesian network model is not valid
     */
    public double[] getSample() throws ICParameterException {
        return _model.getSample();
    }

    /**
     * Returns a simulated sample from this distribution
     *
     * @param size number of samples to be simulated.
     * @return the simulated samples generated by the model
     * @throws ICParameterException if the Bayesian network model is not valid
     */
    public ICData getSampleDataset(int size) throws ICParameterException {
        return _model.getSampleDataset(size);
    }

    /**
     * Returns the probability of an instance.
     *
     * @param instance the instance to calculate its probability.
     * @return the probability of being an instance sampled from the our
     * ModuleNet model.
     * @throws ICParameterException if the Bayesian network model is not valid
     * for an instance of type ICInstance
     */
    public double getProbability(ICInstance instance) throws ICParameterException {
        // The log probability is taken as base 10, so it is raised back with a power of ten.
        return Math.pow(10.0, getLogProbability(instance));
    }

    /**
     * It randomizes the parameters of the model. The parameters are randomized
     * each time this function is called.
     *
     * @throws ICParameterException if the ModuleNet model is not valid.
     */
    public void randomizeParameters() throws ICParameterException {
        //We create the model
        ICModuleNetParamLearner mNetparLearner = new ICMNetRandomParamLearner(1.0);
        // An empty dataset is passed only to carry the attribute list; the random learner takes
        // its values from the current parent and module lists, which must already be set.
        ICFreqEstimator parameters = mNetparLearner.getParameters(new ICData((double[][]) null, _attList, null), _parentList, _moduleList);

        //We add some data
        ICData dat = new ICData((double[][]) null, _attList, null);
        // Building from an empty dataset gives the network the module structure; the values come
        // from the random CPD, not from data.
        buildBNet(parameters, dat);
    }

    /**
     * Check if a ModuleNet is equivalent to another one
     *
     * @param net ModuleNet to compare with
     * @return true if net and this are equivalent, false otherwise
     */
    public boolean equals(ICModuleNet net) {
        ArrayList<ICAttribute> attList2 = net.getAttList();
        // Attributes must match one by one in the same order, not just as sets.
        boolean equal = attList2.size() == _attList.size();

        for (int a = 0; equal & a < _attList.size(); a++) {
            equal &= attList2.get(a).equals(_attList.get(a));
        }

        double[][][] cpd1 = getParameters().getCPD();
        double[][][] cpd2 = net.getParameters().getCPD();

        equal &= cpd1.length == cpd2.length;
        equal &= moduleList().length == net.moduleList().length;

        for (int i = 0; equal && i < cpd1.length; i++) {
            equal &= cpd1[i].length == cpd2[i].length;
            for (int j = 0; equal && j < cpd1[i].length; j++) {
                equal &= cpd1[i][j].length == cpd2[i][j].length;
                for (int k = 0; equal && k < cpd1[i][j].length; k++) {
                    // CPD entries are compared for exact equality, so learned values that differ
                    // only by rounding make the nets unequal.
                    equal &= (cpd1[i][j][k] == cpd2[i][j][k]);
                }
            }
        }

        int[][] modules = moduleList();
        int a;
        // Modules may be numbered differently in the two nets; each module only has to keep all
        // its members together in the other net.
        for (int m = 0; equal && m < modules.length; m++) {
            for (a = 1; equal && a < modules[m].length; a++) {
                equal &= net.moduleOf(_attList.get(modules[m][0])) == net.moduleOf(_attList.get(modules[m][a]));
            }
        }

        int[][] pl1 = parentList();
        int[][] pl2 = net.parentList();

        for (int m = 0; equal && m < pl1.length; m++) {
            // The module in the other net holding this module's first attribute is taken as its
            // counterpart, and its parents must match position by position.
            int equivalentModule = net.moduleOf(_attList.get(modules[m][0]));
            if (pl1[m] == null) {
                if (pl2[equivalentModule] != null) {
                    equal = false;
                }
            } else {
                if (pl2[equivalentModule] != null) {
                    equal &= pl1[m].length == pl2[equivalentModule].length;
                    for (int p = 0; equal && p < pl1[m].length; p++) {
                        equal &= pl1[m][p] == pl2[equivalentModule][p];
                    }
                } else {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Structural learning
     *
     * @param dataset data
     * @throws ICParameterException
     */
    private void structuralLearning(ICData dataset) throws ICParameterException {
        _moduleList = _asgLearner.getAssignationFunction();
        _module = new int[_attList.size()];
        for (int m = 0; m < _moduleList.length; m++) {
            for (int a = 0; a < _moduleList[m].length; a++) {
                _module[_moduleList[m][a]] = m;
            }
        }
        _strLearner.learnStructure(dataset, _moduleList);
        _parentList = _strLearner.getParents();
    }

    /**
     * Parameter learning
     *
     * @param dataset data
     * @throws ICParameterException
     */
    private void parametricLearning(ICData dataset) throws ICParameterException {
        // Without a given parameter learner, a Laplace frequency learner is created once and
        // reused for later calls.
        if (_parLearner == null) {
            //This is the default parameter learner
            _parLearner = new ICMNetParamLearnerFromData(ICFreqEstimator.ICEstimatorType.laplace);
        }
        ICFreqEstimator parameters = _parLearner.getParameters(dataset, _parentList, _moduleList);
        //We create the model
        buildBNet(parameters, dataset);
    }

    /**
     * Build a Bayesian network from structure, parameters and data.
     *
     * @param parameters Parameters of the Bayesian network
     * @param data Data to estimate the Bayesian network
     * @throws ICParameterException if incompatibilities among structure,
     * parameters and data.
     */
    private void buildBNet(ICFreqEstimator parameters, ICData data) throws ICParameterException {

        //The structure is defined by the parent list
        //Let us transform the information in _parentList to be used in ICCustomDAGLearner
        int numLinks = 0;
        // Each attribute in a module gets an arc from every parent of that module, so a module of
        // 3 attributes with 2 parents adds 6 links.
        for (int m = 0; m < _moduleList.length; m++) {
            if (_parentList[m] != null) {
                numLinks += _moduleList[m].length * _parentList[m].length;
            }
        }

        int links[][] = new int[numLinks][2];
        int index = 0;

        // The fill loop walks the attributes through the assignment function, so its count matches
        // numLinks only when every attribute is placed in exactly one module and the module list
        // agrees with the assignment function.
        for (int a = 0; a < _attList.size(); a++) {
            if (_parentList[_module[a]] != null) {
                int parents[] = _parentList[_module[a]];
                for (int p = 0; p < parents.length; p++, index++) {
                    links[index][0] = parents[p];
                    links[index][1] = a;
                }
            }
        }

        // Each link is a pair (parent index, child index) in attribute-list positions.
        ICCustomDAGLearner strLearner = new ICCustomDAGLearner(links);

        double[][][] cpd = parameters.getCPD();
        ICBNetCustomParamLearner parLearner = new ICBNetCustomParamLearner(cpd);

        _model = new ICBNet(strLearner, parLearner);

        //We add some data
        _model.estimateFromData(data);
    }
    
    protected ICModuleNetStructureLearner _strLearner;
    protected ICAssignationFunctionLearner _asgLearner;
    protected ICModuleNetParamLearner _parLearner;
    /**
     * They contain the information about data
     */
    protected ArrayList<ICAttribute> _attList = null;
    /**
     * List of parents per module.
     */
    protected int[][] _parentList;
    /**
     * List of attributes per module.
     */
    protected int[][] _moduleList;
    /**
     * Assignation function (attributes to modules)
     */
    protected int[] _module;
    /**
     * this variable stores a instantiated bayesian network model. We invoke the
     * functions of a Bayesian network on this variable.
     */
    protected ICBNet _model;
}
