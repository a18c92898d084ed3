package queue.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import queue.common.PropertyBean;

/**
 * Stand-in for the framework's message queue manager. Every queue lives in the mq_messages table
 * of the queues database (gateway.db.queues), so all programs share it. Queue names are
 * case-insensitive. A message is any serializable object, stored with its priority and its
 * properties ("name=value" pairs); receive hands messages back highest priority first, oldest
 * first within a priority, and removes what it returns.
 */
public class QManager {
	public static int SEND_MODE = 1;
	public static int RECEIVE_MODE = 2;

	static final Pattern SELECTOR = Pattern.compile("\\s*(\\w+)\\s*(?:in\\s*\\((.*)\\)|=\\s*'?([^']*)'?)\\s*", Pattern.CASE_INSENSITIVE);

	String m_strURL = null;
	HashSet<String> m_Queues = new HashSet<String>();

	public QManager() {
	}

	public static PropertyBean getPropBean(String strName, String strValue, int nType) {
		return new PropertyBean(strName, strValue, nType);
	}

	public boolean init(Properties props) {
		try {
			Class.forName(props.getProperty("gateway.db.driver"));
			m_strURL = props.getProperty("gateway.db.queues");
			DriverManager.getConnection(m_strURL).close();
			return true;
		} catch (Exception ex) {
			System.out.println("QManager init failed: " + ex.getMessage());
			return false;
		}
	}

	public synchronized boolean initializeQueue(String strQueue, int nMode, int nSize) {
		if (m_strURL == null || strQueue == null || strQueue.length() == 0)
			return false;
		m_Queues.add(strQueue.toLowerCase());
		return true;
	}

	public synchronized boolean isQinitialized(String strQueue) {
		return strQueue != null && m_Queues.contains(strQueue.toLowerCase());
	}

	public int insert(String strQueue, Object obj) {
		return insert(strQueue, obj, 0, null);
	}

	/** Returns 0 when the message is stored, -1 otherwise. */
	public int insert(String strQueue, Object obj, int nPriority, ArrayList<PropertyBean> lstProps) {
		StringBuffer bufProps = new StringBuffer();
		if (lstProps != null) {
			for (PropertyBean bean : lstProps)
				bufProps.append(bean.getName().toLowerCase()).append('=').append(bean.getValue()).append(';');
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(obj);
			out.close();
			con = DriverManager.getConnection(m_strURL);
			ps = con.prepareStatement("INSERT INTO mq_messages (qname, priority, properties, payload, created_on) VALUES (?, ?, ?, ?, NOW(3))");
			ps.setString(1, strQueue.toLowerCase());
			ps.setInt(2, nPriority);
			ps.setString(3, bufProps.toString());
			ps.setBytes(4, bout.toByteArray());
			return ps.executeUpdate() == 1 ? 0 : -1;
		} catch (Exception ex) {
			System.out.println("QManager insert into " + strQueue + " failed: " + ex.getMessage());
			return -1;
		} finally {
			try { if (ps != null) ps.close(); } catch (Exception ex) {}
			try { if (con != null) con.close(); } catch (Exception ex) {}
		}
	}

	/** Every message of the queue, or null when it is empty. */
	public Object[] receive(String strQueue) throws Exception {
		return receive(strQueue, null, -1, 0);
	}

	/**
	 * Up to nLimit messages of priority nPriority whose properties match the selector ("name
	 * in('a','b')" or "name='a'"), or null when none. The array takes the class of its elements
	 * when they all share one.
	 */
	public Object[] receive(String strQueue, String strSelector, int nPriority, int nLimit) throws Exception {
		String strName = null;
		ArrayList<String> lstValues = new ArrayList<String>();
		if (strSelector != null && strSelector.trim().length() > 0) {
			Matcher m = SELECTOR.matcher(strSelector);
			if (!m.matches())
				throw new Exception("Unsupported selector: " + strSelector);
			strName = m.group(1).toLowerCase();
			if (m.group(2) != null) {
				for (String strValue : m.group(2).split(","))
					lstValues.add(strValue.trim().replaceAll("^'|'$", ""));
			} else {
				lstValues.add(m.group(3).trim());
			}
		}
		String strQuery = "SELECT id, properties, payload FROM mq_messages WHERE qname = ?"
				+ (nPriority >= 0 ? " AND priority = ?" : "") + " ORDER BY priority DESC, id";
		ArrayList<Object> lstMsgs = new ArrayList<Object>();
		Connection con = null;
		PreparedStatement ps = null;
		PreparedStatement psDel = null;
		ResultSet rs = null;
		try {
			con = DriverManager.getConnection(m_strURL);
			ps = con.prepareStatement(strQuery);
			ps.setString(1, strQueue.toLowerCase());
			if (nPriority >= 0)
				ps.setInt(2, nPriority);
			psDel = con.prepareStatement("DELETE FROM mq_messages WHERE id = ?");
			rs = ps.executeQuery();
			while (rs.next() && (nLimit <= 0 || lstMsgs.size() < nLimit)) {
				if (strName != null && !lstValues.contains(property(rs.getString("properties"), strName)))
					continue;
				psDel.setLong(1, rs.getLong("id"));
				// A message another receiver removed first is skipped.
				if (psDel.executeUpdate() != 1)
					continue;
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes("payload")));
				lstMsgs.add(in.readObject());
			}
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception ex) {}
			try { if (ps != null) ps.close(); } catch (Exception ex) {}
			try { if (psDel != null) psDel.close(); } catch (Exception ex) {}
			try { if (con != null) con.close(); } catch (Exception ex) {}
		}
		if (lstMsgs.size() == 0)
			return null;
		Class cls = lstMsgs.get(0).getClass();
		for (Object obj : lstMsgs) {
			if (obj.getClass() != cls)
				cls = Object.class;
		}
		return lstMsgs.toArray((Object[]) Array.newInstance(cls, lstMsgs.size()));
	}

	static String property(String strProps, String strName) {
		if (strProps == null)
			return null;
		for (String strPair : strProps.split(";")) {
			int nPos = strPair.indexOf('=');
			if (nPos > 0 && strPair.substring(0, nPos).equals(strName))
				return strPair.substring(nPos + 1);
		}
		return null;
	}

	public synchronized void deinit() {
		m_Queues.clear();
	}
}
