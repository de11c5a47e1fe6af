package DorriZa;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DorriZaTest {

    /** Starts Prueba with the generator behind Math.random seeded by args[0], so a run repeats */
    public static class Seeded {
        public static void main(String[] args) throws Exception {
            // The holder class is internal to java.base, so the child JVM needs --add-opens
            // java.base/java.lang; seeding its shared Random makes every Math.random call in
            // Prueba repeat.
            Field f = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
            f.setAccessible(true);
            ((Random) f.get(null)).setSeed(Long.parseLong(args[0]));
            Prueba.main(new String[] { "-mi", "2" });
        }
    }

    /**
     * With seed 7 the first sample with positives holds only positives; the run must still
     * process bags and end with FIN (a run that hangs fails after 60 seconds).
     */
    @Test
    public void narrowsTheCandidateFramesUntilTheStopCondition() throws Exception {
        File out = File.createTempFile("dorriza", ".txt");
        out.deleteOnExit();
        // A separate JVM lets the open-module flag apply and lets a hung run be killed; it gets
        // the test's own class path, and stderr is merged so stack traces show in the asserted
        // text.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                Seeded.class.getName(), "7").redirectErrorStream(true).redirectOutput(out).start();
        // waitFor returns false on timeout; the process is then killed so it cannot outlive the
        // test, and its partial output still shows in the failure message.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String text = new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, ended);
        assertTrue(text, text.startsWith("2\n")); // both points of the first sample are positive
        assertTrue(text, text.contains("\n0 - Numero de posibles separaciones: "));
        assertTrue(text, text.endsWith("FIN\n"));
    }
}
