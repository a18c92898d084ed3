/*
 * Reads and writes rows of the ussd_routing table over JDBC, with every SQL text taken from the
 * Properties handed to init under keys such as "insert.ussdmanager.router". Each data method gets
 * a fresh connection from getConnection, runs its statements and hands all resources to
 * DBConnector.releaseDBResources in a finally block. addUSSDInfo runs a lookup and then an insert,
 * each on its own connection. The SQL texts and the logger used on every error path come from
 * init, so it has to run first. Write methods return 0 on success and 200 on failure; read methods
 * return null when nothing matches or the query throws.
 */
package valrivik.router;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.Logger4j;

public class USSDManager {
	
	/**
	 * Created only by init, and only when the log4j path it resolves is non-empty.
	 */
	private Logger4j 		m_objLog4j = null;
	/**
	 * Source of every SQL text; init replaces this object with the caller's Properties rather than
	 * copying into it.
	 */
	Properties m_props = new Properties();
	
	public USSDManager() {
	
	}
	
	public boolean init(Properties props) {
		String strLog4jXML = "";
		m_props = props;
		// The default applies only when the key is absent; a key present but set to "" leaves the
		// logger unset.
		strLog4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
		if (strLog4jXML != null && strLog4jXML.length() > 0)
   			m_objLog4j = new Logger4j(strLog4jXML, USSDManager.class);
		
		return true;
	}
	
	/**
	 * Returns null when DBConnector throws, after logging; callers then fail inside their own try
	 * block on the first use of the connection and return their failure value.
	 */
	private Connection getConnection() {
		Connection m_ConConfig = null;
		try {
			m_ConConfig = DBConnector.getConfigConnection();
		}catch(Exception ex) {
			m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : "+ex.getMessage());
		}
		
		return m_ConConfig;
	}
	
	/**
	 * This method should be used to insert an row into ussd_routing table
	 * @param objRouter
	 * @return 0 on success, 312 if the operator/service code already exists, 200 otherwise
	 */
	public int addUSSDInfo(USSDInfo objRouter) {
		Connection m_ConConfig = null;
		PreparedStatement stmt = null;
		String strQuery = "";
		// Starts at 200 so that any path not reaching a successful update reports failure.
		int nStatus =200;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		m_ConConfig = getConnection();
				
		//check weather thie OperatorId, serviceCode already exists or not
		// if exists throw error
		try {
			// The condition query takes operator id as parameter 1 and short code as parameter 2;
			// any row returned means the pair is taken, and the finally block still releases this
			// connection before 312 is returned.
			strQuery = this.m_props.getProperty("select.ussdmanager.condition");
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.setString(1,  objRouter.getOperatorId());
			pstmt.setString(2,  objRouter.getShortCode());
			res = pstmt.executeQuery();
			if (res.next()){
				m_objLog4j.logDebug("addUssdInfo() : OperatorId,ServiceCode already exists");
				return 312;	
			}
		}catch(Exception ex) {
			//system error, provide a message
			m_objLog4j.logError("addUssdInfo() : Fetch rows from table ussd_routing. ServiceCode "+objRouter.getShortCode() + " Ex : "+ex.getMessage());
		}finally{
			DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
		}
		
		// A failed lookup is only logged, so control still falls through to the insert; a new
		// connection is needed because the first one was released above.
		stmt = null;
		m_ConConfig = getConnection();
		
		//else do insertion
		try {
			// Binding order is operator id, short code, app id, created-on, updated-on and must
			// match the placeholders in the configured insert SQL.
			strQuery = this.m_props.getProperty("insert.ussdmanager.router");
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setString(1,  objRouter.getOperatorId());
			stmt.setString(2,  objRouter.getShortCode());
			stmt.setString(3,  objRouter.getAppId());
			stmt.setString(4,  objRouter.getCreatedOn());
			stmt.setString(5,  objRouter.getUpdatedOn());
			// executeUpdate gives the affected row count, which is mapped to the status: 1 row
			// becomes 0, 0 rows becomes 200.
			nStatus = stmt.executeUpdate();
			if (nStatus > 0){
				m_objLog4j.logDebug("addUssdInfo() : Row inserted into table ussd_routing | operator "+objRouter.getOperatorId() + "| ServiceCode "+objRouter.getShortCode());
				nStatus = 0; 
			}else
				nStatus = 200;
		}catch(Exception ex) {
			m_objLog4j.logError("addUssdInfo() : Could not insert row into table ussd_routing| operator "+objRouter.getOperatorId() + "| ServiceCode "+objRouter.getShortCode() + " Ex : "+ex.getMessage());
			nStatus = 200;	
		}finally {
			DBConnector.releaseDBResources(res, stmt, pstmt, m_ConConfig);	
		}
		return nStatus;
	}
	/**
	 * this method deletes the row from the table for the given strOperatorId and strServiceCode
	 * @param strOperatorId
	 * @param strServiceCode
	 * @return 0 on success, 200 otherwise
	 */
	public int deleteUSSDInfo(String strOperatorId,String strServiceCode) {
		Connection m_ConConfig = null;
		PreparedStatement stmt = null;
		String strQuery = "";
		int nStatus =200;
		
		m_ConConfig = getConnection();
		
		try {
			// Parameters are operator id then service code; a pair with no matching row affects 0
			// rows and so returns 200, the same as an error.
			strQuery = this.m_props.getProperty("delete.ussdmanager.router");
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setString(1,  strOperatorId);
			stmt.setString(2,strServiceCode);
			nStatus = stmt.executeUpdate();
			if (nStatus > 0) {
				m_objLog4j.logDebug("deleteUSSDInfo() : Row deleted from table ussd_routing |operator :"+strOperatorId+"|Service :"+strServiceCode+"  ");
				nStatus = 0;
			}
			else 
				nStatus = 200;
		}catch(Exception ex) {
			m_objLog4j.logError("deleteUSSDInfo() : Could not delete row from table ussd_routing |operator :"+strOperatorId+"|Service :"+strServiceCode+" Ex : "+ex.getMessage());
			nStatus = 200;	
		}finally {
			DBConnector.releaseDBResources(null, stmt, null, m_ConConfig);//close the connection also
		}
		
		return nStatus;
	}
	/**
	 * This method returns all rows of the ussd_routing table, or null if there are none
	 * @return
	 */
	
	public USSDInfo[] getUSSDRouters() {
		Connection m_ConConfig = null;
		Statement st = null;
		ResultSet rs = null;
		
		m_ConConfig = getConnection();
		
		try {
			// The display query runs without parameters; each column is trimmed, and SQL NULL
			// becomes "".
			String strQry = m_props.getProperty("select.ussdmanager.display");
			st = m_ConConfig.createStatement();
			rs = st.executeQuery(strQry);
			USSDInfo obj = null;
			ArrayList list =  new ArrayList();
			while(rs.next()) {
				obj = new USSDInfo();
				// The "serviceCode" column is stored as the object's short code.
				obj.setOperatorId((rs.getString("operator_id")) == null?"":rs.getString("operator_id").trim());
				obj.setShortCode((rs.getString("serviceCode")) == null?"":rs.getString("serviceCode").trim());
				obj.setAppId((rs.getString("app_id")) == null?"":rs.getString("app_id").trim());
				obj.setCreatedOn((rs.getString("created_on")) == null?"":rs.getString("created_on").trim());
				obj.setUpdatedOn((rs.getString("updated_on")) == null?"":rs.getString("updated_on").trim());
				list.add(obj);
			}
			// An empty table yields null rather than an empty array, so callers must check for
			// null.
			if (list.size() <= 0)
				return null;
			
			// The list is non-empty here, so the result has exactly one element per row: one row
			// reuses the given array, more rows make toArray allocate a larger one.
			return (USSDInfo[])list.toArray(new USSDInfo[1]);
		}catch(Exception ex) {
			m_objLog4j.logError("getUSSDRouters() : Fetch rows from table ussd_routing : Ex : "+ex.getMessage());
		}finally {
			DBConnector.releaseDBResources(rs, st, null, m_ConConfig);	
		}
		return null;
	}
	/**
	 * this method returns the row from ussd_routing for the given operator id and service code
	 * @param strOperatorId
	 * @param strServiceCode
	 * @return
	 */
	public USSDInfo getUSSDRouter(String strOperatorId,String strServiceCode) {
		Connection m_ConConfig = null;
		ResultSet rs = null;
		
		m_ConConfig = getConnection();
		
		// Same condition query as the duplicate check in addUSSDInfo; only the first matching row
		// is returned.
		String strQuery = this.m_props.getProperty("select.ussdmanager.condition");
		PreparedStatement pstmt = null;
		try {
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.setString(1, strOperatorId);
			pstmt.setString(2, strServiceCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				USSDInfo objRouter = new USSDInfo();
				objRouter.setOperatorId(rs.getString("operator_id")==null?"":rs.getString("operator_id").trim());
				objRouter.setShortCode(rs.getString("serviceCode")==null?"":rs.getString("serviceCode").trim());
				objRouter.setAppId(rs.getString("app_id")==null?"":rs.getString("app_id").trim());
				objRouter.setCreatedOn(rs.getString("created_on")==null?"":rs.getString("created_on").trim());
				objRouter.setUpdatedOn(rs.getString("updated_on")==null?"":rs.getString("updated_on").trim());
				return objRouter;
			}else{
				return null;
			}
		}catch(Exception ex) {
			m_objLog4j.logError("getUSSDRouter() : Fetch rows from table ussd_routing. OperatorID : "+strOperatorId + "| ServiceCode :"+strServiceCode+"  Ex : "+ex.getMessage());
		}finally {
			DBConnector.releaseDBResources(rs, pstmt, pstmt, m_ConConfig);	
		}
			
		return null;
	}
	
	/**
	 * this method return rows which are satisfied by the given qry (strCnd).
	 * @param strCnd
	 * @return
	 */
	
	public USSDInfo[] getUSSDRouters(String strCnd) {
		Connection m_ConConfig = null;
		Statement st = null;
		ResultSet rs = null;
		
		m_ConConfig = getConnection();
		
		try {
			String strQry = m_props.getProperty("select.ussdmanager.display");
			st = m_ConConfig.createStatement();
			// With a null or empty strCnd this returns the same rows as getUSSDRouters().
			if (strCnd != null && strCnd.length() > 0) {
				// The configured suffix is appended and every "$(condition)" in the whole query is
				// replaced by a space plus strCnd. Because replaceAll reads its replacement text
				// specially, a "$" or "\" inside strCnd is treated as a group reference or escape.
				strQry += " "+m_props.getProperty("select.ussdmanager.ussd.condition");
				strQry = strQry.replaceAll("\\$\\(condition\\)", " "+strCnd);
			}
				
			rs = st.executeQuery(strQry);
			USSDInfo obj = null;
			ArrayList list =  new ArrayList();
			while(rs.next()) {
				obj = new USSDInfo();
				obj.setOperatorId((rs.getString("operator_id")==null)?"":rs.getString("operator_id").trim());
				obj.setShortCode((rs.getString("serviceCode")==null)?"":rs.getString("serviceCode").trim());
				obj.setAppId((rs.getString("app_id")) == null?"":rs.getString("app_id").trim());
				obj.setCreatedOn((rs.getString("created_on")) == null?"":rs.getString("created_on").trim());
				obj.setUpdatedOn((rs.getString("updated_on")) == null?"":rs.getString("updated_on").trim());
				list.add(obj);
			}
			if (list.size() <= 0)
				return null;
		
			return (USSDInfo[])list.toArray(new USSDInfo[1]);
		}catch(Exception ex) {
			m_objLog4j.logError("getUSSDRouters() : Fetch rows from table ussd_routing| Ex : "+ex.getMessage());
		}finally {
			DBConnector.releaseDBResources(rs, st, null, m_ConConfig);	
		}
		return null;
	}
		
	/**
	 * This method should use to update the row into the ussd_routing table,
	 * @param objRouter
	 * @return 0 on success, 200 otherwise
	 */
	public int updateUSSDInfo(USSDInfo objRouter) {
		Connection m_ConConfig = null;
		PreparedStatement stmt = null;
		String strQuery ="";
		int nStatus = 200;
		
		// Only app id and updated-on are bound as new values, and the row is picked by operator id
		// and short code in positions 3 and 4; created-on is not bound.
		strQuery = this.m_props.getProperty("update.ussdmanager.router");
		
		m_ConConfig = getConnection();
		try {
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setString(1,  objRouter.getAppId());
			stmt.setString(2,  objRouter.getUpdatedOn());
			stmt.setString(3,  objRouter.getOperatorId());
			stmt.setString(4,  objRouter.getShortCode());
			nStatus = stmt.executeUpdate();
			if (nStatus > 0){
				m_objLog4j.logDebug("updateUSSDInfo() : Row updated into table ussd_routing");
				nStatus = 0;
			}else
				nStatus = 200;
		}catch(Exception ex) {
			m_objLog4j.logError("updateUSSDInfo() : Could not update row into table ussd_routing | Appid "+objRouter.getAppId() + " | Ex : "+ex.getMessage());
			nStatus = 200;
		}finally {
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);	
		}
	
		return nStatus;
	}

	/**
	 * Returns the first column of the first row as a long; no row, SQL NULL (read as 0 by getLong)
	 * or any exception all give 0.
	 */
	public long getMaxUpdatedOn() {
		String strQry = this.m_props.getProperty("select.ussd.routinginfo.maxdate");
		Statement	st = null;
		ResultSet rs = null;
		long	updated_on = 0;
		
		Connection m_ConConfig = getConnection();
		
		try {
			st = m_ConConfig.createStatement();
			rs = st.executeQuery(strQry);
			if (rs.next()) {
				updated_on = rs.getLong(1);
			}
		}catch(Exception ex) {
			m_objLog4j.logError("getMaxUpdatedOn() : ussd SQLEx : "+ex.getMessage());
		}finally {
			DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
		}
		return updated_on;
	}
}
