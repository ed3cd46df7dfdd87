package cnrg.itx.datax;

/**
 * A device that produces data and pushes it into a <code>Channel</code>.
 */
public interface Source extends Statistics
{
	/**
	 * Starts producing data.
	 */
	public void start();

	/**
	 * Stops producing data and frees the device.
	 */
	public void close();

	/**
	 * Returns the properties of this source, or <code>null</code> if it has
	 * none.
	 */
	public PropertiesCollection getProperties() throws DataException;

	/**
	 * Sets the properties of this source.
	 */
	public void setProperties(PropertiesCollection pc) throws DataException;

	/**
	 * Hands this source the properties of the other end of the call.
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException;

	/**
	 * Mutes or unmutes this source.
	 */
	public boolean mute(boolean mute);
}
