package AlveVio;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class AlveVioTest {

    @Test
    public void crossValidatesOnBagsAndPrintsTheAccuracies() throws Exception {
        Path dir = Files.createTempDirectory("alvevio");
        // 100 predictors that follow the binary class in 4 of 5 rows, so the model gets confident
        Files.writeString(dir.resolve("d.arff"), TestData.arff(101, 100, 2, 120, 1));
        String out = Programs.run(MILlpSeveralMethods.class, "-path", dir + "/", "-in", "d", "-c", "100", "-r", "2",
                "-mi", "30", "-ent", "0.9", "-md", "nb", "-mt", "mcem", "-burnin", "10", "-samples", "100");
        assertTrue(out, out.contains(" -in   : d "));
        // "[01]" opens repetition 1; its accuracy runs up to the first whitespace.
        double a1 = Double.parseDouble(out.split("\\[01\\]")[1].split("\\s")[0]);
        double a2 = Double.parseDouble(out.split("\\[02\\]")[1].split("\\s")[0]);
        // the bags of 30 hold nearly even labels; a sampler that keeps a bag's random labels
        // (its chain underflowed) learns little from them and ends near or below chance (50%)
        assertTrue(out, (a1 + a2) / 2 > 90);
        // The summary is the text after the second "[--]", as mean|spread.
        String[] summary = out.split("\\[--\\]")[2].split("\\s")[0].split("\\|");
        assertEquals((a1 + a2) / 2, Double.parseDouble(summary[0]), 1e-9);
        // With two runs the spread is half their gap: 90 and 94 give mean 92 and spread 2.
        assertEquals(Math.abs(a1 - a2) / 2, Double.parseDouble(summary[1]), 1e-9);
    }

    @Test
    public void aBadOptionPrintsTheUsageAndEnds() throws Exception {
        // Own JVM, since a bad option ends the program after printing the usage.
        String out = Programs.runJvm(MILlpSeveralMethods.class, "-ent", "2");
        assertTrue(out, out.contains("Message: Invalid entropy."));
        assertTrue(out, out.contains("How to use:"));
        assertFalse(out, out.contains("SUMMARY"));
    }
}
