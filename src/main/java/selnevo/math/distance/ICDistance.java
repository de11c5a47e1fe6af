package selnevo.math.distance;

/**Interface that is extended by the calculations of distances
 * (as Euclidean, Manhattan, Mahalanobis, etc.)*/
public interface ICDistance {

    /**Returns the distance between a and b
     * \return the distance between a and b*/
    public double getDistance( double a[], double b[] );
}
