/*
 * Reads and writes ESME session rows for the gateway. A single SessionManager is built through
 * createInstance, which loads a logger and keeps the Properties whose values hold the SQL text for
 * every query. Each public call opens its own connection through DBConnector, binds the session's
 * fields in a fixed order and releases the resources in finally. Most calls return 0 on success
 * and 200 on failure. Adding or deleting a row also adjusts the ESME's session count through
 * updateNoOfSessions, and a new session's id comes from getMAXSessionID.
 */
package valrivik.esme;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.Logger4j;

public class SessionManager {
    /**
     * The one shared instance; it stays null until an init succeeds.
     */
    private static SessionManager m_ObjSESManager = null;
    private Logger4j m_objLog4j = null;
    /**
     * Holds the SQL text for each query, looked up by keys such as select.sessionmanager.maxid;
     * set by init and read by every database method.
     */
    public Properties m_props = null;

    /**
     * Private so that instances are made only through createInstance.
     */
    private SessionManager() {
    }

    /**
     * Returns the stored instance once one exists, ignoring props on later calls. If init fails,
     * null is returned and nothing is stored, so the next call tries again with whatever props it
     * is given.
     */
    public static SessionManager createInstance(Properties props) {
        if (m_ObjSESManager == null) {
            SessionManager obj = new SessionManager();
            if (obj != null && obj.init(props)) {
                m_ObjSESManager = obj;
                return obj;
            }
        }
        return m_ObjSESManager;
    }

    private boolean init(Properties props) {
        try {
            // The default path applies only when the key is missing; only a non-empty value
            // creates the logger.
            String strLog4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
            if (strLog4jXML != null && strLog4jXML.length() > 0)
                m_objLog4j = new Logger4j(strLog4jXML, SessionManager.class);
            m_props = props;
            return true;
        } catch (Exception ex) {
            System.out.println("init() : Ex : " + ex.getMessage());
            return false;
        }
    }

    /**
     * Used by every query method here, and the public getConfigDBConnection does the same for
     * outside callers; a failed connect is logged and gives null.
     */
    private Connection getConnection() {

        try {
            return DBConnector.getConfigConnection();
        } catch (Exception sqlEx) {
            m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
            return null;
        }
    }

    public Connection getConfigDBConnection() {

        try {
            return DBConnector.getConfigConnection();
        } catch (Exception sqlEx) {
            m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
            return null;
        }
    }

    /**
     * Computes the next session id for an ESME as the query's first column plus one. Example: a
     * stored maximum of 4 gives 5; if the query yields SQL NULL, getInt reads it as 0 and the id
     * is 1. When no row comes back or the query fails, 0 is returned.
     */
    private int getMAXSessionID(int nESMEID) {
        String strQuery = m_props.getProperty("select.sessionmanager.maxid");
        PreparedStatement pstmt = null;
        ResultSet res = null;
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setInt(1, nESMEID);
            res = pstmt.executeQuery();
            if (res.next())
                return (res.getInt(1) + 1);
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("getMAXSessionID() : Fetch max session id from table valrivik_esme_sessions : SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        return 0;
    }

    /**
     * Inserts a new session row and returns 0 on success or 200 on any failure. The insert SQL
     * must take its 14 placeholders in the order bound below.
     */
    public int addSessionInfo(SessionInfo objSession) {
        PreparedStatement pstmt = null;
        int nESMEID = 0;
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(m_props.getProperty("insert.sessionmanager.session"));
            nESMEID = objSession.getEsmeId();
            pstmt.setInt(1, nESMEID);
            // The session id is computed here on a separate connection rather than read from
            // objSession.
            pstmt.setInt(2, getMAXSessionID(objSession.getEsmeId()));
            pstmt.setString(3, objSession.getProtocol());
            pstmt.setInt(4, objSession.getBindType());
            // The extra parameter is URL-decoded before storage, so "a%3Db+c" is stored as "a=b
            // c".
            pstmt.setString(5, URLDecoder.decode(objSession.getExtraparam(), "UTF-8"));
            pstmt.setString(6, objSession.getServerIP());
            pstmt.setInt(7, objSession.getServerPort());
            pstmt.setString(8, objSession.getAddrRange());
            pstmt.setString(9, objSession.getPassword());
            pstmt.setString(10, objSession.getSysID());
            pstmt.setString(11, objSession.getSysType());
            pstmt.setString(12, objSession.getUpdatedOn());
            pstmt.setString(13, objSession.getCreatedOn());
            pstmt.setInt(14, objSession.getInstanceId());
            if (pstmt.executeUpdate() > 0) {
                m_objLog4j.logDebug("addSessionInfo() : Row inserted into table valrivik_esme_sessions. ESMEID : " + nESMEID);
                // Runs only after a row was actually inserted; a failure here is only logged and
                // does not change the 0 result.
                updateNoOfSessions(nESMEID, true);
                return (0);
            }
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("addSessionInfo() : Could not add row into table valrivik_esme_sessions. ESMEID : " + nESMEID + " : SQLEx : " + sqlEx.getMessage());
            return (200);
        } catch (Exception ex) {
            m_objLog4j.logError("addSessionInfo() : Could not add row into table valrivik_esme_sessions. ESMEID : " + nESMEID + " : Ex : " + ex.getMessage());
            return (200);
        } finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
        return (200);
    }

    /**
     * Rewrites the editable fields of the row matched by ESME id and session id, which are bound
     * last. Returns 0 when at least one row changed and 200 when none matched or an error
     * occurred.
     */
    public int updateSessionInfo(SessionInfo objSession) {
        int nESMEID = objSession.getEsmeId();
        int nSessionID = objSession.getSessionId();
        String strQuery = m_props.getProperty("update.sessionmanager.session");
        PreparedStatement pstmt = null;
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setInt(1, objSession.getBindType());
            pstmt.setString(2, URLDecoder.decode(objSession.getExtraparam(), "UTF-8"));
            pstmt.setString(3, objSession.getServerIP());
            pstmt.setInt(4, objSession.getServerPort());
            pstmt.setString(5, objSession.getAddrRange());
            pstmt.setString(6, objSession.getPassword());
            pstmt.setString(7, objSession.getSysID());
            pstmt.setString(8, objSession.getSysType());
            pstmt.setString(9, objSession.getUpdatedOn());
            pstmt.setInt(10, objSession.getEsmeId());
            pstmt.setInt(11, objSession.getSessionId());
            if (pstmt.executeUpdate() > 0) {
                m_objLog4j.logDebug("updateSessionInfo() : Row updated in table valrivik_esme_sessions. ESMEID : " + nESMEID + ", SessionID : " + nSessionID);
                return (0);
            }
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("updateSessionInfo() : Could not update table valrivik_esme_sessions. ESMEID : " + nESMEID + ", SessionID : " + nSessionID + " : Ex : " + sqlEx.getMessage());
        } catch (Exception e) {
            m_objLog4j.logError("updateSessionInfo() : Could not update table valrivik_esme_sessions. ESMEID : " + nESMEID + ", SessionID : " + nSessionID + " : Ex : " + e.getMessage());
        } finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
        return (200);
    }

    /**
     * Returns 0 only when a row was removed, and only then lowers the ESME's session count; a
     * missing row gives 200 without touching the count.
     */
    public int deleteSessionInfo(int iESMEId, int iSessionId) {
        PreparedStatement pstmt = null;
        String strQuery = m_props.getProperty("delete.sessionmanager.session");
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setInt(1, iESMEId);
            pstmt.setInt(2, iSessionId);
            if (pstmt.executeUpdate() > 0) {
                m_objLog4j.logDebug("deleteSessionInfo() : Row deleted from table valrivik_esme_sessions. ESMEID : " + iESMEId + ", SessionID : " + iSessionId);
                updateNoOfSessions(iESMEId, false);
                return (0);
            }
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("deleteSessionInfo() : Could not delete row from table valrivik_esme_sessions. ESMEID : " + iESMEId + ", SessionID : " + iSessionId + " : SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
        return (200);
    }

    /**
     * Returns every session of one ESME. Null means no rows, a query error, or any single row that
     * setValues could not map, so one bad row hides the whole list.
     */
    public SessionInfo[] getSessionInfo(int nESMEId) {
        PreparedStatement pstmt = null;
        ResultSet res = null;
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(m_props.getProperty("select.sessionmanager.session"));
            pstmt.setInt(1, nESMEId);
            res = pstmt.executeQuery();
            ArrayList list = new ArrayList();
            while (res.next()) {
                SessionInfo info = new SessionInfo();
                if (info.setValues(res) == false)
                    return (null);
                list.add(info);
            }
            if (list.size() > 0)
                return ((SessionInfo[]) list.toArray(new SessionInfo[1]));
        } catch (Exception sqlEx) {
            m_objLog4j.logError("getSessionInfo() : Fetch rows from table valrivik_esme_sessions.ESME ID : " + nESMEId + " : SQLEx :" + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        return (null);
    }

    /**
     * Looks up one session by ESME id and session id; null when no row matches or the row cannot
     * be mapped.
     */
    public SessionInfo getSessionInfo(int nESMEId, int nSessionId) {
        PreparedStatement pstmt = null;
        ResultSet res = null;
        Connection m_ConConfig = getConnection();
        try {
            pstmt = m_ConConfig.prepareStatement(m_props.getProperty("select.sessionmanager.sessionedit"));
            pstmt.setInt(1, nESMEId);
            pstmt.setInt(2, nSessionId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                SessionInfo info = new SessionInfo();
                if (info.setValues(rs) == true)
                    return info;
            }
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("getSessionInfo() : Fetch rows from table valrivik_esme_sessions.ESMEID : " + nESMEId + ", SessionID : " + nSessionId + ": SQLEx :" + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        return (null);
    }

    /**
     * Sets a session's status to nStatus, binding status, ESME id and session id in that order, so
     * both status queries must share that placeholder order.
     */
    public int updateSessionStatus(int nESMEId, int nSessionId, int nStatus) {
        PreparedStatement pstmt = null;
        String strQry = "";
        Connection m_ConConfig = getConnection();
        try {

            // status 0 marks the session stopped; the listed others share the start-pending query
            switch (nStatus) {
                case ESMEInfo.ESME_STATUS_STOPPED:
                    strQry = m_props.getProperty("update.sessionmanager.sessionstopped");
                    break;
                case ESMEInfo.ESME_STATUS_STARTED:
                case ESMEInfo.ESME_STATUS_DISCONNECTED:
                case ESMEInfo.ESME_STATUS_STOPPENDING:
                case ESMEInfo.ESME_STATUS_STARTPENDING:
                case ESMEInfo.ESME_STATUS_DISABLED:
                    strQry = m_props.getProperty("update.sessionmanager.sessionstartpending");
                    break;
            }

            pstmt = m_ConConfig.prepareStatement(strQry);
            pstmt.setInt(1, nStatus);
            pstmt.setInt(2, nESMEId);
            pstmt.setInt(3, nSessionId);
            if (pstmt.executeUpdate() > 0)
                return (0);
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("updateSessionStatus() : Could not update session status. ESMEID : " + nESMEId + ", SessionID : " + nSessionId + " : SLQEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
        return (200);
    }

    /**
     * Moves the ESME's session count up for an insert or down for a delete. Errors are only
     * logged, so callers cannot tell whether the count changed.
     */
    private void updateNoOfSessions(int nESMEID, boolean isIncrement) {
        PreparedStatement pstmt = null;
        String strQuery = null;
        Connection m_ConConfig = getConnection();
        if (isIncrement == true)
            strQuery = m_props.getProperty("update.sessionmanager.sessionincrement");
        else
            strQuery = m_props.getProperty("update.sessionmanager.sessiondecrement");
        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setInt(1, nESMEID);
            pstmt.executeUpdate();
        } catch (SQLException sqlEx) {
            m_objLog4j.logError("updateNoOfSessions() : Could not update the sessions info : SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
    }

}
