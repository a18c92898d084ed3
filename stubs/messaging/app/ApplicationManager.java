package messaging.app;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;

/**
 * Stand-in for the framework's application manager: reads and writes the applications in
 * valrivik_application and the delivery-receipt notification subscriptions (a service's
 * endpoint on a channel, under a correlator) in notification_delivery, on the config database.
 * Results: 0 success, 200 failure, 1003 subscription exists, 1001 subscription not stored.
 * Each change rewrites the status file (gateway.status.filepath).
 */
public class ApplicationManager {
	public String GATEWAYSTATUSPATH;
	static ApplicationManager m_objManager = null;
	static final String COLUMNS = "app_name, service_id, channel, app_type, mo_url, notify_url, notify_flag, timeout, retries, extra_params, app_handler, app_queue, dest_queue, uname, password, app_status, updated_on";

	public ApplicationManager() {
	}

	public static synchronized ApplicationManager createInstance(Properties props) {
		if (m_objManager == null) {
			ApplicationManager obj = new ApplicationManager();
			if (obj.init(props))
				m_objManager = obj;
		}
		return m_objManager;
	}

	public boolean init(Properties props) {
		GATEWAYSTATUSPATH = props.getProperty("gateway.status.filepath");
		try {
			DBConnector.releaseDBResources(null, null, null, DBConnector.getConfigConnection());
			return true;
		} catch (Exception ex) {
			System.out.println("ApplicationManager init() failed : " + ex.getMessage());
			return false;
		}
	}

	/** Runs the statement with the values bound in order; the updated row count, -1 on failure. */
	int update(String strSQL, Object... values) {
		int nRows = DBConnector.rows(strSQL, values);
		if (nRows > 0)
			GWUtil.updateStatusFile(GATEWAYSTATUSPATH, strSQL);
		return nRows;
	}

	Application[] apps(String strCondition, Object... values) {
		ArrayList<Application> list = DBConnector.query("SELECT * FROM valrivik_application " + strCondition, rs -> {
			Application app = new Application();
			app.setValues(rs);
			return app;
		}, values);
		return (list == null || list.isEmpty()) ? null : list.toArray(new Application[0]);
	}

	String[] texts(String strSQL, Object... values) {
		ArrayList<String> list = DBConnector.query(strSQL, rs -> rs.getString(1), values);
		return (list == null || list.isEmpty()) ? null : list.toArray(new String[0]);
	}

	Object[] values(Application app) {
		return new Object[] { app.m_strAppName, GWUtil.intVal(app.m_strServiceId, 0), app.m_nChannel, app.m_nApplicationType, app.m_strMOUrl,
				app.m_strNotifyUrl, app.m_nNotifyFlag, app.m_nTimeout, app.m_nRetries, app.m_strExtraParams, app.m_strAppHandler,
				app.m_strAppQueue, app.m_strDestQueue, app.m_strUname, app.m_strPassword, app.m_nAppStatus, GWUtil.now(true), app.m_nAppId };
	}

	public int addApplication(Application app) {
		Object[] values = values(app);
		if (app.m_nAppId <= 0)
			values[values.length - 1] = null;
		return update("INSERT INTO valrivik_application (" + COLUMNS + ", app_id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values) > 0 ? 0 : 200;
	}

	public int updateApplication(Application app) {
		return update("UPDATE valrivik_application SET " + COLUMNS.replace(",", "=?,") + "=? WHERE app_id=?", values(app)) > 0 ? 0 : 200;
	}

	public int deleteApplication(int nAppId) {
		return update("DELETE FROM valrivik_application WHERE app_id=?", nAppId) > 0 ? 0 : 200;
	}

	/** Deletes every application of the service; a service without applications succeeds too. */
	public int deleteApplications(int nServiceId) {
		return update("DELETE FROM valrivik_application WHERE service_id=?", nServiceId) >= 0 ? 0 : 200;
	}

	public Application getApplicationInfo(int nAppId) {
		Application[] list = apps("WHERE app_id=?", nAppId);
		return list == null ? null : list[0];
	}

	public Application getApplicationInfo(int nServiceId, int nChannel) {
		Application[] list = apps("WHERE service_id=? AND channel=? ORDER BY app_id", nServiceId, nChannel);
		return list == null ? null : list[0];
	}

	public Application getApplicationInfo(String strUname, String strPassword) {
		Application[] list = apps("WHERE uname=? AND password=? ORDER BY app_id", strUname, strPassword);
		return list == null ? null : list[0];
	}

	public int getApplicationId(String strUname, String strPassword) {
		Application app = getApplicationInfo(strUname, strPassword);
		return app == null ? -1 : app.m_nAppId;
	}

	public int getApplicationId(int nChannel, int nServiceId) {
		Application app = getApplicationInfo(nServiceId, nChannel);
		return app == null ? -1 : app.m_nAppId;
	}

	/** The applications of the XML document that toXML writes. */
	public Application[] getApplicationList(String strXML) {
		return GWUtil.getMTAppInfo(strXML);
	}

	/** One application (nAppId > 0) or all, updated at or after strUpdatedOn when given, oldest first. */
	public Application[] getApplicationList(int nAppId, String strUpdatedOn, int nLimit) {
		ArrayList<Object> values = new ArrayList<Object>();
		String strCondition = "WHERE 1=1";
		if (nAppId > 0) {
			strCondition += " AND app_id=?";
			values.add(nAppId);
		}
		if (strUpdatedOn != null && strUpdatedOn.length() > 0) {
			strCondition += " AND updated_on>=?";
			values.add(strUpdatedOn);
		}
		strCondition += " ORDER BY updated_on, app_id";
		if (nLimit > 0) {
			strCondition += " LIMIT ?";
			values.add(nLimit);
		}
		return apps(strCondition, values.toArray());
	}

	/** The applications of a service, channel and id, each only when given, at most nLimit if > 0. */
	public Application[] getApplicationList(String strServiceId, String strChannel, String strAppId, int nLimit) {
		ArrayList<Object> values = new ArrayList<Object>();
		String strCondition = "WHERE 1=1";
		String[] columns = { "service_id", "channel", "app_id" };
		String[] filters = { strServiceId, strChannel, strAppId };
		for (int i = 0; i < columns.length; i++) {
			if (filters[i] != null && filters[i].length() > 0) {
				strCondition += " AND " + columns[i] + "=?";
				values.add(GWUtil.intVal(filters[i], -1));
			}
		}
		strCondition += " ORDER BY app_id";
		if (nLimit > 0) {
			strCondition += " LIMIT ?";
			values.add(nLimit);
		}
		return apps(strCondition, values.toArray());
	}

	public String[] getApplicationIDs(String strServiceId) {
		return texts("SELECT app_id FROM valrivik_application WHERE service_id=? ORDER BY app_id", GWUtil.intVal(strServiceId, -1));
	}

	/** The call flows defined for the channel, "id|name". */
	public String[] getFlowlist(int nChannel) {
		return texts("SELECT CONCAT(flow_id, '|', flow_name) FROM callflow WHERE channel=? ORDER BY flow_id", nChannel);
	}

	/** The endpoint of the active delivery-receipt subscription of the service on the channel. */
	public String getInterfaceURL(int nChannel, String strServiceId) {
		String[] urls = texts("SELECT endpoint FROM notification_delivery WHERE channel=? AND service=? AND status=1 ORDER BY created_on DESC", nChannel, strServiceId);
		return urls == null ? null : urls[0];
	}

	public int startDeliveryReceiptNotification(int nChannel, String strService, String strEndpoint, String strInterface, String strCorrelator) {
		ArrayList<String> list = DBConnector.query("SELECT correlator FROM notification_delivery WHERE correlator=? AND service=? AND status=1", rs -> rs.getString(1), strCorrelator, strService);
		if (list == null)
			return 1001;
		if (list.size() > 0)
			return 1003;
		String strNow = GWUtil.now(true);
		return update("INSERT INTO notification_delivery (correlator, service, channel, endpoint, interface_name, status, created_on, updated_on) VALUES(?,?,?,?,?,1,?,?)",
				strCorrelator, strService, nChannel, strEndpoint, strInterface, strNow, strNow) > 0 ? 0 : 1001;
	}

	public boolean stopDeliveryReceiptNotification(String strCorrelator, String strService) {
		return update("UPDATE notification_delivery SET status=0, updated_on=? WHERE correlator=? AND service=? AND status=1", GWUtil.now(true), strCorrelator, strService) > 0;
	}
}
