package cnrg.itx.datax.devices;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Property;
import cnrg.itx.datax.Source;
import cnrg.itx.datax.Stats;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Receives UDP datagrams on a free local port and passes their payloads to the channel. With
 * FEC/RTP on, each datagram is parsed as RTP and queued in a BufferQueue, and a ChannelFeeder
 * thread drains that queue into the channel.
 */
public class NetworkSource implements Source, Runnable {
	Channel channel;

	DatagramSocket socket;
	private volatile boolean start;
	private boolean mute		 		= false;
	/**
	 * This shared counter only numbers instances for the labels in getStatistics.
	 */
	private static int instances 	= 0;
	private int iDevice;
	private int iSampleSize;					// In bytes
	int bytesWritten 				= 0;
	private int iNumPackets			= 0;

	private Thread thread;
	BufferQueue bq;
	
	ChannelFeeder cf;
	RTPPacketFactory rtpFactory;
	
	byte bSilence[];
	
	/**
	 * setPeerProperties clears this when the peer reports no initial sequence number (-1).
	 */
	private boolean useFECandRTP = true;
	
	/**
	 * Stops this NetworkSource
	 */
	public void stop()
	{
		if( !start)
			return;

		start = false;

		if(thread == null || !thread.isAlive())
			return;

		try
		{
			// run checks start whenever a receive returns or times out, so the join does not wait
			// for a datagram.
			thread.join();
		}
		catch( InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes out this NetworkSource, freeing up any ports,
	 * or network resources associated with it.
	 */
	public void close()
	{
		// Closing the socket first makes a blocked receive throw an IOException, which ends run so
		// the join in stop can return.
		socket.close();
		stop();
	}

	/**
	 * Creates a new NetworkSource that is free to receive network data
	 *
	 * @param c the Channel that the data will be sent to
	 * @param sampleSize the number of bytes in each payload
	 */
	public NetworkSource(Channel c, int sampleSize) throws DataException
	{
		this.channel	= c;
		instances++;
		iDevice = instances;

		try
		{
			// The no-argument constructor binds any free local port, and getProperties advertises
			// that port.
			socket	= new DatagramSocket();
		}
		catch(IOException e)
		{
			throw new DataException("Could not acquire a free port");
		}
		iSampleSize = sampleSize;
		rtpFactory = new RTPPacketFactory();
		bSilence = new byte[sampleSize];
		for(int i = 0; i < sampleSize; i++)
			bSilence[i] = 0x7f;
		start = false;
	}

	public NetworkSource(Channel c, int sampleSize, boolean bFECandRTP) throws DataException
	{
		this(c, sampleSize);
		useFECandRTP = bFECandRTP;
	}
	
	/**
	 * Returns statistics of processes done by this NetworkSource
	 *
	 * @see Stats
	 */
	public Stats getStatistics()
	{
		Stats stats = new Stats();
		stats.addStat( "Device", "Network source");
		stats.addStat("<Network Source " + iDevice + "> Bytes written to channel",
				new Integer(bytesWritten));
		stats.addStat("<Network Source " + iDevice + "> "
				+ "Number Packets Received from wire", new Integer(iNumPackets));
		if(useFECandRTP && bq != null)
			stats.merge(bq.getStatistics());
		return stats;
	}


	/**
	 * Sets the properties of this NetworkSource end of the pipe.
	 *
	 * This will adjust buffering and synchronization techniques.
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException
	{
		Enumeration e = pc.getProperties();
		boolean found = false;
		Object o;
		NetworkProperty np;

		while(e.hasMoreElements())
		{
			o = e.nextElement();
			if(o instanceof NetworkProperty)
			{
				if(!found)
				{
					np = (NetworkProperty) o;
					// A peer sequence number of -1 turns RTP off for this source. Otherwise the
					// queue is seeded with it.
					if(np.getInitialSequenceNumber() != -1)
					{
						// The first argument is sampleSize / 8, for example 8 for 64-byte samples.
						bq = new BufferQueue(iSampleSize / 8, iSampleSize,
								np.getInitialSequenceNumber());
					}
					else 
					{
						useFECandRTP = false;
					}
					found = true;
				}
				else
					throw new DataException("More than 1 network " +
                    "destination sending data to us!");
			}
		}
	}

	/**
	 * Starts the NetworkSource.
	 * This will start a dedicated thread, so be careful.
	 */
	public void start()
	{
		if( start)
			return;

		start = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Returns the NetworkProperty associated with this NetworkSource
	 *
	 * @see NetworkProperty
	 */
	public PropertiesCollection getProperties() throws DataException
	{
		PropertiesCollection pc = new PropertiesCollection();
		Property p;

		try
		{
			// Sequence number 0 advertises RTP mode and -1 advertises raw mode, and the peer's
			// setPeerProperties acts on it.
			if(useFECandRTP)
				p = new NetworkProperty(socket.getLocalPort(),
						InetAddress.getLocalHost(), iSampleSize, 0.0, 0);
			else
				p = new NetworkProperty(socket.getLocalPort(),
					InetAddress.getLocalHost(), iSampleSize, 0.0, -1);
			pc.addProperty(p);
		}
		catch( UnknownHostException e)
		{
			throw new DataException("Could not resolve the local host");
		}
		return pc;
	}

	/**
	 * Has no effect.
	 */
	public void setProperties(PropertiesCollection p) throws DataException
	{
		;
	}

	/**
	 * Mutes or unmutes the incoming data
	 */
	public boolean mute(boolean m)
	{
		mute = m;
		return m;
	}


	/**
	 * This is the main loop that fills the channel with data
	 */
	public void run()
	{
		byte buffer[] = null;
		
		// Datagrams longer than the buffer are cut to its length. For 64-byte samples the RTP
		// buffer is 64 * 3 + 48 = 240 bytes.
		if(useFECandRTP)
			buffer = new byte[iSampleSize * 3 + 48];
		else
			buffer = new byte[iSampleSize];
		
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

		try 
		{
			if(useFECandRTP)
			{
				// The feeder starts itself, and only when setPeerProperties has created the queue.
				if(bq != null)
					cf = new ChannelFeeder(this);
			}
			
			// A receive gives up after 100 ms, so stop need not wait for a datagram.
			socket.setSoTimeout(100);
			while(start)
			{
				try
				{
					socket.receive(dp);
				}
				catch(SocketTimeoutException e)
				{
					continue;
				}
				iNumPackets++;

				if( !mute)
				{
					//place it in BufferQueue for processing
					if(useFECandRTP)
					{
						RTPPacket rp;
						try
						{
							// Parsing copies the payload out, so the buffer can be reused by the
							// next receive.
							rp = rtpFactory.getRTPPacket(Arrays.copyOf(buffer, dp.getLength()));
						}
						catch(IllegalArgumentException e)
						{
							// Drop malformed packets
							continue;
						}
						bq.put(rp);
					}
					else
					{
						channel.push(Arrays.copyOf(buffer, dp.getLength()));
						// this will slow us down slightly
						bytesWritten += dp.getLength();
					}
				}
			}
		}
		catch(IOException e) {}
		// The feeder leaves its loop after its current get returns.
		if(cf != null)
			cf.bRunning = false;
	}
	
	/**
	 * Drains the source's BufferQueue into its channel on a separate thread until bRunning is
	 * cleared.
	 */
	static class ChannelFeeder extends Thread
	{
		volatile boolean bRunning;
		final NetworkSource ns;
		
		ChannelFeeder(NetworkSource networkSource)
		{
			ns = networkSource;
			bRunning = true;
			this.start();
		}
		
		public void run()
		{
			byte bData[];
			while(bRunning == true)
			{
				bData = this.ns.bq.get();
				
				// A null result from the queue adds no bytes and pushes nothing.
				this.ns.bytesWritten += bData==null?0:bData.length;
				
				if(bData != null)
					this.ns.channel.push(bData==null?this.ns.bSilence:bData);
			}
		}
	}
}
