package cnrg.itx.datax.devices;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Source;
import cnrg.itx.datax.Stats;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads 400-byte chunks from the stream and pushes them to the channel, paced at about 50 ms per
 * chunk once the start-up buffer is filled.
 */
public class StreamSource implements Source, Runnable
{

	/** True is to be running */
	private volatile boolean start;

	/** The InputStream of this Source */
	private InputStream inputStream;

	/** Statistics for this stream source */
	private Stats streamStats;

	/** The channel we are feeding data to */
	private Channel channel;

	/** The number of instances of this source */
	private static int instances = 0;

	/** The instance of this device */
	private int iDevice;

	/** The number of bytes written to the channel */
	private int bytesWritten = 0;

	/** The thread object for this class */
	private Thread thread;

	/** The time to wait before sending a buffer */
	private long waitTime;

	/** Buffer size for this Source */
	private int bufferSize;

	/** Number of packets that have been generated */
	private int numBuffered;

	/** The time of the last received packet */
	private long startTime;

	/** True if muted */
	private boolean mute;

	/** Size of buffer for each packet */
	public static final int SAMPLE_SIZE = 400;

	/** Default buffering time in ms */
	public static final int DEFAULT_BUFFER_TIME = 100;

	/**
	 * Stops the Capture.
	 */
	public void stop()
	{
		if (!start)
			return;

		start = false;

		if (thread != null && thread.isAlive())
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// Cleared so a later start creates a new thread.
		thread = null;
	}

	public void close()
	{
		// The thread is stopped first so it no longer reads the stream while it is closed. The
		// join still waits for any blocked read to return.
		stop();
		try
		{
			inputStream.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Creates a new StreamSource.
	 * 
	 * @param c The Channel that will receive data from this Source
	 */
	public StreamSource(InputStream is, Channel c)
	{
		// Uses the default buffer time of 100 ms.
		this(is, c, DEFAULT_BUFFER_TIME);
	}

	/**
	 * Creates a new StreamSource, with the buffer size specified
	 * 
	 * @param is The InputStream to grab from
	 * @param c The channel to send data to
	 * @param bufferTime The time to use for buffering
	 */
	public StreamSource(InputStream is, Channel c, long bufferTime)
	{
		instances++;
		iDevice = instances;
		inputStream = is;
		channel = c;
		streamStats = new Stats();
		start = false;

		// 400 bytes at 8000 bytes per second take 50 ms
		waitTime = 50;

		// number of packets that fit in the buffer time
		bufferSize = (int) (bufferTime * 8 / SAMPLE_SIZE);

		numBuffered = 0;
	}

	/**
	 * Returns statistics of processes done by this Source
	 * 
	 * @see Stats
	 */
	public Stats getStatistics()
	{
		return streamStats;
	}

	/**
	 * Has no effect.
	 */
	public void setPeerProperties(PropertiesCollection p) throws DataException
	{
		;
	}

	/**
	 * Starts the thread
	 */
	public void start()
	{
		if (start)
			return;

		start = true;

		// create the thread
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stream Properties not implemented yet, so just return null
	 */
	public PropertiesCollection getProperties() throws DataException
	{
		return null;
	}

	/**
	 * Has no effect.
	 */
	public void setProperties(PropertiesCollection pc) throws DataException
	{
		;
	}

	/**
	 * Mutes and un-mutes
	 */
	public boolean mute(boolean state)
	{
		mute = state;
		return state;
	}

	/**
	 * This is the main loop for any thread running on this source
	 * 
	 * The thread reads data from the input stream and sends it off to
	 * the channel
	 */
	public void run()
	{
		int bytesRead = 0;
		byte[] buffer = new byte[SAMPLE_SIZE];

		// Get the current timestamp
		startTime = System.currentTimeMillis();

		// The loop ends on stop, on end of stream, on interrupt or on an IOException. On end of
		// stream or an error, start stays true, so start() will not launch a new thread until
		// stop() is called.
		try
		{
			// loop until we are asked to quit
			while (start)
			{
				// read in the data from the input stream
				if ((bytesRead = inputStream.read(buffer, 0, SAMPLE_SIZE)) == -1)
					break;

				// bufferSize is bufferTime * 8 / 400, for example 100 * 8 / 400 = 2 by default.
				// The first bufferSize packets sleep half the wait, and after that the full wait
				// applies. A bufferTime under 50 gives 0, so the full wait applies from the first
				// packet.
				numBuffered++;

				// Maintain a minimum of 0 wait time
				long actualWaitTime = Math.max(waitTime - (System
						.currentTimeMillis() - startTime), 0);

				// if our buffer says go ahaead and send then send now!
				if (numBuffered > bufferSize)
				{
					if (actualWaitTime >= 0)
						try
						{
							Thread.sleep(actualWaitTime);
						}
						catch (InterruptedException e)
						{
							// An interrupt ends the thread.
							break;
						}
				}

				// still filling the buffer: wait only half as long
				else if (waitTime > 0)
				{
					try
					{
						// Try and get even ahead.
						Thread.sleep(actualWaitTime / 2);
					}
					catch (InterruptedException e)
					{
						System.out.println("<StreamSource> --> thread exiting");
						break;
					}
				}

				// Update out timestamp
				startTime = System.currentTimeMillis();

				// Send to channels
				if (!mute)
				{
					channel.push(Arrays.copyOf(buffer, bytesRead));
					this.bytesWritten += bytesRead;

					streamStats.addStat("<Stream Source " + iDevice + "> "
							+ "Bytes written ", new Integer(bytesWritten));
				}

			} // end of thread loop
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
