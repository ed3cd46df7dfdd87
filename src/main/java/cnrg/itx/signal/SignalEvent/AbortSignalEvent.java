/*
 * Wraps an aborted invitation's packet with the earlier connection and a reason string; both are
 * stored as passed, null included, and read back unchanged.
 */
package cnrg.itx.signal.SignalEvent;

import cnrg.itx.datax.Connection;
import cnrg.itx.signal.InvitePacket;

public class AbortSignalEvent extends SignalEvent 
{	
	private String myAbortReason;
	private Connection myOldConn;
		
	public AbortSignalEvent(InvitePacket p, Connection oldConn, String reason)
	{
		super(p);
		myOldConn=oldConn;
		myAbortReason=reason;
	}
	
	public Connection getConnection()
	{
		return myOldConn;
	}
	
	public String getAbortReason()
	{
		return myAbortReason;
	}
}
