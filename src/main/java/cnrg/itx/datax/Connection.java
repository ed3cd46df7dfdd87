package cnrg.itx.datax;

/**
 * A call's pair of channels: the input channel brings the other end's data
 * here, the output channel carries this end's data there.
 */
public class Connection
{
	/** The channel that brings data in */
	private Channel input;

	/** The channel that sends data out */
	private Channel output;

	/**
	 * Creates a connection of two channels.
	 * 
	 * @param input the channel that brings data in
	 * @param output the channel that sends data out
	 */
	public Connection(Channel input, Channel output)
	{
		this.input = input;
		this.output = output;
	}

	/**
	 * Returns the channel that brings data in.
	 */
	public Channel getInputChannel()
	{
		return input;
	}

	/**
	 * Sets the channel that brings data in.
	 */
	public void setInputChannel(Channel c)
	{
		input = c;
	}

	/**
	 * Returns the channel that sends data out.
	 */
	public Channel getOutputChannel()
	{
		return output;
	}

	/**
	 * Sets the channel that sends data out.
	 */
	public void setOutputChannel(Channel c)
	{
		output = c;
	}

	/**
	 * Opens both channels.
	 */
	public void open() throws DataException
	{
		input.open();
		output.open();
	}

	/**
	 * Closes both channels.
	 */
	public void close()
	{
		input.close();
		output.close();
	}

	/**
	 * Returns the statistics of both channels.
	 */
	public Stats getStatistics()
	{
		Stats s = new Stats();
		s.merge(input.getStatistics());
		s.merge(output.getStatistics());
		return s;
	}

	/**
	 * Returns the properties of the input channel merged with those of the
	 * output channel, to be handed to the other end of the call.
	 * 
	 * @return the properties, or <code>null</code> if they cannot be merged
	 */
	public PropertiesCollection getProperties()
	{
		try
		{
			return input.getProperties().merge(output.getProperties());
		}
		catch (DataException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hands the properties to both channels.
	 */
	public void setProperties(PropertiesCollection pc) throws DataException
	{
		input.setProperties(pc);
		output.setProperties(pc);
	}

	/**
	 * Hands the other end's properties to both channels.
	 */
	public void setPeerProperties(PropertiesCollection pc) throws DataException
	{
		input.setPeerProperties(pc);
		output.setPeerProperties(pc);
	}
}
