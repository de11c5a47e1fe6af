/*
 * Wraps a feature subset selection step around another classifier. learn runs the selection
 * algorithm on the full dataset, keeps the chosen attribute indexes, filters the dataset down to
 * them and trains the inner model on the reduced copy. Every prediction method projects its input
 * onto the same indexes before delegating to the inner model, so learn must run before any of
 * them.
 */
package selnevo.classification.supervised;

import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICFilterAttributes;
import selnevo.fss.ICFSSAlgorithm;

import java.util.ArrayList;

public class ICFSSClassifier implements ICClassifier
{
	
////////////////
// ATTRIBUTES //////////////////////////////////////
////////////////
	
	private ICFSSAlgorithm _fss;
	private ICClassifier _model;
	
	private int[] _selectedAttributes;
	private ArrayList <ICAttribute> _filteredAttributes;
	private int _newClassIndex;
	
////////////////
// CONSTRUCOR //////////////////////////////
////////////////
	
	/**
	 * Creates a new {@link ICFSSClassifier} classifier ready to learn the models
	 * 
	 * @param fss {@link ICFSSAlgorithm} that will select the attributes from the database
	 * @param model {@link ICClassifier} that will be use to classify from the learnt database
	 */
	public ICFSSClassifier(ICFSSAlgorithm fss, ICClassifier model) 
	{		
		this._fss = fss;
		this._model = model;
	}

////////////////////
// ICML INTERFACE //////////////////////////////////////
////////////////////
	
	@Override
	public double[] classDistribution(ICInstance instance) throws ICParameterException 
	{
		return _model.classDistribution(filterInstance(instance));
	}

	@Override
	public void learn(ICData dataset) throws ICParameterException 
	{
		_fss.setDatabase(dataset);
		
		_fss.run();
		
		// These indexes refer to positions in the original layout, which is why filterInstance can
		// read them straight from unfiltered instances.
		_selectedAttributes = _fss.selectedAttributes();
		
		ICFilterAttributes aFilter = new ICFilterAttributes(_selectedAttributes, false);
		
		ICData data = aFilter.filter(dataset);
		
		_filteredAttributes = data.getAttList();
		
		// Only the first class index is kept; instances rebuilt by filterInstance carry it so the
		// model sees the class where it was trained.
		_newClassIndex = data.getClassIndexes().get(0);
		
		_model.learn(data);
	}

	@Override
	public double classify(ICInstance instance) throws ICParameterException 
	{
		return _model.classify(filterInstance(instance));
	}

	@Override
	public void classify(ICData dataset) throws ICParameterException 
	{
		ICFilterAttributes aFilter = new ICFilterAttributes(_selectedAttributes, false);
		
		ICData data = aFilter.filter(dataset);
		
		// The class sits at different positions in the original and filtered datasets, so
		// predictions the model writes into the filtered copy are copied back by row.
		int originalClassIndex = dataset.getClassIndexes().get(0);
		int newClassIndex = data.getClassIndexes().get(0);
		
		_model.classify(data);
		
		for (int i = 0 ; i < data.numInstances() ; i++)
			dataset.instance(i).setAttValue(originalClassIndex, data.instance(i).getAttValue(newClassIndex));
	}

	private ICInstance filterInstance(ICInstance instance) 
	{
		// Values follow the order of _selectedAttributes, e.g. selection {4,0,2} puts attributes
		// 4, 0 and 2 at positions 0, 1 and 2.
		double[] instanceValues = new double[_selectedAttributes.length];
		
		for (int a = 0 ; a < _selectedAttributes.length ; a++)
			instanceValues[a] = instance.getAttValue(_selectedAttributes[a]);
		
		return new ICInstance(_filteredAttributes, _newClassIndex, instanceValues);
	}
	
}
