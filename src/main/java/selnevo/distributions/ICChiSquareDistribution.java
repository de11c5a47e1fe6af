/*
 * Thin static helpers over the library's chi-square distribution for a given number of degrees of
 * freedom.
 */
package selnevo.distributions;

import umontreal.iro.lecuyer.probdist.ChiSquareDist;

/**
 * Chi square distribution
 */
public class ICChiSquareDistribution {
	
	public static double getPValue(int df, double value){
		if(!Double.isNaN(value)){
			ChiSquareDist chi = new ChiSquareDist(df);			
			return chi.cdf(value);
		}else{
			// A NaN statistic yields 0 instead of being passed to the library.
			return 0;
		}
	}
        
        public static double criticalValue(int df, double pValue){
            ChiSquareDist chi = new ChiSquareDist(df);			
            return chi.inverseF(pValue);
        }

}
