package cnrg.itx.signal;

import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.devices.NetworkProperty;
import cnrg.itx.ds.Location;
import cnrg.itx.ds.UserID;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The SIPInterface class translates between SIP text (RFC 3261) and the
 * packets the signaling handlers read: a SIP request becomes an InvitePacket,
 * and a reply packet becomes a SIP response.
 *
 * <pre>
 * INVITE  -> DIAL        (SDP body: the sender's audio address and port)
 * ACK     -> the CONFIRM of a DIAL
 * BYE     -> HANGUP
 * INFO    -> SENDDTMF    (the digits from a body line Signal=5)
 * OPTIONS -> ALIVEQUERY
 * </pre>
 * From gives the sender's user ID and signaling location (sip:user@host:port),
 * To the destination, Call-ID the connection number and CSeq the packet's
 * sequence number.
 */
public class SIPInterface {

	/** The packet size given to the NetworkProperty of an SDP body; raw mode does not use it */
	private static final int SDP_PACKET_SIZE = 64;

	/**
	 * Turns a SIP request into an InvitePacket
	 * @param msg The SIP request
	 * @return The InvitePacket
	 * @throws SIPException If the request cannot be read or its method is not supported
	 */
	public static InvitePacket makeSigPacket(String msg) throws SIPException {
		try {
			if (msg == null)
				throw new SIPException("No SIP request");
			msg = msg.replace("\r\n", "\n");
			int end = msg.indexOf("\n\n");
			String head = (end < 0) ? msg : msg.substring(0, end);
			String body = (end < 0) ? "" : msg.substring(end + 2);

			StringTokenizer lines = new StringTokenizer(head, "\n");
			StringTokenizer requestLine = new StringTokenizer(lines.hasMoreTokens() ? lines.nextToken() : "");
			if (requestLine.countTokens() != 3)
				throw new SIPException("Bad SIP request line");
			String method = requestLine.nextToken();
			requestLine.nextToken();
			if (!requestLine.nextToken().equals("SIP/2.0"))
				throw new SIPException("Not a SIP/2.0 request");

			String from = null, to = null, callID = null, cseq = null;
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken();
				int colon = line.indexOf(':');
				if (colon < 0)
					throw new SIPException("Bad SIP header: " + line);
				String name = line.substring(0, colon).trim().toLowerCase();
				String value = line.substring(colon + 1).trim();
				if (name.equals("from") || name.equals("f"))
					from = value;
				else if (name.equals("to") || name.equals("t"))
					to = value;
				else if (name.equals("call-id") || name.equals("i"))
					callID = value;
				else if (name.equals("cseq"))
					cseq = value;
			}
			if (from == null || to == null || callID == null)
				throw new SIPException("From, To or Call-ID missing");

			int sigMethod;
			if (method.equals("INVITE") || method.equals("ACK"))
				sigMethod = SignalID.DIAL;
			else if (method.equals("BYE"))
				sigMethod = SignalID.HANGUP;
			else if (method.equals("INFO"))
				sigMethod = SignalID.SENDDTMF;
			else if (method.equals("OPTIONS"))
				sigMethod = SignalID.ALIVEQUERY;
			else
				throw new SIPException("Unsupported SIP method " + method);

			String[] sender = parseURI(from);
			InvitePacket ip = new InvitePacket(new UserID(sender[0]), new Location(Location.INTERNET_TYPE, sender[1], ""), "", sigMethod);
			ip.setDestination(new UserID(parseURI(to)[0]));
			int at = callID.indexOf('@');
			ip.setIDNumber(new Long(Long.parseLong(at < 0 ? callID : callID.substring(0, at))));
			if (cseq != null)
				ip.setSeqNum(Integer.parseInt(new StringTokenizer(cseq).nextToken()));

			PropertiesCollection pc = parseSDP(body);
			if (method.equals("INVITE")) {
				if (pc == null)
					throw new SIPException("INVITE without an SDP audio description");
				ip.setPropertiesCollection(pc);
			} else if (method.equals("ACK")) {
				ip.setPacketType(SignalID.CONFIRM);
				ip.confirm();
			} else if (method.equals("INFO")) {
				String digits = null;
				StringTokenizer bl = new StringTokenizer(body, "\n");
				while (bl.hasMoreTokens()) {
					String line = bl.nextToken().trim();
					if (line.startsWith("Signal="))
						digits = line.substring(7).trim();
				}
				if (digits == null)
					throw new SIPException("INFO without a Signal line");
				ip.setCustomObject(digits);
			}
			return ip;
		} catch (RuntimeException e) {
			throw new SIPException("Cannot read the SIP request: " + e);
		}
	}

	/**
	 * Gives the user and host:port of a From or To value such as "Bob" &lt;sip:bob@host:5060&gt;;tag=1
	 */
	private static String[] parseURI(String value) throws SIPException {
		int lt = value.indexOf('<');
		String uri = (lt < 0) ? value : value.substring(lt + 1, value.indexOf('>', lt));
		int semi = uri.indexOf(';');
		if (semi >= 0)
			uri = uri.substring(0, semi);
		int at = uri.indexOf('@');
		if (!uri.startsWith("sip:") || at < 0)
			throw new SIPException("Bad SIP URI: " + value);
		String host = uri.substring(at + 1);
		if (host.indexOf(':') < 0)
			host = host + ":5060";
		return new String[] { uri.substring(4, at), host };
	}

	/**
	 * Gives a PropertiesCollection with the NetworkProperty (raw mode) of an SDP body's c= and
	 * m=audio lines, or null if the body has none.
	 */
	private static PropertiesCollection parseSDP(String body) throws SIPException {
		String addr = null;
		int port = -1;
		StringTokenizer lines = new StringTokenizer(body, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.startsWith("c=")) {
				StringTokenizer t = new StringTokenizer(line.substring(2));
				t.nextToken();
				t.nextToken();
				addr = t.nextToken();
			} else if (line.startsWith("m=audio ")) {
				port = Integer.parseInt(new StringTokenizer(line.substring(8)).nextToken());
			}
		}
		if (addr == null || port < 0)
			return null;
		try {
			PropertiesCollection pc = new PropertiesCollection();
			pc.addProperty(new NetworkProperty(port, InetAddress.getByName(addr), SDP_PACKET_SIZE, 0.0));
			return pc;
		} catch (UnknownHostException e) {
			throw new SIPException("Bad SDP address: " + e.getMessage());
		}
	}

	/**
	 * Turns a reply packet into a SIP response: 200 for an accept or confirm (with an SDP body
	 * of this side's audio port for an accepted INVITE), 486 for busy, 603 with the reason
	 * otherwise.
	 * @param p The reply packet
	 * @param here This side's signaling location
	 * @return The SIP response
	 */
	static String makeSIPResponse(SIPPacket p, Location here) {
		String status;
		if (p.wasAccepted() || p.wasConfirmed())
			status = InfoResponse.OK + " OK";
		else if (p.wasBusy())
			status = ErrorResponse.BUSYHERE + " Busy Here";
		else
			status = ErrorResponse.DECLINE + " " + ((p.getReason() == null || p.getReason().equals("")) ? "Decline" : p.getReason());

		String method;
		switch (p.getMethodID()) {
			case SignalID.HANGUP:
				method = "BYE";
				break;
			case SignalID.SENDDTMF:
				method = "INFO";
				break;
			case SignalID.ALIVEQUERY:
				method = "OPTIONS";
				break;
			default:
				method = "INVITE";
		}

		String body = "";
		if (p.wasAccepted() && p.getPropertiesCollection() != null) {
			Enumeration e = p.getPropertiesCollection().getProperties();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof NetworkProperty) {
					NetworkProperty np = (NetworkProperty) o;
					String addr = (np.getAddress() != null) ? np.getAddress().getHostAddress() : here.getIP();
					body = "v=0\r\no=" + p.getDestination() + " " + p.getIDNumber() + " " + p.getIDNumber() + " IN IP4 " + addr
						+ "\r\ns=ITX\r\nc=IN IP4 " + addr + "\r\nt=0 0\r\nm=audio " + np.getPort() + " RTP/AVP 0\r\n";
					break;
				}
			}
		}

		StringBuffer sb = new StringBuffer("SIP/2.0 ").append(status).append("\r\n");
		sb.append("From: <sip:").append(p.getSenderID()).append('@').append(p.getSenderLoc().getValue()).append(">\r\n");
		sb.append("To: <sip:").append(p.getDestination()).append('@').append(here.getValue()).append(">\r\n");
		if (p.getIDNumber() != null)
			sb.append("Call-ID: ").append(p.getIDNumber()).append("\r\n");
		sb.append("CSeq: ").append(p.getSeqNum()).append(' ').append(method).append("\r\n");
		if (body.length() > 0)
			sb.append("Content-Type: application/sdp\r\n");
		sb.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
		return sb.toString();
	}
}
