package cnrg.itx.datax.devices;

import cnrg.itx.datax.Channel;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Source;
import cnrg.itx.datax.Stats;
import cnrg.itx.datax.jaudio.JAudioBlock;
import cnrg.itx.datax.jaudio.JAudioDevice;
import cnrg.itx.datax.jaudio.JAudioException;

public class MicrophoneSource implements Runnable, Source {

	/**
	 * The sample rate to use the microphone in. Samples are taken expressed in
	 * Hz ie. 8000
	 */
	public static final int SAMPLE_RATE = 8000;

	/**
	 * The number of bits used to write samples.
	 */
	public static final int SAMPLE_BITS = 8;

	/**
	 * Byte value used for silence.
	 */
	public static final byte SILENCE = (byte) 127;

	/**
	 * number of samples per jaudioblock
	 */
	public static final int SAMPLE_SIZE = 64;

	private static final int QUEUE_SIZE = 100;

	/**
	 * the jaudio device this is using to read from the microphone.
	 */
	private JAudioDevice jad;

	/**
	 * the jaudio blocks used to stream audio in
	 */
	private JAudioBlock[] jabBlocks;
	/**
	 * Am i currently alive
	 */
	private volatile boolean bAlive;

	/**
	 * Flag to indicate whether this source is muted or not.
	 */
	private boolean bMute = false;

	private byte[] bSilence;

	private Thread thread;

	private int bytesWritten = 0;

	/**
	 * The channel in which the microphone is connected.
	 */
	private Channel c;

	/**
	 * The device we are using in the sound card.
	 */
	private int iDevice = 0;

	/**
	 * Statistics about this source.
	 */
	private Stats microphoneStats;

	public void stop() {
		if (!bAlive) {
			return;
		}
		// Clearing the flag lets run exit after its current block, and join waits for that.
		bAlive = false;

		if (thread != null) {
			if (thread.isAlive()) {
				try {
					thread.join();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		thread = null;
		bytesWritten = 0;
	}

	public void close() {
		try {
			stop();
			// The device is closed even if the source was never started.
			jad.close();
		} catch (JAudioException jae) {
			jae.printStackTrace();
		}
	}

	/**
	 * Set up a microphone that will write to a send channel.
	 * 
	 * @throws DataException
	 */
	public MicrophoneSource(Channel c) throws DataException {
		this.c = c;

		// Devices are tried in order and the first that opens is kept. iDevice ends one past its
		// index, and the statistics label uses that value.
		while ((jad == null) && (iDevice < JAudioDevice.getNumDevices())) {
			try {
				jad = new JAudioDevice(iDevice, JAudioDevice.INPUT);
			} catch (JAudioException jade) {
				jade.printStackTrace();
			}
			iDevice++;
		}

		if (jad == null) {
			throw new DataException("MicrophoneSource: " + "Couldn't acquire microphone.");
		}

		// if we made it here, setup the blocks
		this.jabBlocks = new JAudioBlock[QUEUE_SIZE];
		// All blocks are allocated once and reused in a cycle by run.
		int i = 0;
		while (i < MicrophoneSource.QUEUE_SIZE) {
			this.jabBlocks[i] = new JAudioBlock(SAMPLE_SIZE);
			i++;
		}

		/* populate the default silence buffer */
		this.bSilence = new byte[MicrophoneSource.SAMPLE_SIZE];
		for (int j = 0; j < MicrophoneSource.SAMPLE_SIZE; j++) {
			this.bSilence[j] = MicrophoneSource.SILENCE;
		}

		this.microphoneStats = new Stats();

	} // MicrophoneSource constructor

	public Stats getStatistics() {
		return this.microphoneStats;
	}

	/**
	 * Allows a source to set its properties based on its peers. Typically
	 * speaking the devices on sth the other end of the channel point. However,
	 * source may just be in the middle of the channel, and may care what is near
	 * it. This maybe the destination or the source.
	 * <code>setPeerProperties()</code> provides extra reflection on the
	 * physical representation of the underlying layer it interconnects with.
	 * 
	 * @param pc
	 *            The PropertiesCollection that describes the connecting devices
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException {
		return;
	}

	/**
	 * start reading from the microphone
	 */
	public void start() {
		bAlive = true;
		this.thread = new Thread(this);
		this.thread.start();
		this.bytesWritten = 0;
	}

	public PropertiesCollection getProperties() throws DataException {
		return null;
	}

	public void setProperties(PropertiesCollection pc) throws DataException {
		return;
	}

	/**
	 * Threaded call which streams out data to the channel.
	 */
	public void run() {
		int currentBlock = 0;

		try {
			// Every block is queued before capture starts, so the device has buffers to fill.
			for (int i = 0; i < QUEUE_SIZE; i++) {
				jad.in.addBlock(jabBlocks[i]);
			}
			jad.in.start();

			while (this.bAlive) {
				/* Blocks until the current block is full */
				jabBlocks[currentBlock].waitUntilFinished();
				/* write the full block out to the channel */

				if (!bMute) {
					// A muted source still consumes and requeues blocks, so capture keeps running.
					// The byte count also includes muted blocks.
					c.push(this.jabBlocks[currentBlock].getData());
				}

				this.bytesWritten += SAMPLE_SIZE;
				this.microphoneStats.addStat("<JAudioDevice  " + iDevice + "> Bytes Written: ", new Integer(this.bytesWritten));

				/* initiate the next audio block. */
				jad.in.addBlock(this.jabBlocks[currentBlock]);
				// The block is requeued before advancing. 100 blocks of 64 samples at 8000 Hz
				// cover 800 ms.
				currentBlock = (currentBlock + 1) % QUEUE_SIZE;
			}
		} catch (JAudioException jae) {
			jae.printStackTrace();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		return;
	} // run

	public boolean mute (boolean bMute) {
		this.bMute = bMute;
		// Always reports success.
		return true;
	}
}
