package cnrg.itx.datax.jaudio;

/**
* Inherits from the QueueElement class, defines the internal list
* of elements for the queue.
*
* @see Queue
* @see QueueElement
*/

class ElementInternal extends QueueElement
{
    /**
    * Constructor for the ElementInternal class.
    * Sets the internal object and the next <code>QueueElement</code> in the queue.
    *
    * @param item the object contained in this <code>QueueElement</code>
    * @see QueueElement
    */
    ElementInternal(Object item){
      SetObject(item);
      // A new element always becomes the tail, so its next link starts cleared to end the list.
      SetNext(null);
    }

}
