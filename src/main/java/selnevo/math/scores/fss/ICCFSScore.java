package selnevo.math.scores.fss;

import selnevo.core.ICData;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICInfoTheory;

/**CFS score subset evaluation function is used to indicate the most increase correlation
* between subgroups. Is defined as CFSScore = (n*r<sub>cf</sub>)/sqrt(n+n*(n-1)*r<sub>ff</sub>)
* where r<sub>cf</sub> is the mean correlation between all
* attributes and the class and r<sub>ff</sub> is the mean correlation between
* the selected attributes.*/
public class ICCFSScore implements ICFSSScore{

    ///Represents the object that contains the data
    private ICData _data;
    ///Represents a two-dimensional array with the symmetricalUncertainty between
    ///all attributes (including the class)
    double _correlation[][];

    /**Default constructor.
     * \param data a valid data object, with a valid class defined
     * \throws ICParameterException if the data has no class variable */
    public ICCFSScore( ICData data )
            throws ICParameterException{

        this._data = data;

        // Checked before computeCorrelations, so a data set without a class never builds the
        // matrix.
        if ( _data.getClassIndexes() == null )
            throw new ICParameterException ( "This score can only be computed if we" +
                " have a class variable!!!" );
        else
            computeCorrelations();
    }

    /**Calculates the score based on attributes where the class is the master.
     * \param attributeList a list of the attributes to evaluate (including the class)
     * \return a double with the score for the evaluated data. If there aren't
     * attributes selected the score will be Double.MIN_VALUE*/
    @Override
    public double getScore(int[] attributeList){

        double score;

        if( attributeList!= null ){

            int k = attributeList.length; //Numero de atributos selececionados
            // Only the first class index is used, even if the data defines more than one class.
            int classIndex = _data.getClassIndexes().get( 0 );

            double matrizCorCla = 0.0;  //Correlacion entre los atributos y la clase
            double matrizCorAtr = 0.0;  //Correlacion entre los atributos
            double counts = 0.0;
            double countsClass = 0.0;

            for( int i = 0; i < attributeList.length; i++ ){

                // The class entry is left out of the class-correlation sum and of k.
                if( attributeList[ i ] != classIndex ){

                    matrizCorCla += _correlation[ attributeList[ i ] ][ classIndex ];
                    countsClass++;
                }
                else k--;

                // j starts after i, so each unordered pair is summed once and the diagonal (an
                // attribute with itself) is left out. counts grows only for pairs without the
                // class; for 3 features counts is 2+1 = 3.
                for( int j = i + 1; j < attributeList.length; j++ ){

                    if(attributeList[ i ] != classIndex &&  attributeList[ j ] != classIndex){
                        matrizCorAtr += _correlation[ attributeList[ i ] ][ attributeList[ j ] ];
                        counts++;
                    }

                }
            }

            // With no non-class attribute, countsClass is 0 and this is 0.0/0.0, giving NaN.
            matrizCorCla = matrizCorCla / countsClass;
            matrizCorAtr = counts > 0 ? matrizCorAtr / counts : 0;
            // Example: k = 2, mean class correlation 0.5 and mean attribute correlation 0.3 give
            // (2*0.5)/sqrt(2+2*1*0.3) = 1/sqrt(2.6) ≈ 0.62.
            score = (k * matrizCorCla)/(Math.sqrt( k + k * ( k -1 ) * matrizCorAtr ) );
        }
        else {
            // Double.MIN_VALUE is the smallest positive double, not a negative number, so this
            // still ranks above any score of zero or below.
            score = Double.MIN_VALUE;
        }

        return score;
    }

    /**Indicates if the score is descomposable
     * \return false (CFS is not descomposable)*/
    @Override
    public boolean isDecomposable() {
        return false;
    }

    /**Indicates which the new score in CFS after the addition of the new parent
     * is nOfParent
     * \param score is the original score of CFS without the new parent nOfParent
     * \param  nOfParent is the new attribute to be added
     * \return the new score after adding the nOfParent attribute
     * \throws .ICInvalidMethodException since score is not decomposable*/
    @Override
    public double getDeltaAdd(double score, int nOfParent)
            throws ICInvalidMethodException {

        throw new ICInvalidMethodException("The score in CFS is not descomposable");
    }

    /**Indicates the new score in CFS after eliminating a father nOfParent from a
     * child given the score of the original graph
     * \param score is the score of the original data without deleting the parent.
     * \param nOfParent is the parent to delete.
     * \return the new score after the removal of nOfParent.
     * \throws .ICInvalidMethodException since score is not decomposable*/
    @Override
    public double getDeltaRemove( double score, int nOfParent
        ) throws ICInvalidMethodException {

        throw new ICInvalidMethodException("The score in CFS is not descomposable");
    }

    /**Calculates the correlation between all the attributes and the class (and between
     * them).*/
    private void computeCorrelations()
            throws ICParameterException{

        // Row a holds the symmetrical uncertainty of attribute a against every attribute, class
        // included, so getScore indexes it as [attribute][class].
        _correlation = new double[ _data.numAttributes() ][ _data.numAttributes() ];

        for( int a = 0; a <_correlation.length; a++ ){
            // The 2.0 passed to ICInfoTheory is the same for every row.
            ICInfoTheory it = new ICInfoTheory( _data, a, 2.0 );
            _correlation[ a ] = it.symmetricalUncertainty();
        }
    }
}
