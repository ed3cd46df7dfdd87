package cnrg.itx.signal;

import cnrg.itx.signal.SignalEvent.AbortSignalEvent;

/**
 * The KeepAlive class is a Thread that watches a call: every keep-alive time
 * it asks the peer whether the call still stands.  If the peer does not
 * confirm, the call is ended on this side and the observer is told
 * onAbortCall.  A hangup stops it by interrupting it.
 *
 */
public class KeepAlive extends Thread {

	private DesktopSignaling myDS = null;
	private SignalConnection mySC = null;
	private int myKeepAliveTime = 10000;

	/**
	 * Creates a new KeepAlive for a call
	 * @param ds The DesktopSignaling object that controls the call
	 * @param sc The call
	 */
	public KeepAlive(DesktopSignaling ds, SignalConnection sc) {
		myDS = ds;
		mySC = sc;
	}

	/**
	 * Sets the time between two alive queries.  A wait in progress ends at once,
	 * and the next query is sent then.
	 * @param ms The keep alive time in milliseconds
	 */
	public synchronized void setKeepAliveTime(int ms) {
		myKeepAliveTime = ms;
		notify();
	}

	/**
	 * Sends an alive query every keep-alive time until interrupted or the peer fails to confirm.
	 */
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					wait(myKeepAliveTime);
				}
			} catch (InterruptedException e) {
				return;
			}
			InvitePacket ip = new InvitePacket(myDS.myUID, myDS.myLoc, myDS.myDesc, SignalID.ALIVEQUERY);
			String reason = null;
			try {
				SigPacket reply = myDS.sendRequest(ip, mySC);
				if (!reply.isConfirmPacket())
					reason = "The peer does not hold the call";
			} catch (ConnectException e) {
				reason = e.getMessage();
			}
			if (reason != null) {
				if (myDS.endCall(mySC))
					myDS.myObserver.onAbortCall(new AbortSignalEvent(ip, mySC.getConnection(), reason));
				return;
			}
		}
	}
}
