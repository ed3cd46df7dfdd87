package cnrg.itx.datax;

/**
 * A device that takes the data a <code>Channel</code> carries.
 */
public interface Destination extends Statistics
{
	/**
	 * Takes one block of data.
	 */
	public void write(byte[] data) throws DataException;

	/**
	 * Frees the device.
	 */
	public void close();

	/**
	 * Returns the properties of this destination, or <code>null</code> if it
	 * has none.
	 */
	public PropertiesCollection getProperties() throws DataException;

	/**
	 * Sets the properties of this destination.
	 */
	public void setProperties(PropertiesCollection pc) throws DataException;

	/**
	 * Hands this destination the properties of the other end of the call.
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException;

	/**
	 * Mutes or unmutes this destination.
	 */
	public boolean mute(boolean mute);
}
