package RenriRio;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selnevo.Programs;

public class RenriRioTest {

    static final Path ROOT = Path.of("/Users/researcher/Desktop/structEM");

    static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    public void musicantRunsTheLauncherLine() throws Exception {
        Path dir = Path.of("/Users/exampleuser/Desktop/musicantStructEM/ionosphere");
        // 20 rows of 34 numeric attributes around the class value and the class {0,1} at 34
        Random r = new Random(9);
        StringBuilder arff = new StringBuilder("@relation iono\n");
        StringBuilder discr = new StringBuilder("[discr]0");
        for (int a = 0; a < 34; a++) arff.append("@attribute A").append(a).append(" numeric\n");
        for (int a = 1; a < 34; a++) discr.append(",").append(a);
        arff.append("@attribute class {0,1}\n@data\n");
        for (int i = 0; i < 20; i++) {
            for (int a = 0; a < 34; a++) arff.append(String.format("%.3f,", i % 2 + 0.7 * r.nextGaussian()));
            arff.append(i % 2).append("\n");
        }
        write(dir.resolve("ionosphere.arff"), arff.toString());
        write(dir.resolve("ionosphere.frmt"), discr + "\n");
        String out = Programs.run(MILlpMusicant.class, "-m", "NB", "-mt", "PMEM", "-mi", "3", "-e", "0.25",
                "-i", "ionosphere", "-c", "34");
        List<String> lines = Files.readAllLines(dir.resolve("ionosphere_NB_PMEM_3_0.25.resout"));
        assertEquals(11, lines.size());
        double sum = 0;
        for (int i = 0; i < 10; i++) {
            assertEquals(String.format("[%02d]", i + 1), lines.get(i).substring(0, 4));
            sum += Double.parseDouble(lines.get(i).substring(4).split("\\|")[0]);
        }
        String[] summary = lines.get(10).substring(4).split("\\|");
        assertEquals(sum / 10, Double.parseDouble(summary[0]), 1e-9);
        assertTrue(out.contains("[--]" + summary[0] + "|" + summary[1]) && sum / 10 > 80);
    }

    @Test
    public void createSHsWritesThePmemLauncher() throws Exception {
        Files.createDirectories(ROOT);
        Programs.run(CreateSHs.class);
        List<String> sh = Files.readAllLines(ROOT.resolve("lanzador_PMEM.sh"));
        // 3 datasets x 3 models x bag sizes 3, 7, 15 x 4 entropies
        assertEquals(108, sh.stream().filter(l -> l.startsWith("java -jar")).count());
        int i = sh.indexOf("java -jar -Xmx1024m SelneVo.jar -m TAN -mt PMEM -mi 15 -e 0.5 -i bcw -c 10");
        assertEquals("echo -m TAN -mt PMEM -mi 15 -e 0.5 -i bcw -c 10", sh.get(i + 1));
    }

    @Test
    public void checkFinalListsTheIncompleteRuns() throws Exception {
        write(ROOT.resolve("bcw/bcw_MB_PMEM_50_0.75.resout"), "[01]90.0|5\n[--]90.0|0.0|5|0\n");
        write(ROOT.resolve("bcw/bcw_MB_MCEM_50_0.75.resout"), "[01]90.0|5\n");
        String out = Programs.run(CheckFinal.class);
        List<String> sh = Files.readAllLines(ROOT.resolve("lanzador_faltan.sh"));
        assertEquals(out.split("FALTA").length - 1, sh.stream().filter(l -> l.startsWith("java -jar")).count());
        assertFalse(sh.contains("echo bcw/bcw_MB_PMEM_50_0.75.resout"));
        int i = sh.indexOf("echo bcw/bcw_MB_MCEM_50_0.75.resout");
        assertEquals("java -jar -Xmx2048m SelneVo.jar -m MB -mt MCEM -mi 50 -e 0.75 -i bcw -c 10", sh.get(i - 1));
    }

    @Test
    public void createTablesAndGraphicsReadTheSummaries() throws Exception {
        write(ROOT.resolve("dermatology/dermatology_KDB_PMEM_30_0.25.resout"), "[01]90.0|5\n[--]88.123|1.5|5|0\n");
        write(ROOT.resolve("dermatology/dermatology_DT_30_0.25.resout"), "[01]60.0|5\n[--]60.0|2.0|5|0\n");
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(ROOT.resolve("tabular_dermatology.tex"));
        // second table: PMEM's KDB row, then DT; mi 30, e 0.25 is the 2nd cell
        String none = " & -- $\\pm$ --";
        assertEquals(" & KDB" + none + " & $88.12 \\pm 1.5$" + none.repeat(6) + " \\\\", table.get(table.size() - 5));
        assertEquals("\\multicolumn{2}{|l|}{DT}" + none + " & $60 \\pm 2$" + none.repeat(6) + " \\\\",
                table.get(table.size() - 3));
        Programs.run(CreateTablesGraphics.class);
        List<String> tab = Files.readAllLines(ROOT.resolve("tab_dermatology.txt"));
        assertEquals(20, tab.size());
        assertEquals("30_0.25,-1,-1,-1,-1,-1,-1,88.12, 1.5,60, 2", tab.get(13));
    }
}
