/*
 * Keeps strings in a singly linked chain of Element nodes with one read cursor. add appends at
 * m_tail, first resets the cursor to m_head, and next advances it until m_tail is reached. Every
 * method is synchronized on the instance, but a first/next walk spans several calls, so threads
 * walking one list share and move the same cursor.
 */
package cnrg.itx.ds;

public class ArrayRecords
{
    private Element m_head;
    private Element m_tail;
    private Element m_current;
    
    public ArrayRecords() { m_head=m_tail=m_current=null; }
    
    public synchronized void reset() { m_current = m_head; }

    /**
     * The bytes are decoded with the platform default charset before being stored as a String.
     */
    public synchronized void add(byte[] r)
    {
        Element e = new Element();
        e.setObject(new String(r));

        if (m_head != null) { m_tail.setNext(e); m_tail = m_tail.getNext(); }
        else m_head = m_tail = e;
    }

    public synchronized void add(String r)
    {
        Element e = new Element();
        e.setObject(r);

        if (m_head != null) { m_tail.setNext(e); m_tail = m_tail.getNext(); }
        else m_head = m_tail = e;
    }

    public synchronized String first() { reset(); return (m_current != null) ? (String)m_current.getObject() : null; }

    public synchronized String next()
    {
        if(m_current == null || m_current == m_tail) return null;
        m_current = m_current.getNext();
        return (String)m_current.getObject();
    }

    public synchronized int count()
    {
        int count=0;
        if(m_head == null) return count;
        count++;
        Element e = m_head;
        while(e != m_tail){ count++; e = e.getNext(); }
        return count;
    }

}
