/*
 * Keeps a reference to the Weka classifier passed to the constructor.
 */
package selnevo.classification;

import weka.classifiers.Classifier;

/**
 * Wrapper holding a Weka classifier.
 */
public class ICWekaClassifier {
    
    /**
     * Package-private, so other classes in this package can reach it directly.
     */
    Classifier _classifier;
    
    public ICWekaClassifier(Classifier classifier){
        _classifier = classifier;
    }
    
}
