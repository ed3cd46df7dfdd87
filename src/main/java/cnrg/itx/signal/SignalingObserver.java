package cnrg.itx.signal;

import cnrg.itx.signal.SignalEvent.AbortSignalEvent;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

/**
 * The SignalingObserver interface implemented for
 * all objects that need to observe signaling events.
 *
 */
public interface SignalingObserver {

	/**
	 * Called when a connection is established
	 * @param dc The SignalConnection object that was established
	 */
	void onStartCall(SignalConnection dc);

	/**
	 * Called when a DTMF tone is sent
	 * @param e The DTMFSignalEvent that was caught
	 */
	void onDTMF(DTMFSignalEvent e);

	/**
	 * Called when an invite is received.
	 * @param e The InviteSignalEvent that was caught
	 */
	void onInvite(InviteSignalEvent e);

	/**
	 * Called when the current call is aborted
	 * @param ase The AbortSignalEvent that was caught
	 */
	void onAbortCall(AbortSignalEvent ase);

	/**
	 * Called when a hangup is received from the other host
	 * @param hse The HangupSignalEvent that was caught
	 */
	void onHangup(HangupSignalEvent hse);
}
