package selnevo.evaluation.supervised;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.bags.ICFilterBags;

import java.util.ArrayList;

/**
 * Class to evaluate mono-label classifiers on multi-instance data sets with label proportions
 * @see selnevo.evaluation.supervised.ICClassifierEvaluator
 */
public class ICMILlpSDClassifierEvaluator extends ICClassifierEvaluator {
    
    
    
     /**
     * The classification model under evaluation
     */
    protected ICClassifier _model;

    /**
     * The bag splitter applied to the MIL dataset to turn into SD
     */
    protected ICBagSplitter _splitter;
    
    /**
     * The data set where the classifier was learnt
     */
    protected ICData _data;
    
    /**
     * Type of the SD training data set, see the constructor
     */
    protected int _type;
    
    
    /**
     * Evaluates Multi-Instance datasets using a mono-label classification model. 
     * The training bags can be split into single instances before learning.
     * @param data The data set where the mono-label classifier was learnt
     * @param model The classifier model under evaluation
     * @param ttGen The strategy to split data in training and test data sets
     * @param split The strategy to split the MIL dataset into SD
     * @param type Type of the SD training data set, 1: MIL, 2: semi-supervised, any other value: unchanged
     * @throws ICParameterException Errors in <TT>data</TT>
     * @see selnevo.core.ICData
     * @see selnevo.classification.ICClassifier
     * @see selnevo.evaluation.ICTraintTestPartitionGenerator
     */
    public ICMILlpSDClassifierEvaluator(ICData data,ICClassifier model,ICTraintTestPartitionGenerator ttGen,ICBagSplitter split,int type) throws ICParameterException{
        
        // Exactly one class variable is required; both a null list and more than one class are
        // refused. An empty list passes this check but fails in evaluate().
        if(data.getClassIndexes()==null || data.getClassIndexes().size()>1){
            throw new ICParameterException("There cannot be more than one class variable");
        }
        
        this._data = data;
        this._model = model;
        
        this._ttGen = ttGen;
        this._type=type;
        this._splitter=split;
        
    }

    /**
     * Evaluates the classifier on the data set
     * @throws ICParameterException This exception has to be handled 
     */
    @Override
    public void evaluate() throws ICParameterException{
            /**
     * TODO: deal with missing values 
     */
        
        // Check the class variable and its possible types
        int classIndex = this._data.getClassIndexes().get(0);

        if(this._data.attribute(classIndex).getType()==ICAttribute.ICAttType.numeric){
            throw new ICParameterException("Some of the class variables are numerical!!!");
        }
        
        
        int numPartitions = this._ttGen.getNumberOfPartitions();
        
        // This is a single-class evaluation, so the matrix side is the cardinality of that one
        // class.
        int numClassValues = this._data.attribute(classIndex).getAttCardinality();
        
        this._confusionMatrix = new double[numClassValues][numClassValues];
       
        ArrayList<double[]>  predVSact = new ArrayList<>();
    
        
        for(int p=0;p<numPartitions;p++){
        
        
            // Extract training and test sets 
            ICDataFilter filter = new ICFilterBags(this._ttGen.getTrain(p)); 
            // Bags are filtered whole, so no bag is split between train and test.
            ICData train = filter.filter(this._data);
            
            // If a splitter is provided, then split bags so now the dataset is SD
            if(this._splitter!=null)train = this._splitter.split((ICDataMILlp)train);
            
            // The test set is neither split nor converted, so predictions are made on the data in
            // its filtered form.
            filter = new ICFilterBags(this._ttGen.getTest(p));
            ICData test = filter.filter(this._data);

            // The cast needs train to still be ICDataMILlp after any splitting. Type 1 and type 2
            // convert it; any other value leaves it as it is.
            if(_type==1) train=((ICDataMILlp)train).toMIL();
            else if(_type==2) train=((ICDataMILlp)train).toSemiSupervised();

            
            // This array is built but not used.
            int[] cIndexes = new int[1];
            cIndexes[0]=classIndex;            
            
            // Generate the model using training set
            this._model.learn(train);
            
            // Classify the test set
            ICData testClassified = new ICData(test);
            this._model.classify(testClassified);
            
            // Now, computed the confusion matrix and other usefuk stuff
            int numTestInstances=testClassified.numInstances();
            this._totInstances+=numTestInstances;            
            for(int i=0;i<numTestInstances;i++){
                int predictedIndex = (int)testClassified.instance(i).getAttValue(classIndex);
                int actualIndex = (int)test.instance(i).getAttValue(classIndex);
                // Rows are predicted values and columns actual values, and the class values must
                // be valid integer indexes.
                this._confusionMatrix[predictedIndex][actualIndex]++;
                double[] pDist = this._model.classDistribution(test.instance(i));
                double[] pvsa=new double[pDist.length+1];
                for(int cv=0;cv<pDist.length;cv++){
                    pvsa[cv]=pDist[cv];
                }
                // Each row holds the class distribution followed by the actual value index, so its
                // length is the cardinality plus one.
                pvsa[pDist.length]=(double)actualIndex;
                predVSact.add(pvsa);
            

            }
            
            createPredVsAct(predVSact);

        }
        
        
    }
    
}
