package cnrg.itx.example;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.Connection;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.devices.MicrophoneSource;
import cnrg.itx.datax.devices.NetworkDestination;
import cnrg.itx.datax.devices.NetworkSource;
import cnrg.itx.datax.devices.SpeakerDestination;
import cnrg.itx.ds.DirectoryService;
import cnrg.itx.ds.Password;
import cnrg.itx.ds.RecordNotFoundException;
import cnrg.itx.ds.UserID;
import cnrg.itx.signal.AbstractSignalingObserver;
import cnrg.itx.signal.DesktopSignaling;
import cnrg.itx.signal.DesktopSignalingException;
import cnrg.itx.signal.SignalConnection;
import cnrg.itx.signal.SignalConnectionObserver;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.DialSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

import java.io.File;
import java.nio.file.Files;

/**
 * A call between two users of a copy of the seed directory, microphone to
 * speaker: alice dials bob, bob accepts, and after a few seconds alice sends
 * a DTMF digit and hangs up.
 * <p>
 * Usage: <code>CallExample input output</code>: alice's microphone records
 * from the input file, bob's speaker plays into the output file.
 */
public class CallExample {

	/** The directory the example works on, a copy of the seed */
	static final String DIRECTORY = "target/example-directory.txt";

	/**
	 * Tells what it hears, and answers an invite with a new connection.
	 */
	static class Phone extends AbstractSignalingObserver implements SignalConnectionObserver {
		String myName;
		SignalConnection myCall;

		Phone(String name) {
			myName = name;
		}

		void heard(String what) {
			System.out.println("<" + myName + "> heard " + what);
		}

		public void onInvite(InviteSignalEvent e) {
			heard("an invite from " + e.getInvitePacket().getSenderID());
			try {
				e.accept(makeConnection());
			} catch (DataException de) {
				e.reject(de.getMessage());
			}
		}

		public void onStartCall(SignalConnection sc) {
			heard("the call start");
			open(sc);
		}

		public void onAccept(DialSignalEvent e) {
			heard("accept");
			open(e.getSignalConnection());
		}

		public void onDTMF(DTMFSignalEvent e) { heard("DTMF " + e.getDTMF()); }
		public void onHangup(HangupSignalEvent e) { heard("hangup"); }
		public void onReject(DialSignalEvent e) { heard("reject"); }
		public void onIncompatible(DialSignalEvent e) { heard("incompatible"); }
		public void onError(DesktopSignalingException e) { heard("error " + e.getMessage()); }
		public void onBusy(DialSignalEvent e) { heard("busy"); }
		public void onTimeout(DialSignalEvent e) { heard("timeout"); }
		public void onInvalid(DialSignalEvent e) { heard("invalid"); }

		void open(SignalConnection sc) {
			myCall = sc;
			try {
				sc.open();
			} catch (DataException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A connection from the microphone to the network, and from the network
	 * to the speaker.
	 */
	static Connection makeConnection() throws DataException {
		Channel in = new Channel();
		in.setSource(new NetworkSource(in, SpeakerDestination.SAMPLE_SIZE));
		in.addDestination(new SpeakerDestination());
		Channel out = new Channel();
		out.setSource(new MicrophoneSource(out));
		out.addDestination(new NetworkDestination());
		return new Connection(in, out);
	}

	/**
	 * Adds a user, unless the directory holds it already.
	 */
	static void addUser(DirectoryService admin, String id, String pin) throws Exception {
		try {
			admin.getExtension(new UserID(id));
		} catch (RecordNotFoundException e) {
			admin.addUser(new UserID(id), 3, new Password(pin), DirectoryService.USER_ACCESS_LEVEL, "");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: CallExample input output");
			return;
		}
		// alice's connection is made first and takes device 0, bob's takes device 1
		System.setProperty("jaudio.in.0", args[0]);
		System.setProperty("jaudio.out.1", args[1]);

		File directory = new File(DIRECTORY);
		if (!directory.exists())
			Files.copy(new File("stubs/dscomm/seed.txt").toPath(), directory.toPath());
		DirectoryService admin = new DirectoryService(DIRECTORY);
		admin.declareIdentity(new UserID("admin"), new Password("1234"));
		addUser(admin, "alice", "1111");
		addUser(admin, "bob", "2222");

		Phone alice = new Phone("alice"), bob = new Phone("bob");
		DesktopSignaling aliceDS = new DesktopSignaling(alice, "alice", "1111", "alice's phone", DIRECTORY);
		DesktopSignaling bobDS = new DesktopSignaling(bob, "bob", "2222", "bob's phone", DIRECTORY);

		SignalConnection sc = aliceDS.dial("bob", makeConnection(), alice);
		Thread.sleep(3000);
		aliceDS.sendDTMF("5", sc);
		Thread.sleep(500);
		System.out.println("alice's connection:\n" + alice.myCall.getStatistics());
		System.out.println("bob's connection:\n" + bob.myCall.getStatistics());
		aliceDS.hangup(sc);
		Thread.sleep(500);

		aliceDS.logout();
		bobDS.logout();
		System.out.println("bob's speaker played " + new File(args[1]).length() + " bytes into " + args[1]);
	}
}
