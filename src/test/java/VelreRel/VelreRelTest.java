package VelreRel;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class VelreRelTest {

    @Test
    public void severalMethodsRunsMcemTenTimes() throws Exception {
        // The file and the program's output live in this temporary folder, passed to the program
        // through -p.
        Path dir = Files.createTempDirectory("velrerel");
        // 31 attributes, with the binary class at X30, over 40 rows and seed 8. Rows alternate
        // between class 0 and class 1.
        Files.writeString(dir.resolve("d.arff"), TestData.arff(31, 30, 2, 40, 8));
        Programs.run(MILlpSeveralMethods.class, "-mt", "mcem", "-mi", "5", "-e", "0.75", "-c", "30",
                "-i", "d.arff", "-o", "r.resout", "-p", dir + "/");
        // 30 predictors that follow the binary class in 4 of 5 rows
        assertTrue(Programs.meanOfRuns(dir.resolve("r.resout"), 10) > 90);
    }

    @Test
    public void milPruebaRunsTwentyCrossValidations() throws Exception {
        // MILprueba is run with no arguments, so its input and output folders sit under this fixed
        // path.
        Path dir = Path.of("/Users/researcher/Desktop/110702/NB_1000_2/2");
        // The program writes mil.resout into this subfolder, so the subfolder must exist before
        // the run.
        Files.createDirectories(dir.resolve("NB_MCEM_30_0.75"));
        // 62 rows, one in 10 of class 1, whose 30 predictors all copy the class: the model gets
        // confident, and a sampler that keeps a positive bag's random labels (its chain underflowed)
        // ends far from 100%
        StringBuilder arff = new StringBuilder("@relation test\n");
        for (int a = 0; a < 31; a++) arff.append("@attribute X").append(a).append(" {0,1}\n");
        arff.append("@data\n");
        // i % 10 / 9 is 1 only when i % 10 == 9. That makes rows 9, 19, ..., 59 of class 1: 6 of
        // the 62.
        for (int i = 0; i < 62; i++) arff.append((i % 10 / 9 + ",").repeat(30)).append(i % 10 / 9).append("\n");
        Files.writeString(dir.resolve("dataset_size_1000_1.arff"), arff);
        String out = Programs.run(MILprueba.class);
        assertTrue(out, Programs.meanOfRuns(dir.resolve("NB_MCEM_30_0.75/mil.resout"), 20) > 95);
        List<String> lines = Files.readAllLines(dir.resolve("NB_MCEM_30_0.75/mil.resout"));
        // What the program prints must match the first 20 result lines, each ending in a newline.
        assertEquals(String.join("\n", lines.subList(0, 20)) + "\n", out);
        // every fold tests its own instances: the 62 rows once per run
        for (String l : lines.subList(0, 20)) {
            // substring(4) drops the "[NN]" tag, and the rest is an accuracy in percent. For
            // example, 50 gives 31 hits of 62, which must be a whole number.
            double hits = Double.parseDouble(l.substring(4).split("\\|")[0]) * 62 / 100;
            assertEquals(Math.rint(hits), hits, 1e-9);
        }
    }
}
