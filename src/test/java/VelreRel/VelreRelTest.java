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
        Path dir = Files.createTempDirectory("velrerel");
        Files.writeString(dir.resolve("d.arff"), TestData.arff(31, 30, 2, 40, 8));
        Programs.run(MILlpSeveralMethods.class, "-mt", "mcem", "-mi", "5", "-e", "0.75", "-c", "30",
                "-i", "d.arff", "-o", "r.resout", "-p", dir + "/");
        // 30 predictors that follow the binary class in 4 of 5 rows
        assertTrue(Programs.meanOfRuns(dir.resolve("r.resout"), 10) > 90);
    }

    @Test
    public void milPruebaRunsTwentyCrossValidations() throws Exception {
        Path dir = Path.of("/Users/researcher/Desktop/110702/NB_1000_2/2");
        Files.createDirectories(dir.resolve("NB_MCEM_30_0.75"));
        Files.writeString(dir.resolve("dataset_size_1000_1.arff"), TestData.arff(31, 30, 2, 12, 2));
        String out = Programs.run(MILprueba.class);
        Programs.meanOfRuns(dir.resolve("NB_MCEM_30_0.75/mil.resout"), 20);
        List<String> lines = Files.readAllLines(dir.resolve("NB_MCEM_30_0.75/mil.resout"));
        assertEquals(String.join("\n", lines.subList(0, 20)) + "\n", out);
        // every fold tests its own instances: the 12 rows once per run
        for (String l : lines.subList(0, 20)) {
            double hits = Double.parseDouble(l.substring(4).split("\\|")[0]) * 12 / 100;
            assertEquals(Math.rint(hits), hits, 1e-9);
        }
    }
}
