/*
 * Resolves which Keyword objects handle an incoming message identified by channel, operator,
 * shortcode and command. It answers either from an in-memory table that loadKeyword fills or from
 * database queries whose SQL text comes from the Properties passed to init. It also keeps per-user
 * keyword and USSD session records as comma-separated key=value strings through a UserConnector,
 * under the "valrivik" and "ussd" namespaces, and offers lookups and updates for application
 * handlers, routers, call flows and routing-table rows. init must run first, since it supplies the
 * SQL properties, the logger every error path uses, the session connector and both feature flags.
 * route reads the keyword table under a read lock and loadKeyword swaps it under the write lock.
 */
package valrivik.router;

import imi.usr.users.UserConnector;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import messaging.app.Application;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.router.Keyword;
import messaging.router.Router;
import messaging.router.RoutingInfo;
import messaging.router.UserInfo;
import messaging.router.UssdSessionInfo;

import valrivik.common.AppHandler;

public class RouterManager {
    /**
     * Starts out holding the property key itself; init overwrites it with that property's value,
     * which is null when the property is absent.
     */
    public String GATEWAYSTATUSPATH = "gateway.status.filepath";
    /**
     * Created in init only when the configured log4j path is non-empty; every catch block below
     * logs through it.
     */
    Logger4j          m_objLog4j                       = null;
    /**
     * Built in init only when keyword sessions are enabled, so it stays null otherwise.
     */
    UserConnector     m_objIMIUSRConnectorUser;
    /**
     * Set in init from "valrivik.keyword.sessions.enable"; when false, the session write and
     * delete methods skip the connector but still report success.
     */
    boolean           bKeywordSessionsEnable           = false;
    Properties        m_props                          = new Properties();
    /**
     * Keys have the form channel_operator_shortcode_keyword, with the keyword or alias in lower
     * case, so one Keyword object can sit under several keys. loadKeyword replaces the whole table
     * rather than editing it.
     */
    Hashtable<String,Keyword> m_KeyWordsCache          = new Hashtable<String, Keyword>();
    /**
     * Guards m_KeyWordsCache: route holds the read lock while looking up entries, and loadKeyword
     * takes the write lock only to swap in the new table.
     */
    ReentrantReadWriteLock m_rwKeyWordsCache;
    /**
     * Chooses which path route takes and whether loadKeyword does anything; init sets it from
     * "moroute.cache.enable".
     */
    boolean           bMORouteCache                    = true;
    /**
     * JDBC URL and driver class name read in init and used only by getConfigConnection, so both
     * stay empty if init fails before reading them.
     */
    String            strURL                           = "";
    String            strDriver                        = "";

    /**
     * getRouterStatusPath and getKeywordStatusPath both return the same value, the status file
     * path that init read.
     */
    public String getRouterStatusPath() {
        return GATEWAYSTATUSPATH;
    }

    public String getKeywordStatusPath() {
        return GATEWAYSTATUSPATH;
    }

    /**
     * Only the cache lock is created here; logger, flags, properties and connector all wait for
     * init.
     */
    public RouterManager(){
        m_rwKeyWordsCache = new ReentrantReadWriteLock();
    }

    /**
     * Reads settings in a fixed order and returns false only when the session connector fails to
     * initialise; that early return happens before the database URL and driver are read.
     */
    public boolean init(Properties props) {
        m_props = props;
        // Falls back to "c:\\log4j.xml" when the property is missing, so the logger is skipped
        // only when the property is present but empty.
        String   strLog4jXML           = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
        if(strLog4jXML != null && strLog4jXML.length() > 0)
            m_objLog4j = new Logger4j(strLog4jXML, RouterManager.class);
        GATEWAYSTATUSPATH         = props.getProperty("gateway.status.filepath");
        // Passes 1 as GWUtil.intVal's fallback value; sessions count as enabled only when the
        // resulting number is exactly 1.
        int nValue = GWUtil.intVal(props.getProperty("valrivik.keyword.sessions.enable"),1);
        bKeywordSessionsEnable = (nValue == 1);
        String strMORouteCache = props.getProperty("moroute.cache.enable","1");
        // Only the exact text "1" enables the cache; a missing property defaults to "1", while
        // values such as "true" or "yes" disable it.
        bMORouteCache = (strMORouteCache != null && strMORouteCache.equals("1"));
        if(bKeywordSessionsEnable){
            String strImiUSRConnectorUrl = props.getProperty("usr.connector.url");
            // The connector is created and initialised only here, so every later session call
            // relies on this branch having run.
            m_objIMIUSRConnectorUser = new UserConnector(strImiUSRConnectorUrl, 2);
            if(m_objIMIUSRConnectorUser.init() == false){
                m_objLog4j.logError("init() : imiusrconnector init : failed");
                return false;
            }
        }
        // Stored for getConfigConnection; the other query methods get their connections from
        // DBConnector instead.
        strURL    = props.getProperty("gateway.db.config");
        strDriver = props.getProperty("gateway.db.driver");
        return true;
    }

    /**
     * Returns a connection from DBConnector.getConfigConnection, or null after logging when that
     * call throws; callers release it through DBConnector.releaseDBResources.
     */
    private Connection getConnection() {
        Connection con = null;
        try {
            con = DBConnector.getConfigConnection();
        } catch (Exception sqlEx) {
            m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
        }
        return con;
    }

    /**
     * Loads the driver class by name, then opens a new DriverManager connection from strURL; any
     * exception is logged and null is returned, which getApplicationInfo checks before use.
     */
    private Connection getConfigConnection(){
        Connection   con = null;
        try{
            Class.forName(strDriver);
            con = DriverManager.getConnection(strURL);
        }
        catch(Exception sqlEx) {
            m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
        }
        return con;
    }

    /**
     * Reads the session stored under "user_service" in the "valrivik" namespace, for example
     * "9198_S1" for user "9198" and service "S1". It returns null when the connector reports no
     * record or an unexpected exception occurs.
     */
    public synchronized UserInfo getUserInfo(String strUser, String strService){
        String  strDN = strUser + "_" + strService;
        try {
            UserInfo objUser = new UserInfo();
            // With sessions disabled this empty string is parsed as is: "".split(",") yields one
            // empty element with no '=', so the method returns an empty UserInfo instead of null.
            String strValue = "";
            //Keyword sessions enabled
            if(bKeywordSessionsEnable)
                strValue = m_objIMIUSRConnectorUser.getValue("valrivik", strDN, true);
            //User session not exists
            if(strValue == null)
                return null;
            String strKey        = "";
            // Parses text written by setUserInfo, for example "userid=9198,keywordid=12,flag=1"
            // gives Msisnd "9198", Keyword "12" and Flag 1. A value that itself contains a comma
            // is cut at that comma.
            String[] parameters  = strValue.split(",");
            int      iLen        = parameters.length;
            int      nPos        = 0;
            for (int i = 0; i < iLen; i++) {
                // indexOf finds the first '=', so "qname=a=b" would give key "qname" and value
                // "a=b"; elements with no '=' are skipped.
                if((nPos  = parameters[i].indexOf('=')) == -1) continue;
                // Skips pairs with nothing after '=', such as "sendercb=", so that field keeps its
                // default in the new UserInfo.
                if(nPos + 1 >= parameters[i].length()) continue;
                // A failure in one pair is caught here, so that pair is logged and the loop still
                // reads the pairs after it. Unrecognised keys are ignored without an error.
                try {
                    strKey   = parameters[i].substring(0, nPos);
                    if(strKey.equals("userid"))
                        objUser.Msisnd = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("keywordid"))
                        objUser.Keyword = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("serviceid"))
                        objUser.ServiceKey = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("shortcode"))
                        objUser.ShortCode = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("flag"))
                        objUser.Flag = GWUtil.intVal(parameters[i].substring(nPos + 1), 0);
                    else if(strKey.equals("sessionvalue"))
                        objUser.SessionValue = GWUtil.intVal(parameters[i].substring(nPos + 1), 0);
                    else if(strKey.equals("sendercb"))
                        objUser.lsenderCB = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("receivercb"))
                        objUser.lreceiverCB = parameters[i].substring(nPos + 1);
                } catch(Exception ex) {
                    m_objLog4j.logError("getUserInfo() : Key : " + strKey + ", User : " + strUser + ", Service : " + strService + ", Ex : " + ex.getMessage());
                }
            }
            return objUser;
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logError("getUserInfo() : User : " + strUser + ", Service : " + strService + ", Ex : " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns false in three cases: sessions are disabled, no record exists, or the connector
     * throws. Callers cannot tell these apart, and the exception is logged only at debug level.
     */
    public synchronized boolean isUserExist(String strUser, String strService){
        try {
            if(!bKeywordSessionsEnable)
                return false;
            return m_objIMIUSRConnectorUser.isUserExists("valrivik", strUser + "_" + strService, true);
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logDebug("isUserExist() : User : " + strUser + ", Service : " + strService + " : Ex : " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the record that getUserInfo parses, keyed by Msisnd and ServiceKey joined with '_'. A
     * null field is appended as the text "null" and is read back later as that string.
     */
    public synchronized int setUserInfo(UserInfo objUser){
        String strDN   = objUser.Msisnd + "_" + objUser.ServiceKey;
        try {
            StringBuilder strValue = new StringBuilder();
            strValue.append("userid=").append(objUser.Msisnd).append(",");
            strValue.append("keywordid=").append(objUser.Keyword).append(",");
            strValue.append("shortcode=").append(objUser.ShortCode).append(",");
            strValue.append("serviceid=").append(objUser.ServiceKey).append(",");
            strValue.append("flag=").append(objUser.Flag).append(",");
            strValue.append("sendercb=").append(objUser.lsenderCB).append(",");
            strValue.append("receivercb=").append(objUser.lreceiverCB).append(",");
            strValue.append("sessionvalue=").append(objUser.SessionValue);
            if(bKeywordSessionsEnable)
                m_objIMIUSRConnectorUser.setValue("valrivik", strDN, strValue.toString(), true);
            // Returns 0 even when sessions are disabled and nothing was stored; 200 means the
            // build or write threw.
            return 0;
        } catch(Exception ex) {
            ex.printStackTrace();
            m_objLog4j.logError("setUserInfo() : KeyParam : " + strDN + " : Ex : " + ex.getMessage());
            return 200;
        }
    }

    /**
     * Checks for the record before deleting it, so a missing record or disabled sessions still
     * return 0. Only an exception returns 200.
     */
    public synchronized int deleteUserInfo(String strUser, String strServiceId){
        try {
            if(bKeywordSessionsEnable){
                if(m_objIMIUSRConnectorUser.isUserExists("valrivik", strUser + "_" + strServiceId, true))
                    m_objIMIUSRConnectorUser.deleteUser("valrivik", strUser + "_" + strServiceId, true);
            }
            return 0;
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logError("deleteUserInfo() : User : " + strUser + ", ServiceID : " + strServiceId + " : Ex : " + e.getMessage());
            return 200;
        }
    }

    /**
     * The USSD record is keyed by Msisnd alone in the "ussd" namespace, so a user has at most one
     * stored USSD session, whatever service it belongs to.
     */
    public synchronized int setUssdInfo(UssdSessionInfo objUser){
        String strDN   = objUser.Msisnd;
        try {
            StringBuilder strValue = new StringBuilder();
            strValue.append("userid=").append(objUser.Msisnd).append(",");
            strValue.append("servicecode=").append(objUser.ServiceCode).append(",");
            strValue.append("keyword=").append(objUser.Keyword).append(",");
            strValue.append("serviceid=").append(objUser.ServiceId).append(",");
            strValue.append("appid=").append(objUser.appId).append(",");
            strValue.append("flag=").append(objUser.Flag).append(",");
            strValue.append("sessionvalue=").append(objUser.SessionValue).append(",");
            strValue.append("sendercb=").append(objUser.lsenderCB).append(",");
            strValue.append("receivercb=").append(objUser.lreceiverCB).append(",");
            strValue.append("sessionno=").append(objUser.SessionNo).append(",");
            strValue.append("sequenceno=").append(objUser.SequenceNo).append(",");
            // qname is the last pair, so it carries no trailing comma; getUssdInfo splits on
            // commas and does not depend on pair order.
            strValue.append("qname=").append(objUser.qname);
            if(bKeywordSessionsEnable)
                m_objIMIUSRConnectorUser.setValue("ussd", strDN, strValue.toString(), true);
            return 0;
        } catch(Exception ex) {
            ex.printStackTrace();
            m_objLog4j.logError("setUssdInfo() : KeyParam : " + strDN + " Ex : " + ex.getMessage());
            return 200;
        }
    }

    /**
     * Same existence-then-delete order as deleteUserInfo, under the "ussd" namespace keyed by the
     * user alone.
     */
    public synchronized int deleteUSSDInfo(String strUser){
        try {
            if(bKeywordSessionsEnable){
                if(m_objIMIUSRConnectorUser.isUserExists("ussd", strUser, true))
                    m_objIMIUSRConnectorUser.deleteUser("ussd", strUser, true);
            }
            return 0;
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logError("deleteUSSDInfo() : User : " + strUser + " |Ex : " + e.getMessage());
            return 200;
        }
    }

    /**
     * Parses the record written by setUssdInfo, using the same rules as getUserInfo: first '='
     * splits the pair, pairs with empty values are skipped, and unknown keys are ignored.
     */
    public synchronized UssdSessionInfo getUssdInfo(String strUser){
        String  strDN = strUser;
        try {
            UssdSessionInfo objUser = new UssdSessionInfo();
            String strValue = "";
            // Unlike getUserInfo, this call does not check bKeywordSessionsEnable; if init never
            // created the connector, the call throws and the outer catch returns null.
            strValue = m_objIMIUSRConnectorUser.getValue("ussd", strDN, true);
            //User session not exists
            if(strValue == null)
                return null;
            String strKey        = "";
            String[] parameters  = strValue.split(",");
            int      iLen        = parameters.length;
            int      nPos        = 0;
            for (int i = 0; i < iLen; i++) {
                if((nPos  = parameters[i].indexOf('=')) == -1) continue;
                if(nPos + 1 >= parameters[i].length()) continue;
                try {
                    strKey   = parameters[i].substring(0, nPos);
                    if(strKey.equals("userid"))
                        objUser.Msisnd = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("servicecode"))
                        objUser.ServiceCode = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("keyword"))
                        objUser.Keyword = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("serviceid"))
                        objUser.ServiceId = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("appid"))
                        objUser.appId = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("flag"))
                        objUser.Flag = GWUtil.intVal(parameters[i].substring(nPos + 1), 0);
                    else if(strKey.equals("sessionvalue"))
                        objUser.SessionValue = GWUtil.intVal(parameters[i].substring(nPos + 1), 0);
                    else if(strKey.equals("sendercb"))
                        objUser.lsenderCB = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("receivercb"))
                        objUser.lreceiverCB = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("sessionno"))
                        objUser.SessionNo = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("sequenceno"))
                        objUser.SequenceNo = parameters[i].substring(nPos + 1);
                    else if(strKey.equals("qname"))
                        objUser.qname = parameters[i].substring(nPos + 1);
                } catch(Exception ex) {
                    m_objLog4j.logError("getUssdInfo() : Key : " + strKey + "| User : " + strUser + "| Ex : " + ex.getMessage());
                }
            }
            return objUser;
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logError("getUssdInfo() : User : " + strUser + "| Ex : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns false when sessions are disabled, when the user has no USSD record, or when the
     * connector throws.
     */
    public synchronized boolean isUSSDUserExist(String strUser){
        try {
            if(!bKeywordSessionsEnable)
                return false;
            return m_objIMIUSRConnectorUser.isUserExists("ussd", strUser, true);
        } catch(Exception e) {
            e.printStackTrace();
            m_objLog4j.logDebug("isUSSDUserExist() : User : " + strUser + " Ex : " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true when the service code begins with, or equals ignoring case, any shortcode
     * returned for the operator; for example, shortcode "*123" matches service code "*123*4#".
     */
    public boolean isUSSDServiceCode(String strServiceCode,int nOperatorId){
        Statement st = null;
        ResultSet rs = null;
        // The operator id is an int, so concatenating it puts only digits into the SQL text.
        String strQuery = "SELECT operator_id,shortcode FROM master_shortcodes WHERE TYPE=2 and channel=2 AND operator_id="+nOperatorId;
        Connection m_ConConfig = getConnection();
        boolean bServiceCode = false;
        try {
           st = m_ConConfig.createStatement();
            rs = st.executeQuery(strQuery);
                        while (rs.next()) {
                    String strValue = rs.getString("shortcode");
                    if(strServiceCode.startsWith(strValue) || strServiceCode.equalsIgnoreCase(strValue)){
                        bServiceCode = true;
                        // Returning from inside the try still runs the finally block, so the
                        // result set, statement and connection are released on a match too.
                        return bServiceCode;
                    }    
                  }    
        }catch(SQLException ex) {
            ex.printStackTrace();
            m_objLog4j.logError("getShortcodeInfo() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
        }
        finally {
            
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return bServiceCode;
    }
    
    /**
     * Binds the service id to the configured count query and reads the "count" column. It returns
     * 0 when no row comes back and also after any failure, so 0 does not prove there are no
     * keywords.
     */
    public int getKeywordCount(String strServiceId) {
        PreparedStatement st                  = null;
        ResultSet rs                          = null;
        Connection m_ConConfig                = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.keyword.count");
            st = m_ConConfig.prepareStatement(strQry);
            st.setString(1, strServiceId);
            rs = st.executeQuery();
            if (rs.next())
                return rs.getInt("count");
        } catch (Exception sqlEx) {
            m_objLog4j.logError("getKeywordCount() : Fetch row count from table router_keywords. SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return 0;
    }

    /**
     * Collects the non-null "alias" values for one keyword and returns null instead of an empty
     * array when there are none. Each call opens and releases its own connection.
     */
    private String[] getAlias(int nChannelId, int noperatorId, String strShortCode, String strKeywordId) {
        PreparedStatement st                  = null;
        ResultSet         rs                  = null;
        Connection        m_ConConfig         = getConnection();
        try {
            String strQuery = m_props.getProperty("select.routermanager.alias");
            st = m_ConConfig.prepareStatement(strQuery);
            // The configured alias query must take its parameters in this order: keyword, channel,
            // operator, shortcode. This differs from the order of the method's own arguments.
            st.setString(1, strKeywordId);
            st.setInt(2, nChannelId);
            st.setInt(3, noperatorId);
            st.setString(4, strShortCode);
            rs = st.executeQuery();
            ArrayList list = new ArrayList();
            while(rs.next()) {
                String strAlias  = rs.getString("alias");
                if(strAlias != null) list.add(strAlias);
            }
            if(list.size() <= 0) return null;
            // toArray with a one-element seed array still returns an array sized to the list,
            // because the list is non-empty here.
            return (String[])list.toArray(new String[1]);
        } catch(SQLException sqlEx) {
            m_objLog4j.logError("getAlias() : Fetch rows from table router_keyword_alias Channel:"+nChannelId+"|operator:"+noperatorId+"|ShortCode:"+strShortCode+"|Keyword:"+strKeywordId+" SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Loads every keyword for a channel, operator and shortcode, attaching each keyword's aliases
     * through a separate getAlias query. Application objects are not attached here, unlike
     * getKeyword and route.
     */
    public Keyword[] getKeywords(int nChannelId, int noperatorId, String strShortCode, int nMaxKeywords) {
        PreparedStatement st                  = null;
        ResultSet rs                          = null;
        Connection m_ConConfig                = getConnection();
        try {
            String strQuery = m_props.getProperty("select.routermanager.keyword");
            if(nMaxKeywords > 0) {
                // When nMaxKeywords is positive, the limit clause is appended and its "$(max)"
                // placeholder is replaced as text; for example, 50 puts the literal 50 into the
                // SQL. Zero or a negative value applies no limit.
                strQuery   += " " + m_props.getProperty("select.routermanager.keyword.limit");
                strQuery        = strQuery.replaceAll("\\$\\(max\\)", "" + nMaxKeywords);
            }
            st = m_ConConfig.prepareStatement(strQuery);
            st.setInt(1, nChannelId);
            st.setInt(2, noperatorId);
            st.setString(3, strShortCode);
            rs = st.executeQuery();
            ArrayList list = new ArrayList();
            while(rs.next()) {
                Keyword obj = RouterManagerUtil.buildKeywordObj(nChannelId, noperatorId, strShortCode, rs);
                // Rows that buildKeywordObj cannot turn into a Keyword are skipped rather than
                // ending the whole load.
                if(obj == null) continue;
                String[] strAlias = getAlias(nChannelId, noperatorId, strShortCode, obj.getKeyword());
                //Add alias to the main object
                if(strAlias != null) {
                    for(int i = 0; i < strAlias.length; i++) obj.addAliasToObj(strAlias[i]);
                }
                list.add(obj);
            }
            // An empty result gives null, not a zero-length array, so callers must check for null.
            if(list.size() <= 0) return null;
            return (Keyword[])list.toArray(new Keyword[1]);
        } catch(SQLException sqlEx) {
            m_objLog4j.logError("getKeywords() : Fetch rows from table router_keywords.Channel:"+nChannelId+"|operator:"+noperatorId+"|ShortCode:"+strShortCode+"|MaxKeywords:"+nMaxKeywords+" | SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Like the three-argument form, but it can also narrow the result to one keyword. The filter
     * clause is appended before the limit so that its placeholder becomes parameter 4.
     */
    public Keyword[] getKeywords(int nChannelId, int noperatorId, String strShortCode, String strKeyword, int nMaxKeywords) {
        PreparedStatement st            = null;
        ResultSet rs                    = null;
        Connection m_ConConfig          = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.keyword.all");
            if(strKeyword != null &&  strKeyword.length() > 0) {
                strQry = strQry + " " + m_props.getProperty("select.routermanager.keyword.filter");
            }
            if(nMaxKeywords > 0) {
                strQry = strQry + " " + m_props.getProperty("select.routermanager.keyword.limit");
                strQry = strQry.replaceAll("\\$\\(max\\)", "" + nMaxKeywords);
            }
            st = m_ConConfig.prepareStatement(strQry);
            st.setInt(1, nChannelId);
            st.setInt(2, noperatorId);
            st.setString(3, strShortCode);
            // Must use the same test as the filter clause above; binding parameter 4 without the
            // clause, or the clause without the binding, makes the statement fail.
            if(strKeyword != null &&  strKeyword.length() > 0)
                st.setString(4, strKeyword);
            rs = st.executeQuery();
            ArrayList list = new ArrayList();
            while(rs.next()) {
            	Keyword obj = RouterManagerUtil.buildKeywordObj(nChannelId, noperatorId, strShortCode, rs);
            	if(obj == null) continue;
                String[] strAlias = getAlias(nChannelId, noperatorId, strShortCode, obj.getKeyword());
                //Add alias to the main object
                if(strAlias != null) {
                   for(int i = 0; i < strAlias.length; i++) obj.addAliasToObj(strAlias[i]);
                }
                list.add(obj);
            }
            if(list.size() <= 0) return null;
            return (Keyword[])list.toArray(new Keyword[1]);
        } catch(SQLException sqlEx) {
            m_objLog4j.logError("getKeywords() : Fetch rows from table router_keywords Channel:"+nChannelId+"|operator:"+noperatorId+"|ShortCode:"+strShortCode+"|MaxKeywords:"+nMaxKeywords+" SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Identical flow to the filtered getKeywords, but the base SQL comes from
     * "select.routermanager.keyword.expiry"; the filter and limit rules are the same.
     */
    public Keyword[] getKeywordsExceptExpiry(int nChannelId, int noperatorId, String strShortCode, String strKeyword, int nMaxKeywords) {
        PreparedStatement st                  = null;
        ResultSet rs                          = null;
        Connection m_ConConfig                = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.keyword.expiry");
            if(strKeyword != null &&  strKeyword.length() > 0) {
                strQry = strQry + " " + m_props.getProperty("select.routermanager.keyword.filter");
            }
            if(nMaxKeywords > 0) {
                strQry = strQry + " " + m_props.getProperty("select.routermanager.keyword.limit");
                strQry = strQry.replaceAll("\\$\\(max\\)", "" + nMaxKeywords);
            }
            st = m_ConConfig.prepareStatement(strQry);
            st.setInt(1, nChannelId);
            st.setInt(2, noperatorId);
            st.setString(3, strShortCode);
            if(strKeyword != null &&  strKeyword.length() > 0)
                st.setString(4, strKeyword);
            rs = st.executeQuery();
            ArrayList list = new ArrayList();
            while(rs.next()) {
                Keyword obj = RouterManagerUtil.buildKeywordObj(nChannelId, noperatorId, strShortCode, rs);
                if(obj == null) continue;
                String[] strAlias = getAlias(nChannelId, noperatorId, strShortCode, obj.getKeyword());
                //Add alias to the main object
                if(strAlias != null) {
                    for(int i = 0; i < strAlias.length; i++) obj.addAliasToObj(strAlias[i]);
                }
                list.add(obj);
            }
            if(list.size() <= 0) return null;
            return (Keyword[])list.toArray(new Keyword[1]);
        } catch(SQLException sqlEx) {
            m_objLog4j.logError("getKeywords() : Fetch rows from table router_keywords Channel:"+nChannelId+"|operator:"+noperatorId+"|ShortCode:"+strShortCode+"|Keyword:"+strKeyword+" SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Uses only the first row of the configured search query. It attaches the Application from
     * getApplicationInfo, then the aliases looked up with the keyword text exactly as the caller
     * gave it.
     */
    public Keyword getKeyword(int nChannelId, int noperatorId, String strShortCode, String strKeyword) {
        PreparedStatement st         = null;
        ResultSet rs                 = null;
        Connection m_ConConfig       = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.keyword.search");
            st = m_ConConfig.prepareStatement(strQry);
            st.setInt(1, nChannelId);
            st.setInt(2, noperatorId);
            st.setString(3, strShortCode);
            st.setString(4, strKeyword);
            rs = st.executeQuery();
            if(rs.next()) {
                Keyword obj = RouterManagerUtil.buildKeywordObj(nChannelId, noperatorId, strShortCode, rs);
                if(obj == null) return null;
                obj.setApplicationObj(getApplicationInfo(obj.getAppId()));
                String[] strAlias = getAlias(nChannelId, noperatorId, strShortCode, strKeyword);
                //Add alias to the main object
                if(strAlias != null) {
                    for(int i = 0; i < strAlias.length; i++) obj.addAliasToObj(strAlias[i]);
                }
                return obj;
            }
        } catch(Exception sqlEx) {
            m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords Channel:"+nChannelId+"|operator:"+noperatorId+"|ShortCode:"+strShortCode+"|Keyword:"+strKeyword+" SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**   @Route :
     *  |Fetch Keywords using Channel,OperatorId,ShortCode and CMD
     *  |If the route cache is enabled, fetch them from the in-memory cache
     *  |Otherwise fetch them from db along with their applications and aliases
     *  @return Keyword Objects, or null if none found
     **/
    public synchronized Keyword[] route(int nChannelId, int noperatorId,  String strShortCode,  String strCMD, boolean bCheckDefault) {
        System.out.println("[route] Channel:"+nChannelId+"|operatorId:"+noperatorId+"|ShortCode:"+strShortCode+"|CMD:"+strCMD);
        // With the cache enabled the database is never queried, so a keyword added to the table
        // stays unseen by route until loadKeyword runs again.
        if(bMORouteCache){
            m_rwKeyWordsCache.readLock().lock();
            try{
                // The command is URL-encoded as UTF-8 and then lower-cased to form the key; for
                // example, channel 1, operator 5, shortcode "5555" and "Hello World" give
                // "1_5_5555_hello+world".
                strCMD  = URLEncoder.encode(strCMD, "UTF-8");
                ArrayList list = null;
                // A missing exact match returns null even when bCheckDefault is set, so the "*"
                // default entry is only ever returned next to a matching keyword.
                if(m_KeyWordsCache.containsKey(nChannelId + "_" + noperatorId + "_" + strShortCode + "_" + strCMD.toLowerCase()) == false)
                    return null;
                else{
                    list = new ArrayList();
                    Keyword objKey = m_KeyWordsCache.get(nChannelId + "_" + noperatorId + "_" + strShortCode + "_" + strCMD.toLowerCase());
                    list.add(objKey);
                    // The result is either [match] or [match, default], with the default entry
                    // stored under the key ending in "_*".
                    if(bCheckDefault && m_KeyWordsCache.containsKey(nChannelId + "_" + noperatorId + "_" + strShortCode + "_" + "*")) {
                        objKey = m_KeyWordsCache.get(nChannelId + "_" + noperatorId + "_" + strShortCode + "_" + "*");
                        list.add(objKey);
                    }
                    if(list == null || list.size() <= 0)
                        return null;
                    return  (Keyword[])list.toArray(new Keyword[1]);
                }
            }
            catch(Exception e){
                m_objLog4j.logError("Failed to fetch KeywordObject from Cache, ex:"+e.getMessage()+" , route() => "+nChannelId+"_"+noperatorId+"_"+strShortCode+"_"+strCMD+", "+bCheckDefault);
            }
            finally{
                // The read lock is released here on every exit, including the early returns above,
                // so loadKeyword's write lock can later be taken.
                m_rwKeyWordsCache.readLock().unlock();
            }
        }
        else{
            PreparedStatement st          = null;
            ResultSet         rs          = null;
            Connection        m_ConConfig = null;
            String            strQuery = m_props.getProperty("select.routermanager.route");
            ArrayList         list        = null;
            try {
                // Replaces "$(default)" with the SQL literal '*' or with the empty literal '';
                // with the first, the route condition can also match the default keyword row.
                String strDefault = bCheckDefault ? "'*'" : "''";
                strQuery += " " + m_props.getProperty("select.routermanager.route.condition");
                strQuery  = strQuery.replaceAll("\\$\\(default\\)", strDefault);
                strQuery += " " +  m_props.getProperty("select.routermanager.route.limit");
                m_ConConfig = getConnection();
                st          = m_ConConfig.prepareStatement(strQuery);
                st.setInt(1, nChannelId);
                st.setInt(2, noperatorId);
                st.setString(3, strShortCode);
                // The command is bound exactly as given here: neither URL-encoded nor lower-cased
                // as on the cache path.
                st.setString(4, strCMD);
                System.out.println("[route] " +strQuery);
                rs = st.executeQuery();
                list = new ArrayList();
                while(rs.next()) {
                    Keyword obj = RouterManagerUtil.buildKeywordObj(nChannelId, noperatorId, strShortCode, rs);
                    if(obj == null) continue;
                    // Each matched row costs two more queries, one for its Application and one for
                    // its aliases, and each of those opens its own connection.
                    obj.setApplicationObj(getApplicationInfo(obj.getAppId()));
                    String[] strAlias = getAlias(nChannelId, noperatorId, strShortCode, obj.getKeyword());
                    //Add alias to the main object
                    if(strAlias != null) {
                        for(int i = 0; i < strAlias.length; i++) obj.addAliasToObj(strAlias[i]);
                    }
                    list.add(obj);
                }
                if(list == null || list.size() <= 0){
                    return null;
                }
                else{
                    return  (Keyword[])list.toArray(new Keyword[1]);
                }
            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
                m_objLog4j.logError("route() : SQLEx : " + sqlex.getMessage() + "| Query :" + strQuery);
            }
            finally {
                DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
            }
        }
        return null;
    }

    /**
     * Rebuilds the route cache from the "select.routermanager.route.inmemory" query. It returns
     * true when caching is disabled or the load succeeds, and false only on an SQLException.
     */
    public boolean loadKeyword(){
        if(bMORouteCache == false){
            m_objLog4j.logDebug("loadKeyword() : Keywords Loaded not Enabled  :" + bMORouteCache);
            return true;
        }
        // Filled completely before any lock is taken, so route keeps reading the old table while
        // the database is being read.
        Hashtable<String,Keyword> htKeyCache          = new Hashtable<String, Keyword>();
        Statement         st          = null;
        ResultSet         rs          = null;
        Connection        m_ConConfig = null;
        String            strQuery = m_props.getProperty("select.routermanager.route.inmemory");
        try {
            m_ConConfig = getConnection();
            st          = m_ConConfig.createStatement();
            rs = st.executeQuery(strQuery);
            while(rs.next()) {
                // This form of buildKeywordObj takes channel, operator and shortcode from the row
                // itself, because the query covers every route.
                Keyword obj = RouterManagerUtil.buildKeywordObj(rs);
                if(obj == null) continue;
                obj.setApplicationObj(getApplicationInfo(obj.getAppId()));
                String[] strAlias = getAlias(obj.getChannelId(), obj.getOperatorId(), obj.getShortcode(), obj.getKeyword());
                if(strAlias != null) {
                    for(int i = 0; i < strAlias.length; i++){
                        obj.addAliasToObj(strAlias[i]);
                        // Each alias gets its own key pointing to the same Keyword object; when a
                        // later row produces the same key, Hashtable.put replaces the earlier
                        // entry.
                        htKeyCache.put(obj.getChannelId()+"_"+obj.getOperatorId()+"_"+obj.getShortcode()+"_"+strAlias[i].toLowerCase(), obj);
                    }
                }
                // The keyword itself is added under its lower-cased name after its aliases, so it
                // wins over an alias of the same row with the same text.
                htKeyCache.put(obj.getChannelId()+"_"+obj.getOperatorId()+"_"+obj.getShortcode()+"_"+obj.getKeyword().toLowerCase(), obj);
            }
            // An empty result leaves the existing cache untouched rather than wiping every route.
            if(htKeyCache.size() > 0){
                try{
                    m_rwKeyWordsCache.writeLock().lock();
                    m_KeyWordsCache.clear();
                    // Under the write lock no reader holds the old table, so clearing it and
                    // swapping the reference cannot disturb a lookup in progress.
                    m_KeyWordsCache = htKeyCache;
                }
                finally{
                    m_rwKeyWordsCache.writeLock().unlock();
                    htKeyCache          = new Hashtable<String, Keyword>();
                }
            }
            m_objLog4j.logDebug("loadKeyword() : Keywords Loaded into ImMemory  :" + htKeyCache.size());
            return true;
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
            m_objLog4j.logError("route() : SQLEx : " + sqlex.getMessage() + "| Query :" + strQuery);
            return false;
        }
        finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
    }

    /**
     * Returns the Application row for an id, filled in by Application.setValues. It returns null
     * when the connection cannot be opened, no row matches, or the query fails.
     */
    public Application getApplicationInfo(int nAppid) {
        PreparedStatement  stmt                         = null;
        ResultSet          res                          = null;
        // Uses the DriverManager connection built from init's URL and driver, not DBConnector, so
        // each call opens a new connection.
        Connection         m_Conn                       = getConfigConnection();
        if(m_Conn != null){
            try {
                String strQry = m_props.getProperty("select.appmanager.appid");
                stmt = m_Conn.prepareStatement(strQry);
                stmt.setInt(1, nAppid);
                res = stmt.executeQuery();
                if(res.next()) {
                    Application obj = new Application();
                    obj.setValues(res);
                    return obj;
                }
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
                m_objLog4j.logError("getApplicationInfo() : Fetch rows from table valrivik_application Appid " + nAppid + " | SQLEx : " + sqlEx.getMessage());
            }
            finally {
                DBConnector.releaseDBResources(res, stmt, stmt, m_Conn);
            }
        }
        return null;
    }

    /**
     * Returns 323 when a handler with this class already exists, 0 after a successful insert, and
     * 200 when the insert changes no row or throws. The check and the insert use separate
     * connections.
     */
    public int addApplicationHandler(String strCls, String strDescription, int nChannel) {
        String strQuery =  m_props.getProperty("select.routermanager.apphandler");
        strQuery       += " " +  m_props.getProperty("select.routermanager.apphandler.condition");
        PreparedStatement pstmt       = null;
        ResultSet         res         = null;
        Connection        m_ConConfig = getConnection();
        try {
            //Prepare Query
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setString(1, strCls);
            res = pstmt.executeQuery();
            if(res.next()) {
                m_objLog4j.logDebug("addApplicationHandler() : Handler already exists. Class : " + strCls);
                return 323;
            }
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("addApplicationHandler() : Fetch rows from table valrivik_application_handlers. Class : " + strCls + " : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        try {
            // The first connection was released in the finally above, so a new one is needed for
            // the insert.
            m_ConConfig = getConnection();
            strQuery = m_props.getProperty("insert.routermanager.apphandler");
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setString(1, strCls);
            // The description is HTML-decoded before it is stored; getApplicationHandlerDetails
            // encodes it again when it builds its XML output.
            pstmt.setString(2, GWUtil.htmlDecode(strDescription));
            pstmt.setInt(3, nChannel);
            // The insert's fourth parameter is a timestamp string from GWUtil.now(false).
            pstmt.setString(4, GWUtil.now(false));
            if(pstmt.executeUpdate() <= 0) return 200;
            else {
                m_objLog4j.logDebug("addApplicationHandler() : Row inserted into table valrivik_application_handlers. Class : " + strCls);
                return 0;
            }
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("addApplicationHandler() : Could not insert row into table valrivik_application_handlers  Class : " + strCls + ": SQLEx : " + sqlEx.getMessage());
            return 200;
        }
        finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
    }

    /**
     * Returns 200 both when no row matches the class and when the delete throws, so a missing
     * handler looks the same as a failure.
     */
    public int deleteApplicationHandler(String strCls) {
        PreparedStatement pstmt       = null;
        Connection        m_ConConfig = getConnection();
        String            strQuery    = m_props.getProperty("delete.routermanager.apphandler");
        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            pstmt.setString(1, strCls);
            if(pstmt.executeUpdate() <= 0) return 200;
            else {
                m_objLog4j.logDebug("deleteApplicationHandler() : Row deleted from table valrivik_application_handlers. Class : " + strCls);
                return 0;
            }
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("deleteApplicationHandler() : Could not delete row from table valrivik_application_handlers. SQLEx : " + sqlEx.getMessage());
            return 200;
        }
        finally {
            DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
        }
    }

    /**
     * Builds XML with one application-handler element per row, holding class, channel, description
     * and datetime. With no rows it returns just the wrapper elements; null comes back only after
     * an SQL error.
     */
    public String getApplicationHandlerDetails() {
        Statement stmt        = null;
        ResultSet res         = null;
        Connection m_ConConfig = getConnection();
        try {
            StringBuffer buf = new StringBuffer();
            stmt        = m_ConConfig.createStatement();
            String strQuery = m_props.getProperty("select.routermanager.apphandler");
            // The order clause is appended to the same base handler query that
            // addApplicationHandler combines with its condition clause.
            strQuery += " " + m_props.getProperty("select.routermanager.apphandler.order");
            res         = stmt.executeQuery(strQuery);
            buf.append("<xml><application-handlers>\r\n");
            while(res.next()) {
                buf.append("<application-handler>\r\n");
                buf.append("<class>").append(res.getString("class")).append("</class>\r\n");
                buf.append("<channel>").append(res.getInt("channel")).append("</channel>\r\n");
                // Only the description goes through GWUtil.htmlEncode; class, channel and datetime
                // are appended as read.
                buf.append("<description>").append(GWUtil.htmlEncode(res.getString("description"))).append("</description>\r\n");
                buf.append("<datetime>").append(res.getString("datetime")).append("</datetime>\r\n");
                buf.append("</application-handler>\r\n");
            }
            buf.append("</application-handlers></xml>\r\n");
            return buf.toString();
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("getApplicationHandlerDetails() : Fetch rows from table valrivik_application_handlers : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(res, stmt, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Returns only the class names from the configured query, or null when there are none or the
     * query fails.
     */
    public String[] getApplicationHandlers() {
        Statement stmt        = null;
        ResultSet res         = null;
        Connection m_ConConfig = getConnection();
        try {
            stmt = m_ConConfig.createStatement();
            res  = stmt.executeQuery( m_props.getProperty("select.routermanager.apphandler.class"));
            ArrayList list = new ArrayList();
            while(res.next())
                list.add(res.getString("CLASS"));
            if(list == null || list.size() <= 0) return null;
            return (String[])list.toArray(new String[1]);
        } catch(SQLException sqlEx) {
            m_objLog4j.logError("getApplicationHandlers() : Fetch class from table valrivik_application_handlers : SQLEx : " + sqlEx.getMessage());
        } finally {
            DBConnector.releaseDBResources(res, stmt, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Maps each row of the unfiltered handler query to an AppHandler holding only class and
     * channel. It returns null when the table is empty or on any exception.
     */
    public AppHandler[] getAppHandlers() {
        String strQuery = m_props.getProperty("select.routermanager.apphandler");
        PreparedStatement pstmt = null;
        ResultSet         res   = null;
        Connection        m_ConConfig = getConnection();

        try {
            pstmt = m_ConConfig.prepareStatement(strQuery);
            res = pstmt.executeQuery();
            ArrayList<AppHandler> list = new ArrayList<AppHandler>();
            while(res.next()) {
                AppHandler app = new AppHandler();
                app.setHandlerClass(res.getString("class"));
                app.setChannel(res.getInt("channel"));
                list.add(app);
            }
            if(list.size() <= 0) return null;
            return list.toArray(new AppHandler[1]);
        }
        catch(Exception ex) {
            m_objLog4j.logError("addApplicationHandler() : Fetch rows from table valrivik_application_handlers. Ex : " + ex.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        return null;
    }

    /**
     * Fetches one callflow row by id, with the id bound as a parameter, and fills a FlowBean
     * through setValues. It returns null when no row exists or on any exception.
     */
    public FlowBean getCallFlow(int nFlowId) {
        Connection con              = null;
        String     strQuery         = "select * from callflow where flow_id=?";
        PreparedStatement pstmt     = null;
        try {
            // Takes the connection straight from DBConnector rather than through getConnection, so
            // a connection failure is handled by this method's own catch.
            con  = DBConnector.getConfigConnection();
            pstmt = con.prepareStatement(strQuery);
            pstmt.setInt(1, nFlowId);
            ResultSet rs = pstmt.executeQuery();
            if(!rs.next()) {
                return null;
            }
            FlowBean flow = new FlowBean();
            flow.setValues(rs);
            return flow;
        }
        catch(Exception ex) {
            m_objLog4j.logError("getCallFlow() ex : " + ex.getMessage() + ", flowId : " + nFlowId);
            return null;
        }
        finally {
            DBConnector.releaseDBResources(null, pstmt, pstmt, con);
        }
    }

    /**
     * Lists every router row. Each router's keyword count comes from a separate getKeywordCount
     * call with its own connection, and a failed count shows as 0.
     */
    public Router[] getRouters() {
        Statement st                  = null;
        ResultSet rs                  = null;
        Connection m_ConConfig        = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.display");
            st = m_ConConfig.createStatement();
            rs = st.executeQuery(strQry);
            ArrayList list = new ArrayList();
            while(rs.next()) {
                Router obj = new Router();
                obj.setServiceID(rs.getString("service_id"));
                obj.setRouterType(rs.getInt("route_type"));
                obj.setRouterValue(rs.getString("route_value"));
                obj.setNoOfWords(rs.getInt("noofwords"));
                obj.setCreatedOn(rs.getString("created_on"));
                obj.setKeywordCount(getKeywordCount(obj.getServiceID()));
                list.add(obj);
            }
            if(list.size() <= 0)
                return null;
            return (Router[])list.toArray(new Router[1]);
        }
        catch(Exception sqlEx) {
            m_objLog4j.logError("getRouters() : Fetch rows from table routers : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Returns the first router row for the service id, with its keyword count, or null when none
     * matches or the query fails.
     */
    public Router getRouter(String strServiceId, boolean bIncludeKeywords) {
        PreparedStatement st          = null;
        ResultSet rs                  = null;
        Connection m_ConConfig        = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.routers.condition");
            st = m_ConConfig.prepareStatement(strQry);
            st.setString(1, strServiceId);
            rs = st.executeQuery();
            if(rs.next()) {
                Router obj = new Router();
                obj.setServiceID(rs.getString("service_id"));
                obj.setRouterType(rs.getInt("route_type"));
                obj.setRouterValue(rs.getString("route_value"));
                obj.setNoOfWords(rs.getInt("noofwords"));
                obj.setCreatedOn(rs.getString("created_on"));
                obj.setKeywordCount(getKeywordCount(obj.getServiceID()));
                return obj;
            }
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("getRouter() : Fetch rows from table routers. ServiceID : " + strServiceId + ", Include Kwds : " + bIncludeKeywords + " : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }

    /**
     * Looks up the routing-table row for an operator and shortcode, both bound as strings in that
     * order, and uses only the first match.
     */
    public RoutingInfo getRoutingInfo(String strOperator, String strShortCode) {
        PreparedStatement pstmt        = null;
        ResultSet         res          = null;
        Connection        m_ConConfig  = getConnection();
        String            strQry       = m_props.getProperty("select.routermanager.routetable");
        try {
            //Prepare Query
            pstmt = m_ConConfig.prepareStatement(strQry);
            pstmt.setString(1, strOperator);
            pstmt.setString(2, strShortCode);
            res = pstmt.executeQuery();
            if(res.next()) {
                RoutingInfo obj = new RoutingInfo();
                obj.setOperatorId(res.getString("operator_id"));
                obj.setShortCode(res.getString("shortcode"));
                obj.setServiceId(res.getString("service_id"));
                obj.setCreatesOn(res.getString("created_on"));
                return obj;
            }
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("getRoutingInfo() : Fetch rows from table routing_table. Operator : " + strOperator + ", ShortCode : " + strShortCode + " : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
        }
        return null;
    }

    /**
     * Lists all routing-table rows from the display query and returns null when none exist or the
     * query fails.
     */
    public RoutingInfo[] getRoutingInfo() {
        Statement st                  = null;
        ResultSet rs                  = null;
        Connection m_ConConfig        = getConnection();
        try {
            String strQry = m_props.getProperty("select.routermanager.routetable.display");
            st = m_ConConfig.createStatement();
            rs = st.executeQuery(strQry);
            ArrayList list = new ArrayList();
            while(rs.next()) {
                RoutingInfo obj = new RoutingInfo();
                obj.setOperatorId(rs.getString("operator_id"));
                obj.setShortCode(rs.getString("shortcode"));
                obj.setServiceId(rs.getString("service_id"));
                obj.setCreatesOn(rs.getString("created_on"));
                list.add(obj);
            }
            if(list.size() <= 0) return null;
            return (RoutingInfo[])list.toArray(new RoutingInfo[1]);
        }
        catch(SQLException sqlEx) {
            m_objLog4j.logError("getRoutingInfo() : Fetch rows from table routing_table : SQLEx : " + sqlEx.getMessage());
        }
        finally {
            DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
        }
        return null;
    }
}
