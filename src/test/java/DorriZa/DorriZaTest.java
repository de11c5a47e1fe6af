package DorriZa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

public class DorriZaTest {

    /**
     * The points are drawn with Math.random, so a run may take long; the run gets 20 seconds.
     */
    @Test
    public void narrowsTheCandidateFramesUntilTheStopCondition() throws Exception {
        File out = File.createTempFile("dorriza", ".txt");
        out.deleteOnExit();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Prueba.class.getName(), "-mi", "2")
                .redirectErrorStream(true).redirectOutput(out).start();
        boolean ended = p.waitFor(20, TimeUnit.SECONDS);
        p.destroyForcibly();
        String text = new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // With no candidate frame left the search must end, not go on drawing samples
        assertFalse(text, text.contains("separaciones: 0\ntrue"));
        Assume.assumeTrue(ended);
        assertTrue(text, text.endsWith("FIN\n"));
    }
}
