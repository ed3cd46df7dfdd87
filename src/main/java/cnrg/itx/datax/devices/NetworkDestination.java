package cnrg.itx.datax.devices;

import cnrg.itx.datax.DataException;
import cnrg.itx.datax.Destination;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Stats;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkDestination implements Destination {

	private int bytesRead = 0;

	private int iNumPackets = 0;

	/**
	 * Keep a counter of the number of instances of this device.
	 */
	private static int instances = 0;

	/**
	 * The instance of this device
	 */
	private int iDevice;

	/**
	 * The socket used to talk over the network
	 */
	private DatagramSocket socket;

	/**
	 * Flag to mute this device. true=mute.
	 */
	private boolean mute;

	/**
	 * The IP address of the peer.
	 */
	private InetAddress iaPeer;

	/**
	 * Port number on peer machine to talk to.
	 */
	private int iPort;

	/**
	 * Forward error correction buffer.
	 */
	private FECBuffer fecBuffer;

	/**
	 * The Factory that makes RTP packets. Here null means no RTP packet.
	 */
	private RTPPacketFactory rtpFactory;

	/**
	 * Flag to indicate whether the FEC and RTP should be sent.
	 */
	private boolean useFECandRTP = true;

	public void close() {
		this.socket.close();
	}

	public NetworkDestination() throws DataException {
		NetworkDestination.instances++;
		// The counter is incremented first, so the first destination is device 1.
		this.iDevice = NetworkDestination.instances;
		this.mute = false;
		try {
      this.socket = new DatagramSocket();
		} catch (SocketException e) {
      throw new DataException("Couldn't open socket");
		}
		this.rtpFactory = new RTPPacketFactory();
	}

	public NetworkDestination(boolean useFECandRTP) throws DataException {
		this();
		if (useFECandRTP == false) {
			// Without a factory, write sends the raw bytes.
			this.rtpFactory = null;
		}
		this.useFECandRTP = useFECandRTP;
	}

	public Stats getStatistics() {
		Stats sStats = new Stats();
		sStats.addStat("Device", "Network destination");
		sStats.addStat("<Network Destination " + this.iDevice + "> (Audio) Bytes sent to wire", new Integer(this.bytesRead));
		sStats.addStat("<Network Destination " + iDevice + "> Packets sent to wire ", new Integer(iNumPackets));
		return sStats;
	}

	public void setPeerProperties(PropertiesCollection pc) throws DataException {
		boolean foundProperty = false;

		Enumeration e = pc.getProperties();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof NetworkProperty) {
				if (foundProperty == false) {
					this.iPort = ((NetworkProperty) o).getPort();
					this.iaPeer = ((NetworkProperty) o).getAddress();

					int iPktSize;
					// A negative packet size or initial sequence -1 from the peer turns FEC and
					// RTP off. getProperties advertises -1 in the same case, so both ends agree.
					if (((iPktSize = ((NetworkProperty) o).getPacketSize()) < 0) || (((NetworkProperty) o).getInitialSequenceNumber() == -1)) {
						this.useFECandRTP = false;
					}
					else {
						this.fecBuffer = new FECBuffer(iPktSize);
					}

					foundProperty = true;
				}
				else {
					// Only one NetworkProperty is allowed, since there is a single peer address.
					throw new DataException("More than 1 network source that we need to send data to!");
				}
			}
		}
	}


	/**
	 * Writes the data (representing sound) to the socket/ASN
	 */
	public void write(byte[] bData) throws DataException {
		// Writes that arrive before setPeerProperties are dropped without error.
		if (this.iaPeer == null) {
			return; // not set yet
		}
		if (!this.mute) {

			// This counts audio bytes before FEC and RTP wrapping, not bytes on the wire.
			this.bytesRead += bData.length;

			if (this.useFECandRTP) {
				// FEC packing must come before the RTP header, because the receiving put unpacks
				// FEC from the RTP data.
				bData = this.fecBuffer.pack(bData);
				bData = this.rtpFactory.createRTPPacket(bData);
			}

			DatagramPacket p = new DatagramPacket(bData, bData.length, this.iaPeer, this.iPort);
			try {
				this.socket.send(p);
			} catch (IOException ioe) {
        throw new DataException(ioe.toString());
			}
			this.iNumPackets++;
		}
	}

	public PropertiesCollection getProperties() throws DataException {
		PropertiesCollection pcRetValue = new PropertiesCollection();

		if (useFECandRTP) {
			// The next outgoing sequence is advertised so the receiver's queue can start just
			// before it.
			int iSeq = this.rtpFactory.getSequenceNumber();

			pcRetValue.addProperty(new NetworkProperty(iSeq));
		}
		else {
			pcRetValue.addProperty(new NetworkProperty(-1));
		}
		return pcRetValue;
	}

	public void setProperties(PropertiesCollection pc) throws DataException {
	}

	public boolean mute(boolean bMute) {
		this.mute = bMute;
		// Returns the new mute state, not a success flag.
		return bMute;
	}

}
