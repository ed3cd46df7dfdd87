/*
 * Implements Destination with no effect: writes, start, close and property setters do nothing, and
 * both getters return null.
 */
package cnrg.itx.datax.devices;

import cnrg.itx.datax.Destination;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Stats;

public class DummyDestination implements Destination {

    public void close() {
    }

	public Stats getStatistics() {
		return null;
	}

	public void setPeerProperties(PropertiesCollection pc) {
		
	}

	public void write(byte[] bData) {
		
	}


	
	public void start() {
		
	}

	public PropertiesCollection getProperties() {
		return null;
	}

	public void setProperties(PropertiesCollection pc) {
		
	}

	/**
	 * Reports true whether or not muting was requested, since no state changes.
	 */
	public boolean mute(boolean bMute) {
		return true;
	}
}
