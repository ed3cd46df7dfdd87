package cnrg.itx.signal;

import cnrg.itx.ds.UserID;

import java.io.ObjectInputFilter;
import java.io.Serializable;

/**
 * The SigPacket class defines a packet used to communicate
 * between DesktopSignaling objects.  It also serves as the
 * base class for specific packet classes like an InvitePacket
 * and a ResultPacket.
 *
 */
public class SigPacket implements Serializable {

	/**
	 * The filter set on each stream a SigPacket is read from: it lets through only the
	 * classes a signaling message carries (the packets, the users, locations and properties
	 * in them, and the java classes these hold) and refuses any other class.  A new Property
	 * class sent to a peer is to be listed here.
	 */
	static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("maxdepth=20;maxarray=10000;"
		+ "cnrg.itx.signal.SigPacket;cnrg.itx.signal.SIPPacket;cnrg.itx.signal.InvitePacket;cnrg.itx.ds.UserID;cnrg.itx.ds.Location;"
		+ "cnrg.itx.datax.PropertiesCollection;cnrg.itx.datax.devices.AudioProperty;cnrg.itx.datax.devices.NetworkProperty;"
		+ "java.lang.String;java.lang.Long;java.lang.Number;java.lang.Object;java.util.Vector;java.net.InetAddress;java.net.Inet4Address;java.net.Inet6Address;!*");

	protected int currentMethod = -1;
	protected int currentPacket = -1;
	protected UserID myDestination = null;
	protected Object custom = null;


	/**
	 * Returns the Packet ID of this packet
	 * @return The Packet ID (see the SignalID interface in cnrg.itx.signal)
	 */
	public int getPacketID() {

		return (currentPacket);
	}



	/**
	 * Sets the custom object to the given object
	 * @param _custom The custom object
	 */
	public void setCustomObject(Object _custom) {

		custom = _custom;
	}

	/**
	 * Returns the custom object attached to this SigPacket
	 * @return The custom object
	 */
	public Object getCustomObject() {

		return (custom);
	}

	/**
	 * Checks whether the current Method is a hangup
	 * @return True if the Method is a hangup; false if not
	 */
	public boolean isHangup() {

		if (currentMethod == SignalID.HANGUP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks to see if the current Packet is an invite packet
	 *
	 * @return true if the currentPacket is an INVITE
	 */
	public boolean isInvitePacket() {

		if (currentPacket == SignalID.INVITE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks to see if the current Method is a dial invite
	 * @return True if the Method is a dial invite; false if not
	 */
	public boolean isDial() {

		if (currentMethod == SignalID.DIAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The default constructor.  Simply calls this(-1, -1, null);
	 */
	public SigPacket() {
		this(-1, -1, null);
	}

	/**
	 * Creates a new SigPacket with the given method type and packet type
	 * @param _currentMethod The method type (see SigPacket)
	 * @param _currentPacket The packet type (see SigPacket and SignalID)
	 */
	public SigPacket(int _currentMethod, int _currentPacket) {
		this(_currentMethod, _currentPacket, null);
	}

	/**
	 * Creates a new SigPacket with the given method type, packet type and custom object
	 * @param _currentMethod The method type (see SigPacket and SignalID)
	 * @param _currentPacket The packet type (see SigPacket and SignalID)
	 * @param _custom The custom object
	 */
	public SigPacket(int _currentMethod, int _currentPacket, Object _custom) {

		currentMethod = _currentMethod;
		currentPacket = _currentPacket;
		custom = _custom;
	}

	/**
	 * Checks to see if the current Packet is a result packet
	 * @return True if the Packet is a result packet
	 */
	public boolean isResultPacket() {

		if (currentPacket == SignalID.RESULT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks to see whether the current Method is a send DTMF
	 * @return True if the current method is send DTMF; false if not
	 */
	public boolean isSendDTMF() {

		if (currentMethod == SignalID.SENDDTMF) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method gets the current Method ID of the packet
	 * @return The Method ID
	 */
	public int getMethodID() {

		return (currentMethod);
	}

	/**
	 * Sets the destination of the packet
	 * @param _myDestination The destination
	 */
	public void setDestination(UserID _myDestination) {

		myDestination = _myDestination;
	}

	/**
	 * Gets a UserID that corresponds to the destination of this SigPacket
	 * @return The destination
	 */
	public UserID getDestination() {

		return (myDestination);
	}

	/**
	 * Checks to see if the packet has a custom object attacted
	 * @return True if packet has custom object; otherwise false
	 */
	public boolean hasCustomObject() {

		if (custom != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks to see if the current packet is a confirm packet
	 * @return True is packet is confirm; false if not
	 */
	public boolean isConfirmPacket() {

		if (currentPacket == SignalID.CONFIRM) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the Packet ID to the specified packet
	 * @param _currentPacket The packet type
	 */
	public void setPacketType(int _currentPacket) {

		currentPacket = _currentPacket;
	}

	/**
	 * Checks to see if the current Method is an alive query
	 * @return True if the Method is an alive query; false if not
	 */
	public boolean isAliveQuery() {

		if (currentMethod == SignalID.ALIVEQUERY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the current Method ID to the specified method
	 * @param _currentMethod The method type
	 */
	public void setMethodType(int _currentMethod) {

		currentMethod = _currentMethod;
	}
}
