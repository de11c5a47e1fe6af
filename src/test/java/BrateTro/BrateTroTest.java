package BrateTro;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.Test;

import selnevo.Programs;

public class BrateTroTest {

    @Test
    public void musicantPrintsTheFractionOfRelabelledInstances() throws Exception {
        // MILlpMusicant is run with no arguments, so its data and format file are written to this
        // fixed directory.
        Path dir = Path.of("/Users/user/Desktop/musicant/ionosphere");
        Files.createDirectories(dir);
        // 120 separable rows: 34 numeric attributes that clearly give the class {0,1} at 34; a third
        // are of class 1, so each of the 3 bins the attributes are discretized into holds one class
        Random r = new Random(7);
        StringBuilder arff = new StringBuilder("@relation iono\n");
        for (int a = 0; a < 34; a++) arff.append("@attribute A").append(a).append(" numeric\n");
        arff.append("@attribute class {0,1}\n@data\n");
        for (int i = 0; i < 120; i++) {
            // i % 3 / 2 is integer division: it is 1 only when i % 3 == 2, so 40 of the 120 rows
            // are class 1 and their attributes sit near 10 instead of 0.
            for (int a = 0; a < 34; a++) arff.append(String.format("%.3f,", i % 3 / 2 * 10 + r.nextGaussian()));
            arff.append(i % 3 / 2).append("\n");
        }
        Files.writeString(dir.resolve("ionosphere.arff"), arff);
        // the first two columns are deleted, so the class stands at 32 in the data learnt from
        StringBuilder discr = new StringBuilder("[delet]0,1\n[discr]0");
        for (int a = 1; a < 32; a++) discr.append(",").append(a);
        Files.writeString(dir.resolve("ionosphere.frmt"), discr + "\n");
        // The program prints one number; trim drops the line end before parsing.
        double changed = Double.parseDouble(Programs.run(MILlpMusicant.class).trim());
        // the model is learnt on all rows, so every bag's labelling is found again: about 0 change
        assertEquals(0.0, changed, 2.0 / 120);
    }
}
