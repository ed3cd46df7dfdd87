/*
 * Implements Source with no effect: start, close and property setters do nothing, and both getters
 * return null.
 */
package cnrg.itx.datax.devices;

import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Source;
import cnrg.itx.datax.Stats;

public class DummySource implements Source {
  public void close() {
  }

	public Stats getStatistics() {
		return null;
	}

	public void setPeerProperties(PropertiesCollection pc) {
		
	}

	
	public void start() {
		
	}

	public PropertiesCollection getProperties() {
		return null;
	}

	public void setProperties(PropertiesCollection pc) {
		
	}

	/**
	 * Always returns true and ignores the flag.
	 */
	public boolean mute(boolean bMute) {
		return true;
	}
}
