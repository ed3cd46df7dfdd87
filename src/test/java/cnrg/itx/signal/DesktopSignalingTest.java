/*
 * Tests DesktopSignaling end to end within one JVM. Before each test, a copy of the seed directory
 * file gets users alice (200) and bob (201); each test logs in endpoints against that copy, and
 * teardown logs out every endpoint still listed. Obs puts every callback on a queue in arrival
 * order, and the test thread awaits each expected event in turn with a ten-second limit. audio()
 * builds a Connection whose sent and heard bytes the tests compare once the call is up. The SIP
 * tests speak to bob's listening port directly, writing each message with writeUTF on a fresh
 * object stream.
 */
package cnrg.itx.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.Connection;
import cnrg.itx.datax.devices.NetworkDestination;
import cnrg.itx.datax.devices.NetworkProperty;
import cnrg.itx.datax.devices.NetworkSource;
import cnrg.itx.datax.devices.StreamDestination;
import cnrg.itx.datax.devices.StreamSource;
import cnrg.itx.ds.Digits;
import cnrg.itx.ds.DirectoryService;
import cnrg.itx.ds.Location;
import cnrg.itx.ds.Password;
import cnrg.itx.ds.UserID;
import cnrg.itx.signal.SignalEvent.AbortSignalEvent;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.DialSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls between two DesktopSignaling endpoints in one process, alice and bob, added by the
 * administrator to a fresh copy of the seed directory; and a SIP peer talking to bob.
 */
public class DesktopSignalingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path of this test's copy of the records file; it is set in addUsers before any login reads
	 * it.
	 */
	private String records;
	/**
	 * Every endpoint created through login, logged out by logout after the test; a test that logs
	 * one out itself removes it here first.
	 */
	private Vector endpoints = new Vector();

	@Before
	public void addUsers() throws Exception {
		// Copying the seed into the temporary folder keeps the added users out of the seed file,
		// so each test starts from the same records.
		File f = new File(tmp.getRoot(), "records.txt");
		Files.copy(new File("stubs/dscomm/seed.txt").toPath(), f.toPath());
		records = f.getPath();
		DirectoryService admin = new DirectoryService(records);
		// The administrator's identity is declared on this DirectoryService before the two addUser
		// calls are made through it.
		admin.declareIdentity(new UserID("admin"), new Password("1234"));
		admin.addUser(new UserID("alice"), new Digits("200"), new Password("1111"), DirectoryService.USER_ACCESS_LEVEL, "");
		admin.addUser(new UserID("bob"), new Digits("201"), new Password("2222"), DirectoryService.USER_ACCESS_LEVEL, "");
	}

	@After
	public void logout() throws Exception {
		for (int i = 0; i < endpoints.size(); i++)
			((DesktopSignaling) endpoints.elementAt(i)).logout();
	}

	private DesktopSignaling login(Obs o, String id, String pin, boolean sip) throws Exception {
		// The location name is the id plus "'s phone", so alice's is "alice's phone"; sip selects
		// the SIP mode used by bob in the SIP tests.
		DesktopSignaling ds = new DesktopSignaling(o, id, pin, id + "'s phone", records, sip);
		endpoints.addElement(ds);
		return ds;
	}

	/**
	 * Records what it is told, in order, and answers an invite by accepting with conn, or
	 * rejecting if conn is null; if pickUp is set, it rings until pickUp is counted down.
	 */
	static class Obs extends AbstractSignalingObserver implements SignalConnectionObserver {
		/**
		 * Each entry is a two-element array of event name and argument; await takes only the head,
		 * so events must be awaited in the order they arrived, and any other event first fails the
		 * name check.
		 */
		LinkedBlockingQueue told = new LinkedBlockingQueue();
		Connection conn;
		CountDownLatch pickUp;

		void tell(String what, Object e) {
			told.add(new Object[] { what, e });
		}

		Object await(String what) throws InterruptedException {
			// poll returns null after ten seconds with nothing queued, and assertNotNull then
			// fails with the awaited event's name.
			Object[] t = (Object[]) told.poll(10, TimeUnit.SECONDS);
			assertNotNull("not told " + what, t);
			assertEquals(what, t[0]);
			return t[1];
		}

		public void onInvite(InviteSignalEvent e) {
			// The invite is queued before any wait on pickUp, so the test can see "invite" while
			// the callee is still ringing.
			tell("invite", e);
			try {
				if (pickUp != null)
					pickUp.await();
			} catch (InterruptedException ie) {
			}
			// The answer is taken from conn when the invite arrives, so tests set conn before
			// dialing.
			if (conn != null)
				e.accept(conn);
			else
				e.reject("Not now");
		}
		public void onStartCall(SignalConnection sc) { tell("start", sc); }
		public void onDTMF(DTMFSignalEvent e) { tell("dtmf", e); }
		public void onAbortCall(AbortSignalEvent e) { tell("abort", e); }
		public void onHangup(HangupSignalEvent e) { tell("hangup", e); }
		public void onAccept(DialSignalEvent e) { tell("accept", e); }
		public void onReject(DialSignalEvent e) { tell("reject", e); }
		public void onBusy(DialSignalEvent e) { tell("busy", e); }
		public void onTimeout(DialSignalEvent e) { tell("timeout", e); }
		public void onInvalid(DialSignalEvent e) { tell("invalid", e); }
		public void onIncompatible(DialSignalEvent e) { tell("incompatible", e); }
		public void onError(DesktopSignalingException e) { tell("error", e); }
	}

	/** Audio bytes, different for each seed */
	private static byte[] tone(int seed) {
		byte[] b = new byte[4000];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * seed);
		return b;
	}

	/** A Connection sending the bytes (StreamSource to NetworkDestination), receiving into heard (NetworkSource to StreamDestination) */
	private static Connection audio(byte[] send, OutputStream heard) throws Exception {
		Channel in = new Channel();
		in.setSource(new NetworkSource(in, 400));
		in.addDestination(new StreamDestination(heard));
		Channel out = new Channel();
		out.setSource(new StreamSource(new ByteArrayInputStream(send), out));
		out.addDestination(new NetworkDestination());
		// The first channel carries received audio into heard and the second sends the given
		// bytes, in the order the Connection constructor takes them.
		return new Connection(in, out);
	}

	/** Waits until heard holds as many bytes as were sent, and returns them */
	private static byte[] heard(ByteArrayOutputStream heard, int n) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds; it returns whatever arrived, so a
		// short result fails the array comparison instead of hanging.
		for (int i = 0; i < 200 && heard.size() < n; i++)
			Thread.sleep(50);
		return heard.toByteArray();
	}

	@Test
	public void callCarriesAudioAndDtmfCalleeIsBusyAndHangupIsHeard() throws Exception {
		Obs a = new Obs(), b = new Obs();
		DesktopSignaling alice = login(a, "alice", "1111", false), bob = login(b, "bob", "2222", false);
		ByteArrayOutputStream atAlice = new ByteArrayOutputStream(), atBob = new ByteArrayOutputStream();
		Connection ca = audio(tone(1), atAlice);
		b.conn = audio(tone(3), atBob);

		// dial returns alice's SignalConnection at once; bob's invite and start and alice's accept
		// arrive afterwards through the observers.
		SignalConnection sa = alice.dial("bob", ca, a);
		assertEquals("alice", ((InviteSignalEvent) b.await("invite")).getSenderID().toString());
		SignalConnection sb = (SignalConnection) b.await("start");
		assertSame(sa, ((DialSignalEvent) a.await("accept")).getSignalConnection());
		// Each side's own sequence number is the other side's peer number.
		assertEquals(sa.getSeqNumber(), sb.getPeerSeqNumber());
		assertEquals(sb.getSeqNumber(), sa.getPeerSeqNumber());

		ca.open();
		b.conn.open();
		assertArrayEquals(tone(1), heard(atBob, 4000));
		assertArrayEquals(tone(3), heard(atAlice, 4000));

		alice.sendDTMF("5", sa);
		assertEquals("5", ((DTMFSignalEvent) b.await("dtmf")).getDTMF());

		// Bob dials alice while the two are already in a call, and the test expects him to be told
		// busy.
		bob.dial("alice", audio(tone(5), new ByteArrayOutputStream()), b);
		b.await("busy");
		assertTrue(sa.isConnected() && sb.isConnected()); // the busy dial leaves the call's state alone

		bob.hangup(sb);
		assertSame(sa, ((HangupSignalEvent) a.await("hangup")).getSignalConnection());
		// After the hangup, neither endpoint still lists the connection.
		assertTrue(alice.myConnectionList.isEmpty());
		assertTrue(bob.myConnectionList.isEmpty());

		alice.sendDTMF("7", sa); // crosses the hangup: bob holds no call to tell of it
		// One second without any event for bob shows the late DTMF was not delivered.
		assertNull(b.told.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void dialsRejectedOrInvalidAreReported() throws Exception {
		Obs a = new Obs(), b = new Obs();
		DesktopSignaling alice = login(a, "alice", "1111", false);
		login(b, "bob", "2222", false);

		alice.dial("bob", audio(tone(1), new ByteArrayOutputStream()), a);
		b.await("invite");
		// The reason comes from the "Not now" that Obs passes to reject when conn is null.
		assertEquals("Not now", ((DialSignalEvent) a.await("reject")).getReason());

		String[] callees = { "nobody", "admin" }; // no record; no dialable location
		// Each of these dials must throw InviteInvalidException whose message names the callee,
		// rather than report through the observer.
		for (int i = 0; i < callees.length; i++) {
			try {
				alice.dial(callees[i], audio(tone(1), new ByteArrayOutputStream()), a);
				fail("dialled " + callees[i]);
			} catch (InviteInvalidException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf(callees[i]) >= 0);
			}
		}

		// Once admin has a roaming location on an unresolvable host, the dial no longer throws;
		// the failure arrives as an onError event instead.
		admin().registerLocation(Location.ROAMING, new Location(Location.INTERNET_TYPE, "nohost.invalid:5000", ""));
		alice.dial("admin", audio(tone(1), new ByteArrayOutputStream()), a);
		a.await("error");
	}

	/** The administrator, logged in to the directory */
	private DirectoryService admin() throws Exception {
		DirectoryService admin = new DirectoryService(records);
		admin.declareIdentity(new UserID("admin"), new Password("1234"));
		return admin;
	}

	/** A class no signaling message carries; counts the instances read from a stream */
	static class Stranger implements Serializable {
		/**
		 * Static and never reset, so it counts reads across every test in this JVM; the test that
		 * uses it expects zero.
		 */
		static int read = 0;

		/**
		 * Increments only when an instance is actually deserialized, which lets a test tell a
		 * skipped object from one that was read.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			read++;
		}
	}

	@Test
	public void requestOrDialReplyCarryingAnotherClassIsDropped() throws Exception {
		Obs a = new Obs();
		DesktopSignaling alice = login(a, "alice", "1111", false);
		// An alive query from alice to herself, with id 0 and a Stranger attached, is written
		// straight to her listening port.
		InvitePacket ip = new InvitePacket(alice.myUID, alice.myLoc, "", SignalID.ALIVEQUERY);
		ip.setIDNumber(new Long(0));
		ip.setCustomObject(new Stranger());
		Socket s = new Socket("127.0.0.1", alice.myLoc.getPort());
		s.setSoTimeout(10000);
		try {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(ip);
			out.flush();
			// Reading a reply is expected to end in an IOException, either end of stream or the
			// ten-second read timeout, because alice drops the request unanswered.
			new ObjectInputStream(s.getInputStream()).readObject();
			fail("answered");
		} catch (IOException e) { // dropped unanswered
		}

		// An ephemeral port registered as admin's roaming location, so alice's dial to admin
		// reaches this socket.
		ServerSocket admin = new ServerSocket(0); // answers alice's dial with a Stranger in the reply
		admin().registerLocation(Location.ROAMING, new Location(Location.INTERNET_TYPE, "127.0.0.1:" + admin.getLocalPort(), ""));
		alice.dial("admin", audio(tone(1), new ByteArrayOutputStream()), a);
		s = admin.accept();
		// Alice's invite is read back, turned into an accepted RESULT and sent back with a
		// Stranger attached.
		ip = (InvitePacket) new ObjectInputStream(s.getInputStream()).readObject();
		ip.setPacketType(SignalID.RESULT);
		ip.accept();
		ip.setCustomObject(new Stranger());
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
		out.writeObject(ip);
		out.flush();
		// Alice reports the reply as invalid, and the zero count shows the Stranger inside it was
		// never deserialized.
		a.await("invalid");
		assertEquals(0, Stranger.read);
		admin.close();
	}

	@Test
	public void serverOnAPortInUseIsRefused() throws Exception {
		ServerSocket taken = new ServerSocket(0);
		try {
			// Binding to a port already held by taken must throw DesktopSignalingServerException;
			// the finally frees the port either way.
			new DesktopSignalingServer(null, taken.getLocalPort());
			fail("listening on a port in use");
		} catch (DesktopSignalingServerException e) {
		} finally {
			taken.close();
		}
	}

	@Test
	public void dialAbortedWhileRingingIsNotStartedByTheCallee() throws Exception {
		Obs a = new Obs(), b = new Obs();
		DesktopSignaling alice = login(a, "alice", "1111", false), bob = login(b, "bob", "2222", false);
		final CountDownLatch closed = new CountDownLatch(1);
		// Overriding close on bob's receive stream lets the test see, through the latch, that his
		// Connection was closed.
		b.conn = audio(tone(3), new ByteArrayOutputStream() {
			public void close() {
				closed.countDown();
			}
		});
		// While this latch is unreleased, bob's onInvite blocks, so alice can abort during
		// ringing.
		b.pickUp = new CountDownLatch(1);

		SignalConnection sa = alice.dial("bob", audio(tone(1), new ByteArrayOutputStream()), a);
		b.await("invite");
		sa.abortCall();
		assertTrue(sa.isIdle());
		// Releasing bob makes him accept the already aborted call; the test expects his Connection
		// to be closed, no start event and no listed connection.
		b.pickUp.countDown();
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertTrue(b.told.isEmpty());
		assertTrue(bob.myConnectionList.isEmpty());
	}

	@Test
	public void keepAliveEndsCallWhosePeerLoggedOut() throws Exception {
		Obs a = new Obs(), b = new Obs();
		DesktopSignaling alice = login(a, "alice", "1111", false), bob = login(b, "bob", "2222", false);
		Connection ca = audio(tone(1), new ByteArrayOutputStream());
		b.conn = audio(tone(3), new ByteArrayOutputStream());
		SignalConnection sa = alice.dial("bob", ca, a);
		b.await("invite");
		SignalConnection sb = (SignalConnection) b.await("start");
		a.await("accept");

		bob.logout();
		// Removed so that teardown does not log bob out a second time.
		endpoints.removeElement(bob);
		// Waits up to 500 × 10 ms for the keep-alive to exist before shortening its period to 100.
		for (int i = 0; i < 500 && sa.getKeepAlive() == null; i++)
			Thread.sleep(10);
		sa.setKeepAliveTime(100);
		// The abort carries alice's own Connection and a non-null reason.
		AbortSignalEvent e = (AbortSignalEvent) a.await("abort");
		assertSame(ca, e.getConnection());
		assertNotNull(e.getAbortReason());
		assertTrue(alice.myConnectionList.isEmpty());

		bob.hangup(sb); // ends bob's side too, before its own keep-alive does
	}

	/** A SIP request from carol to bob */
	private static String sip(String method, Object callID, String body) {
		// CSeq is always 1; Content-Length counts the body's characters, which equals its bytes
		// for these ASCII bodies.
		return method + " sip:bob@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/TCP 127.0.0.1:5070\r\n"
			+ "From: \"Carol\" <sip:carol@127.0.0.1:5070>;tag=1\r\nTo: <sip:bob@127.0.0.1>\r\n"
			+ "Call-ID: " + callID + "\r\nCSeq: 1 " + method + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
	}

	/** Sends a SIP message on the socket and reads the answer, each as writeUTF on a new stream */
	private static String ask(Socket s, String msg) throws Exception {
		// A new ObjectOutputStream writes a stream header before each message, and each answer is
		// read through a new ObjectInputStream; an ACK gets no answer, so null is returned without
		// reading.
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeUTF(msg);
		out.flush();
		return msg.startsWith("ACK") ? null : new ObjectInputStream(s.getInputStream()).readUTF();
	}

	@Test
	public void sipInviteAndAckAnswered200WithSdpThenBye() throws Exception {
		Obs b = new Obs();
		DesktopSignaling bob = login(b, "bob", "2222", true);
		byte[] tone = tone(3);
		b.conn = audio(tone, new ByteArrayOutputStream());
		DatagramSocket carolAudio = new DatagramSocket();
		carolAudio.setSoTimeout(5000);

		Socket s = new Socket("127.0.0.1", bob.myLoc.getPort());
		// Carol's INVITE uses Call-ID 7 and an SDP body that names her UDP port for audio.
		String ok = ask(s, sip("INVITE", 7, "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + carolAudio.getLocalPort() + " RTP/AVP 0\r\n"));
		assertTrue(ok, ok.startsWith("SIP/2.0 200 "));
		// Finds the first NetworkProperty among bob's connection properties; the 200 answer's SDP
		// must advertise that property's port.
		Enumeration e = b.conn.getProperties().getProperties();
		Object np = e.nextElement();
		while (!(np instanceof NetworkProperty))
			np = e.nextElement();
		assertTrue(ok, ok.indexOf("m=audio " + ((NetworkProperty) np).getPort() + " ") > 0);
		ask(s, sip("ACK", 7, ""));
		b.await("invite");
		SignalConnection sb = (SignalConnection) b.await("start");
		// Bob's peer sequence number is the Call-ID of carol's INVITE.
		assertEquals(new Long(7), sb.getPeerSeqNumber());

		b.conn.open(); // raw audio to the SDP's port
		DatagramPacket p = new DatagramPacket(new byte[1000], 1000);
		carolAudio.receive(p);
		// The first datagram must hold exactly the first 400 bytes of the tone.
		assertArrayEquals(Arrays.copyOf(tone, 400), Arrays.copyOf(p.getData(), p.getLength()));
		carolAudio.close();

		// The BYE comes on a new socket and uses bob's own sequence number as its Call-ID; the
		// reply must echo the BYE's CSeq.
		String bye = ask(new Socket("127.0.0.1", bob.myLoc.getPort()), sip("BYE", sb.getSeqNumber(), ""));
		assertTrue(bye, bye.startsWith("SIP/2.0 200 ") && bye.indexOf("CSeq: 1 BYE") > 0);
		b.await("hangup");
		assertTrue(bob.myConnectionList.isEmpty());
	}

	@Test
	public void malformedSipRequestIsAnswered603() throws Exception {
		DesktopSignaling bob = login(new Obs(), "bob", "2222", true);
		// A request that is not SIP must still get a SIP answer, status 603.
		String answer = ask(new Socket("127.0.0.1", bob.myLoc.getPort()), "HELLO bob\r\n\r\n");
		assertTrue(answer, answer.startsWith("SIP/2.0 603 "));
	}
}
