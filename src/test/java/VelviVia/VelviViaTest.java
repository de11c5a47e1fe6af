/*
 * Tests three VelviVia programs: the timing file of MILlpSeveralMethods, the launchers of
 * CreateSHs, and the tables of CreateTables. The last two tests share the fixed DIR. CreateSHs
 * writes its launchers there, and the table test writes result files into numbered subfolders of
 * it before CreateTables reads them.
 */
package VelviVia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class VelviViaTest {

    static final Path DIR = Path.of("/Users/user/Desktop/time_consuming");

    @Test
    public void timesTenRepetitionsOfTheCrossValidation() throws Exception {
        Path dir = Files.createTempDirectory("velvivia");
        // Six attributes with a binary class at index 5, over 40 rows.
        Files.writeString(dir.resolve("d.arff"), TestData.arff(6, 5, 2, 40, 3));
        Programs.run(MILlpSeveralMethods.class, "-m", "tan", "-mt", "npem", "-mi", "3", "-e", "0.4", "-c", "5",
                "-i", "d.arff", "-o", "t.resout", "-p", dir + "/");
        List<String> lines = Files.readAllLines(dir.resolve("t.resout"));
        // Ten run lines and the mean line.
        assertEquals(11, lines.size());
        long sum = 0;
        for (int r = 0; r < 10; r++) {
            assertEquals(String.format("[%02d]", r + 1), lines.get(r).substring(0, 4));
            // The run values are parsed as whole numbers.
            sum += Long.parseLong(lines.get(r).substring(4));
        }
        // The mean field is the integer quotient: a sum of 123 would give [--]12.
        assertEquals("[--]" + sum / 10, lines.get(10).split("\\|")[0]);
    }

    @Test
    public void writesTheLaunchersOfBothStudies() throws Exception {
        Files.createDirectories(DIR);
        Programs.run(CreateSHs.class);
        List<String> entr = Files.readAllLines(DIR.resolve("lanzador_entr.sh"));
        List<String> mi = Files.readAllLines(DIR.resolve("lanzador_mi.sh"));
        // 450 and 540 java lines, and each list holds one exact command.
        assertEquals(5 * 10 * 9, entr.stream().filter(l -> l.startsWith("java -jar")).count());
        assertEquals(10 * 9 * 6, mi.stream().filter(l -> l.startsWith("java -jar")).count());
        assertTrue(entr.contains("java -jar -Xmx256m SelneVo.jar -m TAN -mt MCEM -mi 10 -e 0.2 -i 3/dataset_size_100_1.arff -o 3/entr_TAN_MCEM_0.2.resout"));
        assertTrue(mi.contains("java -jar -Xmx256m SelneVo.jar -m KDB -mt NPEM -mi 15 -e 0.4 -i 9/dataset_size_100_1.arff -o 9/mi_KDB_NPEM_15.resout"));
    }

    @Test
    public void tablesAverageTheTimesOverTheFolders() throws Exception {
        for (int l = 0; l < 2; l++) {
            Files.createDirectories(DIR.resolve("" + l));
            StringBuilder sb = new StringBuilder();
            for (int r = 1; r <= 10; r++) sb.append(String.format("[%02d]%d\n", r, r * 10 + l * 100));
            sb.append("[--]").append(55 + l * 100).append("|28\n");
            Files.writeString(DIR.resolve(l + "/mi_NB_PEM_3.resout"), sb.toString());
        }
        // Removes result files left in folders 2 to 9, so only folders 0 and 1 are averaged.
        for (int l = 2; l < 10; l++) new File(DIR.toFile(), l + "/mi_NB_PEM_3.resout").delete();
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(DIR.resolve("mi.txt"));
        assertEquals("PEM NB: ", table.get(0));
        // 105 is the mean of the two folder means 55 and 155, and 50 their population deviation.
        assertEquals("105,50", table.get(1));
        List<String> tableB = Files.readAllLines(DIR.resolve("mib.txt"));
        // the 20 times 10..100 and 110..200: mean 105, population sd 57
        assertEquals("105,57", tableB.get(1));
    }
}
