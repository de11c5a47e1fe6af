/*
 * Tests for the BraveVex programs. They write datasets into fixed comparison folders, run the
 * programs, and check both the printed lines and the result files. The bcw check rebuilds the last
 * line of the output from the three round lines: its mean is the mean of the round means, and its
 * deviation is the root of the mean squared round deviations.
 */
package BraveVex;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class BraveVexTest {

    static final Path QUAD = Path.of("/Users/user/Desktop/comparaciones/quadrianto");

    @Test
    public void bcwWritesTheRoundMeansAndTheirSummary() throws Exception {
        // an id, nine numbers around 5 * class and the class {2,4} at 10
        Random r = new Random(2);
        StringBuilder sb = new StringBuilder("@relation bcw\n");
        for (int a = 0; a < 10; a++) sb.append("@attribute A").append(a).append(" numeric\n");
        sb.append("@attribute class {2,4}\n@data\n");
        for (int i = 0; i < 20; i++) {
            sb.append(1000 + i);
            // The nine features centre on 0 for class 2 and on 5 for class 4, with a spread of 2,
            // so a model should clear 60%.
            for (int a = 1; a < 10; a++) sb.append(String.format(",%.2f", 5 * (i % 2) + r.nextGaussian() * 2));
            sb.append(i % 2 == 0 ? ",2\n" : ",4\n");
        }
        Files.createDirectories(QUAD.resolve("bcw"));
        Files.writeString(QUAD.resolve("bcw/breast-cancer-wisconsin.arff"), sb.toString());
        String out = Programs.run(MILlpBCW.class);
        assertEquals(60, out.split("\nRep ", -1).length - 1);
        List<String> lines = Files.readAllLines(QUAD.resolve("bcw/cancerTANmcem090511.txt"));
        assertEquals(4, lines.size());
        double means = 0, squares = 0;
        for (int k = 0; k < 3; k++) {
            // substring(3) drops the three-character line prefix, and the fields are separated by
            // " , ".
            String[] f = lines.get(k).substring(3).split(" , ");
            means += Double.parseDouble(f[0]) / 3;
            squares += Math.pow(Double.parseDouble(f[1]), 2) / 3;
        }
        String[] f = lines.get(3).substring(3).split(" , ");
        assertEquals(means, Double.parseDouble(f[0]), 1e-9);
        // For example, round deviations 3, 4 and 0 give sqrt((9+16+0)/3), which is about 2.89.
        assertEquals(Math.sqrt(squares), Double.parseDouble(f[1]), 1e-9);
        assertTrue(means > 60);
    }

    @Test
    public void quadriantoReadsTheDatasetNamedWithD() throws Exception {
        Files.createDirectories(QUAD.resolve("splice"));
        Files.writeString(QUAD.resolve("splice/splice.arff"), TestData.arff(61, 60, 2, 50, 4));
        String out = Programs.run(MILlpQuadrianto.class, "-m", "nb", "-d", "splice");
        assertTrue(out, out.contains(" - splice.arff - NB_2O.resout : "));
        assertTrue(Programs.meanOfRuns(QUAD.resolve("splice/NB_2O.resout"), 10) > 70);
    }

    @Test
    public void checkFinalListsTheMissingRuns() throws Exception {
        Path dir = Path.of("/Users/user/Desktop/comparaciones/musicant/dermatology");
        Files.createDirectories(dir);
        // The folder is emptied so that the file written below is the only run found.
        try (Stream<Path> old = Files.list(dir)) {
            for (Path p : old.toList()) Files.delete(p);
        }
        // An empty file is enough to count a run as present, so this setting is left out of the
        // script.
        Files.writeString(dir.resolve("TAN_NPEM_5_50.resout"), "");
        String out = Programs.run(CheckFinal.class, "Dermatology");
        List<String> script = Files.readAllLines(dir.resolve("lanzador_faltan_Dermatology.sh"));
        // 3 models x (PEM 3 + NPEM 3 + MCEM 4 bag sizes) x 7 randomness values, less the one present
        assertEquals(209, script.stream().filter(l -> l.startsWith("java -jar SelneVo.jar ")).count());
        assertEquals(209, out.split("FALTA: ", -1).length - 1);
        assertTrue(script.contains("java -jar SelneVo.jar -m KDB -mt MCEM -mi 20 -e 2000"));
        assertFalse(script.contains("java -jar SelneVo.jar -m TAN -mt NPEM -mi 5 -e 50"));
    }
}
