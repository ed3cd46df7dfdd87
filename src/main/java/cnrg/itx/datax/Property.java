package cnrg.itx.datax;

import java.io.Serializable;

/**
 * A property of a device, exchanged with the other end of a call.
 */
public interface Property extends Serializable
{
	/**
	 * Merges this property into a collection, changing the collection's
	 * entries where they need this property's settings.
	 * 
	 * @param pc the collection to merge into
	 * @return the merged collection
	 * @throws DataException if this property does not fit the collection
	 */
	public PropertiesCollection merge(PropertiesCollection pc) throws DataException;

	/**
	 * Finds the best settings for a collection.
	 * 
	 * @param pc the collection
	 * @return the collection with its best settings
	 * @throws DataException if no settings fit
	 */
	public PropertiesCollection findOptimal(PropertiesCollection pc) throws DataException;
}
