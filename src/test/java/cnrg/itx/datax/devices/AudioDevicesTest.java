/*
 * Tests run microphone and speaker devices inside Channels: recorded audio comes from temporary
 * files named by the jaudio.in.N system properties, and playback is written to the file named by
 * jaudio.out.N. The helper speech writes a fixed byte pattern and sets a property to point at it.
 * waitFor polls until a condition holds, and holds looks for that pattern as one unbroken run in
 * whatever came out. The tests share these JVM-wide properties, so each test sets the ones it
 * reads before it opens a device.
 */
package cnrg.itx.datax.devices;

import static org.junit.Assert.*;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.jaudio.JAudioDevice;
import cnrg.itx.datax.jaudio.JAudioException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.Test;

/**
 * Microphone and speaker through the jaudio stand-in, which records device N from the file
 * named by jaudio.in.N and plays into the file named by jaudio.out.N.
 */
public class AudioDevicesTest
{
	/** Writes 640 bytes of speech (no byte is silence) to a new file named by the property. */
	private static byte[] speech(String property, int seed) throws Exception
	{
		byte[] b = new byte[640];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) ((i * seed) % 100);
		File f = File.createTempFile("jaudio", ".in");
		f.deleteOnExit();
		Files.write(f.toPath(), b);
		System.setProperty(property, f.getPath());
		return b;
	}

	/** Waits up to five seconds for the condition to hold. */
	private static boolean waitFor(Callable<Boolean> c) throws Exception
	{
		// The sleep sits in the loop update, so it runs only after a failed check: 100 checks 50
		// ms apart is about five seconds.
		for (int t = 0; t < 100; t++, Thread.sleep(50))
			if (c.call())
				return true;
		return false;
	}

	/** Whether the bytes b appear in a row in the bytes in. */
	private static boolean holds(byte[] in, byte[] b) throws Exception
	{
		// ISO-8859-1 maps each byte to exactly one char, so a substring match is a byte-run match;
		// a multi-byte charset could alter or merge bytes.
		return new String(in, "ISO-8859-1").contains(new String(b, "ISO-8859-1"));
	}

	@Test
	public void testMicrophoneToSpeakerOverNetwork() throws Exception
	{
		byte[] b = speech("jaudio.in.0", 7);
		File played = File.createTempFile("jaudio", ".out");
		played.deleteOnExit();
		System.setProperty("jaudio.out.0", played.getPath());

		// The in channel feeds network input to the speaker, and the out channel sends the
		// microphone to the network; each is given the other's properties before either opens, so
		// each side knows where to send.
		Channel in = new Channel();
		in.setSource(new NetworkSource(in, 64));
		in.addDestination(new SpeakerDestination());
		Channel out = new Channel();
		out.setSource(new MicrophoneSource(out));
		out.addDestination(new NetworkDestination());
		out.setPeerProperties(in.getProperties());
		in.setPeerProperties(out.getProperties());
		in.open();
		out.open();
		try {
			// The played file may hold other bytes around the speech, so the test looks for the
			// speech anywhere in it, not for an exact match.
			assertTrue(waitFor(() -> holds(Files.readAllBytes(played.toPath()), b)));
		} finally {
			out.close();
			in.close();
			System.clearProperty("jaudio.out.0");
		}
	}

	@Test
	public void testMicrophoneClosedAtOnceLeavesNoThread() throws Exception
	{
		speech("jaudio.in.0", 7);
		// Ten open-then-close cycles with no pause between them; afterwards no live thread may
		// have any MicrophoneSource frame on its stack.
		for (int i = 0; i < 10; i++) {
			Channel c = new Channel();
			c.setSource(new MicrophoneSource(c));
			c.addDestination(new StreamDestination(new ByteArrayOutputStream()));
			c.open();
			c.close();
		}
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				assertFalse(e.toString(), e.getClassName().equals(MicrophoneSource.class.getName()));
	}

	@Test
	public void testSecondMicrophoneOpensNextDevice() throws Exception
	{
		speech("jaudio.in.0", 7);
		// Device 1 gets a pattern with seed 3, unlike device 0's seed 7, so bytes heard from the
		// second microphone show which device it opened.
		byte[] b = speech("jaudio.in.1", 3);
		Channel first = new Channel();
		// This microphone belongs to no open channel, but it is created first; closing it at the
		// end lets a later test open device 0.
		MicrophoneSource m = new MicrophoneSource(first);
		Channel second = new Channel();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		second.setSource(new MicrophoneSource(second));
		second.addDestination(new StreamDestination(heard));
		second.open();
		try {
			assertTrue(waitFor(() -> holds(heard.toByteArray(), b)));
		} finally {
			second.close();
			m.close();
		}
	}

	@Test
	public void testFailedOpenLeavesDeviceFree() throws Exception
	{
		// The file sits in a folder that does not exist, so opening device 1 for input must fail.
		System.setProperty("jaudio.in.1", new File("no-such-folder", "in.raw").getPath());
		try {
			new JAudioDevice(1, JAudioDevice.INPUT).close();
			fail("a recording file that is not there opened");
		} catch (JAudioException e) {
		}
		// With a real recording file in place, device 1 must open again, which shows the failed
		// attempt did not leave it held.
		speech("jaudio.in.1", 3);
		new JAudioDevice(1, JAudioDevice.INPUT).close();
	}

	@Test(expected = DataException.class)
	public void testSpeakerRefusesPacketNotOfSampleSize() throws Exception
	{
		SpeakerDestination s = new SpeakerDestination();
		try {
			// One byte more than SAMPLE_SIZE must raise DataException, and the finally block
			// closes the speaker even then.
			s.write(new byte[SpeakerDestination.SAMPLE_SIZE + 1]);
		} finally {
			s.close();
		}
	}

	@Test
	public void testMutedMicrophoneSendsNothing() throws Exception
	{
		speech("jaudio.in.0", 7);
		Channel c = new Channel();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		MicrophoneSource m = new MicrophoneSource(c);
		c.setSource(m);
		c.addDestination(new StreamDestination(heard));
		// The microphone is muted before the channel opens, so no sample could slip out between
		// open and mute.
		m.mute(true);
		c.open();
		// Recording goes on while muted: wait until it has taken the 640 bytes of speech.
		assertTrue(waitFor(() -> {
			// The test treats the last space-separated token of the statistics text as the count
			// of bytes recorded; 640 means the whole speech file was read while muted.
			String s = m.getStatistics().toString().trim();
			return s.length() > 0 && Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1)) >= 640;
		}));
		c.close();
		assertEquals(0, heard.size());
	}
}
