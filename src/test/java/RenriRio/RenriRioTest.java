package RenriRio;

import static org.junit.Assert.*;
import static selnevo.Programs.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class RenriRioTest {

    /**
     * CreateSHs, CheckFinal and the table programs read and write under this fixed folder, so
     * files written by one test stay for the others.
     */
    static final Path ROOT = Path.of("/Users/researcher/Desktop/structEM");

    @Test
    public void musicantRunsTheDecisionTree() throws Exception {
        Path dir = Path.of("/Users/exampleuser/Desktop/musicantStructEM/ionosphere");
        write(dir.resolve("ionosphere.arff"), TestData.numeric(80, 3));
        // no -mt, so the decision tree runs
        String out = Programs.run(MILlpMusicant.class, "-mi", "4", "-e", "0.5", "-i", "ionosphere", "-c", "34");
        // the tree learns from the labels of each node's chosen split (about 79%), not of its
        // last split tried (about 66%)
        double mean = Programs.meanOfRuns(dir.resolve("ionosphere_DT_4_0.5.resout"), 10);
        String[] summary = Files.readAllLines(dir.resolve("ionosphere_DT_4_0.5.resout")).get(10).substring(4).split("\\|");
        // The program prints the same two summary fields after [--], so the printed line and the
        // file must agree.
        assertTrue(out.contains("[--]" + summary[0] + "|" + summary[1]) && mean > 72.5);
    }

    @Test
    public void createSHsWritesThePmemLauncher() throws Exception {
        Files.createDirectories(ROOT);
        Programs.run(CreateSHs.class);
        List<String> sh = Files.readAllLines(ROOT.resolve("lanzador_PMEM.sh"));
        // 3 datasets x 3 models x bag sizes 3, 7, 15, 30, 50 x 4 entropies
        assertEquals(180, sh.stream().filter(l -> l.startsWith("java -jar")).count());
        int i = sh.indexOf("java -jar -Xmx1024m SelneVo.jar -m TAN -mt PMEM -mi 15 -e 0.5 -i bcw -c 10");
        assertEquals("echo -m TAN -mt PMEM -mi 15 -e 0.5 -i bcw -c 10", sh.get(i + 1));
    }

    @Test
    public void checkFinalListsTheIncompleteRuns() throws Exception {
        // The PMEM file ends with its [--] summary and counts as finished. The MCEM file holds
        // only a run line and must be relaunched.
        write(ROOT.resolve("bcw/bcw_MB_PMEM_50_0.75.resout"), "[01]90.0|5\n[--]90.0|0.0|5|0\n");
        write(ROOT.resolve("bcw/bcw_MB_MCEM_50_0.75.resout"), "[01]90.0|5\n");
        // a blank line does not stop the scan; the summary after it marks the run finished
        write(ROOT.resolve("ionosphere/ionosphere_NB_PEM_3_0.0.resout"), "\n[--]90.0|0.0|5|0\n");
        String out = Programs.run(CheckFinal.class);
        List<String> sh = Files.readAllLines(ROOT.resolve("lanzador_faltan.sh"));
        assertEquals(out.split("FALTA").length - 1, sh.stream().filter(l -> l.startsWith("java -jar")).count());
        assertFalse(sh.contains("echo bcw/bcw_MB_PMEM_50_0.75.resout"));
        assertFalse(sh.contains("echo ionosphere/ionosphere_NB_PEM_3_0.0.resout"));
        int i = sh.indexOf("echo bcw/bcw_MB_MCEM_50_0.75.resout");
        assertEquals("java -jar -Xmx2048m SelneVo.jar -m MB -mt MCEM -mi 50 -e 0.75 -i bcw -c 10", sh.get(i - 1));
    }

    @Test
    public void createTablesAndGraphicsReadTheSummaries() throws Exception {
        // a blank line in the first results file read must not cut the tables short
        write(ROOT.resolve("bcw/bcw_NB_PEM_3_0.0.resout"), "\n[--]70.0|1.0|5|0\n");
        write(ROOT.resolve("dermatology/dermatology_KDB_PMEM_30_0.25.resout"), "[01]90.0|5\n[--]88.123|1.5|5|0\n");
        write(ROOT.resolve("dermatology/dermatology_DT_30_0.25.resout"), "[01]60.0|5\n[--]60.0|2.0|5|0\n");
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(ROOT.resolve("tabular_dermatology.tex"));
        // second table: PMEM's KDB row, then DT; mi 30, e 0.25 is the 2nd cell
        String none = " & -- $\\pm$ --";
        // Counting from the end, the KDB row of the second table is fifth last and the DT row
        // third last. Of the seven cells only the second holds a value, with 88.123 shown as
        // 88.12.
        assertEquals(" & KDB" + none + " & $88.12 \\pm 1.5$" + none.repeat(6) + " \\\\", table.get(table.size() - 5));
        assertEquals("\\multicolumn{2}{|l|}{DT}" + none + " & $60 \\pm 2$" + none.repeat(6) + " \\\\",
                table.get(table.size() - 3));
        // a run cut off before its summary line is missing (-1,-1), not 0, 0
        write(ROOT.resolve("dermatology/dermatology_KDB_MCEM_30_0.25.resout"), "[01]90.0|5\n");
        Programs.run(CreateTablesGraphics.class);
        List<String> tab = Files.readAllLines(ROOT.resolve("tab_dermatology.txt"));
        assertEquals(20, tab.size());
        assertEquals("30_0.25,-1,-1,-1,-1,-1,-1,88.12, 1.5,60, 2", tab.get(13));
    }
}
