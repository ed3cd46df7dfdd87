package cnrg.itx.signal;

import cnrg.itx.datax.DataException;
import cnrg.itx.signal.SignalEvent.AliveSignalEvent;
import cnrg.itx.signal.SignalEvent.DTMFSignalEvent;
import cnrg.itx.signal.SignalEvent.HangupSignalEvent;
import cnrg.itx.signal.SignalEvent.InviteSignalEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.net.Socket;

/**
 * The SigPacketHandler class is a Thread class that reads a SigPacket from the
 * incoming stream and responds to this request.
 *
 */
class SigPacketHandler extends Thread {

	private Socket mSocket = null;
	private int mRequestNumber = -1;
	private ObjectInputStream myIn = null;
	private SigPacket mySP = null;
	private DesktopSignaling myDS = null;
	private boolean flag = true;
	private boolean useSIP = false;

	/**
	 * Creates a new SigPacketHandler
	 * @param _mSocket The socket on which to accept packetes
	 * @param _mRequestNumber The number of the request (used internally for logging)
	 * @param _myDS The DesktopSignaling object that controls the call
	 */
	public SigPacketHandler(Socket _mSocket, int _mRequestNumber, DesktopSignaling _myDS) {

		mSocket = _mSocket;
		mRequestNumber = _mRequestNumber;
		myDS = _myDS;

		System.out.println("New request #" + mRequestNumber + " on local port " + mSocket.getLocalPort() + " connected to port " + mSocket.getPort());

		try {
			myIn = new ObjectInputStream(mSocket.getInputStream());
			myIn.setObjectInputFilter(SigPacket.FILTER);
		}
		catch (IOException e) {
			System.out.println("Socket created and then closed by peer.");
			flag = false;
		}
	}

	/**
	 * Creates a new SigPacketHandler
	 * @param socket The socket on which to accept packetes
	 * @param requestNumber The number of the request (used internally for logging)
	 * @param signaling The DesktopSignaling object that controls the call
	 * @param SIPInterface True if the connection uses SIP signaling.
	 */
	public SigPacketHandler(Socket socket, int requestNumber, DesktopSignaling signaling, boolean SIPInterface) {
		this(socket, requestNumber, signaling);
		useSIP = SIPInterface;
	}

	/**
	 * Reads the packet from the socket
	 */
	private void readPacket() {

		if (!useSIP) {
			try {
				//read the packet
				mySP = (SigPacket) myIn.readObject();
			} catch (OptionalDataException e) {
				flag = false;
				e.printStackTrace();
			}
			catch (ClassNotFoundException cnfe) {
				flag = false;
				cnfe.printStackTrace();
			}
			catch (IOException eio) {
				flag = false;
				eio.printStackTrace();
			}
		} else {
			//use SIP interface
			String temp = null;

			try {
				temp = myIn.readUTF();
			} catch (IOException eio) {
				flag = false;
				eio.printStackTrace();
			}

			if (flag) {
				try {
					mySP = SIPInterface.makeSigPacket(temp);
				} catch (SIPException e) {
					//Malformed Packet, so reject.
					InvitePacket inviteSP = new InvitePacket(myDS.myUID, myDS.myLoc, myDS.myDesc, SignalID.DIAL);
					inviteSP.setPacketType(SignalID.RESULT);
					inviteSP.setDestination(myDS.myUID);
					inviteSP.reject(null);
					try {
						myDS.sendPacket(inviteSP, mSocket, e.toString(), null);
					} catch (ConnectException econn) {
						econn.printStackTrace();
					}
					flag = false;
				}
			}
		}
		return;
	}

	/**
	 * Attempts to handle the packet
	 * @throws SigPacketHandlerException If the packet is null or of an unknown type
	 */
	private void handlePacket() throws SigPacketHandlerException {

		if (mySP == null) {
			throw (new SigPacketHandlerException("Received a null object.  Dropping object...  Dropped\n"));
		} else {
			//we have something.
			if (mySP.isInvitePacket()) {
				//it's an invite packet
				switch (mySP.getMethodID()) {

					case SignalID.DIAL:
						//it's a dial packet
						//create an InviteSignalEvent
						InviteSignalEvent dsevent = new InviteSignalEvent((InvitePacket) mySP);
						dsevent.setDesktopSignaling(myDS);
						try {
							myDS.handleDialInvite(dsevent, mSocket);
						} catch (DesktopSignalingException dse) {
							dse.printStackTrace();
						} catch (DataException de) {
							de.printStackTrace();
						}
						break;
					case SignalID.HANGUP:
						//it's hangup packet

						HangupSignalEvent hsevent = new HangupSignalEvent((InvitePacket) mySP);
						hsevent.setDesktopSignaling(myDS);
						myDS.handleHangupInvite(hsevent, mSocket);
						break;
					case SignalID.SENDDTMF:
						//It's a DTMF packet

						DTMFSignalEvent sdevent = new DTMFSignalEvent((InvitePacket) mySP, (String) mySP.getCustomObject());
						sdevent.setDesktopSignaling(myDS);
						myDS.handleSendDTMFInvite(sdevent, mSocket);
						break;
					case SignalID.ALIVEQUERY:
						//it's an alive packet

						AliveSignalEvent asevent = new AliveSignalEvent((InvitePacket) mySP);
						asevent.setDesktopSignaling(myDS);
						myDS.handleAliveInvite(asevent, mSocket);
						break;
				}

			} else {
				//it's an unknown packet
				throw (new SigPacketHandlerException("Received an unknown SigPacket.  Dropping packet...\nDropped.\n"));
			}
		}
	}

	/**
	 * The code to run this Thread.  Attempts to read a packet and then handle it.
	 * @see Thread
	 */
	public void run() {

		if (flag) {
			readPacket();
			if (flag) {
				try {
					handlePacket();
				} catch (SigPacketHandlerException sphe) {
					System.out.println("Error handling SigPacket, request ignored.");
					sphe.printStackTrace();
				}
			}
		}
		try {
			mSocket.close(); //The request is answered or dropped, so the socket is no longer needed
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("SigPacketHandler Thread exiting for request number: " + mRequestNumber);
	}
}
