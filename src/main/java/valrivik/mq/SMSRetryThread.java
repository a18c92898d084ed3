/*
 * Polls database tables for messages due for retry and puts them back onto message queues, running
 * as a thread that must be set up with init before startRetry. Each pass of run takes either the
 * pull path, which rebuilds DeliverMessage objects for each live pull queue, or the push path,
 * which rebuilds SubmitMessage objects for each live push queue. On both paths an update query
 * from the properties stamps due rows with a per-pass flag, a select query reads the stamped rows
 * back, and each row becomes a message inserted through the shared QManager. The run loop and
 * stopRetry coordinate through m_nState, and both paths share the m_nTrip counter that makes the
 * flags.
 */
package valrivik.mq;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.Address;
import messaging.common.DBConnector;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.logger.Logger;
import messaging.manager.Queue;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.esme.ESMEInfo;
import valrivik.mo.MOESMEManager;

public class SMSRetryThread extends Thread {
    
    /**
     * Sends messages to the log server whose address init reads from the properties.
     */
    Logger m_logger = new Logger();    
    MOESMEManager m_ESMEManager = null;
    Properties m_props = null;
    Logger4j m_Logger4j = null;
    boolean bLogger4j = false;    
    /**
     * Thread state: 0 idle, 1 set by run while looping, 2 set by stopRetry to ask the loop to end
     * and by run once it has ended.
     */
    int m_nState = 0;
    /**
     * Pause between polling passes, replaced in init from retry.monitor.in.seconds.
     */
    int nSeconds = 15;
    QManager objQManager = null;
    /**
     * Chosen in init; run takes the deliver (pull) path when true and the submit (push) path when
     * false.
     */
    boolean isPull = false;
    
    /**
     * Returns false if QManager.init fails or any step throws, and true otherwise. The ESME
     * manager, properties and queue manager it stores are all used by run, so it must return true
     * before startRetry is called.
     */
    public boolean init(Properties props, boolean isPull, boolean log4jEnable) {
        String strIP = props.getProperty("log.server.ip", "127.0.0.1");
        int nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
        m_logger.init(strIP, nPort, "SMSRetryThread");
        GWUtil.setDebugLogger(m_logger, props);
        this.isPull = isPull;

        try {
            bLogger4j = log4jEnable;
            if (bLogger4j) {
                // The fallback path is used only when the property is absent; a property set to an
                // empty string skips Logger4j creation, so logger4jDebug then prints to the
                // console only.
                String strLogger4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
                if (strLogger4jXML != null && strLogger4jXML.length() > 0) {
                    this.m_Logger4j = new Logger4j(strLogger4jXML, SMSRetryThread.class);
                }
            }
            
            m_ESMEManager = MOESMEManager.createInstance(props);
            // Passes null to GWUtil.intVal when the property is absent, with 15 as the fallback it
            // supplies.
            nSeconds = GWUtil.intVal(props.getProperty("retry.monitor.in.seconds"), 15);
            m_props = props;
            
            objQManager = new QManager();
            if (!objQManager.init(props)) {
                System.out.println("QManager init() failed");
                return false;
            }
           
        } catch (Exception ex) {
            System.out.println("Failed to initialize the Retry QManager Exception :" + ex);
            ex.printStackTrace();
            return false;
        }
        System.out.println("MQRetry" + (isPull ? "PULL" : "PUSH") + " Thread " + " initialized().");
        return true;
    }
    
    /**
     * Each queue in each pass takes its own connection here. On failure the error is logged and
     * null is returned, and the callers then skip that queue until the next pass.
     */
    public Connection getConnection() {
        try {
            return DBConnector.getQueuesConnection();
        } catch (Exception e) {
            m_logger.logMessage(1, "getConnection() is failed : " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Only starts the thread while the state is idle (0).
     */
    public void startRetry() {
        if (m_nState == 0) start();
    }
    
    /**
     * Setting the state to 2 ends the loop only after the current pass and its sleep, so join can
     * wait up to about nSeconds longer than the pass itself. The state returns to 0 only if join
     * completes. The queue manager is deinitialised afterwards, and the method returns 0 in every
     * case.
     */
    public int stopRetry() {
        if (m_nState != 0) {
            m_nState = 2;
            try {
                join();
                m_nState = 0;
            } catch (InterruptedException ie) {
            }
            try {
                objQManager.deinit();
            } catch (Exception ie) {
            }
        }
        return 0;
    }

    /**
     * Sends to Logger4j only if it was enabled and created in init, and also prints to the console
     * when bPrint is true.
     */
    private void logger4jDebug(boolean bPrint, String strContent) {

        if (bLogger4j && m_Logger4j != null) {
            m_Logger4j.logDebug(strContent);
        }

        if (bPrint) {
            System.out.println("[DEBUG] " + strContent);
        }
    }
    
    public void run() {
        m_nState = 1;
        while (m_nState == 1) {
            try {
                if (isPull) {
                    getDeliverMessages();
                } else {
                    getSubmitMessages();
                }
                // The sleep sits inside the try, so an exception escaping a pass skips the sleep
                // and the next pass starts at once, while an interrupt during the sleep is only
                // logged and the loop continues.
                Thread.sleep(nSeconds * 1000);
            } catch (Exception ex) {
                m_logger.logMessage(4, "run() exception raised. Ex : " + ex.getMessage());
            }
        }
        m_nState = 2;
    }
    
    /**
     * Base for the row flags: epoch seconds when the object is created. m_nTrip moves it forward
     * by 1 to 999 and then wraps to 0, so with a base of 5000 the flags go 5001 through 5999, then
     * 5000, and repeat every 1000 marks across both paths.
     */
    long m_lFlag = System.currentTimeMillis() / 1000;
    int m_nTrip = 0;
    
    /**
     * Turns the current result-set row into a DeliverMessage and inserts it into its ESME's pull
     * queue. Every failure is logged here and nothing is thrown, so the caller's loop goes on to
     * the next row.
     */
    void addToPullMQ(ResultSet rs) {
        
        if (rs != null) {
            try {
                int iESMEId = rs.getInt("esme_id");
                DeliverMessage msg = new DeliverMessage();
                ShortMessage sms = new ShortMessage();
                msg.setShortMessage(sms);

                sms.setSource(new Address(rs.getString("origin"), GWUtil.intVal(rs.getString("ston"), 0), GWUtil.intVal(rs.getString("snpi"), 0)));
                sms.setDestination(new Address(rs.getString("destination"), GWUtil.intVal(rs.getString("dton"), 0), GWUtil.intVal(rs.getString("dnpi"), 0)));
                sms.setDCS(GWUtil.intVal(rs.getString("dcs"), 0));
                sms.setExtraParams(rs.getString("extra_params"));

                msg.setESMEId(iESMEId);
                msg.setServiceId(rs.getString("service_id"));
                msg.setTID(rs.getString("trans_id"));
                msg.setTimestamp(rs.getString("datetime"));
                msg.setStartTime(rs.getString("start_time"));
                msg.setRetryCount(rs.getInt("retry_count"));
                
                String strMsg = rs.getString("msg");
                // Text or Unicode content is stored whole. Other content is split at the first
                // comma into two parts for setMessage: "abc,def" gives "abc" and "def", and a
                // value with no comma is stored whole.
                if (sms.isTextDCS() || sms.isUnicode()) {
                    sms.setMessage(strMsg);
                } else {
                    int nPos = strMsg.indexOf(",");
                    if (nPos != -1) {
                        sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
                    } else {
                        sms.setMessage(strMsg);
                    }
                }
                
                // An ESME with no info is logged as a cancel, and the row produces no queue entry.
                ESMEInfo info = m_ESMEManager.getEsmeInfo(iESMEId);
                if (info == null) {
                    m_logger.logCancel(msg, "ESMEInfo for EMSE :" + iESMEId + " not founr/running", "HTTP", "-1");
                    return;
                }
                
                // Queues are set up lazily in send mode on first use, so later rows for the same
                // queue skip initializeQueue.
                if (objQManager.isQinitialized(info.getPullQ()) ||
                        objQManager.initializeQueue(info.getPullQ(), QManager.SEND_MODE, 1000)) {
                    
                    // Priority comes from the x_priority extra parameter, with 0 as the fallback
                    // given to GWUtil.intVal.
                    int nPriority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
                    ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
                    // Attaches the ESME id to the queued message as an esmeid property.
                    lst.add(QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()), 6));

                    int iResult = objQManager.insert(info.getPullQ(), msg, nPriority, lst);
                    // A non-zero insert result is only logged; this method does nothing else with
                    // the row.
                    if (iResult != 0) {
                        m_logger.logMessage(1, "failed to add message to " + info.getPullQ() + ", result : " + iResult);
                    }
                } else {
                    m_logger.logMessage(1, "QManager initialize Q is failed : " + info.getPullQ());
                    m_logger.logCancel(msg, "QManager initialize Q is failed : " + info.getPullQ(), "HTTP", "-1");
                }               
            } catch (Exception ex) {
                m_logger.logMessage(4, "addToPullQ() MessagingQ failed Ex : " + ex);
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * For each live pull queue, the configured update query is filled in with a fresh flag and the
     * current time, and then run. When it changes any rows, the select query is filled in with the
     * same flag and time, and each returned row goes to addToPullMQ.
     */
    void getDeliverMessages() {
        
        try {            
            Queue[] pullObjList = m_ESMEManager.getLivePullQList();
            if (pullObjList != null) {
                for (int i = 0; i < pullObjList.length; i++) {
                    Queue pullQ = pullObjList[i];

                    String now = GWUtil.now(true);
                    // Each queue gets a new flag, so the select returns only rows stamped by this
                    // queue's update.
                    m_nTrip++;
                    m_nTrip %= 1000;
                    long nFlag = m_lFlag + m_nTrip;

                    // Mark due rows with this pass's flag, then select the marked rows
                    String strQry = m_props.getProperty("update.retrythread.pullq");
                    strQry = strQry.replaceAll("\\$\\(flag\\)", (nFlag + ""));
                    strQry = strQry.replaceAll("\\$\\(now\\)", now);

                    Statement stmt = null;
                    ResultSet rs = null;                    
                    Connection m_Con = null;

                    try {
                        m_Con = this.getConnection();
                        if (m_Con != null) {
                            stmt = m_Con.createStatement();
                            int iRows = stmt.executeUpdate(strQry);
                            logger4jDebug(true, "[ " + now + " : " + pullQ.getQname() + " ,updated records : " + iRows + "]");

                            // When the update marked no rows, the select is skipped.
                            if (iRows > 0) {
                                strQry = m_props.getProperty("select.retrythread.pullq");
                                strQry = strQry.replaceAll("\\$\\(flag\\)", (nFlag + ""));
                                strQry = strQry.replaceAll("\\$\\(now\\)", now);
                                rs = stmt.executeQuery(strQry);
                                while (rs.next()) {
                                    addToPullMQ(rs);
                                }
                                rs.close();
                            }
                        }
                    } catch (Exception ex) {
                        m_logger.logMessage(4, "Exception in getDeliverMessages():" + ex);
                    } finally {
                        // Closes the result set, statement and connection after each queue,
                        // whether it succeeded or threw.
                        DBConnector.releaseDBResources(rs, stmt, null, m_Con);
                    }
                }
            }
        } catch (Exception ex) {
            m_logger.logMessage(1, "failed fetching messaged from retry_pullQ | Exception :" + ex.toString());
            ex.printStackTrace();            
        }
    }
    
    /**
     * Turns the current result-set row into a SubmitMessage and inserts it into the queue named by
     * its x_qname extra parameter. Failures are logged and not thrown.
     */
    void addToPushMQ(ResultSet rs) {
        if (rs != null) {

            try {
                rs.getInt("esme_id");
                SubmitMessage msg = new SubmitMessage();
                ShortMessage sms = new ShortMessage();
                msg.setShortMessage(sms);
                            
                sms.setSource(new Address(rs.getString("origin"), rs.getInt("ston"), rs.getInt("snpi")));
                sms.setDestination(new Address(rs.getString("destination"), rs.getInt("dton"), rs.getInt("dnpi")));
                
                String strMsg = rs.getString("msg");
                sms.setDCS(rs.getInt("dcs"));
                sms.setExtraParams(rs.getString("extra_params"));
                
                // Works out the UDH indicator. A non-empty x_udhi is used as given. Otherwise an
                // x_esmclass of "64" gives "1" and any other non-empty value gives "0", and with
                // neither parameter the result is "0".
                String strUDHI = sms.getExtraParam("x_udhi");
                if (strUDHI == null || strUDHI.length() == 0) {
                    strUDHI = sms.getExtraParam("x_esmclass");
                    if (strUDHI == null || strUDHI.length() == 0) {
                        strUDHI = "0";
                    } else {
                        strUDHI = ("64".equals(strUDHI) ? "1" : "0");
                    }
                }
                // Only text content with no UDH is stored whole. In every other case UDH is
                // flagged when the indicator is "1", and the content is split at the first comma
                // as on the pull path: x_esmclass "64" with "abc,def" gives a UDH message with
                // parts "abc" and "def".
                if (sms.isTextDCS() && strUDHI.equals("0")) {
                    sms.setMessage(strMsg);
                } else {
                    if (strUDHI.equals("1")) {
                        sms.setUDHAvailable();
                    }
                    int nPos = strMsg.indexOf(",");
                    if (nPos != -1) {
                        sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
                    } else {
                        sms.setMessage(strMsg);
                    }
                }
                
                // The delivery-report setting comes from the sr column.
                msg.setDeliveryReport(rs.getInt("sr"));
                msg.setESMEId(rs.getInt("esme_id"));
                msg.setServiceId(rs.getString("service_id"));
                msg.setTID(rs.getString("trans_id"));
                msg.setTimestamp(rs.getString("datetime"));
                msg.setStartTime(rs.getString("start_time"));
                msg.setRetryCount(rs.getInt("retry_count"));
                
                String strPushQ = msg.getShortMessage().getExtraParam("x_qname");
                // Only a missing x_qname is cancelled here; an empty name goes on to the queue
                // setup below.
                if (strPushQ == null) {
                    m_logger.logCancel(msg, "QManager not set as Extraparams : " + strPushQ, "HTTP", "-1");
                    return;
                }
                
                if (objQManager.isQinitialized(strPushQ) ||
                        objQManager.initializeQueue(strPushQ, QManager.SEND_MODE, 1000)) {
                 
                    int nPriority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
                    ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
                    lst.add(QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()), 6));

                    int iResult = objQManager.insert(strPushQ, msg, nPriority, lst);                    
                    if (iResult != 0) {
                        m_logger.logMessage(1, "failed to add message to " + strPushQ + ", result : " + iResult);
                    }
                } else {
                    m_logger.logMessage(1, "QManager initialize Q is failed : " + strPushQ);
                    m_logger.logCancel(msg, "QManager initialize Q is failed : " + strPushQ, "HTTP", "-1");
                }               
            } catch (Exception ex) {
                m_logger.logMessage(1, "failed fetching messaged from retry_pushQ | Exception :" + ex.toString());
                ex.printStackTrace();                
            }        
        }
    }
    
    /**
     * For each live push queue with at least one live ESME id, the update query is filled in with
     * a fresh flag, the current time and the id list, and then run. When rows are marked, the
     * select query, which receives only the flag and time, is run and each row goes to
     * addToPushMQ.
     */
    void getSubmitMessages() {
        
        try {                        
            Queue[] pushObjList = m_ESMEManager.getLivePushQList();            
            if (pushObjList != null) {
                for (int i = 0; i < pushObjList.length; i++) {
                    Queue pushQ = pushObjList[i];

                    String liveEsmes = m_ESMEManager.getPushQESMEIds(pushQ.getQname());                    
                    // Queues with no live ESMEs are skipped and use up no flag value.
                    if (liveEsmes != null && liveEsmes.length() != 0) {

                        String now = GWUtil.now(true);

                        m_nTrip++;
                        m_nTrip %= 1000;
                        long nFlag = m_lFlag + m_nTrip;

                        // Mark due rows of the live ESMEs with this pass's flag, then select the marked rows
                        String strQry = m_props.getProperty("update.retrythread.pushq");
                        strQry = strQry.replaceAll("\\$\\(flag\\)", (nFlag + ""));
                        strQry = strQry.replaceAll("\\$\\(now\\)", now);
                        // The id string from the ESME manager is placed into the SQL text as it
                        // is.
                        strQry = strQry.replaceAll("\\$\\(liveesmeids\\)", liveEsmes);

                        Statement stmt = null;
                        ResultSet rs = null;                        
                        Connection m_Con = null;
                        try {
                            m_Con = this.getConnection();
                            if (m_Con != null) {
                                stmt = m_Con.createStatement();
                                int iRows = stmt.executeUpdate(strQry);
                                logger4jDebug(true, "[ " + now + " : " + pushQ.getQname() + " ,updated records : " + iRows + "]");

                                if (iRows > 0) {
                                    strQry = m_props.getProperty("select.retrythread.pushq");
                                    strQry = strQry.replaceAll("\\$\\(flag\\)", (nFlag + ""));
                                    strQry = strQry.replaceAll("\\$\\(now\\)", now);
                                    rs = stmt.executeQuery(strQry);
                                    while (rs.next()) {
                                        addToPushMQ(rs);
                                    }
                                    rs.close();
                                }
                            }
                        } catch (Exception ex) {
                            m_logger.logMessage(1, "Exception in getSubmitMessages() : " + ex);
                        } finally {
                            DBConnector.releaseDBResources(rs, stmt, null, m_Con);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            m_logger.logMessage(1, "failed fetching messaged from retry_pushQ | Exception :" + ex.toString());
            ex.printStackTrace();            
        }        
    }
}
