/*
 * Runs as a single background thread that keeps a map from push queue name to the ESME ids that
 * feed it. The data comes from active rows of valrivik_esme with bind_type 9 or 2. createInstance
 * builds the one shared instance, and init sets up both loggers before starting the thread. Every
 * ten seconds run calls updateRouters, which rebuilds the map only when the table's latest
 * updated_on has changed. The rebuild holds the write lock of m_SyncRoutingESMEQTable, and
 * getESMEs takes the read lock, so a lookup waits while a rebuild is running.
 */
package valrivik.esme.router;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import messaging.common.DBConnector;
import messaging.common.Logger4j;
import messaging.logger.Logger;

/*
 This Class retreives the DATA from DB and Loads
 ESME Id & Queue Details in Hashtable on Predefined 
 interval.
 */
public class ESMERouterManager extends Thread
{

	//Timer Thread to just Refresh the Values
	int m_nState = 0;
	String strDriver = "";
	String strURL = "";
	Logger4j m_logUtil = null;
	Logger mLogger = null;
	/**
	 * The shared instance that createInstance hands out.
	 */
	static ESMERouterManager m_objESMEQManager = null;
	/**
	 * Queue name to a list of esme_id strings, kept in row order with no repeats within a list.
	 */
	private Hashtable<String, ArrayList> RoutingESMEQTable = new Hashtable<String, ArrayList>();
	ReentrantReadWriteLock m_SyncRoutingESMEQTable = new ReentrantReadWriteLock();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Synchronized, so concurrent first calls create just one instance. The stored instance is
	 * returned even when init returned false, and later calls never run init again.
	 */
	public static synchronized ESMERouterManager createInstance(Properties props)
	{
		if (m_objESMEQManager == null)
		{
			m_objESMEQManager = new ESMERouterManager();
			if (m_objESMEQManager.init(props))
			{
				return m_objESMEQManager;
			}
		}

		return m_objESMEQManager;
	}

	public boolean init(Properties props)
	{
		try
		{
			String strXML = props.getProperty("gateway.log4j.path", "d:/SMSGatewayV3.0/bin/log4j1.xml");
			m_logUtil = new Logger4j(strXML, ESMERouterManager.class);

			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort = Integer.parseInt(props.getProperty("log.server.port", "6009"));
			mLogger = new Logger();
			mLogger.init(strIP, nPort, "ESMEQManager");

			startThread();
		} 
		catch (Exception ex)
		{
			m_logUtil.logError("updatePerfCounter :" + ex.getMessage());
			return false;
		}
		mLogger.logMessage(8, "ESMEQManager     :init() initialized ");

		return true;
	}

	/**
	 * Returns null after logging when DBConnector fails, and callers must check for that.
	 */
	private Connection getConnection()
	{
		try
		{
			return DBConnector.getConfigConnection();

		} 
		catch (Exception e)
		{
			e.printStackTrace();
			mLogger.logMessage(1, "failed to connect to Queues Database | Exception :" + e);
			
			return null;
		}

	}

	public void startThread()
	{
		// m_nState is 0 until run sets it to 1, and a Thread can be started only once.
		if (m_nState == 0)
		{
			start();
		}
	}

	/**
	 * Any non-zero state ends up 0, which stops the run loop at its next check, after the current
	 * pass and sleep. The method always returns 0.
	 */
	public int stopThread()
	{
		if (m_nState != 0)
		{
			m_nState = 2;
			m_nState = 0;
		}
		return 0;
	}

	//This Thread is to Refresh hashTable
	public void run()
	{
		m_nState = 1;

		while (m_nState == 1)
		{
			// An exception is logged and skips the sleep, so the next pass starts at once.
			try
			{
				updateRouters();
				sleep(10000);

			} 
			catch (Exception ex)
			{
				m_logUtil.logError("run() Ex: " + ex.getMessage());
			}

		} //end of while
	}

	/**
	 * Parses text in the "yyyy-MM-dd HH:mm:ss" pattern to epoch milliseconds in the default time
	 * zone. Text that does not parse gives -1.
	 */
	public long getLongDate(String strDate)
	{
		try
		{
			return sdf.parse(strDate).getTime(); // returns milliseconds 
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
	}

	int m_nPoolIndex = 0;
	int m_nPoolSize = 2;
	/**
	 * The updated_on value in ms that was last loaded. It starts at 0, so the first pass reloads
	 * unless the parsed value is also 0.
	 */
	long lRouterModifiedOn = 0;

	/**
	 * The routing table is rebuilt only when max(updated_on) differs from the last value seen.
	 * When that column is null, the value stays 0 and the reload runs on every pass. A reload
	 * replaces all entries, so an ESME that is no longer active, or moved to another queue, drops out.
	 */
	public void updateRouters()
	{

		// This first connection serves only the change check. The finally block releases it, even
		// on the early return, before the reload opens a second one.
		Connection m_conConfig = getConnection();
		if (m_conConfig == null)
		{
			return;
		}

		String strQry = "select max(updated_on) as datetime from valrivik_esme";

		Statement st = null;
		ResultSet rs = null;

		try
		{
			st = m_conConfig.createStatement();
			rs = st.executeQuery(strQry);
			if (rs.next())
			{
				long lLastModified = 0;
				String strTime = rs.getString("datetime");
				if (strTime != null)
				{
					lLastModified = getLongDate(strTime);
					if (lLastModified == lRouterModifiedOn)
					{
						return;
					}
				}

				m_logUtil.logDebug("updateRouters : CurrentDate =" + lLastModified + " =>  lLastModified =" + lRouterModifiedOn);
				// The new time is recorded before the reload. If the reload then fails, later
				// passes see no change and do not retry until updated_on moves again. If this
				// first query throws, the catch does not return and the reload still runs.
				lRouterModifiedOn = lLastModified;
			}

		} 
		catch (Exception ex)
		{
			m_logUtil.logError("ESMEQManager : Ex: updateRouters" + ex.getMessage());
		} 
		finally
		{
			DBConnector.releaseDBResources(rs, st, null, m_conConfig);
		}

		Statement stmt = null;
		String strQury = "select esme_id,push_queue from valrivik_esme where esme_status=1 and bind_type in (9,2)";

		// The write lock is taken before the query, so getESMEs waits for the whole fetch, not
		// only the refill.
		m_SyncRoutingESMEQTable.writeLock().lock();
		try
		{
			m_conConfig = getConnection();
			stmt = m_conConfig.createStatement();
			rs = stmt.executeQuery(strQury);
			// Clearing happens only after executeQuery succeeds, so a failed connection or query
			// keeps the old map. A failure partway through the row loop leaves the map partly
			// filled.
			RoutingESMEQTable.clear();
			while (rs.next())
			{
				String strESMEId = rs.getString("esme_id");
				String strQname = rs.getString("push_queue");

				setRoutingESMEQTable(strQname, strESMEId);
			}

			System.out.println("[Qlist] " + RoutingESMEQTable);
		} 
		catch (Exception ex)
		{
			m_logUtil.logError("ESMEQManager : Ex: updateRouters 2" + ex.getMessage());
		} 
		finally
		{
			DBConnector.releaseDBResources(rs, stmt, null, m_conConfig);
			m_SyncRoutingESMEQTable.writeLock().unlock();
		}
	}

	/**
	 * Returns the list stored for Qname, or null when no active ESME pushes to that queue. Because
	 * the method is also synchronized, only one caller holds the read lock at a time.
	 */
	public synchronized ArrayList getESMEs(String Qname)
	{

		m_SyncRoutingESMEQTable.readLock().lock();
		try
		{
			return RoutingESMEQTable.get(Qname);
		} 
		catch (Exception ex)
		{
			m_logUtil.logError("RouterQManager : getESMEs [" + Qname + "]" + ex.getMessage());
			return null;
		} 
		finally
		{
			m_SyncRoutingESMEQTable.readLock().unlock();
		}
	}

	/**
	 * Called for each row while updateRouters holds the write lock. For example, rows (A,q1),
	 * (B,q1), (A,q1) give q1 -> [A, B].
	 */
	public void setRoutingESMEQTable(String strQname, String strESMEId)
	{

		ArrayList Qlist = RoutingESMEQTable.get(strQname);
		Qlist = Qlist == null ? new ArrayList() : Qlist;
		if (!Qlist.contains(strESMEId))
		{
			Qlist.add(strESMEId);
		}
		RoutingESMEQTable.put(strQname, Qlist);
	}
}
