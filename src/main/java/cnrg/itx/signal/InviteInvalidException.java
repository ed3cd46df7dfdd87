/*
 * Another InviteException subtype that adds nothing beyond the message.
 */
package cnrg.itx.signal;

public class InviteInvalidException extends InviteException {
	public InviteInvalidException(String message) {
		super(message);
	}
}
