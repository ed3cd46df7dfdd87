/*
 * Prunes an extension's dynamic location list in the background. The constructor reads the list
 * once through DSComm, and run probes each dialable entry by opening and closing a TCP connection
 * to its IP and port. Entries that fail are probed again after a pause, and those that fail the
 * second probe too are deleted from the same DSComm record. Probes run one after another, so run
 * can take long when hosts are slow to refuse.
 */
package cnrg.itx.ds;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

class CleanUpThread extends Thread {
	private Digits m_Ext;
	private DSComm m_DSComm;
	private ArrayRecords m_DynamicLocRecs;

	/**
	 * Appends a NUL char before encoding with the default charset, so the keys and records handed
	 * to DSComm here are zero-terminated.
	 */
	private byte[] getFormatByteArray(String in) {
		StringBuffer buf = new StringBuffer(in);
		buf.append((char) 0);
		return buf.toString().getBytes();
	}

	public CleanUpThread(Digits ext, DSComm dsComm) {
		m_Ext = ext;
		m_DSComm = dsComm;
		// The list is fetched once here, so run works on this snapshot and misses entries added
		// after construction.
		m_DynamicLocRecs =
			m_DSComm.getRecord(
				getFormatByteArray(
					(new StringBuffer(m_Ext.toString()))
						.append(m_DSComm.getExt2DynamicLocListDomain())
						.toString()));
	}

	public void run() {
		System.out.println(">>>>Cleanup Thread starts in background...\n");
		// Kept index-aligned with invalidLocs: both get one element per failed probe.
		Vector dialableCheck = new Vector();
		Vector invalidLocs = new Vector();

		try {
			sleep(2000);
		} catch (InterruptedException e) {
		}

		if (m_DynamicLocRecs.count() <= 0) {
			System.out.println(">>>>Cleanup Thread finished with empty dynamic location list...");
			return;
		}

		String rep = m_DynamicLocRecs.first();
		while (rep != null) {
			Location loc = new Location(rep);
			// Entries that are not dialable are never probed and so are never removed.
			if (loc.isDialable()) {
				Socket sock = null;
				try {
					InetAddress ia = InetAddress.getByName(loc.getIP());
					try {
						sock = new Socket(ia, loc.getPort());
						sock.close();
					} catch (IOException e) {
						invalidLocs.addElement(loc);
						dialableCheck.addElement(new Boolean(false));
					}
				} catch (UnknownHostException e) {
					invalidLocs.addElement(loc);
					dialableCheck.addElement(new Boolean(false));
				}
			}
			rep = m_DynamicLocRecs.next();
		}

		try {
			sleep(3000);
		} catch (InterruptedException e) {
		}

		// A location is removed only when it is unreachable in both passes, about three seconds
		// apart; if the retry connects, the location is kept and not counted.
		int count = 0;
		for (int i = 0; i < invalidLocs.size(); i++) {
			Location loc = (Location) invalidLocs.elementAt(i);
			Socket sock = null;
			try {
				InetAddress ia = InetAddress.getByName(loc.getIP());
				try {
					sock = new Socket(ia, loc.getPort());
					sock.close();
				} catch (IOException e) {
					if (!((Boolean) dialableCheck.elementAt(i)).booleanValue()) {
						m_DSComm.deleteRecord(
							getFormatByteArray(
								(new StringBuffer(m_Ext.toString())).append(m_DSComm.getExt2DynamicLocListDomain()).toString()),
							getFormatByteArray(loc.toString()));
						count++;
					}
				}
			} catch (UnknownHostException e) {
				if (!((Boolean) dialableCheck.elementAt(i)).booleanValue()) {
					m_DSComm.deleteRecord(
						getFormatByteArray(
							(new StringBuffer(m_Ext.toString())).append(m_DSComm.getExt2DynamicLocListDomain()).toString()),
						getFormatByteArray(loc.toString()));
					count++;
				}
			}
		}

		System.out.println(
			new StringBuffer().append(
				">>>>Cleanup Thread finished with invalid dynamic location list removed (").append(String.valueOf(count)).append(
				").").toString());
	}
}
