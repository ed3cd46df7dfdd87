/*
 * Tests move data through Channels and Connections: stream to stream within one channel, two call
 * ends exchanging data over UDP with and without FEC, and BufferQueue putting RTP packets back in
 * order, filling a lost one from FEC copies and skipping expired ones. They also check that a
 * NetworkSource stops and closes while no datagram arrives, and that incompatible properties
 * refuse to merge. Most tests poll streams with sleeps, so they depend on timing.
 */
package cnrg.itx.datax.devices;

import static org.junit.Assert.*;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.Connection;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class DataExchangeTest {

	/**
	 * Seeding Random with n makes each length give the same bytes on every run; lengths n and n +
	 * 1 give the two directions different data.
	 */
	static byte[] data(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/** Waits until the stream holds n bytes, then a little longer for any surplus. */
	static void await(ByteArrayOutputStream out, int n) throws InterruptedException {
		// This waits up to 100 × 50 ms = 5 s for n bytes, then 300 ms more, so any extra bytes
		// also reach the array comparison.
		for (int i = 0; i < 100 && out.size() < n; i++)
			Thread.sleep(50);
		Thread.sleep(300);
	}

	@Test
	public void streamCopiedThroughChannelArrivesWhole() throws Exception {
		byte[] in = data(4100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Channel c = new Channel();
		c.setSource(new StreamSource(new ByteArrayInputStream(in), c));
		c.addDestination(new StreamDestination(out));
		c.open();
		await(out, in.length);
		assertArrayEquals(in, out.toByteArray());
		String stats = c.getStatistics().toString();
		// The trailing newline keeps the match exact, so a count such as 41000 would not match
		// 4100.
		assertTrue(stats, stats.contains("Bytes written : 4100\n"));
		assertTrue(stats, stats.contains("Bytes read : 4100\n"));
		c.close();
	}

	@Test
	public void mutedSourceMovesNothing() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Channel c = new Channel();
		StreamSource s = new StreamSource(new ByteArrayInputStream(data(800)), c);
		c.setSource(s);
		c.addDestination(new StreamDestination(out));
		// The source is muted before it opens; 400 ms later nothing must have reached the output
		// stream.
		s.mute(true);
		c.open();
		Thread.sleep(400);
		assertEquals(0, out.size());
		c.close();
	}

	/** One end of a call: a stream sent out over UDP, and what arrives written to a stream. */
	static Connection end(byte[] send, ByteArrayOutputStream received, boolean fec) throws DataException {
		// NetworkSource gets 400 and the FEC flag; received bytes go to the stream, and the out
		// channel sends the given bytes through a NetworkDestination using the same flag.
		Channel in = new Channel();
		in.setSource(new NetworkSource(in, 400, fec));
		in.addDestination(new StreamDestination(received));
		Channel out = new Channel();
		out.setSource(new StreamSource(new ByteArrayInputStream(send), out));
		out.addDestination(new NetworkDestination(fec));
		return new Connection(in, out);
	}

	void callBothWays(boolean fec, int n, boolean malformed) throws Exception {
		byte[] toB = data(n), toA = data(n + 1);
		ByteArrayOutputStream atA = new ByteArrayOutputStream(), atB = new ByteArrayOutputStream();
		Connection a = end(toB, atA, fec), b = end(toA, atB, fec);
		// a's properties are read before a is given b's, so b receives them as they were before
		// that call.
		PropertiesCollection pa = a.getProperties();
		a.setPeerProperties(b.getProperties());
		b.setPeerProperties(pa);
		// Only b's input opens first, so its port is listening before the bad datagrams are sent
		// and before a starts sending.
		b.getInputChannel().open();
		if (malformed) {
			// a short datagram and one whose FEC lengths overrun it
			int port = ((NetworkProperty) b.getProperties().getProperties().nextElement()).getPort();
			DatagramSocket ds = new DatagramSocket();
			byte[] bad = new byte[40];
			// 0x80 sets the RTP version field to 2; byte 12 is the first byte after the 12-byte
			// fixed RTP header.
			bad[0] = (byte) 0x80;
			bad[12] = 0x7f;
			// Only 5 bytes are sent, shorter than the fixed RTP header; the next send uses all 40
			// bytes.
			ds.send(new DatagramPacket(bad, 5, InetAddress.getLocalHost(), port));
			ds.send(new DatagramPacket(bad, 40, InetAddress.getLocalHost(), port));
			ds.close();
		}
		b.getOutputChannel().open();
		a.open();
		await(atB, toB.length);
		await(atA, toA.length);
		assertArrayEquals(toB, atB.toByteArray());
		assertArrayEquals(toA, atA.toByteArray());
		String stats = b.getStatistics().toString();
		// b must count exactly n bytes into its channel, so neither bad datagram may add any data.
		assertTrue(stats, stats.contains("Bytes written to channel: " + n + "\n"));
		a.close();
		b.close();
	}

	@Test
	public void audioExchangedWithFECAndRTP() throws Exception {
		callBothWays(true, 4000, true);
	}

	@Test
	public void audioExchangedRaw() throws Exception {
		callBothWays(false, 4100, false);
	}

	@Test
	public void lostDatagramRecoveredFromFECCopies() throws Exception {
		// Four samples of lengths 64 to 67 are packed with FEC into RTP datagrams, and datagram 1
		// is never put; each get must still return every sample in order, with sample 1 recovered
		// from the copies in later datagrams.
		FECBuffer fec = new FECBuffer(64);
		RTPPacketFactory rtp = new RTPPacketFactory();
		BufferQueue bq = new BufferQueue(8, 64, rtp.getSequenceNumber());
		byte[][] samples = { data(64), data(65), data(66), data(67) };
		for (int i = 0; i < samples.length; i++) {
			byte[] datagram = rtp.createRTPPacket(fec.pack(samples[i]));
			if (i != 1)
				bq.put(rtp.getRTPPacket(datagram));
		}
		for (int i = 0; i < samples.length; i++)
			assertArrayEquals("sample " + i, samples[i], bq.get());
	}

	/** A started network source in RTP mode, which no datagram reaches. */
	static NetworkSource idleSource() throws Exception {
		// Nothing ever sends to this source, so its receive loop stays idle.
		NetworkSource ns = new NetworkSource(new Channel(), 64);
		PropertiesCollection pc = new PropertiesCollection();
		pc.addProperty(new NetworkProperty(0));
		ns.setPeerProperties(pc);
		ns.start();
		return ns;
	}

	@Test
	public void idleNetworkSourceStops() throws Exception {
		NetworkSource ns = idleSource();
		// stop runs on a daemon thread, so if it hangs, the 2 s join still returns and the JVM can
		// exit.
		Thread stop = new Thread(ns::stop);
		stop.setDaemon(true);
		stop.start();
		stop.join(2000);
		try {
			assertFalse("stop waits for a datagram", stop.isAlive());
		} finally {
			ns.close();
		}
	}

	@Test
	public void closedNetworkSourceEndsItsFeeder() throws Exception {
		NetworkSource ns = idleSource();
		// The test polls up to 100 × 10 ms for the feeder thread cf to appear after start, then
		// requires it to end within 2 s of close.
		for (int i = 0; i < 100 && ns.cf == null; i++)
			Thread.sleep(10);
		ns.close();
		ns.cf.join(2000);
		assertFalse(ns.cf.isAlive());
	}

	/** A sample of 64 bytes, each its sequence. */
	static byte[] sample(int n) {
		// Filling every byte with n ties the sample to its sequence number; for example, sample(4)
		// is 64 bytes of 4.
		byte[] b = new byte[64];
		Arrays.fill(b, (byte) n);
		return b;
	}

	/** The RTP packet of sequence n stamped t, carrying samples n, n - 1 and n - 2. */
	static RTPPacket packet(int n, long t) {
		FECBuffer fec = new FECBuffer(64);
		byte[] datagram = null;
		// Packing n - 2, n - 1 and n in turn leaves the last datagram holding all three, as the
		// FEC copies.
		for (int i = n - 2; i <= n; i++)
			datagram = fec.pack(sample(i));
		RTPHeader h = new RTPHeader(1, RTPHeader.PCMA_8000);
		h.setSequence((short) n);
		// Both the sequence and the millisecond timestamp are cut to the RTP header's field
		// widths.
		h.setTimeStamp((int) t);
		return new RTPPacket(h, datagram);
	}

	@Test
	public void gapBeforeFirstPacketDeliveredAsSilenceInTime() throws Exception {
		// The queue expects sequence 0 first, but the first packet has sequence 5 and carries
		// samples 3 to 5; gets for 0, 1 and 2 return null (silence), then samples 3, 4 and 5
		// follow.
		BufferQueue bq = new BufferQueue(2, 64, 0);
		bq.put(packet(5, System.currentTimeMillis()));
		for (int i = 0; i < 3; i++)
			assertNull("silence " + i, bq.get());
		for (int i = 3; i < 6; i++)
			assertArrayEquals("sample " + i, sample(i), bq.get());
	}

	@Test
	public void lateCopyOfExpiredSamplesRefused() throws Exception {
		long now = System.currentTimeMillis();
		BufferQueue bq = new BufferQueue(2, 64, 0);
		bq.put(packet(0, now));
		assertArrayEquals(sample(0), bq.get());
		// Packet 3 carries samples 1 to 3 but is stamped a second ago, so the next get finds them
		// expired and returns null.
		bq.put(packet(3, now - 1000));
		assertNull("samples 1 to 3 expired", bq.get());
		// Packet 2 is old too, and it holds only samples 0 to 2, which are already used or
		// expired; then packet 6, stamped now, holds 4 to 6, so the next get returns sample 4.
		bq.put(packet(2, now - 1000));
		bq.put(packet(6, System.currentTimeMillis()));
		assertArrayEquals(sample(4), bq.get());
	}

	@Test
	public void incompatiblePropertiesRefused() throws Exception {
		PropertiesCollection pc = new PropertiesCollection(), other = new PropertiesCollection();
		// Audio of 8-bit and 16-bit samples at the same rate must not merge.
		pc.addProperty(new AudioProperty(8000, 8, AudioProperty.PCM));
		other.addProperty(new AudioProperty(8000, 16, AudioProperty.PCM));
		try {
			pc.merge(other);
			fail("audio properties of other sample sizes merged");
		} catch (DataException e) {
		}
		InetAddress local = InetAddress.getLocalHost();
		// Two NetworkProperties, each with an address, must also refuse to merge.
		pc.addProperty(new NetworkProperty(5000, local, 64, 0.0));
		other = new PropertiesCollection();
		other.addProperty(new NetworkProperty(5002, local, 64, 0.0));
		try {
			pc.merge(other);
			fail("two network properties with addresses merged");
		} catch (DataException e) {
		}
	}
}
