package selnevo.core;

import selnevo.exceptions.ICParameterException;

/**
 * Holds a named annotator with one weight per index; the weights are looked up by position with
 * getWeight.
 */
public class ICAnnotator {


    private String _name;
    private double[] _weights;

    /**
     * Constructor
     * @param name the name of the annotator
     * @param listOfWeights list of weights, copied into the annotator
     * @throws ICParameterException exception
     */
    public ICAnnotator(String name, double[] listOfWeights)
            throws ICParameterException {
        _name=name;

        // The weights are copied, so later changes to the caller's array do not reach this
        // annotator. A null list fails here with a NullPointerException.
        _weights = new double[listOfWeights.length];
        System.arraycopy(listOfWeights,0,_weights,0,listOfWeights.length);
    }

    /**
     * Copy constructor
     * @param annotator other annotator to copy
     */
    public ICAnnotator(ICAnnotator annotator) {
        // The name is concatenated to an empty string, so a null name becomes the text "null".
        _name=""+annotator._name;
        // If the source has no weights, this copy keeps a null weight array too.
        if (annotator._weights!=null) {
            _weights = new double[annotator._weights.length];
            System.arraycopy(annotator._weights,0,_weights,0,annotator._weights.length);
        }

    }

    // ----------------------------------------------
    // ----------------------------------------------
    // Parameter management
    // ----------------------------------------------
    // ----------------------------------------------

    /**
     * Get the weight for a class
     * @param index the index of the weight
     * @return the weight for a class
     */
    public double getWeight(int index) { return _weights[index]; }

    /**
     * Get the name of the annotator
     * @return the name of the annotator
     */
    public String getName() { return _name; }

    /**
     * Get the weights of the annotator
     * @return the weights of the annotator
     */
    public double[] getWeights() { return _weights;}

    /**
     * Set the weights of the annotator
     * @param listOfWeights the new weights
     */
    public void setWeights(double[] listOfWeights) {
        // This stores a fresh copy, so the caller's array stays separate. A null argument throws
        // before the old weights are replaced.
        _weights = new double[listOfWeights.length];
        System.arraycopy(listOfWeights,0,_weights,0,listOfWeights.length);
    }
}
