/*
 * JUnit tests that check the LLP-versus-semi-supervised comparison. SemivsMILlpSeveralMethods
 * writes ten run lines and a summary for a small generated dataset. The test recomputes the two
 * accuracy means from the run lines and checks them against the summary. It then checks them
 * against the accuracy table that CreateTablesvsSemi builds from the same tree. The CreateSHs test
 * checks the launcher count and one job script under a fixed root.
 */
package NorvaVan;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class NorvaVanTest {

    @Test
    public void comparesLlpWithSemiSupervisedEmAndTablesTheAccuracies() throws Exception {
        Path root = Path.of("/Users/user/Desktop");
        Path dir = root.resolve("TAN_1000_3/0");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("d.arff"), TestData.arff(4, 3, 2, 25, 7));
        String name = "semivsmillp_TAN_PMEM_3_0.0.resout";
        Programs.run(SemivsMILlpSeveralMethods.class, "-m", "nb", "-mt", "pmem", "-mi", "3", "-e", "0.0", "-c", "3",
                "-i", "d.arff", "-o", name, "-p", dir + "/");
        List<String> lines = Files.readAllLines(dir.resolve(name));
        assertEquals(11, lines.size());
        double llp = 0, semi = 0;
        for (int r = 0; r < 10; r++) {
            String[] v = lines.get(r).substring(4).split("\\|");
            // The third field of every run line is the "xx" placeholder.
            assertEquals("xx", v[2]);
            // Field 0 holds the LLP accuracy and field 4 the semi-supervised one, each averaged
            // over the ten runs.
            llp += Double.parseDouble(v[0]) / 10;
            semi += Double.parseDouble(v[4]) / 10;
        }
        assertTrue(llp > 70 && semi > 70);
        String[] summary = lines.get(10).substring(4).split("\\|");
        assertEquals(llp, Double.parseDouble(summary[0]), 1e-9);
        // In the summary, the semi-supervised mean sits at field 8.
        assertEquals(semi, Double.parseDouble(summary[8]), 1e-9);

        Programs.run(CreateTablesvsSemi.class);
        List<String> table = Files.readAllLines(root.resolve("table_vs_semi_acc_1000_3.txt"));
        // The table prints at most two decimals with a dot separator, so the expected cell is
        // formatted the same way.
        DecimalFormat form = new DecimalFormat("###.##", new DecimalFormatSymbols(java.util.Locale.ROOT));
        String[] row = table.get(1).split(" \\| ");
        assertEquals("3_0.0", row[0]);
        assertEquals(form.format(llp), row[1].split(" ")[0]);
        // The second column has no data here, so it holds the placeholder cell.
        assertEquals("xx.xx +- x.xx", row[2]);
        assertEquals(form.format(semi), row[3].split(" ")[0]);
        assertTrue(Files.readAllLines(root.resolve("table_vs_semi_time_1000_3.txt")).get(1).startsWith("3_0.0 | "));
    }

    @Test
    public void jobScriptsRunTheJarOnTheDatasetTheyCopy() throws Exception {
        Path root = Path.of("/home/user/130108");
        Files.createDirectories(root.resolve("scriptsSemi"));
        Programs.run(CreateSHs.class);
        List<String> launcher = Files.readAllLines(root.resolve("lanzador_1000.sh"));
        // 50 replicas x 4 x 4 = 800 queued job scripts.
        assertEquals(50 * 4 * 4, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        assertTrue(launcher.contains("qsub /home/user/130108/scriptsSemi/semivsmillp_TAN_PMEM_50_0.25_7.sh"));
        List<String> job = Files.readAllLines(root.resolve("scriptsSemi/semivsmillp_TAN_PMEM_50_0.25_7.sh"));
        assertTrue(job.contains("cp $sclc/TAN_1000_3/7/dataset_size_1000_1.arff $scrt"));
        assertTrue(job.contains("cd $scrt"));
        // the jar runs in $scrt, where the dataset was copied and the result is taken from
        assertTrue(job.contains("$BIN -jar -Xmx1536m SelneVoSemiLLP.jar -m TAN -mt PMEM -mi 50 -e 0.25 -p ./ -i dataset_size_1000_1.arff -o semivsmillp_TAN_PMEM_50_0.25.resout"));
        assertTrue(job.contains("mv semivsmillp_TAN_PMEM_50_0.25.resout $sclc/TAN_1000_3/7/"));
        // The 1.5G memory request matches the -Xmx1536m heap on the java line.
        assertTrue(job.contains("#$ -l vf=1.5G"));
    }
}
