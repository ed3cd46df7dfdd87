/*
 * Hangup notice built from an invite packet with an optional signal connection; the one-argument
 * form leaves it null.
 */
package cnrg.itx.signal.SignalEvent;

import cnrg.itx.signal.InvitePacket;
import cnrg.itx.signal.SignalConnection;

public class HangupSignalEvent extends SignalEvent 
{	
		
	public HangupSignalEvent(InvitePacket p)
	{
		this(p, null);
	}
	
	public HangupSignalEvent(InvitePacket p, SignalConnection sc)
	{
		super(p, sc);
	}
}
