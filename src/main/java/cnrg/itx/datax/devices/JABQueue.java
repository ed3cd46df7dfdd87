/*
 * Keeps a thread-safe first-in first-out queue of audio blocks linked through their own next
 * references. An empty queue has null head and tail, and dequeue then returns null.
 */
package cnrg.itx.datax.devices;

import cnrg.itx.datax.jaudio.JAudioBlock;

class JABQueue {

  private JAudioBlock jabHead;
  private JAudioBlock jabTail;

  public synchronized void enqueue(JAudioBlock jabIn) {
    // Clearing next stops a reused block from bringing its old successors into the queue.
    jabIn.setNext(null);
    if (this.jabHead == null) {
      this.jabHead = jabIn;
      this.jabTail = jabIn;
    }
    else {
      this.jabTail.setNext(jabIn);
      this.jabTail = jabIn;
    }
  }

  public JABQueue() {
    jabHead = null;
    jabTail = null;
  }

  public synchronized JAudioBlock dequeue() {
    JAudioBlock jabReturn = this.jabHead;
    if (this.jabTail == this.jabHead) {
      this.jabTail = null;
    }
    if (this.jabHead != null) {
      this.jabHead = this.jabHead.getNext();
    }
    return jabReturn;
  }

}
