package cnrg.itx.datax;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The properties of the devices along a channel or a connection.
 */
public class PropertiesCollection implements Serializable
{
	/** The properties held */
	private Vector vProperties = new Vector();

	/**
	 * Adds a property.
	 * 
	 * @param p the property
	 */
	public void addProperty(Property p)
	{
		vProperties.addElement(p);
	}

	/**
	 * Returns the properties held.
	 * 
	 * @return an Enumeration of <code>Property</code> objects
	 */
	public Enumeration getProperties()
	{
		return vProperties.elements();
	}

	/**
	 * Merges another collection into this one: each of its properties is
	 * merged through its own merge, and one whose class this collection does
	 * not hold yet is added.
	 * 
	 * @param other the other collection
	 * @return this collection
	 * @throws DataException if two properties cannot be merged
	 */
	public PropertiesCollection merge(PropertiesCollection other) throws DataException
	{
		Enumeration e = other.getProperties();
		while (e.hasMoreElements())
		{
			Property p = (Property) e.nextElement();
			p.merge(this);
			if (!holds(p.getClass()))
				addProperty(p);
		}
		return this;
	}

	/**
	 * Tells whether a property of a class is held.
	 */
	private boolean holds(Class c)
	{
		Enumeration e = getProperties();
		while (e.hasMoreElements())
			if (e.nextElement().getClass() == c)
				return true;
		return false;
	}
}
