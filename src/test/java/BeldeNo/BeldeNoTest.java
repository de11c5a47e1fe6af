/*
 * Tests that MILlpSeveralMethods with npem beats chance on a small generated dataset, reading the
 * per-run accuracies either from standard output or from an -out file. A third test checks the
 * permutation count that the prueba program prints.
 */
package BeldeNo;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class BeldeNoTest {

    @Test
    public void comparesLabellingByProportionsWithPlainClassification() throws Exception {
        Path dir = Files.createTempDirectory("beldeno");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(6, 5, 2, 60, 2));
        String out = Programs.run(MILlpSeveralMethods.class, "-path", dir + "/", "-in", "d", "-c", "5", "-r", "2",
                "-mi", "3", "-mt", "npem");
        String[] r1 = out.split("\\[01\\]")[1].split("\\s")[0].split("\\|");
        String[] r2 = out.split("\\[02\\]")[1].split("\\s")[0].split("\\|");
        // The text after the second [--] holds the summary: four fields, where fields 0 and 2 are
        // the means of columns 0 and 1 over the two runs.
        String[] summary = out.split("\\[--\\]")[2].split("\\s")[0].split("\\|");
        assertEquals(4, summary.length);
        for (int c = 0; c < 2; c++) {
            double a1 = Double.parseDouble(r1[c]), a2 = Double.parseDouble(r2[c]);
            // the EM may end in a poor solution in one repetition; chance is 50%
            assertTrue(out, (a1 + a2) / 2 > 60);
            assertEquals((a1 + a2) / 2, Double.parseDouble(summary[2 * c]), 1e-9);
        }
    }

    @Test
    public void writesTheRunsToTheOutFile() throws Exception {
        Path dir = Files.createTempDirectory("beldeno");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(6, 5, 2, 60, 2));
        Programs.run(MILlpSeveralMethods.class, "-path", dir + "/", "-in", "d", "-c", "5", "-r", "2",
                "-mi", "3", "-mt", "npem", "-out", "r.resout");
        assertTrue(Programs.meanOfRuns(dir.resolve("r.resout"), 2) > 60);
    }

    @Test
    public void countsTheDistinctPermutations() throws Exception {
        String out = Programs.run(prueba.class);
        // The multiset 1,1,1,2,3,3 has 6!/(3!·1!·2!) = 720/12 = 60 distinct orderings, printed
        // from the ascending one to the descending one.
        assertTrue(out.contains("1 1 1 2 3 3 \n") && out.contains("3 3 2 1 1 1 \n"));
        assertEquals(60, out.split("\n").length - 4);
        assertTrue(out, out.endsWith("60\n60\n"));
    }
}
