package cnrg.itx.datax.devices;

import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Property;

import java.util.Enumeration;

/**
 * Describes the physical characteristics of an audio device.
 */
public class AudioProperty implements Property {
	/**
	 * Flag to indicate that a device is either using a PCM format
	 */
	public static final int PCM = 0;
	/**
	 * Flag to indicate that a device is either using a Mu-Law format
	 */
	public static final int MU_LAW = 1;
	/**
	 * Flag to indicate that a device is either using a A-law format
	 */
	public static final int A_LAW = 2;

	/**
	 * The sampling rate that the device operates at. expressed in Hz (sample
	 * events/second) ie. 8000
	 */
	private int sampleRate;
	/**
	 * Number of bits used per sample. ie. 8, 16
	 */
	private int bitsPerSample;

	/**
	 * The format that samples are represented in. PCM, can be <code>PCM</code>,
	 * U-Law <code>MU_LAW</code>, or A-Law <code>A_LAW</code>
	 */
	private int sampleFormat;

	/**
	 * Creates the audio properties of a device.
	 * 
	 * @param sampleRate
	 *            how many times samples are taken per second.
	 * @param bitsPerSample
	 *            the size of each sample in bits.
	 * @param sampleFormat
	 *            any of the values defined as a contant in this class.
	 *            <code>PCM</code>, <code>MU_LAW</code>, or <code>A_LAW</code>.
	 */
	public AudioProperty(int sampleRate, int bitsPerSample, int sampleFormat) {
		// No range checks are made; any int is stored. Merge compares values exactly, so 8000 Hz
		// and 8001 Hz devices count as incompatible.
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.sampleFormat = sampleFormat;
	}

	/**
	 * Verifies that the device with these properties can have its properties
	 * merged in another <code>PropertiesCollection</code>. At the time of
	 * writing, this merge checks that the the source sample rate, sample
	 * format, and number of bits in each sample match between the two
	 * <code>PropertiesCollection</code>.
	 * 
	 * @throws DataException
	 *             if the devices are incompatible.
	 * @see cnrg.itx.datax.Property#merge(cnrg.itx.datax.PropertiesCollection)
	 */
	public PropertiesCollection merge(PropertiesCollection pc)
			throws DataException {
		/**
		 * Check every other audio device in the collection against this one.
		 */
		Enumeration e = pc.getProperties();
		// Only AudioProperty entries are checked; other property types are skipped. An empty
		// collection, or one with no audio entries, passes.
		while (e.hasMoreElements()) {
			Property p = (Property) e.nextElement();
			if (p instanceof AudioProperty) {
				AudioProperty ap = (AudioProperty) p;
				if ((ap.getBitsPerSample() != bitsPerSample)
						|| (ap.getSampleFormat() != sampleFormat)
						|| (ap.getSampleRate() != sampleRate)) {
					// A single mismatch in rate, bits or format fails the whole merge, and the
					// collection is left as it was.
					throw new DataException(
							"Incompatible AudioDevices. Check that the formats of devices "
									+ "along the channel are compatible");
				}
			} // if instanceof
		} // while

		// The collection is returned unchanged; this merge only validates.
		return pc;
	}

	/**
	 * Returns the representation of an <code>AudioProperty</code> as a string,
	 * useful for debugging.
	 * 
	 * @return representation of an <code>AudioProperty</code> as a string.
	 */
	public String toString() {
		// The format is printed as its raw constant value (0, 1 or 2), not as a name.
		String out = new String("AudioProperty\r\n");
		out = out + "Format: " + (new Integer(sampleFormat)).toString()
				+ "\r\n";
		out = out + "Rate: " + (new Integer(sampleRate)).toString() + "\r\n";
		out = out + "Bits: " + (new Integer(bitsPerSample)).toString() + "\r\n"
				+ "\r\n";
		return out;
	}

	/**
	 * This method is just to satisfy the interface of the <code>Property</code>
	 * class. At the time of writing for an audio device to match another, their
	 * sample rate, sample size in bits and sample format must match.
	 * Therefore, this method does not do anything.
	 * 
	 * @param pc
	 *            a <code>PropertiesCollection</code>.
	 * @return a <code>PropertiesCollection</code>.
	 * @throws DataException
	 *             if anything weird happens.
	 */
	public PropertiesCollection findOptimal(PropertiesCollection pc)
			throws DataException {
		// Returns the argument unchanged, because merge has already required an exact match.
		return pc;
	}

	/**
	 * Returns the sample rate used for a device.
	 * 
	 * @return The sampling rate that the device operates at. expressed in Hz
	 *         (sample events/second) ie. 8000
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Number of bits used per sample. ie. 8, 16
	 * 
	 * @return the number of bits used for each sample.
	 */
	public int getBitsPerSample() {
		return bitsPerSample;
	}

	/**
	 * The format that samples are represented in. PCM, can be <code>PCM</code>,
	 * U-Law <code>MU_LAW</code>, or A-Law <code>A_LAW</code>
	 * 
	 * @return the format that samples are represented in / used by the device.
	 *         This is going to be <code>PCM</code>, <code>MU_LAW</code>, or
	 *         <code>A_LAW</code>.
	 */
	public int getSampleFormat() {
		return sampleFormat;
	}
}
