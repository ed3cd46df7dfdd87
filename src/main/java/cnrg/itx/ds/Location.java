package cnrg.itx.ds;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Title:        DirectoryService
 * Description:
 *
 */

public class Location implements Serializable {
 /**
  * USAGE:
  * <pre>
  * new Location(S):              construct a Location object by parsing S;
  * new Location(L):              construct a Location object by copying L;
  * new Location(T, V, L):        construct a Location object with literals T, V and L;
  * Location.toString():          get a String representation of the Location
  *                               the return format is: Val+TypeLiteral+Label;
  * Location.isSameAs(Location):  determine of the argument describes the same
  *                               location with this object;
  * Location.getType():           get location type;
  * Location.getValue():          get location value;
  * Location.enumerateValue():    get a string array of values: [0] is the
  *                               either IP or UserID, [1] is the optional port
  *                               number, null when absent;
  * Location.getIP():             get IP if the Location is a dialable record;
  * Location.getUID():            get UID if the Location is an User record;
  *
  *</pre>
  * The following is a set of class spefic constants for Location.
  *
  * <pre>
  * type value of "T" = telephone number
  * type value of "I" = internet location
  * type value of "U" = UID
  *
  * flag value of '1' = roaming location
  * flag value of '2' = default location
  * flag value of '3' = dynamic location
  *</pre>
  */

  public final static String TELEPHONE_TYPE = "T";
  public final static String INTERNET_TYPE = "I";
  public final static String USER_TYPE = "U";
  public static final int      ROAMING = 1;
  public static final int      DEFAULT = 2;
  public static final int      DYNAMIC = 3;

  /**
   * Used to separate the attributes of the Location
   */

  private static final String SEPARATOR_LOCATION = "+";
  private static final String SEPARATOR_INTERNET = ":";
  private static final String SEPARATOR_TELEPHONE = "-";

  private String m_type = null;
  private String m_value = null;
  private String m_label = null;

  /**
   *
   * @return the encoded location value
   */
  public String getValue() { return m_value;}

  /**
   *
   * @return if this location is a telephone number
   */
  public boolean isPhone() { return m_type.equals(Location.TELEPHONE_TYPE);}

  public String[] enumerateValue() {
    if (m_type.equals(INTERNET_TYPE)) {
      String value[] = new String[2];
      StringTokenizer s = new StringTokenizer(m_value, SEPARATOR_INTERNET);
      String v = s.nextToken();
      value[0] = new String(v);
      if (s.hasMoreTokens()) {
        v = s.nextToken();
        value[1] = new String(v);
      }
      return value;
    }
    else if (m_type.equals(TELEPHONE_TYPE)) {
      String value[] = new String[2];
      StringTokenizer s = new StringTokenizer(m_value, SEPARATOR_TELEPHONE);
      String v = s.nextToken();
      value[0] = new String(v); 
      if (s.hasMoreTokens()) {
        v = s.nextToken();
        value[1] = new String(v);
      }
      return value;
    }
    else if (m_type.equals(USER_TYPE)) {
      String value[] = new String[1];
      value[0] = new String(m_value);
      return value;
    }
    return null;
  }

  public String toString() {
    if (!m_value.equals("") && !m_type.equals(""))
      if (!m_label.equals("")) {
	StringBuffer s = new StringBuffer(m_value);
	s.append(SEPARATOR_LOCATION).append(m_type).append(SEPARATOR_LOCATION).append(m_label);
	return new String(s);
      }
      else {
	StringBuffer s = new StringBuffer(m_value);
	s.append(SEPARATOR_LOCATION).append(m_type);
	return new String(s);
      }
    else
      return new String("");
  }

  public Location(Location loc) {
    m_type = new String(loc.getType());
    m_value = new String(loc.getValue());
    m_label = new String(loc.getLabel());
  }

  /**
   * initialize a Location object by parsing a string
   * @param loc
   */
  public Location(String loc) {
    if (loc == null || loc.equals("")) return;
    StringTokenizer s = new StringTokenizer(loc, SEPARATOR_LOCATION);
    int cnt = s.countTokens();
    if (cnt >= 2) {
      String ip = s.nextToken();
      String type = s.nextToken();
      m_value = new String(ip);
      m_type = new String(type);
      if (cnt >= 3) {
	String label = s.nextToken();
	m_label = new String(label);
      }
      else
	m_label = new String("");
    }
    else return;
  }

  public Location(String type, String value, String label) {
    m_type = type;
    m_value = value;
    m_label = label;
  }

  public boolean isSameAs(Location loc) {
    if (!this.m_type.equals(loc.getType()))
      return false;
    else if (!this.m_label.equals(loc.getLabel()))
      return false;
    else if (!this.m_value.equals(loc.getValue()))
      return false;
    else
      return true;
  }

  public String getIP() {
    if (isDialable()) {
      String value[] = enumerateValue();
      return value[0];
    }
    else
      return null;
  }

  public UserID getUID() {
    if (m_type.equals(USER_TYPE)) {
      UserID id = new UserID(m_value);
      return id;
    }
    else if (m_type.equals(TELEPHONE_TYPE)) {
      String value[] = enumerateValue();
      UserID id = new UserID(value[1] == null ? value[0] : value[0] + value[1]);
      return id;
    }
    else
      return null;
  }

  /**
   * return the type of the Location object
   */
  public String getType() { return m_type;}

  public String getLabel() { return m_label; }

  public void setLabel(String label) { m_label = label;}

  /**
   * get the port enumerated in this locaiton
   */

  public int getPort() {
    if (this.isDialable()) {
      String value[] = this.enumerateValue();
      int port = value[1] == null ? -1 : Integer.parseInt(value[1]);
      return port;
    }
    else
      return -1;
  }

  /**
   * check if this location contains ip address and port
   * number (whether the location value is dialable)
   */

  public boolean isDialable() {
    if (m_type.equals(INTERNET_TYPE))
      return true;
    else
      return false;
  }
}
