package cnrg.itx.signal;

import cnrg.itx.signal.SignalEvent.AbortSignalEvent;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

/**
 * <p>Title: ITX</p>
 *
 * <p>Description: Default implementation of SignalingObserver where all on*
 * callbacks do nothing</p>
 *
 */

public class AbstractSignalingObserver implements SignalingObserver {
  /**
   * support for DesktopSignaling (server-side)
   */
  public void onStartCall(SignalConnection sc) {}
  public void onDTMF(DTMFSignalEvent se){}
  public void onInvite(InviteSignalEvent ie){}
  public void onAbortCall(AbortSignalEvent ae){}
  public void onHangup(HangupSignalEvent he){}

}
