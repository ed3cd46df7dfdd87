package cnrg.itx.datax.jaudio;

/**
* Class to be inherited by the ElementInternal class, which specifies the organizational scheme for the queue
*
* @see Queue
* @see ElementInternal
*/

class QueueElement{
    /**
     * For elements pushed directly, this refers to the element itself.
     */
    private Object mObj = null;
    /**
     * There is a single link, so an element belongs to at most one list at a time.
     */
    private QueueElement mNext = null;

    /**
     * Sets the object held by this
     * Queue Element
     *
     * @param o the object to hold
     */

    public void SetObject(Object o){
      mObj = o;
    }

    /**
     * Returns Object corresponding to current
     * Queue Element
     *
     * @return Object
     */

    public Object GetObject(){
      return mObj;
    }

    /**
    * makes this element point to the next element
    *
    * @param n the element to point this one to
    * @see QueueElement
    */

    public void SetNext(QueueElement n){
      mNext = n;
    }

    /**
     * Returns references to next element
     * on the queue
     *
     * @return element following this one
     */

    public QueueElement GetNext(){
      return mNext;
    }
}
