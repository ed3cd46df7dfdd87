package cnrg.itx.signal;

/**
 * This class represents an exception that occurs when a SigPacket cannot be handled
 *
 */
class SigPacketHandlerException extends Exception {

	/**
 * Creates a new exception with the passed message
 * @param _msg The message
 */
public SigPacketHandlerException(String _msg) {

		super(_msg);
	}
}
