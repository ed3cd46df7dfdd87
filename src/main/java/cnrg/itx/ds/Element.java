package cnrg.itx.ds;

/**
 * <p>Title: ITX</p>
 *
 * <p>Description: a simple class for the LinkedList used in LocationList</p>
 *
 */

class Element {
  private Object m_object = null;
  private Element m_next = null;

  public Object getObject() { return m_object;}
  public void setNext(Element p) { m_next = p;}
  public Element getNext() { return m_next;}
  public void setObject(Object obj) { m_object = obj;}
}
