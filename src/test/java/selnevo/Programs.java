package selnevo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Runs the programs' mains the way the README starts them, and returns what they print. */
public class Programs {

    /** Writes text to file, creating its folders first (the programs read from hard-coded folders) */
    public static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** Runs the main in this JVM; returns what it printed on System.out and System.err */
    public static String run(Class<?> program, String... args) throws Exception {
        // Only a public static main(String[]) can be found and invoked here.
        Method main = program.getMethod("main", String[].class);
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, with the same UTF-8 encoding used to decode the buffer at the end.
        PrintStream capture = new PrintStream(buffer, true, "UTF-8");
        System.setOut(capture);
        // Both streams go into one buffer, so the returned text interleaves out and err in print
        // order.
        System.setErr(capture);
        try {
            // The cast passes the array as the single argument instead of spreading it as varargs.
            // Anything main throws arrives wrapped in InvocationTargetException.
            main.invoke(null, (Object) args);
        } finally {
            // These are restored in finally, so a failing main leaves later tests printing to the
            // real console.
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString("UTF-8");
    }

    /** Runs the main in its own JVM (for programs that end with System.exit); returns its output */
    public static String runJvm(Class<?> program, String... args) throws Exception {
        // The child uses this JVM's java binary and class path. The exports open the JDK's
        // internal XML packages to classpath code.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.parsers=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), program.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout. The whole stream is read before waitFor, so the child
        // never blocks on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return output;
    }

    /**
     * Checks a result file of runs: a line [NN]value|... a run (NN = 01, 02, ...), then the
     * [--]mean|... line, whose mean must be that of the values; returns the mean
     */
    public static double meanOfRuns(Path file, int runs) throws Exception {
        List<String> lines = Files.readAllLines(file);
        assertEquals(runs + 1, lines.size());
        double sum = 0;
        for (int r = 0; r < runs; r++) {
            assertEquals(String.format("[%02d]", r + 1), lines.get(r).substring(0, 4));
            sum += Double.parseDouble(lines.get(r).substring(4).split("\\|")[0]);
        }
        assertEquals("[--]", lines.get(runs).substring(0, 4));
        // The [--] value must equal the computed mean within 1e-9.
        assertEquals(sum / runs, Double.parseDouble(lines.get(runs).substring(4).split("\\|")[0]), 1e-9);
        return sum / runs;
    }
}
