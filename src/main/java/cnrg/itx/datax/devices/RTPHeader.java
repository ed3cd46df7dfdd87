package cnrg.itx.datax.devices;

/**
 * RTP header of 12 fixed bytes plus 4 bytes per CSRC entry, with all fields in big-endian order.
 */
class RTPHeader {

	// RTP payload types
	public static final int PCMU_8000 = 0;
	public static final int G721_8000 = 2;
	public static final int PCMA_8000 = 8;

	private int version			= 2;
	private int padding			= 0;	
	private int packetExtension	= 0;
	/**
	 * The count must fit the low 4 bits of byte 0.
	 */
	private int numCSources		= 0;		// 0 -15
	private int marker			= 0;
	private int payloadType;
	private short sequence;
	private int timeStamp;
	private int ssrc;
	private int[] csrc;

	/**
	 * Alter the packet sequence number
	 * @param s New sequence number to use
	 */
	public void setSequence(short s)
	{
		sequence = s;
	}

	/**
	 * Copies an RTP header into the given array
	 * Should start at 0
	 *
	 * @param p array to put RTP header to
	 */
	public void copyHeader(byte[] p)
	{
		// Set version, padding, PE, and Csource count
		p[0] = (byte)
			( version << 6 | padding << 5 | 
			packetExtension << 4 | numCSources);

		// Set marker, and payloadtype
		p[1] = (byte)(marker << 7 | payloadType);
		
		// Set sequence number
		setShort(p, 2, sequence);

		// Set timestamp
		setInt(p, 4, timeStamp);

		// Set source number
		setInt(p, 8, ssrc);

		// The array needs at least getHeaderSize() bytes. CSRC entries go at offsets 12, 16, 20,
		// and so on.
		if(numCSources > 0)
			for(int i = 0; i < numCSources; i++)
				setInt(p, 12 + i * 4, csrc[i]);

	}
	
	public int getMarker()
	{
		return marker;
	}

	private short getShort(byte[] p, int o)
	{
		// The low byte is masked so its sign does not spill into the result. For example, 0x12 and
		// 0xFF give 0x12FF.
		return (short) ((p[o] << 8 & 0xff00) + (p[o + 1] & 0xff));
	}

	public int getPadding()
	{
		return padding;
	}

	public RTPHeader(int sourceId, int payloadType)
	{
		this.ssrc = sourceId;
		this.payloadType = payloadType;
	}

	public RTPHeader(byte[] data)
	{
		// Throws IllegalArgumentException, which NetworkSource catches to drop the datagram.
		if(data == null || data.length < 12)
			throw new IllegalArgumentException("RTP packet too short");
		// The low 4 bits of byte 0 give the CSRC count. For example, a count of 2 needs at least
		// 20 bytes.
		if(data.length < 12 + 4 * (data[0] & 0x0f))
			throw new IllegalArgumentException("RTP packet too short for "
					+ "its CSRC list");

		// These keep the masked bits in place without shifting, so version 2 reads back as 128.
		version			= data[0] & 0xc0;
		padding			= data[0] & 0x20;
		packetExtension	= data[0] & 0x10;
		numCSources		= data[0] & 0x0f;

		// A set marker reads back as 128, not 1.
		marker = data[1] & 0x80;
		payloadType = data[1] & 0x7f;

		sequence = getShort(data, 2);
		timeStamp = getInt(data, 4);
		ssrc = getInt(data, 8);

		if(numCSources > 0)
		{
			csrc = new int[numCSources];
			for(int i = 0; i < numCSources; i++)
				csrc[i] = getInt(data, 12 + (i * 4));
		}
	}

	private void setInt(byte[] p, int o, int v)
	{
		// Writes the value in big-endian order, high byte first.
		p[o]		= (byte) (v >> 24);
		p[o + 1]	= (byte) (v >> 16);
		p[o + 2]	= (byte) (v >> 8);
		p[o + 3]	= (byte) v;
	}

	private int getInt(byte[] p, int o)
	{
		// Each byte is masked so sign extension does not corrupt the higher bytes.
		return	(p[o] << 24 & 0xff000000) + (p[o + 1] << 16 & 0xff0000) +
			(p[o + 2] << 8 & 0xff00) + (p[o + 3] & 0xff);
	}

	public int getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(int ts)
	{
		timeStamp = ts;
	}

	public int getVersion()
	{
		return version;
	}

	public int getPayLoadType()
	{
		return payloadType;
	}

	public int getExtension()
	{
		return packetExtension;
	}

	/**
	 * Return the header size, including any csrc fields
	 */
	public int getHeaderSize()
	{
		return 12 + ( 4 * numCSources);
	}

	public int[] getCSRC()
	{
		return csrc;
	}

	public int getSSRC()
	{
		return ssrc;
	}

	private void setShort(byte[] p, int o, short v)
	{
		p[o]		= (byte) (v >> 8);
		p[o + 1]	= (byte) v;
	}

	/**
	 * Returns the Sequence Number as an unsigned value.
	 * Because it is stored as a short it may otherwise show up as a
	 * negative number.
	 * @return int value of Sequence Number
	 */
	public int getSequence()
	{
		// For example, a stored value of -1 reads back as 65535.
		return sequence & 0xffff;
	}
}
