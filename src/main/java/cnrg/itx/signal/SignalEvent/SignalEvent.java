/*
 * Base event holding the invite packet, signal connection and desktop signaling; each narrower
 * constructor delegates to the three-argument one with null for whatever it omits.
 */
package cnrg.itx.signal.SignalEvent;

import cnrg.itx.ds.Location;
import cnrg.itx.ds.UserID;
import cnrg.itx.signal.DesktopSignaling;
import cnrg.itx.signal.InvitePacket;
import cnrg.itx.signal.SignalConnection;

/**
 * This class is the basic Signal Event object that can be passed to 
 * define the network generated Signal event objects
*/
public class SignalEvent
{   	
	protected InvitePacket myInviteInfo = null;
	protected SignalConnection mySC = null;
	protected DesktopSignaling myDS = null;
	
	/**
	 * Delegates to the packet, so it throws NullPointerException when the event was built without
	 * one, as do getSenderLoc and getSenderID.
	 */
	public String getDescription()
	{
		return myInviteInfo.getDescription();
	}
	
	public SignalEvent()
	{
		this(null, null, null);
	}
	
	public SignalEvent(InvitePacket p)
	{
		this(p, null, null);
	}
		
	public SignalEvent(InvitePacket p, SignalConnection sc)
	{
		this(p, sc, null);
	}
	
	public SignalEvent(InvitePacket p, SignalConnection sc, DesktopSignaling ds)
	{
		myInviteInfo = p;
		mySC=sc;
		myDS = ds;
	}
	
	public Location getSenderLoc()
	{
		return myInviteInfo.getSenderLoc();
	}
	
	public UserID getSenderID()
	{
		return myInviteInfo.getSenderID();
	}
	
	public SignalConnection getSignalConnection()
	{
		return mySC;
	}
	
	/**
	 * The connection and desktop signaling can be attached after construction, because
	 * constructors that take only the packet leave them null.
	 */
	public void setSignalConnection(SignalConnection sc)
	{
		mySC = sc;
	}
	
	public InvitePacket getInvitePacket()
	{
		return myInviteInfo;
	}
	
	public DesktopSignaling getDesktopSignaling()
	{
		return myDS;
	}
	
	public void setDesktopSignaling(DesktopSignaling ds)
	{
		myDS = ds;
	}
}
