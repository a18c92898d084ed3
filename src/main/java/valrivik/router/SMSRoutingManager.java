/*
 * Caches MT routing lookups per application, or per application and operator, on top of the
 * inherited getMTRoutingInfo. Found entries go into m_routingTable. Keys whose lookup returned
 * null are marked in m_IgnoreRouting, so later calls return null without asking again. clearCache
 * empties both maps. When a status file path is configured, a background monitor calls clearCache
 * whenever that file's modification time changes, so both hits and misses are fetched again
 * afterwards.
 */
package valrivik.router;

import java.util.Hashtable;
import java.util.Properties;

import messaging.common.GWUtil;
import messaging.logger.Logger;
import messaging.router.MTRoutingInfo;
import messaging.router.MTRoutingManager;

public class SMSRoutingManager extends MTRoutingManager
{
	/**
	 * Holds the property key until init replaces it with the configured path, which may then be
	 * null.
	 */
	protected String ROUTING_STATUS_FILE = "gateway.status.filepath";

	Hashtable<String, MTRoutingInfo> m_routingTable 	= null;
	Hashtable<String, String> 	 m_IgnoreRouting 	= null;

	Properties					m_Props 			= null;
	Logger						m_Logger			= new Logger();
		
	final static int CHANNEL_MMS = 3;
	
	public boolean init(Properties props)
	{
		// When the parent init fails, the tables are never created and false is returned.
		if (! super.init(props))
			return false;
		
		m_Props = props;
		m_Logger.setSource("SMSRoutingManager");
		
		m_routingTable 	= new Hashtable<String, MTRoutingInfo>();
		m_IgnoreRouting = new Hashtable<String, String>();

		String strLogIp = props.getProperty("log.server.ip");
		int iLogPort = GWUtil.intVal(props.getProperty( "log.server.port", "6009"), 6009);
		m_Logger.init(strLogIp, iLogPort, "SMSRoutingManager");
		
		// The monitor starts only for a non-empty path; otherwise the cache is never cleared on
		// its own.
		ROUTING_STATUS_FILE = props.getProperty("gateway.status.filepath");	
		if ((ROUTING_STATUS_FILE != null) && (ROUTING_STATUS_FILE.length() > 0))
		{
			new RoutingInfoMonitor(this).start();
		}
		
		return true;
	}
	
	/**
	 * The key is the app id as text, for example 42 becomes "42". The miss marker is checked
	 * before the cache, and only a cache miss triggers a fetch.
	 */
	public MTRoutingInfo getRoutingDetails(int nAppid)
	{
		String appid = String.valueOf(nAppid);

		if (m_IgnoreRouting.get(appid) != null)
			return null;
		
		MTRoutingInfo info = m_routingTable.get(appid);
		if (info == null)
		{
			info = getMTRoutingInfo(nAppid);
			if (info != null)
			{
				synchronized (m_routingTable)
				{
					// Removing the miss marker while adding the entry keeps one key from sitting
					// in both maps.
					m_IgnoreRouting.remove(appid);
					m_routingTable.put(appid, info);
				}
				
			}
			else
			{
				synchronized (m_IgnoreRouting)
				{
					m_IgnoreRouting.put(appid, "");
				}					
			}	
		}
		return info;
	}
	

	
	/**
	 * The key joins app id and operator, for example 42 and "opA" give "42_opA". This keeps
	 * per-operator entries apart from plain app-id entries; a null operator gives "42_null".
	 */
	public MTRoutingInfo getRoutingDetails(int nAppid, String operatorName)
	{
		// update appid by appid_operatorname
		String appidOpName = nAppid+"_"+operatorName;

		if (m_IgnoreRouting.get(appidOpName) != null)
			return null;
		
		MTRoutingInfo info = m_routingTable.get(appidOpName);
		if (info == null)
		{
			info = getMTRoutingInfo(nAppid, operatorName);
			if (info != null)
			{
				synchronized (m_routingTable)
				{
					m_IgnoreRouting.remove(appidOpName);
					m_routingTable.put(appidOpName, info);
				}
				
			}
			else
			{
				synchronized (m_IgnoreRouting)
				{
					m_IgnoreRouting.put(appidOpName, "");
				}					
			}	
		}
		return info;
	}

	
	/**
	 * Always returns true, so the monitor records each new modification time after one reload.
	 */
	public boolean clearCache()
	{		
		synchronized (m_routingTable)
		{
			m_routingTable.clear();
		}
		
		synchronized (m_IgnoreRouting)
		{
			m_IgnoreRouting.clear();
		}
		return true;
	}
	
}
