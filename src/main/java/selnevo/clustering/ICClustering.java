package selnevo.clustering;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

/**
 * Interface.
 * Defines a clustering model
 */
public interface ICClustering{
    /**
     * Clusterize a dataset
     * @param dt the dataset to clusterize
     * @return an ICData with the result
     * @throws ICParameterException exception
     */
    ICData clusterize(ICData dt) throws ICParameterException;

    /**
     * Clusterize an instance
     * @param inst the instance to clusterize
     * @return the cluster
     * @throws ICParameterException exception
     */
    double cluster (ICInstance inst) throws ICParameterException;

}
