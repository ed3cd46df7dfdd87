package cnrg.itx.datax;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of named figures, kept in the order in which each name was first
 * added.
 */
public class Stats implements Serializable
{
	/** The names, in the order first added */
	private Vector vNames = new Vector();

	/** The value of each name */
	private Hashtable htValues = new Hashtable();

	/**
	 * Sets a named figure, replacing an earlier value of that name.
	 * 
	 * @param name the name of the figure
	 * @param value its value
	 */
	public void addStat(String name, Object value)
	{
		if (!htValues.containsKey(name))
			vNames.addElement(name);
		htValues.put(name, value);
	}

	/**
	 * Takes in the figures of another set.
	 * 
	 * @param s the other set
	 */
	public void merge(Stats s)
	{
		Enumeration e = s.vNames.elements();
		while (e.hasMoreElements())
		{
			String name = (String) e.nextElement();
			addStat(name, s.htValues.get(name));
		}
	}

	/**
	 * Lists the figures, one <code>name: value</code> a line.
	 * 
	 * @return the figures as a string
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Enumeration e = vNames.elements();
		while (e.hasMoreElements())
		{
			String name = (String) e.nextElement();
			sb.append(name).append(": ").append(htValues.get(name)).append("\n");
		}
		return sb.toString();
	}
}
