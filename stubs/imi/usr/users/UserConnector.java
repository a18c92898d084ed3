package imi.usr.users;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Stand-in for the client of the framework's user store (USR) server. The store is replaced by the
 * usr_store table of the database that the given URL (usr.connector.url, a JDBC URL) points at;
 * each entry is a value kept per store name and user.
 */
public class UserConnector {
	String m_strURL;

	public UserConnector(String strURL, int nMode) {
		m_strURL = strURL;
	}

	public boolean init() {
		try {
			DriverManager.getConnection(m_strURL).close();
			return true;
		} catch (Exception ex) {
			System.out.println("UserConnector init failed for " + m_strURL + " : " + ex.getMessage());
			return false;
		}
	}

	public String getValue(String strStore, String strUser, boolean bCached) throws Exception {
		try (Connection con = DriverManager.getConnection(m_strURL);
				PreparedStatement ps = con.prepareStatement("SELECT value FROM usr_store WHERE store = ? AND user_id = ?")) {
			ps.setString(1, strStore);
			ps.setString(2, strUser);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public boolean isUserExists(String strStore, String strUser, boolean bCached) throws Exception {
		return getValue(strStore, strUser, bCached) != null;
	}

	public void setValue(String strStore, String strUser, String strValue, boolean bCached) throws Exception {
		try (Connection con = DriverManager.getConnection(m_strURL);
				PreparedStatement ps = con.prepareStatement("REPLACE INTO usr_store (store, user_id, value, updated_on) VALUES (?, ?, ?, NOW(3))")) {
			ps.setString(1, strStore);
			ps.setString(2, strUser);
			ps.setString(3, strValue);
			ps.executeUpdate();
		}
	}

	/** Returns the number of entries removed. */
	int delete(String strStore, String strUser) throws Exception {
		try (Connection con = DriverManager.getConnection(m_strURL);
				PreparedStatement ps = con.prepareStatement("DELETE FROM usr_store WHERE store = ? AND user_id = ?")) {
			ps.setString(1, strStore);
			ps.setString(2, strUser);
			return ps.executeUpdate();
		}
	}

	public void deleteUser(String strStore, String strUser, boolean bCached) throws Exception {
		delete(strStore, strUser);
	}
}
