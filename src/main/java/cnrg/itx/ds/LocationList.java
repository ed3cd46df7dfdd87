/*
 * Holds Locations in a singly linked chain of Element nodes, kept in insertion order. A single
 * cursor is shared by first() and next(). Copying or appending another list walks that list with
 * its own cursor, so the walk moves the source's position. All methods except the constructors
 * lock the list.
 */
package cnrg.itx.ds;

public class LocationList
{
 private Element m_head;
 private Element m_tail;
 private Element m_current;

 public synchronized void removeAll()
 {
   m_head = null;
   m_tail = null;
   m_current = null;
 }

 public synchronized void reset()
 {
   m_current = m_head;
 }

 public LocationList()
 {
   m_head = null;
   m_tail = null;
   m_current = null;
 }

 public LocationList(LocationList source)
 {
   Location s;

   if (source == null)
     return;
   if (source.count() <= 0)
     return;

   s = source.first();
   add(s);

   // Stops when next() returns null, which happens once the source's cursor reaches its tail.
   for (s = source.next(); s != null; s = source.next())
     add(s);

   return;
 }

 public synchronized void add(Location n)
 {
   Element temp = new Element();

   // The Location reference is stored as given, so a copied list shares its Location objects with
   // the source.
   temp.setObject(n);

   if (m_head == null)
   {
     m_head = temp;
     m_tail = temp;
   }
   else
   {
     m_tail.setNext(temp);
     m_tail = m_tail.getNext();
   }
 }

 public synchronized void add(LocationList list)
 {
   Location loc;

   if (list == null) return;

   for (loc = list.first(); loc != null; loc = list.next())
     add(loc);
 }

 public synchronized Location first()
 {
   reset();
   if (m_current != null)
     return (Location)m_current.getObject();
   else
     return null;
 }

 public synchronized Location getAt(int i)
 {
   int cnt = 0;
   Element temp = m_head;

   // Walks i links from the head: with three entries, getAt(2) makes two hops and returns the last
   // one, while getAt(3) runs off the end and returns null.
   if (i < 0) return null;
   while (temp != null && cnt != i) {
     temp = temp.getNext();
     cnt++;
   }

   if (temp != null) return (Location)temp.getObject();
   return null;
 }

 public synchronized Location next()
 {
   if (m_current == null || m_current == m_tail)
     return null;

   m_current = m_current.getNext();
   return (Location)m_current.getObject();
 }

 public synchronized int count()
 {
  Element temp;
  int cnt = 0;

  temp = m_head;
  if (temp == null)
    return 0;

  cnt = 1;

  while (temp != m_tail) {
    temp = temp.getNext();
    cnt ++;
  }

  return cnt;
 }
}
