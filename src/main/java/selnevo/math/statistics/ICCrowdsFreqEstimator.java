package selnevo.math.statistics;

import selnevo.core.ICAnnotator;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataCrowds;
import selnevo.core.ICInstance;
import selnevo.core.ICInstanceCrowds;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**This class serves to calculate the frequencies and probabilities of a
* crowds data..*/
public class ICCrowdsFreqEstimator extends ICFreqEstimator {

    ///Represents the weights per annotator
    private double _weights[][];

    ///Vector of list where are the classes which affect each variable
    private ArrayList<ArrayList<Integer>> _cAct;

    /**Class constructor that also adds the counts of the given data.
    \param data is the object from which initial data to learn are obtained
    \param parentList is the parent array list
    \param estimator an ICEstimatorType with the type of estimator to use
    \throws ICParameterException if the parameters are not valid*/
    public ICCrowdsFreqEstimator( ICData data, int parentList[][],
                            ICEstimatorType estimator )
                        throws ICParameterException {

        this( data.getAttList(), parentList, estimator);
        // Counts are added straight after construction; the data must be an ICDataCrowds, since
        // addCount casts it.
        addCount( data );
    }

    /**Class constructor.
    \param attList the attribute list of the data to work
    \param parentList the parent of each variable
    \param estimator is the estimator that will be used i.e. Bayesian or Maximum Likelihood
    \throws ICParameterException ICParameterException if there are some invalid parameters*/
    public ICCrowdsFreqEstimator( ArrayList<ICAttribute> attList, int[][] parentList,
                       ICEstimatorType estimator )
                throws ICParameterException {

        super( attList, parentList, estimator);
    }

    /**Class constructor from a given conditional probability distribution.
    \param attList the attribute list of the data to work
    \param parentList the parent of each variable
    \param CPD is the conditional probability distribution
    \throws ICParameterException ICParameterException if there are some invalid parameters*/
    public ICCrowdsFreqEstimator( ArrayList<ICAttribute> attList, int parentList[][],
                               double[][][]CPD) throws ICParameterException {
        super( attList, parentList, CPD);
    }

    /**Calculates the classes that are united in their parents
    \param classIndexes the class indexes of the data */
    public void calculateClassParents( ArrayList<Integer> classIndexes ){
        int nAttr = this._attList.size();
        this._cAct = new ArrayList<ArrayList<Integer>>();

        ArrayList<Integer> prov;
        for ( int a = 0; a < nAttr; a++ ) {
            prov = new ArrayList<>();
            // A class attribute is listed among the classes acting on itself, so its own annotator
            // weight enters its count weight.
            if(classIndexes.contains( a )) prov.add( a );
            if ( _parentList!= null&& _parentList[ a ] != null ) {
                for( int p = 0; p < _parentList[ a ].length; p++ )
                    if( classIndexes.contains( _parentList[ a ][ p ] ) )
                        prov.add( _parentList[ a ][ p ] );
                }
            _cAct.add( prov );
        }
    }

    /**Calculates the classes that are united in their parents
    \param classIndexes the class indexes of the data
    \param att is the attribute to calculate*/
    public void calculateClassParents( ArrayList<Integer> classIndexes, int att ){

        ArrayList<Integer> prov = new ArrayList<>();

        if ( classIndexes.contains( att )) prov.add( att );
        if (_parentList!= null && this._parentList[ att ] != null ) {
            for( int p = 0; p < this._parentList[ att ].length; p++ )
                if( classIndexes.contains( this._parentList[ att ][ p ] ) )
                    prov.add( this._parentList[ att ][ p ] );
        }
        // Replaces one entry in place, so calculateClassParents(ArrayList) must have run first to
        // build _cAct at full size.
        this._cAct.set( att, prov );
    }

    /**@see ICFreqEstimator#addCount(ICData)*/
    @Override
    public void addCount( ICData data ){
        int numInst = data.numInstances();
        ICDataCrowds cData = (ICDataCrowds)data;
        int nci = cData.getClassIndexes().size();
        int na = cData.numAnnotators();

        // Weights are rebuilt from the annotators on every call, so a later data set replaces the
        // earlier weights.
        this._weights = new double[na][nci];
        for( int i = 0; i < na; i++ )
            for( int j = 0; j < nci; j++ )
                this._weights[ i ][ j ] = cData.getAnnotators().get( i ).getWeight( j );
        // _cAct must exist before the per-instance counts, which read it for every attribute.
        calculateClassParents( data.getClassIndexes() );
        for( int i = 0; i < numInst; i++ ) addCount( data.instance( i ) );
    }

    /**@see ICFreqEstimator#addCount(ICInstance)*/
    @Override
    public void addCount( ICInstance instance ){
        // A working copy is made, so writing annotations into class positions below leaves the
        // instance's own values unchanged.
        double newInstance [] = new double [ instance.numAtts() ];
        System.arraycopy( instance.getInstanceValues(), 0, newInstance, 0, instance.numAtts() );
        ArrayList<Integer> classIndexes = instance.getClassIndexes();
        ICInstanceCrowds ic = (ICInstanceCrowds)instance;
        int vAnnot[] = ic.annotators();
        double aux;
        // _tWeight[a] is the sum over this instance's annotators of each annotator's weight
        // product, so for each attribute the shares wei/_tWeight[a] add up to 1 per instance.
        double _tWeight[] = new double[ newInstance.length];
        ArrayList<Integer> prov;
        for( int a= 0; a < newInstance.length; a++){
            prov = _cAct.get( a );
            if( !prov.isEmpty() ){
                for( int j = 0; j < vAnnot.length; j++ ){
                    aux = 1.0;
                    for( int i = 0; i < prov.size(); i++ )
                        aux *=  this._weights[ vAnnot[ j ] ][ classIndexes.indexOf( prov.get( i ) ) ];
                    _tWeight[ a ] += aux;
                }
            }
            else
                _tWeight[ a ] = vAnnot.length;
        }
        // Each annotator's labels are written into the class positions in turn, so parent values
        // read below come from that annotator's labels.
        for( int i = 0; i < vAnnot.length; i++ ){
            double annotation[] = ic.validAnnotation( i );
            for( int j = 0; j < annotation.length; j++ )
                newInstance[ classIndexes.get( j ) ] = annotation[ j ];
            for( int a= 0; a < newInstance.length; a++){
                double pValues[] = null;
                if(_parentList!= null&& _parentList[ a ] != null ){
                    pValues = new double[ _parentList[ a ].length ];
                    for( int p = 0; p < pValues.length; p++ )
                        pValues[ p ] = newInstance[ _parentList[ a ][ p ] ];
                }
                prov = _cAct.get( a );
                double wei=1.0;
                if( !prov.isEmpty() )
                    for( int j = 0; j < prov.size(); j++ )
                        wei *= this._weights[ vAnnot[ i ] ][ classIndexes.indexOf( prov.get( j ) ) ];
                // Example: two annotators with weights 0.8 and 0.2 on the one acting class give
                // shares 0.8/1.0 and 0.2/1.0 for this attribute.
                this.addCount( a, pValues, newInstance[ a ], wei / _tWeight[ a ] );
            }
        }
    }

     /**Returns the classes that are changing a variable
     \param i an int with the attribute to find the classes that affect the
     * varible
     \return an array list of integer with the classes that are changing a variable*/
    public ArrayList<Integer> getClassesAct(int i) {

        return _cAct.get( i );
    }

     /**Returns the weights of all the annotators with respect to all the classes...
     \return the weights of all the annotators with respect to all the classes*/
    public double[][] getWeights() {
        return _weights;
    }

    @Override
    public Object clone(){

        ICCrowdsFreqEstimator obj = null;
        // _cAct and _weights are then rebuilt, so the clone does not share them with this object.
        obj = (ICCrowdsFreqEstimator)super.clone();
        if( this._cAct != null ){
            ArrayList<ArrayList<Integer>> cAct = new ArrayList<>();
            for(int i=0;i<this._cAct.size();i++){
                ArrayList<Integer> aux = new ArrayList<>();
                ArrayList<Integer> act = this._cAct.get( i );
                for( int j = 0; j < act.size(); j++ ){
                    int val = act.get( j );
                    aux.add( val );
                }
                cAct.add( aux );
            }
            obj._cAct = cAct;
        }
        else
            obj._cAct = null;

        if( this._weights!= null ){
            // All rows are sized from row 0, which holds because addCount builds every row with
            // the same length.
            obj._weights = new double [ this._weights.length ][ this._weights[ 0 ].length ];
            for( int i = 0; i < this._weights.length; i++ )
                System.arraycopy( this._weights[ i ], 0, obj._weights[ i ], 0, this._weights[ 0 ].length );
        }
        else
            obj._weights = ( double[][])null;
        return obj;
    }
}
