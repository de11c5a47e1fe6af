/*
 * Holds a multi-label dataset in which each instance carries, besides its own class values, one
 * label vector per annotator. Instances can come from ready-made crowd instances, from plain
 * instances plus an annotation array, from a copy of another dataset, or from a data ARFF file
 * paired with an annotator ARFF file. The annotator list is owned by the dataset and handed to its
 * instances. The realWeight, realRecall and realPrecision methods score one annotator against the
 * true class values of every instance, and relevance turns a weight matrix into one ratio per
 * column.
 */
package selnevo.core;

import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.parsers.ICArffParser;
import selnevo.utils.ICDataUtils;

import java.io.FileReader;
import java.util.ArrayList;

public class ICDataCrowds extends ICData {


	/**
	 * Annotators shared by the dataset and its instances; its size is the annotator count used by
	 * annotations().
	 */
	protected ArrayList<ICAnnotator> _annList;


	/**
	 * Takes the attribute list and class indexes from the first instance, stores that instance,
	 * then removes it from the caller's list, so the caller's list is one shorter afterwards. The
	 * rest are merged by addInstancesCrowds, and any incompatibility there is rethrown with a
	 * generic message.
	 */
	public ICDataCrowds( ArrayList<ICInstanceCrowds> listOfInstances ) throws ICParameterException {

		super( (double[][])null, listOfInstances.get(0).getAttList(),listOfInstances.get(0).getClassIndexes() );

		if(listOfInstances.size()<=0)
			throw new ICParameterException("Cannot create a dataset from an empty set of instances!!!");

		_instances=new ArrayList<ICInstance>();
		_instances.add( listOfInstances.get(0) );

		listOfInstances.remove( 0 );
		try{

			addInstancesCrowds( listOfInstances );

		}catch( ICParameterException e ){
			throw new ICParameterException( "The instances used to create the object are not compatible" );
		}

	}


	/**
	 * Wraps each plain instance in a crowd instance and passes it row i of the annotation array.
	 * The same list object is passed to every instance before any annotator is appended. nAnn ends
	 * as the largest row count, so with rows of 2, 3 and null annotators, three annotators named
	 * "0" to "2" with weight 1.0 for every class are created.
	 */
	public ICDataCrowds( ArrayList<ICInstance> listOfInstances, double[][][] annotations ) throws ICParameterException {

		super( (double[][])null, listOfInstances.get(0).getAttList(),listOfInstances.get(0).getClassIndexes() );

		if(listOfInstances.size()<=0)
			throw new ICParameterException("Cannot create a dataset from an empty set of instances!!!");

		_instances = new ArrayList<ICInstance>();
		_annList = new ArrayList<ICAnnotator>();

		int nAnn = 0;
		for( int i = 0 ; i < listOfInstances.size() ; i++ ) {
			ICInstanceCrowds icr = new ICInstanceCrowds( listOfInstances.get( i ) );
			icr.addAnnotators( _annList, annotations[i] );
			if( annotations[i] != null && annotations[i].length > nAnn ) {
				nAnn = annotations[i].length;
			}
			_instances.add( icr );
		}

		double[] we = new double[_classIndexes.size()];
		for( int i=0; i<we.length; i++ ) {
			we[i] = 1.0;
		}
		for( int i = 0 ; i < nAnn ; i++  ) {
			_annList.add( new ICAnnotator( ""+i, we ) );
		}

	}


	/**
	 * Copies each annotator and each instance, then gives every copied instance the new annotator
	 * list, so the copy's instances refer to its own annotators.
	 */
	public ICDataCrowds( ICDataCrowds dataset ) {

		super(dataset);
		_annList = new ArrayList<ICAnnotator>();
		int nann = dataset.numAnnotators();
		for( int i = 0 ; i < nann ; i++  ) {
			_annList.add( new ICAnnotator( dataset.getAnnotators().get(i)  ) );
		}
		_instances = new ArrayList<ICInstance>();
		Object[] instances = dataset.instances();
		for( int i = 0 ; i < instances.length ; i++ ) {
			ICInstanceCrowds icr = new ICInstanceCrowds( (ICInstanceCrowds)instances[i] );
			icr.setAnnotatorsList( _annList );
			_instances.add( icr );
		}

	}


	/**
	 * Row i of the labeler file must match row i of the data file, and holds one block of
	 * classIndexes.size() consecutive values per annotator. With 3 classes and 12 label attributes
	 * there are 4 annotators, and annotator 2 reads columns 6 to 8. Integer division drops a
	 * partial trailing block. Any failure, including parsing or a missing file, becomes an
	 * ICParameterException carrying the original message.
	 */
	public ICDataCrowds( String arffFilePath, String arffLabelersFilePath, ArrayList<Integer> classes )
	throws ICParserException, ICParameterException {
		super( (double[][])null, null, classes );

		try {
			ICData dataset = ICArffParser.load( new FileReader( arffFilePath ) );
			this._name = dataset._name;
			this._attList = dataset._attList;
			this._instances = new ArrayList<ICInstance>();
			int nInst = dataset._instances.size();
			ICData labels = ICArffParser.load( new FileReader( arffLabelersFilePath ) );
			int nAnn = labels._instances.get(0).numAtts()/this._classIndexes.size();
			double[] we = new double[this._classIndexes.size()];
			for( int i = 0 ; i < we.length ; i++ ) {
				we[i] = 1.0;
			}
			_annList = new ArrayList<ICAnnotator>();
			for( int i = 0 ; i < nAnn ; i++  ) {
				_annList.add( new ICAnnotator( ""+i, we ) );
			}
			for( int i = 0 ; i < nInst ; i++  ) {
				ICInstanceCrowds ic = new ICInstanceCrowds( dataset._instances.get(i) );
				ic.setClassIndexes( _classIndexes );
				double[] instanceValues = labels.instance( i ).getInstanceValues();
				double[][] annotations = new double[_annList.size()][this._classIndexes.size()];
				for( int j = 0 ; j < this._annList.size() ; j++  ) {
					System.arraycopy( 
							instanceValues, this._classIndexes.size()*j,
							annotations[j], 0,
							this._classIndexes.size() );					
				}
				ic.addAnnotators( _annList, annotations );
				_instances.add( ic );				
			}

		} catch( Exception e ) {
			throw new ICParameterException( "Problem while loading the dataset file: "+e.getMessage() );
		}
	}


	public int numAnnotators(){
		return _annList.size();
	}


	public ArrayList<ICAnnotator> getAnnotators() {
		return _annList;
	}


	@Override
	public ICInstanceCrowds instance( int index ){

		ICInstanceCrowds instance=null;

		if( _instances != null )
			instance=(ICInstanceCrowds)_instances.get(index);

		return instance;

	}

	
	@Override
	public void addInstances( ArrayList<ICInstance> instances ) throws ICParameterException {

		if( _instances==null )
			_instances=new ArrayList<ICInstance>();

		for( int i=0; i<instances.size(); i++ ){

			ICInstance currentInstance=instances.get(i);
			currentInstance.setClassIndexes( _classIndexes );
			ArrayList<ICAttribute> listOfAttributes=ICDataUtils.merge( currentInstance.getAttList(), _attList );

			if( listOfAttributes == null )
				throw( new ICParameterException( "The list of attributes in the instances and in "+_name+" are not compatible" ) );

			// When the merge changes the attribute list, the current instance is added and all
			// instances are updated to the merged list.
			if( !ICDataUtils.areEqual( listOfAttributes, _attList ) ){

				_attList = listOfAttributes;
				_instances.add( new ICInstanceCrowds(currentInstance) );
				for( int j=0; j<_instances.size(); j++ ){
					(_instances.get(j)).setAttList( _attList );
				}

			} else {

				_instances.add( new ICInstanceCrowds(currentInstance) );

			}

		}

	}

	
	/**
	 * Unlike addInstances, stores the given crowd instances themselves rather than wrappers, so
	 * later changes to attribute lists are seen by the caller's objects.
	 */
	public void addInstancesCrowds( ArrayList<ICInstanceCrowds> instances ) throws ICParameterException {

		if( _instances==null )
			_instances=new ArrayList<ICInstance>();

		for( int i=0; i<instances.size(); i++ ){

			ICInstanceCrowds currentInstance=instances.get(i);
			currentInstance.setClassIndexes( _classIndexes );
			ArrayList<ICAttribute> listOfAttributes=ICDataUtils.merge( currentInstance.getAttList(), _attList );

			if( listOfAttributes == null )
				throw( new ICParameterException( "The list of attributes in the instances and in "+_name+" are not compatible" ) );

			if( !ICDataUtils.areEqual( listOfAttributes, _attList ) ){

				_attList = listOfAttributes;
				_instances.add( currentInstance );
				for( int j=0; j<_instances.size(); j++ ){
					(_instances.get(j)).setAttList( _attList );
				}

			} else {

				_instances.add( currentInstance );

			}

		}

	}
	

	/**
	 * Returns the instance that was replaced, or null without changing anything when the index is
	 * out of range.
	 */
	public ICInstance setInstance( int i, ICInstanceCrowds inst ){
		if( i >= 0 && i < _instances.size() ) {
			return _instances.set( i, inst );
		} else {
			return null;
		}
	}


	/**
	 * Returns a new list in the order of the given indexes; duplicate indexes yield the same
	 * instance twice.
	 */
	public ArrayList<ICInstanceCrowds> getInstancesCrowds( ArrayList<Integer> instIndexes ){

		ArrayList<ICInstanceCrowds> instancesSubset=new ArrayList<ICInstanceCrowds>();

		int size=instIndexes.size();

		for( int i=0; i<size; i++ ){

			instancesSubset.add( (ICInstanceCrowds)_instances.get(instIndexes.get(i)) );

		}

		return( instancesSubset );

	}
	

	@Override
	public ArrayList<ICInstance> getInstances( ArrayList<Integer> instIndexes ){

		ArrayList<ICInstance> instancesSubset=new ArrayList<ICInstance>();

		int size=instIndexes.size();

		for( int i=0; i<size; i++ ){

			instancesSubset.add( _instances.get(instIndexes.get(i)) );

		}

		return( instancesSubset );

	}
	

	public ArrayList<ICInstanceCrowds> getInstancesCrowds(){

		ArrayList<ICInstanceCrowds> insts=new ArrayList<ICInstanceCrowds>();
		
		for( int i=0;i<_instances.size();i++ ){

			insts.add( (ICInstanceCrowds)_instances.get(i) );

		}

		return insts;

	}
	

	@Override
	public ArrayList<ICInstance> getInstances(){

		return _instances;

	}


	/**
	 * Each row is filled from the instance's completeAnnotations, which replaces the inner arrays
	 * allocated for the annotator dimension.
	 */
	public double[][][] annotations(){

		double[][][] res = new double[ _instances.size() ][ _annList.size() ][];
		for( int i = 0 ; i < _instances.size(); i++ ) {
			res[i] = ( (ICInstanceCrowds)_instances.get(i)).completeAnnotations();
		}
		return res;

	}


	/**
	 * Counts an instance only when annotator aIndex matches the true value on every class. With 4
	 * instances of which 3 match fully, the result is 0.75; an empty dataset gives NaN.
	 */
	public double realWeight( int aIndex ) {
		double wei = 0.0;
		for( int i = 0 ; i < _instances.size() ; i++  ) {
			double[] annotation = ((ICInstanceCrowds)_instances.get(i)).annotation( aIndex );
			boolean aux = true;
			for( int c=0; c < _classIndexes.size(); c++  ) {
				if( _instances.get(i).getAttValue( _classIndexes.get( c ) ) != annotation[c] ) {
					aux = false;
					break;
				}
			}
			if( aux ) {
				wei += 1.0;
			}
		}
		return wei/_instances.size();
	}


	/**
	 * Scores each class separately: wei[c] is the fraction of instances where the annotator's
	 * value for class c equals the true value.
	 */
	public double[] realWeightPerClass( int aIndex ) {
		double[] wei = new double[ _classIndexes.size() ];
		for( int i = 0 ; i < _instances.size() ; i++  ) {
			double[] annotation = ((ICInstanceCrowds)_instances.get(i)).annotation( aIndex );
			for( int c=0; c < _classIndexes.size(); c++  ) {
				if( _instances.get(i).getAttValue( _classIndexes.get( c ) ) == annotation[c] ) {
					wei[c] += 1.0;
				}
			}
		}
		for( int c=0; c < _classIndexes.size(); c++  ) {
			wei[c] /= (double)_instances.size();
		}
		return wei; 
	}
	
	
	/**
	 * Class values are used as indexes 0 or 1, so labels must be binary. wei[c][v] is correct
	 * annotations among instances whose true value is v; with 5 true ones of which 4 are annotated
	 * 1, wei[c][1] is 0.8. A value that never occurs gives 0/0, which is NaN.
	 */
	public double[][] realRecallPerClass( int aIndex ) {
		double[][] wei = new double[ _classIndexes.size() ][2];
		int[][] nPerClass = new int[ _classIndexes.size() ][2];
		for( int i = 0 ; i < _instances.size() ; i++  ) {
			double[] annotation = ((ICInstanceCrowds)_instances.get(i)).annotation( aIndex );
			for( int c=0; c < _classIndexes.size(); c++  ) {
				nPerClass[c][(int)_instances.get( i ).getAttValue( _classIndexes.get( c ) )]++;
				if( _instances.get(i).getAttValue( _classIndexes.get( c ) ) == annotation[c] ) {
					wei[c][(int)annotation[c]] += 1.0;
				}
			}
		}
		for( int c=0; c < _classIndexes.size(); c++  ) {
			for( int i = 0 ; i < 2 ; i++  ) {
				wei[c][i] /= (double)nPerClass[c][i];
			}
		}
		return wei; 
	}
	
	
	/**
	 * Same counting as realRecallPerClass, but the denominator counts instances the annotator
	 * labelled v, so wei[c][v] is the share of its v labels that are correct.
	 */
	public double[][] realPrecisionPerClass( int aIndex ) {
		double[][] wei = new double[ _classIndexes.size() ][2];
		int[][] nPerClass = new int[ _classIndexes.size() ][2];
		for( int i = 0 ; i < _instances.size() ; i++  ) {
			double[] annotation = ((ICInstanceCrowds)_instances.get(i)).annotation( aIndex );
			for( int c=0; c < _classIndexes.size(); c++  ) {
				nPerClass[c][(int)annotation[c]]++;
				if( _instances.get(i).getAttValue( _classIndexes.get( c ) ) == annotation[c] ) {
					wei[c][(int)annotation[c]] += 1.0;
				}
			}
		}
		for( int c=0; c < _classIndexes.size(); c++  ) {
			for( int i = 0 ; i < 2 ; i++  ) {
				wei[c][i] /= (double)nPerClass[c][i];
			}
		}
		return wei; 
	}


	/**
	 * For column j, pos sums cons rows and neg the others, so rel[j] is the mean of the chosen
	 * rows divided by the mean of the rest. With column values 0.9, 0.8, 0.2, 0.1 and cons 2 at j
	 * 0, pos is 1.7, neg 0.3 and rel is 1.7*2/(0.3*2), about 5.67; neg of 0 gives an infinite or
	 * NaN result.
	 */
	public double[] relevance( double[][] we, int cons ){
		double[] rel = new double[ we[0].length ];

		for( int j = 0 ; j < we[0].length ; j++  ) {
			double tot = 0;
			for( int i = 0 ; i < we.length ; i++  ) {
				tot += we[i][j];
			}
			double pos = 0;
			double neg = 0;
			// sum over the cons rows starting at row j, wrapping around
			for( int i = j ; i < j + cons ; i++  ) {
				pos += we[i%we.length][j];
			}
			neg = tot-pos;
			rel[j] = ( pos * ( we.length - cons ) ) / ( neg * cons );
		}

		return rel;

	}

}
