package selnevo.classification;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICAttributeProduct;
import selnevo.filtering.attribute.ICFilterAttributes;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * This class implements a classifier for unidimensional data sets (ICData) that represents
 * a multidimensional classifier (with all the class variables of the data set) by
 * means of an unidimensional classifier, that uses a compound variable as a class. 
 */
public class ICMDCompoundUDClassifier implements ICMDClassifier{

    /**
     * Internal learned model to perform classification
     */
    ICClassifier _model;
    /**
     * Subjacent data
     */
    ICData _data;
    
    /**
     * Constructor
     * @param classifier unidimensional classifier used with the compound class
     */
    public ICMDCompoundUDClassifier(ICClassifier classifier){
        _model = classifier;
    }
    
    /**
     * The instance keeps its full multidimensional layout; only the copy passed to the internal
     * model is reduced to a single class variable.
     */
    public double[] classify(ICInstance instance) throws ICParameterException{
        //Gets the class indexes
        int[] classesIndexes = classesIndexesToInt(instance.getClassIndexes());   
        //Remove all the class variables from the instance except first class
        ICInstance instanceUD = generateUDinstance(instance);
        //Classifies the instance with the internal model (obtains the joint class) 
        int valueUD = (int)(_model.classify(instanceUD));
        
        //Decomposes the joint class into each separate class
        double[] valuesMD = ICDataUtils.decomposeJointIndex(classesIndexes, instance.getAttList(), valueUD);
        // Each returned entry lines up with the class index at the same position in the instance's
        // class index list.
        return valuesMD;
    }
    
    /**
     * Copies the list in order, so position i of the array matches position i of the class index
     * list.
     */
    private int[] classesIndexesToInt(ArrayList<Integer> classIndexes){
        int[] classesIndexes = new int[classIndexes.size()];
        for(int i = 0; i < classIndexes.size(); i++){
            classesIndexes[i] = classIndexes.get(i);
        }
        return classesIndexes;
    }
    
    /**
     * Keeps the first class variable as the class of the reduced instance; every other class index
     * is filtered out before the internal model sees it.
     */
    private ICInstance generateUDinstance(ICInstance instance) throws ICParameterException{
        //Remove all the class variables from the instance except first class
        //Transform the instance to one instance dataset
        int classesToRemove[] = new int[instance.getClassIndexes().size()-1];
        for(int i = 0; i < classesToRemove.length; i++){
            classesToRemove[i] = instance.getClassIndexes().get(i+1);
        }
        ICFilterAttributes filter = new ICFilterAttributes(classesToRemove, true);
        ArrayList<ICInstance> instanceList = new ArrayList<ICInstance>();
        instanceList.add(instance);
        ICData auxData = new ICData(instanceList);
        auxData = filter.filter(auxData);
        //Position of the first class after removing the other class variables
        int classUD = instance.getClassIndexes().get(0);
        for(int i = 0; i < classesToRemove.length; i++){
            if(classesToRemove[i] < instance.getClassIndexes().get(0)){
                classUD--;
            }
        }
        //Moves the first class to the last attribute, as in the training layout
        int[][] products = new int[auxData.getAttList().size()][];
        int p = 0;
        for(int i = 0; i < products.length; i++){
            if(i != classUD){
                int[] att = new int[1];
                att[0] = i;
                products[p] = att;
                p++;
            }
        }
        int[] classAtt = new int[1];
        classAtt[0] = classUD;
        products[p] = classAtt;
        auxData = new ICAttributeProduct(products).filter(auxData);
        int[] index = new int[1];
        // The first class is the last attribute after reordering.
        index[0] = products.length - 1;
        auxData.setClassIndexes(index);
        return auxData.instance(0);
    }
    
    /**
     * Predictions overwrite the class attributes of the dataset's own instances in place.
     */
    public void classify(ICData dataset) throws ICParameterException{
        int numInstances = dataset.numInstances();
        for (int i = 0; i < numInstances; i++) {
            ICInstance currentInstance = dataset.instance(i);
            double[] classValues = classify(currentInstance);
            for (int v = 0; v < classValues.length; v++){
                currentInstance.setAttValue(currentInstance.getClassIndexes().get(v), classValues[v]);
            }
        }
    }

    /**
     * The distribution is over the compound class learned by the internal model, one entry per
     * joint class value.
     */
    public double[] jointClassDistribution(ICInstance inst) throws ICParameterException {
        ICInstance instanceUD = generateUDinstance(inst);
        return _model.classDistribution(instanceUD);
    }

    public void learn(ICData train) throws ICParameterException {
        //Generates a product filter that generate a compound variable with the class variables
        int[][] products = getProductsLearn(train);
        ICAttributeProduct filter = new ICAttributeProduct(products);
        //Transforms the multidimensional data set into an unidimensional data set with a compound class
        ICData dataUD = filter.filter(train);
        //Sets the class index of the transformed data set to the last attribute (compound class)
        dataUD.setClassIndex(products.length-1);
        //Learns the subjacent model with the unidimensonal data set
        _model.learn(dataUD);
    }
    
    private int[][] getProductsLearn(ICData dataset){
        int[] classesIndexes = classesIndexesToInt(dataset.getClassIndexes());   
        // Size is non-class attributes plus one compound entry; with 5 attributes and 2 classes
        // that gives 3 + 1 = 4.
        int[][] products = new int[dataset.getAttList().size() - dataset.getClassIndexes().size() + 1][];
        int index = 0;
        for(int i = 0; i < dataset.getAttList().size(); i++){
            if(notIn(i, classesIndexes)){
                int[] att = new int[1];
                att[0] = i;
                products[index] = att;
                index++;
            }
        }
        // After the loop, index equals the number of non-class attributes, which is the last slot.
        products[index] = classesIndexes;
        return products;
    }
    
    /**
     * Linear scan; returns true for an empty vector.
     */
    private boolean notIn(int num, int[] vector){
        for(int i = 0; i < vector.length; i++){
            if(vector[i] == num){
                return false;
            }
        }
        return true;
    }
    
    /**
     * @return internal classifier
     */
    public ICClassifier getModel(){
        return _model;
    }

    public void learnSeparate(ICData train, ICData test) throws ICParameterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
