package cnrg.itx.ds;

/**
* <p>Title: ITX</p>
*
* <p>Description: Java implementation of ITX's Directory Service</p>
*
* Defines the properties of an ITX record.
*/

public class UserProperty {
  private UserID m_userID;
  private int m_ext;
  private Location m_roamLoc;
  private String m_customMsg;

  /**
   * Creates a <code>UserProperty</code>
   * @param user
   * @param ext
   * @param roamLoc
   * @param customMsg
   */
  public UserProperty(UserID user, int ext, Location roamLoc, String customMsg)	{
    m_userID = user;
    m_ext = ext;
    m_roamLoc = roamLoc;
    m_customMsg = customMsg;
  }

  /**
 * @return Returns the m_userID.
 */
  public UserID getUserID()	{
    return m_userID;
  }
  	
  /**
   * @return Returns the m_roamLoc.
   */
  public Location getRoamingLocation()	{
    return m_roamLoc;
  }
  
  /**
   * @return Returns the m_customMsg.
   */
  public String getCustomMessage()	{
    return m_customMsg;
  }
  
  public int getExtension() {
    return m_ext;
  }
}
