package cnrg.itx.datax.devices;

import cnrg.itx.datax.DataException;
import cnrg.itx.datax.Destination;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Stats;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This Destination acts as a OutputStream Destination. The only way to get data
 * is from a Channel
 * 
 * 
 */
public class StreamDestination implements Destination 
{
	/** Statistics for this stream source */
	private Stats streamStats;
	
	/**
	 * Supplied by the caller, and closed by close.
	 */
	private OutputStream outStream;
	
	/** The number of bytes read from this Channel */
	private int bytesRead				= 0;
	
	/** Number of instances of this device */
	private static int instances		= 0;
	
	/** This instance of device */
	private int iDevice;

	/**
	 * Closes the output stream.
	 */
	public void close()
	{
		try
		{
			outStream.close();
		}
		catch( IOException e)
		{
			// Errors while closing are ignored.
			;
		}
	}
	
	/**
	 * Creates a new StreamDestination that is ready to receive data from a
	 * Channel.
	 */
	public StreamDestination(OutputStream os) throws DataException
	{
		// This shared counter only numbers instances for the statistics labels.
		instances++;
		iDevice		= instances;
		outStream = os;
		streamStats = new Stats();
	}


	/**
	 * Returns statistics of processes done by this Destination
	 * 
	 * @see Stats
	 */
	public Stats getStatistics()
	{
		return this.streamStats;
	}
	
	/**
	 * Has no effect on this device.
	 */
	public void setPeerProperties(PropertiesCollection peerCollection)
		throws DataException
	{
		;
	}

	/**
	 * Writes packet to the output stream
	 * 
	 */
	public void write(byte[] packet) throws DataException
	{

		try
		{
			// Put the data in the output stream
			outStream.write(packet);
		}
		catch( IOException e)
		{
			// Only the message is kept, and bytesRead is not advanced for a failed write.
			throw new DataException( e.toString());
		}

		// Counts bytes written to the stream.
		bytesRead += packet.length;

		// Update our statistics
		streamStats.addStat( "<Stream Destination " + iDevice + "> Bytes read ",
								new Integer(bytesRead));

	}


	/**
	 * Returns null since there isn't anything describing this class
	 */
	public PropertiesCollection getProperties() throws DataException
	{
		return null;
	}


	/**
	 * Has no effect.
	 */
	public void setProperties(PropertiesCollection p) throws DataException
	{	}

	/**
	 * Has no effect.
	 */
	public boolean mute(boolean mute)
	{	
		// Nothing is muted, and the result is always true.
		return true;
	}
}
