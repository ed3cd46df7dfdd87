package cnrg.itx.signal;

import cnrg.itx.datax.Connection;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.ds.DirectoryService;
import cnrg.itx.ds.DirectoryServiceException;
import cnrg.itx.ds.Location;
import cnrg.itx.ds.LocationList;
import cnrg.itx.ds.Password;
import cnrg.itx.ds.UserID;
import cnrg.itx.signal.SignalEvent.AliveSignalEvent;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * The DesktopSignaling class is the signaling endpoint an application creates.
 * It logs the user in to the directory, listens for requests of peers on a
 * DesktopSignalingServer, registers its signaling location as the user's
 * roaming location, and dials, hangs up and sends DTMF for the application.
 * Incoming requests are reported to the SignalingObserver.
 *
 */
public class DesktopSignaling {

	/** The read timeout of the signaling sockets, in milliseconds */
	public static int TIMEOUT = 20000;

	/** The user of this endpoint */
	UserID myUID = null;
	/** The signaling location of this endpoint: this host's IPv4 address and the server's port */
	Location myLoc = null;
	/** The description of the application */
	String myDesc = "";
	/** The number the next call of this endpoint gets */
	long myConnSeqNumber = 0;
	/** The calls of this endpoint: connection number (Long) to SignalConnection */
	Hashtable myConnectionList = new Hashtable();
	/** The application told of incoming requests */
	SignalingObserver myObserver = null;

	private DirectoryService myDirS = null;
	private DesktopSignalingServer myServer = null;
	private boolean myUseSIP = false;

	/**
	 * Creates a new DesktopSignaling endpoint that takes requests from other DesktopSignaling endpoints
	 * @param observer The application told of incoming requests
	 * @param userID The user's ID
	 * @param pin The user's PIN
	 * @param description The description of the application
	 * @param directoryConfig The configuration of the directory service
	 * @throws DirectoryServiceException If the user cannot log in or register this endpoint's location
	 * @throws DesktopSignalingException If the DesktopSignalingServer cannot open its socket
	 */
	public DesktopSignaling(SignalingObserver observer, String userID, String pin, String description, String directoryConfig) throws DirectoryServiceException, DesktopSignalingException {
		this(observer, userID, pin, description, directoryConfig, false);
	}

	/**
	 * Creates a new DesktopSignaling endpoint
	 * @param observer The application told of incoming requests
	 * @param userID The user's ID
	 * @param pin The user's PIN
	 * @param description The description of the application
	 * @param directoryConfig The configuration of the directory service
	 * @param useSIP True if requests arrive as SIP text from SIP peers
	 * @throws DirectoryServiceException If the user cannot log in or register this endpoint's location
	 * @throws DesktopSignalingException If the DesktopSignalingServer cannot open its socket
	 */
	public DesktopSignaling(SignalingObserver observer, String userID, String pin, String description, String directoryConfig, boolean useSIP) throws DirectoryServiceException, DesktopSignalingException {
		myObserver = observer;
		myUID = new UserID(userID);
		myDesc = description;
		myUseSIP = useSIP;
		myDirS = new DirectoryService(directoryConfig);
		myDirS.declareIdentity(myUID, new Password(pin));
		myServer = new DesktopSignalingServer(this, useSIP);
		myServer.start();
		myDirS.registerLocation(Location.ROAMING, myLoc);
	}

	/**
	 * Dials a user.  The call goes on in a DialThread, which tells the app of the outcome.
	 * @param userID The user to call
	 * @param c The Connection that carries the call's audio
	 * @param app The application told of the outcome of the dial
	 * @return The SignalConnection of the call
	 * @throws InviteInvalidException If the user has no record or no dialable location
	 */
	public SignalConnection dial(String userID, Connection c, SignalConnectionObserver app) throws InviteInvalidException {
		UserID destUID = new UserID(userID);
		LocationList ll = null;
		try {
			ll = myDirS.getLocationListByID(destUID);
		} catch (DirectoryServiceException e) {
			throw new InviteInvalidException("Cannot find user " + userID + ": " + e.getMessage());
		}
		Location destLoc = ll.first();
		while (destLoc != null && !destLoc.isDialable())
			destLoc = ll.next();
		if (destLoc == null)
			throw new InviteInvalidException("User " + userID + " has no dialable location");

		SignalConnection sc = new SignalConnection(c, destLoc.getIP(), destLoc.getPort(), destUID, null);
		sc.setSourceInvite(true);
		sc.setDialer(new DialThread(destUID, destLoc, c, app, sc, this));
		sc.startCall();
		return sc;
	}

	/**
	 * Hangs up a call: ends it on this side and tells the peer
	 * @param sc The call
	 * @throws ConnectException If the peer cannot be reached
	 */
	public void hangup(SignalConnection sc) throws ConnectException {
		InvitePacket ip = new InvitePacket(myUID, myLoc, myDesc, SignalID.HANGUP);
		endCall(sc);
		sendRequest(ip, sc);
	}

	/**
	 * Sends DTMF digits to the peer of a call
	 * @param digits The digits
	 * @param sc The call
	 * @throws ConnectException If the peer cannot be reached
	 */
	public void sendDTMF(String digits, SignalConnection sc) throws ConnectException {
		InvitePacket ip = new InvitePacket(myUID, myLoc, myDesc, SignalID.SENDDTMF);
		ip.setCustomObject(digits);
		sendRequest(ip, sc);
	}

	/**
	 * Stops taking requests and unregisters this endpoint's location
	 * @throws DirectoryServiceException If the location cannot be unregistered
	 */
	public void logout() throws DirectoryServiceException {
		myServer.killServer();
		myDirS.unregisterLocation(Location.ROAMING, myLoc);
	}

	/**
	 * Sends a request about a call to its peer's signaling address and reads the reply
	 * @return The reply
	 */
	SigPacket sendRequest(InvitePacket ip, SignalConnection sc) throws ConnectException {
		ip.setIDNumber(sc.getPeerSeqNumber());
		ip.setDestination(sc.getPeerUID());
		Socket s = null;
		try {
			s = new Socket(sc.getIP(), sc.getPort());
		} catch (IOException e) {
			throw new ConnectFailedToOpenSocketException("Socket connection to " + sc.getIP() + ":" + sc.getPort() + " failed.");
		}
		try {
			s.setSoTimeout(TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(ip);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			in.setObjectInputFilter(SigPacket.FILTER);
			return (SigPacket) in.readObject();
		} catch (IOException e) {
			throw new ConnectException("No reply from " + sc.getIP() + ":" + sc.getPort() + ": " + e);
		} catch (ClassNotFoundException e) {
			throw new ConnectException("Unknown reply from " + sc.getIP() + ":" + sc.getPort() + ": " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends a call on this side: stops its KeepAlive, closes its Connection, drops it from
	 * myConnectionList and sets the state IDLE.
	 * @return False if the call was not listed (already ended)
	 */
	boolean endCall(SignalConnection sc) {
		if (myConnectionList.remove(sc.getSeqNumber()) == null)
			return false;
		KeepAlive ka = sc.getKeepAlive();
		if (ka != null && ka != Thread.currentThread())
			ka.interrupt();
		sc.getConnection().close();
		sc.setCurrentState(SignalConnection.IDLE);
		return true;
	}

	/**
	 * Sets this endpoint's signaling location to this host's IPv4 address and the given port
	 * @param port The port the DesktopSignalingServer listens on
	 */
	void setServerPort(int port) {
		try {
			myLoc = new Location(Location.INTERNET_TYPE, InetAddress.getLocalHost().getHostAddress() + ":" + port, "");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a packet on a socket, as a SIP response in SIP mode
	 * @param sp The packet
	 * @param s The socket
	 * @param reason If not null, the reason set on the packet
	 * @param pc If not null, the PropertiesCollection set on the packet
	 * @throws ConnectException If the packet cannot be written
	 */
	void sendPacket(SigPacket sp, Socket s, String reason, PropertiesCollection pc) throws ConnectException {
		SIPPacket p = (SIPPacket) sp;
		if (reason != null)
			p.reason = reason;
		if (pc != null)
			p.setPropertiesCollection(pc);
		try {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			if (myUseSIP)
				out.writeUTF(SIPInterface.makeSIPResponse(p, myLoc));
			else
				out.writeObject(p);
			out.flush();
		} catch (IOException e) {
			throw new ConnectException("Cannot send to " + s.getInetAddress() + ":" + s.getPort() + ": " + e);
		}
	}

	/**
	 * Reads a packet from a socket, from SIP text in SIP mode
	 */
	private SigPacket readPacket(Socket s) throws IOException, ClassNotFoundException, SIPException {
		ObjectInputStream in = new ObjectInputStream(s.getInputStream());
		in.setObjectInputFilter(SigPacket.FILTER);
		if (myUseSIP)
			return SIPInterface.makeSigPacket(in.readUTF());
		return (SigPacket) in.readObject();
	}

	/**
	 * Answers a dial invite: busy while this endpoint has a call, otherwise as the observer decides.
	 * An accepted call is listed once the caller confirms it.
	 * @param ise The invite
	 * @param s The socket the invite came on
	 * @throws DesktopSignalingException If the reply cannot be sent or the caller does not confirm
	 * @throws DataException If the Connection does not take the caller's properties
	 */
	void handleDialInvite(InviteSignalEvent ise, Socket s) throws DesktopSignalingException, DataException {
		InvitePacket ip = ise.getInvitePacket();
		ip.setPacketType(SignalID.RESULT);
		if (!myConnectionList.isEmpty())
			ip.busy();
		else
			myObserver.onInvite(ise);

		if (!ip.wasAccepted()) {
			sendPacket(ip, s, null, null);
			return;
		}

		Connection c = ise.getConnection();
		SigPacket confirm = null;
		Long seq = null;
		synchronized (this) {
			seq = new Long(myConnSeqNumber);
			myConnSeqNumber++;
		}
		try {
			c.setPeerProperties(ip.getPropertiesCollection());
			ip.setIDNumber(seq);
			sendPacket(ip, s, null, c.getProperties());
			confirm = readPacket(s);
		} catch (IOException e) {
			c.close();
			throw new ConnectException("No confirm from " + ip.getSenderID() + ": " + e);
		} catch (ClassNotFoundException e) {
			c.close();
			throw new ConnectException("Unknown confirm from " + ip.getSenderID() + ": " + e);
		} catch (DesktopSignalingException e) {
			c.close();
			throw e;
		} catch (DataException e) {
			c.close();
			throw e;
		}
		if (!confirm.isConfirmPacket()) {
			c.close();
			throw new ConnectException("The reply of " + ip.getSenderID() + " is not a confirm");
		}

		Location loc = ip.getSenderLoc();
		SignalConnection sc = new SignalConnection(c, loc.getIP(), loc.getPort(), ip.getSenderID(), null);
		sc.setSourceInvite(false);
		sc.setInvite(ip);
		sc.setSeqNumber(seq);
		sc.setPeerSeqNumber(((SIPPacket) confirm).getIDNumber());
		myConnectionList.put(seq, sc);
		sc.setCurrentState(SignalConnection.CONNECTED);
		myObserver.onStartCall(sc);
		// A SIP peer keeps its call alive with OPTIONS and takes no alive query of ours.
		if (!myUseSIP)
			sc.startKeepAlive(this);
	}

	/**
	 * Answers a hangup: ends the call, confirms and tells the observer
	 * @param hse The hangup
	 * @param s The socket the hangup came on
	 */
	void handleHangupInvite(HangupSignalEvent hse, Socket s) {
		InvitePacket ip = hse.getInvitePacket();
		SignalConnection sc = (SignalConnection) myConnectionList.get(ip.getIDNumber());
		if (sc != null)
			endCall(sc);
		answer(ip, s, sc != null);
		if (sc != null) {
			hse.setSignalConnection(sc);
			myObserver.onHangup(hse);
		}
	}

	/**
	 * Answers DTMF digits: confirms and tells the observer for a call this endpoint holds, rejects otherwise
	 * @param dse The DTMF digits
	 * @param s The socket the digits came on
	 */
	void handleSendDTMFInvite(DTMFSignalEvent dse, Socket s) {
		InvitePacket ip = dse.getInvitePacket();
		SignalConnection sc = (SignalConnection) myConnectionList.get(ip.getIDNumber());
		answer(ip, s, sc != null);
		if (sc != null) {
			dse.setSignalConnection(sc);
			myObserver.onDTMF(dse);
		}
	}

	/**
	 * Answers an alive query: confirms for a call this endpoint holds, rejects otherwise
	 * @param ase The alive query
	 * @param s The socket the query came on
	 */
	void handleAliveInvite(AliveSignalEvent ase, Socket s) {
		InvitePacket ip = ase.getInvitePacket();
		answer(ip, s, myConnectionList.containsKey(ip.getIDNumber()));
	}

	/**
	 * Answers a request about a call with a confirm, or with a reject if this endpoint does not hold the call
	 */
	private void answer(InvitePacket ip, Socket s, boolean held) {
		if (held) {
			ip.setPacketType(SignalID.CONFIRM);
			ip.confirm();
		} else {
			ip.setPacketType(SignalID.RESULT);
			ip.reject("No call " + ip.getIDNumber());
		}
		try {
			sendPacket(ip, s, null, null);
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}
}
