package cnrg.itx.datax;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Carries the data of one <code>Source</code> to its
 * <code>Destination</code>s.
 */
public class Channel implements Statistics
{
	/** The source feeding this channel */
	private Source source;

	/** The destinations of this channel */
	private Vector vDestinations = new Vector();

	/**
	 * Sets the source of this channel.
	 */
	public void setSource(Source s)
	{
		source = s;
	}

	/**
	 * Adds a destination to this channel.
	 */
	public void addDestination(Destination d)
	{
		vDestinations.addElement(d);
	}

	/**
	 * Writes data to every destination. A destination's error is printed and
	 * the others still get the data.
	 * 
	 * @param data the data to write
	 */
	public void push(byte[] data)
	{
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
		{
			try
			{
				((Destination) e.nextElement()).write(data);
			}
			catch (DataException de)
			{
				de.printStackTrace();
			}
		}
	}

	/**
	 * Starts the source.
	 */
	public void open() throws DataException
	{
		source.start();
	}

	/**
	 * Closes the source and every destination.
	 */
	public void close()
	{
		source.close();
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
			((Destination) e.nextElement()).close();
	}

	/**
	 * Returns the properties of the source merged with those of the
	 * destinations.
	 */
	public PropertiesCollection getProperties() throws DataException
	{
		PropertiesCollection pc = new PropertiesCollection();
		merge(pc, source.getProperties());
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
			merge(pc, ((Destination) e.nextElement()).getProperties());
		return pc;
	}

	/**
	 * Merges a collection that may be null into another.
	 */
	static void merge(PropertiesCollection pc, PropertiesCollection other) throws DataException
	{
		if (other != null)
			pc.merge(other);
	}

	/**
	 * Hands the properties to the source and every destination.
	 */
	public void setProperties(PropertiesCollection pc) throws DataException
	{
		source.setProperties(pc);
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
			((Destination) e.nextElement()).setProperties(pc);
	}

	/**
	 * Hands the other end's properties to the source and every destination.
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException
	{
		source.setPeerProperties(pc);
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
			((Destination) e.nextElement()).setPeerProperties(pc);
	}

	/**
	 * Returns the statistics of the source and the destinations together.
	 */
	public Stats getStatistics()
	{
		Stats s = new Stats();
		merge(s, source);
		Enumeration e = vDestinations.elements();
		while (e.hasMoreElements())
			merge(s, (Statistics) e.nextElement());
		return s;
	}

	/**
	 * Merges the statistics of a device, if it has any, into a set.
	 */
	static void merge(Stats s, Statistics device)
	{
		Stats other = device.getStatistics();
		if (other != null)
			s.merge(other);
	}
}
