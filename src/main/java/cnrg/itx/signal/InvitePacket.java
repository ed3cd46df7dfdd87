package cnrg.itx.signal;

import cnrg.itx.ds.Location;
import cnrg.itx.ds.UserID;

/**
 * The InvitePacket class is the SIPPacket sent to ask a peer for something:
 * to dial, hang up, send DTMF digits or answer an alive query.  The peer
 * answers on the same socket with the same packet, marked as a result or
 * a confirm.
 *
 */
public class InvitePacket extends SIPPacket {

	/**
	 * Creates a new InvitePacket of type INVITE
	 * @param _source The user who's machine initiated the packet
	 * @param _srcLoc The signaling location of the source host
	 * @param _description The description of the source application
	 * @param _method The method of this packet (see SignalID)
	 */
	public InvitePacket(UserID _source, Location _srcLoc, String _description, int _method) {

		super(_source, _srcLoc, _description, null, 0, _method, SignalID.INVITE);
	}
}
