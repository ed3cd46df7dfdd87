/*
 * Runs CallExample.main with a random raw audio file as the caller's microphone input and a path
 * for the callee's speaker output. The test then requires more than 16000 bytes to have been
 * played, each equal to the same position in the input. The jaudio properties are cleared even
 * when main throws, so later tests in the same JVM do not see them.
 */
package cnrg.itx.example;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CallExampleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void callerMicrophonePlaysOnCalleeSpeaker() throws Exception {
		byte[] audio = new byte[40000];
		new Random(1).nextBytes(audio);
		File in = tmp.newFile("in.raw"), out = new File(tmp.getRoot(), "out.raw");
		Files.write(in.toPath(), audio);
		try {
			CallExample.main(new String[] { in.getPath(), out.getPath() });
		} finally {
			System.clearProperty("jaudio.in.0");
			System.clearProperty("jaudio.out.1");
		}
		byte[] played = Files.readAllBytes(out.toPath());
		assertTrue("played " + played.length, played.length > 16000);
		// Only the bytes actually played are compared, so output shorter than 40000 bytes passes
		// as long as it is an exact prefix of the input.
		assertArrayEquals(Arrays.copyOf(audio, played.length), played);
	}
}
