/*
 * Tests for the BeldaTro programs. Each test builds its own input (ARFF data, a .frmt format file,
 * annotator ARFFs or hand-written .resout result lines), runs a program with Programs.run in this
 * JVM or Programs.runJvm in a separate one, and parses what the program wrote. The crowd tests
 * check the fields of the run lines in out.resout. The script-generator tests count qsub lines in
 * the launchers. The table tests check means and deviations that can be worked out from the
 * synthetic runs. Most programs take no folder argument, so their files sit in the fixed folders R
 * and E and outlast the test; tests delete stale files first wherever their presence would change
 * the result.
 */
package BeldaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnevo.Programs;

/** Runs each BeldaTro program on input made here, in the folders it names. */
public class BeldaTroTest {

    /**
     * R holds the dataset folders the table programs read and write, and E the folders the script
     * generators write into. The tests run these programs with no path arguments, so files must
     * sit exactly here.
     */
    private static final String R = "/Users/researcher/Desktop/MLdatasets/", E = "/Users/exampleuser/Desktop/MLdatasets/";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards. Only the crowd tests can use
     * it, because CrowdsPrueba takes its folder through -p.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(String path, String text) throws Exception {
        Programs.write(Paths.get(path), text);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /**
     * The limit -1 keeps trailing empty pieces, so an occurrence at the very end still counts:
     * "a$b$" split on "$" gives ["a","b",""], 3 pieces, so 2 occurrences. Pattern.quote makes "$"
     * and "." literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Writes d.arff (an id column deleted by d.frmt, 3 numeric features, each a noisy copy of
     * label F%2, labels at 4 and 5), d.frmt and a.arff where 3 annotators all give the true
     * labels; returns the folder.
     */
    private static String crowds(File dir) throws Exception {
        // With a fixed seed the data, and so the accuracy thresholds below, are the same on every
        // run.
        Random r = new Random(1);
        StringBuilder d = new StringBuilder("@relation d\n@attribute Id numeric\n@attribute F0 numeric\n@attribute F1 numeric\n@attribute F2 numeric\n@attribute L0 {0,1}\n@attribute L1 {0,1}\n@data\n");
        StringBuilder a = new StringBuilder("@relation a\n");
        for (int i = 0; i < 6; i++) a.append("@attribute A").append(i).append(" {0,1}\n");
        a.append("@data\n");
        for (int i = 0; i < 60; i++) {
            int l0 = r.nextInt(2), l1 = r.nextInt(2);
            // Each feature is 2*label plus a uniform value in [0,1), so label 0 gives [0,1) and
            // label 1 gives [2,3). F0 and F2 follow L0 and F1 follows L1, and any cut in [1,2)
            // separates the classes exactly.
            d.append(i).append(',').append(2 * l0 + r.nextDouble()).append(',').append(2 * l1 + r.nextDouble()).append(',')
                    .append(2 * l0 + r.nextDouble()).append(',').append(l0).append(',').append(l1).append('\n');
            // Each annotator row repeats l0,l1 three times, giving the six values A0..A5. The k==0
            // case avoids a leading comma.
            for (int k = 0; k < 3; k++) a.append(k == 0 ? "" : ",").append(l0).append(',').append(l1);
            a.append('\n');
        }
        String p = dir.getPath() + "/";
        write(p + "d.arff", d.toString());
        write(p + "a.arff", a.toString());
        // With Id counted as column 0, the class columns 4 and 5 are L0 and L1, and [delet]0 drops
        // Id.
        write(p + "d.frmt", "[class]4,5\n[delet]0\n[discr]0,1,2\n");
        return p;
    }

    @Test
    public void crowdsPruebaWritesMeasuresAndWeights() throws Exception {
        String p = crowds(tmp.getRoot());
        Programs.run(CrowdsPrueba.class, "-i", "d", "-a", "a", "-o", "out", "-p", p, "-k", "2", "-r", "2", "-w", "-imp", "max");
        String[] lines = read(p + "out.resout").split("\n");
        assertEquals(7, lines.length); // 2 runs, [--], blank, 3 annotators
        for (int r = 0; r < 2; r++) {
            // substring(4) strips the four-character run prefix such as "[01]". The third field
            // must be the mean of the last two, and each of those must be above 0.6 because the
            // features copy the labels.
            String[] v = lines[r].substring(4).split("\\|");
            assertEquals(6, v.length);
            assertEquals((Double.parseDouble(v[4]) + Double.parseDouble(v[5])) / 2, Double.parseDouble(v[3]), 1e-9);
            assertTrue(lines[r], Double.parseDouble(v[4]) > 0.6 && Double.parseDouble(v[5]) > 0.6);
        }
        assertTrue(lines[2].startsWith("[--]"));
        // The summary line has 12 pieces, twice the six fields of a run line.
        assertEquals(12, lines[2].split("\\|").length);
        for (int a = 4; a < 7; a++) {
            String[] w = lines[a].split("\\|");
            assertEquals(3, w.length);
            // Every annotator gives the true labels, so each annotator's second piece should be
            // well above 0.6.
            assertTrue(lines[a], Double.parseDouble(w[1]) > 0.6);
        }
    }

    @Test
    public void crowdsPruebaTakesTheClassGivenByC() throws Exception {
        // d.frmt names labels 3 and 4; -c 2 puts label W (index 2), which F0 copies and the annotators give, first
        Random r = new Random(4);
        // F0 copies W and F1 copies L1, while X is random and copied by nothing. If X were taken
        // as the first class, the accuracy in v[4] would stay near chance instead of passing 0.8.
        StringBuilder d = new StringBuilder("@relation d\n@attribute F0 numeric\n@attribute F1 numeric\n@attribute W {0,1}\n@attribute X {0,1}\n@attribute L1 {0,1}\n@data\n");
        StringBuilder a = new StringBuilder("@relation a\n");
        for (int i = 0; i < 6; i++) a.append("@attribute A").append(i).append(" {0,1}\n");
        a.append("@data\n");
        for (int i = 0; i < 60; i++) {
            int w = r.nextInt(2), x = r.nextInt(2), l1 = r.nextInt(2);
            d.append(2 * w + r.nextDouble()).append(',').append(2 * l1 + r.nextDouble()).append(',').append(w).append(',').append(x).append(',').append(l1).append('\n');
            a.append(w).append(',').append(l1).append(',').append(w).append(',').append(l1).append(',').append(w).append(',').append(l1).append('\n');
        }
        String p = tmp.getRoot().getPath() + "/";
        write(p + "d.arff", d.toString());
        write(p + "a.arff", a.toString());
        write(p + "d.frmt", "[class]3,4\n[discr]0,1\n");
        // own JVM: -c is kept in static fields that the other CrowdsPrueba run must not see
        Programs.runJvm(CrowdsPrueba.class, "-c", "2", "-i", "d", "-a", "a", "-o", "out", "-p", p, "-k", "2", "-r", "1", "-imp", "max");
        // Only the first line is read, because -r 1 gives a single run.
        String[] v = read(p + "out.resout").split("\n")[0].substring(4).split("\\|");
        assertEquals(6, v.length);
        assertTrue(v[4], Double.parseDouble(v[4]) > 0.8);
    }

    @Test
    public void pruebaMULANComparesGammas() throws Exception {
        // trim removes the trailing newline, so the split on whitespace yields exactly the printed
        // numbers.
        String[] out = Programs.runJvm(PruebaMULAN.class).trim().split("\\s+");
        assertEquals(4, out.length);
        assertEquals(Math.log(2), Double.parseDouble(out[0]), 1e-12);
        assertEquals(Math.log(2), Double.parseDouble(out[1]), 1e-12);
        assertEquals(2.0, Double.parseDouble(out[2]), 1e-12);
        assertEquals(2.0, Double.parseDouble(out[3]), 1e-12);
    }

    @Test
    public void createSHsGenWritesGrid() throws Exception {
        // mkdirs creates the script folders the generator writes into. It does nothing if they
        // already exist.
        for (String d : new String[] { "emotions", "scene", "yeast" }) new File(E + d + "/scripts").mkdirs();
        Programs.run(CreateSHsGen.class);
        assertEquals(600, count(read(E + "lanzador_emotions.sh"), "qsub $sclc/"));
        String sh = read(E + "scene/scripts/scene_annot_3_0.2_7.sh");
        assertTrue(sh.contains("cp $sclc/scene/annots/scene_annot_3_0.2_7.arff $scrt"));
        // Each job script copies its annotator file into $scrt and runs the jar with -p ./, so the
        // job reads from its working folder.
        assertTrue(sh.contains("$BIN -jar -Xmx4096m SelneVo.jar -i scene -a scene_annot_3_0.2_7 -p ./"));
    }

    @Test
    public void createSHsWeightsWritesGrid() throws Exception {
        new File(E + "emotions/scripts").mkdirs();
        Programs.run(CreateSHsWeights.class);
        String l = read(E + "lanzador_weights_emotions.sh");
        assertEquals(200, count(l, "qsub $sclc/"));
        assertTrue(l.contains("qsub $sclc/emotions/scripts/emotions_annot_controlado_0.2_4_9_max_nocons.sh"));
        String sh = read(E + "emotions/scripts/emotions_annot_controlado_0.2_6_0_joint_cons.sh");
        // The flags -cons, -w and -imp joint in the command mirror the "_joint_cons" suffix of the
        // script name, and that name is also used as the -o output name.
        assertTrue(sh.contains("SelneVoWei.jar -cons -w -imp joint -i emotions -a emotions_annot_controlado_0.2_6_0 -o emotions_annot_controlado_0.2_6_0_joint_cons -p ./"));
        assertTrue(sh.contains("mv emotions_annot_controlado_0.2_6_0_joint_cons.resout $sclc/emotions/results/"));
    }

    /** Crowds/ML result lines: 10 runs with microF1 alternating 0.5/0.6, then the given tail */
    private static String resout(int card, String tail) {
        // The first field alternates 0.5 and 0.6, so its mean is 0.55. Its deviation is 0.05 only
        // when dividing by the count; dividing by the count minus one over ten runs would give
        // about 0.0527.
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < 10; r++) {
            sb.append(String.format("[%02d]", r + 1)).append(r % 2 == 0 ? "0.5" : "0.6").append("|0.6|0.7|0.8");
            // The card extra fields hold c/10. With card 14 the last one, field 13, is 1.3, which
            // is the value the accC13 table must show.
            for (int c = 0; c < card; c++) sb.append('|').append(c / 10.0);
            sb.append('\n');
        }
        // The [--] line carries only 0.55, and the tail is appended right after it.
        return sb.append("[--]0.55").append(tail).toString();
    }

    @Test
    public void createTablesConsCalAveragesRuns() throws Exception {
        for (int l = 0; l < 10; l++) { // 5 of the 10 files for cons 3, cal 0.2; none for cons 2, cal 0.1
            String f = R + "yeast/results/yeast_annot_3_0.2_" + l + ".resout";
            // Files 5 to 9 are deleted so that files left by other runs cannot join the average.
            if (l < 5) write(f, resout(14, "\n")); else Files.deleteIfExists(Paths.get(f));
            Files.deleteIfExists(Paths.get(R + "yeast/results/yeast_annot_2_0.1_" + l + ".resout"));
        }
        Programs.run(CreateTablesConsCal.class);
        String[] rows = read(R + "yeast/tableConsCal_microf1.txt").split("\n");
        assertEquals(5, rows.length);
        // Row 0 is cons 2, since row 1 is cons 3. Its first mean,sd pair (cal 0.1) has no files,
        // so both cells print as "?".
        assertTrue(rows[0], rows[0].startsWith("?,?,"));
        String[] v = rows[1].split(","); // cons 3; cal 0.2 is the 2nd mean,sd pair
        assertEquals(0.55, Double.parseDouble(v[2]), 1e-9);
        assertEquals(0.05, Double.parseDouble(v[3]), 1e-9);
        assertEquals(1.3, Double.parseDouble(read(R + "yeast/tableConsCal_accC13.txt").split("\n")[1].split(",")[2]), 1e-9);
    }

    @Test
    public void createTablesConsCalLatexTakesCons4Row() throws Exception {
        // Each row holds four mean,sd pairs. Only the third row has real values; the 9s elsewhere
        // would show up if the program read the wrong row.
        for (String d : new String[] { "emotions", "scene", "yeast" })
            for (String m : new String[] { "microf1", "macrof1", "globalAcc", "meanAcc" })
                write(R + d + "/tableConsCal_" + m + ".txt", "9,9,9,9,9,9,9,9\n9,9,9,9,9,9,9,9\n0.8347,0.0123,?,?,0.5,0.25,1.0,0.0\n9,9,9,9,9,9,9,9\n");
        Programs.run(CreateTablesConsCalLatex.class);
        // Values are rounded to two decimals (0.8347 gives 0.83, 0.0123 gives 0.01), a "?,?" pair
        // becomes $---$, and 1.0 and 0.0 print without decimals. The row is repeated once for each
        // of the three datasets.
        String row = "$0.83 \\pm 0.01$ & $---$ & $0.5 \\pm 0.25$ & $1 \\pm 0$";
        String[] lines = read(R + "tableConsCal.tex").split("\n");
        assertEquals(4, lines.length);
        assertEquals(row + " & " + row + " & " + row + "\\\\", lines[0]);
    }

    @Test
    public void createTablesWeightsComputesRelevance() throws Exception {
        // 10 annotators; for class j annotators j and j+1 weigh 0.9, the others 0.45: (1.8*8)/(3.6*2) = 2
        StringBuilder w = new StringBuilder("\n\n");
        for (int a = 0; a < 10; a++) {
            // (a-j+10)%10 < 2 holds when a is j or j+1 modulo 10. For class 0 that is annotators 0
            // and 1; for class 5 it is annotators 5 and 6.
            for (int j = 0; j < 6; j++) w.append('|').append((a - j + 10) % 10 < 2 ? 0.9 : 0.45);
            w.append('\n');
        }
        for (int l = 0; l < 10; l++) { // 5 of the 10 files, the first with annotator 0's class 0 weight NaN
            String f = R + "emotions/results/0.1/emotions_annot_controlado_0.1_2_" + l + "_max_cons.resout";
            // The first "0.9" in the text is annotator 0's class 0 weight, because (0-0)%10 is 0.
            // File 0 therefore carries one NaN, and the relevance checked below must still come
            // out as 2.
            if (l < 5) write(f, resout(6, l == 0 ? w.toString().replaceFirst("0.9", "NaN") : w.toString())); else Files.deleteIfExists(Paths.get(f));
        }
        Programs.run(CreateTablesWeights.class);
        String[] rel = read(R + "emotions/tableWei0.1_Relevance.txt").split("\n")[0].split(",");
        assertEquals(2.0, Double.parseDouble(rel[0]), 1e-9);
        assertEquals(0.0, Double.parseDouble(rel[1]), 1e-9);
        // 0.7 is the third field of every run line, and it is constant across runs.
        assertEquals(0.7, Double.parseDouble(read(R + "emotions/tableWei0.1_globalAcc.txt").split(",")[0]), 1e-9);
    }

    @Test
    public void generaCrowdsMULANWritesSevenAnnotators() throws Exception {
        // 100 rows (mulan's inner cross-validation fails on fewer): 72 features, feature f a noisy copy of label f%6
        String e = "/Users/user/Desktop/MLdatasets/emotions/";
        StringBuilder d = new StringBuilder("@relation emotions\n"), x = new StringBuilder("<labels xmlns=\"http://mulan.sourceforge.net/labels\">\n");
        for (int f = 0; f < 72; f++) d.append("@attribute F").append(f).append(" numeric\n");
        for (int l = 0; l < 6; l++) {
            d.append("@attribute L").append(l).append(" {0,1}\n");
            x.append("<label name=\"L").append(l).append("\"></label>\n");
        }
        d.append("@data\n");
        Random r = new Random(3);
        int[][] labels = new int[100][6];
        for (int i = 0; i < 100; i++) {
            for (int l = 0; l < 6; l++) labels[i][l] = r.nextInt(2);
            // Feature f is a noisy copy of label f%6: 2*label plus a uniform value in [0,1).
            for (int f = 0; f < 72; f++) d.append(2 * labels[i][f % 6] + r.nextDouble()).append(',');
            for (int l = 0; l < 6; l++) d.append(labels[i][l]).append(l < 5 ? "," : "\n");
        }
        write(e + "emotions.arff", d.toString());
        write(e + "emotions.xml", x.append("</labels>\n").toString());
        // The old output is deleted so the assertions read the file written by this run.
        Files.deleteIfExists(Paths.get(e + "emotions_annotators_MULAN.arff"));
        Programs.run(GeneraCrowdsMULAN.class);
        String[] rows = new String(Files.readAllBytes(Paths.get(e + "emotions_annotators_MULAN.arff"))).split("@data")[1].trim().split("\n");
        assertEquals(100, rows.length);
        int agree = 0;
        for (int i = 0; i < 100; i++) {
            String[] v = rows[i].trim().split(",");
            // 42 values are 7 annotators times 6 labels, and value k is compared with label k%6.
            // 4200 is 100 rows times 42, so more than 70% of all answers must agree.
            assertEquals(42, v.length);
            for (int k = 0; k < 42; k++) if (Integer.parseInt(v[k]) == labels[i][k % 6]) agree++;
        }
        assertTrue(agree > 0.7 * 4200);
    }
}
