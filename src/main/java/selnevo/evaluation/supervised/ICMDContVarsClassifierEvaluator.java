package selnevo.evaluation.supervised;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.discretization.ICDiscretizer;
import selnevo.filtering.instances.ICFilterInstances;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Class to evaluate generic multi-dimensional classifiers
 * @see selnevo.evaluation.supervised.ICClassifierEvaluator
 */
public class ICMDContVarsClassifierEvaluator extends ICClassifierEvaluator {
    
    
    
     /**
     * The classification model under evaluation
     */
    protected ICMDClassifier _model;
    
    

    /**
     * The data set where the classifier was learnt
     */
    protected ICData _data;
    
    /**
     * The indexes of the class variables
     */
    protected int[] _classIndexes;
    
    /**
     * The object to discretie continuous values
     */
    protected ICDiscretizer _discretizer;
    
    
    /**
     * Constructor of the evaluation object
     * @param data The data set where the multi-dimensional classifier was learnt
     * @param model The classifier model under evaluation
     * @param ttGen The strategy to split data in training and test data sets
     * @param discr Discretizer to discretize continuous vlues
     * @throws ICParameterException Errors in <TT>data</TT>
     * @see selnevo.core.ICData
     * @see selnevo.classification.ICMDClassifier
     * @see selnevo.evaluation.ICTraintTestPartitionGenerator
     */
    public ICMDContVarsClassifierEvaluator(ICData data,ICMDClassifier model,ICTraintTestPartitionGenerator ttGen,ICDiscretizer discr) throws ICParameterException{
        
        // A multi-dimensional evaluation needs at least two class variables; a null list or a
        // single class is refused here, before any field is set.
        if(data.getClassIndexes()==null || data.getClassIndexes().size()<2){
            throw new ICParameterException("To evaluate a multi-dimensional class classifier you need a data set with more than one class variable");
        }
        
        this._data = data;
        this._model = model;
        
        this._ttGen = ttGen;
        this._discretizer=discr;
        
        // One row per instance of the full data set with two columns; evaluate() never writes into
        // this array, it only builds local rows.
        _predictedVSactual = new double[data.numInstances()][2]; 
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
        int numClassVariables = this._data.getClassIndexes().size();
        
        // Class indexes are copied into an array in the order of getClassIndexes(), and that order
        // fixes how jointIndex encodes and decomposeJointIndex decodes joint class values.
        this._classIndexes = new int[numClassVariables];
        // The joint confusion matrix has one row and column per combination of class values, so
        // its side is the product of the cardinalities, for example 3 and 4 values give 12.
        int numClassValues = 1;
        for(int ci=0;ci<numClassVariables;ci++){
            this._classIndexes[ci]=this._data.getClassIndexes().get(ci);
            numClassValues *= this._data.attribute(this._classIndexes[ci]).getAttCardinality();
            
            // Numeric class variables have no finite cardinality to enumerate, so they are
            // refused; this check runs after the product for that variable is taken.
            if(this._data.attribute(this._classIndexes[ci]).getType()==ICAttribute.ICAttType.numeric){
                throw new ICParameterException("Some of the class variables are numerical!!!");
            }
        }
        
        
        
        // Rows are joint predicted values and columns are joint actual values; the matrix is
        // rebuilt on every call, so evaluate() is not cumulative across calls.
        this._confusionMatrix = new double[numClassValues][numClassValues];
        
        ArrayList<double[]>  predVSact = new ArrayList<>();
        
        // These buffers are reused for every test instance; each is fully overwritten per instance
        // before the joint index is computed.
        double[] predictedValues = new double[numClassVariables];
        double[] actualValues = new double[numClassVariables];
        
        int numPartitions = this._ttGen.getNumberOfPartitions();
        
        
        for(int p=0;p<numPartitions;p++){
            System.out.println("it."+p);
            ICDataFilter filter = new ICFilterInstances(this._ttGen.getTrain(p));
            
            ICData train = filter.filter(this._data);
            // The discretizer takes its cut points from the training fold only, so it must be set
            // before both the training and the test data are discretized.
            this._discretizer.setReferenceData(train);
            train = this._discretizer.discretize(train, true);
            
            filter=new ICFilterInstances(this._ttGen.getTest(p));
            ICData test = filter.filter(this._data);
            // Passing false reuses the cut points learnt from train; discretizing test with true
            // would fit them to the test fold.
            test = this._discretizer.discretize(test, false); // same discretization as training data

            
            
            
            
            // The model is relearnt from scratch in each partition on the discretized training
            // data.
            this._model.learn(train);
            
            // Classification writes predicted values into a copy, so test keeps the actual class
            // values for comparison.
            ICData testClassified = new ICData(test);
            this._model.classify(testClassified);
            int numTestInstances = testClassified.numInstances();
            // The instance total accumulates over all partitions and is the denominator of
            // accuracy and mean absolute error.
            this._totInstances+=numTestInstances;
            
            for(int i=0;i<numTestInstances;i++){
                for(int c=0;c<numClassVariables;c++){
                    predictedValues[c]=testClassified.instance(i).getAttValue(this._classIndexes[c]);
                    actualValues[c]=test.instance(i).getAttValue(this._classIndexes[c]);
                }
                // Both joint indexes are computed against the attribute list of the full data set,
                // so discretized and filtered folds must keep the same attribute positions.
                int predictedIndex = ICDataUtils.jointIndex(this._classIndexes, this._data.getAttList(), predictedValues);
                int actualIndex = ICDataUtils.jointIndex(this._classIndexes,this._data.getAttList(), actualValues);
                this._confusionMatrix[predictedIndex][actualIndex]++;

                // The joint distribution is asked for on the unclassified test instance, and the
                // resulting row is added to predVSact.
                double[] pDist = this._model.jointClassDistribution(test.instance(i));
                double[] pvsa=new double[pDist.length+1];
                System.arraycopy(pDist, 0, pvsa, 0, pDist.length);
                pvsa[pDist.length]=actualIndex;
                predVSact.add(pvsa);
                
            }
            

            
            // Called once per partition with the list built so far.
            createPredVsAct(predVSact);

            
            
        }
        
        

    }
    
    
    
    /**
     * Calculates the confusion matrix of a particular class
     * @param cIndex Index of the class variable to be considered
     * @return The confusion matrix
     * @throws ICParameterException The index must belong to a class variable
     */
    public double[][] confusionMatrix(int cIndex) throws ICParameterException{
        // cIndex is an attribute index of the data set, not a position in the class list; indexOf
        // converts it to that position.
        if(!this._data.getClassIndexes().contains(cIndex)){
            throw new ICParameterException("The index provided does not correspond with a class variable");
        }
        
        int indexOfC = this._data.getClassIndexes().indexOf(cIndex);
        
        int numClassValues=0; 
        numClassValues=this._data.attribute(cIndex).getAttCardinality();
        double margCM[][] = new double[numClassValues][numClassValues];
        
        for(int i=0;i<this._confusionMatrix.length;i++){
            // Every joint row index is decoded back into one value per class variable, and the
            // matrix is marginalised by summing over all joint cells that share the same value of
            // the chosen class. For example, with two binary classes, cell (pred 0,1 / actual 1,1)
            // adds to margCM[0][1] for the first class.
            double[] predictedValues = ICDataUtils.decomposeJointIndex(this._classIndexes,this._data.getAttList(),i);
            for(int j=0;j<this._confusionMatrix.length;j++){
                double[] actualValues = ICDataUtils.decomposeJointIndex(_classIndexes,this._data.getAttList(),j);
                margCM[(int)predictedValues[indexOfC]][(int)actualValues[indexOfC]]+=this._confusionMatrix[i][j];
            }
        }
        
        return margCM;
    }
    
    
    
    /**
     * Calculates the confusion matrix of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The confusion matrix
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double[][] confusionMatrix(int cIndex,double cValue) throws ICParameterException{
        // The result is a one-versus-rest matrix: row 0 is predicted as cValue and row 1 is
        // predicted as any other value; column 0 is actually cValue and column 1 is any other
        // value.
        double[][] margCM = this.confusionMatrix(cIndex);
        // cValue is truncated to an int and used directly as an index, so it must lie in 0 to
        // cardinality minus 1.
        int classValue = (int)cValue;
        double[][] cm = new double[2][2];
        cm[0][0]=margCM[classValue][classValue];
        for(int i=0;i<margCM.length;i++){
            // Predicted cValue but actual something else: false positives.
            if(i!=classValue){
                cm[0][1]+=margCM[classValue][i];
            }
        }
        for(int i=0;i<margCM.length;i++){
            if(i==classValue){
                continue;
            }
            for(int j=0;j<margCM.length;j++){
                if(j==classValue){
                    // Predicted another value but actually cValue: false negatives; the rest are
                    // true negatives.
                    cm[1][0]+=margCM[i][j];
                }
                else{
                    cm[1][1]+=margCM[i][j];
                }
            }
        }
        
        return cm;
    }
    
    /**
     * Calculates the accuracy of a class
     * @param cIndex Index of the class variable to be considered
     * @return The accuracy 
     * @throws ICParameterException The index must belong to a class variable
     */
    public double accuracy(int cIndex) throws ICParameterException{
        double[][] cm = this.confusionMatrix(cIndex);
        double acc = 0;
        for(int cv=0;cv<cm.length;cv++){
            acc+=cm[cv][cv];
        }
        // Divides by the number of test instances over all partitions, so it is meaningful only
        // after evaluate() has run.
        return acc/this._totInstances;
    }
    
    /**
     * Computes the mean absolute error of a class
     * @param cIndex Index of the class variable to be considered
     * @return The MAE
     * @throws ICParameterException The index must belong to a class variable
     */
    public double meanAbsoluteError(int cIndex) throws ICParameterException{
        double[][] cm = this.confusionMatrix(cIndex);
        double err = 0;
        for(int pv=0;pv<cm.length;pv++){
            for(int cv=0;cv<cm.length;cv++){
                // The error weights each cell by the distance between value indexes, for example
                // predicting 0 when the actual value is 2 counts 2; this assumes value order is
                // meaningful.
                err+=Math.abs(pv-cv)*cm[pv][cv];
            }
        }
        
        return err/this._totInstances;
    }
    
    /**
     * Calculates the classification error of a class
     * @param cIndex Index of the class variable to be considered
     * @return The classification error 
     * @throws ICParameterException The index must belong to a class variable
     */
    public double classificationError(int cIndex) throws ICParameterException{
        return 1.0 - this.accuracy(cIndex);
    }
    
    

    

    /**
     * Calculates the classification error averaged over all the classes
     * @return The classification error 
     */
    @Override
    public double classificationError() {
        // Uses the inherited accuracy without a class index.
        return 1.0 - this.accuracy();
    }
    
    

    /**
     * Calculates the (true-positive) sensitivity of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The sensitivity 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double sensitivity(int cIndex,double cValue) throws ICParameterException{
        double[][] cm = this.confusionMatrix(cIndex,cValue);
        // True positives over all actual cValue instances; yields NaN when cValue never occurs
        // among the actual values.
        return cm[0][0]/(cm[0][0]+cm[1][0]);
    }

    /**
     * Calculates the true-positive rate (TPR) of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The TPR 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double TPR(int cIndex,double cValue) throws ICParameterException{
        return this.sensitivity(cIndex, cValue);
    }
    
    /**
     * Calculates the (true-positive) recall of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The recall 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double recall(int cIndex,double cValue) throws ICParameterException{
        return this.sensitivity(cIndex, cValue);
    }

    /**
     * Calculates the (true-negative) specificity of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The specificity 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double specificity(int cIndex,double cValue) throws ICParameterException{
        double[][] cm = this.confusionMatrix(cIndex,cValue);
        // True negatives over all instances predicted as another value, as laid out by
        // confusionMatrix(int,double); NaN when that row is empty.
        return cm[1][1]/(cm[0][1]+cm[1][1]);
    }

    /**
     * Calculates the false-positive rate (FPR) of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The FPR 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double FPR(int cIndex,double cValue) throws ICParameterException{
        return 1.0 - this.specificity(cIndex, cValue);
    }
    
    
    
    
    /**
     * Calculates the (true-positive) precision of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The precision 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double precision(int cIndex,double cValue) throws ICParameterException{
        double[][] cm = this.confusionMatrix(cIndex,cValue);
        // True positives over all instances predicted as cValue; NaN when cValue is never
        // predicted.
        return cm[0][0]/(cm[0][1]+cm[0][0]);
    }    
    
    

    /**
     * Calculates the F-measure of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The F-measure 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double fMeasure(int cIndex,double cValue) throws ICParameterException{
        double p = this.precision(cIndex, cValue);
        double r = this.recall(cIndex, cValue);
        // Harmonic mean of precision and recall; NaN when both are zero.
        return 2*r*p/(r+p);
    }  
    
    /**
     * Calculates the macro-averaged F1 score over all the class variables, taking value 1 as positive
     * @return The MacroF1 score 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double macroF1() throws ICParameterException{
        // Value 1 is taken as the positive label of every class variable, so each class needs a
        // value 1. Precision and recall are averaged first and then combined, not the per-class F1
        // scores.
        double mPre = 0, mRec=0;
        for(int i=0;i<this._classIndexes.length;i++){
            mPre+=this.precision(_classIndexes[i], 1);
            mRec+=this.recall(_classIndexes[i], 1);
        }
        mPre/=this._classIndexes.length;
        mRec/=this._classIndexes.length;
        return  2 * mRec * mPre / (mRec + mPre);
    }  
    
    /**
     * Calculates the micro-averaged F1 score over all the class variables, taking value 1 as positive
     * @return The microF1 score 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double microF1() throws ICParameterException{
        // Micro F1 pools counts over all class variables before taking the ratios.
        double mPre = this.globalPrecision();
        double mRec = this.globalRecall();
        return 2 * mRec * mPre / (mRec + mPre);
    } 
    
    
    /**
     * Calculates the micro-averaged precision over all the class variables, taking value 1 as positive
     * @return The microPrecision score 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double globalPrecision() throws ICParameterException{
        // Counts are summed over all class variables before dividing, so class variables with more
        // positive predictions weigh more.
        double num = 0, den=0;
        for(int i=0;i<this._classIndexes.length;i++){
            double[][] cm = this.confusionMatrix(_classIndexes[i], 1);
            num+=cm[0][0];
            den+=cm[0][0]+cm[0][1];
        }
        return num/den;
    } 
    
    
      
    /**
     * Calculates the micro-averaged recall over all the class variables, taking value 1 as positive
     * @return The microRecall score 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double globalRecall() throws ICParameterException{
        double num = 0, den=0;
        for(int i=0;i<this._classIndexes.length;i++){
            double[][] cm = this.confusionMatrix(_classIndexes[i], 1);
            num+=cm[0][0];
            den+=cm[0][0]+cm[1][0];
        }
        return num/den;
    }
    
}
