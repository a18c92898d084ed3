/*
 * Pulls mobile-originated SMS and USSD messages for one pull queue, either from QManager or by
 * claiming database rows, and routes each one to the application its keyword names. After the
 * constructor and init, startPull runs the loop in run, which fetches batches with
 * getDeliverMessages, throttles with checkTPS and passes each message to OnMessage. OnMessage and
 * validateKeywordStatus choose a default reply, a cancellation or routeToApplication, which either
 * queues an HTTP request in the shared HTTPBox, answered later in httpResult, or calls the handler
 * at once. Replies leave through addToPushQueue, failures through setForRetry or cancelMessage,
 * and outcomes are logged through logMessageRoute.
 */
package valrivik.mq;

import com.imi.perfcounters.PerfIncrement;
import com.imi.perfcounters.PerfRegistry;

import imi.nio.http.HTTPBox;
import imi.nio.http.HTTPClient;
import imi.nio.http.HTTPResponse;
import imi.nio.http.HTTPResultListener;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.app.Application;
import messaging.common.Address;
import messaging.common.BlockingQueue;
import messaging.common.DBConnector;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.common.MessageHandler;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import valrivik.dlvr.handlers.UpdateThread;
import messaging.exception.GWException;
import messaging.logger.Logger;
import messaging.manager.Queue;
import messaging.network.Operator;
import messaging.router.Keyword;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandler;
import valrivik.mo.MOESMEManager;
import valrivik.mo.MORouterManager;
import valrivik.router.IApplicationHandler;

/**
 * Runs as its own thread and is also the result listener for the HTTP clients it queues, so
 * httpResult uses the same routers, handler, loggers and counters that the pull loop uses.
 */
public class SMSPullThread extends Thread
	implements HTTPResultListener {

	MORouterManager m_objRouter = null;
	MOESMEManager m_ESMEManager = null;
	Properties m_props = null;
	GWAlerts m_AlertObj = null;
	Logger4j m_Logger4j = null;
	MessageHandler m_objHandler = null;
	/**
	 * Epoch second of the latest database fetch; getDeliverMessages adds m_nTrip to it to form the
	 * flag stamped on the rows it claims.
	 */
	long m_lFlag = System.currentTimeMillis()/1000;
	/**
	 * Wraps from 999 back to 0 and is bumped on each database fetch, so two fetches within the
	 * same second still get different flags.
	 */
	int m_nTrip = 0;
	/**
	 * Holds the queued HTTP requests; init sets its in-process limit and routeToApplication waits
	 * while its pending count reaches m_nMaxPending.
	 */
	HTTPBox m_Box = new HTTPBox();
	Logger m_Logger = new Logger();
	/**
	 * Receives the insert text built by the route-logging methods; init gives this queue to
	 * m_ReportThread.
	 */
	BlockingQueue m_qReportQ = new BlockingQueue();
	UpdateThread m_ReportThread = new UpdateThread();
	/**
	 * Defaults used only until init reads mo.pullq.<queue>.maxpending and .maxprocessing; the
	 * processing limit falls back to the pending one.
	 */
	int m_nMaxPending = 64, m_nMaxProcessing = 64;
	/**
	 * Set to 1 by run while it loops and to 2 once it leaves the loop; 0 before start and after
	 * stopPull.
	 */
	int m_nState = 0;
	String strPullQ, strInstance;
	/**
	 * Retry queue name used in MQ mode; retryMessage upper-cases it at every use.
	 */
	String strRetryQname = "RETRY_PULLQ";
	/**
	 * bMQEnableFlag selects QManager over the database for fetching, pushing and retrying; init
	 * sets it from mq.enable.pullq.
	 */
	boolean bMQEnableFlag = true, bLogger4j = false;
	/**
	 * When set, SMS route records go to Logger.logMessageTable instead of being built as insert
	 * text for the report queue.
	 */
	boolean m_bLoggerDRprocessing = false;
	QManager objQManager = null;
	String strLogIP = "";
	/**
	 * Replaced in init by log.server.port, falling back to 6009; the perf registry reuses it with
	 * strLogIP.
	 */
	int nPort = 6010;
	int m_nPerfInterval = 1;
	/**
	 * bIsDBMSSql switches addToBufferN to N-prefixed literals; bCResponseEnable makes a disabled
	 * service answer the sender with "Invalid Keyword".
	 */
	boolean bIsDBMSSql = false, bCResponseEnable = false;
	/**
	 * When on, every logged route is also sent as a caret-separated record to strBIQname for SMS
	 * or strBIUssdQname for USSD.
	 */
	boolean  m_bBIFeedEnable = false;
	String strBIQname = "BIREPORT_MO";
	String strBIUssdQname = "BIREPORT_USSD";

	/**
	 * 
	 * @param q Queue
	 * @param router MORouterManager
	 * @param mgr MOESMEManager
	 * @param objQMgr QManager
	 * @param instance String
	 */
	public SMSPullThread(Queue q, MORouterManager router, MOESMEManager mgr, QManager objQMgr, String instance) {
		// Only the queue name is kept from q; it names the log stream, the perf counters and the
		// mo.pullq.* properties read in init.
		strPullQ = q.getQname();
		m_objRouter = router;
		m_ESMEManager = mgr;
		objQManager = objQMgr;
		strInstance = instance;
	}

	/**
	 *
	 * @param props Properties
	 * @param log4jEnable boolean
	 * @return boolean
	 */
	public boolean init(Properties props, boolean log4jEnable) {
		// The logger is set up first so each later failure inside init can be reported through it.
		strLogIP = props.getProperty("log.server.ip", "127.0.0.1");
		nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
		m_Logger.init(strLogIP, nPort, strPullQ.toUpperCase());
		GWUtil.setDebugLogger(m_Logger, props);
		m_props = props;
		// gateway.tps sets the per-second cap enforced by verifyTPS; a value of 0 or less makes
		// run skip throttling.
		m_nMaxMsgs = GWUtil.intVal(props.getProperty("gateway.tps"), m_nMaxMsgs);
		m_bLoggerDRprocessing = GWUtil.intVal(props.getProperty("mo.loggerdr.processing"), 0) == 1;
		bLogger4j = log4jEnable;
		if(bLogger4j) {
			String strLogger4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
			if(strLogger4jXML != null && strLogger4jXML.length() > 0) {
				m_Logger4j = new Logger4j(strLogger4jXML, SMSPullThread.class);
			}
		}
		int iEnable = GWUtil.intVal(props.getProperty("mq.enable.pullq"), 0);
		bMQEnableFlag = iEnable == 1;
		try {
			// The pull queue is opened for receiving only in MQ mode; a false result or an
			// exception fails init before the handler, the HTTP box or the report thread are set
			// up.
			if(bMQEnableFlag && !objQManager.initializeQueue(strPullQ, QManager.RECEIVE_MODE, 1000)) {
				System.out.println("QManager initialize Q is failed :" + strPullQ);
				return false;
			}
		} catch(Exception e) {
			m_Logger.logMessage(8, "QManager initialize Q is failed :" + strPullQ);
			return false;
		}
		//BI Feed Configuration
		m_bBIFeedEnable = props.getProperty("mo.bifeed.enable", "0").equalsIgnoreCase("1");
		// A JVM system property, when present, overrides the file setting in either direction.
		if(System.getProperty("mo.bifeed.enable") != null) {
			m_bBIFeedEnable = System.getProperty("mo.bifeed.enable").equalsIgnoreCase("1");
		}
		strBIQname = props.getProperty("bimo.qname", strBIQname);
		strBIUssdQname = props.getProperty("biussd.qname", strBIUssdQname);
		
		// The handler is needed later to split Unicode and long text replies into several submits.
		m_objHandler = MessageHandler.createInstance(props);
		if(m_objHandler == null) {
			m_Logger.logMessage(8, "MessageHandler initialize failed :" + strPullQ);
			return false;
		}
		iEnable = GWUtil.intVal(props.getProperty("gateway.database", "0"), 0);
		// Only the value 4 turns on bIsDBMSSql; any other value leaves plain quoted literals in
		// the built SQL text.
		bIsDBMSSql = iEnable == 4;
		iEnable = GWUtil.intVal(props.getProperty("cancel.response.enable", "0"), 0);
		bCResponseEnable = iEnable == 1;
		m_nPerfInterval = GWUtil.intVal(props.getProperty("pref.counter.interval"), m_nPerfInterval);
		m_nMaxPending = GWUtil.intVal(props.getProperty("mo.pullq." + strPullQ +".maxpending"), 64);
		// With neither property set both limits are 64; with only maxpending set to 20, both
		// become 20.
		m_nMaxProcessing = GWUtil.intVal(props.getProperty("mo.pullq." + strPullQ + ".maxprocessing"), m_nMaxPending);
		m_Box.init();
		m_Box.setMaxInProcess(m_nMaxProcessing);
		m_AlertObj = GWAlerts.getInstance(props);
		// The report thread must run before any message is routed, since every route log is queued
		// to it; if its init fails an alert is raised and init returns false.
		if(m_ReportThread.init(props, m_qReportQ, m_AlertObj, "MessageRoute")) {
			m_ReportThread.setName("MessageRoute");
			m_ReportThread.startProcess();
		} else {
			m_AlertObj.generateAlert("201201",
									 "SMSPullThread", strPullQ, 0, 5, "DlvrReport Init() Failed.");
			return false; 
		}
		// Counters are registered last because the BI counters exist only when m_bBIFeedEnable,
		// read above, is on.
		initPerfCounters();
		return true;
	}

	/**
	 * Returns null when no connection can be had; callers then fail on first use and their
	 * exception handlers report it.
	 */
	private Connection getConnection() {
		try {
			return DBConnector.getQueuesConnection();
		} catch(Exception ex) {
			m_Logger.logMessage(1,"Could not connect to gateway_queues database. Exception :" + ex.toString());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes to log4j only when it was enabled and init built a logger from the configured XML
	 * path; bPrint also echoes to standard output.
	 */
	private void logger4jDebug(boolean bPrint, String strContent) {
		if(bLogger4j && m_Logger4j != null)
			m_Logger4j.logDebug(strContent);
		if(bPrint)
			System.out.println("[DEBUG] " + strContent);
	}

	/**
	 * to start this process thread
	 *
	 */
	public void startPull() {
		// Starts only from state 0; run itself moves the state to 1.
		if(m_nState == 0) {
			start();
		}
	}

	/**
	 * to stop this process thread
	 */
	public void stopPull() {
		// Acts only on a started thread; leaving m_nState at 0 makes the test in run fail on its
		// next pass, after the current batch, and run then sets it to 2.
		if(m_nState != 0) {
			m_nState = 2;
			m_nState = 0;
		}
	}
	//=====================================================================
	//Throttling Control
	//=====================================================================
	int m_nMaxMsgs = 700; //By default this value
	/**
	 * Epoch second being counted and the millisecond it began; verifyTPS and checkTPS both update
	 * them.
	 */
	long m_nFlaggedSecond = 0, m_nLastFlag = 0;
	/**
	 * Messages admitted in the flagged second, where the first message of a new second counts as
	 * 1.
	 */
	int m_nMsgCount = 1;
	Object objSyncTPS = new Object();

	/**
	 * Returns 0 to admit a message or the milliseconds left in the current second. With m_nMaxMsgs
	 * 700, the first call in a second sets the count to 1 and calls 2 to 700 raise it to 700, so
	 * call 701 at a clock reading ending in 678 ms returns 1000 - 678 = 322.
	 */
	long verifyTPS() {
		synchronized(objSyncTPS) {
			long lCurMillis = System.currentTimeMillis();
			if(lCurMillis/1000 != m_nFlaggedSecond) {
				//New Second has arrived.
				m_nFlaggedSecond = lCurMillis/1000;
				m_nLastFlag = lCurMillis;
				m_nMsgCount = 1;
			} else {
				//within same second, limit session using values
				if(m_nMsgCount >= m_nMaxMsgs) {
					// The delay ends exactly at the next second boundary, when the count restarts.
					return 1000 - (lCurMillis%1000);
				} else {
					m_nMsgCount++;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns true when the message may go now or after sleeping; false only when a delay is
	 * needed and bSleep is off. run passes true, so it sleeps and never drops.
	 */
	boolean checkTPS(boolean bCounter, boolean bSleep) {
		long lCurMillis = System.currentTimeMillis();
		long nControlDelay = verifyTPS();
		if(nControlDelay == 0) {
			return true;
		}
		//Use this when need to log and wait
		if(bSleep) {
			try {
				Thread.sleep(nControlDelay);
			} catch(Exception ex) {}
			//recheck
			lCurMillis = System.currentTimeMillis();
			// The sleep ends at or after the boundary, so this normally moves the flag to the new
			// second outside verifyTPS's lock.
			if(lCurMillis/1000 != m_nFlaggedSecond) {
				//New Second has arrived.
				m_nFlaggedSecond = lCurMillis/1000;
				m_nLastFlag = lCurMillis;
			}
			// The waiting message is counted as the first of the new second, so the next verifyTPS
			// call sees the same second and continues from 1.
			m_nMsgCount = 1;
			return true;
		}
		//===== When need to log and drop
		return false;
	}
	/**
	 * listens to the events and takes the necessary actions as per it
	 */
	@Override
	public void run() {
		// Runs until stopPull or an interrupt; state 2 marks that the loop has ended.
		m_nState = 1;
		long lLastMsgSent=System.currentTimeMillis();
		DeliverMessage[] msg = null;
		while(m_nState ==1) {
			try {
				msg = getDeliverMessages();
				if(msg == null || msg.length == 0) {
					//No messages retrive from pull q
					try {
						// Seconds since the last non-empty batch; the message prints when that
						// value is a whole multiple of 60, such as 60 or 120, and each idle pass
						// sleeps one second.
						long lTimeElapsed=(System.currentTimeMillis()-lLastMsgSent)/1000;
						if(lTimeElapsed > 0 && (lTimeElapsed %60) == 0)
							m_Logger.print("No Message Since "+ lTimeElapsed+" Seconds");
						// An interrupt during this idle sleep is the only way besides stopPull to
						// leave the loop.
						Thread.sleep(1000);
					} catch(InterruptedException iex) {
						break;
					}
					continue;
				}
				logger4jDebug(false, "Message picked from Queue:" + strPullQ + "|MessageCount:" + msg.length);
				for(int i = 0; i < msg.length; i++) {
					if(msg[i] == null) {
						continue;
					}
					// Throttling is applied per message, before OnMessage, and blocks this thread
					// instead of dropping anything.
					if(m_nMaxMsgs > 0)
						checkTPS(true, true);
					try {
						// Each message has its own catch, so one failure does not lose the rest of
						// the batch.
						OnMessage(msg[i]);
					} catch(Exception ex) {
						if(msg[i] != null) {
							m_Logger.logMessage(4, "OnMessage() Failed for TID : "
												+ msg[i].getTID() + ". Ex : " + ex);
							ex.printStackTrace();
						}
					}
				}
				// Only a non-empty batch resets the idle clock behind the no-message log.
				lLastMsgSent=System.currentTimeMillis();
			} catch(Exception ex) {
				m_Logger.logMessage(4, "run() exception raised. Ex : " + ex);
			}
		}
		m_nState = 2;
	}

	/**
	 *
	 * @return DeliverMessage
	 */
	DeliverMessage[] getDeliverMessages() {
		//Fetch the pending messages from DB or MQ
		try {
			// Database mode first stamps pending rows with a fresh flag using the
			// update.mqpullthread.pullq template, then reads back the stamped rows with
			// select.mqpullthread.pullq.
			if(bMQEnableFlag == false) {
				String now = GWUtil.now(true);
				m_lFlag = System.currentTimeMillis()/1000;
				m_nTrip++;
				m_nTrip = m_nTrip % 1000;
				// With m_lFlag 5000 and m_nTrip moving from 998 to 999, the flag is 5999; on the
				// next fetch the trip wraps to 0.
				long nFlag = (m_lFlag + m_nTrip);
				//Verify and run Updater Flag to check if other Processes are handling
				String strQry = m_props.getProperty("update.mqpullthread.pullq");
				// The $(pullqueue), $(flag) and $(now) placeholders are filled by regex
				// replacement; a missing property gives null here and the outer catch returns
				// null.
				strQry = strQry.replaceAll("\\$\\(pullqueue\\)", strPullQ);
				strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);
				Statement stmt = null;
				ResultSet rs = null;
				Connection m_Conn = null;
				try {
					m_Conn = getConnection();
					stmt = m_Conn.createStatement();
					int iRows = stmt.executeUpdate(strQry);
					// If the update stamped no rows nothing is claimed under this flag, so the
					// select is skipped.
					if(iRows <= 0) return null;
					//retrive messages to be processed
					strQry = m_props.getProperty("select.mqpullthread.pullq");
					strQry = strQry.replaceAll("\\$\\(pullqueue\\)", strPullQ);
					strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
					strQry = strQry.replaceAll("\\$\\(now\\)", now);
					// The same queue, flag and time are substituted into the select so it can pick
					// out the rows the update just stamped.
					rs = stmt.executeQuery(strQry);
					ArrayList list = new ArrayList();
					while(rs.next()) {
						DeliverMessage msg = formMessage(rs);
						if(msg == null) {
							m_Logger.logMessage(1, "DB Messages() : formMessage() failed for msg [NULL]");
							continue;
						}
						list.add(msg);
					}
					// toArray fills the given one-slot array when the list is empty and sets that
					// slot to null, so an empty result comes back as a one-element array; run
					// skips the null entry.
					return (DeliverMessage[])list.toArray(new DeliverMessage[1]);
				} catch(SQLException sqlex) {
					// Only SQL errors raise this alert; the loop in run falls through to the final
					// return null and retries on its next pass.
					m_AlertObj.generateAlert("201202",
											 "SMSMOMonitor", strPullQ.toUpperCase(), 2, 4,
											 "DB Query Failed: Check if DB Down. Ex: " + sqlex.getMessage());
					m_Logger.logMessage(1,"DB Query Failed: Check if DB Down. Ex: " + sqlex);
				} finally {
					// Result set, statement and connection are released whether the fetch
					// succeeded or not.
					DBConnector.releaseDBResources(rs, stmt, null, m_Conn);
				}
			} else {
				try {
					// Fetching the Object[] from the Queue.Convert it into DeliverMessage[]
					Object[] objList=objQManager.receive(strPullQ);
					// Every received object must be a DeliverMessage; a different type makes
					// copyOf throw, which is caught below and returns null.
					return (objList != null) ? Arrays.copyOf(objList,objList.length, DeliverMessage[].class) : null;
				} catch(Exception ex) {
					m_Logger.logMessage(1, "failed fetching messages from MQ "+strPullQ+" ex :" + ex);
					m_AlertObj.generateSessionAlert("201202", "SMSMOMonitor","FORMMESSAGE", 1,3, "Exception in getDeliverMessages():" + ex);
					return null;
				}
			}
		} catch(Exception ex){
			// Catches failures outside the SQL catch, such as a missing query property or a null
			// connection.
			m_Logger.logMessage(1, "failed fetching messages from DB ex :" + ex);
			m_AlertObj.generateSessionAlert("201202", "SMSMOMonitor","FORMMESSAGE", 1,3, "Exception in getDeliverMessages():" + ex);
			return null;
		}
		return null;
	}

	/**
	 *
	 * @param rs ResultSet
	 * @return DeliverMessage
	 */
	DeliverMessage formMessage(ResultSet rs) {
		// Maps one pulled row to a message; any column error is logged and yields null, which the
		// caller skips.
		if(rs != null) {
			try {
				DeliverMessage msg = new DeliverMessage();
				ShortMessage sms = new ShortMessage();
				msg.setShortMessage(sms);
				// Numbering type and plan columns are parsed as integers, with 0 when empty or not
				// numeric.
				sms.setSource(new Address(rs.getString("origin"),
							  GWUtil.intVal(rs.getString("ston"),0),
							  GWUtil.intVal(rs.getString("snpi"),0)));
				sms.setDestination(new Address(rs.getString("destination"),
								   GWUtil.intVal(rs.getString("dton"),0),
								   GWUtil.intVal(rs.getString("dnpi"),0)));
				sms.setDCS(GWUtil.intVal(rs.getString("dcs"),0));
				sms.setExtraParams(rs.getString("extra_params"));
				msg.setESMEId(rs.getInt("esme_id"));
				msg.setServiceId(rs.getString("service_id"));
				msg.setTID(rs.getString("trans_id"));
				msg.setTimestamp(rs.getString("datetime"));
				msg.setStartTime(rs.getString("start_time"));
				msg.setRetryCount(rs.getInt("retry_count"));
				String strMsg = rs.getString("msg");
				// Text and Unicode DCS keep the column as the message text.
				if(sms.isTextDCS() || sms.isUnicode()) {
					sms.setMessage(strMsg);
				} else {
					//In the case of Binary String. first is UDH
					int nPos = strMsg.indexOf(",");
					// Binary content is stored as "UDH,data": a value "x,y,z" gives UDH "x" and
					// data "y,z", since only the first comma splits; without a comma the whole
					// value becomes the message.
					if(nPos != -1) {
						sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
					} else sms.setMessage(strMsg);
				}
				return msg;
			} catch(Exception ex) {
				m_Logger.logMessage(1, "formmessage() failed for DB ex :" + ex);
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 *
	 * @return MOESMEManager
	 */
	public MOESMEManager getESMEManager() {
		return m_ESMEManager;
	}

	/**
	 *
	 * @param obj DeliverMessage
	 */
	public void OnMessage(DeliverMessage obj) {
		DeliverMessage objDlvMsg = obj;
		ShortMessage objDlvSMS = objDlvMsg.getShortMessage();
		//Identify the ESME Information
		ESMEInfo info = m_ESMEManager.getEsmeInfo(objDlvMsg.getESMEId());
		// An ESME missing from the active list may still be known as stopped; messages for a
		// stopped ESME are still processed.
		if(info == null) {
			// if info null check whether info is disabled or non existing
			info = m_ESMEManager.getStoppedESMEInfo(objDlvMsg.getESMEId());
			// Neither list knows the id: the message is cancelled with null info, which
			// cancelMessage counts as an SMS failure, and an alert is keyed by queue and ESME id.
			if(info == null) { 
				cancelMessage(info, objDlvMsg, "ESMEInfo not available.ESME Doesnot Exist/Disabled. ESME Id : "
						+objDlvMsg.getESMEId(),"HTTP", "-1");
				m_AlertObj.generateSessionAlert("201202", "SMSMOMonitor", 
						strPullQ.toUpperCase() + "-" + objDlvMsg.getESMEId(), 1, 3, "ESMEInfo not available.ESME Doesnot Exist/Disabled. ESME Id : " +objDlvMsg.getESMEId());
				return;
			}
		}
		// Channel type 1 is counted as SMS; any other type as USSD.
		if(info.getChanneltype() == 1) SmsAppReq.increment();
		else UssdAppReq.increment();

		// Reply with the ESME's default message when one is configured
		if(info.getDefaultMessage() != null && info.getDefaultMessage().length() > 0) {
			String strResp = info.getDefaultMessage();
			SubmitMessage sMsg = new SubmitMessage();
			// The reply copies the incoming message and swaps source and destination so it goes
			// back to the sender.
			ShortMessage objSMS = objDlvSMS.createCopy();
			objSMS.setDestination(objDlvSMS.getSource().createCopy());
			objSMS.setSource(objDlvSMS.getDestination().createCopy());
			objSMS.setMessage(strResp);
			sMsg.setServiceId(info.getServiceId());
			sMsg.setShortMessage(objSMS);
			sMsg.setESMEId(objDlvMsg.getESMEId());
			// Default-message replies skip routing and keyword checks entirely for this ESME.
			addToPushQueue(info, sMsg);
			m_Logger.logAppSubmit(objDlvMsg, strResp, 0);
			logMessageRoute(info, "::DEFAULTMSG::", objDlvMsg, 0);
			if(info.getChanneltype() == 1) SmsAppRes.increment();
			else UssdAppRes.increment();

			// The route is logged with the fixed marker and result 0 before returning, so such
			// messages still reach the report and BI feeds.
			return;
		}
		try {
			// A result of 0 means a keyword matched and was stored on the message for
			// validateKeywordStatus; any other value cancels the message and raises an alert
			// carrying that value.
			int nRetVal = m_objRouter.doRouting(objDlvMsg, info, info.getOperatorId(), 3);
			if(nRetVal == 0) {
				// The match time is kept as x_momatched for the status record written by
				// logMsgStatus.
				objDlvSMS.setExtraParam("x_momatched", GWUtil.now(true)); //log these for matched messages
				//Verify the Keyword Status and if it is Testing, then check if the Source is WhiteListed
				validateKeywordStatus(objDlvMsg, info);
			} else {
				//Unable to do routing
				appRoutingFail.increment();
				// The routing-fail counter rises only for a non-zero result, not when doRouting
				// throws.
				cancelMessage(info, objDlvMsg, "Routing Not Found: doRouting() => " + nRetVal, "HTTP", "-1");
				m_AlertObj.generateSessionAlert("201202", "SMSMOMonitor", "ESMEID:" +objDlvMsg.getESMEId(), 1, 3, "doRouting() => " + nRetVal+" for esmeid :"+objDlvMsg.getESMEId());
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A routing exception cancels the message without an alert.
			cancelMessage(info, objDlvMsg, "doRouting() failed => " + e.getMessage(), "HTTP", "-1");
		}
	}

	/**
	 *
	 * @param objDlvMsg DeliverMessage
	 * @param info ESMEInfo
	 */
	void validateKeywordStatus(DeliverMessage objDlvMsg, ESMEInfo info) {
		ShortMessage objDlvSMS = objDlvMsg.getShortMessage();
		// A message with no keyword object passes through here with no cancel and no log.
		Keyword objKey = objDlvMsg.getKeywordObj();
		long lCurrTime = System.currentTimeMillis()/1000;
		// The keyword's service id replaces the message's before any check, so every later log and
		// reply carries it.
		if(objKey != null) {
			objDlvMsg.setServiceId("" + objKey.getServiceId());
			// validates keywordlifetime status.
			if(objKey.isKeylifeTimeEnable() && lCurrTime > objKey.getKeylifeTimeInLog()) {
				// Keyword lifetime is compared in epoch seconds; only keywords with lifetime
				// enabled can expire here.
				cancelMessage(info, objDlvMsg, "[SRVC :" + objKey.getServiceId() + ", KEYWORD :" +
							  objKey.getKeyword() + "] expired ", "HTTP", "-1");
				return;
			}
			Application objApp = objKey.getApplicationObj();
			// if service is disabled, cancel this message.
			if(m_objRouter.isSrvcInActive(GWUtil.intVal(objApp.getServiceId(),0))) {
				// A disabled service cancels the message before the whitelist and keyword-status
				// checks run.
				cancelMessage(info, objDlvMsg, "Service [ " + objApp.getServiceId() +
							  " ] disabled ", "HTTP", "-1");
				// The optional reply is sent from the receiving number back to the sender, using
				// the application's service id.
				if(bCResponseEnable) {
					String strResp = "Invalid Keyword";
					SubmitMessage sMsg = new SubmitMessage();
					ShortMessage objSMS = objDlvSMS.createCopy();
					objSMS.setDestination(objDlvSMS.getSource().createCopy());
					objSMS.setSource(objDlvSMS.getDestination().createCopy());
					objSMS.setMessage(strResp);
					sMsg.setServiceId("" + GWUtil.intVal(objApp.getServiceId(), 0));
					sMsg.setShortMessage(objSMS);
					sMsg.setESMEId(objDlvMsg.getESMEId());
					//Bind type 1 replies through the alternate ESME
					if(info.getBindType() == 1 && info.getAlternateESMEs() != null) {
						// The alternate ESME value is parsed as one number; a non-numeric value
						// keeps the incoming ESME id.
						sMsg.setESMEId(GWUtil.intVal(info.getAlternateESMEs(), objDlvMsg.getESMEId()));
						info = m_ESMEManager.getEsmeInfo(sMsg.getESMEId());
					}
					// info is null here only when the alternate ESME lookup found nothing; the
					// reply is then dropped with a cancel log.
					if(info == null) {
						cancelMessage(info, objDlvMsg, "No Esme Found : [" + sMsg.getESMEId() + "] ", "HTTP", "-1");
						return;
					}
					addToPushQueue(info, sMsg);
				}
				return;
			}
			//Check for MSISDN WhiteList
			String strSource = objDlvSMS.getSource().getAddressValue();
			// Service status 2 requires the sender to be whitelisted for the service, whatever the
			// keyword's own status is.
			int nSrvcStatus = m_objRouter.getSerivceStatus(objDlvMsg, objKey.getServiceId());
			if(nSrvcStatus != -1 && nSrvcStatus == 2 &&
					!m_objRouter.isMsisdnAllowed(objKey.getServiceId(), strSource)) {
				cancelMessage(info, objDlvMsg, "MSISDN Not whitelisted for Service [" + objApp.getServiceId() + "]", "HTTP", "-1");
				return;
			}
			// Keyword status 1 routes directly, 2 routes only whitelisted senders, 3 cancels, and
			// any other value falls through to the cancel below.
			switch(objKey.getStatus()) {
				case 1:
					// If keyword status is active, route the message to the application handler
					routeToApplication(objDlvMsg, info, objApp);
					return;
				// The request text is marked as testing before the whitelist check, so both the
				// routed and the cancelled outcome carry that marker.
				case 2:
					// If keyword status is testing, validate the sourceaddress is in whitelist for application
					objDlvMsg.setRequestMsg("KEYWORD-STATUS : TESTING");
					//Check for the MSISDN is Allowed, then Route to APPLICATION
					String strSrc = objDlvSMS.getSource().getAddressValue();
					if(m_objRouter.isMsisdnAllowed(objKey.getServiceId(), strSrc)) {
						routeToApplication(objDlvMsg, info, objApp);
						return;
					}
					cancelMessage(info, objDlvMsg, strSrc + ", MSISDN Not whitelisted for Service : " + objKey.getServiceId(), "HTTP", "-1");
					return;
				case 3:
					objDlvMsg.setRequestMsg("KEYWORD-STATUS : DESABLE");
					cancelMessage(info, objDlvMsg, "Keyword [ " + objKey.getKeyword() + " ] disabled ", "HTTP", "-1");
					return;
			}
			// Reached only for a status outside 1 to 3.
			cancelMessage(info, objDlvMsg, "Unknown keyword status " + objKey.getStatus(), "HTTP", "-1");
		}
	}

	/**
	 *
	 * @param objApp Application
	 * @param objDlvMsg DeliverMessage
	 * @param info ESMEInfo
	 * @return int
	 */
	public int appRouting(Application objApp, DeliverMessage objDlvMsg, ESMEInfo info) {
		ShortMessage objDlvSMS = objDlvMsg.getShortMessage();
		// Application type 1 answers with fixed text and type 3 hands the message to a queue; both
		// return 0, while any other type returns -1 so routeToApplication uses the application
		// handler.
		if(objApp.getApplicationType() == 1) {
			//Need to Submit this Message
			String strResp = objApp.getMOUrl();
			// For type 1 the MO URL field holds the reply text sent back to the sender.
			SubmitMessage sMsg = new SubmitMessage();
			ShortMessage objSMS = objDlvSMS.createCopy();
			objSMS.setDestination(objDlvSMS.getSource().createCopy());
			objSMS.setSource(objDlvSMS.getDestination().createCopy());
			objSMS.setMessage(strResp);
			sMsg.setServiceId(info.getServiceId());
			// The ESME's service id wins; the application's is used only when the ESME has none.
			if(sMsg.getServiceId() == null || sMsg.getServiceId().length() == 0) {
				sMsg.setServiceId(objApp.getServiceId());
			}
			sMsg.setShortMessage(objSMS);
			sMsg.setESMEId(objDlvMsg.getESMEId());
			// x_appid on the reply lets the push side tell which application produced it.
			objSMS.setExtraParam("x_appid", "" + objApp.getAppId());
			addToPushQueue(info, sMsg);
			m_Logger.logAppSubmit(objDlvMsg, "[DEFAULTMSG] " + strResp, 0);
			objDlvMsg.getShortMessage().setExtraParam("x_modispatch", GWUtil.now(true));
			logMessageRoute(info, "::DEFAULTMSG [APP]::", objDlvMsg, 0);
			if(info.getChanneltype() == 1) SmsAppRes.increment();
			else UssdAppRes.increment();

			return 0;
		}
		if(objApp.getApplicationType() == 3) {
			// Type 3 names its target queue in getDestQueue and an id in the MO URL field,
			// recorded as x_ftpid, with -1 when not numeric.
			String strFtpOutQueue = objApp.getDestQueue();
			objDlvSMS.setExtraParam("x_appid",
					String.valueOf(objDlvMsg.getKeywordObj().getAppId()));
			objDlvSMS.setExtraParam("x_ftpid",
					String.valueOf(GWUtil.intVal(objApp.getMOUrl(), -1)));
			boolean bFailed = false;
			String strDesc = null;
			// The queue is opened for sending on first use and later found already initialized;
			// insert returns 0 on success.
			try {
				//log the MO message to MQ.
				if(!objQManager.isQinitialized(strFtpOutQueue)
						&& !objQManager.initializeQueue(strFtpOutQueue, QManager.SEND_MODE, 1000)) {
					strDesc = "initialize Q is failed : " + strFtpOutQueue + ", " + objDlvMsg.getTID();
					bFailed = true;
				}
				if(objQManager.insert(strFtpOutQueue,objDlvMsg) != 0) {
					strDesc = "insert to Q is failed : " + strFtpOutQueue+ ", " + objDlvMsg.getTID();
					bFailed = true;
				}
				objDlvMsg.getShortMessage().setExtraParam("x_modispatch", GWUtil.now(true));
			} catch(Exception ex) {
				strDesc = "Qmanager is failed to insert into " + strFtpOutQueue + ", ex : " + ex.getMessage();
				bFailed = true;
			} finally {
				// A failure cancels the message and still returns 0, so the caller does not route
				// it again through the handler.
				if(bFailed) {
					cancelMessage(info, objDlvMsg, "[FTP-MO] " + strDesc, "0", "-1");
					return 0;
				}
			}
			m_Logger.logAppSubmit(objDlvMsg, "[FTPROUTING] " + objApp.getMOUrl(), 0);
			logMessageRoute(info, "::FTPROUTING::", objDlvMsg, 0);
			if(info.getChanneltype() == 1) SmsAppRes.increment();
			else UssdAppRes.increment();

			return 0; // Success
		}
		// Any application type other than 1 or 3.
		return -1;
	}
	/**
	 *
	 * @param objDlvMsg DeliverMessage
	 * @param info ESMEInfo
	 * @param objApp Application
	 * @return int
	 */
	int routeToApplication(DeliverMessage objDlvMsg, ESMEInfo info, Application objApp) {
		try {
			// A 0 from appRouting means a type 1 or type 3 application already handled the
			// message.
			int iResult = appRouting(objApp, objDlvMsg, info);
			if(iResult == 0) {
				return 0;
			}

			Keyword objKey = objDlvMsg.getKeywordObj();
			// Alerts are keyed by service id and keyword so repeats for one keyword share a key.
			String strAlertKey = objDlvMsg.getServiceId() + "_" + objKey.getKeyword();
			//need to route this to Application
			ShortMessage objDlvSMS = objDlvMsg.getShortMessage();
			IApplicationHandler appHdlr = m_objRouter.getApplicationHandler(objApp.getAppHandler(), true);
			// Session tracking is set up only for SMS channels whose keyword has sessions enabled.
			if(objKey.isSessionEnabled() && info.getChanneltype() == 1) {
				String strUser = objDlvSMS.getSource().getAddressValue();
				m_objRouter.setUserInfo(objDlvSMS, strUser, info.getChanneltype(),
										info.getOperatorId(), info.getShortCode(objDlvSMS.getDestination()),
										objKey.getKeyword(), objKey.getSessionValue(), false);
			}
			logger4jDebug(false, objDlvMsg.getTID()+"|"+objDlvMsg.getESMEId()+"|serviceId:"+objApp.getServiceId()+"|KW:"+objKey.getKeyword()+"|Appid:"+objKey.getAppId()
						  + "|" + objDlvMsg.getShortMessage().getMessage());
			// The handler decides whether this message goes through the asynchronous HTTP box or
			// is processed inline below.
			if(appHdlr.IsHTTPBoxSupported(info, objDlvMsg)) {
				//Set the OperInfo
				Operator oper = m_ESMEManager.getOperatorInfo(info.getOperatorName());
				if(oper != null)
					objDlvMsg.setOperatorObj(oper);
				HTTPClient client = new HTTPClient();
				try {
					// setupClient fills the client; 0 means ready to queue, any other value
					// cancels with that code.
					int iRetVal = appHdlr.setupClient(info, client, objDlvMsg);
					if(iRetVal == 0) {
						//Inserted to HTTP BOX
						client.setAttachment(objDlvMsg);
						// The message is attached and this object registered so httpResult can
						// recover the message when the response arrives.
						client.addResultListener(this);
						int nFlag = 0;
						long lStartTime = 0;
						// Back-pressure: this thread polls every 100 ms while the box holds
						// m_nMaxPending or more pending requests, which also stalls pulling.
						while(m_Box.getPending() >= m_nMaxPending) {
							if(lStartTime == 0)
								lStartTime = System.currentTimeMillis();
							// Logs on polls 0, 200, 400 and so on, about every 20 seconds; the
							// first log carries no alert, and later ones raise one.
							if((nFlag % 200) == 0) {
								String strAlertMessage = "HTTPBox Full (" + m_Box.getProcssing() + " / " + m_nMaxProcessing
														 + ", pending : " + m_Box.getPending() + ") while adding transId :" +
														 objDlvMsg.getTID() + " waiting since " +
														 (System.currentTimeMillis() - lStartTime) + " ms";
								logger4jDebug(false, strAlertMessage);
								m_Logger.logMessage(4, strAlertMessage);
								if(nFlag != 0)
									m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strAlertKey, 1, 4, strAlertMessage);
							}
							nFlag++;
							try {
								Thread.sleep(100);
							} catch(InterruptedException ex) {
								m_Logger.logMessage(4, "HTTPbox waiting interupted for transid : " + objDlvMsg.getTID());
								break;
							}
						}
						// A non-zero nFlag means the box was full at least once, so the total wait
						// is logged.
						if(nFlag != 0) {
							m_Logger.logMessage(4, "HTTPBox Was Full (" + m_Box.getProcssing() + " / " + m_nMaxProcessing
												+ ", pending : " + m_Box.getPending() + ") Adding transId :" + objDlvMsg.getTID() +
												" took " + (System.currentTimeMillis() - lStartTime) + " ms");
						}
						// The start time is reset so it reflects when the request entered the box.
						objDlvMsg.setStartTime(GWUtil.now(true));
						// addRequest may still refuse; this retries every 100 ms until the box
						// accepts.
						while(!m_Box.addRequest(client)) {
							// incase add failed, we need to wait till we add successfully
							try {
								Thread.sleep(100);
								logger4jDebug(false, objDlvMsg.getTID()+"|"+objDlvMsg.getESMEId()+"|serviceId:"+objApp.getServiceId()+"|KW:"+objKey.getKeyword()+"|Appid:"+objKey.getAppId()
											  + "|HTTP Box Full looping to add to Box with sleep of 100 ms|" + objDlvMsg.getShortMessage().getMessage());
							} catch(InterruptedException ex) {
								cancelMessage(info, objDlvMsg, "Could not added to HTTP Box. Thread interrupted :" + ex.getMessage(), "HTTP", "");
							}
						}
						// Dispatch time is stamped once the request is queued and read later by
						// logMsgStatus.
						objDlvMsg.getShortMessage().setExtraParam("x_modispatch", GWUtil.now(true));
						logger4jDebug(false, objDlvMsg.getTID()+"|"+objDlvMsg.getESMEId()+"|serviceId:"+objApp.getServiceId()+"|KW:"+objKey.getKeyword()+"|Appid:"+objKey.getAppId()
									  + "|added to HTTP Box|" + objDlvMsg.getShortMessage().getMessage());
						return 0;
					} else {
						cancelMessage(info, objDlvMsg, "appHdlr.getHttpClient() returned Error Code : " + iRetVal, "HTTP", "");
					}
				} catch(GWException gwex) {
					// A GWException is treated as retryable and goes to setForRetry with its code;
					// any other exception cancels and raises an alert.
					setForRetry(info, objDlvMsg, "appHdlr HttpClient() : " + gwex.getMessage(), "HTTP", "" + gwex.getCode());
				} catch(Exception ex) {
					cancelMessage(info, objDlvMsg, "appHdlr.setupClient() Ex:" + ex.getMessage(), "HTTP", "");
					m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor",
													strAlertKey, 1,  4, "appHdlr.setupClient() Ex:" + ex.getMessage());
				}
			} else {
				//Process on the same thread itself
				try {
					// The dispatch time is stamped before process runs, since the reply is
					// produced on this thread.
					objDlvMsg.getShortMessage().setExtraParam("x_modispatch", GWUtil.now(true));
					// The handler's reply, if any, is pushed below; the response counter rises
					// even when there is no reply.
					SubmitMessage objSubmitMsg = appHdlr.process(info, objDlvMsg);
					if(info.getChanneltype() == 1) SmsAppRes.increment();
					else UssdAppRes.increment();
					if(objSubmitMsg != null) {
						ShortMessage objMsg = objSubmitMsg.getShortMessage();
						String strMessage = objMsg.getMessage();
						if(strMessage != null && strMessage.length() > 0) {

							int nValue = GWUtil.intVal(objSubmitMsg.getShortMessage().getExtraParam("X_USSD_CALLFLOW"), 0);
							int nCallFlowValue = GWUtil.intVal(objSubmitMsg.getShortMessage().getExtraParam("X_SMS_CALLFLOW"),0);
							// A reply is pushed only for SMS channels or when either call-flow
							// flag is 1; otherwise it is not sent from this path.
							if((nValue == 1) || (info.getChanneltype() == 1)||(nCallFlowValue == 1)) {

								int nCrossNW = GWUtil.intVal(objSubmitMsg.getShortMessage().getExtraParam("x_crossnw"), 0);
								// DCS 8 replies are split into Unicode parts here whatever the
								// ESME's protocol.
								if(objMsg.getDCS() == 8) {
									//Unicode Messages: Covert to Concatenated
									SubmitMessage[] submits = m_objHandler.getUnicodeMessages(objSubmitMsg);
									for(int i = 0; i < submits.length; i++) {
										SubmitMessage submitMessage = submits[i];
										addToPushQueue(info, submitMessage);
									}
								} else {
									// Text longer than 160 characters is split here, with 300
									// (6*50) passed to the splitter, only for DCS type 0 on a
									// non-HTTP ESME or when x_crossnw is 1; otherwise it goes out
									// whole.
									if(strMessage != null && strMessage.length() > 160) {
										if((ESMEInfo.getDCSType(objSubmitMsg.getShortMessage().getDCS()) == 0 && !info.getProtocol().equalsIgnoreCase("http")) || (nCrossNW == 1)) {
											//Text Based, Message Need to be Concatenated here itself
											SubmitMessage[] submits = m_objHandler.getConcatenatedTextMessages(objSubmitMsg, 6*50);
											for(int i = 0; i < submits.length; i++) {
												SubmitMessage submitMessage = submits[i];
												addToPushQueue(info, submitMessage);
											}
										} else {
											//Submitted whole
											addToPushQueue(info, objSubmitMsg);
										}
									} else {
										//Submit the Message
										addToPushQueue(info, objSubmitMsg);
									}
								}
							}
						}
					}
					// The route is logged only when processing did not throw; failures are logged
					// through cancelMessage or setForRetry.
					logMessageRoute(info, objDlvMsg, 0);
					logger4jDebug(false, objDlvMsg.getTID()+"|"+objDlvMsg.getESMEId()+"|serviceId:"+objApp.getServiceId()+"|KW:"+objKey.getKeyword()
								  +"|Appid:"+objKey.getAppId());
				} catch(GWException gwex) {
					setForRetry(info, objDlvMsg, "appHdlr process() retry :" + gwex.getMessage(), "HTTP", "" + gwex.getCode());
				} catch(Exception ex) {
					ex.printStackTrace();
					cancelMessage(info, objDlvMsg, "appHdlr.process() Ex:" + ex.getMessage(), "HTTP", "");
					m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strAlertKey, 1,  4, "appHdlr.process() Ex:" + ex.getMessage());
				}
			}
		} catch(Exception ex) {
			// Any failure outside the inner handlers, such as a missing keyword, cancels the
			// message and raises an alert keyed by the pull queue.
			cancelMessage(info, objDlvMsg, "routeToApplication() Ex:" + ex.getMessage(), "HTTP", "");
			m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strPullQ.toUpperCase(), 1,  3, "routeToApplication() Exception:" + ex);
		}
		return 0;
	}

	/**
	 * this method is used to do processing of the http Response
	 * @param client HTTPClient
	 */
	public void httpResult(HTTPClient client) {
		try {
			HTTPResponse resp = client.getResponseObj();
			// The attachment set in routeToApplication is the original message, and its keyword is
			// expected to be present.
			DeliverMessage objDlvMsg = (DeliverMessage)client.getAttachment();
			Keyword objKey = objDlvMsg.getKeywordObj();
			Application objApp = objKey.getApplicationObj();
			String strAlertKey = objDlvMsg.getServiceId() + "_" + objKey.getKeyword();
			int nESMEId = objDlvMsg.getESMEId();
			ESMEInfo info = m_ESMEManager.getEsmeInfo(nESMEId);
			// If the ESME was removed while the request was out, the response is only written to
			// the debug log and dropped.
			if(info == null) {
				logger4jDebug(false, objDlvMsg.getTID()+"|"+objDlvMsg.getESMEId()+"|serviceId:"+objApp.getServiceId()+"|KW:"+objKey.getKeyword()+"|Appid:"+objKey.getAppId()
							  + "|httpResult failed parsing ESMEInfo NULL");
				//No ESMEInfo
				return;
			}
			//Determine the Application Handler and call the Handler Response for the Sub Response
			IApplicationHandler appHdlr = m_objRouter.getApplicationHandler(objApp.getAppHandler(), true);
			// A missing or non-numeric Content-Length gives 0, leaving the log line as status,
			// type and length only.
			int iLen = GWUtil.intVal(resp.getHeader("Content-Length"), 0);
			String strResp = "" + resp.getStatusCode() + " Type : " + resp.getHeader("Content-Type") + " Len : " + iLen;
			if(iLen > 0) {
				byte[] bResp = resp.getContent();
				String strContent = new String(bResp).trim();
				if(strContent.indexOf("status=0") != -1) {
					strResp = strResp + "";
				}
			}
			SubmitMessage sMsg = null;
			try {
				// parseResponse turns the application's answer into a reply; the route and app
				// submit are logged and counted before checking whether a reply exists.
				sMsg = appHdlr.parseResponse(info, client, objDlvMsg);
				logMessageRoute(info, objDlvMsg, 0);
				m_Logger.logAppSubmit(objDlvMsg, strResp, 0);
				if(info.getChanneltype() == 1) SmsAppRes.increment();
				else UssdAppRes.increment();
				// No reply, or an empty reply text, ends processing after logging.
				if(sMsg == null) return;
				String strMessage = sMsg.getShortMessage().getMessage();
				if(strMessage == null || strMessage.length() == 0) return;
				//Determine the DCS Type and Length of Message
				//Now submit the Message back to Session
				ShortMessage objSMS = sMsg.getShortMessage();

				int nValue = GWUtil.intVal(sMsg.getShortMessage().getExtraParam("X_USSD_CALLFLOW"), 0);
				int nCallFlowValue = GWUtil.intVal(sMsg.getShortMessage().getExtraParam("X_SMS_CALLFLOW"),0);
				// Same call-flow rule as the inline path, except that a reply not matching it is
				// still pushed whole below.
				if((nValue == 1) || (info.getChanneltype() == 1)||(nCallFlowValue == 1)) {
					int nCrossNW = GWUtil.intVal(sMsg.getShortMessage().getExtraParam("x_crossnw"), 0);
					if(objSMS.getDCS() == 8) {
						// Unlike the inline path, a Unicode reply to an HTTP ESME is pushed whole
						// unless x_crossnw is 1.
						if(info.getProtocol().equalsIgnoreCase("http") && nCrossNW != 1) {
							addToPushQueue(info, sMsg);
						} else {
							SubmitMessage[] submits = m_objHandler.getUnicodeMessages(sMsg);
							for(int i = 0; i < submits.length; i++) {
								SubmitMessage submitMessage = submits[i];
								addToPushQueue(info, submitMessage);
							}
						}
					} else {
						if(strMessage != null && strMessage.length() > 160) {
							if((ESMEInfo.getDCSType(sMsg.getShortMessage().getDCS()) == 0 && !info.getProtocol().equalsIgnoreCase("http")) || (nCrossNW == 1)) {
								//Text Based, Message Need to be Concatenated here itself
								SubmitMessage[] submits = m_objHandler.getConcatenatedTextMessages(sMsg, 50 * 6);
								for(int i = 0; i < submits.length; i++) {
									SubmitMessage submitMessage = submits[i];
									addToPushQueue(info, submitMessage);
								}
							} else {
								//Submitted whole
								addToPushQueue(info, sMsg);
							}
						} else {
							//Submit the Message
							addToPushQueue(info, sMsg);
						}
					}
				} else {
					// Replies outside the call-flow rule are pushed as they are.
					addToPushQueue(info, sMsg);
				}
			} catch(GWException sgex) {
				sgex.printStackTrace();
				// A rejected response counts as retryable; any other exception cancels and raises
				// an alert.
				setForRetry(info, objDlvMsg, "appHdlr.parseResponse() Rejected :" + sgex.toString(), "HTTP", "" + sgex.getCode());
			} catch(Exception ex) {
				ex.printStackTrace();
				cancelMessage(info, objDlvMsg, "httpResult() Failed. Ex:" + ex.toString(), "HTTP", "");
				m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strAlertKey, 1,  4, "httpResult() Failed. Ex:" + ex);
			}
			return;
		} catch(Exception ex) {
			//Ignore
			ex.printStackTrace();
		}
	}

	/**
	 * to add the result messages to the queue
	 * @param info ESMEInfo
	 * @param msg SubmitMessage
	 * @return boolean
	 */
	boolean addToPushQueue(ESMEInfo info, SubmitMessage msg) {
		// Counts every push attempt, including those that later fail validation or insertion.
		appPushes.increment();
		long lStart = System.currentTimeMillis();
		//Assign a TID when the message has none
		if(msg.getTID() == null || msg.getTID().length() == 0) {
			// A missing TID is generated from the ESME id padded to four digits: id 7 gives
			// "00007" and then "0007", while id 12345 gives "2345".
			String strTMP = "0000" + info.getId();
			strTMP = strTMP.substring(strTMP.length() - 4);
			msg.setTID(GWUtil.generateTID(strTMP));
		}
		// x_extparams 0 clears the extra parameters, 1 replaces them with the ESME's own, and any
		// other value, including the -1 default when absent, keeps them.
		int iExtraValues = GWUtil.intVal(msg.getShortMessage().getExtraParam("x_extparams"), -1);
		String strExtraparams = (iExtraValues == 0) ? "" : msg.getShortMessage().getExtraParams();
		if(iExtraValues == 1) strExtraparams = VALRIVIKUtil.getExtraParams(info);
		msg.getShortMessage().setExtraParams(strExtraparams);
		//DLR request from Application
		msg.setDeliveryReport(GWUtil.intVal(msg.getShortMessage().getExtraParam("x_sr"), 0));
		// The ESME handler is required; without one the push is logged as cancelled and returns
		// false.
		IESMEHandler hdlr = m_ESMEManager.getESMEHandler(info.getESMEHandler(), true);
		if(hdlr != null) {
			try {
				int iRet = hdlr.validateMessage(info, msg);
				// A non-zero validation result rejects the push without a cancel log; an exception
				// is logged as a cancel with its code.
				if(iRet != 0) {
					return false;
				}
			} catch(GWException ex) {
				m_Logger.logCancel(msg, "validateMessage() Ex : " + ex.getMessage(), "HTTP", "" + ex.getCode());
				return false;
			}
			if(bMQEnableFlag) {
				try {
					// In MQ mode the push queue is initialized on every call, and a failure
					// returns false.
					if(!objQManager.initializeQueue(info.getPushQ(), QManager.SEND_MODE, 1000)) {
						m_Logger.logMessage(1, "QManager initialize Q is failed :" + info.getPushQ());
						return false;
					}
					// x_priority, 0 by default, becomes the queue priority.
					int nPriority = GWUtil.intVal(msg.getShortMessage().getExtraParam("x_priority"), 0);
					ArrayList<PropertyBean> lst = new ArrayList<>();
					// Each queued reply carries its ESME id as a property.
					lst.add(QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()),
							6));
					boolean bstatus = (objQManager.insert(info.getPushQ(), msg, nPriority, lst) == 0)? true : false;
					// Slow queue inserts, over one second in total, raise an alert keyed by ESME
					// id.
					if((System.currentTimeMillis() - lStart) > 1000) {
						String strLog  = "addToPushQ() Query Formation took " + (System.currentTimeMillis() - lStart)
								+ "(ms) ESME Id : " +info.getId();
						m_AlertObj.generateAlert("201301", "SMSMOMonitor", "ESMEID:" +
								info.getId() + "_QUERY", 0, 3 , strLog);
					}
					return bstatus;
				}catch(Exception ex) {
					m_Logger.logCancel(msg, "addToPushQueue().  failed adding Queue " + info.getPushQ()+" |Exception :"+ex, "HTTP", "-1");
					return false;
				}
			}
			ShortMessage sms = msg.getShortMessage();
			// A reply with a UDH is stored in the same "UDH,data" form that formMessage splits.
			String strMsg = (sms.isUDHAvailable()) ? sms.getUDH()+","+sms.getUD() : sms.getMessage();
			long lValidity = GWUtil.intVal(sms.getExtraParam("x_validity"), -1);
			// x_validity is in minutes and becomes an absolute epoch second: 30 gives now plus
			// 1800; an absent or non-positive value gives -1.
			lValidity = (lValidity > 0) ? ((new Date().getTime()/1000)+(lValidity*60)) : -1;
			int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
			// The insert template is expected to hold 18 bind markers in the order set below; only
			// its $(pushq) placeholder is replaced.
			String strQry = m_props.getProperty("insert.mqpullthread.pushq");
			strQry = strQry.replaceAll("\\$\\(pushq\\)", info.getPushQ());
			// Building the query taking over 100 ms raises an alert.
			if((System.currentTimeMillis() - lStart) > 100) {
				String strLog  = "addToPushQ() Query Formation took " + (System.currentTimeMillis() - lStart)
						+ "(ms) ESME Id : " +info.getId() ;
				m_AlertObj.generateAlert("201301", "SMSMOMonitor","ESMEID:" +
						info.getId() + "_QUERY", 0, 3 , strLog);
			}
			PreparedStatement stmt = null;
			Connection m_Conn = null;
			try {
				m_Conn = getConnection();
				stmt = m_Conn.prepareStatement(strQry);
				stmt.setInt(1, msg.getESMEId());
				stmt.setString(2, msg.getServiceId());
				stmt.setString(3, msg.getTID());
				stmt.setString(4, sms.getSource().getAddressValue());
				stmt.setString(5, sms.getDestination().getAddressValue());
				// Parameter 6 is 1 for any non-zero DCS, while parameter 12 keeps the exact DCS.
				stmt.setInt(6, (sms.getDCS() != 0) ? 1 : 0);
				stmt.setString(7, strMsg);
				stmt.setInt(8, sms.getDestination().getTON());
				stmt.setInt(9, sms.getDestination().getNPI());
				stmt.setInt(10, sms.getSource().getTON());
				stmt.setInt(11, sms.getSource().getNPI());
				stmt.setInt(12, sms.getDCS());
				stmt.setString(13, strExtraparams);
				stmt.setString(14, GWUtil.now(true));
				stmt.setInt(15, msg.getRetryCount());
				stmt.setLong(16, lValidity);
				stmt.setInt(17, msg.getDeliveryReport());
				stmt.setInt(18, iPiority);
				// Success means exactly one inserted row.
				boolean bRetVal = (1 == stmt.executeUpdate()) ? true : false;
				stmt.close();
				// An insert that took over 10 seconds in total raises a separate alert keyed by
				// ESME id.
				if((System.currentTimeMillis() - lStart) > 10 * 1000) {
					String strLog = "addToPushQ() Add To Q"+(System.currentTimeMillis() - lStart) + "(ms) ESMEID:" +
							info.getId() + "/" +info.getPushQ();
					m_AlertObj.generateAlert("201301", "SMSMOMonitor", "ESMEID:" +
							info.getId() + "_INSERT", 0, 3 , strLog);
				}
				return bRetVal;
			} catch(Exception sqlex) {
				m_Logger.logMessage(4, "addToPushQueue failed : " + sqlex);
				m_AlertObj.generateAlert("201102", "SMSMOMonitor", info.getPushQ().toUpperCase(),
										 0, 4, "addToPushQueue Failed : " + sqlex.getMessage());
			} finally {
				// The statement and connection are released whether the insert succeeded or not.
				DBConnector.releaseDBResources(null, stmt, stmt, m_Conn);
			}
		} else {
			m_Logger.logCancel(msg, "addToPushQueue().  failed.ESMEHandler is null", "HTTP", "-1");
		}
		return false;
	}

	/**
	 *
	 * @param info ESMEInfo
	 * @param msg DeliverMessage
	 * @param strDesc String
	 * @param strErrType String
	 * @param strErrCode String
	 */
	void setForRetry(ESMEInfo info, DeliverMessage msg, String strDesc, String strErrType, String strErrCode) {
		Application objApp = msg.getKeywordObj().getApplicationObj();
		// Retry count, delay in minutes from x_retrydelay and window in days from x_enddelay come
		// from the keyword's application.
		int nRetries = (objApp != null) ? objApp.getRetries() : 0;
		int nRetriesDelay = (objApp != null) ? GWUtil.intVal(objApp.getExtraParam("x_retrydelay"), 0) : 0;
		int nDays = GWUtil.intVal(objApp.getExtraParam("x_enddelay"), 0);
		//for the 1st time go for retries, for further go for days retry checkin, else cancel
		if(msg.getShortMessage().getExtraParam("x_endtime") == null) {
			// x_endtime is set on the first failure only, so the day window counts from that
			// failure and travels with the message into the retry queue.
			msg.getShortMessage().setExtraParam("x_endtime", GWUtil.nowAfterDays(true, nDays));
		}
		String strAlertKey = msg.getServiceId() + "_" + msg.getKeywordObj().getKeyword();
		// Example with 3 retries and a 2-day window: after the third retry the count resets to 0
		// and a new round starts, until two days pass and the message is cancelled; with a window
		// of 0, the message is cancelled once the count reaches 3.
		if(msg.getRetryCount() >= nRetries) {
			if(nDays != 0 && !GWUtil.isExpiredDate(true, msg.getShortMessage().getExtraParam("x_endtime"))) {
				m_Logger.logMessage(1, "Going for MO next Retries "+msg.getTID()+"|"+nDays+"|"+  msg.getShortMessage().getExtraParam("x_endtime"));
				msg.setRetryCount(0);  //Once all retries completed, reseting the count to zero
				retryMessage(info, msg, strDesc, strErrType, strErrCode, nRetriesDelay);
			} else {
				cancelMessage(info, msg, strDesc, strErrType, strErrCode);
				m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strAlertKey, 1,  4, strDesc);
			}
		} else {
			// Below the retry limit, a passed window still cancels the message.
			if(nDays != 0 && GWUtil.isExpiredDate(true, msg.getShortMessage().getExtraParam("x_endtime"))) {
				cancelMessage(info, msg, strDesc, strErrType, strErrCode);
				m_AlertObj.generateSessionAlert("201203", "SMSMOMonitor", strAlertKey, 1,  4, strDesc);
			} else {
				retryMessage(info, msg, strDesc, strErrType, strErrCode, nRetriesDelay);
			}
		}
	}

	/**
	 *
	 * @param info ESMEInfo
	 * @param msg DeliverMessage
	 * @param strDesc String
	 * @param strErrType String
	 * @param strErrCode String
	 * @param retryDelay int
	 * @return int
	 */
	int retryMessage(ESMEInfo info, DeliverMessage msg, String strDesc,
					 String strErrType, String strErrCode, int retryDelay) {

		if(info.getChanneltype() == 2) {   // Incase, if it is a USSD Channel, it should not do retries
			cancelMessage(info, msg, strDesc, strErrType, strErrCode);
			// The USSD session kept for the sender is removed as well.
			m_objRouter.deleteUSSDInfo(msg.getShortMessage().getSource().getAddressValue());
			return 0;
		}
		if(info.getChanneltype() == 1) SmsAppRetry.increment();
		// The count is raised before it is written, so the stored row carries this attempt.
		msg.incrementRetryCount();
		m_Logger.logAppRetry(msg, strDesc, strErrType, strErrCode);
		ShortMessage sms = msg.getShortMessage();
		// Here x_validity is passed on as read, with -1 when absent.
		long lValidity = GWUtil.longVal(sms.getExtraParam("x_validity"), -1L);
		int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
		StringBuffer strBuff = null;
		Connection m_Conn = null;
		PreparedStatement stmt = null;
		try {
			// In MQ mode the retry row is sent as complete SQL text: the template followed by
			// literal values and a closing parenthesis.
			strBuff = new StringBuffer(m_props.getProperty("insert.mqpullthread.retryq"));
			GWUtil.addToBuffer(strBuff, strPullQ, true);
			GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
			GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
			GWUtil.addToBuffer(strBuff, msg.getTID(), true);
			GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getSource().getAddressValue()), true);
			GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getDestination().getAddressValue()), true);
			GWUtil.addToBuffer(strBuff, (sms.getDCS() != 0) ? 1 : 0, true);
			addToBufferN(bIsDBMSSql, strBuff, sms.getMessage(), true);
			GWUtil.addToBuffer(strBuff, sms.getDestination().getTON(), true);
			GWUtil.addToBuffer(strBuff, sms.getDestination().getNPI(), true);
			GWUtil.addToBuffer(strBuff, sms.getSource().getTON(), true);
			GWUtil.addToBuffer(strBuff, sms.getSource().getNPI(), true);
			GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
			GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getExtraParams()), true);
			GWUtil.addToBuffer(strBuff, GWUtil.now(true), true);
			GWUtil.addToBuffer(strBuff, GWUtil.nowAfterMinutes(true, retryDelay), true); //Retry Time
			GWUtil.addToBuffer(strBuff, msg.getRetryCount(), true);
			GWUtil.addToBuffer(strBuff, lValidity, true);
			GWUtil.addToBuffer(strBuff, iPiority, false);
			strBuff.append(")");
			//The same values, bound where the insert is executed here; the text above is queued
			Object[] values = {strPullQ, msg.getESMEId(), msg.getServiceId(), msg.getTID(), sms.getSource().getAddressValue(),
					sms.getDestination().getAddressValue(), (sms.getDCS() != 0) ? 1 : 0, (sms.getMessage() != null) ? sms.getMessage() : "",
					sms.getDestination().getTON(), sms.getDestination().getNPI(), sms.getSource().getTON(), sms.getSource().getNPI(),
					sms.getDCS(), sms.getExtraParams(), GWUtil.now(true), GWUtil.nowAfterMinutes(true, retryDelay),
					msg.getRetryCount(), lValidity, iPiority};
			// Template followed by 19 bind markers, one per entry in values: "?" plus 18 copies of
			// ",?" and ")".
			String strQry = m_props.getProperty("insert.mqpullthread.retryq") + "?" + ",?".repeat(values.length - 1) + ")";
			if(bMQEnableFlag) {
				// If the retry queue is neither initialized nor initializable, the row is inserted
				// directly into the database.
				if(!(objQManager.isQinitialized(strRetryQname.toUpperCase())||objQManager.initializeQueue(strRetryQname.toUpperCase(), QManager.SEND_MODE, 1000))) {
					//Fall back to DB when the retry queue cannot be initialized
					m_Logger.logMessage(4, "Failed initializing the Queue : " + strRetryQname.toUpperCase());
					m_Conn = getConnection();
					stmt = m_Conn.prepareStatement(strQry);
					for(int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
					stmt.executeUpdate();
				} else objQManager.insert(strRetryQname.toUpperCase(), strBuff.toString());
				// MQ mode returns 0 once the row was queued or inserted.
				return 0;
			}
			// Database mode binds the values in the same order as the queued text.
			m_Conn = getConnection();
			stmt = m_Conn.prepareStatement(strQry);
			for(int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
			stmt.executeUpdate();
			return 0;
		} catch(Exception sqlex) {
			m_Logger.logMessage(4, "addTo retry_pullq()" + sqlex.getMessage());
		} finally {
			DBConnector.releaseDBResources(null, null, stmt, m_Conn);
		}
		// Reached only after an exception, such as a missing template or a failed insert.
		return -1;
	}

	/**
	 *
	 * @param info ESMEInfo
	 * @param msg DeliverMessage
	 * @param strDesc String
	 * @param strErrtype String
	 * @param strErrCode String
	 * @return int
	 */
	int cancelMessage(ESMEInfo info, DeliverMessage msg, String strDesc, String strErrtype, String strErrCode) {
		// A null info counts as an SMS failure.
		if(info == null || info.getChanneltype() == 1) SmsAppFail.increment();
		else UssdAppFail.increment();
		m_Logger.logCancel(msg, strDesc, strErrtype, strErrCode);
		// Cancelled messages are route-logged with result 1; every caller gets 0 back.
		logMessageRoute(info, msg, 1);
		return 0;
	}

	/**
	 *
	 * @param info ESMEInfo
	 * @param strRouteType String
	 * @param msg DeliverMessage
	 * @param nResult int
	 */
	public void logMessageRoute(ESMEInfo info, String strRouteType, DeliverMessage msg, int nResult) {
		// Used for routes that may lack a keyword; strRouteType then fills the command column so
		// the record shows the fixed reply or FTP routing.
		logMsgStatus(msg);
		// USSD channels use their own record format and return here.
		if(info != null && info.getChanneltype() == 2) {
			logUSSDMessageRoute(msg, nResult);
			return;
		}

		// The SMS BI record is sent before the choice between the logger table and the report
		// queue, so it goes out in both cases.
		logBIFeed(msg,1, nResult);
		if(m_bLoggerDRprocessing) {
			m_Logger.logMessageTable(msg, "201009", bIsDBMSSql, nResult);
			return;
		}

		//SMS Mobile Originated Messages
		String strQuery = m_props.getProperty("insert.mqpullthread.msgroute");
		// The template is expected to end where the value list opens; 13 values follow, and the
		// closing parenthesis is appended at the end.
		StringBuffer strBuff = new StringBuffer(strQuery);
		ShortMessage sms = msg.getShortMessage();
		Keyword key = msg.getKeywordObj();
		GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
		GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
		GWUtil.addToBuffer(strBuff, msg.getTID(), true);
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getSource().getAddressValue()), true);
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getDestination().getAddressValue()), true);
		GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
		String strMsg = sms.getMessage();
		if(strMsg == null || strMsg.length() <= 0) strMsg = "";
		addToBufferN(bIsDBMSSql, strBuff, strMsg, true);
		GWUtil.addToBuffer(strBuff, msg.getTimeStamp(), true);
		// With a keyword, the command, the URL-decoded keyword and its application id are written;
		// without one, the route marker and two empty strings.
		if(key != null) {
			addToBufferN(bIsDBMSSql, strBuff, msg.getCommand(), true);
			addToBufferN(bIsDBMSSql, strBuff, URLDecoder.decode(key.getKeyword()), true);
			GWUtil.addToBuffer(strBuff, key.getAppId(), true);
		} else {
			if(strRouteType != null) GWUtil.addToBuffer(strBuff, strRouteType, true);
			else GWUtil.addToBuffer(strBuff, "", true);
			GWUtil.addToBuffer(strBuff, "", true);
			GWUtil.addToBuffer(strBuff, "", true);
		}
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getExtraParams()), true);
		GWUtil.addToBuffer(strBuff, nResult, false);
		strBuff.append(")");
		// The finished text is queued for the report thread and not executed here.
		m_qReportQ.insert(strBuff.toString());
	}

	/**
	 *
	 * @param msg DeliverMessage
	 */
	public void logMsgStatus(DeliverMessage msg) {

		try {
			// Collects the arrival, match and dispatch times stamped along the path into one
			// status record.
			String strMOArrived = msg.getShortMessage().getExtraParam("x_motime");
			String strMOMatched = msg.getShortMessage().getExtraParam("x_momatched");
			Application objApp = null;
			if(msg.getKeywordObj() != null)
				objApp = msg.getKeywordObj().getApplicationObj();
			String strMODispatched = msg.getShortMessage().getExtraParam("x_modispatch");
			// The fragment count defaults to 1 for unsplit messages.
			int nTfrags = GWUtil.intVal(msg.getShortMessage().getExtraParam("x_tfragment"), 1);
			int nAppType = 0;
			String strDestQ = null;
			int nAppid = 0;
			// Without a keyword or application, the id and type are 0 and the destination queue
			// null.
			if(objApp != null) {
				nAppid = objApp.getAppId();
				nAppType = objApp.getApplicationType();
				strDestQ = objApp.getDestQueue();
			}
			// Errors are logged and never stop the route logging that follows.
			m_Logger.logMessageStatus(msg.getESMEId(), msg.getTID(), GWUtil.intVal(msg.getServiceId(), 0),
									  nAppid, strMOArrived, strMOMatched, strMODispatched, 1, nAppType, strDestQ, nTfrags, 0);
		} catch(Exception ex) {
			m_Logger.logMessage(1, "logmsgstatus failed : " + ex.getMessage());
		}
	}

	/**
	 *
	 * @param info ESMEInfo
	 * @param msg DeliverMessage
	 * @param nResult int
	 */
	public void logMessageRoute(ESMEInfo info, DeliverMessage msg, int nResult) {
		logMsgStatus(msg);

		// A message carrying x_smppid gets only its BI record, with no route row written.
		String strSMPPID = msg.getShortMessage().getExtraParam("x_smppid");
		if(strSMPPID != null) {
			if(info != null && info.getChanneltype() == 2) {
				logBIFeed(msg,info.getChanneltype(), nResult);
			}
			else {
				logBIFeed(msg,1, nResult);
			}
			return ;
		}

		// USSD channels use their own record format.
		if(info != null && info.getChanneltype() == 2) {
			logUSSDMessageRoute(msg, nResult);
			return;
		}

		logBIFeed(msg,1, nResult);
		if(m_bLoggerDRprocessing) {
			m_Logger.logMessageTable(msg, "201009", bIsDBMSSql, nResult);
			return;
		}

		//SMS Mobile Originated Messages
		String strQuery = m_props.getProperty("insert.mqpullthread.msgroute");
		StringBuffer strBuff = new StringBuffer(strQuery);
		ShortMessage sms = msg.getShortMessage();
		Keyword key = msg.getKeywordObj();
		GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
		GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
		GWUtil.addToBuffer(strBuff, msg.getTID(), true);
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getSource().getAddressValue()), true);
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getDestination().getAddressValue()), true);
		GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
		String strMsg = sms.getMessage();
		if(strMsg == null || strMsg.length() <= 0) strMsg = "";
		addToBufferN(bIsDBMSSql, strBuff, strMsg, true);
		GWUtil.addToBuffer(strBuff, msg.getTimeStamp(), true);
		if(key != null) {
			addToBufferN(bIsDBMSSql, strBuff, msg.getCommand(), true);
			addToBufferN(bIsDBMSSql, strBuff, URLDecoder.decode(key.getKeyword()), true);
			GWUtil.addToBuffer(strBuff, key.getAppId(), true);
		} else {
			// Without a keyword, fixed markers and application id "0" fill the last three key
			// columns.
			GWUtil.addToBuffer(strBuff, "::NO COMMAND::", true);
			GWUtil.addToBuffer(strBuff, "::NO KEYWORD::", true);
			GWUtil.addToBuffer(strBuff, "0", true);
		}
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getExtraParams()), true);
		GWUtil.addToBuffer(strBuff, nResult, false);
		strBuff.append(")");
		m_qReportQ.insert(strBuff.toString());
	}
	/**
	 *
	 * @param msg DeliverMessage
	 * @param nResult int
	 */
	public void logUSSDMessageRoute(DeliverMessage msg, int nResult) {
		// The BI record is sent first, then a 13-value USSD route row is queued.
		logBIFeed(msg, 2, nResult);
		String strQuery = m_props.getProperty("insert.ussd.msgroute");
		StringBuffer strBuff = new StringBuffer(strQuery);
		ShortMessage sms = msg.getShortMessage();
		Keyword key = msg.getKeywordObj();
		GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
		GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
		GWUtil.addToBuffer(strBuff, msg.getTID(), true);
		String strValue = sms.getSource().getAddressValue();
		// Empty or missing addresses are written as a single space.
		strValue = (strValue != null && strValue.length() != 0) ? strValue : " ";
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(strValue), true);
		strValue = sms.getDestination().getAddressValue();
		strValue = (strValue != null && strValue.length() != 0) ? strValue : " ";
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(strValue), true);
		GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
		GWUtil.addToBuffer(strBuff, msg.getTimeStamp(), true);
		// A missing keyword writes -1 as the application id.
		GWUtil.addToBuffer(strBuff, (key != null) ? key.getAppId() : -1, true);
		String strSessionId = sms.getExtraParam("x_sessionno");
		strSessionId = (strSessionId == null) ? "" : strSessionId;
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(strSessionId), true);
		// x_ussdoptype defaults to 11, which getUSSDOperation maps to "beginUssd".
		GWUtil.addToBuffer(strBuff,
						   getUSSDOperation(GWUtil.intVal(sms.getExtraParam("x_ussdoptype"), 11)), true);
		String strMsg = sms.getMessage();
		if(strMsg == null || strMsg.length() <= 0) strMsg = "";
		addToBufferN(bIsDBMSSql, strBuff, strMsg, true);
		GWUtil.addToBuffer(strBuff, GWUtil.strEscape(sms.getExtraParams()), true);
		GWUtil.addToBuffer(strBuff, nResult, false);
		strBuff.append(")");
		m_qReportQ.insert(strBuff.toString());
	}

	/**
	 * Separate locks serialize inserts per BI queue, so MO and USSD feeds do not wait on each
	 * other.
	 */
	Object objBISync=new Object();
	Object objBIUssdSync=new Object();

	public void logBIFeed(DeliverMessage msg, int nChannelType, int nResult) {
		// Does nothing unless BI feed was enabled in init; channel 1 goes to the MO feed and any
		// other channel to the USSD feed.
		if(m_bBIFeedEnable) {
			if(nChannelType == 1) {
				try {
					//log the BI feed to MQ.
					if(!objQManager.isQinitialized(strBIQname)) {
						// The queue is opened for sending on first use; if that fails, this record
						// is logged as failed and dropped.
						if(!objQManager.initializeQueue(strBIQname, QManager.SEND_MODE, 1000)) {
							m_Logger.logMessage(4, "QManager initalization failed for " + strBIQname);
						} else {
							String strBIFeed = getBIFeed(msg, nChannelType, nResult);
							// A successful insert returns 0 and raises the insert counter.
							synchronized(objBISync) {
								int result = objQManager.insert(strBIQname, strBIFeed);
								if(result != 0) {
									m_Logger.logMessage(4, "[1] BI_MOFEED Qinsert failure " + strBIFeed);
								} else {
									bifeedinsert.increment();
								}
							}
						}
					} else {
						String strBIFeed = getBIFeed(msg, nChannelType, nResult);
						synchronized(objBISync) {
							int result = objQManager.insert(strBIQname, strBIFeed);
							if(result != 0) {
								m_Logger.logMessage(4, "[2] BI_MOFEED Qinsert failure " + strBIFeed);
							} else {
								bifeedinsert.increment();
							}
						}
					}
				} catch(Exception e) {
					m_Logger.logMessage(4, "BI_MOFEED failure :" + e.getMessage());
				}
			} else {
				// USSD feed failures, including the exception from a message without a keyword,
				// are only logged.
				try {
					//log the BI feed to MQ.
					if(!objQManager.isQinitialized(strBIUssdQname)) {
						if(!objQManager.initializeQueue(strBIUssdQname, QManager.SEND_MODE, 1000)) {
							m_Logger.logMessage(4, "QManager initalization failed for " + strBIUssdQname);
						} else {
							String strBIFeed = getBIUSSDFeed(msg, nResult);
							synchronized(objBIUssdSync) {
								int result = objQManager.insert(strBIUssdQname, strBIFeed);
								if(result != 0) {
									m_Logger.logMessage(4, "[1] BI_USSDFEED Qinsert failure " + strBIFeed);
								} else {
									biussdinsert.increment();
								}
							}
						}
					} else {
						String strBIFeed = getBIUSSDFeed(msg, nResult);
						synchronized(objBIUssdSync) {
							int result = objQManager.insert(strBIUssdQname, strBIFeed);
							if(result != 0) {
								m_Logger.logMessage(4, "[2] BI_USSDFEED Qinsert failure " + strBIFeed);
							} else {
								biussdinsert.increment();
							}
						}
					}
				} catch(Exception e) {
					m_Logger.logMessage(4, "BI_USSDFEED failure :" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the caret-separated USSD record for the BI Report
	 * @param msg DeliverMessage
	 * @param nResult int
	 * @return String
	 */
	String getBIUSSDFeed(DeliverMessage msg, int nResult) {
		// Eleven fields joined by "^" with no trailing separator.
		ShortMessage sms = msg.getShortMessage();
		StringBuilder builder = new StringBuilder();
		builder.append(msg.getESMEId()).append("^");
		builder.append(msg.getServiceId()).append("^");
		builder.append(msg.getTID()).append("^");
		builder.append(sms.getSource().getAddressValue()).append("^");
		builder.append(sms.getDestination().getAddressValue()).append("^");
		builder.append(sms.getDCS()).append("^");
		builder.append(msg.getTimeStamp()).append("^");
		// Requires a keyword; without one this throws and logBIFeed logs the failure.
		int nAppId = msg.getKeywordObj().getAppId();
		builder.append(nAppId).append("^");
		builder.append(msg.getSessionId()).append("^");
		builder.append(getUSSDOperation(GWUtil.intVal(sms.getExtraParam("x_ussdoptype"), 11))).append("^");
		builder.append(nResult);
		return builder.toString();
	}

	/**
	 * Builds the caret-separated MO record for the BI Report
	 * @param msg DeliverMessage
	 * @param nChannel int
	 * @param nResult int
	 * @return String
	 */
	String getBIFeed(DeliverMessage msg, int nChannel, int nResult) {
		// Twelve fields joined by "^", ending with channel, application id and result.
		ShortMessage sms = msg.getShortMessage();
		StringBuilder builder = new StringBuilder();
		builder.append(msg.getESMEId()).append("^");
		builder.append(msg.getServiceId()).append("^");
		builder.append(msg.getTID()).append("^");
		builder.append(sms.getSource().getAddressValue()).append("^");
		builder.append(sms.getDestination().getAddressValue()).append("^");
		builder.append(sms.getDCS()).append("^");
		builder.append(msg.getTimeStamp()).append("^");
		Keyword key = msg.getKeywordObj();
		int nAppId = 0;
		// Without a keyword, fixed markers stand in for command and keyword, and the application
		// id stays 0.
		if(key != null) {
			builder.append(msg.getCommand()).append("^");
			builder.append(URLDecoder.decode(key.getKeyword())).append("^");
			nAppId = key.getAppId();
		} else {
			builder.append("::NO CMD::").append("^");
			builder.append("::NO KEYWORD::").append("^");
		}
		String strMessage = sms.getMessage();
		// Line breaks are removed so each record stays on one line; a null message becomes empty.
		if(strMessage != null) {
			strMessage = strMessage.replace("\n", "");
			strMessage = strMessage.replace("\r", "");
		} else {
			strMessage = "";
		}
		builder.append(strMessage).append("^");
		builder.append(nChannel).append("^");
		builder.append(nAppId).append("^");
		builder.append(nResult);
		return builder.toString();
	}

	/**
	 *
	 * @param isMSSQLEnable boolean
	 * @param strBuff StringBuffer
	 * @param strVal String
	 * @param bAppendComma boolean
	 * @return StringBuffer
	 */
	public static StringBuffer addToBufferN(boolean isMSSQLEnable, StringBuffer strBuff, String strVal, boolean bAppendComma) {
		// Single quotes become double quotes so the value cannot end the literal; null becomes an
		// empty literal.
		if(strVal != null) {
			strVal = strVal.replaceAll("\\'", "\"");
		} else strVal = "";
		// With bIsDBMSSql the value is N-prefixed as is; otherwise backslashes are also doubled,
		// so O'Brien\x becomes 'O"Brien\\x'.
		if(isMSSQLEnable) {
			strBuff.append("N'" + strVal + "'");
		} else {
			//MySQL and MariaDB read a backslash in a literal as an escape
			strBuff.append("'" + strVal.replace("\\", "\\\\") + "'");
		}
		// The comma separates this value from the next one; callers pass false for the last value.
		if(bAppendComma) strBuff.append(",");
		return strBuff;
	}

	/**
	 *
	 * @param nOperationType int
	 * @return String
	 */
	String getUSSDOperation(int nOperationType) {
		// Codes 11 to 15 map to named operations; any other code, including 0, gives "AbortUssd".
		switch(nOperationType) {
			case 11:
				return "beginUssd";
			case 12:
				return "beginNotify";
			case 13:
				return "ContinueUssd";
			case 14:
				return "ContinueNotify";
			case 15:
				return "EndUssd";
			default:
				return "AbortUssd";
		}
	}

	//==============================================================================================================
	//Perf Counter Implementation
	//==============================================================================================================
	private PerfIncrement SmsAppReq = null;
	/**
	 * All counters are null until init calls initPerfCounters; the two BI counters stay null when
	 * BI feed is off, and logBIFeed touches them only when it is on.
	 */
	private PerfIncrement SmsAppRes = null;
	private PerfIncrement SmsAppRetry = null;
	private PerfIncrement SmsAppFail = null;
	private PerfIncrement UssdAppReq = null;
	private PerfIncrement UssdAppRes = null;
	private PerfIncrement UssdAppFail = null;
	private PerfIncrement appPushes = null;
	private PerfIncrement appRoutingFail = null;
	private PerfIncrement bifeedinsert = null;
	private PerfIncrement biussdinsert = null;

	/**
	 * Counters are grouped under "instance-" plus the instance name and named by the lower-cased
	 * pull queue, so each pull thread reports separately.
	 */
	private void initPerfCounters() {
		PerfRegistry perfReg = PerfRegistry.getInstance("instance-" + strInstance, "SMSMOMonitor",
				m_nPerfInterval, strLogIP, nPort, "mo");
		SmsAppReq = perfReg.registerCounter(strPullQ.toLowerCase(), "sms.app.req", true, "");
		SmsAppRes = perfReg.registerCounter(strPullQ.toLowerCase(), "sms.app.res", true, "");
		SmsAppRetry = perfReg.registerCounter(strPullQ.toLowerCase(), "sms.app.retry", true, "");
		SmsAppFail = perfReg.registerCounter(strPullQ.toLowerCase(), "sms.app.fail", true, "");
		UssdAppReq = perfReg.registerCounter(strPullQ.toLowerCase(), "ussd.app.req", true, "");
		UssdAppRes = perfReg.registerCounter(strPullQ.toLowerCase(), "ussd.app.res", true, "");
		UssdAppFail = perfReg.registerCounter(strPullQ.toLowerCase(), "ussd.app.fail", true, "");
		appPushes = perfReg.registerCounter(strPullQ.toLowerCase(), "app.pushes", true, "Response messages in same session when submitted to application");
		appRoutingFail = perfReg.registerCounter(strPullQ.toLowerCase(), "app.routing.fail", true, "MO messages routing fail. No router defined");
		if(m_bBIFeedEnable) {
			bifeedinsert = perfReg.registerCounter(strPullQ.toLowerCase(), "mo.bifeed.inserts", true, "");
			biussdinsert = perfReg.registerCounter(strPullQ.toLowerCase(), "ussd.bifeed.inserts", true, "");
		}
	}

	/**
	 * Only logs, at level 8, when the garbage collector finalizes the object.
	 */
	@Override
	public void finalize() {
		m_Logger.logMessage(8, "Object Deleted for Pull Thread : " + strPullQ);
	}
}
