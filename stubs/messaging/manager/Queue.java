package messaging.manager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's queue: a row of queue_list (qtype 1 is an outbound push queue) and
 * the number of messages waiting in it. toXML writes the queue element that GWUtil.getQueueInfo
 * reads back.
 */
public class Queue {
	String m_strQname = "";
	int m_nQtype = 0;
	String m_strHandler = "";
	String m_strConnector = "";
	String m_strDescription = "";
	int m_nQsize = 0;

	Queue(ResultSet rs) throws SQLException {
		m_strQname = rs.getString("qname");
		m_nQtype = rs.getInt("qtype");
		m_strHandler = rs.getString("handler");
		m_strConnector = rs.getString("connector");
		m_strDescription = rs.getString("description");
	}

	/** From the text of a queue element's children by their names. */
	public Queue(Hashtable<String, String> tags) {
		m_strQname = tags.getOrDefault("qname", "").trim();
		m_nQtype = GWUtil.intVal(tags.get("qtype"), 0);
		m_strHandler = tags.getOrDefault("handler", "");
		m_strConnector = tags.getOrDefault("connector", "");
		m_strDescription = tags.getOrDefault("description", "");
	}

	public String getQname() {
		return m_strQname;
	}

	public int getQtype() {
		return m_nQtype;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<queue>\r\n");
		GWUtil.addXMLTag(buf, "qname", m_strQname);
		GWUtil.addXMLTag(buf, "qtype", m_nQtype);
		GWUtil.addXMLTag(buf, "handler", m_strHandler);
		GWUtil.addXMLTag(buf, "connector", m_strConnector);
		GWUtil.addXMLTag(buf, "description", m_strDescription);
		return buf.append("</queue>\r\n").toString();
	}

	public String toQsizeXML() {
		StringBuffer buf = new StringBuffer("<queue>\r\n");
		GWUtil.addXMLTag(buf, "qname", m_strQname);
		GWUtil.addXMLTag(buf, "qsize", m_nQsize);
		return buf.append("</queue>\r\n").toString();
	}
}
