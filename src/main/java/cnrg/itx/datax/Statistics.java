package cnrg.itx.datax;

/**
 * Implemented by everything that reports what it has moved: devices, queues,
 * channels.
 */
public interface Statistics
{
	/**
	 * Returns the figures gathered so far.
	 * 
	 * @return the statistics of this object
	 */
	public Stats getStatistics();
}
