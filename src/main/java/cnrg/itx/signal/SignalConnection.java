package cnrg.itx.signal;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.Connection;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Stats;
import cnrg.itx.ds.UserID;

/**
 * This class defines a connection that has been attempted or achieved
 *
 */
public class SignalConnection {

	protected final static int IDLE = 0;
	protected final static int DIALING = 1;
	protected final static int CONNECTED = 2;
	private InvitePacket myInvite;
	private boolean isMyInvitePacket;
	private Connection myC = null;
	private String myPeerIP = "";
	private int myPeerPort = -1;
	private UserID myPeerUID = null;
	private Long myConnSeqNumber = null;
	private Long myPeerSeqNumber = null;
	protected KeepAlive myKeepAlive = null;
	protected int myCurrentState = IDLE;
	private DialThread myDialer = null;

	/**
	 * This method gets the sequence number of this signal connection
	 * @return the sequence number
	 */
	public Long getSeqNumber() {

		return myConnSeqNumber;
	}

	/**
	 * This method sets the sequence number of this signal connection
	 * @param _myConnSeqNumber The sequence number
	 */
	public void setSeqNumber(Long _myConnSeqNumber) {

		myConnSeqNumber = _myConnSeqNumber;
	}

	/**
	 * This method opens the connection
	 * @throws DataException If the connection cannot be opened
	 */
	public void open() throws DataException {
		myC.open();
	}

	/**
	 * This method gets the input channel for the connection.  Equivalent to getConnection().getInputChannel().
	 * @return The input channel
	 * @see SignalConnection#getConnection
	 */
	public Channel getInputChannel() {

		return (myC.getInputChannel());
	}

	/**
	 * This method sets the input channel for the connection.  Equivalent to getConnection().setInputChannel(_inChan).
	 * @param _inChan The input channel
	 * @see SignalConnection#getConnection
	 */
	public void setInputChannel(Channel _inChan) {

		myC.setInputChannel(_inChan);
	}

	/**
	 * Checks to see if the connection is idle
	 * @return True if idle; otherwise false
	 */
	public boolean isIdle() {

		if (myCurrentState != IDLE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks to see if I initiated this connection
	 * @return True if I initiated this connection; otherwise false
	 */
	public boolean checkIfMyInvite() {

		return isMyInvitePacket;
	}

	/**
	 * Gets the IP address of my conversation partner
	 * @return The peer's IP address
	 */
	public String getIP() {

		return myPeerIP;
	}

	/**
	 * Sets the IP address of my conversation partner
	 * @param _myPeerIP The peer's IP address
	 */
	public void setIP(String _myPeerIP) {

		myPeerIP = _myPeerIP;
	}

	/**
	 * Set the dialer for this connection
	 * @param _myDialer The DialThread object
	 */
	public void setDialer(DialThread _myDialer) {
		myDialer = _myDialer;
	}

	/**
	 * This method gets the port of my conversation partner
	 * @return the port
	 */
	public int getPort() {

		return myPeerPort;
	}

	/**
	 * This method sets the port of my conversation partner
	 * @param _myPeerPort The port I am using for communication with my conversation partner
	 */
	public void setPort(int _myPeerPort) {

		myPeerPort = _myPeerPort;
	}

	/**
	 * This method closes the connection
	 * @throws DataException If the connection cannot be closed
	 */
	public void close() throws DataException {

		myC.close();
	}

	/**
	 * Checks to see if the connection is dialing
	 * @return True if dialing; otherwise false
	 */
	public boolean isDialing() {

		if (myCurrentState != DIALING)
			return false;
		return true;
	}

	/**
	 * Creates a new SignalConnection object and sets the return values to defaults
	 *
	 */
	public SignalConnection() {
		this(null, "", -1);
	}

	/**
	 * Creates a new SignalConnection with a new Connection object
	 * @param _myC The Connection
	 * @param _myPeerIP The IP address of this connection's host
	 * @param _myPeerPort The port on which this connection's server is running on that particular host
	 */
	public SignalConnection(Connection _myC, String _myPeerIP, int _myPeerPort) {
		this(_myC, _myPeerIP, _myPeerPort, null, null);
	}

	/**
	 * Creates a new SignalConnection with a new Connection object and sets the UserID
	 * @param _myC The Connection
	 * @param _myPeerIP The IP address of this connection's host
	 * @param _myPeerPort The port on which this connection's server is running on that particular host
	 * @param _myPeerUID The UserID for this connection
	 * @param _myDialer The DialThread associated with this connection
	 */
	public SignalConnection(Connection _myC, String _myPeerIP, int _myPeerPort, UserID _myPeerUID, DialThread _myDialer) {
		myC = _myC;
		myPeerIP = _myPeerIP;
		myPeerPort = _myPeerPort;
		myPeerUID = _myPeerUID;
		myDialer = _myDialer;
	}

	/**
	 * This method checks if the connection is active
	 * @return True if active; otherwise false
	 */
	public boolean isConnected() {

		if (myCurrentState != CONNECTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This method identifies the origin of the packet that opened this connection
	 * @param _myInv True if I opened the connection; otherwise false
	 */
	public void setSourceInvite(boolean _myInv) {

		isMyInvitePacket = _myInv;
	}

	/**
	 * Gets the Stats object that contains statistics about this connection
	 * @return The Stats object
	 * @see Stats
	 */
	public Stats getStatistics() {

		return (myC.getStatistics());
	}

	/**
	 * Sets the KeepAlive thread for this connection
	 * @param _ka The KeepAlive thread
	 * @see KeepAlive
	 */
	public void setKeepAlive(KeepAlive _ka) {
		myKeepAlive = _ka;
	}

	/**
	 * Gets the KeepAlive thread for this connection
	 * @return The KeepAlive thread
	 * @see KeepAlive
	 */
	public KeepAlive getKeepAlive() {
		return myKeepAlive;
	}

	/**
	 * Starts a KeepAlive class that sends an alive query to other users of the connection
	 * @param ds The DesktopSignaling class that controls this connection
	 * @see KeepAlive
	 */
	public void startKeepAlive(DesktopSignaling ds) {
		if (isConnected()) {
			myKeepAlive = new KeepAlive(ds, this);
			myKeepAlive.start();
		}
	}

	/**
	 * Sets the properties of the peer.  Equivalent to getConnection().setPeerProperties(_myPC)
	 * @param _myPC The peer's PropertiesCollection
	 * @throws DataException If the peer's properties cannot be set
	 * @see SignalConnection#getConnection
	 */
	public void setPeerProperties(PropertiesCollection _myPC) throws DataException {

		myC.setPeerProperties(_myPC);
	}

	/**
	 * This method sets the UserID of this SignalConnection
	 * @param _myPeerUID The UserID
	 */
	public void setPeerUID(UserID _myPeerUID) {

		myPeerUID = _myPeerUID;
	}

	/**
	 * This method gets the UserID of this SignalConnection
	 * @return The peer's UserID
	 */
	public UserID getPeerUID() {

		return myPeerUID;
	}

	/**
	 * Gets the output channel associated with this connection.  Equivalent to getConnection().getOutputChannel()
	 * @return the output channel
	 * @see SignalConnection#getConnection
	 */
	public Channel getOutputChannel() {

		return (myC.getOutputChannel());
	}

	/**
	 * Sets the output channel associated with this connection.  Equivalent to getConnection().setOutputChannel()
	 * @param _outChan The output channel to be set
	 * @see SignalConnection#getConnection
	 */
	public void setOutputChannel(Channel _outChan) {

		myC.setOutputChannel(_outChan);
	}

	/**
	 * Tells the DialThread to start dialing and sets the current state to DIALING
	 */
	public void startCall() {
		System.out.println("Dialing user...");
		myCurrentState = DIALING;
		myDialer.start();
	}

	/**
	 * If the current state is DIALING, this method aborts the current call.
	 */
	public void abortCall() {
		System.out.println("Aborting Call.");
		if (isDialing()) {
			myDialer.cleanup();
			myCurrentState = IDLE;
		}
	}

	/**
	 * Get the Connection object associated with this SignalConnection
	 * @return the Connection object associated with this SignalConnection
	 * @see Connection
	 */
	public Connection getConnection() {

		return myC;
	}

	/**
	 * Set the connection associated with this SignalConnection
	 * @param _myC The Connection
	 * @see Connection
	 */
	public void setConnection(Connection _myC) {

		myC = _myC;
	}

	/**
	 * Get the sequence number of the peer.
	 * @return the sequence number of the peer
	 */
	public Long getPeerSeqNumber() {
		return myPeerSeqNumber;
	}

	/**
	 * Set the sequence number of the peer.
	 * @param _myPeerSeqNumber The sequence number of the peer
	 */
	public void setPeerSeqNumber(Long _myPeerSeqNumber) {

		myPeerSeqNumber = _myPeerSeqNumber;
	}

	/**
	 * Gets the PropertiesCollection object for the peer.  Equivalent to getConnection().getProperties()
	 * @return The PropertiesCollection object for this hte peer
	 * @see PropertiesCollection
	 * @see SignalConnection#getConnection
	 */
	public PropertiesCollection getProperties() {

		return (myC.getProperties());
	}

	/**
	 * Sets the PropertiesCollection for the peer.  Equivalent to getConnection().setProperties()
	 * @param _myPC The PropertiesCollection of the peer
	 * @throws DataException If the properties cannot be set
	 * @see PropertiesCollection
	 * @see SignalConnection#getConnection
	 */
	public void setProperties(PropertiesCollection _myPC) throws DataException {

		myC.setProperties(_myPC);
	}

	/**
	 * Sets the current state of this connection
	 * @param _myCurrentState The state
	 */
	protected void setCurrentState(int _myCurrentState) {
		myCurrentState = _myCurrentState;
	}

	/**
	 * Gets the InvitePacket that started this call
	 * @return the InvitePacket that started this call
	 * @see InvitePacket
	 */
	public InvitePacket getInvite() {
		return myInvite;
	}

	/**
	 * Gets the current state of this connection
	 * @return The current state
	 */
	public int getCurrentState() {
		return myCurrentState;
	}

	/**
	 * Sets the InvitePacket for this SignalConnection
	 * @param _myInvite The InvitePacket for this SignalConnection
	 * @see InvitePacket
	 */
	public void setInvite(InvitePacket _myInvite) {
		myInvite = _myInvite;
	}

	/**
	 * This method sets the keep alive time of the connection
	 * @param _keepAliveTime The keep alive time
	 */
	public void setKeepAliveTime(int _keepAliveTime) {

		myKeepAlive.setKeepAliveTime(_keepAliveTime);
	}
}
