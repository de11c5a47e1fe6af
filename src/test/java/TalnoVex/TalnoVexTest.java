/*
 * Tests the programs that compare learning from label proportions against semi-supervised EM, plus
 * their Bayes-error, script and bag-entropy helpers. Each test seeds fixed folders with TestData
 * ARFF files, runs a main through Programs.run, and reads back what it leaves: .resout files of
 * ten "[NN]" run lines and a "[--]" summary, text tables, qsub launchers and job scripts, or
 * printed output. CreateTables and the FindBayesError programs walk the whole folder tree, so the
 * tests delete stale outputs in other repetition folders before relying on the result.
 */
package TalnoVex;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class TalnoVexTest {

    static final Path ROOT = Path.of("/Users/researcher/Desktop/semivsmillp");

    @Test
    public void comparesMillpWithSemiSupervisedEmAndTablesTheAccuracies() throws Exception {
        // Repetition folder 1 of the ten under KDB_100_2; CreateTables later scans all ten.
        Path dir = ROOT.resolve("KDB_100_2/1");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("d.arff"), TestData.arff(4, 3, 2, 25, 8));
        Programs.run(SemivsMILlpSeveralMethods.class, "-m", "nb", "-mt", "pem", "-mi", "3", "-e", "0.25", "-c", "3",
                "-i", "d.arff", "-o", "NB_PEM_3_0.25.resout", "-p", dir + "/");
        List<String> lines = Files.readAllLines(dir.resolve("NB_PEM_3_0.25.resout"));
        assertEquals(11, lines.size());
        double millp = 0, semi = 0;
        for (int r = 0; r < 10; r++) {
            String[] v = lines.get(r).substring(4).split("\\|");
            // In each run line, field 0 is the accuracy learnt from proportions and field 1 the
            // semi-supervised one; each is divided by 10 while summing, so the totals are means.
            millp += Double.parseDouble(v[0]) / 10;
            semi += Double.parseDouble(v[1]) / 10;
        }
        assertTrue(millp > 70 && semi > 70);
        String[] summary = lines.get(10).substring(4).split("\\|");
        assertEquals(millp, Double.parseDouble(summary[0]), 1e-9);
        // The summary puts the semi-supervised mean in field 2, not field 1.
        assertEquals(semi, Double.parseDouble(summary[2]), 1e-9);

        // Removing this result from the other repetitions leaves folder 1 as the only source, so
        // the table's spread columns come out as 0.0.
        for (int l = 0; l < 10; l++) if (l != 1) Files.deleteIfExists(ROOT.resolve("KDB_100_2/" + l + "/NB_PEM_3_0.25.resout"));
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(ROOT.resolve("res_KDB_100_2.txt"));
        assertEquals("PEM NB: ", table.get(0));
        assertEquals(summary[0] + ",0.0," + summary[2] + ",0.0", table.get(1));
        // A combination with no result file in any repetition is written as dashes.
        assertEquals("--,--,--,--", table.get(2));
    }

    @Test
    public void estimatesTheBayesErrorByCrossValidationAndByResubstitution() throws Exception {
        for (String d : new String[] { "KDB_100_2/0", "KDB_100_3/8" }) {
            Files.createDirectories(ROOT.resolve(d));
            Files.writeString(ROOT.resolve(d + "/dataset_size_100_1.arff"), TestData.arff(31, 30, 2, 30, 9));
            // Old b outputs are removed so that the existence checks below see only files written
            // by this run.
            for (String m : new String[] { "NB", "TAN", "KDB" }) Files.deleteIfExists(ROOT.resolve(d + "/bayeserror_" + m + "b.resout"));
        }
        Programs.run(FindBayesError.class);
        for (String m : new String[] { "NB", "TAN", "KDB" }) {
            List<String> lines = Files.readAllLines(ROOT.resolve("KDB_100_2/0/bayeserror_" + m + ".resout"));
            assertEquals(11, lines.size());
            double mean = 0;
            for (int r = 0; r < 10; r++) mean += Double.parseDouble(lines.get(r).substring(4).split("\\|")[0]) / 10;
            assertTrue(m + " " + mean, mean > 80);
            // As in the other result files, the summary's first field is the mean of the ten run
            // lines.
            assertEquals(mean, Double.parseDouble(lines.get(10).substring(4).split("\\|")[0]), 1e-9);
        }
        Programs.run(FindBayesErrorB.class);
        // every row of this data is classified right by all three models
        for (String m : new String[] { "NB", "TAN", "KDB" })
            assertTrue(Files.readString(ROOT.resolve("KDB_100_2/0/bayeserror_" + m + "b.resout")).startsWith("[--]100.0|"));
        // FindBayesErrorB leaves KDB_100_3/8 without a b file, while FindBayesError did write its
        // result there.
        assertFalse(Files.exists(ROOT.resolve("KDB_100_3/8/bayeserror_NBb.resout")));
        assertTrue(Files.exists(ROOT.resolve("KDB_100_3/8/bayeserror_NB.resout")));
    }

    @Test
    public void writesTheLauncherAndTheJobScripts() throws Exception {
        Path home = Path.of("/home/researcher");
        for (String d : new String[] { "100_2", "100_3", "1000_2", "1000_3" })
            for (int l = 0; l < 10; l++) Files.createDirectories(home.resolve("semivsmillp/KDB_" + d + "/" + l));
        Programs.run(CreateSHs.class);
        List<String> launcher = Files.readAllLines(home.resolve("lanzador.sh"));
        // Four size/class groups times ten repetition folders make 40 folders, so 480 qsub lines
        // means 12 jobs per folder.
        assertEquals(480, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        Path job = home.resolve("semivsmillp/KDB_1000_3/9/KDB_PEM_15_0.75.sh");
        assertTrue(launcher.contains("qsub " + job));
        String text = Files.readString(job);
        assertTrue(text, text.contains("-m KDB -mt PEM -mi 15 -e 0.75 -i dataset_size_1000_1.arff -o KDB_PEM_15_0.75.resout"));
    }

    @Test
    public void printsTheCoefficientsAndTheEntropyOfABag() throws Exception {
        Path dir = Path.of("/Users/user/Desktop/110702/KDB_100_2/1");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("dataset_size_100_1.arff"), TestData.arff(31, 30, 2, 10, 10));
        String out = Programs.run(testMLH.class);
        // The program first prints an rm line for every repetition folder, from KDB_100_2/0
        // through KDB_1000_3/9.
        assertTrue(out.startsWith("rm ./KDB_100_2/0/*.sh\n"));
        assertTrue(out.contains("rm ./KDB_1000_3/9/*.sh\n"));
        // the split 7 7 6 of 20 has the largest coefficient, 20!/(7!7!6!)
        assertTrue(out.contains("MAXIMUM  ----> 133024320 7 7 6\n133024320\n"));
        // coeff(4, 0..9): the ways to sum N with parts 2..4
        assertTrue(out.contains("\n1\n1\n2\n3\n5\n6\n9\n11\n15\n18\n"));
        // The last space-separated token of the output is the base-10 entropy of a bag split into
        // 100 and 80 of 180, that is -(p log p + q log q) with p = 100/180 and q = 80/180.
        double p = 100.0 / 180, q = 80.0 / 180;
        assertEquals(-(p * Math.log10(p) + q * Math.log10(q)), Double.parseDouble(out.substring(out.lastIndexOf(' ') + 1)), 1e-12);
    }
}
