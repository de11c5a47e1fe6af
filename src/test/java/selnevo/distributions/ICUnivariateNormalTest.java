/*
 * For each simulation method of the univariate normal, draws 20000 samples with mean 3 and
 * deviation 2 and checks the sample mean and deviation within 0.06. It then checks that resetting
 * the shared generator's seed repeats a draw exactly.
 */
package selnevo.distributions;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.math.ICRandomGenerator;

public class ICUnivariateNormalTest {

    @Test
    public void everyMethodSamplesTheGivenMeanAndDeviation() throws Exception {
        for (ICUnivariateNormal.SimulationMethod method : ICUnivariateNormal.SimulationMethod.values()) {
            ICUnivariateNormal normal = new ICUnivariateNormal(3, 2, method);
            int n = 20000;
            double sum = 0, sq = 0;
            for (int i = 0; i < n; i++) {
                double x = normal.getSample()[0];
                sum += x;
                sq += x * x;
            }
            double mean = sum / n;
            assertEquals(method.name(), 3, mean, 0.06);
            // This is the population deviation, sqrt(E[x²] − mean²), computed from the running
            // sums.
            assertEquals(method.name(), 2, Math.sqrt(sq / n - mean * mean), 0.06);
            // the draws come from the seeded generator, so a seed repeats them
            ICRandomGenerator.setSeed(n);
            double x = normal.getSample()[0];
            // The seed is reset before the second draw, so the two values must be equal with delta
            // 0.
            ICRandomGenerator.setSeed(n);
            assertEquals(method.name(), x, normal.getSample()[0], 0);
        }
    }
}
