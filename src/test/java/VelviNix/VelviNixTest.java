/*
 * Checks two VelviNix programs by running their mains through Programs.run and reading the files
 * they write. The first test builds a two-label dataset, a matching annotator file and a format
 * file in a temporary folder, runs CrowdsPrueba, and parses out.resout block by block: accuracy,
 * weights and one confusion matrix per label. The second runs CreateSHsWeights against a fixed
 * folder, which it creates first, and checks the launcher and one generated script.
 */
package VelviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnevo.Programs;

/** Runs each VelviNix program on input made here, in the folders it names. */
public class VelviNixTest {

    /**
     * A fresh folder for each test, deleted afterwards; only the CrowdsPrueba test uses it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void crowdsPruebaWritesAccuracyWeightsAndMatrices() throws Exception {
        // 60 rows: an id column that d.frmt deletes, F0 and F1 noisy copies of the labels L0 (index 3) and L1 (index 4); 3 annotators give the true labels
        Random r = new Random(2);
        // Columns Id, F0 and F1, then L0 and L1 at indexes 3 and 4, the indexes that the [class]
        // line of d.frmt names.
        StringBuilder d = new StringBuilder("@relation d\n@attribute Id numeric\n@attribute F0 numeric\n@attribute F1 numeric\n@attribute L0 {0,1}\n@attribute L1 {0,1}\n@data\n");
        StringBuilder a = new StringBuilder("@relation a\n");
        // Six annotator columns: three annotators, each giving the (L0, L1) pair, so all of them
        // agree with the truth.
        for (int i = 0; i < 6; i++) a.append("@attribute A").append(i).append(" {0,1}\n");
        a.append("@data\n");
        for (int i = 0; i < 60; i++) {
            int l0 = r.nextInt(2), l1 = r.nextInt(2);
            // F = 2 * label + a uniform draw in [0,1), so label 0 falls in [0,1) and label 1 in
            // [2,3); for example l0 = 1 with a draw of 0.3 gives 2.3.
            d.append(i).append(',').append(2 * l0 + r.nextDouble()).append(',').append(2 * l1 + r.nextDouble()).append(',').append(l0).append(',').append(l1).append('\n');
            a.append(l0).append(',').append(l1).append(',').append(l0).append(',').append(l1).append(',').append(l0).append(',').append(l1).append('\n');
        }
        String p = tmp.getRoot().getPath() + "/";
        Files.write(Paths.get(p + "d.arff"), d.toString().getBytes());
        Files.write(Paths.get(p + "a.arff"), a.toString().getBytes());
        Files.write(Paths.get(p + "d.frmt"), "[class]3,4\n[delet]0\n[discr]0,1\n".getBytes());
        Programs.run(CrowdsPrueba.class, "-i", "d", "-a", "a", "-o", "out", "-p", p, "-k", "2", "-r", "2", "-imp", "joint", "-cons");
        String[] lines = read(p + "out.resout").split("\n");
        // 27 = 3 blocks of 9 lines: two runs and the mean block.
        assertEquals(27, lines.length); // per run and at the end: acc, 3 weights, blank, 2x2 lines per label
        double sum = 0;
        for (int b = 0; b < 27; b += 9) {
            // b / 9 + 1 turns b = 0 and 9 into the tags [01] and [02]; b = 18 is the [--] block.
            assertTrue(lines[b].startsWith(b < 18 ? "[0" + (b / 9 + 1) + "]" : "[--]"));
            double acc = Double.parseDouble(lines[b].substring(4));
            assertTrue(lines[b], acc > 0.4);
            // The final accuracy must be the mean of the two run accuracies.
            if (b < 18) sum += acc;
            else assertEquals(sum / 2, acc, 1e-9);
            for (int w = 1; w <= 3; w++) assertEquals(2, lines[b + w].split("\\|").length);
            assertEquals("", lines[b + 4]);
            for (int c = 0; c < 2; c++) {
                double n = 0, right = 0;
                for (int i = 0; i < 2; i++)
                    for (int j = 0; j < 2; j++) {
                        double v = Double.parseDouble(lines[b + 5 + 2 * c + i].split("\\|")[j]);
                        n += v;
                        if (i == j) right += v;
                    }
                // Each matrix counts every one of the 60 rows, and its diagonal must hold more
                // than 60% of them.
                assertEquals(60, n, 1e-9);
                assertTrue(right / n > 0.6);
            }
        }
    }

    @Test
    public void createSHsWeightsWritesGrid() throws Exception {
        // The program writes under this fixed folder, so the scripts subfolder must exist before
        // it runs.
        String base = "/Users/researcher/Desktop/MLdatasets/";
        new File(base + "emotions/scripts").mkdirs();
        Programs.run(CreateSHsWeights.class);
        String l = read(base + "lanzador_weights_emotions.sh");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // qsub line, including the last.
        assertEquals(400, l.split("qsub \\$sclc/emotions/scripts/", -1).length - 1);
        assertTrue(l.contains("sclc=/home/researcher/130506/"));
        String sh = read(base + "emotions/scripts/emotions_annot_controlado_0.1_5_3_max_nocons.sh");
        assertTrue(sh.contains("SelneVoWei.jar -w -imp max -i emotions -a emotions_annot_controlado_0.1_5_3 -o emotions_annot_controlado_0.1_5_3_max_nocons -p ./"));
        assertTrue(sh.contains("cp $sclc/emotions/annots/emotions_annot_controlado_0.1_5_3.arff $scrt"));
    }
}
