package cnrg.itx.signal.SignalEvent;

import cnrg.itx.signal.InvitePacket;

public class AliveSignalEvent extends SignalEvent 
{	
	/**
	 * Wraps only the packet; signal connection and desktop signaling stay null.
	 */
	public AliveSignalEvent(InvitePacket p)
	{
		super(p);
		
	}
	
	//marks the packet as type 302 and confirms it
	public void confirm()
	{
		super.getInvitePacket().setPacketType(302);
		super.getInvitePacket().confirm();
	}

}
