package messaging.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;

/**
 * Stand-in for the framework's service manager: reads and writes the services in
 * valrivik_services, the service handler classes in valrivik_service_handlers and a service's
 * MT sender ids per channel in valrivik_service_senders, on the config database. A list of
 * allowed services is a comma-separated list of service ids, null or empty for all. Results:
 * 0 success, 200 failure, 323 handler exists, 325 service exists.
 */
public class ServiceManager {
	static ServiceManager m_objManager = null;
	ApplicationManager m_DB = new ApplicationManager();

	public static synchronized ServiceManager createInstance(Properties props) {
		if (m_objManager == null) {
			ServiceManager obj = new ServiceManager();
			if (obj.m_DB.init(props))
				m_objManager = obj;
		}
		return m_objManager;
	}

	Service[] services(String strCondition, Object... values) {
		ArrayList<Service> list = DBConnector.query("SELECT * FROM valrivik_services " + strCondition, rs -> {
			Service srvc = new Service();
			srvc.setValues(rs);
			return srvc;
		}, values);
		return (list == null || list.isEmpty()) ? null : list.toArray(new Service[0]);
	}

	static String allowed(String strAllowed) {
		return strAllowed == null ? "" : strAllowed.replace(" ", "");
	}

	public int addService(Service srvc) {
		if (services("WHERE service_id=? OR service_name=?", srvc.m_nServiceID, srvc.m_strServiceName) != null)
			return 325;
		return m_DB.update("INSERT INTO valrivik_services (service_id, service_name, service_key, service_handler, status, whitelist, ip_list, ip_validation, charge_url, updated_on) VALUES(?,?,?,?,?,?,?,?,?,?)",
				srvc.m_nServiceID > 0 ? srvc.m_nServiceID : null, srvc.m_strServiceName, srvc.m_strServiceKey, srvc.m_strServiceHandler, srvc.m_nStatus,
				srvc.m_strWhitelist, srvc.m_strIPList, srvc.m_nIPValidation, srvc.m_strChargeUrl, GWUtil.now(true)) > 0 ? 0 : 200;
	}

	/** The CMS state is stored as a service status, as ServiceConfigWS's update maps it: 5 (test) as 2, 0 (live) as 1, others as 3. */
	public int addServiceAPI(Service srvc) {
		int nState = srvc.m_nStatus;
		srvc.m_nStatus = nState == 5 ? 2 : nState == 0 ? 1 : 3;
		int nResult = addService(srvc);
		srvc.m_nStatus = nState;
		return nResult;
	}

	public int updateService(Service srvc) {
		return m_DB.update("UPDATE valrivik_services SET service_name=?, service_key=?, service_handler=?, status=?, whitelist=?, ip_list=?, ip_validation=?, updated_on=? WHERE service_id=?",
				srvc.m_strServiceName, srvc.m_strServiceKey, srvc.m_strServiceHandler, srvc.m_nStatus, srvc.m_strWhitelist, srvc.m_strIPList,
				srvc.m_nIPValidation, GWUtil.now(true), srvc.m_nServiceID) > 0 ? 0 : 200;
	}

	public void updateServiceChargeUrl(String strServiceId, String strURL) {
		m_DB.update("UPDATE valrivik_services SET charge_url=?, updated_on=? WHERE service_id=?", strURL, GWUtil.now(true), GWUtil.intVal(strServiceId, -1));
	}

	public int deleteService(String strServiceId) {
		return m_DB.update("DELETE FROM valrivik_services WHERE service_id=?", GWUtil.intVal(strServiceId, -1)) > 0 ? 0 : 200;
	}

	public int addUpdateServiceSenderList(int nServiceId, int nChannel, String strSenderIds) {
		return m_DB.update("INSERT INTO valrivik_service_senders (service_id, channel, sender_ids, updated_on) VALUES(?,?,?,?) ON DUPLICATE KEY UPDATE sender_ids=VALUES(sender_ids), updated_on=VALUES(updated_on)",
				nServiceId, nChannel, strSenderIds, GWUtil.now(true)) > 0 ? 0 : 200;
	}

	public Service getServiceObj(int nServiceId) {
		Service[] list = services("WHERE service_id=?", nServiceId);
		return list == null ? null : list[0];
	}

	public Object getServiceObj(String strServiceName) {
		Service[] list = services("WHERE service_name=?", strServiceName);
		return list == null ? null : list[0];
	}

	public String getServiceName(int nServiceId) {
		Service srvc = getServiceObj(nServiceId);
		return srvc == null ? null : srvc.m_strServiceName;
	}

	/** The services of the id list, the name and the handler, each only when given, at most nMax if > 0. */
	public Service[] getServicesList(String strServiceIds, String strName, String strHandler, int nMax) {
		ArrayList<Object> values = new ArrayList<Object>();
		String strCondition = "WHERE (FIND_IN_SET(service_id, ?) > 0 OR ? = '')";
		values.add(allowed(strServiceIds));
		values.add(allowed(strServiceIds));
		if (strName != null && strName.length() > 0) {
			strCondition += " AND service_name=?";
			values.add(strName);
		}
		if (strHandler != null && strHandler.length() > 0) {
			strCondition += " AND service_handler=?";
			values.add(strHandler);
		}
		strCondition += " ORDER BY service_id";
		if (nMax > 0) {
			strCondition += " LIMIT ?";
			values.add(nMax);
		}
		return services(strCondition, values.toArray());
	}

	/** The services matching the caller's SQL condition on valrivik_services, all when none. */
	public ArrayList getServiceList(String strCondition) {
		Service[] list = services((strCondition == null || strCondition.length() == 0 ? "" : "WHERE " + strCondition) + " ORDER BY service_id");
		return list == null ? null : new ArrayList<Service>(Arrays.asList(list));
	}

	String[] column(String strColumn, String strAllowed) {
		return m_DB.texts("SELECT " + strColumn + " FROM valrivik_services WHERE FIND_IN_SET(service_id, ?) > 0 OR ? = '' ORDER BY service_id",
				allowed(strAllowed), allowed(strAllowed));
	}

	public String[] getServiceIDs(String strAllowed) {
		return column("service_id", strAllowed);
	}

	public ArrayList getServiceIDsList(String strAllowed) {
		String[] ids = getServiceIDs(strAllowed);
		return ids == null ? null : new ArrayList<String>(Arrays.asList(ids));
	}

	public String[] getServiceIds() {
		return getServiceIDs(null);
	}

	/** The names of the allowed services. */
	public String[] getServices(String strAllowed) {
		return column("service_name", strAllowed);
	}

	public int addServiceHandler(String strClass, String strDescription) {
		if (m_DB.texts("SELECT class FROM valrivik_service_handlers WHERE class=?", strClass) != null)
			return 323;
		return m_DB.update("INSERT INTO valrivik_service_handlers (class, description, datetime) VALUES(?,?,?)", strClass, GWUtil.htmlDecode(strDescription), GWUtil.now(false)) > 0 ? 0 : 200;
	}

	public int deleteServiceHandler(String strClass) {
		return m_DB.update("DELETE FROM valrivik_service_handlers WHERE class=?", strClass) > 0 ? 0 : 200;
	}

	public String[] getServiceHandlers() {
		return m_DB.texts("SELECT class FROM valrivik_service_handlers ORDER BY class");
	}

	public String getServiceHandlerDetails() {
		ArrayList<StringBuffer> list = DBConnector.query("SELECT * FROM valrivik_service_handlers ORDER BY class", rs -> {
			StringBuffer buf = new StringBuffer("<service-handler>\r\n");
			GWUtil.addXMLTag(buf, "class", rs.getString("class"));
			GWUtil.addXMLTag(buf, "description", rs.getString("description"), "");
			GWUtil.addXMLTag(buf, "datetime", rs.getString("datetime"), "");
			return buf.append("</service-handler>\r\n");
		});
		if (list == null)
			return null;
		StringBuffer buf = new StringBuffer("<xml><service-handlers>\r\n");
		for (StringBuffer obj : list)
			buf.append(obj);
		return buf.append("</service-handlers></xml>\r\n").toString();
	}
}
