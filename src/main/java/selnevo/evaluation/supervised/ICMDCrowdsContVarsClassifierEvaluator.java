package selnevo.evaluation.supervised;

import selnevo.classification.ICMDClassifier;
import selnevo.classification.crowds.ICEMCrowdsMD;
import selnevo.core.ICAnnotator;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataCrowds;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.discretization.ICDiscretizer;
import selnevo.filtering.instances.ICFilterInstancesCrowds;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Class to evaluate generic multi-dimensional classifiers
 * @see selnevo.evaluation.supervised.ICClassifierEvaluator
 */
public class ICMDCrowdsContVarsClassifierEvaluator extends ICClassifierEvaluator {
    
    
    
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
     * Annotator weights per class variable, averaged over the partitions
     */
    protected double[][] _weights;
    
    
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
    public ICMDCrowdsContVarsClassifierEvaluator(ICData data,ICMDClassifier model,ICTraintTestPartitionGenerator ttGen,ICDiscretizer discr) throws ICParameterException{
        
        // A multi-dimensional evaluation needs at least two class variables; a null list or a
        // single class is refused before any field is set.
        if(data.getClassIndexes()==null || data.getClassIndexes().size()<2){
            throw new ICParameterException("To evaluate a multi-dimensional class classifier you need a data set with more than one class variable");
        }
        
        this._data = data;
        this._model = model;
        
        this._ttGen = ttGen;
        this._discretizer=discr;
        
        // One row per instance with two columns; evaluate() never writes into this array.
        _predictedVSactual = new double[data.numInstances()][2]; 
        
        // The data must be an ICDataCrowds or this cast throws. The weights have one row per
        // annotator and one column per class variable, and start at zero so that registerWeights
        // can accumulate into them.
        this._weights=new double[((ICDataCrowds)this._data).numAnnotators()][this._data.getClassIndexes().size()];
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
        
        // The order of these class indexes fixes how jointIndex encodes and decomposeJointIndex
        // decodes joint class values.
        this._classIndexes = new int[numClassVariables];
        int numClassValues = 1;
        for(int ci=0;ci<numClassVariables;ci++){
            this._classIndexes[ci]=this._data.getClassIndexes().get(ci);
            // The joint matrix side is the product of the class cardinalities, for example 2 times
            // 3 gives 6.
            numClassValues *= this._data.attribute(this._classIndexes[ci]).getAttCardinality();
            
            if(this._data.attribute(this._classIndexes[ci]).getType()==ICAttribute.ICAttType.numeric){
                throw new ICParameterException("Some of the class variables are numerical!!!");
            }
        }        
        
        
        // Rebuilt on each call, so repeated evaluate() calls do not accumulate counts.
        this._confusionMatrix = new double[numClassValues][numClassValues];
        
        
        ArrayList<double[]>  predVSact = new ArrayList<>();
        
        double[] predictedValues = new double[numClassVariables];
        double[] actualValues = new double[numClassVariables];
        
        
        int numPartitions = this._ttGen.getNumberOfPartitions();
        
        
        for(int p=0;p<numPartitions;p++){
            ICDataFilter filter = new ICFilterInstancesCrowds(this._ttGen.getTrain(p));
            
            ICData train = filter.filter(this._data);
            this._discretizer.setReferenceData(train);
            // The annotations are taken before discretization, since the discretized result is
            // rebuilt as a crowds data set from the instances and these saved annotations.
            double[][][] annotations = ((ICDataCrowds)train).annotations();
            train = this._discretizer.discretize(train, true);
            // The model receives crowds data again, with discretized instances and the original
            // annotations.
            train = new ICDataCrowds(train.getInstances(),annotations);
            
            filter=new ICFilterInstancesCrowds(this._ttGen.getTest(p));
            ICData test = filter.filter(this._data);
            // Passing false reuses the cut points fitted on train.
            test = this._discretizer.discretize(test, false); // same discretization as training data

            
            
            
            
            this._model.learn(train);
            
            
            // The model must be an ICEMCrowdsMD or this cast throws; its annotators are read after
            // learning, so that the weights reflect this fold.
            ArrayList<ICAnnotator> annotators = ((ICEMCrowdsMD)this._model).getAnnotators();
            double[][] we = new double[annotators.size()][this._classIndexes.length];
            for(int an=0;an<annotators.size();an++){
                // Each row is replaced by the array returned by the annotator, so its length
                // follows getWeights(), not the preallocated width.
                we[an]=annotators.get(an).getWeights();
            }
            // The weights are added once per partition, so after all partitions _weights holds
            // their mean. The annotator count must not exceed the count given by the constructor.
            registerWeights(we);
            
            
            // Predictions go into a copy so that test keeps the actual class values.
            ICData testClassified = new ICData(test);
            this._model.classify(testClassified);
            int numTestInstances = testClassified.numInstances();
            this._totInstances+=numTestInstances;
            
            for(int i=0;i<numTestInstances;i++){
                for(int c=0;c<numClassVariables;c++){
                    predictedValues[c]=testClassified.instance(i).getAttValue(this._classIndexes[c]);
                    actualValues[c]=test.instance(i).getAttValue(this._classIndexes[c]);
                }
                // Indexes are computed against the full data set's attribute list, so folds must
                // keep the attribute positions.
                int predictedIndex = ICDataUtils.jointIndex(this._classIndexes, this._data.getAttList(), predictedValues);
                int actualIndex = ICDataUtils.jointIndex(this._classIndexes,this._data.getAttList(), actualValues);
                this._confusionMatrix[predictedIndex][actualIndex]++;

                // The row built here is added to predVSact.
                double[] pDist = this._model.jointClassDistribution(test.instance(i));
                double[] pvsa=new double[pDist.length+1];
                System.arraycopy(pDist, 0, pvsa, 0, pDist.length);
                pvsa[pDist.length]=actualIndex;
                predVSact.add(pvsa);
                
            }
            

            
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
        // cIndex is an attribute index; indexOf turns it into its position in the class list.
        if(!this._data.getClassIndexes().contains(cIndex)){
            throw new ICParameterException("The index provided does not correspond with a class variable");
        }
        
        int indexOfC = this._data.getClassIndexes().indexOf(cIndex);
        
        int numClassValues=0; 
        numClassValues=this._data.attribute(cIndex).getAttCardinality();
        double margCM[][] = new double[numClassValues][numClassValues];
        
        for(int i=0;i<this._confusionMatrix.length;i++){
            // Each joint cell is decoded and added to the cell of the chosen class's predicted and
            // actual value, which marginalises out the other classes.
            double[] predictedValues = ICDataUtils.decomposeJointIndex(this._classIndexes,this._data.getAttList(),i);
            for(int j=0;j<this._confusionMatrix.length;j++){
                double[] actualValues = ICDataUtils.decomposeJointIndex(_classIndexes,this._data.getAttList(),j);
                margCM[(int)predictedValues[indexOfC]][(int)actualValues[indexOfC]]+=this._confusionMatrix[i][j];
            }
        }
        
        return margCM;
    }
    
    
    
    /**
     * Adds the weights of one partition, divided by the number of partitions, to the running average
     * @param we Annotator weights learnt in the partition
     */
    private void registerWeights(double[][] we){
        // Each partition contributes its weights divided by the partition count, for example 5
        // partitions each add a fifth. A second evaluate() call would keep adding to the same
        // totals.
        double numPartitions = this._ttGen.getNumberOfPartitions();
        for(int i=0;i<we.length;i++){
            for(int j=0;j<we[i].length;j++){
                this._weights[i][j]+=we[i][j]/numPartitions;
            }
        }
    }
    
    public double[][] getWeights(){
        // Returns the internal array itself, so callers share and can change it.
        return this._weights;
    }
    
    
    /**
     * Calculates the confusion matrix of a particular class and value
     * @param cIndex Index of the class variable to be considered
     * @param cValue Value of the class variable to be considered
     * @return The confusion matrix
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double[][] confusionMatrix(int cIndex,double cValue) throws ICParameterException{
        double[][] margCM = this.confusionMatrix(cIndex);
        // cValue is truncated and used as an index, so it must be a valid value index.
        int classValue = (int)cValue;
        double[][] cm = new double[2][2];
        // Row 0 is predicted as cValue and row 1 as anything else; column 0 is actually cValue and
        // column 1 anything else.
        cm[0][0]=margCM[classValue][classValue];
        for(int i=0;i<margCM.length;i++){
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
        // The denominator is the total over all partitions, so this is valid only after
        // evaluate().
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
                // The value-index distance is used as the error, for example predicting 0 for an
                // actual 2 counts 2.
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
        // NaN when cValue never occurs as an actual value.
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
        // NaN when no instance is predicted as another value.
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
        // NaN when cValue is never predicted.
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
        return 2*r*p/(r+p);
    }  
    
    /**
     * Calculates the macro-averaged F1 score over all the class variables, taking value 1 as positive
     * @return The MacroF1 score 
     * @throws ICParameterException The index must belong to a class variable and the value must be correct
     */
    public double macroF1() throws ICParameterException{
        // Value 1 is the positive label for every class. Precision and recall are averaged before
        // being combined into F1.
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
        // Counts are pooled over the class variables before dividing.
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
