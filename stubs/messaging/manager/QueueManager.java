package messaging.manager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's queue manager: the queues named in queue_list (config database,
 * queuemanager keys of the query file) and the number of messages waiting in each, counted in the
 * push and pull queue tables and the message queue (queues database). A condition is SQL on
 * queue_list's columns, its values given as "int|5" or "String|text" and bound in order. The
 * handlers and connectors are those the queues name. Results: 0 success, 200 refused.
 */
public class QueueManager {
	static QueueManager m_objManager = null;
	Properties m_props;

	public static synchronized QueueManager createInstance(Properties props) {
		if (m_objManager == null && props != null) {
			m_objManager = new QueueManager();
			m_objManager.m_props = props;
		}
		return m_objManager;
	}

	PreparedStatement prepare(Connection con, String strQry, Object... params) throws Exception {
		PreparedStatement ps = con.prepareStatement(strQry);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	int execute(String strKey, Object... params) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = prepare(con, m_props.getProperty(strKey), params);
			return ps.executeUpdate() > 0 ? 0 : 200;
		} catch (Exception ex) {
			System.out.println("QueueManager " + strKey + " failed : " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, ps, null, con);
		}
	}

	/** The queues or, with bName, their names; null on failure. */
	ArrayList list(boolean bName, String strCnd, int nMax, Object... params) {
		String strQry = m_props.getProperty("select.queuemanager.list");
		if (strCnd != null && strCnd.trim().length() > 0)
			strQry += " AND (" + strCnd + ")";
		strQry += " " + m_props.getProperty("select.queuemanager.list.orderby");
		if (nMax > 0) {
			strQry += " LIMIT ?";
			params = Arrays.copyOf(params, params.length + 1);
			params[params.length - 1] = nMax;
		}
		return query(!bName, strQry, params);
	}

	/** The queues or, without bQueues, the first column of the rows the query selects; null on failure. */
	ArrayList query(boolean bQueues, String strQry, Object... params) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = prepare(con, strQry, params);
			rs = ps.executeQuery();
			ArrayList list = new ArrayList();
			while (rs.next())
				list.add(bQueues ? new Queue(rs) : rs.getString(1));
			return list;
		} catch (Exception ex) {
			System.out.println("QueueManager query failed : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, ps, null, con);
		}
	}

	static Queue[] toArray(ArrayList list) {
		return (list == null || list.isEmpty()) ? null : (Queue[]) list.toArray(new Queue[0]);
	}

	static String[] toStrings(ArrayList list) {
		return (list == null || list.isEmpty()) ? null : (String[]) list.toArray(new String[0]);
	}

	public int addQueue(Queue q) {
		return execute("insert.queuemanager.queue", q.m_nQtype, q.m_strHandler, q.m_strConnector, q.m_strDescription, q.m_strQname);
	}

	public int updateQueue(Queue q) {
		return execute("update.queuemanager.queue", q.m_nQtype, q.m_strHandler, q.m_strConnector, q.m_strDescription, q.m_strQname);
	}

	public int deleteQueue(String strQname) {
		return execute("delete.queuemanager.queue", strQname);
	}

	/** The queue of that name in queue_list; null when it is not there. */
	public Queue getQueueObj(String strQname) {
		Queue[] arr = toArray(list(false, "qname = ?", 0, strQname));
		return arr == null ? null : arr[0];
	}

	public Queue[] getQueueList(String strCnd, int nMaxRecords, ArrayList param) {
		ArrayList<Object> values = new ArrayList<Object>();
		if (param != null) {
			for (Object obj : param) {
				String[] arr = ((String) obj).split("[|-]", 2);
				values.add(arr[0].trim().equalsIgnoreCase("int") ? (Object) Integer.valueOf(arr[1].trim()) : arr[1]);
			}
		}
		return toArray(list(false, strCnd, nMaxRecords, values.toArray()));
	}

	public ArrayList getQueueNameList(String strCnd) {
		return list(true, strCnd, 0);
	}

	/** Messages waiting in the queue; -1 on failure. */
	public int getQueueSize(String strQname) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getQueuesConnection();
			ps = prepare(con, m_props.getProperty("select.queuemanager.size"), strQname, strQname, strQname);
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception ex) {
			System.out.println("QueueManager getQueueSize(" + strQname + ") failed : " + ex.getMessage());
			return -1;
		} finally {
			DBConnector.releaseDBResources(rs, ps, null, con);
		}
	}

	/** Every queue with the number of messages waiting in it. */
	public Queue[] getQueueSize() {
		Queue[] arr = toArray(list(false, null, 0));
		for (int i = 0; arr != null && i < arr.length; i++)
			arr[i].m_nQsize = getQueueSize(arr[i].m_strQname);
		return arr;
	}

	public String[] getQueueHandlers() {
		return toStrings(getQueueHandlersList());
	}

	public ArrayList getQueueHandlersList() {
		return query(false, m_props.getProperty("select.queuemanager.handlers"));
	}

	public String[] getQueueConnectors() {
		return toStrings(query(false, m_props.getProperty("select.queuemanager.connectors")));
	}
}
