/*
 * Sends outgoing short messages waiting on one named push queue to their ESME connections, one
 * batch at a time, and records what happened to each message. Each loop of the thread claims a
 * batch, either by running configured SQL update and select statements on a table or by receiving
 * from QManager when queue mode is on. The batch is split across priorities by the percentage
 * table. Each message is rate limited, checked for expiry and routed to an ESME. It is then sent
 * by a handler, either asynchronously through the HTTPBox (completing in httpResult) or
 * synchronously through submitMT. Outcomes go through retryMessage, cancelMessage and
 * addDeliveryReport, which build SQL value strings or JSON and hand them to DeliveryThread queues.
 * init must succeed before startPush, because it creates the helpers and performance counters the
 * loop uses.
 */
package valrivik.mq;

import com.imi.perfcounters.PerfIncrement;
import com.imi.perfcounters.PerfRegistry;

import imi.nio.http.HTTPBox;
import imi.nio.http.HTTPClient;
import imi.nio.http.HTTPResultListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import messaging.alerts.GWAlerts;
import messaging.common.Address;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.StatuscodeHandler;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;
import messaging.exception.SubmitException;
import messaging.logger.Logger;

import org.json.JSONObject;

import queue.manager.QManager;

import valrivik.dlvr.handlers.DeliveryThread;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandler;
import valrivik.esme.router.ESMERouterQ;
import valrivik.mo.MOESMEManager;

/**
 * Runs as its own thread for fetching and sending, and is also registered as the result listener
 * of every HTTPClient it queues. m_nState is 0 when idle, 1 while run loops and 2 once stopping or
 * stopped.
 */
public class SMSPushThread extends Thread implements HTTPResultListener {
	MOESMEManager m_ESMEManager = null;
	DeliveryThread m_DeliverObj = null;
	Properties m_props = null;
	GWAlerts m_AlertObj = null;
	QManager m_QManager = null;
	ESMERouterQ m_ObjQRouter = null;
	/**
	 * Epoch seconds, refreshed on every table fetch and added to m_nTrip to make the batch flag.
	 */
	long m_lFlag = System.currentTimeMillis() / 1000;
	/**
	 * Cycles from 0 to 999, so two claims made within the same second get different flags.
	 */
	int m_nTrip = 0;
	/**
	 * Holds the asynchronous HTTP submissions; run waits while its pending count is at
	 * m_nMaxPending.
	 */
	HTTPBox m_Box = new HTTPBox();
	Logger m_Logger = new Logger();
	/**
	 * Maps each priority to the number of messages fetched for it per batch. Entries are iterated
	 * in ascending key order, or descending when mt.priority.ascending is non-zero.
	 */
	SortedMap<Integer, Integer> mPriority = null;
	/**
	 * Priorities in configured order, stepped through by getPriorityLimit.
	 */
	ArrayList<Integer> mPrioritylist = null;
	StatuscodeHandler m_Handler = null;
	
	boolean bMQEnableFlag = true;
	boolean bEnableNotify = false;
	boolean bDrEnable = false;
	boolean bIsBulkgateway = true;
	int m_nPushLimit = 0;
	int m_nPushRetries = 10;
	int m_nMaxPending = 10;
	int m_nMaxProcessing = 10;
	int m_nState = 0;
	int m_nMaxFailures = 5;
	String strInstance;
	String strPushQ;
	int n_perfInterval = 1;
	boolean bIsDBMSSql = false;

	/**
	 * Only stores its arguments; nothing else is usable until init has run.
	 */
	public SMSPushThread(String qname, MOESMEManager mgr, QManager qMgr, String instance) {
		strPushQ = qname;
		m_ESMEManager = mgr;
		strInstance = instance;
		m_QManager = qMgr;
	}

	String strLogIP = "";
	int nPort = 6010;
	int m_nMaxMsgs = 0;
    /**
     * Reads all settings, builds the delivery, routing and status helpers, and sizes the HTTPBox.
     * It returns false as soon as the delivery thread, the router or the queue fails to
     * initialize. Performance counters are registered only on the success path.
     */
    public boolean init(Properties props) {
    	strLogIP = props.getProperty("log.server.ip", "127.0.0.1");
    	nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
		// The logger is set up first, so messages from the rest of init, including priority
		// loading, reach the log server.
		m_Logger.init(strLogIP, nPort, strPushQ);
		
		GWUtil.setDebugLogger(m_Logger, props);

		m_props = props;
		m_nMaxMsgs = GWUtil.intVal(props.getProperty("mt.msg.persec", "1000"),
				1000);
		m_nPushLimit = GWUtil.intVal(props.getProperty("mt.push.limit", "1000"),
				1000);
		m_nPushRetries = GWUtil
				.intVal(props.getProperty("mt.push.retries", "10"), 10);
		// No default string is given here, so a missing key keeps the field's initial value of 1.
		n_perfInterval = GWUtil.intVal(props.getProperty("pref.counter.interval"), n_perfInterval);
		
		int iPriorityType = GWUtil.intVal(props.getProperty("mt.priority.ascending", "0"), 0);
		// With a value of 0, keys 1 and 5 are fetched 1 then 5; with any other value they are
		// fetched 5 then 1.
		mPriority = iPriorityType == 0 ? new TreeMap<Integer, Integer>() : new TreeMap<Integer, Integer>(Collections.reverseOrder());
		mPrioritylist = new ArrayList<Integer>();
		
		String strValues = props.getProperty("mt.priority.loading", "");
		// When this stays empty, the table path claims every waiting row and the queue path
		// receives one priority-0 message per call.
		if(strValues != null && strValues.length() > 0)
			loadPriorities(strValues);
		
		int iEnable = GWUtil.intVal(props.getProperty("mq.enable.pushq"), 0);
		// Only the value 1 enables queue mode; a missing key gives 0, which replaces the field's
		// initial true and selects the table path.
		bMQEnableFlag = iEnable == 1 ? true : false;
		
		int nValue = GWUtil.intVal(m_props.getProperty("mt.appnotify.enable", "0"), 0);
		bEnableNotify = nValue == 1 ? true : false;
		
		nValue = GWUtil.intVal(m_props.getProperty("gateway.database", "0"), 0);
		// The value 4 makes the deliver_report insert prefix the message text with N so it is sent
		// as a national-character literal.
		bIsDBMSSql = nValue == 4 ? true : false;
		
		nValue = GWUtil.intVal(m_props.getProperty("gateway.dr.enable", "0"), 0);
		bDrEnable = nValue == 1 ? true : false; 
		
		nValue = GWUtil.intVal(m_props.getProperty("gateway.promotions.enable", "0"), 0);
		// When off, addDeliveryReport writes neither the CAMP2 entry nor the deliver_report row,
		// but it can still write the application notification.
		bIsBulkgateway = nValue == 1 ? true : false;
		
		m_DeliverObj = new DeliveryThread();
		if (!m_DeliverObj.init(props)) {
			System.out.println("Failed to Initialize DeliverQueue Threads");
			return false;
		}

		m_ObjQRouter = new ESMERouterQ();
		if (!m_ObjQRouter.init(props)) {
			System.out.println("ESMEQRouter Initialization failed.");
			return false;
		}
		
		m_Handler = StatuscodeHandler.createInstance(props);
		m_nMaxPending = GWUtil.intVal(
				props.getProperty("mt.pushq." + strPushQ + ".maxpending"), 10);
		// maxprocessing defaults to the maxpending value, so setting only maxpending to 20 also
		// lets 20 requests be in process.
		m_nMaxProcessing = GWUtil.intVal(props.getProperty("mt.pushq."
				+ strPushQ + ".maxprocessing"), m_nMaxPending);
		m_Box.init();
		m_Box.setMaxInProcess(m_nMaxProcessing);

		m_AlertObj = GWAlerts.getInstance(props);

		try{
			if (bMQEnableFlag ) {
				// The queue is opened under the upper-cased name; receive calls later use strPushQ
				// as given.
				if (!m_QManager.initializeQueue(strPushQ.toUpperCase(),QManager.RECEIVE_MODE, 1000)) {	
					System.out.println("QManager initialization failed. QName : " + strPushQ);
					return false;
				}
			}
		}catch (Exception ex) {
			System.out.println("QManager initialization failed. QName : " + strPushQ + " Ex : " + ex.getMessage( ));
			return false;
		}

		initPerfCounters();
		return true;
	}

	/**
	 * Parses entries of the form priority=percent separated by commas and stores each share of
	 * m_nPushLimit. With limit 1000, "1=70,2=30" loads 1 to 700 and 2 to 300.
	 */
	private void loadPriorities(String strValues) {
		String[] str = strValues.split(",");
		try{
			int iTotalCount = 0;
			if(str != null && str.length > 0) {			
				for (int i = 0;i<str.length;i++) {
					String string = str[i];
					int x = string.indexOf("=");
					
					// Calculating Count based on percentage
					int iPcent = GWUtil.intVal(string.substring(x+1), 0);
					iTotalCount += iPcent;
					// Integer division rounds down: 33 percent of 1000 gives 330, and 33 percent
					// of a limit of 10 gives 3.
					int iValue = (iPcent * m_nPushLimit) / 100;
					
					mPriority.put(GWUtil.intVal(string.substring(0, x), 0), iValue);
					mPrioritylist.add(GWUtil.intVal(string.substring(0, x), 0));
				}
			}
			
			// Any total other than 100, such as "1=50,2=40", discards the loaded counts and uses
			// priority 0 with the whole push limit.
			if(iTotalCount != 100) {
				mPriority.clear();
				mPriority.put(0, m_nPushLimit);  // Defaulting Limit to zero priority
				mPrioritylist.add(0);
				m_Logger.logMessage(4,"Priorites percentage improper [Total: " + iTotalCount + " ] , Loaded as :"+mPriority);
			}
			else
				m_Logger.logMessage(4, "Priorites Loaded :"+mPriority);
			
			// Assigning the first listed priority's quantity to limit
			iLimit = getPriorityLimit();
		}catch (Exception e) {
			m_Logger.logMessage(4,"Failed Loading priorites......!!!!! :"+e.getMessage());
		}
		
	}
	
	int nIndex = 0;
	/**
	 * Returns the count of the priority at nIndex, advancing nIndex and setting iPriority as a
	 * side effect. The index goes back to 0 whenever it equals the last list position before the
	 * read, so a one-entry list always reads entry 0.
	 */
	int getPriorityLimit() {
		if(nIndex == (mPrioritylist.size()-1))
			nIndex = 0;
		
		iPriority = mPrioritylist.get(nIndex++);
		return mPriority.get(iPriority);
	}

	/**
	 * Starts the thread only from state 0. A Thread object can be started once, so calling start
	 * again after stopPush returns it to state 0 throws IllegalThreadStateException.
	 */
	public void startPush() {
		if (m_nState == 0)
			start();
	}

	/**
	 * Setting state 2 makes the run loop exit after its current batch; join then waits for that.
	 * If the wait is interrupted, the state stays 2. It always returns 0.
	 */
	public int stopPush() {
		if (m_nState != 0) {
			m_nState = 2; // stopping
			try {
				join();
				m_nState = 0;
			} catch (InterruptedException ie) {

			}
		}
		return 0;
	}

	int iCount = 0;
	int iLimit = 0;
	int iPriority = 0;
	Object objExpirySync = new Object();
	public void run() {
		// The loop runs only while the state stays 1, so stopPush's change to 2 ends it.
		m_nState = 1; // running
		long lLastMsgSent = System.currentTimeMillis();
		SubmitMessage sMsg[] = null;
		while (m_nState == 1) {
			try {
				sMsg = getSubmitMessages();
				// When nothing is claimed, the loop sleeps one second and polls again; an
				// interrupt during the sleep ends the loop.
				if (sMsg == null || sMsg.length == 0) {
					try {
						long lTimeElapsed = (System.currentTimeMillis() - lLastMsgSent)/1000;
						// Elapsed time is in whole seconds, so the idle notice is printed only on
						// seconds that are multiples of 60. For example, after a 60-second gap it
						// prints "No Message Since 60 Seconds"; a multiple can be skipped if a
						// fetch takes longer than a second.
						if (lTimeElapsed > 0 && lTimeElapsed % 60 == 0) {
							m_Logger.print("No Message Since " + lTimeElapsed + " Seconds");
						}
						Thread.sleep(1000);
						continue;
					} catch (InterruptedException iex) {
						break;
					}
				} else {
				for (int i = 0; sMsg != null && i < sMsg.length; i++) {

					// Throttling applies only when mt.msg.persec is positive; checkTPS sleeps out
					// the rest of the current second once the per-second count is used up.
					if (m_nMaxMsgs > 0) {
						checkTPS(true, true);
					}
					// added counter here for request to operator.,
					subReq.increment();
					
					// Batches built with toArray(new SubmitMessage[1]) from an empty list hold one
					// null slot, which is skipped here after being counted.
					if (sMsg[i] == null)
						continue;
					
				
					ShortMessage objSMS = sMsg[i].getShortMessage();
					boolean bExpired = false;
					synchronized (objExpirySync) {
						// The expiry value is URL-encoded "yyyy-MM-dd HH:mm:ss". A past time fails
						// the message with report F and error code 16 instead of sending it.
						String strExpiryTime = objSMS.getExtraParam("x_expirytime");
						if(strExpiryTime != null) {
							try {
								strExpiryTime = URLDecoder.decode(strExpiryTime,"UTF-8");
								if(ValidateExpiryTime(strExpiryTime,sMsg[i].getTID())) {
									// Add Message to Fail
									sMsg[i].setResponseMsg("[ExpiryValidation]");
									subFail.increment();
									m_Logger.logSubmit(sMsg[i],"Message Expired : "+strExpiryTime,1);
									addDeliveryReport(sMsg[i].getESMEId(), sMsg[i],"","F",sMsg[i].getDeliveryReport(),"", 16);
									bExpired = true;
								}
							} catch (Exception e) {
								// A decoding or validation error is only logged; bExpired stays
								// false and the message is still sent.
								m_Logger.logMessage(1,"Expiry Validation failed for transId " + sMsg[i].getTID() + " ex :"+e.toString());
							}
						}
					}
					if (bExpired)
						continue;
					
					int nESMEId = sMsg[i].getESMEId();
					// An ESME id of -1 means the router chooses one from the queue, destination
					// and source. If the router also gives -1, the message is retried without
					// checking the retry limit.
					if (nESMEId == -1) {  // Fetching ESME from -1
						nESMEId = m_ObjQRouter.getESMEId(strPushQ, sMsg[i].getShortMessage().getDestination().getAddressValue(), sMsg[i].getShortMessage().getSource().getAddressValue(), true);
						if(nESMEId == -1) {
							// Retry Message
							retryMessage(sMsg[i], "No route/ESMEID found for Queue :" + strPushQ, "", "-1");
							continue;
						}
						sMsg[i].setESMEId(nESMEId);
					}
						
					// added code to route message to esme,need to decide by ESME
					// handler here
					ESMEInfo info = m_ESMEManager.getESMEInfo(sMsg[i].getESMEId());
					if (info == null) {
						// The message is retried until its retry count reaches mt.push.retries and
						// is cancelled after that. With the default of 10, a message already
						// retried 10 times is cancelled.
						if (sMsg[i].getRetryCount() >= m_nPushRetries)
							cancelMessage(sMsg[i],"No Alternate XESMEID Connections are binded","ROUTE", "-1");
						else
							retryMessage(sMsg[i], "ESMEInfo not available / stopped",
								"ROUTE", "-1");
						continue;
					}

					// SELECT ALTERNATE ESME FOR BIND TYPE 1
					if (info.getBindType() == 1) {
						info = getAlternatePushESME(info);
						if (info == null) {
							if (sMsg[i].getRetryCount() >= m_nPushRetries)
								cancelMessage(sMsg[i],"No Alternate XESMEID Connections are binded","ROUTE", "-1");
							else
								retryMessage(sMsg[i],"No Alternate XESMEID Connections are binded","ROUTE", "-1");
							continue;
						}
						sMsg[i].setESMEId(info.getId());
					}
        	        
					IESMEHandler hdlr = m_ESMEManager.getESMEHandler(
							info.getESMEHandler(), true);
					if (hdlr != null) {
						if (hdlr.IsHTTPBoxSupported(info)) {
							HTTPClient client = new HTTPClient();
							try {
								// A return of 0 means the client is ready to queue. Any other code
								// falls through to retryMessage after this block.
								int iRetVal = hdlr.setupClient(info, client, sMsg[i]);
								if (iRetVal == 0) {
									client.addResultListener(this);
									client.setAttachment(sMsg[i]);
									int nFlag = 0;
									long lStartTime = 0;
									// The wait polls every 100 ms and logs every 200 polls, about
									// every 20 seconds. An interrupt stops the wait and the
									// request is added anyway.
									while (m_Box.getPending() >= m_nMaxPending) {
										if (lStartTime == 0) {
											lStartTime = System.currentTimeMillis();
										}
										if (nFlag % 200 == 0) {
											String strAlertMessage = "HTTPBox Full ("+m_Box.getProcssing()+ " / "+ m_nMaxProcessing+ ", pending : "+ m_Box.getPending()+ ") while adding transId :"+ sMsg[i].getTID()+ " waiting since "+ (System.currentTimeMillis() - lStartTime)+ " ms";
											m_Logger.logMessage(4,strAlertMessage);
										}
										nFlag++;
										try {
											Thread.sleep(100);
										} catch (InterruptedException ex) {
											m_Logger.logMessage(4, "HTTPbox waiting interupted for transid : "+ sMsg[i].getTID());
											break;
										}
									}

									if (nFlag != 0) {
										m_Logger.logMessage(4,"HTTPBox Was Full (" + m_Box.getProcssing()+ " / "+ m_nMaxProcessing+ ", pending : "+ m_Box.getPending()+ ") Adding transId :"+ sMsg[i].getTID()+ " took "+ (System.currentTimeMillis() - lStartTime)+ " ms");
									}
									
									// The start time is stamped before queuing, because httpResult
									// and the report builders use it as the submit and report
									// dates.
									sMsg[i].setStartTime(GWUtil.now(true));
									if (m_Box.addRequest(client))
										continue;
									// If the box refuses the request, adding is retried every 100
									// ms until it is accepted; the message is not retried or
									// cancelled meanwhile.
									do {
										try {
											Thread.sleep(100);
										} catch (InterruptedException ex) {
											// cancel messsage
											cancelMessage(sMsg[i],"Could not added to HTTP Box. Thread interrupted :"+ ex.toString(),"HTTP", "");
										}
										if (m_Box.addRequest(client))
											break;
									} while (true);

									// Skips the retryMessage below, which is reached only when
									// setupClient returns a non-zero code.
									continue;
								}
								retryMessage(sMsg[i],"appHdlr.getHttpClient() returned Error Code : "+ iRetVal, "HTTP", "");
							} catch (GWException sgex) {
								// A GWException from setupClient cancels the message with the
								// exception's code, without retrying.
								cancelMessage(sMsg[i],"setupClient() VALRIVIKEx failed.Ex :"+ sgex.toString(), "HTTP", ""+ sgex.getCode());
							} catch (Exception ex) {
								cancelMessage(sMsg[i],"setupClient() failed Ex :" + ex.toString(),"HTTP", "-1");
							}
						} else {
							try {
								// Synchronous path: the returned message id goes into the success
								// report, with report S and error code 0.
								String strMsgId = hdlr.submitMT(info, sMsg[i]);
								m_Logger.logSubmit(sMsg[i],"SENT " + strMsgId,0);
								subRes.increment();
								int iDlvrEnable = sMsg[i].getDeliveryReport();

								addDeliveryReport(sMsg[i].getESMEId(),sMsg[i],strMsgId, "S", iDlvrEnable, "", 0);
							}catch (SubmitException ex) {
								cancelMessage(sMsg[i], "submitMT() Failed. Ex :" + ex.toString(), "HTTP", ""+ ex.getCode());
							} catch (GWException gwex) {
								if (sMsg[i].getRetryCount() >= m_nPushRetries)
									cancelMessage(sMsg[i],"submitMT() Failed. Ex :"+ gwex.toString(), "HTTP","" + gwex.getCode());
								else
									retryMessage(sMsg[i],"submitMT() failed. Ex :" + gwex.toString(), "HTTP","" + gwex.getCode());
							}
						}
					} else {
						cancelMessage(sMsg[i], "No Default ESME Handler", "HTTP","-1");
					}
				}
				// Updated only after a non-empty batch, so the idle timer counts from the last
				// batch that was processed.
				lLastMsgSent = System.currentTimeMillis(); // sms sent
			}
			} catch (Exception ex) {
				m_Logger.logMessage(4, "failed processing submit Message  ex: " + ex);
				ex.printStackTrace();
			}
		}
		m_nState = 2; // Stopped
	}
	
	/**
	 * Returns true only when the text matches the pattern, parses strictly and lies before the
	 * current time. A pattern mismatch returns false, and a strict-parse failure (for example
	 * month 13, which the regex allows) is logged and returns false. So a malformed expiry never
	 * blocks sending.
	 */
	public synchronized boolean ValidateExpiryTime(String strDate,String strTransId)
	{
		try {	
			if(!strDate.matches("([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2}):([0-9]{2}):([0-9]{2})"))
				return false;
			
			Calendar now = Calendar.getInstance();
			Calendar now1 = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			sdf.parse(strDate);
			now1 = sdf.getCalendar();
			now.add(Calendar.DATE, 0);
			// The first parse is lenient and fills the formatter's calendar. This second, strict
			// parse throws on out-of-range fields, which sends control to the catch.
			sdf.setLenient(false);
			sdf.parse(strDate);
			return now.after(now1);
			
		} catch (Exception e) {
			m_Logger.logMessage(4,"failed to ValidateExpiryTime for expirydate :"+strDate+"/Tid :"+strTransId+" | Exception :"+ e.toString());
		}
		
		return false;
	}

	SubmitMessage[] getSubmitMessages() {
		try{
			// With no live ESMEs for this queue, nothing is claimed in either mode and run sleeps.
			String liveEsmes = m_ESMEManager.getPushQESMEIds(strPushQ);
			if(liveEsmes == null || liveEsmes.length() == 0)
				return null;
		if(!bMQEnableFlag) {
			// Fetch Messages from Normal Table
			String now = GWUtil.now(true);
			m_lFlag = System.currentTimeMillis() / 1000;
			m_nTrip++;
			m_nTrip %= 1000;
			// Flag example: epoch second S with trip counter 5 gives S+5. Rows are marked with
			// this value and selected back by it.
			long nFlag = m_lFlag + m_nTrip;
			
			// The configured update claims rows; $(pushqueue), $(flag), $(now) and $(liveesmeids)
			// are filled in by regex replacement.
			String strQry = m_props.getProperty("update.mqpushthread.pushq");
			strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strPushQ);
			strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
			strQry = strQry.replaceAll("\\$\\(now\\)", now);
			strQry = strQry.replaceAll("\\$\\(liveesmeids\\)", liveEsmes);
			
			Statement st = null;
			ResultSet rs = null;
			int iRows = 0;
			int iExcessCount = 0;
			Connection m_Con = null;
			try {
				m_Con = DBConnector.getQueuesConnection();
				st = m_Con.createStatement();
				// Each priority gets its own update with $(priority) and $(limit) appended. Any
				// unclaimed allowance carries to the next priority. With 700 and 300, if the first
				// update claims 500 the second may claim 500.
				if(mPriority != null && mPriority.size() > 0) {
					Set<Map.Entry<Integer, Integer>> objMap =	mPriority.entrySet();
					String query = "";
					for (Map.Entry<Integer, Integer> obj : objMap) {
						int iLimit = obj.getValue() + iExcessCount;
						query = strQry + " " + m_props.getProperty("update.mqpushthread.pushq.priority");
						query = query.replaceAll("\\$\\(priority\\)","" + obj.getKey());
						query = query.replaceAll("\\$\\(limit\\)","" + iLimit);
						int iCount = st.executeUpdate(query);
						iExcessCount = (iCount < iLimit)?(iLimit - iCount):0;
						iRows += iCount;
					}
				}
				else
					iRows = st.executeUpdate(strQry);
				// Zero claimed rows ends the fetch without running the select.
				if (iRows <= 0) {
					st.close();
					return null;
				}
				// Reads back only the rows marked with this batch's flag.
				strQry = m_props.getProperty("select.mqpushthread.pushq");
				strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strPushQ);
				strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);
				rs = st.executeQuery(strQry);
				ArrayList list = new ArrayList();
				while (rs.next()) {
					SubmitMessage msg = formMessage(rs);
					// Rows that formMessage cannot map are logged by transaction id and left out
					// of the batch.
					if (msg == null) {
						m_Logger.logMessage(4, "formMessage() Failed for TranId : " + rs.getString("trans_id"));
						continue;
					}
					list.add(msg);
				}
				rs.close();
				st.close();
				return (SubmitMessage[]) list
						.toArray(new SubmitMessage[1]);
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
				m_Logger.logMessage(4,"DB Query Failed: Check if DB Down. Ex: " + sqlex);
				return null;
			}finally {
				DBConnector.releaseDBResources(null, st, null,m_Con);
			}
		}
		else {
			try {
				String tmpEsmes = liveEsmes;
				// Builds a quoted SQL list: "1, 2" becomes "'1, 2'", then "'1',' 2'", then
				// "'1','2'", and finally "'1','2','-1'".
				tmpEsmes = "'" + tmpEsmes.trim() + "'";
				tmpEsmes = tmpEsmes.replaceAll(",","','");
				tmpEsmes = tmpEsmes.replaceAll(" ","");
				tmpEsmes = tmpEsmes + ",'-1'"; // added as default added messages can have esmeid "-1"
				// Pulling Messages based on Priority
				int iExcessCount = 0;
				int iCount = 0;
				if(mPriority != null && mPriority.size() > 0) {
					Set<Map.Entry<Integer, Integer>> objMap =	mPriority.entrySet();
					ArrayList al = new ArrayList();
					for (Map.Entry<Integer, Integer> obj : objMap) {
						// Same carry-over as the table path: each priority may receive its own
						// share plus whatever the previous priority left unfilled.
						int iLimit = obj.getValue() + iExcessCount;
						// fetching queries based on priorites
						SubmitMessage[] objList = (SubmitMessage[]) m_QManager.receive(strPushQ,"esmeid in(" + tmpEsmes + ")",obj.getKey(),iLimit);
						if(objList != null && objList.length > 0) {
							List<SubmitMessage> objAl = Arrays.asList(objList);
							al.addAll(objAl);
							iCount = objAl.size();
						}
						else
							iCount = 0;
						
						iExcessCount = (iCount < iLimit)?(iLimit - iCount):0;
					}
					
					return (al == null || al.size() <= 0)?null:(SubmitMessage[]) al.toArray(new SubmitMessage[1]);
				}
				else {
					Object[] objList = m_QManager.receive(strPushQ,"esmeid in(" + tmpEsmes + ")",0,1);
					// Elements are copied into a SubmitMessage array; a non-SubmitMessage element
					// throws, which is logged and gives null.
					return (objList == null)?null:Arrays.copyOf(objList,objList.length,SubmitMessage[].class);
				}
			}catch (Exception ex) {
				m_Logger.logMessage(4, "failed to fetch messages from QManager "+strPushQ+" Exception  :"+ex);
			}
			return null;
		}
		}catch (Exception ex) {
			m_Logger.logMessage(4, "Exception in getSubmitMessages():"+ex);
			return null;
		}
	}

	/**
	 * Builds a SubmitMessage from one claimed row, or returns null when the row set is null or a
	 * column read fails. For a non-text DCS, msg holds header and data separated by the first
	 * comma, so "X,Y" gives header X and data Y.
	 */
	SubmitMessage formMessage(ResultSet rs) {
		if (rs != null) {
			try {
				SubmitMessage msg = new SubmitMessage();
				ShortMessage sms = new ShortMessage();
				msg.setShortMessage(sms);
				sms.setSource(new Address(rs.getString("origin"), rs
						.getInt("ston"), rs.getInt("snpi")));
				sms.setDestination(new Address(rs.getString("destination"), rs
						.getInt("dton"), rs.getInt("dnpi")));
				sms.setDCS(rs.getInt("dcs"));
				sms.setExtraParams(rs.getString("extra_params"));
				String strMsg = rs.getString("msg");
				if (sms.isTextDCS()) {
					sms.setMessage(strMsg);
				} else {
					int nPos = strMsg.indexOf(",");
					if (nPos != -1)
						sms.setMessage(strMsg.substring(0, nPos), strMsg
								.substring(nPos + 1));
					else
						sms.setMessage(strMsg);
				}
				msg.setDeliveryReport(rs.getInt("sr"));
				msg.setESMEId(rs.getInt("esme_id"));
				msg.setServiceId(rs.getString("service_id"));
				msg.setTID(rs.getString("trans_id"));
				msg.setTimestamp(rs.getString("datetime"));
				msg.setStartTime(rs.getString("start_time"));
				msg.setRetryCount(rs.getInt("retry_count"));
				return msg;
			} catch (SQLException sqlex) {
				m_Logger.logMessage(4, "formMessage() failed:" + sqlex);
				return null;
			}
		} else
			return null;
	}

	public MOESMEManager getESMEManager() {
		return m_ESMEManager;
	}

	/**
	 * Returns the first id in the comma-separated alternate list that the manager has info for, or
	 * null when none does. Blank entries are skipped, a non-numeric entry is looked up as id 0,
	 * and an exception on one entry is logged before the next is tried.
	 */
	ESMEInfo getAlternatePushESME(ESMEInfo info) {
		String strXIDs = info.getAlternateESMEs();
		if (strXIDs != null) {
			String[] strESMEIds = strXIDs.split(",");
			if (strESMEIds != null) {
				for (int k = 0; k < strESMEIds.length; k++) {
					try {
						if (strESMEIds[k] == null || strESMEIds[k].length() <= 0)
							continue;
						
						int nId = GWUtil.intVal(strESMEIds[k], 0);
						ESMEInfo tInfo = m_ESMEManager.getESMEInfo(nId);
						if (tInfo == null)
							continue;

						return tInfo;
					} catch (Exception ex) {
						m_Logger.logMessage(4,"getAlternatePushESME() failed for EMED "+ info.getId() + " ex :" + ex);
						ex.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Completion callback for clients queued in run, with the message attached there. A non-null
	 * message id adds a success report; a null id is logged as SENT with no id and adds no report.
	 * Failures follow the same cancel and retry rules as the synchronous path.
	 */
	public void httpResult(HTTPClient client) {
		SubmitMessage sMsg = (SubmitMessage) client.getAttachment();
		if (sMsg != null) {
			ESMEInfo info = m_ESMEManager
					.getESMEInfo(sMsg.getESMEId());
			
			if (info == null) {
				cancelMessage(sMsg, "ESMEInfo not available/stopped ", "HTTP","-1");
			} else {
				IESMEHandler hdlr = m_ESMEManager.getESMEHandler(info.getESMEHandler(), true);
				if (hdlr != null) {
					try {
						String strMsgId = hdlr.parseMTResponse(info, client,sMsg);
						if (strMsgId != null) {
							int iDlvrEnable = sMsg.getDeliveryReport();
							addDeliveryReport(sMsg.getESMEId(),sMsg, strMsgId, "S",iDlvrEnable, "", 0);
						}
						else
							strMsgId = "";
						m_Logger.logSubmit(sMsg, "SENT " + strMsgId,0);
						subRes.increment();
					}catch (SubmitException sgex) {	
						cancelMessage(sMsg,"parseMTResponse() failed.Ex :"+ sgex.toString(), "HTTP", ""+ sgex.getCode());
					}catch (GWException sgex) {
						if (sMsg.getRetryCount() >= m_nPushRetries)
							cancelMessage(sMsg,"parseMTResponse() failed.Ex :"+ sgex.toString(), "HTTP", ""+ sgex.getCode());
						else
							retryMessage(sMsg,"parseMTResponse() failed. Ex :" + sgex.toString(), "HTTP", "" + sgex.getCode());
					}
				} else {
					m_Logger.logMessage(1, "Default ESME Handler Could not be loaded");
					cancelMessage(sMsg, "No Default ESME Handler", "HTTP","-1");
				}
			}
		}
	}

	/**
	 * Counts the retry and increments the message's retry count before anything else. It then
	 * builds the VALUES part that follows the configured insert.mqpushthread.retryq prefix. If
	 * DeliveryThread refuses the row or building fails, the message is cancelled and -1 is
	 * returned; that message is then counted as both retry and fail.
	 */
	public int retryMessage(SubmitMessage msg, String strDesc, String strErrMsg,
			String strErrCode) {
		
		
		subRetry.increment();
		
		msg.incrementRetryCount();
		m_Logger.logSubmitRetry(msg, strDesc, strErrMsg, strErrCode);
		// Overwrites x_qname so the retried message comes back to this push queue, and the insert
		// below reads that value back.
		msg.getShortMessage().setExtraParam("x_qname", strPushQ);  // applying push q without fail
		
		try{
		ShortMessage sms = msg.getShortMessage();
		String strMsg = null;
		// Messages with a header are stored as "UDH,UD", the same form formMessage splits on the
		// first comma.
		if (sms.isUDHAvailable()) {
			strMsg = sms.getUDH() + "," + sms.getUD();
		} else {
			strMsg = sms.getMessage();
		}
		// Missing x_validity is written as -1 and missing x_priority as 0.
		long lValidity = GWUtil.longVal(sms.getExtraParam("x_validity"), -1);
		int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(m_props.getProperty("insert.mqpushthread.retryq"));
		
		String m_qname = sms.getExtraParam("x_qname");
		// String.valueOf turns a null into the text "null" before escaping, so the quoted value is
		// never empty because of a null.
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(m_qname))).append("',");
		strBuilder.append(msg.getESMEId()).append(",");
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(msg.getServiceId()))).append("',");
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(msg.getTID()))).append("',");
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(sms.getSource().getAddressValue()))).append("',");
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(sms.getDestination().getAddressValue()))).append("',");
		// This column is 1 for any non-zero DCS and 0 otherwise; the full DCS is written again
		// further on.
		strBuilder.append((sms.getDCS() != 0 ? 1 : 0)).append(",");
		strBuilder.append("'").append(GWUtil.strEscape(strMsg)).append("',");
		strBuilder.append(sms.getDestination().getTON()).append(",");
		strBuilder.append(sms.getDestination().getNPI()).append(",");
		strBuilder.append(sms.getSource().getTON()).append(",");
		strBuilder.append(sms.getSource().getNPI()).append(",");
		strBuilder.append(sms.getDCS()).append(",");
		strBuilder.append("'").append(GWUtil.strEscape(String.valueOf(sms.getExtraParams()))).append("',");
		strBuilder.append("'").append(GWUtil.now(true)).append("',");
		strBuilder.append(msg.getRetryCount()).append(",");
		strBuilder.append(lValidity).append(",");
		strBuilder.append(msg.getDeliveryReport()).append(",");
		strBuilder.append(iPiority).append(")");

		if(m_DeliverObj.addToRetryQ(strBuilder.toString()))
			return 0;
		
		
		}catch (Exception e) {
			m_Logger.logMessage(4, "retryMessage() failed for ["+ msg.getTID() + "] ex: "+e);
		}
		cancelMessage(msg, "", strErrMsg, strErrCode);
		return -1;
	}

	/**
	 * Counts a failure and logs the cancel, then reports it with report C and error code 0. It
	 * always returns 0.
	 */
	int cancelMessage(SubmitMessage msg, String strDesc, String strErrMsg,String strErrCode) {
		subFail.increment();
		m_Logger.logCancel(msg, strDesc, strErrMsg, strErrCode);

		ShortMessage sms = msg.getShortMessage();
        int nOperatorId = GWUtil.intVal(sms.getExtraParam("x_operatorid"), -1);
    	// For a positive x_operatorid, the error code (taken as -1 if not numeric) is mapped to a
    	// status code. It is stored as x_statusid, which addDeliveryReport reads.
    	if(nOperatorId > 0) {
    		int nErrorCode = GWUtil.intVal(strErrCode,-1);
    		int nStatusCode = m_Handler.getCamp2Statuscode(nOperatorId, nErrorCode, 0);
    		msg.getShortMessage().setExtraParam("x_statusid",String.valueOf(nStatusCode));
    	}
		
		addDeliveryReport(msg.getESMEId(),msg,"", "C", msg.getDeliveryReport(), "", 0);
		return 0;
	}

	/**
	 * Synchronized on this object, so concurrent report calls are serialized. It always returns 0
	 * and writes nothing when gateway.dr.enable is 1. Channel 2 messages get only a USSD route
	 * row, with S logged as 0 and anything else as 1.
	 */
	public synchronized int addDeliveryReport(int nESMEId,SubmitMessage sMsg, String strMsgId, String strReport,
			int DlvrEnable, String strDlvrReferenceId, int nErrorCode) {
		
		if (bDrEnable) return 0;
		
		int nChannel = GWUtil.intVal(sMsg.getShortMessage().getExtraParam("x_channel"), 1);
		if (nChannel == 2){      	    		
    	    if (strReport.equalsIgnoreCase("S")) 
    	    	logUSSDMessageRoute(sMsg, 0); //success
    	    else
    	    	logUSSDMessageRoute(sMsg, 1); //failure    	    
    	    
    	    return 0;
    	}

	String errmsg = sMsg.getShortMessage().getExtraParam("x_errmsg");
	errmsg = (errmsg == null)?"":errmsg;
	ShortMessage sms = sMsg.getShortMessage();
        int nStatusCode = GWUtil.intVal(sms.getExtraParam("x_statusid"), 0);
		String strQuery = "";
		
		if (bIsBulkgateway){
			// Uses the message's own delivery-report value, not the DlvrEnable argument, to decide
			// on the CAMP2 JSON entry; it is added only when that value is above 1.
			if(sMsg.getDeliveryReport() >1){
				// FORMING QUERY FOR OUTGOING APPLICATION NOTIFICATION ONLY PER PDU		
				strQuery = formDeliverReport(nESMEId, sMsg, strMsgId, strReport, DlvrEnable, strDlvrReferenceId, nErrorCode, nStatusCode);
		
				try 
				{
					m_DeliverObj.addToCamp2DR(strQuery);
					sMsg.setResponseMsg("[CAMP2]");
					m_Logger.logSubmitNotify(sMsg, "added to CAMP2Q |REPORT:P",0);
				} catch (Exception e) {
					m_Logger.logMessage(4,"failed to form QueryString for notification :" + strQuery+ "|Ex :" + e.getMessage());
				}
			
			}
		
			StringBuffer strBuff = new StringBuffer(m_props.getProperty("insert.mqpushthread.dlvrq"));
			GWUtil.addToBuffer(strBuff, nESMEId, true);
			GWUtil.addToBuffer(strBuff, sMsg.getSessionId(), true);
			GWUtil.addToBuffer(strBuff, sMsg.getTID(), true);
			GWUtil.addToBuffer(strBuff, strMsgId, true);
			GWUtil.addToBuffer(strBuff, sms.getSource().getAddressValue(), true);
			GWUtil.addToBuffer(strBuff, sms.getDestination().getAddressValue(), true);
			if(bIsDBMSSql)
				strBuff.append("N'").append(GWUtil.strEscape(sms.getMessage())).append("',");
			else
				strBuff.append("'").append(GWUtil.strEscape(sms.getMessage())).append("',");
			GWUtil.addToBuffer(strBuff,sms.getDCS(), true);
			GWUtil.addToBuffer(strBuff, strReport, true);
			GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true);
			GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true); // time stamp
			
			String strRid = sms.getExtraParam("x_resmeid");
			// From here on, a non-empty x_resmeid replaces the ESME id, both for the rest of this
			// row and for the notification below.
			nESMEId = (strRid == null || strRid.length() <= 0)	? nESMEId : GWUtil.intVal(strRid, 0);
			int nDRRefId = GWUtil.intVal(sms.getExtraParam("x_drref"), 0);
			// Only success reports build a reference: with x_drref 0, ESME 7, destination D and
			// message id M give "7-D-M"; otherwise the message id is used. Other reports keep the
			// reference passed in.
			if (strReport.equalsIgnoreCase("S"))
			strDlvrReferenceId = ((nDRRefId == 0) ? (nESMEId + "-"+ sms.getDestination().getAddressValue() + "-" + strMsgId): strMsgId);
			GWUtil.addToBuffer(strBuff, nESMEId, true);
			GWUtil.addToBuffer(strBuff, GWUtil.intVal(sms.getExtraParam("x_appid"), 0), true);
			GWUtil.addToBuffer(strBuff, sms.getExtraParam("x_corelationid"), true);
			GWUtil.addToBuffer(strBuff, sMsg.getServiceId(), true);
			GWUtil.addToBuffer(strBuff, DlvrEnable, true);
			GWUtil.addToBuffer(strBuff, sms.getExtraParams(), true);
			GWUtil.addToBuffer(strBuff, strDlvrReferenceId, true);
			GWUtil.addToBuffer(strBuff, nErrorCode, true);
			GWUtil.addToBuffer(strBuff, nStatusCode, true);
			// The last value is added without a trailing separator, before the closing
			// parenthesis.
			GWUtil.addToBuffer(strBuff, errmsg, false);
			strBuff.append(")");
		
		
			try {
				m_DeliverObj.addToDeliveryQ(strBuff.toString());
			} catch (Exception e) {
				m_Logger.logMessage(4,	"failed to formQuery for deliver_report :" + strBuff.toString() + "|Ex :" + e.getMessage());
			}
		}
		
		// forming query for all type of delivery reports (FAIL,SENT,CANCEL) As a APPLICATION NOTIFICATION
		if (bEnableNotify) {
			int nDRRefId = GWUtil.intVal(sms.getExtraParam("x_drref"), 0);
			if (strReport.equalsIgnoreCase("S"))
				strDlvrReferenceId = ((nDRRefId == 0) ? (nESMEId + "-"+ sms.getDestination().getAddressValue() + "-" + strMsgId): strMsgId);
				// Runs after the deliver_report row is built, because formDeliverReport_New
				// removes extra params from the message itself.
				strQuery = formDeliverReport_New(nESMEId, sMsg, strMsgId, strReport, DlvrEnable, strDlvrReferenceId, nErrorCode, nStatusCode);
				
				if (strQuery != null) {
					try {
						m_DeliverObj.addToAppNotifyQ(strQuery);
					} catch (Exception e) {
						m_Logger.logMessage(4,"failed to form QueryString for notification :" + strQuery+ "|Ex :" + e.getMessage());
					}
				}
		}

		return 0;
	}
	
	/**
	 * Builds the application-notification JSON with short keys; rdate, sdate and submitdate all
	 * carry the start time. It removes x_qname, x_priority, x_appid and x_corelationid from the
	 * message and sets x_channel to 1. If encoding fails, xparams is left out.
	 */
	private String formDeliverReport_New(int nESMEId, SubmitMessage sMsg, String strMsgId, String strReport,int DlvrEnable, String strDlvrReferenceId, int nErrorCode, int nStatusCode) {
	    //PDU Message format
		String strValue;
		ShortMessage sms = sMsg.getShortMessage();
	
		JSONObject opt = new JSONObject();
	    
		opt.put("esmeid",nESMEId);
		opt.put("tid",sMsg.getTID());
	    opt.put("oa" ,sms.getSource().getAddressValue());
		opt.put("da", sms.getDestination().getAddressValue());
		opt.put("report" , strReport);
		opt.put("rdate", sMsg.getStartTime());
		opt.put("sdate" , sMsg.getStartTime());
		opt.put("dcs" , sms.getDCS());
		
		strValue = sms.getExtraParam("x_appid");
		strValue = (strValue == null || strValue.length() <= 0) ? "": strValue;
		opt.put("appid" , strValue);
		strValue = sms.getExtraParam("x_corelationid");
		strValue = (strValue == null || strValue.length() <= 0) ? "" : strValue;
		opt.put("corelationid" , strValue);
	    
		strValue = sMsg.getServiceId();
		strValue = (strValue == null || strValue.length() <= 0) ? "DEFAULT": strValue;
		opt.put("sid" , strValue);
		opt.put("sr", DlvrEnable);		
		
		//URL Encode extraparams before passing to HTTP Notification processor.
		try	{
			sms.removeExtraParam("x_qname");
			sms.removeExtraParam("x_priority");
			sms.removeExtraParam("x_appid");
			sms.removeExtraParam("x_corelationid");
			sms.setExtraParam("x_channel", "1");
			opt.put("xparams", URLEncoder.encode(sms.getExtraParams(), "UTF-8"));
		}catch(Exception e){}
		
		opt.put("dlvrrefid", strDlvrReferenceId);
		opt.put("errcode", nErrorCode);
		opt.put("statuscode", nStatusCode);
		opt.put("msg", sms.getMessage());
		opt.put("msgid", strMsgId);
		opt.put("submitdate",sMsg.getStartTime());
		opt.put("timestamp",sMsg.getTimeStamp());
		opt.put("retry-count",sMsg.getRetryCount());
		return opt.toString();
	}
	
	/**
	 * Builds the CAMP2 JSON with the message text escaped and r_esmeid taken from x_resmeid when
	 * set. It also sets x_channel to 1 on the message, so the deliver_report row built after it
	 * carries that value in its extra params.
	 */
	private String formDeliverReport(int nESMEId, SubmitMessage sMsg,
			String strMsgId, String strReport, int DlvrEnable,
			String strDlvrReferenceId, int nErrorCode, int nStatusCode) {
		ShortMessage sms = sMsg.getShortMessage();

		JSONObject opt = new JSONObject();
		opt.put("esme_id", nESMEId);
		opt.put("session_id", sMsg.getSessionId());
		opt.put("trans_id", sMsg.getTID());
		opt.put("msg_id", strMsgId);
		opt.put("origin", sms.getSource().getAddressValue());
		opt.put("destination", sms.getDestination().getAddressValue());
		opt.put("report", strReport);
		opt.put("report_date", sMsg.getStartTime());
		opt.put("submit_date", sMsg.getStartTime());
		opt.put("dcs", sms.getDCS());
		opt.put("actual_msg", GWUtil.strEscape(sms.getMessage()));

		String strValue = sms.getExtraParam("x_resmeid");
		nESMEId = (strValue == null || strValue.length() <= 0) ? nESMEId
				: GWUtil.intVal(strValue, 0);
		opt.put("r_esmeid", nESMEId);

		strValue = sms.getExtraParam("x_appid");
		strValue = (strValue == null || strValue.length() <= 0) ? "" : strValue;
		opt.put("appid", strValue);

		strValue = sms.getExtraParam("x_corelationid");
		strValue = (strValue == null || strValue.length() <= 0) ? "" : strValue;
		opt.put("corelation_id", strValue);

		// send service ID as 'DEFAULT' incase service id is null or empty
		strValue = sMsg.getServiceId();
		strValue = (strValue == null || strValue.length() <= 0) ? "DEFAULT"
				: strValue;

		opt.put("service_id", strValue);
		opt.put("requested", DlvrEnable);

		try {
			sms.setExtraParam("x_channel", "1");
			opt.put("extraparams", URLEncoder.encode(sms.getExtraParams(),
					"UTF-8"));
		} catch (Exception e) {
		}
		opt.put("dlvr_referenceid", strDlvrReferenceId);
		opt.put("err_code", nErrorCode);
		opt.put("status_code", nStatusCode);

		return opt.toString();
	}
	
	// Added for ussd Integration
public void logUSSDMessageRoute(SubmitMessage msg, int nResult){
        
        String strQuery  = m_props.getProperty("insert.ussd.msgroute");
	StringBuffer strBuff = new StringBuffer(strQuery);		
	
	ShortMessage sms = msg.getShortMessage();

	GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
	GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
	GWUtil.addToBuffer(strBuff, msg.getTID(), true);
	GWUtil.addToBuffer(strBuff, sms.getSource().getAddressValue(), true);
	GWUtil.addToBuffer(strBuff, sms.getDestination().getAddressValue(), true);
	GWUtil.addToBuffer(strBuff,sms.getDCS(), true);
	GWUtil.addToBuffer(strBuff,msg.getTimeStamp(), true);
	GWUtil.addToBuffer(strBuff,sms.getExtraParam("x_appid"), true);
        
	String strSessionId = sms.getExtraParam("x_sessionno");	
	strSessionId = (strSessionId == null)?"":strSessionId;
		
	GWUtil.addToBuffer(strBuff, strSessionId, true);
	GWUtil.addToBuffer(strBuff, getUSSDOperation(GWUtil.intVal(sms.getExtraParam("x_ussdoptype"), 11)), true);
	
        String strMsg = sms.getMessage();
	if (strMsg != null && strMsg.length() > 0){
		// Uses the single-argument URLEncoder.encode, which encodes with the platform default
		// charset; a null or empty message is written as "".
		strMsg = URLEncoder.encode(strMsg);
	}
	else{
		strMsg = "";
	}
	GWUtil.addToBuffer(strBuff, strMsg, true);
	GWUtil.addToBuffer(strBuff,sms.getExtraParams(), true);	
	GWUtil.addToBuffer(strBuff,nResult, false);
				
	strBuff.append(")");

	try {
		m_DeliverObj.addToDeliveryQ(strBuff.toString());                
	} catch (Exception e) {
		m_Logger.logMessage(4,"failed to formQuery for ussd_msg_route :"+strBuff.toString()+"|Ex :"+e.getMessage());
	}
	
 }    
    
    /**
     * Codes 11 to 15 have names; every other code, including 16 and negatives, gives AbortUssd.
     */
    String getUSSDOperation(int nOperationType){
        
        switch (nOperationType){                        
                   
            case 11:
                return "beginUssd";
            case 12:
                return "Notify";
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

	
	/**
	 * These stay null until initPerfCounters runs at the end of a successful init, so run,
	 * retryMessage and cancelMessage need init first.
	 */
	private PerfIncrement subReq = null;
	private PerfIncrement subRes = null;
	private PerfIncrement subRetry = null;
	private PerfIncrement subFail = null;
	
	/**
	 * Counters are grouped under "instance-" plus the instance name and keyed by the lower-cased
	 * queue name, using the same log server as the logger.
	 */
	private void initPerfCounters(){
		PerfRegistry perfReg = PerfRegistry.getInstance("instance-" + strInstance, "MQMTMonitor", n_perfInterval, strLogIP, nPort, "PushQueue");
		subReq = perfReg.registerCounter(strPushQ.toLowerCase(), "submit.req", true, "Submit messages pushed to operator");
		subRes = perfReg.registerCounter(strPushQ.toLowerCase(), "submit.res", true, "Submit messages succesfully pushed to operator");
		subRetry = perfReg.registerCounter(strPushQ.toLowerCase(), "submit.retry", true, "Messages retried when submited to operator");
		subFail = perfReg.registerCounter(strPushQ.toLowerCase(), "submit.fail", true, "Messages failed when submited to operator");
	}
	
	public void finalize(){
		m_Logger.logMessage(8, "Object Deleted for Push Thread : "+strPushQ);
	}
	
	boolean m_bFlagTPSExceeded = false;
	Object objSyncTPS = new Object();
	/**
	 * Epoch second of the current rate window, compared against each new call's second.
	 */
	long m_nFlaggedSecond = 0; // Mastering Second
	long m_nLastFlag = 0; // Mastering Millis
	/**
	 * Messages counted in the current second, including the one being checked.
	 */
	int m_nMsgCount = 1;
	
	synchronized void setTPSExceeded(boolean b) {
		   m_bFlagTPSExceeded = b;
	}
	
	public boolean isTPSExceeded() {
		return m_bFlagTPSExceeded;
	}
	
	/**
	 * Returns 0 when a message may go now, or otherwise the milliseconds left in the current
	 * second. With a limit of 1000 and 1000 already counted, a call 250 ms into the second returns
	 * 750. A new second restarts the count at 1.
	 */
	long verifyTPS() {
		synchronized(objSyncTPS) {
			long lCurMillis = System.currentTimeMillis();
			// On-Time Message
			if((lCurMillis/1000) !=  m_nFlaggedSecond) {
				m_nFlaggedSecond = (lCurMillis/1000);
				m_nLastFlag = lCurMillis;
				setTPSExceeded(false);
				m_nMsgCount = 1;
			}
			else{
				if(m_nMsgCount >= m_nMaxMsgs) {
					setTPSExceeded(true);
					return 1000 - (lCurMillis % 1000);
				}
				m_nMsgCount++;
			}
			return 0;
		}
	}
	
	/**
	 * Returns true at once when verifyTPS allows sending. When it does not and bSleep is false, it
	 * returns false. Otherwise it sleeps the returned delay, moves the window to the new second
	 * and counts the waiting message as the first of that window.
	 */
	boolean checkTPS(boolean bCounter,boolean bSleep) 
	{
		long lCurMillis = System.currentTimeMillis();
		long nControlDelay = verifyTPS();
		if(nControlDelay == 0)
			return true;
		
		// NOT ALLOWING TO SUBMIT YET
		if (bSleep) {
			try {
				Thread.sleep(nControlDelay); // SLEEPING TILL WAIT OUT DELAY
			} catch (Exception ex) {
			}

			lCurMillis = System.currentTimeMillis();
			if ((lCurMillis / 1000) != m_nFlaggedSecond) {
				m_nFlaggedSecond = (lCurMillis / 1000);
				m_nLastFlag = lCurMillis;
				setTPSExceeded(false);
			}
			m_nMsgCount = 1;
			return true;
		}
		return false;
	}
}
