/*
 * Pairs an ID string with a CustomLocation; both are fixed by the constructor and only read
 * afterwards.
 */
package cnrg.itx.ds;

public class CustomLocationRecord 
{
	private String m_ID;
	private CustomLocation m_customLoc;
	
	public String getID() { return m_ID; }
	public CustomLocation getCustomLocation() { return m_customLoc; }

	public CustomLocationRecord(String id, CustomLocation customLoc)
	{
		m_ID = id;
		m_customLoc = customLoc;
	}
}
