package cnrg.itx.datax.devices;

class RTPPacket {

	private RTPHeader header;
	private byte[] data;

	public RTPPacket() {
		header		= null;
		data		= null;
	}

	public RTPPacket (RTPHeader header, byte[] data) {
		this.header	= header;
		this.data	= data;
	}

	public RTPPacket(byte[] packet)
	{
		// Build the rtp header
		this.header = new RTPHeader( packet);

		// The data array is the packet less the header size
		int hsize = this.header.getHeaderSize();
		// The payload is everything after the header up to the end of the array. A 240-byte array
		// with no CSRCs gives a 228-byte payload.
		this.data = new byte[packet.length - hsize];

		System.arraycopy( packet, hsize, this.data, 0, this.data.length);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public RTPHeader getRTPHeader() {
		return header;
	}

	public void setRTPHeader(RTPHeader header) {
		this.header = header;
	}

	/**
	 * Returns a byte array consisting of the RTP header and the RTP data
	 * @return	byte array
	 */
	public byte[] toByteArray() {
		// The header is written at offset 0, then the data follows at offset headerSize.
		int headerSize = header.getHeaderSize();

		// Get a packet the size of the header and data
		byte[] packet = new byte[headerSize + data.length];

		header.copyHeader(packet);
		System.arraycopy(data, 0, packet, headerSize, data.length);

		return packet;
	}
}
