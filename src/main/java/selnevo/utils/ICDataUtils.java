package selnevo.utils;

import selnevo.core.ICAttribute;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Class with some static methods that perform usual operations on attributes and data.
 *
 */
public class ICDataUtils {

    /**
     * This method merges two attribute list. It can only perform a merge when the two lists
     * are compatible, that is, when they contain the same attributes (in the same order), and
     * for each pair of attributes they are of the same type and for categorical ones, they contain
     * the same values.
     * It is specially usefull when working with string attributes, which might have different number
     * of observations in each dataset. This method solves this problem, allowing to merge the two
     * attribute lists and make them compatible in order to apply theee same model to both of them.
     * Compatible lists might have different number of attribute values for the attributes of type
     * string.
     *
     * @param attList1 First compatible attribute list
     * @param attList2 Second compatible attribute list
     * @return An attribute list containing the total values for the string type attributes.
     * @throws selnevo.exceptions.ICParameterException If the attribute list are not compatible.
     */
    public static ArrayList<ICAttribute> merge(ArrayList<ICAttribute> attList1, ArrayList<ICAttribute> attList2) throws ICParameterException {
        // Numeric and categorical attributes are taken from the first list as they are, so the
        // same objects end up in the new list.
        boolean compatible = true;
        ArrayList<ICAttribute> newAttList = null;
        if (areCompatible(attList1, attList2)) {
            newAttList = new ArrayList<ICAttribute>();
            for (int index = 0; compatible && index < attList1.size(); index++) {
                ICAttribute att1 = attList1.get(index);
                if (att1.getType() == ICAttribute.ICAttType.string) {
                    ICAttribute att2 = attList2.get(index);
                    ArrayList<String> listOfValues = att2.getValues();
                    // String attributes are copied from the first list, and the second list's
                    // values are then added to the copy, so neither input attribute is changed.
                    ICAttribute newAttribute = new ICAttribute(att1);
                    for (int i = 0; i < listOfValues.size(); i++) {
                        try {
                            newAttribute.addStringValue(listOfValues.get(i));
                        } catch (ICInvalidMethodException e) {
                            // Cannot happen because by definition the attributes of the list are string
                            // and it is a string attribute.
                        }
                    }
                    newAttList.add(newAttribute);
                } else {
                    newAttList.add(att1);
                }
            }
            return newAttList;
        } else {
            throw new ICParameterException("The two lists of attributes are not compatible");
        }
    }

    /**
     * This method determines whether the variables are compatible, that is they are the same
     * attribute except maybe for the number of values in the case of the string type.
     *
     * @param attribute1 The first attribute to be compared
     * @param attribute2 The second attribute to be compared
     * @return true if both attributes are compatible. False otherwise
     */
    public static boolean areCompatible(ICAttribute attribute1, ICAttribute attribute2) {
        boolean equal = true;
        // First check: same type
        equal = attribute1.getType() == attribute2.getType();
        // If categorical, check whether both attributes have the same number of values.
        // The values must be identical and in the same order
        if (equal && attribute1.getType() == ICAttribute.ICAttType.categorical) {
            if (attribute1.getValues().size() == attribute2.getValues().size()) {
                ArrayList<String> values1 = attribute1.getValues();
                ArrayList<String> values2 = attribute2.getValues();
                for (int index = 0; index < values1.size() && equal; index++) {
                    // Values must be the same values in the same order
                    if (values1.get(index).compareTo(values2.get(index)) != 0) {
                        equal = false;
                    }
                }
            } else {
                equal = false;
            }
        }
        return equal;
    }

    /**
     * This method determines whether two attribtue lists are compatible, that is they contain the
     * same attributes in the same order, being the same attributes except maybe for the number
     * of values in the case of the string type.
     *
     * @param attList1 The first list of attributes to be compared
     * @param attList2 The second list of attributes to be compared
     * @return true if both attribute lists are compatible. False otherwise
     */
    public static boolean areCompatible(ArrayList<ICAttribute> attList1, ArrayList<ICAttribute> attList2) {
        // Lists of different sizes are never compatible; otherwise attributes are compared
        // pairwise by position.
        boolean equal = attList1.size() == attList2.size();
        for (int i = 0; equal && i < attList1.size(); i++) {
            equal = areCompatible(attList1.get(i), attList2.get(i));
        }
        return equal;
    }

    /**
     * This method determines whether two attribute lists are the same. it compares the lists
     * attribute by attribute.
     *
     * @param attList1 The first attribute list
     * @param attList2 The second attribute list
     * @return true if the two attribute lists are identical. False otherwise.
     */
    public static boolean areEqual(ArrayList<ICAttribute> attList1, ArrayList<ICAttribute> attList2) {
        boolean equal = attList1.size() == attList2.size();
        for (int i = 0; equal && i < attList1.size(); i++) {
            // Each pair is compared with ICAttribute.equals, so the result depends on that
            // method's definition.
            equal = attList1.get(i).equals(attList2.get(i));
        }
        return equal;
    }

    /**
     * Returns the joint index (the index ofthe vector for a mixed radix system) given a collection
     * of attribute indexes, an attribute list and a collection of values for those attributes.
     *
     * @param indexes The indexes of the attributes to be deconvoluted from the integer index
     * @param attList The complete attribute list
     * @param values The values of the attributes to be used to form the integer index
     * @return The integer index indicating the vector index in a mixed radix system.
     * @throws selnevo.exceptions.ICParameterException If the lenght of the parents and values arrays do not match
     * or if the number of attributes is incompatible with the attributes passed.
     */
    public static int jointIndex(int[] indexes, ArrayList<ICAttribute> attList, double[] values) throws ICParameterException {
        if (indexes.length != values.length) {
            throw new ICParameterException("List of indexes and values do not match");
        }
        if (attList.size() < indexes.length) {
            throw new ICParameterException("The number of attributes is too small (there are more indexes than attributes!!!!)");
        }
        int index = 0;
        // X_1, X_2, X_3. If we have values x_1, x_2, x_3 for this three parents, then the 
        // index is ((x_1*|X_2| + x_2)*|X_3|)+x_3
        int numAtts = indexes.length;
        for (int c = 0; c < numAtts - 1; c++) {
            int cardinalityNextParent = 0;
            // The first attribute's cardinality is never read; only the attributes after it set
            // the weights.
            cardinalityNextParent = attList.get(indexes[c + 1]).getAttCardinality();
            // The compound assignment narrows the double value to int, so values are expected to
            // be whole numbers.
            index += values[c];
            index *= cardinalityNextParent;
        }
        index += values[numAtts - 1];
        return index;
    }

    /**
     * Decomposes a joint index (the index ofthe vector for a mixed radix system) into the
     * array of values for the given list of indexes of attributes in a mixed radix system.
     * It needs as argument an attribute list (generally the complete list of attributes of a dataset)
     * from which it takes the cardinality of the attributes it needs.
     * Note that numeric attributes cannot be processed by this
     * method. The reason is that the combination of the cardinalities of the attributes
     * indicated in the indexes array must produce an integer number, and this would be
     * impossible if one of the dimensions were numeric.
     *
     * @param indexes The indexes of the attributes to be deconvoluted from the integer index
     * @param attList The complete attribute list
     * @param index The integer index indicating the vector index in a mixed radix system.
     * @return An array with the values for each parent in the same order as the indexes array
     * @throws selnevo.exceptions.ICParameterException If the number of attributes is incompatible with the
     attributes passed or one of the attributes is a numeric one.
     */
    public static double[] decomposeJointIndex(int[] indexes, ArrayList<ICAttribute> attList, int index) throws ICParameterException {
        // First have to check that none of the attributes is numeric
        for (int position = 0; position < indexes.length; position++) {
            // Numeric attributes are rejected because their cardinality cannot serve as a radix.
            if (attList.get(indexes[position]).getType() == ICAttribute.ICAttType.numeric) {
                throw new ICParameterException("The attributes in the joint index cannot be numeric");
            }
        }
        if (attList.size() < indexes.length) {
            throw new ICParameterException("The number of attributes is too small (there are more indexes than attributes!!!!)");
        }
        int rest = index;
        int numAtts = indexes.length;
        double[] values = new double[numAtts];
        // Digits are taken from the least significant end. Example: 23 with cardinalities 2, 3, 4
        // gives 23%4=3, then 5%3=2, then 1%2=1, so the values are {1, 2, 3} and nothing is left
        // over.
        for (int p = numAtts - 1; p >= 0; p--) {
            int cardinality = 0;
            cardinality = attList.get(indexes[p]).getAttCardinality();
            values[p] = rest % cardinality;
            rest = rest / cardinality;
        }
        // A remainder left after the decomposition means the index does not fit
        if (rest > 0) {
            throw new ICParameterException("The index passed to the method is too big for the indexes and the attributes");
        }
        return values;
    }

}
