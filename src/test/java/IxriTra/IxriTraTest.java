package IxriTra;

import static org.junit.Assert.*;
import static selnevo.Programs.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import selnevo.Programs;
import selnevo.TestData;

public class IxriTraTest {

    static final Path ROOT = Path.of("/Users/jdoe/Desktop/comparaciones/musicantStructEMb");

    @Test
    public void musicantRunsTheDecisionTreeLineOfTheLauncher() throws Exception {
        Path dir = Path.of("/Users/user/Desktop/comparaciones/musicantStructEMb/ionosphere");
        write(dir.resolve("ionosphere.arff"), TestData.numeric(80, 3));
        // Deleted first so the next check proves this run wrote no KDB result.
        Files.deleteIfExists(dir.resolve("ionosphere_KDB_MCEM_4_0.5.resout"));
        // no -m or -mt, as in lanzador_musi.sh, so the decision tree runs
        String out = Programs.run(MILlpMusicant.class, "-mi", "4", "-e", "0.5", "-i", "ionosphere", "-c", "34");
        assertFalse(Files.exists(dir.resolve("ionosphere_KDB_MCEM_4_0.5.resout")));
        // the tree learns from the labels of each node's chosen split (about 79%), not of its
        // last split tried (about 66%)
        assertTrue(Programs.meanOfRuns(dir.resolve("ionosphere_DT_4_0.5.resout"), 10) > 72.5);
        String[] summary = Files.readAllLines(dir.resolve("ionosphere_DT_4_0.5.resout")).get(10).substring(4).split("\\|");
        // The console output holds the same mean and sd after a dashed prefix.
        assertTrue(out.contains("------------------[]" + summary[0] + "|" + summary[1]));
    }

    @Test
    public void createMusicantSHsWritesBothLaunchers() throws Exception {
        Files.createDirectories(ROOT);
        Programs.run(CreateMusicantSHs.class);
        List<String> mios = Files.readAllLines(ROOT.resolve("lanzador_mios.sh"));
        List<String> musi = Files.readAllLines(ROOT.resolve("lanzador_musi.sh"));
        // 3 datasets x 3 models x (3+3+5 bag sizes) x 4 entropies; 3 x 5 x 4 without model
        assertEquals(396, mios.stream().filter(l -> l.startsWith("java -jar")).count());
        assertEquals(60, musi.stream().filter(l -> l.startsWith("java -jar")).count());
        assertTrue(mios.contains("java -jar SelneVo.jar -m KDB -mt MCEM -mi 50 -e 0.75 -i bcw -c 10"));
        // PEM has no bag size 30.
        assertFalse(mios.contains("java -jar SelneVo.jar -m KDB -mt PEM -mi 30 -e 0.75 -i bcw -c 10"));
        // The double space is where the absent -m and -mt would stand.
        assertTrue(musi.contains("java -jar SelneVo.jar  -mi 30 -e 0.25 -i dermatology -c 34"));
    }

    @Test
    public void createTablesReadsTheSummaries() throws Exception {
        // 81.256 must show as 81.26 in the table.
        write(ROOT.resolve("bcw/bcw_TAN_NPEM_7_0.5.resout"), "[01]80.0|5\n[--]81.256|2.5|5|0\n");
        write(ROOT.resolve("bcw/bcw_DT_50_0.0.resout"), "[01]70.0|5\n[--]70.5|1.0|5|0\n");
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(ROOT.resolve("tabular_bcw.tex"));
        String row = table.stream().filter(l -> l.startsWith(" & TAN")).findFirst().get();
        // the second row group is NPEM; its TAN row has the mi 7, e 0.5 cell 7th
        row = table.get(table.indexOf(row) + 6);
        assertEquals(" & TAN & -- & -- & -- & -- & -- & -- & $81.26$ & -- & -- & -- & -- & -- \\\\", row);
        // The DT row is third from the end and has a shorter set of cells than the learner rows.
        assertEquals("\\multicolumn{2}{|l|}{DT} & -- & -- & -- & -- & $70.5$ & -- & -- & -- \\\\", table.get(table.size() - 3));
    }

    @Test
    public void createTablesSkipsABlankLine() throws Exception {
        write(ROOT.resolve("dermatology/dermatology_NB_PEM_3_0.0.resout"), "[01]80.0|5\n\n[--]75.5|2.5|5|0\n");
        // own JVM: a run reassigns the static method and mi lists
        Programs.runJvm(CreateTables.class);
        List<String> table = Files.readAllLines(ROOT.resolve("tabular_dermatology.tex"));
        // The blank line between run and summary is skipped, so 75.5 is still read.
        assertTrue(table.get(6).startsWith("\\multirow{3}{*}{\\verttext{PEM}} & NB & $75.5$ & "));
        assertEquals("\\end{tabular}", table.get(table.size() - 1));
    }
}
