/*
 * Holds a key string and an integer access level, and converts them to and from the text form
 * "pin=<key>;access=<level>". toString and the String constructor are inverses only as long as the
 * key contains no ';'.
 */
package cnrg.itx.ds;

import java.util.StringTokenizer;

class AuthenticateRecord {
    private String m_Key;
    private int m_AccessLevel;

    private static final String HDR_KEY = "pin=";
    private static final String HDR_ACCESS = "access=";
    private static final String DELIMITER = ";";

    private static final int OFFSET_HDR_KEY = HDR_KEY.length();
    private static final int OFFSET_HDR_ACCESS = HDR_ACCESS.length();

    public int getAccessLevel() { return m_AccessLevel; }

    public String toString() {
        StringBuffer buf = new StringBuffer(HDR_KEY);
        buf.append(m_Key).append(DELIMITER).append(HDR_ACCESS).append(m_AccessLevel);
        return buf.toString();
    }

    /**
     * Expects the pin token first and the access token second. A missing token throws
     * NoSuchElementException, and a non-numeric level throws NumberFormatException.
     */
    public AuthenticateRecord(String rep) {
        StringTokenizer st = new StringTokenizer(rep, DELIMITER);
        String temp = st.nextToken();
        m_Key = new String(temp.substring(OFFSET_HDR_KEY));
        temp = st.nextToken();
        m_AccessLevel = Integer.parseInt(temp.substring(OFFSET_HDR_ACCESS));
    }

    public AuthenticateRecord(Password a, int accessLevel) {
        m_Key = a.toString();
        m_AccessLevel = accessLevel;
    }

    public String getKey() { return m_Key; }
}
