package cnrg.itx.datax.devices;

import cnrg.itx.datax.Statistics;
import cnrg.itx.datax.Stats;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A queue that compensates and adjusts for differences in time between the
 * clocks of producers and consumers.
 */
public class BufferQueue implements Statistics {

  /**
   * Sequence number of the last packet that was delivered to a consumer.
   */
  private int iLastPacket;

  /**
   * Difference in client's clock from packet stamps.
   */
  private int iDeltaTime;

  /**
   * How much time a sample is held before delivery.
   */
  private int iBufferLatency;

  /**
   * Size of individual samples.
   */
  private int iSampleTime;

  /**
   * Number of samples in the queue.
   */
  private int iSize;

  /* pointers to sentinel nodes in the list. */
  private SampleNode snHead, snTail;

  /**
   * The Forward Error Correction buffer.
   */
  private FECBuffer fecBuffer;

  /**
   * Time a sample is buffered in the queue.
   */
  final static int INITIAL_BUFFER_LATENCY = 100;

  /**
   * In certain places we need to know this.
   */
  final static int SEQUENCE_SPACE = 65536;

  /**
   * half the sequence space.
   */
  final static int HALF_SEQUENCE_SPACE = SEQUENCE_SPACE / 2;

  /**
   * How many instances of bufferqueue have been created.
   */
  static int instances = 0;

  /**
   * My Instance Number.  Just to make light weight statistics.
   */
  private int iMyInstance;

  /**
   * How many null samples have been delivered to consumer.
   */
  private int iNullSamples = 0;

  /**
   * Number of samples that have been seen, but not delivered to client.
   */
  private int iRemovedSamples = 0;

  /**
   * Number of old packets received.
   */
  private int iNumOldPacketsReceived = 0;

  /**
   * Number of reordered packets.  Out of order with respect to the queue.
   */
  private int iReordered = 0;

  /**
   * Creates an instance of a BufferQueue
   *
   * @param iSampleTime   time in ms that a sample represents.
   * @param iPacketSize   The size of a sample.  All samples must be the same size.
   * @param iInitialSequence   The sequence number of the first packet that will be written to the buffer
   */
  public BufferQueue(int iSampleTime, int iPacketSize, int iInitialSequence) {
    // The number is taken before the increment, so the first queue is instance 0.
    this.iMyInstance = instances++;
    // This is the sequence before the first expected packet, wrapped into range. Initial sequence
    // 0 gives 65535, so packet 0 counts as new rather than old.
    this.iLastPacket = iInitialSequence - 1;
    this.iLastPacket += iLastPacket < 0 ? SEQUENCE_SPACE : 0;
    // Starting at MAX_VALUE means the first packet always sets the delta. After that only smaller
    // deltas replace it, so this holds the minimum seen.
    this.iDeltaTime = Integer.MAX_VALUE;
    this.iBufferLatency = INITIAL_BUFFER_LATENCY;
    this.iSize = 0;
    this.iSampleTime = iSampleTime;
    this.fecBuffer = new FECBuffer(iPacketSize);

    // The sentinels use sequences -1 and -2, which real sequences (0..65535) never reach; dump
    // relies on this to label them. The head is marked complete so a fill right after it can start
    // the completion walk in addToQueue.
    this.snHead = new SampleNode(null, -1, 0L);
    this.snHead.bPriorDataSequenceComplete = true;
    this.snTail = new SampleNode(null, -2, 0L, true);
    this.snHead.later = snTail;
    this.snTail.earlier = snHead;
  }

  /**
   * Unpacks an RTP packet and adds its sample and FEC samples to the queue.
   */
  public void put(final RTPPacket rpPacket) {

    // put and get lock the same head node, which is never reassigned, and get's wait and notify
    // use this same monitor.
    synchronized (this.snHead) {
      RTPHeader rhHeader = rpPacket.getRTPHeader();
      int iSequence = rhHeader.getSequence();
      long lTimeStamp = rhHeader.getTimeStamp();

      // A malformed datagram is dropped before any state changes, including the delta time.
      if (fecBuffer.unpack(rpPacket.getData()) == null) {
        return;
      }

      /*
       * if the delta time (time difference between our clock and the clients as
       * represented by receipt of a packet from them) is larger than this
       * latest burst delta, then set it. Note that bursts of packets which are
       * sent AFTER they were generated should have a negaive deltaTime (which
       * is what we are hypothesizing).
       */
      int iDeltaTime = (int) ((int) System.currentTimeMillis() - lTimeStamp);
      if (iDeltaTime < this.iDeltaTime) {
        this.iDeltaTime = iDeltaTime;
      }

      // assign the base packet (the higher numbered one) a sequence and time
      // stamp
      int i = fecBuffer.getNumFECPackets() - 1;
      // add the packet and its fec packets
      for (; i >= 0; i--) {
        // Copies are added from oldest (index 2) to newest (index 0), so tail insertion keeps
        // ascending order. For example, sequence 5, sample time 20 and stamp 1000 add (3, 960),
        // (4, 980) and (5, 1000). Sequence 1 with i = 2 wraps to 65535.
        addToQueue(fecBuffer.getBuffer(i), (iSequence - i + SEQUENCE_SPACE) % SEQUENCE_SPACE, lTimeStamp - i * this.iSampleTime);
      }
    } // synchronized
  } // put

  /**
   * Get a byte array from the queue. If the queue is empty this waits up to
   * <code>iSampleTime</code> ms for a sample and returns <code>null</code> if
   * none arrives. Samples whose delivery time has already passed are dropped.
   */
  public byte[] get() {
    byte[] bData = null;

    /*
     * synchronize so that a put and get cannot occur concurrently.
     */
    synchronized (this.snHead) {

      // The queue waits only once, for at most one sample time. A timeout or interrupt falls
      // through to the size check.
      if (this.iSize == 0) {
        try {
          /* wait until a sample is placed in the empty queue. */
          this.snHead.wait(this.iSampleTime);
        } catch (InterruptedException ie) {
          ie.printStackTrace();
        }
      }

      /*
       * check if a packet showed up while we were waiting, if no show up, then
       * we time out for this iteration -- we know this because iSize is 0.
       */
      if (this.iSize != 0) {

        // calculate how long to wait until it is time to deliver a sample.
        long lWaitTime;

        /*
         * Some old packets have time which has expired, so no need to make
         * a new null, just advance along LinkedList order until the next
         * packet start at a buffer latency after now.
         */
        while (((lWaitTime = this.iBufferLatency - ((int) System.currentTimeMillis() - (this.snHead.later.lPacketRecordTime + this.iDeltaTime))) < 0)
            && (this.iSize > 0)) {
          // The front node's delivery time has already passed. It is unlinked and counted as
          // removed, not as a null sample, and its sequence counts as delivered, so a late copy
          // of it is refused.
          SampleNode snOld = this.snHead.later;
          this.iLastPacket = snOld.iSequenceNumber;
          this.snHead.later.later.earlier = this.snHead;
          this.snHead.later = this.snHead.later.later;
          snOld.later = null;
          snOld = null;
          this.iSize--;
          this.iRemovedSamples++;
        }

        /**
         * case where no packets left in queue.
         */
        if (this.iSize == 0) {
          // Every queued sample had expired, so the consumer gets null.
          this.iNullSamples++;
          return bData;
        }

        // lWaitTime = latency - (now - (record time + delta)). For example, latency 100, record
        // 1000, delta 50 and now 1100 give 50, so the thread waits 35 ms and returns 15 ms early.
        // Waits of 30 ms or less are skipped, and a notify from put can end the wait sooner.
        if (lWaitTime > 30) {
          // wait until shortly before the sample is due.
          try {
            this.snHead.wait(lWaitTime - 15);
          } catch (InterruptedException ie) {
            ie.printStackTrace();
          }
        }

        // Once this is set, needToAdd rejects this sequence and any older one.
        this.iLastPacket = this.snHead.later.iSequenceNumber;

      }
      else {
        this.iNullSamples++;
        return bData;
      }

      this.iSize--;
      // A silence node carries null data, so the consumer also gets null for it.
      bData = this.snHead.later.bData;
      // remove this item from the queue.
      SampleNode snItem = this.snHead.later;
      this.snHead.later.later.earlier = this.snHead;
      this.snHead.later = this.snHead.later.later;
      snItem.later = null;
      snItem = null;
      return bData;
    } // synchronized
  } // get

  /**
   * Determines if a packet is needed to be added by putting a sample with the
   * given sequence in it.
   *
   * Do not call without first synchronizing on <code>this.snHead</code>.
   *
   * @param iSequence   The sequence the potential sample is about to be added at.
   * @return The preceding node to the one with iSeqence in it or <code>null</code> if nothing with iSequence belongs in the queue.
   */
  private SampleNode needToAdd(int iSequence) {
    /* Check for old packets */
    if (isOlder(iSequence, this.iLastPacket - 2)) {
      // This counts the packet only; the next check also rejects it.
      this.iNumOldPacketsReceived++;
    }
    /*
     * Check for non strictly stale packets that are definitely too old to be
     * useful
     */
    if (isOlder(iSequence, this.iLastPacket)) {
      // isOlder is true for equal values, so the last delivered sequence is rejected as well.
      return null;
    }

    /*
     * If the latest packet in queue comes strictly before the last packet that
     * was given to add, the sequence isnt in the list.
     */
    if (isOlder(this.snTail.earlier.iSequenceNumber, iSequence) && (this.snTail.earlier.iSequenceNumber != iSequence)) {
      /*
       * Do this for efficiency since the newer has a higher probabilty of being
       * searched for.
       */
      return this.snTail.earlier;
    }

    /* Search backwards through the incomplete part of the queue. */
    SampleNode snPrev = this.snTail.earlier;
    // The scan covers only nodes not yet marked complete. Every sequence before a complete node is
    // already settled.
    while ((snPrev != this.snHead) && !snPrev.bPriorDataSequenceComplete) {
      if (snPrev.iSequenceNumber == iSequence) {
        if (snPrev.bIsSilence) {
          // The node itself is returned, and addToQueue recognises a fill by its equal sequence.
          return snPrev;
        }
        else {
          return null;
        }
      }
      snPrev = snPrev.earlier;
    }
    /*
     * There is no packet that is in the queue after the last that was given for
     * delivery.
     */
    if (snPrev == this.snHead) {
      // No incomplete node exists, so the new data goes after the last delivered sequence.
      return this.snHead;
    }
    else {
      // The scan stopped at a complete node without finding this sequence, so the packet is
      // dropped.
      return null;
    }
  } // needToAdd()

  /**
   * Produces a statistics report of the stats.
   *
   * @return a statistics report.
   */
  public Stats getStatistics() {
    Stats sStats = new Stats();
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Number of samples in buffer ", new Integer(this.iSize));
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Null samples delivered ", new Integer(this.iNullSamples));
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Removed samples ", new Integer(this.iRemovedSamples));
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Time Delta ", new Integer(this.iDeltaTime));
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Old Packets Received ", new Integer(this.iNumOldPacketsReceived));
    sStats.addStat("<BufferQueue " + this.iMyInstance + "> Reordered Packets ", new Integer(this.iReordered));
    return sStats;
  }

  /**
   * Tests to see if the first number occurs before the second number taking wrap-around into consideration.
   *
   * There are two steps to this.  1) test to see that is the case regardless of wrap.  Then determine if the wrap makes it actually older.
   *
   * @param iFirst    the first number -- we are asking if this is older, if there si a wrap
   * @param iSecond   the second number.
   * @return <code>true</code> if <code>iFirst</code> represents a number older than second, and <code>false</code> if not.
   */
  private boolean isOlder(int iFirst, int iSecond) {

    // For example, isOlder(65535, 0) is true through wrap-around, isOlder(5, 5) is true, and a gap
    // of exactly 32768 gives false.
    int iSwing = Math.abs(iFirst - iSecond);
    if (((iFirst <= iSecond) && (iSwing < HALF_SEQUENCE_SPACE)) || ((iFirst >= iSecond) && (iSwing > HALF_SEQUENCE_SPACE))) {
      return true;
    }
    else {
      return false;
    }
  } // isOlder()

  /**
   * Add a packet to the queue. Note that this only does insertions into the
   * LinkedList for any given packet at one point, the tail. The tail is where
   * packets in order get stored. Of course, out of order packets can (and hence
   * probably will) exist in the list, but, if the packets are in order in the
   * network, then they should be in order in the queue. If previous packets
   * were expected to occur by this point, but haven't yet, add them as silent
   * packets.
   */
  private void addToQueue(byte[] bData, int iSequence, long lTimeStamp) {
    SampleNode snPrev;
    if ((snPrev = needToAdd(iSequence)) == null) {
      return;
    }

    // The node after snPrev was audio'd.
    if (snPrev.iSequenceNumber != iSequence) {
      /**
       * check if everything is silence in the queue before the data ads.
       * If so, a waiting consumer is woken up after the data is added.
       */
      boolean bAllSilence = (this.iSize == 0);
      /**
       * snPrev will only be the sentinel head if it is set to the
       * lastPacketSequenceDelivered if it is the sentinel head. Otherwise it
       * is the node in the queue with iSeqence in it or the element before
       * the one with this seqeunce if it is not contained.
       */
      int iModifiedSequence;
      // Gap filling starts after the last delivered sequence when appending to the head, otherwise
      // after the newest queued node.
      if (snPrev == this.snHead) {
        iModifiedSequence = this.iLastPacket;
      }
      else {
        iModifiedSequence = snPrev.iSequenceNumber;
      }

      /**
       * Add however many silence packets are necessary.
       */
      int iLen = iSequence - iModifiedSequence;
      int iAdjLen;
      SampleNode snSilence;
      // Wrap example: starting at 65534 with new sequence 1, iLen is -65533 and adjusts to 3. That
      // adds silence 65535 and 0, then data 1, and iSize grows by 3.
      iAdjLen = (iLen < 0) ? iLen + SEQUENCE_SPACE : iLen;
      for (int i = iModifiedSequence + 1; i < iModifiedSequence + iAdjLen; i++) {
        // The modulo wraps silence sequences past 65535. Each placeholder's stamp steps back from
        // the data stamp by one sample time per sequence between it and the data.
        snSilence = new SampleNode(null, i % SEQUENCE_SPACE, lTimeStamp - this.iSampleTime * (iModifiedSequence + iAdjLen - i), true);
        snSilence.earlier = this.snTail.earlier;
        snSilence.later = this.snTail;
        this.snTail.earlier = snSilence;
        snSilence.earlier.later = snSilence;
      }

      this.iSize += iAdjLen;
      SampleNode snData = new SampleNode(bData, iSequence, lTimeStamp);
      snData.earlier = this.snTail.earlier;
      snData.later = this.snTail;
      this.snTail.earlier = snData;
      snData.earlier.later = snData;

      // get only waits when the queue is empty, so a notify is needed only in that case.
      if (bAllSilence) {
        this.snHead.notify();
      }

    } // if

      // this is a reordered packet
    else {
      // A silence slot is filled in place, so iSize does not change.
      this.iReordered++;
      snPrev.bData = bData;
      snPrev.bIsSilence = false;
      // set all follow up silence as completed as long as the
      // one before it is also completed (and there are null samples
      // after it)
      if (snPrev.earlier.bPriorDataSequenceComplete) {
        while (!snPrev.bIsSilence) {
          snPrev.bPriorDataSequenceComplete = true;
          snPrev = snPrev.later;
        }
      }
    } // else
  }

  /**
   * Dumps all contents of this queue to a stream.
   *
   * @param os
   */
  public void dump(OutputStream os) {
    // dump takes no lock.
    PrintWriter pwWriter = new PrintWriter(os);
    pwWriter.println("*** BufferQueue Size: " + this.iSize);
    SampleNode snCurrent = this.snHead;
    while (snCurrent != null) {
      if (snCurrent.iSequenceNumber == -1) {
        pwWriter.println("   Head");
      }
      else if (snCurrent.iSequenceNumber == -2) {
        pwWriter.println("   Tail");
      }
      else {
        pwWriter.println("   Sequence: " + snCurrent.iSequenceNumber + "; (Creation) TimeStamp: " + snCurrent.lPacketRecordTime + ((snCurrent.bIsSilence) ? " <SILENCE> " : ""));
      }
      snCurrent = snCurrent.later;
    }
    pwWriter.flush();
  }

}
