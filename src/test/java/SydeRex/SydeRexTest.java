/*
 * Runs the three Musicant label-proportion programs on synthetic ARFF data, then runs the
 * CheckFinal and CreateTables report tools on fixed folders. arff builds data whose predictors
 * track the class, and musicant runs a program in a temporary folder that is passed as -p, then
 * returns the mean of the ten runs in the named result file. The last two tests plant empty or
 * partial result files, then check which runs the written script relaunches and what the LaTeX
 * table shows.
 */
package SydeRex;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.Test;

import selnevo.Programs;

public class SydeRexTest {

    /**
     * ARFF text with a class {2,4} at classIndex; attributes listed in numeric are numbers around
     * 5 * class, the others are {0,1} following the class in 4 of 5 rows
     */
    static String arff(int nAtts, int classIndex, int rows, List<Integer> numeric) {
        // A fixed seed makes the data, and therefore the accuracies checked against 80, the same
        // on every run.
        Random r = new Random(5);
        StringBuilder sb = new StringBuilder("@relation t\n");
        for (int a = 0; a < nAtts; a++)
            sb.append("@attribute A").append(a).append(a == classIndex ? " {2,4}\n" : numeric.contains(a) ? " numeric\n" : " {0,1}\n");
        sb.append("@data\n");
        for (int i = 0; i < rows; i++) {
            // Rows alternate between class 2 (even rows) and class 4 (odd rows), so 40 rows give
            // 20 of each.
            int c = i % 2;
            for (int a = 0; a < nAtts; a++) {
                String v = a == classIndex ? (c == 0 ? "2" : "4")
                        : numeric.contains(a) ? String.format("%.2f", 5 * c + r.nextGaussian() * 2)
                        : "" + (r.nextInt(5) == 0 ? 1 - c : c);
                sb.append(a > 0 ? "," : "").append(v);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    static List<Integer> range(int from, int to) {
        // Yields to - from consecutive integers starting at from; for example, range(0, 10) is
        // 0..9, which leaves the class at 10 categorical.
        return Stream.iterate(from, a -> a + 1).limit(to - from).toList();
    }

    /** Runs a Musicant main in a new folder on the ARFF; checks the R1 file res and returns its mean */
    static double musicant(Class<?> program, String file, String arff, String res, String... args) throws Exception {
        Path dir = Files.createTempDirectory("syderex");
        Files.writeString(dir.resolve(file), arff);
        // The folder is appended with a trailing slash after the caller's own arguments, so the
        // program finds the ARFF there and writes its result file next to it.
        String[] all = Stream.concat(Stream.of(args), Stream.of("-p", dir + "/")).toArray(String[]::new);
        assertTrue(Programs.run(program, all).contains(" - " + file + " - " + res + " : "));
        return Programs.meanOfRuns(dir.resolve(res), 10);
    }

    @Test
    public void musicantCancerDropsTheIdAndLearns() throws Exception {
        // the id column 0 is numeric and left out of the discretized 0..8, so it must be removed
        assertTrue(musicant(MILlpMusicantCancer.class, "breast-cancer-wisconsin.arff", arff(11, 10, 40, range(0, 10)),
                "TAN_PEM_5_25.resout", "-m", "tan", "-mt", "pem", "-mi", "5", "-e", "25") > 80);
    }

    @Test
    public void musicantDermatologyLearns() throws Exception {
        // No arguments are passed here, and the test expects the output in NB_NPEM_2_0.resout.
        assertTrue(musicant(MILlpMusicantDermatology.class, "dermatologyBin.arff", arff(35, 34, 40, List.of(33)),
                "NB_NPEM_2_0.resout") > 80);
    }

    @Test
    public void musicantIonosphereLearns() throws Exception {
        assertTrue(musicant(MILlpMusicantIonosphere.class, "ionosphere.arff", arff(35, 34, 40, range(0, 34)),
                "NB_MCEM_10_200.resout", "-mt", "mcem", "-mi", "10", "-e", "200") > 80);
    }

    @Test
    public void checkFinalListsTheMissingRuns() throws Exception {
        Path dir = Path.of("/Users/usuario/Desktop/comparaciones/musicant/WBC");
        Files.createDirectories(dir);
        // Emptying the folder first means that only the two files written below count as finished
        // runs.
        try (Stream<Path> old = Files.list(dir)) {
            for (Path p : old.toList()) Files.delete(p);
        }
        Files.writeString(dir.resolve("NB_PEM_2_0.resout"), "");
        Files.writeString(dir.resolve("KDB_MCEM_20_2000.resout"), "");
        String out = Programs.run(CheckFinal.class, "wbc");
        List<String> script = Files.readAllLines(dir.resolve("lanzador_faltan_wbc.sh"));
        // 3 models x (PEM 3 + NPEM 3 + MCEM 4 bag sizes) x 7 randomness values, less the two present
        assertEquals(208, script.stream().filter(l -> l.startsWith("java -jar SelneVo.jar ")).count());
        // With a limit of -1, split keeps trailing empty pieces, so each "FALTA: " is counted even
        // at the end of the output, and the count is the number of pieces minus one.
        assertEquals(208, out.split("FALTA: ", -1).length - 1);
        assertTrue(script.contains("java -jar SelneVo.jar -m NB -mt PEM -mi 2 -e 25"));
        // Presence is checked per exact file name: NB_PEM_2_0 exists, so it is not relaunched,
        // while NB_PEM_2_25 is.
        assertFalse(script.contains("java -jar SelneVo.jar -m NB -mt PEM -mi 2 -e 0"));
        // The trailing newline makes this an exact-name check, so a longer name that merely starts
        // with KDB_MCEM_20_2000 would not satisfy it.
        assertFalse(out.contains("FALTA: KDB_MCEM_20_2000\n"));
    }

    @Test
    public void createTablesShowsTheSummaryAccuracies() throws Exception {
        Path root = Path.of("/Users/usuario/Desktop/comparaciones/musicantStructEM");
        Files.createDirectories(root.resolve("bcw"));
        Files.writeString(root.resolve("bcw/bcw_TAN_MCEM_20_2000.resout"), "[01]90.0|5\n[--]87.346|1.0|5|0\n");
        Files.writeString(root.resolve("bcw/bcw_TAN_MCEM_20_500.resout"), "[01]90.0|5\n");
        Programs.run(CreateTables.class);
        List<String> table = Files.readAllLines(root.resolve("tabular_bcw.tex"));
        // MCEM, TAN, bag size 20: 500 has no [--] line, 2000 holds 87.346 %
        assertTrue(table.contains(" &  & 20 & -- & -- & -- & -- & -- & $0$ & $0.87$ \\\\"));
        assertEquals("\\end{tabular}", table.get(table.size() - 1));
        assertTrue(Files.exists(root.resolve("tabular_dermatology.tex")));
    }
}
