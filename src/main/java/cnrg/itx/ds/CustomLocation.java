/*
 * Extends LocationList with a start and end time, so a set of locations applies during one time
 * window. The text form is "starttime=<ms>;endtime=<ms>" followed by one ';'-separated token per
 * location, with times as epoch milliseconds. The String constructor parses that form back, so a
 * location's own text must not contain ';'.
 */
package cnrg.itx.ds;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CustomLocation extends LocationList{
    private Calendar m_startTime;
    private Calendar m_endTime;

    private static final String HDR_STARTTIME = "starttime=";
    private static final String HDR_ENDTIME = "endtime=";
    private static final String DELIMITER = ";";
    
    private static final int OFFSET_HDR_STARTTIME = HDR_STARTTIME.length();
    private static final int OFFSET_HDR_ENDTIME = HDR_ENDTIME.length();

    public CustomLocation(Calendar start, Calendar end, LocationList l){ 
        super(l);
        m_startTime = start;
        m_endTime = end;
    }

    /**
     * Example: a window from 1000 to 5000 ms holding one location whose text is L gives
     * starttime=1000;endtime=5000;L. With no locations, the string ends after the end time.
     */
    public String toString()
    {
            StringBuffer ret = new StringBuffer(HDR_STARTTIME);
            ret.append(String.valueOf(m_startTime.getTime().getTime())).append(DELIMITER).append(HDR_ENDTIME).append(String.valueOf(m_endTime.getTime().getTime()));
            Location l = first();
            if (l != null) ret.append(DELIMITER).append(l.toString());
            while( (l = next()) != null ) ret.append(DELIMITER).append(l.toString());
            return ret.toString();
    }


    public CustomLocation(String rep)
    {
            Date tmp = new Date();
            StringTokenizer st = new StringTokenizer(rep, DELIMITER);
            int count = st.countTokens();

            String temp = st.nextToken();
            temp = temp.substring(OFFSET_HDR_STARTTIME);
            tmp.setTime(Long.parseLong(temp));
            m_startTime = Calendar.getInstance();
            m_startTime.setTime(tmp);

            temp = st.nextToken();
            temp = temp.substring(OFFSET_HDR_ENDTIME);
            // Reusing tmp is harmless, because Calendar.setTime copies the millisecond value and
            // keeps no reference to the Date.
            tmp.setTime(Long.parseLong(temp));
            m_endTime = Calendar.getInstance();
            m_endTime.setTime(tmp);

            // The token count was taken before any nextToken call, so count-2 is exactly the
            // number of location tokens after the two time headers.
            for( int i=0; i<count-2; i++)
            {
                temp = st.nextToken();
                Location l = new Location(temp);
                this.add(l);
            }
    }
    public Calendar getEndTime() {
        return m_endTime;
    }
    public void setEndTime(Calendar endTime) {
        m_endTime = endTime;
    }

    /**
     * The window is inclusive. With start 1000 and end 5000, now at 3000 or exactly at 5000 gives
     * true, and 5001 gives false. If the end precedes the start, only an exact endpoint match
     * gives true.
     */
    public boolean currentValid()
    {
        Calendar now = Calendar.getInstance();
        boolean ret =false;
        ret = now.after(m_startTime) && now.before(m_endTime) ? true : ret;
        ret = now.equals(m_startTime) ? true : ret;
        ret = now.equals(m_endTime) ? true : ret;
        return ret;
    }

    public Calendar getStartTime() {
        return m_startTime;
    }

    public LocationList getLocationList()
    {
            return this;
    }

    public void setStartTime(Calendar startTime) {
        m_startTime = startTime;
    }

    /**
     * A null or empty list leaves the current locations in place rather than clearing them.
     */
    public void setLocationList(LocationList list) {
            if((list != null) && (list.count() >0))
            {
                    this.removeAll();
                    this.add(list.first());
                    Location tmp = list.next();
                    while(tmp != null)
                    {
                            this.add(tmp);
                            tmp = list.next();
                    }
            }
    }
}
