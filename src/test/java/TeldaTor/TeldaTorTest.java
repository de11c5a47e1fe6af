/*
 * Runs each TeldaTor program: dataset and job-script writers, label-proportion learners, a
 * Markov-blanket search, and table and CSV builders. Input is built here and placed in the fixed
 * folders the programs read. runRead deletes a program's output file before running it, so a stale
 * file cannot pass, then returns the new text. count and row check the scripts and CSVs, and r2
 * and checkResult write and verify the result format of numbered accuracy lines ending in a
 * "[--]mean|sd|time" line. The table and check tests clear their folder trees first, because those
 * programs read every file they find there.
 */
package TeldaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

/** Runs each TeldaTor program on input made here, in the hard-coded folders it names. */
public class TeldaTorTest {

    /**
     * Two fixed desktop roots; each program reads or writes under the one it names.
     */
    private static final String J = "/Users/jdoe/Desktop/", U = "/Users/user/Desktop/";

    private static void write(String path, String text) throws Exception {
        Programs.write(Paths.get(path), text);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /** Runs the program after removing its old output file out, and returns the new one */
    private static String runRead(String out, Class<?> program, String... args) throws Exception {
        // If the program writes nothing, the read afterwards throws instead of returning an
        // earlier run's file.
        new File(out).delete();
        Programs.run(program, args);
        return read(out);
    }

    private static void delete(String path) throws Exception {
        // A missing path is skipped. The walk is sorted in reverse so that files come before their
        // folders, since a folder only deletes once it is empty.
        if (new File(path).exists())
            try (Stream<Path> s = Files.walk(Paths.get(path))) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }

    private static int count(String text, String part) {
        // Counts non-overlapping occurrences; the -1 limit keeps trailing empty pieces, so
        // count("a,b,", ",") splits into "a", "b" and "" and gives 2. Pattern.quote treats $ and
        // other regex characters as plain text.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** R2 text: n repetitions at acc, then [--]acc|0.0|ms */
    private static String r2(int acc, int n, int ms) {
        StringBuilder sb = new StringBuilder();
        // Tags are two digits wide: i = 3 gives "[03]" and i = 12 gives "[12]".
        for (int i = 1; i <= n; i++) sb.append(i < 10 ? "[0" : "[").append(i).append("]").append(acc).append(".0\n");
        // For example, r2(80, 1, 5) gives "[01]80.0\n[--]80.0|0.0|5\n", a finished run with one
        // repetition.
        return sb.append("[--]").append(acc).append(".0|0.0|").append(ms).append("\n").toString();
    }

    /** Checks an R2/R3 result of reps lines plus the [--] mean|sd line; returns the mean */
    private static double checkResult(String text, int reps) {
        String[] lines = text.split("\n");
        // The text must hold exactly reps run lines and one summary line, with nothing more.
        assertEquals(reps + 1, lines.length);
        double sum = 0;
        for (int r = 0; r < reps; r++) {
            // This prefix has a single leading zero, so reps must not exceed 9.
            assertTrue(lines[r].startsWith("[0" + (r + 1) + "]"));
            // The run lines may hold only the accuracy after their four-character tag; any extra
            // "|" field would break parseDouble.
            sum += Double.parseDouble(lines[r].substring(4));
        }
        String[] last = lines[reps].substring(4).split("\\|");
        assertTrue(lines[reps].startsWith("[--]"));
        // The summary's first field must equal the mean of the run lines to within 1e-9.
        assertEquals(sum / reps, Double.parseDouble(last[0]), 1e-9);
        return sum / reps;
    }

    /** 31 binary attributes: class X30 random, X1 random, X0 = X30 or X1, the rest noise */
    private static String orData() {
        Random r = new Random(5);
        StringBuilder sb = new StringBuilder("@relation t\n");
        for (int i = 0; i < 31; i++) sb.append("@attribute X").append(i).append(" {0,1}\n");
        sb.append("@data\n");
        for (int k = 0; k < 200; k++) {
            // X0 = c | x1, so X0 is 1 whenever the class is 1; when the class is 0, X0 copies X1.
            // X2..X29 are independent coin flips.
            int c = r.nextInt(2), x1 = r.nextInt(2);
            for (int i = 0; i < 31; i++)
                sb.append(i > 0 ? "," : "").append(i == 30 ? c : i == 0 ? (c | x1) : i == 1 ? x1 : r.nextInt(2));
            sb.append("\n");
        }
        return sb.toString();
    }

    @Test
    public void createDirectories() throws Exception {
        new File(J + "121221").mkdirs();
        String sh = runRead(J + "121221/generaDatasets.sh", CreateDirectories.class);
        // 4 × 2 × 50 = 400 generated datasets, one "echo generando" each.
        assertEquals(4 * 2 * 50, count(sh, "echo generando"));
        String dir = J + "121221/KDB_500_3/7/";
        assertTrue(sh.contains("-m KDB -n 30 -k 2 -ca 3 -p " + dir + " -o dataset\n"));
        assertTrue(sh.contains("-str " + dir + "dataset.dot -att " + dir + "dataset.arff -o " + dir + "dataset -sizes 500 -nDatasets 1\n"));
        assertTrue(new File(J + "121221/MB_500_2/49").isDirectory());
    }

    @Test
    public void checkMinMarginal() throws Exception {
        String root = U + "121221/";
        write(root + "MB_100_2/10/dataset_size_100_1.arff", TestData.arff(31, 30, 2, 20, 1));
        // Replacing ",0\n" with ",1\n" makes every row end in 1, so the last column holds a single
        // value; this folder is expected to be regenerated.
        write(root + "MB_1000_2/12/dataset_size_1000_1.arff", TestData.arff(31, 30, 2, 20, 1).replace(",0\n", ",1\n"));
        // With its data file gone, this folder is listed for regeneration too.
        delete(root + "MB_5000_2/49/dataset_size_5000_1.arff");
        String sh = runRead(root + "rep_faltanb.sh", CheckMinMarginal.class);
        assertTrue(sh.contains("-m MB -n 30 -k 2 -ca 2 -p MB_1000_2/12/ -o dataset\n"));
        assertTrue(sh.contains("-o MB_5000_2/49/dataset -sizes 5000 -nDatasets 1\n"));
        // The unchanged dataset in MB_100_2/10 must not be listed.
        assertFalse(sh.contains("MB_100_2/10/"));
    }

    @Test
    public void createSHs() throws Exception {
        new File(J + "121221").mkdirs();
        try {
            String sh = runRead(J + "121221/creaSHs.sh", CreateSHs.class);
            assertTrue(sh.contains("sclc=/home/jdoe/130108\n"));
            // 16 generator folders x 20 reps x 4 learners x (2 methods x 4 mi + 2 x 7) x 4 entropies
            assertEquals(16 * 20 * 4 * 22 * 4, count(sh, "qsub $sclc/"));
            String job = read(J + "121221/MB_1000_3/19/scripts/MB_1000_3_19_KDB_MCEM_50_0.75.sh");
            assertTrue(job.contains("cp $sclc/MB_1000_3/19/dataset_size_1000_1.arff $scrt\n"));
            assertTrue(job.contains("$BIN -jar -Xmx256m SelneVo.jar -md KDB -mt MCEM -mi 50 -ent 0.75 "
                    + "-in dataset_size_1000_1.arff -out MB_1000_3_19_KDB_MCEM_50_0.75.resout\n"));
            assertTrue(job.contains("mv MB_1000_3_19_KDB_MCEM_50_0.75.resout $sclc/MB_1000_3/19/\n"));
            assertFalse(new File(J + "121221/NB_100_2/0/scripts/NB_100_2_0_NB_PEM_30_0.0.sh").exists());
        } finally {
            // The generated folder trees are removed even on failure, so that later tests reading
            // this root do not scan them.
            for (String g : new String[] { "NB", "TAN", "KDB", "MB" })
                for (String m : new String[] { "_100_", "_1000_" })
                    for (String c : new String[] { "2", "3" }) delete(J + "121221/" + g + m + c);
        }
    }

    @Test
    public void createSHsa() throws Exception {
        String jobPath = "/home/jdoe/130108/TAN_5000_2/3/scripts/TAN_5000_2_3_MB_PMEM_50_0.25.sh";
        new File(jobPath).delete();
        new File("/home/jdoe/130108").mkdirs();
        // Takes one folder and "1"; the launcher is written under the cluster home and named after
        // the folder.
        String sh = runRead("/home/jdoe/130108/creaSHsTAN_5000_2_3.sh", CreateSHsa.class, "TAN_5000_2/3", "1");
        // One folder gets 4 learners × 22 method/bag-size pairs × 4 entropies = 352 jobs.
        assertEquals(4 * 22 * 4, count(sh, "qsub $sclc/TAN_5000_2/3/scripts/"));
        String job = read(jobPath);
        assertTrue(job.contains("#$ -q slow.q\n"));
        assertFalse(job.contains("all.q"));
        // The job asks for 1.5G and runs with -Xmx1536m, that is 1.5 × 1024 MB.
        assertTrue(job.contains("#$ -l vf=1.5G\n"));
        assertTrue(job.contains("-Xmx1536m SelneVo.jar -md MB -mt PMEM -mi 50 -ent 0.25 -in dataset_size_5000_1.arff "));
    }

    @Test
    public void createSHsMB() throws Exception {
        new File(J + "121221").mkdirs();
        String sh = runRead(J + "121221/lanzador.sh", CreateSHsMB.class);
        // 4 × 3 × 50 = 600 runs, each followed by an echo of its result path.
        assertEquals(4 * 3 * 50, count(sh, "java -jar SelneVo.jar -path "));
        assertTrue(sh.contains("java -jar SelneVo.jar -path KDB_1000_2/7/ -md RPCb -mt PMEM -mi 15 -ent 0.5 "
                + "-in dataset_size_1000_1.arff -out KDB_1000_2_7_RPCb_PMEM_15_0.5.resout\n"
                + "echo KDB_1000_2/7/KDB_1000_2_7_RPCb_PMEM_15_0.5.resout \n"));
    }

    @Test
    public void createSHsTime() throws Exception {
        new File(J + "121221").mkdirs();
        String sh = runRead(J + "121221/lanzador.sh", CreateSHsTime.class);
        // Two runs in each of the 50 TAN_1000_2 folders; after each run, mv files the result into
        // a subfolder named after the run.
        assertEquals(2 * 50, count(sh, "java -jar -Xmx256m SelneVo.jar -path TAN_1000_2/"));
        assertTrue(sh.contains("-path TAN_1000_2/49/ -md TAN -mt NPEM -mi 25 -ent 0.5 -in dataset_size_1000_1 "
                + "-out TAN_1000_2_49_TAN_NPEM_25_0.5.resout\n"
                + "mv TAN_1000_2/49/TAN_1000_2_49_TAN_NPEM_25_0.5.resout TAN_1000_2/49/TAN_NPEM_25_0.5/\n"));
    }

    @Test
    public void milLpSeveralMethods() throws Exception {
        String dir = Files.createTempDirectory("teldator").toString() + "/";
        write(dir + "d.arff", TestData.arff(31, 30, 2, 40, 3));
        write(dir + "d.arff.frmt", "\n"); // a format file with a blank line and no keys
        Programs.run(MILlpSeveralMethods.class, "-path", dir, "-in", "d.arff", "-out", "o.resout", "-md", "nb",
                "-mt", "pem", "-mi", "5", "-ent", "0.5", "-r", "2", "-k", "2");
        // the predictors follow the class in 4 of 5 rows: learnt from label proportions, NB gets most right
        assertTrue(checkResult(read(dir + "o.resout"), 2) > 80);
        // The temporary folder is removed once the result has been checked.
        delete(dir);
    }

    @Test
    public void preparedForWeb() throws Exception {
        String dir = Files.createTempDirectory("teldator").toString() + "/";
        write(dir + "d.arff", TestData.arff(31, 30, 2, 40, 3));
        Programs.run(PreparedForWeb.class, "-path", dir, "-in", "d", "-out", "o.txt", "-mt", "pem", "-mi", "4",
                "-ent", "1", "-r", "2", "-k", "2");
        // no d.frmt; bags of 2+2 labels tell nothing of who is who, so learnt from the bags NB stays at chance
        String text = read(dir + "o.txt");
        assertEquals(50.0, checkResult(text, 2), 0);
        // Both repetitions score exactly 50.0, and so does the summary mean.
        assertTrue(text.startsWith("[01]50.0\n[02]50.0\n[--]50.0|0.0|"));
        delete(dir);
    }

    @Test
    public void pruebaMB() throws Exception {
        String dir = U + "121221/TAN_1000_2/12/";
        write(dir + "dataset_size_1000_1.arff", orData());
        // Two repetitions with entropy 0; the result is read from the folder's RPC_PMEM_15_0.5
        // file.
        String text = runRead(dir + "TAN_1000_2_12_RPC_PMEM_15_0.5.resout", PruebaMB.class, "-r", "2", "-ent", "0");
        // the best rule on X0, X1 is right in 3 of 4 cases; the class alone in 1 of 2
        assertTrue(checkResult(text, 2) > 70);
    }

    @Test
    public void kmb4() throws Exception {
        write(U + "121221/TAN_1000_2/12/dataset_size_1000_1.arff", orData());
        // kmb4 takes no arguments and reads the dataset written just above.
        String out = Programs.run(kmb4.class);
        // X0 = X30 or X1: X0 is a child of the class and X1 its other parent
        assertTrue(out.contains(" -> Parents:  X0\n -> MB     :  X0  X1\n"));
        assertTrue(out.contains("digraph noName{\n\"X1\" -> \"X0\"\n\"X30\" -> \"X0\"\n}"));
        // Both edge orders of the DOT graph are expected somewhere in the output.
        assertTrue(out.contains("digraph noName{\n\"X30\" -> \"X0\"\n\"X1\" -> \"X0\"\n}"));
    }

    @Test
    public void kmb4ManyStates() throws Exception {
        // X2 has 12 states: 200 cases leave no room to condition on any set, and the search runs unconditioned
        write(U + "121221/TAN_1000_2/12/dataset_size_1000_1.arff",
                orData().replace("@attribute X2 {0,1}", "@attribute X2 {0,1,2,3,4,5,6,7,8,9,10,11}"));
        assertTrue(Programs.run(kmb4.class).contains(" -> MB     :  X0"));
    }

    @Test
    public void checkFinal() throws Exception {
        String dir = "/home/user/130108/TAN_1000_2/3/";
        // Clearing the folder leaves only the two planted results.
        delete(dir);
        write(dir + "TAN_1000_2_3_NB_PEM_3_0.0.resout", r2(80, 1, 5));
        // A run cut off before its [--] line counts as unfinished and must be relaunched.
        write(dir + "TAN_1000_2_3_NB_PEM_3_0.25.resout", "[01]80.0\n");
        String sh = runRead("/home/user/130108/lanzador_faltan_TAN_1000_2_3b.sh", CheckFinal.class, "TAN_1000_2/3");
        // Of the 352 jobs for this folder, only the one with a complete result is left out, giving
        // 351.
        assertEquals(4 * 22 * 4 - 1, count(sh, "qsub $sclc/TAN_1000_2/3/scripts/"));
        assertFalse(sh.contains("NB_PEM_3_0.0.sh"));
        assertTrue(sh.contains("qsub $sclc/TAN_1000_2/3/scripts/TAN_1000_2_3_NB_PEM_3_0.25.sh\n"));
    }

    @Test
    public void store() throws Exception {
        String dir2 = "TAN_1000_2/12/MB_MCEM_30_0.5/";
        write("/home/user/" + dir2 + "TAN_1000_2_12_MB_MCEM_30_0.5.resout", "\n" + r2(80, 1, 5)); // blank line first
        String sh = "store_TAN_1000_2_12_MB_MCEM_30_0.5.sh", text;
        try {
            text = runRead(sh, Store.class, dir2);
        } finally {
            // The script is written to the working directory, and finally removes it even if the
            // run fails.
            new File(sh).delete();
        }
        assertTrue(text.contains("sckd=/mnt/KaliDataD/user/130104\n"));
        assertTrue(text.contains("mv $sclc/" + dir2 + "TAN_1000_2_12_MB_MCEM_30_0.5.resout $sckd/" + dir2 + "\n"));
        assertTrue(text.contains("rm -R $sclc/" + dir2 + "\n"));
    }

    @Test
    public void createTables() throws Exception {
        String root = J + "121221/TAN_1000_2/";
        delete(root);
        for (int l = 0; l < 2; l++)
            for (String m : new String[] { "PEM", "MCEM" })
                write(root + l + "/TAN_" + m + "_3_0.5/TAN_1000_2_" + l + "_TAN_" + m + "_3_0.5.resout", r2(70 + 10 * l, 5, 100 + 11 * l));
        // Accuracies 70 and 80 give 75 ± 5 for both PEM and MCEM at bag size 3, and xx
        // placeholders fill the methods without data.
        assertTrue(runRead(J + "121221/table_acc.txt", CreateTables.class).startsWith("3 | 75 +- 5 | xx.xx +- x.xx | 75 +- 5 | xx.xx +- x.xx\n"));
        // Times 100 and 111 average 105.5, which the table shows as 105.
        assertTrue(read(J + "121221/table_times.txt").startsWith("3 | 105 | xx | 105 | xx\n"));
    }

    @Test
    public void createTablesMB() throws Exception {
        String root = J + "121221/TAN_1000_2/";
        delete(root);
        write(root + "0/TAN_1000_2_0_PCMB_PMEM_15_0.5.resout", "[01]60.0\n[02]60.0\n[--]60.0|0.0\n");
        write(root + "1/TAN_1000_2_1_PCMB_PMEM_15_0.5.resout", "[01]60.0\n[02]80.0\n[--]70.0|10.0\n");
        write(root + "1/TAN_1000_2_1_RPC_PMEM_15_0.5.resout", "[01]90.0\n");
        // The run lines of both PCMB files are pooled: 60, 60, 60 and 80 give mean 65 and
        // population deviation √75 ≈ 8.66. The RPC file has no [--] line and shows placeholders.
        assertTrue(runRead(J + "121221/table_mb.txt", CreateTablesMB.class).contains("\nTAN | 65 +- 8.66 | xx.xx +- x.xx | xx.xx +- x.xx\n"));
    }

    @Test
    public void createTabFigure() throws Exception {
        String root = J + "130108/KDB_100_3/";
        delete(root);
        for (int l = 0; l < 2; l++)
            for (String run : new String[] { "PEM_3", "MCEM_30" })
                write(root + l + "/KDB_100_3_" + l + "_TAN_" + run + "_0.0.resout",
                        "[01]" + (50 + 10 * l) + ".0|12\n[02]" + (50 + 10 * l) + ".0|13\n[--]1|2|3|4\n");
        String t = runRead(J + "130108/TAN_KDB_table_3.txt", CreateTabFigure.class);
        // Each row key joins the folder group, the bag size and the entropy.
        assertTrue(t.contains("KDB_100_3_3_0.0& $ 55 \\pm 5 $ & $ "));
        // The PEM columns are -1 at bag size 30, since only MCEM was run with 30.
        assertTrue(t.contains("KDB_100_3_30_0.0& $ -1 \\pm -1 $ & $ -1 \\pm -1 $ & $ 55 \\pm 5 $ & $ "));
    }

    /** [--] field 0 per run: NB+PEM 60.25, 61.25 and TAN+MCEM 70.5, 80.5 for NB_100_2 reps 0 and 1 */
    private static void cvsInput(String root) throws Exception {
        delete(root + "NB_100_2");
        for (int l = 0; l < 2; l++) {
            // The blank line between the run and the summary must not stop the reader from
            // reaching [--].
            write(root + "NB_100_2/" + l + "/NB_100_2_" + l + "_TAN_MCEM_3_0.0.resout", "[01]70.0\n\n[--]" + (70 + 10 * l) + ".5|1.0|3\n");
            write(root + "NB_100_2/" + l + "/NB_100_2_" + l + "_NB_PEM_3_0.0.resout", "[01]60.0\n[--]" + (60 + l) + ".25|1.0|3\n");
        }
    }

    /** The CSV row that starts with name, split into its cells */
    private static String[] row(String csv, String name) {
        int i = csv.indexOf("\n" + name + ",");
        assertTrue(i >= 0);
        // Returns the cells from that row's start up to its newline; the leading "\n" in the
        // search makes the match start at a line beginning.
        return csv.substring(i + 1, csv.indexOf("\n", i + 1)).split(",");
    }

    @Test
    public void createCVSTests() throws Exception {
        cvsInput(U + "130108/");
        String csv = runRead(U + "130108/table_test.csv", CreateCVSTests.class);
        assertTrue(csv.startsWith("Dataset,PEM+NB,PEM+TAN,PEM+KDB,NPEM+NB,"));
        // Each repetition gets its own row: rep 1 puts 61.25 under PEM+NB and 80.5 in the eighth
        // data column, with ? for the missing combinations.
        assertTrue(csv.contains("\nNB_100_2_1_3_0.0,61.25,?,?,?,?,?,?,80.5,?,?,?,?\n"));
    }

    @Test
    public void createCVSTestsMean() throws Exception {
        cvsInput(U + "130108/");
        String[] r = row(runRead(U + "130108/table_test_mean.csv", CreateCVSTestsMean.class), "NB_100_2_3_0.0");
        // The 13 cells are the row name plus 12 method/model columns.
        assertEquals(13, r.length);
        assertEquals("60.75", r[1]);
        // Means over the two repetitions: (60.25 + 61.25) / 2 = 60.75 and (70.5 + 80.5) / 2 =
        // 75.5.
        assertEquals("75.5", r[8]);
    }

    @Test
    public void createCVSTestsSEMs() throws Exception {
        cvsInput(J + "130108/");
        String csv = runRead(J + "130108/table_test_SEMs.csv", CreateCVSTestsSEMs.class);
        assertTrue(csv.startsWith("Dataset,PEM,NPEM,MCEM,PMEM\n"));
        assertTrue(csv.contains("\nNB_100_2_0_NB_3_0.0,60.25,?,?,?\n"));
        // Here rows are keyed by repetition and model, and the four columns are the methods, so
        // TAN with MCEM lands in the third column.
        assertTrue(csv.contains("\nNB_100_2_1_TAN_3_0.0,?,?,80.5,?\n"));
    }

    @Test
    public void createCVSTestsMeanSEMs() throws Exception {
        cvsInput(J + "130108/");
        String csv = runRead(J + "130108/table_test_mean_SEMs.csv", CreateCVSTestsMeanSEMs.class);
        assertEquals("60.75", row(csv, "NB_100_2_NB_3_0.0")[1]);
        // The same two means as in the per-column CSV, now in the PEM column of the NB row and the
        // MCEM column of the TAN row.
        assertEquals("75.5", row(csv, "NB_100_2_TAN_3_0.0")[3]);
    }
}
