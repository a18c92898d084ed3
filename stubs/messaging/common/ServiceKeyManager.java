package messaging.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stand-in for the framework's service key mapping: the queue each service key (a service id) is
 * routed to on a channel, read with select.servicekeymanager.mapping from the config database and
 * read again every ten seconds by the thread startThread starts.
 */
public class ServiceKeyManager {
	Properties m_Props = null;
	Hashtable<String, String> m_Qnames = new Hashtable<String, String>();

	public ServiceKeyManager() {
	}

	public boolean init(Properties props) {
		m_Props = props;
		return load();
	}

	/** The queue of the service key on the channel, null when none is mapped. */
	public String getQname(String strServiceKey, int nChannel) {
		return m_Qnames.get(strServiceKey + "_" + nChannel);
	}

	public void startThread() {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
					return;
				}
				load();
			}
		}, "ServiceKeyManager");
		t.setDaemon(true);
		t.start();
	}

	boolean load() {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			st = con.createStatement();
			rs = st.executeQuery(m_Props.getProperty("select.servicekeymanager.mapping"));
			Hashtable<String, String> qnames = new Hashtable<String, String>();
			while (rs.next())
				qnames.put(rs.getString("servicekey") + "_" + rs.getInt("channel"), rs.getString("qname"));
			m_Qnames = qnames;
			return true;
		} catch (Exception ex) {
			GWUtil.debug("ServiceKeyManager load failed : " + ex.getMessage());
			return false;
		} finally {
			DBConnector.releaseDBResources(rs, st, null, con);
		}
	}
}
