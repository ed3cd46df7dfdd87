package cnrg.itx.signal;

import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.ds.Location;
import cnrg.itx.ds.UserID;

/**
 * The SIPPacket class represents a signaling packet that is sent between two users
 *
 */
public class SIPPacket extends SigPacket {

	protected UserID source;
	protected Location srcLoc;
	protected String appDesc = "";
	protected int resultFlag = -1;
	protected PropertiesCollection myPC = null;
	protected String reason = "";
	protected Long myConnIDNumber = null;
	protected int mySeqNum;

	/**
	 * This method gets the description of the source
	 * @return the description of the source
	 */
	public String getDescription() {

		return appDesc;
	}

	/**
	 * This method gets a PropertiesCollection object that represents the characteristics of the sender
	 * @return The PropertiesCollection object that represents the characteristics of the sender
	 */
	public PropertiesCollection getPropertiesCollection() {

		return myPC;
	}



	/**
	 * This method sets the PropertiesCollection obtained from the source
	 * @param _myPC The PropertiesCollection object that represents the characteristics of the sender
	 */
	public void setPropertiesCollection(PropertiesCollection _myPC) {

		myPC = _myPC;
	}

	/**
	 * This method sets the sequence number of this SigPacket
	 * @param _mySeqNum The sequence number
	 */
	protected void setSeqNum(int _mySeqNum) {

		mySeqNum = _mySeqNum;
	}

	/**
	 * This method gets the sequence number for this SigPacket.
	 * @return the sequence number
	 */
	public int getSeqNum() {

		return mySeqNum;
	}

	/**
	 * Creates a new SIPPacket
	 * @param _source The user who's machine initiated the packet
	 * @param _srcLoc The location of the source host
	 * @param _appDesc The description of the source application
	 * @param _myConnIDNumber The ID number of the chat session to which this packet is attached.
	 * @param _mySeqNum The sequence number of this packet
	 * @param _currentMethod The method of this packet (see SigPacket)
	 * @param _currentPacket The packet type (see SigPacket)
	 */
	protected SIPPacket(UserID _source, Location _srcLoc, String _appDesc, Long _myConnIDNumber, int _mySeqNum, int _currentMethod, int _currentPacket) {

		super(_currentMethod, _currentPacket);
		source = _source;
		srcLoc = _srcLoc;
		appDesc = _appDesc;
		myConnIDNumber = _myConnIDNumber;
		mySeqNum = _mySeqNum;
	}



	/**
	 * Checks to see if the packet was accepted
	 * @return True if accepted
	 */
	public boolean wasAccepted() {

		if (resultFlag == SignalID.ACCEPT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method checks to see if the connection was confirmed
	 * @return True if confirmed.
	 */
	protected boolean wasConfirmed() {

		if (resultFlag == SignalID.CONFIRMED)
			return true;
		return false;
	}

	/**
	 * Sets the result flag of this SigPacket to confirm
	 */
	public void confirm() {
		resultFlag = SignalID.CONFIRMED;
	}

	/**
	 * Sets the result flag of this SigPacket to busy
	 */
	public void busy() {
		resultFlag = SignalID.BUSY;
	}

	/**
	 * Gets the reason for a reject
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Sets the resultFlag of this packet to accept
	 */
	public void accept() {
		resultFlag = SignalID.ACCEPT;
	}

	/**
	 * Sets the result flag of this SigPacket to reject
	 * @param _reason The reason for the rejection
	 */
	public void reject(String _reason) {
		resultFlag = SignalID.REJECT;
		reason = _reason;
	}

	/**
	 * Checks to see if the result flag of this SigPacket is busy
	 * @return True if the flag is set to busy
	 */
	protected boolean wasBusy() {

		if (resultFlag == SignalID.BUSY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method gets the Location of the sender
	 * @return The Location of the sender
	 */
	public Location getSenderLoc() {

		return srcLoc;
	}

	/**
	 * Sets the source location of this packet
	 * @param _srcLoc The source location
	 */
	protected void setSourceLoc(Location _srcLoc) {

		srcLoc = _srcLoc;
	}

	/**
	 * This method gets the UserID of the sender
	 * @return The UserID of the sender
	 */
	public UserID getSenderID() {

		return source;
	}

	/**
	 * Sets the source of the packet
	 * @param _source The source of the packet
	 */
	protected void setSourceID(UserID _source) {

		source = _source;
	}

	/**
	 * Sets the identification number of this packet
	 * @param _myConnIDNumber The ID number of this packet
	 */
	protected void setIDNumber(Long _myConnIDNumber) {
		myConnIDNumber = _myConnIDNumber;
	}

	/**
	 * Returns the ID number of this packet
	 * @return The ID number of this packet
	 */
	public Long getIDNumber(){
		return myConnIDNumber;
	}

	/**
	 * Checks to see if the resultFlag of this SigPacket is set to reject
	 * @return True if the resultFlag is set to reject
	 */
	protected boolean wasRejected() {

		if (resultFlag == SignalID.REJECT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the description for this request
	 * @param _appDesc The application's description
	 */
	protected void setAppDescription(String _appDesc) {

		appDesc = _appDesc;
	}
}
