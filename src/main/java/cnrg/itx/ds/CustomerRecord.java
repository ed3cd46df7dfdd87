/*
 * Pairs a UserID with a custom message and converts them to and from "userid=<id>;custmsg=<msg>".
 * A message containing ';' is cut at the first ';' when it is read back.
 */
package cnrg.itx.ds;

import java.util.StringTokenizer;

class CustomerRecord {
    private UserID m_ID;
    private String m_CustomMsg;

    private static final String HDR_USERID = "userid=";
    private static final String HDR_CUSTMSG = "custmsg=";
    private static final String DELIMITER = ";";
    
    private static final int OFFSET_HDR_USERID = HDR_USERID.length();
    private static final int OFFSET_HDR_CUSTMSG = HDR_CUSTMSG.length();

    public String toString()
    {
            StringBuffer ret = new StringBuffer(HDR_USERID);
            ret.append(m_ID.toString()).append(DELIMITER).append(HDR_CUSTMSG).append(m_CustomMsg);
            return new String(ret);
    }


    /**
     * The rep needs at least two ';'-separated tokens, or NoSuchElementException is thrown.
     */
    public CustomerRecord(String rep)
    {
            StringTokenizer st = new StringTokenizer(rep, DELIMITER);
            String temp = st.nextToken();
            m_ID = new UserID(temp.substring(OFFSET_HDR_USERID));
            temp = st.nextToken();
            // A token no longer than the header means an empty message. So "userid=x;custmsg=",
            // which toString writes for an empty message, reads back as the empty string instead
            // of failing.
            if(temp.length() <= OFFSET_HDR_CUSTMSG)
            {
                    m_CustomMsg = new String("");
                    return;
            }
            m_CustomMsg = new String(temp.substring(OFFSET_HDR_CUSTMSG));
    }

    public CustomerRecord(UserID ID, String customMsg)
    {
            m_ID = ID;
            m_CustomMsg = customMsg;
    }
    public UserID getUserID()
    {
            return m_ID;
    }
    public String getCustomMsg()
    {
            return m_CustomMsg;
    }
}
