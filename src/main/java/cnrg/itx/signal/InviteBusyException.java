/*
 * An InviteException subtype that carries only a detail message.
 */
package cnrg.itx.signal;

public class InviteBusyException extends InviteException {
	public InviteBusyException(String message) {
		super(message);
	}
}
