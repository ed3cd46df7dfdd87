/*
 * Tests run the directory jobs through DirectoryService against a records file. Before each test,
 * the seed file is copied into a temporary folder, so writes never touch the seed. login opens a
 * new DirectoryService on that file and declares an identity; sessions opened one after another
 * must see each other's changes, because the tests make changes through one session and check them
 * through another. The tests cover adding and removing users, PINs, lookups, custom messages, the
 * order of location registrations, timed custom locations, default locations and the clean-up
 * thread that probes dynamic locations.
 */
package cnrg.itx.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The directory jobs through DirectoryService and the DSComm stand-in, each on a fresh copy of
 * the seed directory, whose administrator is "admin" with PIN 1234 at extension 100.
 */
public class DirectoryServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String records;

	@Before
	public void copySeed() throws Exception {
		// TemporaryFolder gives each test its own root, so each test starts from the unchanged
		// seed.
		File f = new File(tmp.getRoot(), "records.txt");
		Files.copy(new File("stubs/dscomm/seed.txt").toPath(), f.toPath());
		records = f.getPath();
	}

	private DirectoryService login(String id, String pin) throws Exception {
		DirectoryService ds = new DirectoryService(records);
		ds.declareIdentity(new UserID(id), new Password(pin));
		return ds;
	}

	/** The administrator adds alice, PIN 1111, at extension 200. */
	private DirectoryService addAlice() throws Exception {
		DirectoryService admin = login("admin", "1234");
		admin.addUser(new UserID("alice"), new Digits("200"), new Password("1111"),
			DirectoryService.USER_ACCESS_LEVEL, "hello");
		return admin;
	}

	private static String str(LocationList list) {
		StringBuffer buf = new StringBuffer();
		for (Location l = list.first(); l != null; l = list.next())
			buf.append(l).append(' ');
		return buf.toString().trim();
	}

	@Test
	public void adminAddsSetsPinRemovesAndDumpsUsers() throws Exception {
		DirectoryService admin = addAlice();
		// The overload that takes a number instead of Digits returns the extension it chose; the
		// test expects 201.
		Digits bobExt = admin.addUser(new UserID("bob"), 3, new Password("2222"),
			DirectoryService.USER_ACCESS_LEVEL, "");
		assertEquals("201", bobExt.toString());
		// Extension 200 already belongs to alice, so adding carol there must throw
		// RecordAlreadyExistsException.
		try {
			admin.addUser(new UserID("carol"), new Digits("200"), new Password("3333"),
				DirectoryService.USER_ACCESS_LEVEL, "");
			fail("extension 200 is taken");
		} catch (RecordAlreadyExistsException e) {
		}

		admin.setPIN(new UserID("bob"), new Password("5555"));
		// The administrator's two-argument setPIN needs no old PIN; logging in as bob with 5555
		// shows the change was saved.
		assertEquals("201", login("bob", "5555").getExtension().toString());

		admin.removeUser(bobExt);
		try {
			admin.getExtension(new UserID("bob"));
			fail("bob was removed");
		} catch (RecordNotFoundException e) {
		}

		// After bob is removed, the dump must hold admin then alice, in that order, with alice's
		// extension as the int 200 and her message kept.
		Vector users = admin.dumpAllUsers();
		assertEquals(2, users.size());
		assertEquals("admin", ((UserProperty) users.elementAt(0)).getUserID().toString());
		UserProperty alice = (UserProperty) users.elementAt(1);
		assertEquals("alice", alice.getUserID().toString());
		assertEquals(200, alice.getExtension());
		assertEquals("hello", alice.getCustomMessage());
	}

	@Test
	public void userLogsInAndLooksUpButWrongPinOrUnknownUserIsRefused() throws Exception {
		addAlice();
		DirectoryService alice = login("alice", "1111");
		assertEquals("200", alice.getExtension().toString());
		assertEquals(DirectoryService.USER_ACCESS_LEVEL, alice.getAccessLevel());
		assertEquals("admin", alice.getID(new Digits("100")).toString());
		assertEquals("100", alice.getExtension(new UserID("admin")).toString());

		// A known user with a wrong PIN and an unknown user must both fail with the same
		// AuthenticationException.
		for (String[] bad : new String[][] { { "alice", "9999" }, { "nobody", "1111" } }) {
			try {
				login(bad[0], bad[1]);
				fail("refused: " + bad[0]);
			} catch (AuthenticationException e) {
			}
		}
	}

	@Test
	public void userChangesOwnPin() throws Exception {
		addAlice();
		DirectoryService alice = login("alice", "1111");
		try {
			// The three-argument form checks the current PIN first, so 0000 must be refused and
			// the PIN left unchanged.
			alice.setPIN(new UserID("alice"), new Password("0000"), new Password("4321"));
			fail("the current PIN is wrong");
		} catch (AuthenticationException e) {
		}
		alice.setPIN(new UserID("alice"), new Password("1111"), new Password("4321"));

		assertEquals("200", login("alice", "4321").getExtension().toString());
		try {
			login("alice", "1111");
			fail("the old PIN is gone");
		} catch (AuthenticationException e) {
		}
	}

	@Test
	public void customMessageIsSetAndRead() throws Exception {
		DirectoryService admin = addAlice();
		DirectoryService alice = login("alice", "1111");
		alice.setCustomMessage("gone fishing");
		assertEquals("gone fishing", alice.getCustomMessage());
		// The message alice sets in her own session must be read back through the administrator's
		// session by user ID.
		assertEquals("gone fishing", admin.getCustomMessageByID(new UserID("alice")));
	}

	@Test
	public void locationsAreRegisteredListedInOrderAndUnregistered() throws Exception {
		DirectoryService ds = login("admin", "1234");
		Location first = new Location("127.0.0.1:5001+I");
		Location second = new Location("127.0.0.1:5002+I");
		Location dynamic = new Location("127.0.0.1:5003+I");
		Location fallback = new Location("607-2551234+T");
		// Registered in order: a default, a dynamic, then two roaming locations; registering the
		// second roaming location pushes the first into the dynamic ones.
		ds.registerLocation(Location.DEFAULT, fallback);
		ds.registerLocation(Location.DYNAMIC, dynamic);
		ds.registerLocation(Location.ROAMING, first);
		ds.registerLocation(Location.ROAMING, second);

		// the earlier roaming location moved to the dynamic ones
		assertEquals("127.0.0.1:5002+I 127.0.0.1:5003+I 127.0.0.1:5001+I 607-2551234+T",
			str(ds.getLocationListByID(new UserID("admin"))));

		// the first dynamic location becomes the roaming one
		ds.unregisterLocation(Location.ROAMING, second);
		// The same list is read by extension 100, the administrator's, to cover that lookup as
		// well.
		assertEquals("127.0.0.1:5003+I 127.0.0.1:5001+I 607-2551234+T",
			str(ds.getLocationListByExtension(new Digits("100"))));

		ds.unregisterLocation(Location.DYNAMIC, first);
		ds.unregisterLocation(Location.DEFAULT, fallback);
		// 5003 was promoted to roaming, so it must be unregistered as ROAMING; after that, the
		// list must be empty.
		ds.unregisterLocation(Location.ROAMING, dynamic);
		assertEquals(0, ds.getLocationListByID(new UserID("admin")).count());
	}

	@Test
	public void customLocationIsAddedListedAndDeleted() throws Exception {
		DirectoryService ds = login("admin", "1234");
		ds.registerLocation(Location.DEFAULT, new Location("607-2551234+T"));
		// The window runs from an hour ago to an hour ahead, so the custom location is in force
		// during the test.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR, -1);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR, 1);
		LocationList locs = new LocationList();
		locs.add(new Location("127.0.0.1:5004+I"));
		ds.addCustomLocation(new CustomLocation(start, end, locs));

		Vector custom = ds.getCustomLocationByExtension(new Digits("100"));
		assertEquals(1, custom.size());
		CustomLocationRecord rec = (CustomLocationRecord) custom.elementAt(0);
		// The record ID is the owner's extension, 100, followed by .1, and deleteCustomLocation
		// takes that same ID.
		assertEquals("100.1", rec.getID());
		assertEquals("127.0.0.1:5004+I", str(rec.getCustomLocation()));
		// While it is in force, the custom location is listed before the default.
		assertEquals("127.0.0.1:5004+I 607-2551234+T", str(ds.getLocationListByID(new UserID("admin"))));

		ds.deleteCustomLocation("100.1");
		assertEquals(0, ds.getCustomLocationByExtension(new Digits("100")).size());
		assertEquals("607-2551234+T", str(ds.getLocationListByID(new UserID("admin"))));
	}

	@Test
	public void locationValueWithoutItsOptionalPartIsRead() {
		Location noPort = new Location("127.0.0.1+I");
		assertEquals("127.0.0.1", noPort.getIP());
		// A value with no port gives -1 from getPort.
		assertEquals(-1, noPort.getPort());
		assertEquals("6072551234", new Location("6072551234+T").getUID().toString());
	}

	@Test
	public void setDefaultLocationReplacesTheDefaultsButRefusesADialableOne() throws Exception {
		DirectoryService ds = login("admin", "1234");
		ds.registerLocation(Location.DEFAULT, new Location("607-2551234+T"));
		ds.registerLocation(Location.DEFAULT, new Location("voicemail+U"));
		// Setting the default replaces both registered defaults with one telephone location.
		ds.setDefaultLocation("607-2550000+T");
		try {
			// A default at an internet address is refused with AccessDeniedException, and the
			// previous default must stay.
			ds.setDefaultLocation("127.0.0.1:5005+I");
			fail("a dialable default location");
		} catch (AccessDeniedException e) {
		}

		Vector defaults = ds.getDefaultLocationByExtension(new Digits("100"));
		assertEquals(1, defaults.size());
		assertEquals("607-2550000+T", defaults.elementAt(0).toString());
	}

	@Test(expected = AuthenticationException.class)
	public void callBeforeDeclareIdentityIsRefused() throws Exception {
		// No declareIdentity call is made, so even a lookup must throw AuthenticationException.
		new DirectoryService(records).getExtension(new UserID("admin"));
	}

	/** Takes about 5 s: the clean-up thread probes twice, 2 s and 5 s after it starts. */
	@Test
	public void cleanUpThreadRemovesDynamicLocationThatRefusesConnections() throws Exception {
		ServerSocket live = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// gone is bound and then closed, so its port refuses connections, while live keeps
		// listening.
		ServerSocket gone = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		gone.close();
		DirectoryService ds = login("admin", "1234");
		ds.registerLocation(Location.DYNAMIC, new Location("127.0.0.1:" + gone.getLocalPort() + "+I"));
		ds.registerLocation(Location.DYNAMIC, new Location("127.0.0.1:" + live.getLocalPort() + "+I"));

		// logging in starts a clean-up thread over the dynamic locations
		login("admin", "1234");
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof CleanUpThread)
				t.join();
		// live is closed only after the join, so it answered every probe; only the dead location
		// may be removed.
		live.close();

		assertEquals("127.0.0.1:" + live.getLocalPort() + "+I", str(ds.getLocationListByID(new UserID("admin"))));
	}
}
