package BeldeNo;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.classification.millp.ICMILlpEM;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.evaluation.supervised.ICClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.bags.ICFilterBags;

import java.util.ArrayList;

/**
 * This class enables the evaluation and compare of the MI LLP classifier
 * using a "standard" classifier or the proportions based LLP classifier. 
 * The evaluation uses the train/test partitions of the given generator,
 * and confusion matrices for both kinds of classification are obtained.
 *
 */
public class ICEvaluatorClassLLP extends ICClassifierEvaluator
{
	/** The MI LLP EM model. */
	protected ICMILlpEM _model;
	/** The bag splitter. */
	protected ICBagSplitter _splitter;
	/** The set of instances to be used. */
	protected ICData _data;
	/** The confusion matrix of the LLP classification. */
	protected double[][] _confusionMatrixLLP;
	/** The confusion matrix of the hard classification. */
	protected double[][] _confusionMatrixClass;
	
	
	public ICEvaluatorClassLLP(ICData data, ICMILlpEM model, ICTraintTestPartitionGenerator ttGen, ICBagSplitter split) throws ICParameterException 
	{
		super();
		// Exactly one class variable is accepted; a null list or more than one is rejected.
		if (data.getClassIndexes() == null || data.getClassIndexes().size() > 1) throw new ICParameterException("There cannot be more than one class variable");
		_data = data; _model = model; _ttGen = ttGen;
		_splitter = split;
	} 
	
	@Override
	public void evaluate() throws ICParameterException 
	{
		int classIndex = _data.getClassIndexes().get(0);
		// Confusion matrices need a finite class cardinality, so a numeric class is rejected.
		if (_data.attribute(classIndex).getType() == ICAttribute.ICAttType.numeric) throw new ICParameterException("Some of the class variables are numerical!!!");
		
		int numPartitions = _ttGen.getNumberOfPartitions();
		int numClassValues = _data.attribute(classIndex).getAttCardinality();
		_confusionMatrixLLP = new double[numClassValues][numClassValues];
		_confusionMatrixClass = new double[numClassValues][numClassValues];
		
		// train is declared but never filled; the partitions come from _ttGen.
		ArrayList<String> train = new ArrayList<String>(), test;
		for (int p=0; p<numPartitions; p++) 
		{
			// training step
			ICDataFilter filter = new ICFilterBags(_ttGen.getTrain(p));
			ICData train_ = filter.filter(_data);
			// Splitting happens after filtering by bag, so train and test bags come only from
			// their own partition.
			train_ = _splitter.split((ICDataMILlp)train_);
			_model.learn(train_);
			// evaluating step
			filter = new ICFilterBags(_ttGen.getTest(p));
			ICData test_ = filter.filter(_data);
			test_ = _splitter.split((ICDataMILlp)test_);
			// Two copies of the same split test set are classified, one using bag proportions and
			// one per instance, leaving test_ holding the annotated labels.
			ICDataMILlp testLLP = new ICDataMILlp((ICDataMILlp)test_);
			_model.classify(testLLP);
			ICData testClass = new ICData(test_);
			_model.classify(testClass);
			// adding results to confusion matrices  
			int numTestInstances = test_.numInstances();
			_totInstances += numTestInstances;
			for (int i=0; i<numTestInstances; i++)
			{
				int actualIndex = (int)test_.instance(i).getAttValue(classIndex); // annotated class value
				// first for LLP model using the proportions of the class-set
				int predictedIndex = (int)testLLP.instance(i).getAttValue(classIndex); // predicted class value by the classifier
				// Rows are predicted values and columns actual values; both matrices accumulate
				// over all partitions.
				_confusionMatrixLLP[predictedIndex][actualIndex] += 1.0;
				// now for the hard classification model
				predictedIndex = (int)testClass.instance(i).getAttValue(classIndex); // predicted class value by the classifier
				_confusionMatrixClass[predictedIndex][actualIndex] += 1.0;
			}
		}
	}
	
	/** 
	 * Computes the accuracy of the LLP classification (type 0)
	 * or of the hard classification (any other type). 
	 */	
	public double accuracy(int type)
	{
		// Both matrices share the parent's accuracy computation by assigning the chosen one to
		// _confusionMatrix, so later calls to the parent see whichever type was last requested.
		if (type == 0) _confusionMatrix = _confusionMatrixLLP;
		else _confusionMatrix = _confusionMatrixClass;
		return super.accuracy();
	}
}
