package selnevo.math.scores.fss;

import selnevo.exceptions.ICInvalidMethodException;

/**Defines the methods necessaries to implement a scoring function for feature subset selection.*/
public interface ICFSSScore {

    /**Calculates the score based on attributes where the class is the master.
     * \param attributeList a list of the attributes to evaluate (including the class)
     * \return a double with the score for the evaluated data. If there aren't
     * attributes selected the score will be Double.MIN_VALUE*/
    double getScore(int[] attributeList);

    ///Indicates if the used method is descomposable or not
    boolean isDecomposable();

    /**Indicates the new value of the score after eliminating a nOfParent to a child
     * given the score of the original graph\n
     * This method can be descomposable.
     * Previously to use this method should be sure of this.
     * \param score is the score of the original data without deleting the parent.
     * \param nOfParent is the parent to delete.
     * \return the new score after the removal of nOfParent.
     * \throws selnevo::ICInvalidMethodException if this method is not decomposable */
    double getDeltaRemove(double score, int nOfParent) throws ICInvalidMethodException;

    /**Indicates the new value of the score for the data after the addition of the new parent
     * is nOfParent\n
     * This method can be descomposable. Previously to use this method should be sure of this.
     * \param score is the original score without the new parent nOfParent
     * \param  nOfParent is the new attribute to be added
     * \return the new score after adding the new nOfParent
     * \throws selnevo::ICInvalidMethodException if this method is not decomposable */
    double getDeltaAdd(double score, int nOfParent) throws ICInvalidMethodException;
}
