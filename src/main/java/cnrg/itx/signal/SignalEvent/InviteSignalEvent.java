/*
 * Lets a listener answer an incoming invitation: accept, busy and reject forward to the invite
 * packet, which records the answer, and the properties collection is likewise read from and
 * written to the packet.
 */
package cnrg.itx.signal.SignalEvent;

import cnrg.itx.datax.Connection;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.signal.InvitePacket;

public class InviteSignalEvent extends SignalEvent 
{	
	private Connection myDestConn=null;
	
	public void setPropertiesCollection(PropertiesCollection pc)
	{
		super.getInvitePacket().setPropertiesCollection(pc);
	}
	
	public PropertiesCollection getPropertiesCollection()
	{
		return super.getInvitePacket().getPropertiesCollection();
	}
		
	public InviteSignalEvent(InvitePacket p)
	{
		super(p);
	}
	
	public boolean wasAccepted()
	{
		return super.getInvitePacket().wasAccepted();
	}
	
	public void busy()
	{
		super.getInvitePacket().busy();
	}
	
	/**
	 * Stores the destination connection before accepting so that getConnection returns it; the
	 * no-argument accept leaves it null.
	 */
	public void accept(Connection destConn)
	{
		myDestConn = destConn;
		super.getInvitePacket().accept();
	}
	
	public void accept()
	{
		super.getInvitePacket().accept();
	}
	
	public void reject(String response_msg)
	{
		super.getInvitePacket().reject(response_msg);
	}
	
	public Connection getConnection()
	{
		return myDestConn;
	}
}
