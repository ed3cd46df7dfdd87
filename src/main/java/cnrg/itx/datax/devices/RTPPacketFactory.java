package cnrg.itx.datax.devices;

/**
 * One header and one packet are reused by every createRTPPacket call, so each call overwrites the
 * previous header's fields.
 */
class RTPPacketFactory {

	private RTPHeader header;
	private RTPPacket packet;

	private short sequence;

	public RTPPacketFactory() {
		// Random source identifier
		int num = (int) (long) (java.lang.Math.random() * 256 * 256 * 256 * 256);

		header = new RTPHeader(num, RTPHeader.PCMA_8000);
		packet = new RTPPacket();

		// Random starting sequence number
		int sequenceNum = (int) (java.lang.Math.random() * 256 * 256);
		// Values 0 to 65535 are stored in a short, so those above 32767 become negative.
		// getSequenceNumber masks them back to unsigned.
		sequence = (short) sequenceNum;
	}

	/**
	 * Returns an RTPPacket parsed from byte array
	 * @param data	RTPPacket byte data as from peer
	 * @return		RTPPacket with valid header
	 */
	public RTPPacket getRTPPacket(byte[] data)
	{
		return new RTPPacket(data);
	}
	
	/**
	 * Returns the sequence number of the packet
	 * @return - the sequence number of the packet
	 */
	public int getSequenceNumber()
	{
		return 0x0000ffff & sequence;
	}
	
	/**
	 * Returns a byte array of an RTP header attached to the audio data provided
	 * @param audioBuffer	byte data of audio data
	 * @return				byte array of packet
	 */
	public byte[] createRTPPacket( byte[] audioBuffer )
	{
		// Uses the low 32 bits of the wall-clock time in milliseconds.
		int timeStamp = (int)System.currentTimeMillis();
		header.setTimeStamp(timeStamp);

		// The packet carries the current value. The counter wraps from 65535 back to 0 in unsigned
		// terms.
		header.setSequence( sequence++);

		packet.setRTPHeader(header);
		packet.setData(audioBuffer);

		return packet.toByteArray();
	}
}
