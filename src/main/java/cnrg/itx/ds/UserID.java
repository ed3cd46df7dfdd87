package cnrg.itx.ds;

import java.io.Serializable;

public class UserID implements Serializable {
	private String id = null;
	private boolean isExtension = false;

	public UserID(String uid) {
		id = new String(uid);
	}

	public String toString() {
		return id;
	}

	/** User IDs are equal when their ID strings are. */
	public boolean equals(Object o) {
		return o instanceof UserID && id.equals(o.toString());
	}

	/** The hash of the ID string, as equals compares it. */
	public int hashCode() {
		return id.hashCode();
	}
}
