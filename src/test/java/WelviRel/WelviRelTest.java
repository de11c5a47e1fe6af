/*
 * Runs MILlpStolpe on a two-class synthetic dataset written to the fixed diabetes folder, then
 * checks what it prints and what it writes. The program reads diabetes.arff and diabetes.frmt
 * there and writes diabetes_NB_MCEM_128.resout, which holds ten run lines and a mean line.
 */
package WelviRel;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selnevo.Programs;

public class WelviRelTest {

    @Test
    public void stolpeWritesTheRepetitionsAndTheirMean() throws Exception {
        // eight numbers in 5 * class + [0,10) (1 in 5 in [0,15)) and the class at 8; 170 rows give
        // training sets above the bag size 128
        Path dir = Path.of("/Users/user/Desktop/stolpe/comparaciones/diabetes");
        Random r = new Random(8);
        StringBuilder sb = new StringBuilder("@relation diabetes\n");
        for (int a = 0; a < 8; a++) sb.append("@attribute A").append(a).append(" numeric\n");
        sb.append("@attribute class {tested_negative,tested_positive}\n@data\n");
        for (int i = 0; i < 170; i++) {
            for (int a = 0; a < 8; a++)
                sb.append(String.format("%.1f,", r.nextInt(5) == 0 ? 15 * r.nextDouble() : 5 * (i % 2) + 10 * r.nextDouble()));
            sb.append(i % 2 == 0 ? "tested_negative\n" : "tested_positive\n");
        }
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("diabetes.arff"), sb.toString());
        // The [discr] line lists all eight attributes.
        Files.writeString(dir.resolve("diabetes.frmt"), "[discr]0,1,2,3,4,5,6,7\n");
        String out = Programs.run(MILlpStolpe.class);
        // one bag-entropy line per fold: 10 repetitions of 5 folds
        assertEquals(50, out.split("------->", -1).length - 1);
        // The rejection message must not appear, so every fold accepted the bag size.
        assertFalse(out, out.contains("El bag size no es admisible."));
        List<String> lines = Files.readAllLines(dir.resolve("diabetes_NB_MCEM_128.resout"));
        assertEquals(11, lines.size());
        double sum = 0;
        for (int i = 0; i < 10; i++) {
            // Each run line is also echoed on the console after three spaces.
            assertTrue(out.contains("   " + lines.get(i) + "\n"));
            assertEquals(String.format("[%02d]", i + 1), lines.get(i).substring(0, 4));
            sum += Double.parseDouble(lines.get(i).substring(4).split("\\|")[0]);
        }
        // The mean line holds the mean of the ten run values.
        assertEquals(sum / 10, Double.parseDouble(lines.get(10).substring(4).split("\\|")[0]), 1e-9);
    }
}
