package selnevo.classification;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICFilterAttributes;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classifier for multidimensional tasks that learns a different classifier
 * for each class. The final decision is obtained from the independent
 * classification results (doesn't take into account the relationship among the
 * class variables).
 */
public class ICMDMultipleClassifiers implements ICMDClassifier{

    /**
     * Stored models, one for each class variable
     */
    ArrayList<ICClassifier> _models;
    /**
     * Stored data
     */
    ICData _data;
    /**
     * Array of class indexes per class variable
     */
    private int[] _classesIndexes;
    
    /**
     * Constructor only provided
     * @param models models, one for each class variable
     */
    public ICMDMultipleClassifiers(ArrayList<ICClassifier> models){
        _models = new ArrayList<ICClassifier>();
        for(int i = 0; i < models.size(); i++){
            _models.add(models.get(i));
        }
    }

    /**
     * Requires learn to have run first, since _classesIndexes is set only there.
     */
    public double[] jointClassDistribution(ICInstance inst) throws ICParameterException {
        //Find max cardinality over all class variables
        int maxCardinality = 0, car;
        for(int i = 0; i < _classesIndexes.length; i++){
            car = inst.getAttribute(_classesIndexes[i]).getAttCardinality();
            maxCardinality = Math.max(maxCardinality, car);
        }
        
        //Compute the joint class cardinality
        int cardJointClass = 1;
        // The product of all class cardinalities; for classes with 2, 3 and 4 values this is 24
        // joint values.
        for(int c = 0; c < _classesIndexes.length; c++){
            cardJointClass = cardJointClass * inst.getAttribute(_classesIndexes[c]).getAttCardinality();
        }
        
        double[] aux;
        ICInstance auxInstance;
        // Rows are padded to the largest class cardinality so that every class fits in one
        // rectangular matrix.
        double[][] allClassDistributions = new double[_classesIndexes.length][maxCardinality]; 
        for(int i = 0; i < _classesIndexes.length; i++){ //for each model (or class)
            //Removes other class variables in order to predict the class value
            //with the current model
            auxInstance = removeOtherClasses(inst, i);
            //Computes the distribution for the current class variable
            aux = _models.get(i).classDistribution(auxInstance);
            //Save to the matrix of distributions, padding with zeros up
            //to the maximum cardinality found in the dataset
            for(int j = 0; j < maxCardinality; j++){ 
                if(j < inst.getAttribute(_classesIndexes[i]).getAttCardinality()){
                    allClassDistributions[i][j] = aux[j];
                }else{
                    allClassDistributions[i][j] = 0;
                }
            }
            
        }
        
        //Generates the distribution over all values of the class compound variable
        double[] jointClassDistribution = new double[cardJointClass];
        // Each joint value is scored as a product of per-class marginals, which treats the class
        // variables as independent.
        for(int i = 0; i < cardJointClass; i++){
            double[] indexes = ICDataUtils.decomposeJointIndex(_classesIndexes, inst.getAttList(), i);
            double prob = 1.0;
            for(int j = 0; j < indexes.length; j++){
                prob *= allClassDistributions[j][(int)indexes[j]];
            }
            jointClassDistribution[i] = prob;
        }
        return jointClassDistribution;
    }

    /**
     * Each class is predicted by its own model, whose position matches the class order fixed in
     * learn.
     */
    public double[] classify(ICInstance inst) throws ICParameterException {
        double[] classes = new double[_classesIndexes.length];
        ICInstance auxInstance;
        for(int i = 0; i < _classesIndexes.length; i++){
            //Removes other class variables in order to predict the class value
            //with the current model
            auxInstance = removeOtherClasses(inst, i);
            classes[i] = _models.get(i).classify(auxInstance);
        }
        return classes;
    }
    
    public void classify(ICData dataset) throws ICParameterException{
        int numInstances = dataset.numInstances();
        for (int i = 0; i < numInstances; i++) {
            ICInstance currentInstance = dataset.instance(i);
            double[] classValues = classify(currentInstance);
            for (int v = 0; v < classValues.length; v++){
                currentInstance.setAttValue(_classesIndexes[v], classValues[v]);
            }
        }
    }

    /**
     * Model i is trained on the data with only the i-th class variable kept.
     */
    public void learn(ICData train) throws ICParameterException {
        initalization(train);
        ICData auxData;
        for(int i = 0; i < this._classesIndexes.length; i++){
            //Removes other class variables in order to learn the optimum
            //model for the current given class variable
            auxData = removeOtherClasses(_data, i);
            _models.get(i).learn(auxData);
        }
    }
    
    /**
     * @return model learned for i-th class variable
     */
    public ICClassifier getModel(int i){
        return _models.get(i);
    }
    
    /**
     * @return all the models learned (one for each class variable)
     */
    public ArrayList<ICClassifier> getModels(){
        return _models;
    }
    
    private void initalization(ICData dataset) throws ICParameterException{
        _data = dataset;
        //Gets the indexes of class variables
        ArrayList<Integer> classes = _data.getClassIndexes();
        
        _classesIndexes = new int[_data.getClassIndexes().size()];
        for(int c = 0; c < _classesIndexes.length; c++){
            _classesIndexes[c] = classes.get(c);
        }
        
        // Needs at least two class variables and exactly one model per class variable.
        if(_classesIndexes == null || _classesIndexes.length < 2){
            throw new ICParameterException("The dataset for MD classifiers has to have at least 2 class variables");
        }else if(_models.size() != _classesIndexes.length){
            throw new ICParameterException("The number of models does not match with the number of class variables");
        }
    }
    
    /**
     * Given a multidimensional data set, discards other class variables except
     * the given class variable
     * @param data
     * @param classIndex
     * @return 
     */
    private ICData removeOtherClasses(ICData data, int classIndex){
        ArrayList<Integer> classesIndexes = data.getClassIndexes();
        int[] classesToRemove = classesToRemove(classesIndexes, classIndex);
        ICFilterAttributes filter = new ICFilterAttributes(classesToRemove, true);
        ICData auxData = new ICData(data);
        auxData = filter.filter(auxData);
        int[] index = new int[1];
        // The kept class shifts left by the number of removed attributes placed before it.
        int keptIndex = classesIndexes.get(classIndex);
        int shift = 0;
        for(int r = 0; r < classesToRemove.length; r++){
            if(classesToRemove[r] < keptIndex){
                shift++;
            }
        }
        index[0] = keptIndex - shift;
        auxData.setClassIndexes(index);
        return auxData;
    }
    
    /**
     * Given a multidimensional instance, discards other class variables except
     * the given class variable
     * @param instance 
     * @param classIndex
     * @return 
     */
    private ICInstance removeOtherClasses(ICInstance instance, int classIndex) throws ICParameterException{
        ArrayList<ICInstance> instanceList = new ArrayList<ICInstance>();
        instanceList.add(instance);
        ICData auxData = removeOtherClasses(new ICData(instanceList),classIndex);
        return auxData.instance(auxData.numInstances()-1);
    }
    
    /**
     * Gets the vector of class indexes to be removed when discarding other
     * classifiers except the classifier for current class
     * @param list
     * @param classIndex
     * @return 
     */
    private int[] classesToRemove(ArrayList<Integer> list, int classIndex){
        List<Integer> listR = new ArrayList<Integer>();
        for(int i = 0; i < list.size(); i++){
            listR.add(list.get(i));
        }
        listR.remove(classIndex);
        int[] classesToRemove = new int[list.size()-1];
        for(int i = 0; i < classesToRemove.length; i++){
            classesToRemove[i] = listR.get(i);
        }
        return classesToRemove;
    }

    public void learnSeparate(ICData train, ICData test) throws ICParameterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
