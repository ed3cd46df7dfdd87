package cnrg.itx.datax.devices;

import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Property;

import java.net.InetAddress;
import java.util.Enumeration;

/**
 * This class describes the properties of a channel end that will either be
 * transmitting data to or sending data from a network.
 *
 */
public class NetworkProperty implements Property {

	/** The destination port. 
	 *	Valid range: 0 - 65K
	 */
	private int iPort;

	/** The destination address */
	private InetAddress iaAddress;

	/** The size of the data packet */
	private int iPacketSize;

	/** The version of the network codec. 
	 *	Valid range is 0.0 - 5.0
	 */
	double dVersion;
	/**
	 * Initial sequence number passed to the peer; -1 means sequence numbering is not in use.
	 */
	int iInitialSequenceNumber;


	/**
	 * Creates a new NetworkProperty, with the given port, address,
	 * packet size, and version.
	 *
	 * @param port the network port to connect to
	 * @param address The address to connect to
	 * @param packetSize the size of the data packet to send across the network
	 * @param version the version of the network codec
	 */
	public NetworkProperty(int port, InetAddress address, int packetSize,
			double version)
	{
		// -1 marks that no initial sequence number is used.
		this(port, address, packetSize, version, -1);
	}

	/**
	 * Returns the associated initial sequence number
	 * 
	 * @return - the initial sequence number, or -1 if we're not using this
	 */
	public int getInitialSequenceNumber() {
		return iInitialSequenceNumber;
	}
	
	/**
	 * Returns the destination address of this NetworkProperty
	 *
	 * @return - the destination address of this NetworkProperty
	 */
	public InetAddress getAddress() {
		return iaAddress;
	}

	/**
	 * Exchanges settings with the NetworkProperty found in the collection
	 * @param collection A collection of properties describing the channel
	 * @return A PropertiesCollection of properties describing the channel
	 * @throws DataException if there existed an illegal set of Propeties
	 */
	public PropertiesCollection merge(PropertiesCollection collection)
			throws DataException
	{
		// A null collection is returned as null and nothing is merged.
		if(collection == null)
			return collection;
		NetworkProperty np;
		Enumeration e = collection.getProperties();
		Object o;
		// Each NetworkProperty in the collection is changed in place, and other entries are
		// ignored. If this property has no address, it is the receiving side and only hands over
		// its sequence number. If it has an address, it fills in an entry that has none. If both
		// sides have an address, the merge fails.
		while(e.hasMoreElements())
		{
			o = e.nextElement();
			if(o instanceof NetworkProperty)
			{
				np = (NetworkProperty) o;

				// Make this device the receiving side...
				if(this.iaAddress == null)
				{
					np.iInitialSequenceNumber
						= this.iInitialSequenceNumber;
				}
				// They have no address yet?  Give them ours
				else if(np.iaAddress == null)
				{
					np.iaAddress
						= this.iaAddress;
					np.iPacketSize
						= this.iPacketSize;
					np.iPort
						= this.iPort;
					np.dVersion
						= this.dVersion;
				}
				else
					throw new DataException("Multiple Sources or "
							+ "destinations on channel!");
			}
		}

		return collection;
	}

	/**
	 * Returns a string representation of this NetworkProperty
	 * @return A string representation of this NetworkProperty
	 */
	public String toString()
	{
		String s = new String("NetworkProperty\r\n");
		s += "IP: " + this.iaAddress + "\r\n";
		s += "Port: " + (new Integer( this.iPort)).toString() + "\r\n";
		s += "Version: " + (new Double( this.dVersion)).toString() + "\r\n";
		s += "Packet Size: " +
			(new Integer( this.iPacketSize)).toString() + "\r\n";
		s += "ISeq: " + (new Integer(this.iInitialSequenceNumber)).toString() +
			"\r\n";
		s += "\r\n";
		return s;
	}


	/**
	 * Creates a new NetworkProperty, with the given port, address,
	 * packet size, version, and Initial Sequence Number
	 *
	 * @param port the network port to connect to
	 * @param address The address to connect to
	 * @param packetSize the size of the data packet to send across the network
	 * @param version the version of the network codec
	 * @param isNum - the Initial Sequence Number associated with this device
	 */
	public NetworkProperty(int port, InetAddress address, int packetSize,
			double version, int isNum)
	{
		this.iPort 				= port;
		this.iaAddress			= address;
		this.iPacketSize 		= packetSize;
		this.dVersion 			= version;
		this.iInitialSequenceNumber = isNum;
	}

	/**
	 * Creates a blank NetworkProperty.
	 */
	public NetworkProperty(int isNum)
	{
		// A blank property uses port -1, packet size 64 and version 0. Its null address makes it
		// the receiving side in merge.
		this(-1, null, 64, 0, isNum);
	}
	

	/**
	 * Returns the network codec version
	 * @return The version of this NetworkProperty
	 */
	public double getVersion() {
		return dVersion;
	}

	/**
	 * Returns how many bytes are buffered before sendint to 
	 * data across the network
	 *
	 * @return packet size
	 */
	public int getPacketSize() {
		return iPacketSize;
	}

	/**
	 * Has no effect
	 * @param collection A collection of properties describing the channel
	 * @return A PropertiesCollection of properties describing the channel
	 */
	public PropertiesCollection findOptimal(PropertiesCollection collection)
	{
		return collection;
	}

	/**
	 * Returns the port of this NetworkProperty
	 * @return The port of this NetworkProperty
	 */
	public int getPort() {
		return iPort;
	}

}
