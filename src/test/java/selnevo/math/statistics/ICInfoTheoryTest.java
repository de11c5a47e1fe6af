/*
 * Checks the entropy, conditional entropy, symmetrical uncertainty and G-test values that
 * ICInfoTheory reports, against numbers worked out by hand on a six-row table of three binary
 * attributes. The constructor's last argument is the log base, and the p-value results must not
 * change with it.
 */
package selnevo.math.statistics;

import static org.junit.Assert.*;

import org.junit.Test;

import selnevo.TestData;
import selnevo.core.ICData;
import selnevo.distributions.ICChiSquareDistribution;

public class ICInfoTheoryTest {

    /**
     * Shannon entropy in bits of the given probabilities; callers pass only nonzero values, since
     * a zero term would give 0 times negative infinity.
     */
    private static double h(double... p) {
        double h = 0;
        for (double v : p) h -= v * Math.log(v) / Math.log(2);
        return h;
    }

    /** Rows (X, Y, Z): given Z=0 the pairs are 00,00,11,10; given Z=1 they are 00,11 */
    private static ICData data() throws Exception {
        return TestData.categorical(new int[] { 2, 2, 2 }, new double[][] {
                { 0, 0, 0 }, { 0, 0, 0 }, { 1, 1, 0 }, { 1, 0, 0 }, { 0, 0, 1 }, { 1, 1, 1 } });
    }

    @Test
    public void measuresAgainstTheConditioningAttribute() throws Exception {
        ICInfoTheory it = new ICInfoTheory(data(), 1, 2);
        // X is split 3/3, so its entropy is 1 bit; Y is 1 on two rows of six. Given Y=0 (four
        // rows), X is 1 on one of them; given Y=1, X is always 1, which adds nothing.
        double hx = 1, hy = h(1 / 3.0, 2 / 3.0), hxGivenY = 4 / 6.0 * h(.25, .75);
        assertEquals(hx, it.entropy()[0], 1e-9);
        assertEquals(hy, it.entropy()[1], 1e-9);
        assertEquals(hxGivenY, it.conditionalEntropy()[0], 1e-9);
        // Entry 1 is Y measured against itself, so nothing is left uncertain and the uncertainty
        // is 1.
        assertEquals(0, it.conditionalEntropy()[1], 1e-9);
        assertEquals(2 * (hx - hxGivenY) / (hx + hy), it.symmetricalUncertainty()[0], 1e-9);
        assertEquals(1, it.symmetricalUncertainty()[1], 1e-9);
    }

    @Test
    public void pValuesComeFromTheGStatistic() throws Exception {
        ICInfoTheory it = new ICInfoTheory(data(), 1, Math.E);
        // G = 2 sum O ln(O/E) over the X-Y table (3 at 00, 2 at 11, 1 at 10)
        double g = 2 * (3 * Math.log(3 / 2.0) + 2 * Math.log(2) + Math.log(1 / 2.0));
        // The expected counts are 2, 1 and 2, from 6 times the marginals (1/2 and 2/3, 1/2 and
        // 1/3, 1/2 and 2/3). A 2x2 table has one degree of freedom.
        assertEquals(ICChiSquareDistribution.getPValue(1, g), it.mutualInformationPValues()[0], 1e-9);
        // I(X;Y|Z) in nats: 4/6 of I given Z=0 plus 2/6 of ln 2; df = 1*1*2, whose cdf is 1-exp(-G/2)
        double iz0 = .5 * Math.log(4 / 3.0) + .25 * Math.log(2) + .25 * Math.log(2 / 3.0);
        double gz = 2 * 6 * (4 / 6.0 * iz0 + 2 / 6.0 * Math.log(2));
        assertEquals(1 - Math.exp(-gz / 2), it.conditionalMutualInformationPValues(2)[0], 1e-9);
    }

    @Test
    public void pValuesDoNotDependOnTheLogBase() throws Exception {
        // G is 2N times the mutual information in nats, so the choice of base must cancel out
        // before the chi-square lookup.
        ICInfoTheory nats = new ICInfoTheory(data(), 1, Math.E), bits = new ICInfoTheory(data(), 1, 2);
        assertEquals(nats.mutualInformationPValues()[0], bits.mutualInformationPValues()[0], 1e-9);
        assertEquals(nats.mutualInformationPValues(0), bits.mutualInformationPValues(0), 1e-9);
        assertEquals(nats.conditionalMutualInformationPValues(2)[0], bits.conditionalMutualInformationPValues(2)[0], 1e-9);
    }
}
