/*
 * Describes a dial outcome: the packet and signal connection go to the base event, the reason is
 * read from the packet on each call, and the peer location can be replaced later.
 */
package cnrg.itx.signal.SignalEvent;

import cnrg.itx.ds.Location;
import cnrg.itx.signal.InvitePacket;
import cnrg.itx.signal.SignalConnection;

public class DialSignalEvent extends SignalEvent {

	public Location myCurrentPeer=null;
	
	public String getReason()
	{
		return super.getInvitePacket().getReason();
	}
			
	public DialSignalEvent(InvitePacket p, SignalConnection sc, Location currentPeer)
	{
		super(p,sc);
		myCurrentPeer = currentPeer;
	}
	
	public void setCurrentPeer(Location currentPeer)
	{
		myCurrentPeer = currentPeer;
	}
	
	public Location getCurrentPeer()
	{
		return myCurrentPeer;
	}
}
