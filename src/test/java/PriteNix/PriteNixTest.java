/*
 * JUnit tests that run the PriteNix programs: a cross-validated learner run, generators of
 * dataset, directory and job scripts, run checks and store scripts, and LaTeX and CSV table
 * builders. The table and check tests use result() to write a complete result file at the path the
 * programs expect, and write() for an unfinished one. count() then tallies the script lines that
 * start with a given prefix. DESK and DESK2 are fixed roots shared by several tests, so a file one
 * test writes can still be there for the next. Tests that write scripts into the working directory
 * delete them in finally blocks.
 */
package PriteNix;

import static org.junit.Assert.*;
import static selnevo.Programs.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class PriteNixTest {

    /**
     * Two fixed roots: DESK is read by CreateTables and CreateCVSTestsMeanByMM, and DESK2 by the
     * other CSV builders.
     */
    static final Path DESK = Path.of("/Users/researcher/Desktop/111114"),
            DESK2 = Path.of("/Users/exampleuser/Desktop/111114");

    /** The result file of GEN_m_card/l/L_METHOD_mi_e under root, with the mean accuracy acc */
    static void result(Path root, String gen, int l, String dir, double acc) throws Exception {
        // For example, result(root, "KDB_100_3", 8, "NB_PEM_3_0.0", 80) writes
        // root/KDB_100_3/8/NB_PEM_3_0.0/KDB_100_3_8_NB_PEM_3_0.0.resout. It holds one run line
        // "[01]80.0|5" and the summary "[--]80.0|1.0|5|0".
        write(root.resolve(gen + "/" + l + "/" + dir + "/" + gen + "_" + l + "_" + dir + ".resout"),
                "[01]" + acc + "|5\n[--]" + acc + "|1.0|5|0\n");
    }

    static long count(List<String> lines, String prefix) {
        return lines.stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void severalMethodsRunsTenCrossValidations() throws Exception {
        Path dir = Files.createTempDirectory("pritenix");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(31, 30, 2, 40, 6));
        String out = Programs.run(MILlpSeveralMethods.class, "-m", "nb", "-mt", "pem", "-mi", "3", "-e", "0.5",
                "-i", "d.arff", "-o", "r.resout", "-p", dir + "/");
        // The console output starts with the name of the result file.
        assertTrue(out, out.startsWith(" - r.resout : "));
        double mean = Programs.meanOfRuns(dir.resolve("r.resout"), 10);
        // 30 predictors that follow the binary class in 4 of 5 rows
        assertTrue("" + mean, mean > 90);
    }

    @Test
    public void createDatasetsWritesTheGenerationScript() throws Exception {
        Files.createDirectories(DESK);
        Programs.run(CreateDatasets.class);
        List<String> sh = Files.readAllLines(DESK.resolve("generaDatasets.sh"));
        // 60 structure-generator lines, one per dataset written to the DESK tree.
        assertEquals(60, count(sh, "java -jar StructureGenerator.jar"));
        String dir = DESK + "/KDB_500_3/9/";
        assertTrue(sh.contains("java -jar StructureGenerator.jar -m KDB -n 30 -k 2 -ca 3 -p " + dir + " -o dataset"));
        assertTrue(sh.contains("java -jar bnet.generator.sampler.jar -str " + dir + "dataset.dot -att " + dir
                + "dataset.arff -o " + dir + "dataset -sizes 500 -nDatasets 1"));
        assertTrue(Files.isDirectory(Path.of(dir)));
    }

    @Test
    public void copyDatasetsWritesOneCopyPerDataset() throws Exception {
        // CopyDatasets writes its script into the working directory, so the finally block removes
        // it even when an assertion fails.
        Path sh = Path.of("lanzador.sh");
        try {
            Programs.run(CopyDatasets.class);
            List<String> lines = Files.readAllLines(sh);
            // 180 datasets give 180 cp lines, each from the $sckd tree into the $sclc tree.
            assertEquals(180, count(lines, "cp "));
            assertTrue(lines.contains("cp $sckd/TAN_5000_3/7/dataset_size_5000_1.arff $sclc/TAN_5000_3/7/"));
        } finally {
            Files.deleteIfExists(sh);
        }
    }

    @Test
    public void createDirectoriesMakesTheResultTree() throws Exception {
        Programs.run(CreateDirectories.class);
        Path rep = Path.of("/mnt/KaliDataD/researcher/111104/TAN_500_3/7");
        // 3 learners x (3 + 3 + 5 bag sizes) x 4 entropies
        try (var dirs = Files.list(rep)) {
            assertEquals(132, dirs.count());
        }
        assertTrue(Files.isDirectory(rep.resolve("KDB_MCEM_50_0.75")));
        assertFalse(Files.exists(rep.resolve("KDB_PEM_30_0.75")));
    }

    @Test
    public void createSHsStagesTheJobsWhereTheyRun() throws Exception {
        // CreateDirectories runs first so the case directories the job scripts go into exist.
        Programs.run(CreateDirectories.class);
        Programs.run(CreateSHs.class);
        Path root = Path.of("/mnt/KaliDataD/researcher/111104");
        List<String> launcher = Files.readAllLines(root.resolve("lanzador.sh"));
        // 7920 queued jobs, 60 datasets x 132 runs.
        assertEquals(7920, count(launcher, "qsub "));
        String dir2 = "NB_500_2/3/TAN_MCEM_30_0.25/", nom = "NB_500_2_3_TAN_MCEM_30_0.25";
        assertTrue(launcher.contains("cp $sckd/" + dir2 + nom + ".sh $sclc/" + dir2));
        List<String> job = Files.readAllLines(root.resolve(dir2 + nom + ".sh"));
        // the launcher copies into the tree the job reads from and writes to
        String sclc = job.stream().filter(s -> s.startsWith("sclc=")).findFirst().get();
        // The launcher must assign sclc exactly as the job does, or the job would read its dataset
        // from one tree and write its result to another.
        assertTrue(launcher.contains(sclc));
        assertTrue(job.contains("cp $sclc/NB_500_2/3/dataset_size_500_1.arff $scrt"));
        assertTrue(job.contains("$BIN -jar -Xmx256m SelneVo.jar -m TAN -mt MCEM -mi 30 -e 0.25 "
                + "-i dataset_size_500_1.arff -o " + nom + ".resout"));
        assertTrue(job.contains("mv " + nom + ".resout $sclc/" + dir2));
    }

    @Test
    public void checkFinalRelaunchesTheUnfinishedRuns() throws Exception {
        Path root = Path.of("/mnt/KaliDataD/exampleuser/111104");
        // One complete run, which must not be relaunched.
        result(root, "KDB_100_3", 8, "NB_PEM_3_0.0", 80);
        // A run with no summary line counts as unfinished.
        write(root.resolve("KDB_100_3/8/TAN_MCEM_50_0.25/KDB_100_3_8_TAN_MCEM_50_0.25.resout"), "[01]80.0|5\n");
        Path sh = Path.of("lanzador_faltan_KDB_100_3_8.sh"), sh2 = Path.of("lanzador_faltan_KDB_100_3_8_TAN_MCEM_50_0.25.sh");
        try {
            String out = Programs.run(CheckFinal.class, "./KDB_100_3/8/");
            List<String> lines = Files.readAllLines(sh);
            // 3 learners x 44 runs, one of them complete
            assertEquals(131, count(lines, "qsub "));
            assertEquals(1, count(lines, "cp $sckd/KDB_100_3/8/dataset_size_100_1.arff $sclc/KDB_100_3/8/"));
            assertFalse(out.contains("NB_PEM_3_0.0/"));
            assertTrue(out.contains("FALTA: KDB_100_3/8/TAN_MCEM_50_0.25/"));
            // one unfinished MCEM run with a large bag
            out = Programs.run(CheckFinal.class, "KDB_100_3/8/TAN_MCEM_50_0.25");
            assertTrue(out.contains("FALTA: KDB_100_3/8/TAN_MCEM_50_0.25/"));
            assertTrue(Files.readAllLines(sh2).contains("qsub $sclc/KDB_100_3/8/TAN_MCEM_50_0.25/KDB_100_3_8_TAN_MCEM_50_0.25.sh"));
        } finally {
            Files.deleteIfExists(sh);
            Files.deleteIfExists(sh2);
        }
    }

    @Test
    public void checkFinalRelaunchesARunKilledMidWrite() throws Exception {
        // A run line followed by a blank line but no summary still counts as unfinished.
        write(Path.of("/mnt/KaliDataD/exampleuser/111104/NB_500_2/4/KDB_PEM_3_0.0/NB_500_2_4_KDB_PEM_3_0.0.resout"), "[01]80.0|5\n\n");
        Path sh = Path.of("lanzador_faltan_NB_500_2_4_KDB_PEM_3_0.0.sh");
        try {
            // own JVM: the argument narrows the static grid
            assertTrue(Programs.runJvm(CheckFinal.class, "NB_500_2/4/KDB_PEM_3_0.0").contains("FALTA: NB_500_2/4/KDB_PEM_3_0.0/"));
        } finally {
            Files.deleteIfExists(sh);
        }
    }

    @Test
    public void storeMovesTheFinishedRuns() throws Exception {
        Path home = Path.of("/home/expuser");
        result(home, "TAN_1000_2", 4, "KDB_MCEM_50_0.5", 75);
        // This run has no summary, so Store leaves it in place, and exactly one mv line appears.
        write(home.resolve("TAN_1000_2/4/NB_PEM_7_0.5/TAN_1000_2_4_NB_PEM_7_0.5.resout"), "[01]80.0|5\n\n");
        Path sh = Path.of("store_TAN_1000_2_4.sh"), sh2 = Path.of("store_TAN_1000_2_4_KDB_MCEM_50_0.5.sh");
        String mv = "mv $sclc/TAN_1000_2/4/KDB_MCEM_50_0.5/TAN_1000_2_4_KDB_MCEM_50_0.5.resout $sckd/TAN_1000_2/4/KDB_MCEM_50_0.5/";
        try {
            String out = Programs.run(Store.class, "TAN_1000_2/4");
            assertTrue(out.contains("Guarda: TAN_1000_2/4/KDB_MCEM_50_0.5/TAN_1000_2_4_KDB_MCEM_50_0.5"));
            List<String> lines = Files.readAllLines(sh);
            // The store script points sckd at the storage root derived from the user's home.
            assertTrue(lines.contains("sckd=/mnt/datastore/expuser/111104"));
            assertTrue(lines.contains(mv));
            assertTrue(lines.contains("rm -R $sclc/TAN_1000_2/4/KDB_MCEM_50_0.5/"));
            assertEquals(1, count(lines, "mv "));
            // one finished MCEM run with a large bag
            Programs.run(Store.class, "TAN_1000_2/4/KDB_MCEM_50_0.5/");
            assertTrue(Files.readAllLines(sh2).contains(mv));
        } finally {
            Files.deleteIfExists(sh);
            Files.deleteIfExists(sh2);
        }
    }

    @Test
    public void createTablesAveragesTheReps() throws Exception {
        // Reps 5 and 6 give 61 and 64, whose mean 62.5 must show in the NPEM row.
        result(DESK, "KDB_1000_3", 5, "KDB_NPEM_7_0.25", 61);
        result(DESK, "KDB_1000_3", 6, "KDB_NPEM_7_0.25", 64);
        Programs.run(CreateTables.class);
        List<String> tex = Files.readAllLines(DESK.resolve("table_3_KDB.tex"));
        // mi 7, entropy 0.25: its PEM row, then the NPEM row
        int i = 0;
        while (!tex.get(i).startsWith("\\multirow{12}{*}{7}")) i++;
        while (!tex.get(i).startsWith(" & \\multirow{3}{*}{0.25}")) i++;
        String[] cells = tex.get(i + 1).split(" & ");
        // columns: mi, entropy, then size 100/500/1000/5000 x learner NB/TAN/KDB
        assertEquals("$62.5$", cells[2 + 2 * 3 + 2]);
    }

    @Test
    public void createTablesSkipsAnUnfinishedRep() throws Exception {
        result(DESK, "NB_500_2", 1, "TAN_PEM_3_0.5", 70);
        // Rep 2 has no summary, so only rep 1's 70 counts. The index 2 + 3 + 1 picks size 500
        // (second size) and learner TAN.
        write(DESK.resolve("NB_500_2/2/TAN_PEM_3_0.5/NB_500_2_2_TAN_PEM_3_0.5.resout"), "[01]60.0|5\n");
        Programs.run(CreateTables.class);
        List<String> tex = Files.readAllLines(DESK.resolve("table_2_NB.tex"));
        int i = 0;
        while (!tex.get(i).startsWith("\\multirow{12}{*}{3}")) i++;
        while (!tex.get(i).startsWith(" & \\multirow{3}{*}{0.5}")) i++;
        // the PEM row; size 500, learner TAN
        assertEquals("$70$", tex.get(i).split(" & ")[2 + 3 + 1]);
    }

    @Test
    public void createCVSTestsPutsTheMethodsSideBySide() throws Exception {
        csvResults();
        Programs.run(CreateCVSTests.class);
        List<String> csv = Files.readAllLines(DESK2.resolve("table_test500.csv"));
        assertEquals("Dataset,PEM,NPEM,MCEM", csv.get(0));
        // For NB in rep 8, PEM, NPEM and MCEM give 50, 60 and 70, so n = 0..2 adds 10 per method.
        assertTrue(csv.contains("KDB_1000_3_8_NB_7_0.5,50.0,60.0,70.0"));
        assertTrue(csv.contains("KDB_1000_3_8_KDB_7_0.5,52.0,62.0,72.0"));
    }

    @Test
    public void createCVSTestsKeepsTheColumnOfAMissingMethod() throws Exception {
        // The PEM file has a blank line between its run and summary lines, NPEM has no result, and
        // MCEM is complete.
        write(DESK2.resolve("NB_500_2/3/TAN_PEM_3_0.0/NB_500_2_3_TAN_PEM_3_0.0.resout"), "[01]40.0|5\n\n[--]40.0|1.0|5|0\n");
        result(DESK2, "NB_500_2", 3, "TAN_MCEM_3_0.0", 45);
        Programs.run(CreateCVSTests.class);
        // The missing NPEM value leaves an empty cell between 40.0 and 45.0, so the MCEM value
        // keeps its column.
        assertTrue(Files.readAllLines(DESK2.resolve("table_test500.csv")).contains("NB_500_2_3_TAN_3_0.0,40.0,,45.0"));
    }

    @Test
    public void createCVSTestsByMMPutsMethodAndLearnerSideBySide() throws Exception {
        csvResults();
        Programs.run(CreateCVSTestsByMM.class);
        List<String> csv = Files.readAllLines(DESK2.resolve("table_test500MM.csv"));
        assertEquals("Dataset,PEM+NB,PEM+TAN,PEM+KDB,NPEM+NB,NPEM+TAN,NPEM+KDB,MCEM+NB,MCEM+TAN,MCEM+KDB", csv.get(0));
        // no TAN results, so their cells stay empty
        assertTrue(csv.contains("KDB_1000_3_8_7_0.5,50,,52,60,,62,70,,72"));
    }

    @Test
    public void createCVSTestsMeanAveragesLearnersAndReps() throws Exception {
        csvResults();
        Programs.run(CreateCVSTestsMean.class);
        List<String> csv = Files.readAllLines(DESK2.resolve("table_test_mean.csv"));
        // PEM averages NB rep 8 (50), KDB rep 8 (52) and KDB rep 9 (54) to 52.0. NPEM gives
        // (60+62)/2 = 61.0 and MCEM gives (70+72)/2 = 71.0.
        assertTrue(csv.contains("KDB_1000_3_7_0.5,52.0,61.0,71.0"));
    }

    @Test
    public void createCVSTestsMeanReadsAResultWithABlankLine() throws Exception {
        write(DESK2.resolve("NB_100_2/2/NB_PEM_15_0.75/NB_100_2_2_NB_PEM_15_0.75.resout"), "[01]66.0|5\n\n[--]66.0|1.0|5|0\n");
        Programs.run(CreateCVSTestsMean.class);
        // The NPEM and MCEM columns have no results and are printed as NaN.
        assertTrue(Files.readAllLines(DESK2.resolve("table_test_mean.csv")).contains("NB_100_2_15_0.75,66.0,NaN,NaN"));
    }

    @Test
    public void createCVSTestsMeanByMMAveragesTheReps() throws Exception {
        result(DESK, "KDB_1000_3", 5, "KDB_NPEM_7_0.25", 61);
        result(DESK, "KDB_1000_3", 6, "KDB_NPEM_7_0.25", 64);
        Programs.run(CreateCVSTestsMeanByMM.class);
        List<String> csv = Files.readAllLines(DESK.resolve("table_test_meanMM.csv"));
        // Only KDB NPEM has results, (61+64)/2 = 62.5 in the sixth value column, and every other
        // column is NaN.
        assertTrue(csv.contains("KDB_1000_3_7_0.25,NaN,NaN,NaN,NaN,NaN,62.5,NaN,NaN,NaN"));
    }

    /** PEM/NPEM/MCEM results of NB and KDB in rep 8, and of KDB PEM in rep 9 */
    static void csvResults() throws Exception {
        String[] methods = { "PEM", "NPEM", "MCEM" };
        for (int n = 0; n < 3; n++) {
            // Rep 8 holds all three methods for NB and KDB, with the KDB value always 2 above NB.
            result(DESK2, "KDB_1000_3", 8, "NB_" + methods[n] + "_7_0.5", 50 + 10 * n);
            result(DESK2, "KDB_1000_3", 8, "KDB_" + methods[n] + "_7_0.5", 52 + 10 * n);
        }
        // A second KDB PEM result in rep 9, so that only PEM averages over more than one rep.
        result(DESK2, "KDB_1000_3", 9, "KDB_PEM_7_0.5", 54);
    }
}
