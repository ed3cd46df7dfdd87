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
}
