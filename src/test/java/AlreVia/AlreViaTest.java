/*
 * Runs the package's command-line programs end to end and checks what they print and the files
 * they write. The numeric helper builds two-class ARFF text whose attributes are shifted by the
 * class, so a learner can separate the classes. Each test writes its inputs with Programs.write,
 * launches a main class through Programs.run, and then reads back the printed text or the result
 * files. Several tests work in fixed absolute directories rather than temporary ones, so they
 * share files on disk with one another and with whatever is already there.
 */
package AlreVia;

import static org.junit.Assert.*;
import static selnevo.Programs.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class AlreViaTest {

    /**
     * Fixed directory shared by the two wdbc tests. Both overwrite wdbc.arff here and delete
     * wdbc.frmt, and the fold test leaves its te_ and tr_ files behind.
     */
    static final Path QUAD = Path.of("/Users/user/Desktop/comparaciones/quadrianto/wdbc");

    /** ARFF text of nAtts-1 numeric attributes around the class value and a class {0,1} at classIndex */
    static String numeric(int nAtts, int classIndex, int rows, long seed) {
        // The generator is seeded, so the same seed always gives the same text.
        Random r = new Random(seed);
        StringBuilder sb = new StringBuilder("@relation num\n");
        for (int a = 0; a < nAtts; a++)
            sb.append(a == classIndex ? "@attribute class {0,1}\n" : "@attribute A" + a + " numeric\n");
        sb.append("@data\n");
        for (int i = 0; i < rows; i++) {
            for (int a = 0; a < nAtts; a++)
                sb.append(a > 0 ? "," : "").append(a == classIndex ? "" + i % 2 : String.format("%.3f", i % 2 + r.nextGaussian() * 0.7));
            sb.append("\n");
        }
        return sb.toString();
    }

    @Test
    public void musicantRunsTheJobScriptLine() throws Exception {
        Path dir = Files.createTempDirectory("alrevia");
        // Writes 31 attributes with the class last at index 30, over 20 rows.
        write(dir.resolve("bcw.arff"), numeric(31, 30, 20, 1));
        // The format file lists the non-class indices 0 to 29 after the [discr] tag.
        StringBuilder discr = new StringBuilder("[discr]0");
        for (int a = 1; a < 30; a++) discr.append(",").append(a);
        write(dir.resolve("bcw.frmt"), discr + "\n");
        String out = Programs.run(MILlpMusicant.class, "-m", "NB", "-mt", "MCEM", "-mi", "2", "-r", "25",
                "-p", dir + "/", "-i", "bcw", "-o", "bcw_NB_MCEM_2_25_0.resout", "-c", "30");
        // Splitting with limit -1 keeps empty trailing pieces, so pieces minus one counts every
        // separator. The program is expected to report 10 runs.
        assertEquals(10, out.split("------------------>", -1).length - 1);
        // The mean over the 10 runs in the result file must exceed 80.
        assertTrue(Programs.meanOfRuns(dir.resolve("bcw_NB_MCEM_2_25_0.resout"), 10) > 80);
    }

    @Test
    public void createMusicantSHsWritesTheJobsAndTheLauncher() throws Exception {
        // The job scripts are written into this directory, so it must exist before the program
        // runs.
        Files.createDirectories(Path.of("/home/user/bcw"));
        Programs.run(CreateMusicantSHs.class);
        List<String> launcher = Files.readAllLines(Path.of("/home/user/bcw_lanzador.sh"));
        // 10 reps x 3 models x (3+3+4 bag sizes) x 7 randomness values
        assertEquals(2100, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        // No launcher line is expected for a PEM job with randomness 0.
        assertFalse(launcher.contains("qsub /home/user/bcw/bcw_NB_PEM_20_0_0.sh"));
        List<String> job = Files.readAllLines(Path.of("/home/user/bcw/bcw_KDB_MCEM_20_2000_9.sh"));
        // The job line repeats the option layout used by the run test above: model, method,
        // iterations, randomness, path, input, output and class index 30.
        assertTrue(job.contains("$BIN -jar -Xmx256m SelneVo.jar -m KDB -mt MCEM -mi 20 -r 2000 -p ./ -i bcw "
                + "-o bcw_KDB_MCEM_20_2000_9.resout -c 30"));
        assertTrue(job.contains("mv bcw_KDB_MCEM_20_2000_9.resout /home/user/bcw/"));
    }

    @Test
    public void createTablesMusicantReadsTheSummaries() throws Exception {
        Path root = Path.of("/Users/user/Desktop/comparaciones/musicantStructEM");
        // the repetitions l = 0 and 1 that CreateMusicantSHs names
        write(root.resolve("bcw/bcw_TAN_MCEM_20_25_0.resout"), "[01]90.0|5\n[--]88.0|2.5|5|0\n");
        write(root.resolve("bcw/bcw_TAN_MCEM_20_25_1.resout"), "[01]90.0|5\n[--]86.0|2.5|5|0\n");
        // For bag size 50, repetition 0 has no [--] line. Only the 80 of repetition 1 is used,
        // which prints as $0,8$.
        write(root.resolve("bcw/bcw_TAN_MCEM_20_50_0.resout"), "[01]90.0|5\n");
        write(root.resolve("bcw/bcw_TAN_MCEM_20_50_1.resout"), "[--]80.0|2.5|5|0\n");
        Programs.run(CreateTablesMusicant.class);
        List<String> table = Files.readAllLines(root.resolve("tabular_bcw.tex"));
        // MCEM, TAN, bag size 20: the mean of the repetitions; one with no [--] line is left out
        assertTrue(table.contains(" &  & 20 & -- & $0,87$ & $0,8$ & -- & -- & -- & -- \\\\"));
        // A row whose cells are all dashes is also expected for bag size 20, for a combination
        // with no result files.
        assertTrue(table.contains(" &  & 20 & -- & -- & -- & -- & -- & -- & -- \\\\"));
    }

    @Test
    public void quadriantoWritesTheResults() throws Exception {
        write(QUAD.resolve("wdbc.arff"), TestData.arff(61, 60, 2, 20, 3));
        // Deleting the format file makes each run start without one left behind by an earlier run.
        Files.deleteIfExists(QUAD.resolve("wdbc.frmt"));
        String out = Programs.run(MILlpQuadrianto.class);
        assertTrue(out.startsWith(" - wdbc.arff - output_50.resout : "));
        // The returned mean is not asserted; the call only reads the 10 runs from the result file.
        Programs.meanOfRuns(QUAD.resolve("output_50.resout"), 10);
    }

    @Test
    public void quadriantoCreaDatasetWritesTheFolds() throws Exception {
        write(QUAD.resolve("wdbc.arff"), TestData.arff(61, 60, 2, 20, 3));
        Files.deleteIfExists(QUAD.resolve("wdbc.frmt"));
        String out = Programs.run(MILlpQuadriantoCreaDataset.class, "wdbc", "60");
        // The program is expected to print "10  10" once its output is trimmed.
        assertEquals("10  10", out.trim());
        int tested = 0;
        for (int p = 0; p < 10; p++) {
            List<String> te = Files.readAllLines(QUAD.resolve("te_" + p + "_data.arff"));
            List<String> tr = Files.readAllLines(QUAD.resolve("tr_" + p + "_data.arff"));
            // Only the rows after the @data line are counted as training data.
            List<String> trData = tr.subList(tr.indexOf("@data") + 1, tr.size());
            // Test rows are summed over all ten folds. The 20 expected at the end means each fold
            // tests 2 rows and trains on the other 18.
            tested += te.size() - te.indexOf("@data") - 1;
            // QBin(1.0) on 18 rows: bag 0 (5 of class 0, 4 of class 1) keeps its class-1 rows,
            // labelled; bag 1 (9 rows) is unlabelled
            assertEquals(4, trData.stream().filter(l -> l.endsWith(",1")).count());
            assertEquals(9, trData.stream().filter(l -> l.endsWith(",?")).count());
            // The 4 labelled class-1 rows plus the 9 unlabelled rows make 13. That is the 18
            // training rows minus the 5 class-0 rows of bag 0.
            assertEquals(13, trData.size());
        }
        assertEquals(20, tested);
    }
}
