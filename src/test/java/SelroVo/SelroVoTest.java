/*
 * Runs two label-proportion programs, each in a separate JVM inside a fresh temporary folder,
 * because both read their input and write their results relative to the working directory. Each
 * test writes an ARFF file and its .frmt format file, runs the program with the class column given
 * by -c, and then parses the .resout lines: a four-character tag such as "[01]" or "[--]",
 * followed by "|"-separated fields whose first field is an accuracy.
 */
package SelroVo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class SelroVoTest {

    /** Runs the main in its own JVM with dir as working folder (both programs read and write ./) */
    static String runIn(Path dir, Class<?> program, String... args) throws Exception {
        // Uses the running JVM's own java binary and classpath, so the child process loads the
        // same compiled classes and test dependencies.
        List<String> cmd = new java.util.ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), program.getName()));
        cmd.addAll(List.of(args));
        // Merging stderr into stdout puts a crash trace into the returned text; reading the whole
        // stream before waitFor keeps a full pipe from blocking the child.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    public void qCountsTheHitsOnTheClassAfterTheDeletion() throws Exception {
        Path dir = Files.createTempDirectory("selrovo");
        // after [delet]0 the class (given as -c 2) is column 1; NB predicts 0 for a and 1 for b
        Files.writeString(dir.resolve("protein.arff"), "@relation p\n@attribute id numeric\n@attribute X {a,b}\n"
                + "@attribute c {0,1}\n@data\n1,a,0\n2,a,0\n3,a,1\n4,b,1\n5,b,1\n6,b,0\n7,b,1\n");
        Files.writeString(dir.resolve("protein.frmt"), "[delet]0\n");
        runIn(dir, MILlpQ.class, "-c", "2");
        String line = Files.readAllLines(dir.resolve("NB_res.resout")).get(0);
        // Traced through the data: the three a rows hold classes 0,0,1, so predicting 0 hits 2;
        // the four b rows hold 1,1,0,1, so predicting 1 hits 3. That gives 5 of 7, matched as
        // Java's string form of 5.0 / 7.
        assertTrue(line, line.startsWith("[--]" + 5.0 / 7 + "|"));
    }

    @Test
    public void quadriantoWritesTheSummaryAndOneFilePerRun() throws Exception {
        Path dir = Files.createTempDirectory("selrovo");
        // wdbc layout: an id, the diagnosis {M,B} at 1, then numbers around the diagnosis
        Random r = new Random(6);
        StringBuilder sb = new StringBuilder("@relation wdbc\n@attribute id numeric\n@attribute d {M,B}\n");
        for (int a = 2; a < 8; a++) sb.append("@attribute A").append(a).append(" numeric\n");
        sb.append("@data\n");
        for (int i = 0; i < 40; i++) {
            // Even rows are M and odd rows B; each numeric value centres on 0 for M and on 5 for B
            // with spread 2, so the classes separate well enough for a mean above 70.
            sb.append(900 + i).append(i % 2 == 0 ? ",M" : ",B");
            for (int a = 2; a < 8; a++) sb.append(String.format(",%.2f", 5 * (i % 2) + r.nextGaussian() * 2));
            sb.append("\n");
        }
        Files.writeString(dir.resolve("wdbc.arff"), sb.toString());
        Files.writeString(dir.resolve("wdbc.frmt"), "[delet]0\n[discr]1,2,3,4,5,6\n");
        runIn(dir, MILlpQuadrianto.class, "-c", "1");
        List<String> lines = Files.readAllLines(dir.resolve("NB_2.resout"));
        assertEquals(11, lines.size());
        double sum = 0;
        for (int i = 0; i < 10; i++) {
            // Each per-run file NB_2<i>.resout must hold exactly the i-th line of the combined
            // file, and that line's tag must be [01] to [10].
            assertEquals(List.of(lines.get(i)), Files.readAllLines(dir.resolve("NB_2" + i + ".resout")));
            assertEquals(String.format("[%02d]", i + 1), lines.get(i).substring(0, 4));
            sum += Double.parseDouble(lines.get(i).substring(4).split("\\|")[0]);
        }
        // The eleventh line is the summary, and its first field must be the plain mean of the ten
        // run accuracies.
        assertEquals(sum / 10, Double.parseDouble(lines.get(10).substring(4).split("\\|")[0]), 1e-9);
        assertTrue(sum / 10 > 70);
    }
}
