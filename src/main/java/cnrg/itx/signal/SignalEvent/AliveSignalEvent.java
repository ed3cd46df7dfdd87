package cnrg.itx.signal.SignalEvent;

import cnrg.itx.signal.InvitePacket;
import cnrg.itx.signal.SignalID;

public class AliveSignalEvent extends SignalEvent 
{	
	/**
	 * Wraps only the packet; signal connection and desktop signaling stay null.
	 */
	public AliveSignalEvent(InvitePacket p)
	{
		super(p);
		
	}
	
	//marks the packet as a CONFIRM and confirms it
	public void confirm()
	{
		super.getInvitePacket().setPacketType(SignalID.CONFIRM);
		super.getInvitePacket().confirm();
	}

}
