package cnrg.itx.datax.jaudio;

/**
 * A simple synchronized FIFO queue of
 * <code>QueueElement</code>s.
 *
 * @see QueueElement
 * @see ElementInternal
 */
class Queue
{
    /**
     * Both ends are null when the queue is empty, and they are equal when it holds exactly one
     * element.
     */
    QueueElement mHead = null;
    QueueElement mTail = null;
    int mNumElements = 0;

    /**
     * Waits for data to come in, wakes up
     * and takes the head element and returns
     * the object held in that element
     *
     * @return the object in the element
     */
    public synchronized Object WaitAndPop(){
        try{
            // Pop runs after a single wait. If Close caused the wake-up, the queue is empty and
            // null is returned.
            if(mHead == null)
                wait();

            return Pop();
        }
        catch(Exception e){
            System.out.println("Queue.WaitAndPop() wait threw exception: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the first element in the
     * queue and returns the
     * object in that element.
     *
     * @return the object from the element
     */
    public synchronized Object Pop(){
        QueueElement tempElement = mHead;

        if(mHead == null && mTail == null)
            return null;
        // Removing the last element clears both ends, keeping the empty-state rule.
        if(mHead == mTail){
            mHead.SetNext(null);
            mHead = null;
            mTail = null;
        }
        else{
            mHead = mHead.GetNext();
            tempElement.SetNext(null);
        }
        mNumElements--;
        return tempElement.GetObject();
    }

    public synchronized int Size(){
        return mNumElements;
    }

    /**
     * Drops all elements and wakes a
     * waiting thread.
     */
    public synchronized void Close(){
        mHead = null;
        mTail = null;
        mNumElements = 0;
        // notify wakes only one waiting thread.
        notify();
    }


    /**
     * Quests into the state of affairs beneath
     * the queue to resolve whether there are
     * or there aren't any elements in the queue.
     *
     * @return whether the queue is empty.
     */
    public synchronized boolean IsEmpty(){
        if(mHead == null && mTail == null)
            return true;
        else
            return false;
    }

    /**
     * Appends a <code>QueueElement</code>
     * (which holds itself as its object) and notifies
     * the thread that is waiting for
     * data in the queue for its turn
     *
     * @param n element to append to the queue
     *
     * @return whether the operation was successful
     */
    public synchronized boolean Push(QueueElement n){
        try{
            if(mHead == null && mTail == null){
                // The element holds itself, so Pop returns the element, such as a JAudioBlock,
                // rather than a wrapper.
                n.SetObject(n);
                mHead = n;
                mTail = mHead;
                // The waiter wakes only after Push returns and releases the monitor.
                notify();
                mNumElements++;
                return true;
            }
            else{
                n.SetObject(n);
                // The element's own next link is reused, so a given element can be in only one
                // queue at a time.
                mTail.SetNext(n);
                mTail = mTail.GetNext();
                notify();
                mNumElements++;
                return true;
            }
        }
        catch(Exception e){
            System.out.println("Queue.Push() notify() threw exception: " + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps the object in an
     * <code>ElementInternal</code> and appends
     * it to the queue
     *
     * @param o object to be placed in a <code>QueueElement</code>
     *
     * @return whether the operation was successful
     */
    public synchronized boolean Push(Object o){
        try{
            if(mHead == null && mTail == null){
                // Any argument not statically a QueueElement, including null, gets a fresh
                // wrapper.
                mHead = new ElementInternal(o);
                mTail = mHead;
                notify();
                mNumElements++;
                return true;
            }
            else{
                mTail.SetNext(new ElementInternal(o));
                mTail = mTail.GetNext();
                notify();
                mNumElements++;
            return true;
            }
        }
        catch(Exception e){
            System.out.println("Queue.Push() notify() threw exception: " + e);
            e.printStackTrace();
        }
        return false;
    }
}
