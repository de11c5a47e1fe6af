/*
 * JUnit tests that run the EvteVia programs and check the files they leave behind. The
 * MILlpSeveralMethods tests write a generated ARFF dataset and a format file into a temporary
 * directory, run the program, and check the mean accuracy of the run lines in its result file. The
 * CreateFicheros tests work under one fixed absolute root. They first delete all ten replica
 * result files of one case, then write summaries for the replicas they need. After that they read
 * the comparison tables the program writes.
 */
package EvteVia;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class EvteViaTest {

    @Test
    public void severalMethodsDeletesTheFormatsAttributesAndRunsPem() throws Exception {
        Path dir = Files.createTempDirectory("evtevia");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(32, 31, 2, 60, 5));
        // The format file shares the base name d with the dataset, so the single -in d argument
        // points the program at both files.
        Files.writeString(dir.resolve("d.frmt"), "[delet]0\n");
        // error() ends with System.exit, so the program gets its own JVM
        String out = Programs.runJvm(MILlpSeveralMethods.class, "-in", "d", "-c", "31", "-mi", "3", "-mt", "pem",
                "-out", "r.resout", "-path", dir + "/");
        // The console echo of the options must show the -mt choice as PEM.
        assertTrue(out.contains(" -mt  : PEM (default: PEM)"));
        assertTrue(Programs.meanOfRuns(dir.resolve("r.resout"), 10) > 80);
        // Each of the first ten result lines must also appear in the console output, indented by
        // three spaces.
        for (String line : Files.readAllLines(dir.resolve("r.resout")).subList(0, 10))
            assertTrue(out.contains("   " + line + "\n"));
    }

    @Test
    public void severalMethodsReadsAFormatFileWithABlankLine() throws Exception {
        Path dir = Files.createTempDirectory("evtevia");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(32, 31, 2, 60, 5));
        // A leading blank line in the format file must not stop the run, and -r 2 limits the
        // average to two run lines.
        Files.writeString(dir.resolve("d.frmt"), "\n[delet]0\n");
        Programs.runJvm(MILlpSeveralMethods.class, "-in", "d", "-c", "31", "-mi", "3", "-mt", "pem", "-r", "2",
                "-out", "r.resout", "-path", dir + "/");
        assertTrue(Programs.meanOfRuns(dir.resolve("r.resout"), 2) > 80);
    }

    @Test
    public void createFicherosAveragesTheReplicas() throws Exception {
        Path root = Path.of("/Users/exampleuser/Desktop/111114");
        for (int l = 0; l < 10; l++) {
            Path f = root.resolve("NB_500_3/" + l + "/TAN_MCEM_30_0.5/NB_500_3_" + l + "_TAN_MCEM_30_0.5.resout");
            // Deleting every replica file first stops files left by earlier runs from entering the
            // average, so only the replicas written here count.
            Files.deleteIfExists(f);
            if (l == 2 || l == 7) {
                Files.createDirectories(f.getParent());
                // The summaries are 60.5 and 71, and their mean (60.5+71)/2 = 65.75 is the cell
                // checked below.
                Files.writeString(f, "[01]60.0|5\n[--]" + (l == 2 ? 60.5 : 71) + "|2.5|5|0\n");
            }
        }
        Programs.run(CreateFicheros.class);
        List<String> mcem = Files.readAllLines(root.resolve("tab_MCEM_vs_NB_500.resout"));
        // one row per cardinality, size, bag size and entropy
        assertEquals(1 + 2 * 3 * 5 * 4, mcem.size());
        assertEquals("data, NB, TAN, KDB", mcem.get(0));
        // The case directory names learner TAN, so the averaged value sits in the second data
        // column and the NB and KDB cells stay empty.
        assertTrue(mcem.contains("NB_500_3_MCEM_30_0.5, , 65.75, "));
        // The PEM table has three bag sizes instead of five, so it holds 1 + 2*3*3*4 = 73 lines.
        assertEquals(1 + 2 * 3 * 3 * 4, Files.readAllLines(root.resolve("tab_PEM_vs_KDB_500.resout")).size());
    }

    @Test
    public void createFicherosReadsAResultWithABlankLine() throws Exception {
        Path root = Path.of("/Users/exampleuser/Desktop/111114");
        for (int l = 0; l < 10; l++) {
            Path f = root.resolve("KDB_100_2/" + l + "/NB_PEM_7_0.25/KDB_100_2_" + l + "_NB_PEM_7_0.25.resout");
            Files.deleteIfExists(f);
            if (l == 4) {
                Files.createDirectories(f.getParent());
                // A blank line follows the summary line, and the summary 62.0 must appear as 62 in
                // the NB column.
                Files.writeString(f, "[01]60.0|5\n[--]62.0|2.5|5|0\n\n");
            }
        }
        Programs.run(CreateFicheros.class);
        List<String> pem = Files.readAllLines(root.resolve("tab_PEM_vs_KDB_500.resout"));
        assertEquals(1 + 2 * 3 * 3 * 4, pem.size());
        assertTrue(pem.contains("KDB_100_2_PEM_7_0.25, 62, , "));
    }
}
