/*
 * Polls a database for scheduled short messages that are due and pushes each one onto the message
 * queue named in its own parameters. On each pass, getDBSubmitMessages claims up to 1000 due rows
 * by tagging them with a fresh flag, then selects the rows carrying that flag and builds messages
 * from them with formMessage. run inserts each message into its target queue. It gathers the
 * transaction ids that fail into a shared buffer and hands them to updateFailedMsgScheduleQ for
 * retry. init must be called before startPush, because the loop uses the logger, properties and
 * alert object that init sets.
 */
package valrivik.mq;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.Address;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.logger.Logger;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;

public class SMSScheduleThread extends Thread
{	
	Properties 	m_props 		= null;
	GWAlerts	m_AlertObj		= null;
	QManager	m_QManager		= null;
	
	Logger		m_Logger		= null;
			
	/**
	 * Seconds since the epoch, refreshed on each poll; added to m_nTrip to form the claim flag.
	 */
	long 		m_lFlag 		= System.currentTimeMillis()/1000;
	/**
	 * Poll counter kept in 0..999, so two polls within the same second still get different flags;
	 * for example, second 5000 with trip 7 gives flag 5007.
	 */
	int			m_nTrip			= 0;
	
	int 		m_nState 		= 0;/* 0 - Stopped, 1 - Started, 2 - Stop */
	
	String strInstance;
	String strDriverCls = null;
	String strDriverUrl = null;
	
	String strScheduleQ = "schedule_queue";
	
	public SMSScheduleThread(QManager qMgr, String instance)
	{
		strInstance = instance;
		m_QManager = qMgr;
	}
	
	public boolean init(Properties props)	
	{
		m_Logger = new Logger();
		String strIP = props.getProperty("log.server.ip", "127.0.0.1");
		int nPort  = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);

		m_Logger.init(strIP, nPort, "ScheduleMonitor");
		
		// Replaces the $(pushqueue) placeholder in both schedule queries.
		strScheduleQ = props.getProperty("mt.schedule.queue", strScheduleQ);
	
		m_props = props;
		
		m_AlertObj = GWAlerts.getInstance(props);
		
		return true;	
	}
	
	public java.sql.Connection getConnection()
	{
		try
		{
			return DBConnector.getQueuesConnection();
		}catch(Exception ex)
		{
			m_Logger.logMessage(1, "getConnection() failed, Exception : "+ex.getMessage());
			return null;
		}
	}
	
	public void startPush()
	{
		// Only a stopped thread is started, so a second call while running does nothing.
		if(m_nState == 0)
		{
			start();
		}
	}
	
	public int stopPush()
	{
		if(m_nState != 0)
		{
			// Asks the run loop to leave after its current pass; join then waits for it, and the
			// state returns to 0 only if the wait was not interrupted.
			m_nState = 2;
			
			try
			{
				join();
				m_nState = 0;
			}catch(InterruptedException ie){}
		}	
		
		return 0;
	}
	
	/**
	 * Collects quoted, comma-separated transaction ids of messages to retry, such as 'A','B',
	 * during one pass of run.
	 */
	StringBuffer buffer = new StringBuffer();
	public void run()
	{
		m_nState = 1;
		long lLastMsgSent = System.currentTimeMillis();
		SubmitMessage[] sMsg = null;
		
		while(m_nState == 1)
		{
			try
			{
				sMsg = getDBSubmitMessages();
				
					if(sMsg != null && sMsg.length != 0)
					{
						for(int i = 0; i < sMsg.length; i++)
						{
							// Null entries are expected here: when no rows could be built,
							// getDBSubmitMessages returns a one-element array holding null.
							if(sMsg[i] == null)continue;
							SubmitMessage msg = sMsg[i];
							ShortMessage sms = msg.getShortMessage();
							String strQ = sms.getExtraParam("x_qname");
							// The target queue name is read from the message and removed from it,
							// so it is not carried into the queue.
							sms.removeExtraParam("x_qname");
							int nResult = -1;
							try
							{
								if(m_QManager.isQinitialized(strQ) == false)
								{
									// Queues are opened lazily in send mode. If opening fails, the
									// message is logged as cancelled and not added to the retry
									// list.
									if(m_QManager.initializeQueue(strQ,QManager.SEND_MODE, 1000) == false)
									{
										m_Logger.logCancel(msg, "QManager is not initailzed : "+strQ, "Qfailure" , "-1");
										m_Logger.logMessage(1, "QManager is not initailzed : "+strQ);
										continue;
									}
								}
								
								int nPriority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
								ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
						    	lst.add(QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()), 6));
						    	
					    		
								if((nResult = m_QManager.insert(strQ, msg, nPriority, lst)) != 0)
								{
									// Only messages whose insert returned a nonzero code are put
									// back for retry.
									buffer.append("'").append(msg.getTID()).append("',");
									m_Logger.logCancel(msg, "MessageQ insertion failed  : "+strQ, "Qfailure" , "-1");
									m_Logger.logMessage(1, "MessageQ insertion failed  : "+strQ);
									
								}
								else
								{
									m_Logger.logSubmitPushQ(msg, "Added To "+strQ+" |"+VALRIVIKUtil.getPushQQuery(msg), 0);
								}
							
							}
							catch(Exception ex)
							{
								// Put back for retry unless it already reached its queue.
								if(nResult != 0)
									buffer.append("'").append(msg.getTID()).append("',");
								m_Logger.logMessage(1, "MessageQ insertion failed  : "+strQ+" | Excep : "+ex.getMessage());
							}
						}
						
						if(buffer.length() > 0)
						{
							// Strips the trailing comma, so 'A','B', becomes 'A','B' before it is
							// substituted into the retry query.
							buffer.delete(buffer.length() - 1, buffer.length());
							updateFailedMsgScheduleQ(buffer.toString(), true);
						}
						
						lLastMsgSent  = System.currentTimeMillis();
						// When messages were found, the loop polls again at once without sleeping.
						continue;
					}
					else
					{
						try
						{
							long lTimeElapsed = (System.currentTimeMillis() - lLastMsgSent)/1000;
							
							// Elapsed time is counted in whole seconds and the loop sleeps one
							// second per idle pass, so the idle notice appears about once a
							// minute.
							if(lTimeElapsed > 0 && (lTimeElapsed % 60) == 0)
								m_Logger.print("No Message Since "+lTimeElapsed+" Seconds");
							
							Thread.sleep(1000);
						}catch(InterruptedException iex){break;}
					}
			}catch(Exception ex)
			{
				m_Logger.logMessage(4,"failed processing submit Message  ex: "+ex);
				ex.printStackTrace();
			}finally
			{
				// Resets the retry list after every pass, including passes that threw, so ids
				// never carry over into the next batch.
				buffer = new StringBuffer();
			}
        }
		
		m_nState = 2;
	}
		
	/**
	 * Returns the claimed messages, or null when nothing was claimed or a database error occurred.
	 */
	SubmitMessage[] getDBSubmitMessages()
	{
		try
		{
			String now = GWUtil.now(true);
			m_lFlag = System.currentTimeMillis()/1000;
			m_nTrip++;
			m_nTrip %=1000;
			
			long nFlag = (m_lFlag + m_nTrip);
			
			String strQry = m_props.getProperty("update.mqpushthread.schedulepushq");
			// Fills the claim query's placeholders with the queue name, the unique flag, the
			// current time and a batch size of 1000.
			strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strScheduleQ);
			strQry = strQry.replaceAll("\\$\\(flag\\)", ""+nFlag);
			strQry = strQry.replaceAll("\\$\\(now\\)", now);
			strQry = strQry.replaceAll("\\$\\(limit\\)", "1000");
			
			Connection m_Con = getConnection();
			Statement st = null;		
			int iRows = 0;
			try
			{
				st = m_Con.createStatement();
				iRows = st.executeUpdate(strQry);
				// If no rows were claimed, the select is skipped entirely.
				if(iRows <= 0)
				{
					st.close();
					return null;
				}
			
				strQry = m_props.getProperty("select.mqpushthread.schedulepushq");
				
				strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strScheduleQ);
				// The select reuses the same flag, so it returns only the rows this pass just
				// claimed.
				strQry = strQry.replaceAll("\\$\\(flag\\)", ""+nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);
					ResultSet rs = st.executeQuery(strQry);
					ArrayList list = new ArrayList();
					
					while(rs.next()) 
					{
						SubmitMessage msg = formMessage(rs);
						
						if(msg != null)
							list.add(msg);
						else
							m_Logger.logMessage(4, "formMessage() Failed for TranId : " + rs.getString("trans_id"));
					}
					
					rs.close();
					st.close();
					rs = null;
					
					
					// When the list is empty, toArray returns the given one-element array with its
					// slot set to null, not an empty array.
					return (SubmitMessage[])list.toArray(new SubmitMessage[1]);
			
				}			
				catch(SQLException sqlex)
				{
					sqlex.printStackTrace();
					m_AlertObj.generateSessionAlert("201104","SMSScheduleMonitor",strInstance, 1, 4,"DB Query Failed: Check if DB Down. Ex: "+sqlex.getMessage());
					m_Logger.logMessage(4, "DB Query Failed: Check if DB Down. Ex: "+sqlex);
				}
			finally
				{	
					// Closes the statement and connection whether the queries succeeded or failed;
					// the result set was closed earlier on success.
					DBConnector.releaseDBResources(null, st, null, m_Con);
				}

			}	
		catch(Exception ex)
			{
				m_Logger.logMessage(4, "Exception in getSubmitMessages():"+ex);
				m_AlertObj.generateSessionAlert("201104","SMSScheduleMonitor","FORMMESSAGE", 1, 4,"getSubmitMessages() Failed:"+ex);
				ex.printStackTrace();
			}
		return null;
	}
	/**
	 * Builds a SubmitMessage from the current row of the result set.
	 */
	
	SubmitMessage formMessage(ResultSet rs)
	{
		if(rs != null)
		{
			try
			{
				SubmitMessage msg  = new SubmitMessage();
				ShortMessage sms = new ShortMessage();
				msg.setShortMessage(sms);
				sms.setSource(new Address(rs.getString("origin"),rs.getInt("ston"),rs.getInt("snpi")));
				sms.setDestination(new Address(rs.getString("destination"),rs.getInt("dton"),rs.getInt("dnpi")));
				sms.setDCS(rs.getInt("dcs"));
				sms.setExtraParams(rs.getString("extra_params"));
				String strMsg = null;
				try
				{
					// The body is stored URL-encoded; if decoding fails, the raw column value is
					// used.
					strMsg = URLDecoder.decode(rs.getString("msg"), "UTF-8");
				}catch(Exception e)
				{
					strMsg = rs.getString("msg");
				}
				
				
				
				if(sms.isTextDCS() == true)
				{
					sms.setMessage(strMsg);
				}
				//non-text message may carry two parts separated by a comma
				else
				{
					// Only the first comma splits the text, so A,B,C gives the parts A and B,C.
					int nPos = strMsg.indexOf(",");
					if(nPos != -1)
					{
						sms.setMessage(strMsg.substring(0,nPos),strMsg.substring(nPos+1));
					}
					else
					{
						sms.setMessage(strMsg);
					}
				}
				msg.setDeliveryReport(rs.getInt("sr"));
				msg.setESMEId(rs.getInt("esme_id"));
				msg.setServiceId(rs.getString("service_id"));
				msg.setTID(rs.getString("trans_id"));
				msg.setTimestamp(rs.getString("datetime"));
				msg.setStartTime(rs.getString("start_time"));
				return msg;
				}
			catch(SQLException sqlex)
			{
				m_Logger.logMessage(4,"formMessage() failed:"+sqlex);
				// Any missing or unreadable column makes the whole row fail, and the caller logs
				// its transaction id.
				m_AlertObj.generateSessionAlert("201104","SMSScheduleMonitor",strInstance, 0, 3,"formMessage() Failed:"+sqlex.getMessage());
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Substitutes the id list into the $(transids) placeholder of the retry query. Returns 0 once
	 * the update has run, even if no rows matched, and returns -1 when there is no connection or
	 * the second attempt fails.
	 */
	public int updateFailedMsgScheduleQ(String list, boolean retry)
	{
		Statement stmt = null;
		Connection m_Con = null;
		try
		{
			m_Con = getConnection();
			String strQry = m_props.getProperty("update.mqpushthread.schedulepushqretry");
			
			strQry = strQry.replaceAll("\\$\\(transids\\)", list);
			
			if(m_Con != null)
			{								
				stmt=m_Con.createStatement();
				int iRows = stmt.executeUpdate(strQry);
				if(iRows <= 0)
				{
					m_Logger.logMessage(1, "Retry Updation is failed for scheduled messages. transids : "+list);
				}
				return 0;
			}
			else
			{
				m_Logger.logMessage(1, "Retry Updation is failed for scheduled messages no db connection, transids : "+list);
			}
		}
		catch(Exception e)
		{
			if(retry)
			{
				// On an exception, the update is tried exactly once more, with retry off so it
				// cannot loop.
				return updateFailedMsgScheduleQ(list, false);
			}
			else
				m_Logger.logMessage(1, "Retry Updation is failed for scheduled messages."+e.getMessage()+", transids : "+list);
		}
		finally
		{
			DBConnector.releaseDBResources(null, stmt, null, m_Con);
		}
		
		return -1;
	}
}
