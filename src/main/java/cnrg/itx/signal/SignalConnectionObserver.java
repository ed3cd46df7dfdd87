package cnrg.itx.signal;

import cnrg.itx.signal.SignalEvent.DialSignalEvent;

/**
 * The SignalConnectionObserver interface specifies
 * the methods that all classes that implement asynchronous
 * calls must implement.  This is typically implemented to
 * avoid the situation where the program is waiting for
 * a long period of time for an accept, reject, or busy
 * reply and the user wishes to abort.
 *
 */
public interface SignalConnectionObserver {

	/**
	 * Called when the receiving end declines the conversation
	 * @param devent The DialSignalEvent that was caught
	 */
	void onReject(DialSignalEvent devent);

	/**
	 * Called when the agents involved have incompatible chat clients and thus cannot chat
	 * @param devent The DialSignalEvent that was caught
	 */
	void onIncompatible(DialSignalEvent devent);

	/**
	 * Called when an error occurs during a call
	 * @param dse The DesktopSignalingException that ocurred
	 */
	void onError(DesktopSignalingException dse);

	/**
	 * Called when the receiving end is busy
	 * @param devent The DialSignalEvent that was caught.
	 */
	void onBusy(DialSignalEvent devent);

	/**
	 * Called when the receiving end accepts the connection
	 * @param devent The DialSignalEvent that was caught
	 */
	void onAccept(DialSignalEvent devent);

	/**
	 * Called when a call times out
	 * @param devent The DialSignalEvent that was caught
	 */
	void onTimeout(DialSignalEvent devent);

	/**
	 * Called when a call receives an invalid reply or malformed packet
	 * @param devent The DialSignalEvent that was caught
	 */
	void onInvalid(DialSignalEvent devent);
}
