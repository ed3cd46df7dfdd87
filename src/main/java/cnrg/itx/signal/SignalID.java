package cnrg.itx.signal;

/**
 * The SignalID interface defines constants to indicate the type
 * of packet to be sent or receieved.
 *
 */
public interface SignalID {

	//Method (high-level) constants

	public final int DIAL = 1;
	public final int HANGUP = 2;
	public final int SENDDTMF = 3;
	public final int ALIVEQUERY = 4;

	//Packet (low-level) constants

	public final int INVITE = 300;
	public final int RESULT = 301;
	public final int CONFIRM = 302;

	//Result constants

	public final int ACCEPT = 701;
	public final int REJECT = 702;
	public final int BUSY = 703;
	public final int CONFIRMED = 704;
	public final int TIMEOUT = 705;
	public final int INCOMPATIBLE = 706;
	public final int INVALID = -1;
}
