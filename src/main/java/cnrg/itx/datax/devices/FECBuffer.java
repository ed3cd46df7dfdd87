/*
 * Packs each outgoing sample together with the two samples sent before it into one datagram, and
 * splits such a datagram back into three samples. One three-slot array serves as packing history
 * and as unpacking result, with slot 0 holding the newest sample. Slots start as arrays of the
 * constructor's size filled with the silence byte.
 */
package cnrg.itx.datax.devices;

class FECBuffer {
  private static final int numFECPackets = 3;
  byte[][] fecBuffer;
  private int iPacketSize;
  private static final byte SILENCE = (byte) 127;

  /**
   * Sending A, B, then C makes the third datagram carry C, B, A, so each sample also travels in
   * the next two datagrams.
   */
  public byte[] pack(byte[] bData) {
    // shift older packets back, put the new one at the head
    for (int i = 2; i > 0; i--) {
      fecBuffer[i] = fecBuffer[i - 1];
    }
    fecBuffer[0] = bData;

    // construct datagram: a 2 byte length for each packet, then the packets
    int iPktOffset = numFECPackets * 2;
    for (int i = 0; i < numFECPackets; i++)
      iPktOffset += fecBuffer[i].length;

    byte[] bDatagram = new byte[iPktOffset];
    // populate datagram with FECHeader and FECDatagram
    iPktOffset = numFECPackets * 2;
    for (int i = 0; i < numFECPackets; i++) {
      setShort(bDatagram, 2 * i, (short) fecBuffer[i].length);
      System.arraycopy(fecBuffer[i], 0, bDatagram, iPktOffset, fecBuffer[i].length);
      iPktOffset += fecBuffer[i].length;
    }

    return bDatagram;
  }

  public FECBuffer(int iPacketSize) {
    this.iPacketSize = iPacketSize;
    this.fecBuffer = new byte[numFECPackets][];
    for (int i = 0; i < numFECPackets; i++) {
      fecBuffer[i] = new byte[iPacketSize];
      for (int j = 0; j < fecBuffer[i].length; j++) {
        fecBuffer[i][j] = SILENCE;
      }
    }

  }

  public byte[] getBuffer(int iIndex) {
    return this.fecBuffer[iIndex];
  }

  public int getNumFECPackets() {
    return numFECPackets;
  }

  /**
   * Returns null if the six header bytes are missing, or if any length is negative or runs past
   * the end.
   */
  public byte[] unpack(byte[] buf) {
    int iPktOffset = numFECPackets * 2;
    if (buf == null || buf.length < iPktOffset) {
      return null;
    }
    short[] sPktLengths = new short[numFECPackets];
    int iTotal = iPktOffset;
    for (int i = 0; i < numFECPackets; i++) {
      sPktLengths[i] = getShort(buf, i * 2);
      if (sPktLengths[i] < 0 || sPktLengths[i] > buf.length - iTotal) {
        return null;
      }
      iTotal += sPktLengths[i];
    }
    // Slots are replaced only after every length has passed, so a rejected datagram leaves the
    // previous contents in place.
    for (int i = 0; i < numFECPackets; i++) {
      short sPktLength = sPktLengths[i];
      fecBuffer[i] = new byte[sPktLength];
      System.arraycopy(buf, iPktOffset, fecBuffer[i], 0, sPktLength);
      iPktOffset += sPktLength;
    }

    return fecBuffer[0];
  }

  /*
   * Setter for 16 bits.
   */
  private void setShort(byte[] b, int off, short val) {
    b[off] = (byte) (val >> 8);
    b[off + 1] = (byte) val;
  }

  /*
   * Grabber / selector for 16 bits.
   */
  private short getShort(byte[] b, int off) {
    // Masking stops sign extension of each byte; bytes 0x01, 0x40 read as 320.
    return (short) ((b[off] << 8 & 0xFF00) + (b[off + 1] & 0xFF));
  }
}
