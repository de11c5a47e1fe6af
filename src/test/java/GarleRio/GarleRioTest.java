package GarleRio;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class GarleRioTest {

    /**
     * Fixed root used by CreateSHs, CheckFinal and CheckFinal1, and shared by every test that
     * writes there.
     */
    static final Path KALI = Path.of("/mnt/KaliDataD/researcher/110602");

    /** Checks reps "[NN]acc|ms" lines and the "[--]" summary line; returns the mean accuracy */
    static double meanOf(Path resout, int reps) throws Exception {
        double mean = Programs.meanOfRuns(resout, reps);
        // The line at index reps is the summary: after its 4-character "[--]" prefix is cut off,
        // splitting on bars must give four fields, for example "[--]80.0|0.0|5|0" gives 80.0, 0.0,
        // 5 and 0.
        assertEquals(4, Files.readAllLines(resout).get(reps).substring(4).split("\\|").length);
        return mean;
    }

    static Path result(Path root, String dir2, String nom, String text) throws Exception {
        Files.createDirectories(root.resolve(dir2));
        // dir2 is joined to nom without a separator, so it must end in a slash, as every caller's
        // dir2 does.
        return Files.writeString(root.resolve(dir2 + nom + ".resout"), text);
    }

    @Test
    public void severalMethodsRunsTheDefaultMcemTenTimes() throws Exception {
        Path dir = Files.createTempDirectory("garlerio");
        Files.writeString(dir.resolve("dataset_size_100_1.arff"), TestData.arff(31, 30, 2, 60, 1));
        Programs.run(MILlpSeveralMethods.class, "-m", "nb", "-mi", "3", "-p", dir + "/");
        assertTrue(meanOf(dir.resolve("output.txt"), 10) > 80);
    }

    @Test
    public void pruebaRunsTwentyRepetitions() throws Exception {
        Path desk = Files.createDirectories(Path.of("/Users/jdoe/Desktop"));
        Files.writeString(desk.resolve("dataset_100_1.arff"), TestData.arff(31, 30, 2, 60, 2));
        // The program takes no arguments and writes under a fixed desktop path, so the old output
        // is deleted to make the 20 lines read come from this run.
        Files.deleteIfExists(desk.resolve("output.txt"));
        Programs.run(MILlpPrueba.class);
        assertTrue(meanOf(desk.resolve("output.txt"), 20) > 80);
    }

    @Test
    public void createDirectoriesMakesTheResultTree() throws Exception {
        Path root = Files.createDirectories(Path.of("/Users/researcher/Desktop/110712"));
        Programs.run(CreateDirectories.class);
        List<String> sh = Files.readAllLines(root.resolve("generaDatasets.sh"));
        // 3 generators x 3 sizes x 2 cardinalities x 10 reps
        assertEquals(180, sh.stream().filter(l -> l.startsWith("java -jar StructureGenerator.jar")).count());
        // Each sampler line reads the structure file from its case directory and writes the
        // dataset back into that same directory.
        assertTrue(sh.contains("java -jar bnet.generator.sampler.jar -str " + root + "/TAN_5000_3/9/dataset.dot -att "
                + root + "/TAN_5000_3/9/dataset.arff -o " + root + "/TAN_5000_3/9/dataset -sizes 5000 -nDatasets 1"));
        // 3 models x (3 + 3 + 5 bag sizes) x 4 entropies
        assertEquals(132, root.resolve("KDB_1000_2/4").toFile().list().length);
        assertTrue(Files.isDirectory(root.resolve("KDB_1000_2/4/NB_MCEM_50_0.25")));
        // A bag size of 50 exists for MCEM but 30 is missing for PEM, which matches the 3 + 3 + 5
        // bag-size split.
        assertFalse(Files.exists(root.resolve("KDB_1000_2/4/NB_PEM_30_0.25")));
    }

    @Test
    public void createSHsWritesTheJobsAndTheLauncher() throws Exception {
        String dir2 = "KDB_5000_3/9/TAN_MCEM_50_0.75/", nom = "KDB_5000_3_9_TAN_MCEM_50_0.75";
        // The job script is written into its case directory, so that directory is created before
        // the run.
        Files.createDirectories(KALI.resolve(dir2));
        Programs.run(CreateSHs.class);
        List<String> launcher = Files.readAllLines(KALI.resolve("lanzador.sh"));
        // 23760 = 180 datasets x 132 runs each, one qsub per job script.
        assertEquals(23760, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        assertTrue(launcher.contains("cp " + KALI + "/" + dir2 + nom + ".sh ./"));
        List<String> job = Files.readAllLines(KALI.resolve(dir2 + nom + ".sh"));
        // The memory request of 1.5G matches the -Xmx1536m heap on the java line, since 1536 MB is
        // 1.5 x 1024.
        assertTrue(job.contains("#$ -l vf=1.5G"));
        assertTrue(job.contains("$BIN -jar -Xmx1536m SelneVo.jar -m TAN -mt MCEM -mi 50 -e 0.75 "
                + "-i dataset_size_5000_1.arff -o " + nom + ".resout"));
        assertTrue(job.contains("mv " + nom + ".resout " + KALI + "/" + dir2));
    }

    @Test
    public void createSHs1StagesTheLargeDatasetsLocally() throws Exception {
        Path root = Path.of("/mnt/KaliDataD/jdoe/110602");
        String dir2 = "NB_5000_2/0/KDB_NPEM_15_0.5/", nom = "NB_5000_2_0_KDB_NPEM_15_0.5";
        Files.createDirectories(root.resolve(dir2));
        Programs.run(CreateSHs1.class);
        List<String> launcher = Files.readAllLines(root.resolve("lanzadorb.sh"));
        // 7920 is 60 datasets x 132 runs, a third of the 23760 jobs that CreateSHs writes.
        assertEquals(7920, launcher.stream().filter(l -> l.startsWith("qsub ")).count());
        // The launcher moves each dataset from the $sckd tree into the $sclc tree before its jobs
        // are queued.
        assertTrue(launcher.contains("mv $sckd/NB_5000_2/0/dataset_size_5000_1.arff $sclc/NB_5000_2/0/"));
        assertTrue(launcher.contains("qsub $sclc/" + dir2 + nom + "b.sh"));
        List<String> job = Files.readAllLines(root.resolve(dir2 + nom + "b.sh"));
        assertTrue(job.contains("cp $sclc/NB_5000_2/0/dataset_size_5000_1.arff $scrt"));
        assertTrue(job.contains("mv " + nom + ".resout $sclc/" + dir2));
    }

    @Test
    public void store1MovesAFinishedMcemResult() throws Exception {
        String dir2 = "TAN_1000_3/2/KDB_MCEM_50_0.25/";
        // A complete result, with a summary line, counts as finished and can be stored.
        result(Path.of("/home/user"), dir2, "TAN_1000_3_2_KDB_MCEM_50_0.25", "[01]80.0|5\n[--]80.0|0.0|5|0\n");
        // The argument starts with "./" and ends with a slash, while the console and script lines
        // name the path without the "./".
        String out = Programs.run(Store1.class, "./TAN_1000_3/2/KDB_MCEM_50_0.25/");
        Path script = Path.of("store_TAN_1000_3_2_KDB_MCEM_50_0.25b.sh");
        List<String> lines = Files.readAllLines(script);
        // The store script is written into the working directory, so it is deleted once it has
        // been read.
        Files.delete(script);
        assertTrue(out.contains("Guarda: " + dir2 + "TAN_1000_3_2_KDB_MCEM_50_0.25"));
        assertTrue(lines.contains("mv $sclc/" + dir2 + "TAN_1000_3_2_KDB_MCEM_50_0.25.resout $sckd/" + dir2));
        assertTrue(lines.contains("rm -R $sclc/" + dir2));
    }

    @Test
    public void checkFinalRelaunchesAMissingMcemCase() throws Exception {
        String dir2 = "NB_100_2/0/KDB_MCEM_30_0.5/", nom = "NB_100_2_0_KDB_MCEM_30_0.5";
        Files.createDirectories(KALI.resolve(dir2));
        // Deleting the result makes this case count as missing.
        Files.deleteIfExists(KALI.resolve(dir2 + nom + ".resout"));
        String out = Programs.run(CheckFinal.class, "NB_100_2/0/KDB_MCEM_30_0.5");
        assertTrue(out.contains("FALTA: " + KALI + "/" + dir2));
        List<String> sh = Files.readAllLines(KALI.resolve("lanzador_faltan_NB_100_2_0_KDB_MCEM_30_0.5.sh"));
        assertTrue(sh.contains("cp " + KALI + "/" + dir2 + nom + ".sh ./"));
        assertTrue(sh.contains("qsub " + nom + ".sh"));
    }

    @Test
    public void checkFinal1RelaunchesMissingAndIncompleteResults() throws Exception {
        result(KALI, "TAN_5000_3/2/KDB_MCEM_30_0.5/", "TAN_5000_3_2_KDB_MCEM_30_0.5", "[01]80.0|5\n[--]80.0|0.0|5|0\n");
        // This result has a run line but no summary, so it counts as unfinished and is relaunched.
        result(KALI, "TAN_5000_3/2/NB_PEM_3_0.0/", "TAN_5000_3_2_NB_PEM_3_0.0", "[01]80.0|5\n");
        String out = Programs.run(CheckFinal1.class, "TAN_5000_3/2/");
        // 131 = the 132 runs of the replica minus the single complete one. The split uses limit -1
        // so that a trailing match is still counted.
        assertEquals(131, out.split("FALTA: ", -1).length - 1);
        assertFalse(out.contains("FALTA: TAN_5000_3/2/KDB_MCEM_30_0.5/"));
        List<String> sh = Files.readAllLines(KALI.resolve("lanzador_faltan_TAN_5000_3_2b.sh"));
        assertTrue(sh.contains("cp $sckd/TAN_5000_3/2/dataset_size_5000_1.arff $sclc/TAN_5000_3/2/"));
        assertTrue(sh.contains("qsub $sclc/TAN_5000_3/2/NB_PEM_3_0.0/TAN_5000_3_2_NB_PEM_3_0.0b.sh"));
    }

    @Test
    public void createTablesSkipsAnUnfinishedReplica() throws Exception {
        Path root = Path.of("/Users/jdoe/Desktop/110702");
        for (int l = 0; l < 10; l++) {
            String dir2 = "NB_100_3/" + l + "/NB_PEM_3_0.0/", nom = "NB_100_3_" + l + "_NB_PEM_3_0.0";
            Files.deleteIfExists(root.resolve(dir2 + nom + ".resout"));
            // Replica 0 is complete and replica 1 lacks a summary, so the cell shows $80$ from
            // replica 0 alone. The next cell is "--".
            if (l < 2) result(root, dir2, nom, "[01]80.0|5\n" + (l == 0 ? "[--]80.0|1.5|5|0\n" : "")); // replica 1 unfinished
        }
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(root.resolve("table_3_NB.tex"));
        assertTrue(table.get(4), table.get(4).contains("{1000} & \\multicolumn{3}{c||}{5000} & "));
        assertTrue(table.get(8), table.get(8).startsWith("\\multirow{12}{*}{3} & \\multirow{3}{*}{0} & $80$ & --"));
    }

    @Test
    public void createTablesAveragesTheReplicas() throws Exception {
        Path root = Path.of("/Users/jdoe/Desktop/110702");
        for (int l = 0; l < 10; l++) {
            String dir2 = "NB_100_2/" + l + "/TAN_PEM_3_0.0/", nom = "NB_100_2_" + l + "_TAN_PEM_3_0.0";
            Files.deleteIfExists(root.resolve(dir2 + nom + ".resout"));
            // The summaries are 80 and 91.25, and their mean of 85.625 must be printed as $85.62$.
            if (l < 2) result(root, dir2, nom, "[01]80.0|5\n[--]" + (80 + 11.25 * l) + "|1.5|5|0\n");
        }
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(root.resolve("table_2_NB.tex"));
        assertTrue(table.get(8).startsWith("\\multirow{12}{*}{3} & \\multirow{3}{*}{0} & -- & $85.62$ & -- &"));
        assertTrue(table.get(8).endsWith(" & \\Probc \\\\"));
        assertTrue(table.contains("\\label{tabC2ENB}"));
    }
}
