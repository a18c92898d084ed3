/*
 * Polls a database for multipart message fragments, reassembles them through MultipartHandler and
 * puts each completed message on its ESME's pull queue. A queue manager or a SQL insert does the
 * queueing. Before any polling, getDBDeliverMessages uses isComponentActive to make sure no other
 * instance holds the active row. Once this instance holds it, the check is never repeated. init
 * must succeed before startPull, and m_nState is the handshake between run and stopPull. The SQL
 * text comes from properties, with $(flag), $(now), $(instance) and $(qname) placeholders replaced
 * by regex before execution.
 */
package valrivik.mo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.Address;
import messaging.common.DBConnector;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.common.ShortMessage;
import messaging.logger.Logger;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.esme.ESMEInfo;

public class MultipartPullThread extends Thread
{
	MOESMEManager m_ESMEManager = null;
	MultipartHandler m_MultipartHandler = null;

	QManager objQManager = null;
	Logger m_Logger = null;
	Logger4j m_Logger4j = null;

	/**
	 * Base of the per-poll claim flag, in epoch seconds at construction time. getDBDeliverMessages
	 * adds m_nTrip to it so that each poll marks its rows with a different value.
	 */
	long m_lFlag = System.currentTimeMillis() / 1000;
	/**
	 * Cycles 1, 2, … 999, 0, so the flag stays within m_lFlag to m_lFlag + 999.
	 */
	int m_nTrip = 0;

	// 0 = shut down, 1 = running, 2 = break-up requested, 3 = stopped
	int m_nState = 0;
	
	/**
	 * Set from mq.enable.pullq in init. It makes addToPullQueue use either QManager or the SQL
	 * insert, and tells stopPull whether to deinit objQManager.
	 */
	boolean bMQEnableFlag = true;

	String m_strInstance ="MO";
	
	boolean bLogger4j = false;

	public MultipartPullThread(String instance)
	{
	 m_strInstance = instance;
	}

	Properties m_props = null;

	/**
	 * Builds the loggers, the ESME manager, the optional QManager and the MultipartHandler, in
	 * that order. It returns false at the first failure, which leaves the later fields null. run
	 * uses m_MultipartHandler and m_ESMEManager, both set here.
	 */
	public boolean init(Properties props,GWAlerts objAlert,boolean log4jEnable)
	{
		m_Logger = new Logger();
		String strIP = props.getProperty("log.server.ip", "127.0.0.1");
		int nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
		m_Logger.init(strIP, nPort, "MultipartPullThread");
		
		bLogger4j = log4jEnable;

		if (bLogger4j)
		{
			String strLogger4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");
			if (strLogger4jXML != null && strLogger4jXML.length() > 0)
			{
				m_Logger4j = new Logger4j(strLogger4jXML, MultipartPullThread.class);
			}
		}
		m_props = props;
		m_ESMEManager = MOESMEManager.createInstance(props);
		if (m_ESMEManager == null)
		{
			System.out.println("MOESMEManager initialization() failed.");
			return false;
		}
		
		// Integer.parseInt throws on a non-numeric value. The queue path is enabled only when the
		// value parses to 1.
		bMQEnableFlag = (Integer.parseInt(props.getProperty("mq.enable.pullq","0")) == 1);
		
		if(bMQEnableFlag)
		{
			objQManager = new QManager();
			if(!objQManager.init(props))
			return false;
		}
		
		m_MultipartHandler = new MultipartHandler();
		if (!m_MultipartHandler.init(props,m_ESMEManager,objQManager,m_Logger4j))
		{
			System.out.println("MultipartHandler initialization() failed.");
			return false;
		}
		return true;
	}

	private Connection getConnection()
	{
		try
		{
			return DBConnector.getQueuesConnection();
		}
		catch (Exception e)
		{
			m_Logger.logMessage(4, "could not connect to QueuesConnection. Exception : "+e);
			return null;
		}
	}

	private void logger4jDebug(String Content)
	{
		if(bLogger4j && m_Logger4j != null)
		m_Logger4j.logDebug(Content);
	}
	
	public void startPull()
	{
		if (m_nState == 0)
		{
			start();
		}
	}

	/**
	 * Requests the break-up (state 2) and waits until run reports state 3. It then resets to 0,
	 * releases the queue manager, records the stop in the database and stops ESME loading. It
	 * always returns 0, and exceptions here are swallowed.
	 */
	public int stopPull()
	{
		if (m_nState != 0)
		{
			m_nState = 2;
			try
			{
				// Waits in one-second steps. A poll that is sleeping, up to 65 seconds in slave
				// mode, delays the loop's exit.
				while (m_nState != 3)
				{
					try
					{
						System.out.println("ShutDown in Process , Please wait...");
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
					}
				}
				m_nState = 0;
				if(bMQEnableFlag)
				{
				objQManager.deinit();
				objQManager=null;
				}
				ComponentStopped(m_strInstance);
				m_ESMEManager.stopLoadingEsmes();								
			}catch(Exception ie){}
		}
		return 0;
	}//Close stopPull.

	public void run()
	{
		// The loop continues only while the state is 1, so stopPull's value of 2 ends it after the
		// current poll.
		m_nState = 1;
		long lLastMsgSent = System.currentTimeMillis();
		DeliverMessage[] msg = null;
		while (m_nState == 1)
		{
			try
			{
				msg = getDBDeliverMessages();

				// When rows were claimed but none formed a message, toArray returns its
				// one-element array holding null. The null is skipped, but lLastMsgSent is still
				// refreshed.
				if (msg != null && msg.length != 0)
				{
					for (int i = 0; i < msg.length; i++)
					{
						if (msg[i] != null)
						{
							try
							{
								OnMessage(msg[i]);
							}
							catch (Exception ex)
							{
								// Each message fails on its own: an exception from OnMessage is
								// logged and the rest of the batch still goes ahead.
								if (msg[i] != null)
								{
									m_Logger.logMessage(4, "Message processing failed for transId " + msg[i].getTID() + "| Ex : " + ex.toString());
								}
							}
						}
					}
					lLastMsgSent = System.currentTimeMillis();
				}
				else
				{
					try
					{
						// Whole seconds since the last batch. The notice prints when this is an
						// exact multiple of 60, for example at 60 or 120, so roughly once a minute
						// while idle.
						long lTimeElapsed = (System.currentTimeMillis() - lLastMsgSent) / 1000;
						if (lTimeElapsed > 0 && (lTimeElapsed % 60 == 0))
						{
							m_Logger.print("No Message Since " + lTimeElapsed + " Seconds");
						}
						Thread.sleep(1000);
						continue;
					}
					catch (InterruptedException iex)
					{
						m_Logger.logMessage(4, "BreakUp in fetching Deliver Message failed | Ex : " + iex.toString());
						// Only an interrupted sleep ends the loop. Any other exception is logged,
						// and polling goes on.
						break;
					}
				}
			}
			catch (Exception ex)
			{
				m_Logger.logMessage(4, "Thread BreakUp exception raised  ex : " + ex);
				continue;
			}
		} //End while
		m_nState = 3;
	}

	/**
	 * Marks this instance as stopped in the database using the update.component.stopstatus
	 * template. It returns true whether or not the update succeeds.
	 */
	boolean ComponentStopped(String InstanceId)
	{
			String strQry = m_props.getProperty("update.component.stopstatus");			
			strQry=strQry.replaceAll("\\$\\(instance\\)","" + InstanceId);
			Statement stmt=null;
			Connection m_Con =null;
		try
		{

				m_Con = getConnection();
				stmt = m_Con.createStatement();
				stmt.executeUpdate(strQry);
		}
		catch (Exception e)
		{
				m_Logger.logMessage(4, "ComponentStopped() raised  ex : " + e);
				e.printStackTrace();
				return true;
		}
		finally
		{			
			DBConnector.releaseDBResources(null,stmt,null,m_Con);
		}
		return true;	
		
	}//Close ComponentStopped

	/**
	 * Returns true when the select finds a row naming another instance, which keeps this thread a
	 * slave. If the row names this instance, it returns false without updating. If no row comes
	 * back or the query fails, it runs update.instance.active to claim the active role and returns
	 * false.
	 */
	boolean isComponentActive(String InstanceId)
	{
		String strQry = m_props.getProperty("select.active.instace");
		ResultSet res=null;
		Statement stmt=null;
		Connection m_Con =null;
			try
			{
				m_Con = getConnection();
				stmt = m_Con.createStatement();
				res = stmt.executeQuery(strQry);
				if (res.next())
				{
					// Only the first row of the result is consulted, and the name comparison
					// ignores case.
					if(!res.getString("instance").equalsIgnoreCase(InstanceId))
						return true;//If Other Instance is active
					else 
						return false;//If Current Instance is active
				}
			}
			catch (Exception e)
			{
					m_Logger.logMessage(4, "isComponentActive() raised  ex : " + e);
					e.printStackTrace();
			}			
			finally
			{
				DBConnector.releaseDBResources(res,stmt,null,m_Con);
			}
		strQry = m_props.getProperty("update.instance.active");			
		strQry=strQry.replaceAll("\\$\\(instance\\)","" + InstanceId);
		try
		{
				m_Con = getConnection();
				stmt = m_Con.createStatement();
				stmt.executeUpdate(strQry);
		}
		catch (Exception e)
		{
				m_Logger.logMessage(4, "isComponentActive() update raised  ex : " + e);
				e.printStackTrace();
		}
		finally
		{			
			DBConnector.releaseDBResources(res,stmt,null,m_Con);
		}		
		m_Logger.print(m_strInstance + " This component is made active.");	
		logger4jDebug(m_strInstance + "  This component is made active.");		
		return false;
		
	}//Close isComponentActive.	

	 /**
	  * True until isComponentActive reports this instance active. After that the check is skipped
	  * on every later poll.
	  */
	 boolean bLoadBalancing = true;
	/*
	 * Fetches multipart concatenated messages from DB.
	 * */
	DeliverMessage[] getDBDeliverMessages()
	{
		try
		{
			// This branch always returns null. Polling starts on the first call after
			// bLoadBalancing becomes false.
			if(bLoadBalancing)
			{
			bLoadBalancing = isComponentActive(m_strInstance);
			// Another instance is active, so the thread waits 60 seconds, then a further 5, before
			// checking again.
			if(bLoadBalancing)
				Thread.sleep(60000);
			
			m_Logger.print(m_strInstance + " This component is running in slave mode.");			
			logger4jDebug(m_strInstance + "  This component is running in slave mode.");
			Thread.sleep(5000);//Time to sleep for slave instance
			return null;
			}
		
		String now = GWUtil.now(true);
		m_nTrip++;
		m_nTrip = m_nTrip % 1000;
		// For example, with m_lFlag = 1700 and m_nTrip going from 4 to 5, the flag is 1705. After
		// trip 999 the counter wraps to 0, giving 1700.
		long nFlag = m_lFlag + m_nTrip;

		String strQry = m_props.getProperty("update.multipart.messages");
		strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
		strQry = strQry.replaceAll("\\$\\(now\\)", now);
		Statement stmt = null;
		Connection m_Con = null;
		ResultSet rs = null;
		try
		{
			m_Con = getConnection();
			stmt = m_Con.createStatement();
			// The update claims rows by stamping them with nFlag and now. The select then reads
			// back only the rows carrying those same values, so nothing is read when no row was
			// claimed.
			int iRows = stmt.executeUpdate(strQry);

			if (iRows > 0)
			{
				strQry = m_props.getProperty("select.multipart.messages");
				strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);

				rs = stmt.executeQuery(strQry);

				ArrayList list = new ArrayList();

				while (rs.next())
				{
					DeliverMessage msg = formMessage(rs);
					if (msg != null)
					{
						list.add(msg);
					}
					else
					{
						// A row that cannot be converted is logged by its trans_id and left out of
						// the batch.
						m_Logger.logMessage(4, "formMessage() failed For : " + rs.getString("trans_id"));
					}
				}

				return (DeliverMessage[]) list.toArray(new DeliverMessage[1]);
			}
		}
		catch (Exception sqlex)
		{
			m_Logger.logMessage(1, "DB Query Failed: Check if DB Down. Ex: " + sqlex.toString());
		}
		finally
		{
			DBConnector.releaseDBResources(rs, stmt, null, m_Con);
		}
		}//Close of try
		catch (Exception ex)
		{
			m_Logger.logMessage(1, "DB Query Failed: Check if DB Down. Ex: " + ex.toString());
			ex.printStackTrace();
		}
		return null;
	} //Close getDBDeliverMessages.

	/**
	 * Maps one result row to a DeliverMessage and returns null on an SQL error or a missing value.
	 * Non-text, non-Unicode messages are stored as "udh,ud", so they are split at the first comma
	 * into header and payload.
	 */
	DeliverMessage formMessage(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				DeliverMessage msg = new DeliverMessage();
				ShortMessage sms = new ShortMessage();
				msg.setShortMessage(sms);

				sms.setSource(new Address(rs.getString("origin"), GWUtil.intVal(rs.getString("ston"), 0), GWUtil.intVal(rs.getString("snpi"), 0)));
				sms.setDestination(new Address(rs.getString("destination"), GWUtil.intVal(rs.getString("dton"), 0), GWUtil.intVal(rs.getString("dnpi"), 0)));
				sms.setDCS(GWUtil.intVal(rs.getString("dcs"), 0));
				sms.setExtraParams(rs.getString("extra_params"));

				msg.setESMEId(rs.getInt("esme_id"));
				msg.setServiceId(rs.getString("service_id"));
				msg.setTID(rs.getString("trans_id"));
				msg.setTimestamp(rs.getString("datetime"));
				msg.setStartTime(rs.getString("start_time"));
				msg.setRetryCount(rs.getInt("retry_count"));

				String strMsg = rs.getString("msg");
				if (sms.isTextDCS() || sms.isUnicode())
				{
					sms.setMessage(strMsg);
				}
				else
				{
					int nPos = strMsg.indexOf(",");
					if (nPos != -1)
					{
						sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
					}
					else
					{
						sms.setMessage(strMsg);
					}
				}
				logger4jDebug(msg.getTID() + "|ESME " + msg.getESMEId()+ "|" + "Message picked from MultipartQ |" + sms.getMessage());
				return msg;
			}
			catch (SQLException sqlex)
			{
				m_Logger.logMessage(4, "formMessage failed ex: " + sqlex.toString());
				sqlex.printStackTrace();
				return null;
			}
			catch (NullPointerException npe)
			{
				m_Logger.logMessage(4, "formMessage failed Ex: " + npe.toString());
				npe.printStackTrace();
				return null;
			}
		}
		return null;
	} //Close formMessage.

	public void OnMessage(Object obj)
	{
		DeliverMessage objDlvMsg = (DeliverMessage) obj;
		ShortMessage objSMS = objDlvMsg.getShortMessage();
		String strSrc = objSMS.getSource().getAddressValue();
		String strDest = objSMS.getDestination().getAddressValue();

		String strMsg = objSMS.getMessage();
		// The text before the first comma is taken as the UDH. Without a comma, a non-text DCS
		// message uses the header and payload that formMessage set.
		int nPos = strMsg.indexOf(",");

		String stUdh = "";

		if (nPos != -1)
		{
			stUdh = strMsg.substring(0, nPos);
			strMsg = strMsg.substring(nPos + 1);
		}
		else
		{
		if(!objSMS.isTextDCS())
		{
			stUdh = objSMS.getUDH();
			strMsg = objSMS.getUD();
		}
		}
		// ValidateData returns null while parts are still missing. Otherwise it returns the joined
		// text of all parts.
		String strMessage = m_MultipartHandler.ValidateData(stUdh, strDest, strSrc, strMsg, objDlvMsg);
		if (strMessage == null)
		{
			m_Logger.logAppSubmit(objDlvMsg, "Message added to session waiting for other parts.", 0);
			return;
		}
		int nLen = stUdh.length();
		// The single character three from the end of the UDH is read as the fragment count,
		// defaulting to 1. For a UDH ending "0302" this gives 3. A UDH shorter than three
		// characters throws, and run logs the failure.
		nLen = GWUtil.intVal(stUdh.substring(nLen - 3, nLen - 2), 1);

		objSMS.setMessage(strMessage);
		objSMS.setExtraParam("x_tfragment", "" + nLen);
		
		
		// Messages for stopped ESMEs are still queued. Only an ESME found in neither list causes a
		// cancel log and a drop.
		ESMEInfo info = m_ESMEManager.getESMEInfo(objDlvMsg.getESMEId());
		if (info == null)
		{
			//Searching among stopped ESMEs
			info = m_ESMEManager.getStoppedESMEInfo(objDlvMsg.getESMEId());
			if (info == null)
			{
				m_Logger.logDeliverCancel(objDlvMsg, "ESMEInfo not available.ESME Doesnot Exist/Disabled. ESME Id : "+objDlvMsg.getESMEId(), "HTTP", "-1");
				return;
			}
		}
		
		//Add message to pull queue
		int nResponse = addToPullQueue(info,objDlvMsg);
		if (nResponse == 0)
		{
			logger4jDebug(objDlvMsg.getTID() + "|ESME " + objDlvMsg.getESMEId() + "|" + "added to pullQueue.|" + objSMS.getMessage());					
			
		}
		else
		{
			logger4jDebug(objDlvMsg.getTID() + "|ESME " + objDlvMsg.getESMEId() + "|" + "failed adding to pullQueue. ResponseCode :"+nResponse+" |" + objSMS.getMessage());					
		}
	} //Close onMessage.

/**
 * Returns 0 on success and 206 on any failure, logging a delivery cancel in the failure case. On
 * the queue path it returns whatever QManager.insert returns. It is synchronized, so the lazy
 * queue initialisation and the inserts are serialised.
 */
public synchronized int addToPullQueue(ESMEInfo info,DeliverMessage msg)
	{
		try
		{
		if(bMQEnableFlag)
		{
		// Each ESME's pull queue is opened in send mode on first use and reused afterwards.
		if (!objQManager.isQinitialized(info.getPullQ()))
			{
				if (!objQManager.initializeQueue(info.getPullQ(), QManager.SEND_MODE, 1000))
				{
					m_Logger.logMessage(1, "QManager Q initalization failed :"+info.getPullQ());
					m_Logger.logDeliverCancel(msg, "QManager Q initalization failed :"+info.getPullQ(), "QAdding failure", "-1");
					return 206;
				}
			}

		// The priority comes from the x_priority extra parameter, with 0 when it is absent or not
		// a number. The ESME id is attached as the esmeid property.
		int nPriority = GWUtil.intVal(msg.getShortMessage().getExtraParam("x_priority"),0);		
		ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
		lst.add(QManager.getPropBean("esmeid",String.valueOf(msg.getESMEId()),6));
		return objQManager.insert(info.getPullQ(),msg,nPriority,lst);
		}
		else
		{
		ShortMessage sms = msg.getShortMessage();
		String strMsg = sms.getMessage();
		if (sms.isUDHAvailable())
		{
			String strUDH = sms.getUDH();
			// The message is rebuilt in the "udh,ud" form, so that formMessage and OnMessage can
			// split it again later.
			strMsg = (strUDH != null && strUDH.length() > 0) ? sms.getUDH() + "," + sms.getUD() : sms.getMessage();
		}
		String strQry = m_props.getProperty("insert.pullq.multipartmsg");

		strQry = strQry.replaceAll("\\$\\(qname\\)", info.getPullQ());
		PreparedStatement pstm = null;
		Connection m_Con =null;
		try
		{
			m_Con = getConnection();
			pstm = m_Con.prepareStatement(strQry);
			pstm.setInt(1, msg.getESMEId());
			pstm.setString(2, info.getServiceId());
			pstm.setString(3, msg.getTID());
			pstm.setString(4, sms.getSource().getAddressValue());
			pstm.setString(5, sms.getDestination().getAddressValue());
			// This value is 1 for any non-zero DCS and 0 otherwise. The full DCS goes into
			// parameter 12.
			pstm.setInt(6, (sms.getDCS() != 0 ? 1 : 0));
			pstm.setString(7, strMsg);
			pstm.setInt(8, sms.getDestination().getTON());
			pstm.setInt(9, sms.getDestination().getNPI());
			pstm.setInt(10, sms.getSource().getTON());
			pstm.setInt(11, sms.getSource().getNPI());
			pstm.setInt(12, sms.getDCS());
			pstm.setString(13, sms.getExtraParams());
			pstm.setString(14,GWUtil.now(true));
			pstm.setInt(15,msg.getRetryCount());

			pstm.executeUpdate();
			return 0;
		}
		catch (SQLException sqlex)
		{
			m_Logger.logMessage(1, "addToPullQ failed for transId " + msg.getTID() + "| Ex:" + sqlex.toString());
			m_Logger.logDeliverCancel(msg, "addToPullQ failed Query: "+pstm+"| Ex:"+sqlex, "", "" + sqlex.getErrorCode());
			return 206;

		}
		
		finally
		{
		
			DBConnector.releaseDBResources(null,pstm,pstm,m_Con);
		}
		}
		}//Close of try
		catch(Exception ex)
		{
		m_Logger.logMessage(1, "addToPullQ failed for transId " + msg.getTID() + "| Ex:" + ex.toString());
		m_Logger.logDeliverCancel(msg, "addToPullQueue Failed. Ex :"+ex, "", "-1");
		return 206;		
		}
	} //Close addToPullQueue.

}
