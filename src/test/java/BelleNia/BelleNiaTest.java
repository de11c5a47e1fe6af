/*
 * Tests for the BelleNia programs: MILlpSeveralMethods on a generated dataset, then the job-script
 * generator, the missing-run checker and the table builders. These last ones read fixed folders
 * that the tests fill with hand-written .resout files. A run line reads [NN]accuracy|time, and a
 * finished file ends with a [--] line that starts with mean|sd|time. Table tests delete the
 * replicas they don't want first, so leftover files cannot change the averages.
 */
package BelleNia;

import static org.junit.Assert.*;
import static selnevo.Programs.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class BelleNiaTest {

    @Test
    public void severalMethodsRunsTheDefaultPemTenTimes() throws Exception {
        Path dir = Files.createTempDirectory("bellenia");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(31, 30, 3, 60, 4));
        Programs.run(MILlpSeveralMethods.class, "-m", "nb", "-i", "d.arff", "-o", "r.resout", "-p", dir + "/");
        // Without -r the program writes ten run lines, and all ten are averaged.
        double mean = Programs.meanOfRuns(dir.resolve("r.resout"), 10);
        // classes 0 and 2 share their predictors: chance is 33%, the best is 67%
        assertTrue(mean > 50);
    }

    @Test
    public void createSHsWritesTheJobsAndTheLauncher() throws Exception {
        Path root = Path.of("/mnt/KaliDataD/researcher/110602");
        String dir2 = "TAN_100_2/3/NB_NPEM_7_0.25/", nom = "TAN_100_2_3_NB_NPEM_7_0.25";
        Files.createDirectories(root.resolve(dir2));
        Programs.run(CreateSHs.class);
        List<String> launcher = Files.readAllLines(root.resolve("lanzador.sh"));
        assertEquals(23760, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        assertTrue(launcher.contains("qsub " + nom + ".sh"));
        List<String> job = Files.readAllLines(root.resolve(dir2 + nom + ".sh"));
        // This small job gets no memory-request line and runs with -Xmx256m.
        assertFalse(job.contains("#$ -l vf=1.5G"));
        assertTrue(job.contains("cp " + root + "/TAN_100_2/3/dataset_size_100_1.arff $scrt"));
        assertTrue(job.contains("$BIN -jar -Xmx256m SelneVo.jar -m NB -mt NPEM -mi 7 -e 0.25 "
                + "-i dataset_size_100_1.arff -o " + nom + ".resout"));
    }

    @Test
    public void checkFinalListsTheMissingEntropyRuns() throws Exception {
        Path root = Path.of("/Users/researcher/Desktop/time_consuming");
        // The only finished run sits in replica folder 3. Folder 4's run of the same setting is
        // therefore still listed below.
        write(root.resolve("3/entr_MCEM_KDB_10_0.6.resout"), "[--]90.0|0.0|5|0\n");
        String out = Programs.run(CheckFinal.class, "entr");
        List<String> sh = Files.readAllLines(root.resolve("lanzador_faltan_entr.sh"));
        // 10 reps x 3 models x 3 methods x 5 entropies, one of them done
        assertEquals(449, sh.stream().filter(l -> l.startsWith("java -jar")).count());
        assertFalse(out.contains("FALTA: 3entr_MCEM_KDB_10_0.6\n"));
        assertTrue(sh.contains("java -jar SelneVo.jar -m KDB -mt MCEM -mi 10 -e 0.6 -i dataset_size_100_1.arff -p "
                + root + "/4/ -o entr_MCEM_KDB_10_0.6.resout"));
    }

    @Test
    public void createTablesAveragesTheReplicas() throws Exception {
        Path root = Path.of("/Users/user/Desktop/110702");
        for (int l = 0; l < 10; l++) {
            Path f = root.resolve("NB_5000_3/" + l + "/NB_MCEM_50_0.75/NB_5000_3_" + l + "_NB_MCEM_50_0.75.resout");
            Files.deleteIfExists(f);
            // Replicas 0 and 1 end with means 70 and 81.25, whose mean 75.625 appears as $75,62$:
            // two decimals and a comma separator.
            if (l < 2) write(f, "[01]70.0|5\n[--]" + (70 + 11.25 * l) + "|2.5|5|0\n");
        }
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(root.resolve("table_3_NB.tex"));
        // mi 50, entropy 0.75, MCEM: the last row; the m=5000 NB column is the 7th, NPEM has none
        String row = table.get(table.size() - 9);
        assertEquals(" &  & -- & -- & -- & -- & -- & -- & $75,62$ & -- & -- \\\\", row);
        assertEquals(" &  & -- & -- & -- & -- & -- & -- & -- & -- & -- \\\\", table.get(table.size() - 10));
    }

    @Test
    public void createTablesSkipsAnUnfinishedReplica() throws Exception {
        Path root = Path.of("/Users/user/Desktop/110702");
        for (int l = 0; l < 10; l++) {
            Path f = root.resolve("NB_100_2/" + l + "/NB_PEM_3_0.0/NB_100_2_" + l + "_NB_PEM_3_0.0.resout");
            Files.deleteIfExists(f);
            // Replica 1 has no [--] line, so only replica 0 counts and the cell shows $70$.
            if (l < 2) write(f, "[01]70.0|5\n" + (l == 0 ? "[--]70.0|2.5|5|0\n" : "")); // replica 1 has no [--] line yet
        }
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(root.resolve("table_2_NB.tex"));
        assertTrue(table.get(4), table.get(4).contains("{1000} & \\multicolumn{3}{c|}{5000} \\\\"));
        assertTrue(table.get(8), table.get(8).startsWith("\\multirow{12}{*}{3} & \\multirow{3}{*}{0} & $70$ & --"));
    }

    @Test
    public void timeTablesAverageTheRunTimes() throws Exception {
        Path root = Path.of("/Users/user/Desktop/time_consuming");
        String[] methods = { "PEM", "NPEM", "MCEM" }, models = { "NB", "TAN", "KDB" };
        for (String mt : methods)
            for (String md : models)
                for (int v = 0; v < 5; v++) {
                    // Replica 0 gets every bag-size and entropy file, each with run times 100 to
                    // 109.
                    write(root.resolve("0/bs_" + mt + "_" + md + "_" + new int[] { 3, 7, 10, 15, 20 }[v] + "_0.4.resout"),
                            times(0));
                    write(root.resolve("0/entr_" + mt + "_" + md + "_10_" + new double[] { 0, 0.2, 0.4, 0.6, 0.8 }[v] + ".resout"), times(0));
                }
        // Replica 1 adds times 200 to 209 for bag size 3. Replicas 2 to 9 are deleted just below.
        write(root.resolve("1/bs_PEM_NB_3_0.4.resout"), times(100));
        for (int l = 0; l < 10; l++) {
            if (l > 1) Files.deleteIfExists(root.resolve(l + "/bs_PEM_NB_3_0.4.resout"));
            Files.deleteIfExists(root.resolve(l + "/bs_PEM_NB_7_0.4.resout")); // no replica of m_i 7
        }
        Programs.run(CreateTablesTimeConsuming.class);
        List<String> bs = Files.readAllLines(root.resolve("bs.txt")), bsb = Files.readAllLines(root.resolve("bsb.txt"));
        assertEquals("PEM NB: ", bs.get(0));
        // (104.5+204.5)/2 = 154.5 is the mean of the run lines. The [--] times 104 and 204 would
        // give 154 instead.
        assertEquals("154,50", bs.get(1));
        // the 20 times 100..109 and 200..209
        assertEquals("154,50", bsb.get(1));
        assertEquals("--", bs.get(2));
        assertEquals("--", bsb.get(2));
        List<String> entr = Files.readAllLines(root.resolve("entrb.txt"));
        // Each method and model pair takes a heading line plus five values, as in bs.txt: 9 pairs
        // times 6 lines.
        assertEquals(6 * 9, entr.size());
        assertEquals("104,2", entr.get(53));
    }

    /** A finished result of ten runs taking 100+shift .. 109+shift ms */
    static String times(int shift) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < 10; r++) sb.append(String.format("[%02d]90.0|%d\n", r + 1, 100 + shift + r));
        // The [--] line carries the time 104+shift, which is the run mean 104.5+shift cut to an
        // integer.
        return sb.append("[--]90.0|0.0|").append(104 + shift).append("|2\n").toString();
    }
}
