package cnrg.itx.signal.SignalEvent;

import cnrg.itx.signal.InvitePacket;

/**
 * This class encapsulates the DTMFSignalEvent object  which is thrown by 
 * the SC  upon recieving a DTMF packets. 
 *  A listener of the events can using the getDTMF
 * to get the DTMF information in terms of string and generate an action
 * base on the DTMF entry.
*/

public class DTMFSignalEvent extends SignalEvent 
{
	/**
	 * Starts empty, but the constructor always overwrites it, so a null dtmf makes getDTMF return
	 * null.
	 */
	private String myDTMF="";
	
	public DTMFSignalEvent(InvitePacket packet, String dtmf)
	{
		super(packet);
		myDTMF=dtmf;
	}
	
	public String getDTMF()
	{
		return myDTMF;
	}

}
