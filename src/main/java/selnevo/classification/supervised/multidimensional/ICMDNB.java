package selnevo.classification.supervised.multidimensional;

import selnevo.estimation.dag.ICMDnBStructureLearner;

/**
 *
 * Multidimensional naive Bayes classifier, built with the
 * multidimensional naive Bayes structure learner.
 */

public class ICMDNB extends ICMDBNC {

    /**
     * Constructor.
     */

    public ICMDNB() {
        // The whole model is set by this structure learner, which is handed to the parent
        // classifier.
        super(new  ICMDnBStructureLearner());
    } 
}
