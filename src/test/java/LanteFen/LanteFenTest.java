/*
 * JUnit tests that run the LanteFen programs and compare each result file's run lines with its own
 * summary line. pruebaCompare and prueba each read a small generated dataset and write ten run
 * lines followed by a "[--]" summary. columns() recomputes the per-column means and standard
 * deviations so the summary and the CreateTablesLabelComp table can be checked against them. The
 * CreateSHs test checks the launcher and one job script under a fixed root.
 */
package LanteFen;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class LanteFenTest {

    /** The column means and population sds of the data lines (before [--]) split on the separator */
    static double[][] columns(List<String> lines, String separator) {
        // n leaves out the last line, which is the summary, and k is taken from the first run line
        // after its 4-character prefix.
        int n = lines.size() - 1, k = lines.get(0).substring(4).split(separator).length;
        double[][] ms = new double[2][k];
        for (int r = 0; r < n; r++) {
            String[] v = lines.get(r).substring(4).split(separator);
            // The first pass builds the means, because the second pass needs them to build the
            // population variance. For example, values 0.8 and 1.0 give a mean of 0.9 and an sd of
            // 0.1.
            for (int c = 0; c < k; c++) ms[0][c] += Double.parseDouble(v[c]) / n;
        }
        for (int r = 0; r < n; r++) {
            String[] v = lines.get(r).substring(4).split(separator);
            for (int c = 0; c < k; c++) ms[1][c] += Math.pow(Double.parseDouble(v[c]) - ms[0][c], 2) / n;
        }
        // Dividing by n and not n - 1 gives the population sd, which the summary must match to
        // within 1e-9.
        for (int c = 0; c < k; c++) ms[1][c] = Math.sqrt(ms[1][c]);
        return ms;
    }

    @Test
    public void comparesPemWithMcemAndTablesTheMeasures() throws Exception {
        Path root = Path.of("/Users/researcher/Desktop/130108");
        Path dir = root.resolve("TAN_1000_2/0");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("d.arff"), TestData.arff(4, 3, 2, 25, 5));
        String name = "compare_PEM_MCEMTAN_1000_2_0_NB_3_0.0.resout";
        Programs.run(pruebaCompare.class, "-md", "nb", "-mi", "3", "-e", "0.0", "-c", "3", "-i", "d.arff", "-o", name,
                "-p", dir + "/");
        List<String> lines = Files.readAllLines(dir.resolve(name));
        // Ten run lines plus one summary line.
        assertEquals(11, lines.size());
        double[][] ms = columns(lines, "\\|\\|");
        assertEquals(7, ms[0].length);
        // Columns 2 and 3 hold measures that must fall above 0.7 and at most 1.
        assertTrue(ms[0][2] > 0.7 && ms[0][2] <= 1 && ms[0][3] > 0.7 && ms[0][3] <= 1);
        String[] summary = lines.get(10).substring(4).split("\\|\\|");
        assertEquals("[--]", lines.get(10).substring(0, 4));
        for (int c = 0; c < 7; c++) {
            // The summary alternates mean and sd, so column c sits at fields 2c and 2c+1.
            assertEquals(ms[0][c], Double.parseDouble(summary[2 * c]), 1e-9);
            assertEquals(ms[1][c], Double.parseDouble(summary[2 * c + 1]), 1e-9);
        }

        Programs.run(CreateTablesLabelComp.class);
        List<String> table = Files.readAllLines(root.resolve("table_label_comp_TAN_1000_2.txt"));
        // One header line plus one row for each learner, mi and e combination: 1 + 3*3*4 = 37.
        assertEquals(1 + 3 * 3 * 4, table.size());
        String[] cells = table.get(1).split(" \\| ");
        assertEquals("NB_3_0.0", cells[0]);
        for (int c = 0; c < 7; c++) {
            // Each cell has the form "mean +- sd" and must carry the values recomputed from the
            // result file.
            String[] meanSd = cells[c + 1].split(" \\+- ");
            assertEquals(ms[0][c], Double.parseDouble(meanSd[0]), 1e-9);
            assertEquals(ms[1][c], Double.parseDouble(meanSd[1]), 1e-9);
        }
        // Only NB_3_0.0 was produced, so the next row holds the placeholder cell.
        assertTrue(table.get(2).startsWith("NB_3_0.25 | xx.xx +- x.xx | "));
    }

    @Test
    public void measuresHowFarTheImputedLabelsAreApart() throws Exception {
        Path dir = Files.createTempDirectory("lantefen");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(4, 3, 2, 25, 6));
        Programs.run(prueba.class, "-m", "nb", "-mi", "3", "-c", "3", "-i", "d.arff", "-o", "p.resout", "-p", dir + "/");
        List<String> lines = Files.readAllLines(dir.resolve("p.resout"));
        assertEquals(11, lines.size());
        double[][] ms = columns(lines, "\\|\\|");
        for (int c = 0; c < 3; c++) assertTrue(ms[0][c] >= 0 && ms[0][c] <= 1);
        // Here the summary is split on a single bar, while the run lines are split on a double
        // bar.
        String[] summary = lines.get(10).substring(4).split("\\|");
        for (int c = 0; c < 3; c++) {
            assertEquals(ms[0][c], Double.parseDouble(summary[2 * c]), 1e-9);
            assertEquals(ms[1][c], Double.parseDouble(summary[2 * c + 1]), 1e-9);
        }
    }

    @Test
    public void writesTheLauncherAndOneJobScriptARun() throws Exception {
        Path root = Path.of("/home/user/130108");
        Files.createDirectories(root.resolve("labels"));
        Programs.run(CreateSHs.class);
        List<String> launcher = Files.readAllLines(root.resolve("shcompare.sh"));
        // The third launcher line sets sclc to the root.
        assertEquals("sclc=/home/user/130108", launcher.get(2));
        // 2 x 50 x 3 x 3 x 4 = 3600 job scripts are queued from the labels directory.
        assertEquals(2 * 50 * 3 * 3 * 4, launcher.stream().filter(l -> l.startsWith("qsub $sclc/labels/")).count());
        String nom = "compare_PEM_MCEMTAN_1000_3_49_KDB_15_0.75";
        assertTrue(launcher.contains("qsub $sclc/labels/" + nom + ".sh"));
        List<String> job = Files.readAllLines(root.resolve("labels/" + nom + ".sh"));
        assertTrue(job.contains("cp $sclc/TAN_1000_3/49/dataset_size_1000_1.arff $scrt"));
        // The job runs in the directory it copied the dataset to, hence "-p ./", with a 256 MB
        // heap.
        assertTrue(job.contains("$BIN -jar -Xmx256m SelneVoCompare.jar -md KDB -mi 15 -e 0.75 -p ./ -i dataset_size_1000_1.arff -o "
                + nom + ".resout"));
        assertTrue(job.contains("mv " + nom + ".resout $sclc/TAN_1000_3/49/"));
    }
}
