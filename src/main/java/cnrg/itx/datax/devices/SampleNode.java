package cnrg.itx.datax.devices;

/**
 * A node of the <code>BufferQueue</code>'s list: one sample and its place in
 * the sequence.
 */
class SampleNode
{
	/** The neighbouring nodes */
	SampleNode earlier, later;

	/** The sample, or <code>null</code> for silence */
	byte[] bData;

	/** The sequence number of the sample */
	int iSequenceNumber;

	/** When the sample was recorded */
	long lPacketRecordTime;

	/** True if this node stands for a sample that has not arrived */
	boolean bIsSilence;

	/** True if every sample before this one has arrived */
	boolean bPriorDataSequenceComplete;

	/**
	 * Creates a node of data.
	 */
	SampleNode(byte[] bData, int iSequenceNumber, long lPacketRecordTime)
	{
		this(bData, iSequenceNumber, lPacketRecordTime, false);
	}

	/**
	 * Creates a node of data or silence.
	 */
	SampleNode(byte[] bData, int iSequenceNumber, long lPacketRecordTime, boolean bIsSilence)
	{
		this.bData = bData;
		this.iSequenceNumber = iSequenceNumber;
		this.lPacketRecordTime = lPacketRecordTime;
		this.bIsSilence = bIsSilence;
	}
}
