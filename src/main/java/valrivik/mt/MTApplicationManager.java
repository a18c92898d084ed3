/*
 * Caches application records and handler plugins on top of the lookups inherited from
 * ApplicationManager, as one shared instance made by createInstance. init builds the tables, sets
 * up logging, starts an ApplicationInfoMonitor when a gateway status path is set, creates the
 * plugin loader and default handler, then loads applications. Each record is indexed three ways:
 * by id, by uname plus password, and by queue, whose value is a space-padded, comma-joined id
 * list; addAppInfo and removeAppInfo keep the three in step. Lookups fall back to the inherited
 * methods on a miss and cache what they return, and handler classes are loaded on demand, cached
 * by class name and swapped when the plugin manager reports a change.
 */
package valrivik.mt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import messaging.app.Application;
import messaging.app.ApplicationManager;
import messaging.common.GWUtil;
import messaging.common.IPluginChangeListener;
import messaging.common.PluginManager;
import messaging.logger.Logger;

import valrivik.mo.DefaultApplicationHandler;
import valrivik.router.IApplicationHandler;

public class MTApplicationManager extends ApplicationManager implements IPluginChangeListener 
{
	/**
	 * Handler instances keyed by class name; the table is raw, so reads cast to
	 * IApplicationHandler.
	 */
	Hashtable		m_APPHandlers			= null;  
	Hashtable< String, Application > m_ApplicationTable = null;
	Hashtable< String, Application > m_AppUnameTable 	= null;
	/**
	 * Queue name to id list, e.g. adding ids 5 then 7 gives " 5 , 7 ".
	 */
	Hashtable< String, String >		 m_AppQTable 		= null;
	/**
	 * Keyed "serviceId-channel", unlike mhInterfaceTable, which is keyed "channel-serviceId".
	 */
	Hashtable< String, Integer > 	 m_ChannelQTable 	= null;
	HashMap<String, String>	     mhInterfaceTable 		= null;

	String					m_strAPPHandlerPath		= "";
	String					m_strMTJars[]			= null;
	/**
	 * UpdatedOn of the last record handled by loadApplications, passed to the next
	 * getApplicationList call; null before the first load.
	 */
	String                  m_strUpdatedOn          = null;
	PluginManager			m_pluginManager			= null;
	
	Properties				m_Props					= null;
	Logger					m_Logger				= new Logger();
	DefaultApplicationHandler	m_DefAppHandler		= new DefaultApplicationHandler();
	
	/**
	 * The single instance; it stays null until an init succeeds.
	 */
	private static MTApplicationManager		m_ObjMTAppManager =null;
	private static Object					objSync=new Object();
	/**
	 * If init fails, the instance is not kept and null is returned, so a later call tries again
	 * with new properties.
	 */
	public static MTApplicationManager	createInstance( Properties props )
	{
		synchronized(objSync)
		{
			if(m_ObjMTAppManager == null )
			{
				MTApplicationManager obj = new MTApplicationManager();
				if(obj != null && obj.init( props ) == true )
				{
					m_ObjMTAppManager = obj;
					return obj;
				}
			}
			return m_ObjMTAppManager;
		}
	}

	/**
	 * super.init must succeed before the tables are made; loadApplications runs last because it
	 * fills those tables.
	 */
	public boolean	init( Properties props )
	{
		if(super.init( props ) == false ) return false;
		m_Props = props;
	
		m_APPHandlers	 			= new Hashtable();
		m_ApplicationTable   		= new Hashtable<String, Application>();
		m_AppUnameTable				= new Hashtable<String, Application>();
		m_AppQTable					= new Hashtable<String, String>();
		m_ChannelQTable				= new Hashtable<String, Integer>();
		mhInterfaceTable   	    	= new HashMap<String, String>();
		
		//Initialize Logger....
		String strLogIp = props.getProperty( "log.server.ip" );
		// A missing or unparsable port falls back to 6009.
		int iLogPort	= GWUtil.intVal( props.getProperty( "log.server.port","6009" ), 6009 ) ;
		m_Logger.init( strLogIp, iLogPort, "MTApplicationManager" );
		GWUtil.setDebugLogger( m_Logger, props );

		// The jar list is comma-separated; with no handlers.jars property m_strMTJars stays null.
		m_strAPPHandlerPath	= props.getProperty( "apphandlers.classpath"  );
		String strJars 		= props.getProperty( "handlers.jars" );
		if( strJars != null && strJars.split( "," ) != null )
			m_strMTJars	= strJars.split( "," );

		//Start the application info monitor when a gateway status path is set....
		if( GATEWAYSTATUSPATH != null && GATEWAYSTATUSPATH.length( ) > 0 )
			new ApplicationInfoMonitor( this ).start( );

		m_pluginManager = new PluginManager( m_strAPPHandlerPath,m_strMTJars );
		if( m_DefAppHandler.init( props ) == false )
		{
			m_Logger.logMessage( 1, "Default MTDefaultHandler Could not be initialized" );
			return false;
		}
		loadApplications();
		return true;
	}
	/**
	 * Each table is locked on its own, so a reader can briefly see a record in one table and not
	 * yet in another.
	 */
	private void addAppInfo( Application info )
	{
		synchronized( m_ApplicationTable )
		{
			m_ApplicationTable.put( info.getAppId()+"", info );
		}
		synchronized( m_AppUnameTable )
		{
			// Credentials key, e.g. uname "bob" and password "pw1" give "bob_pw1"; removeAppInfo
			// and getApplication build the same key.
			m_AppUnameTable.put( info.getUname()+"_"+info.getPassword( ), info );
		}
		synchronized( m_AppQTable )
		{
			String strQ = info.getAppQueue( );
			String strAppIds = m_AppQTable.get( strQ );
			// An absent or blank list, including one left empty by removeAppInfo, starts fresh as
			// " id ".
			if(strAppIds == null || strAppIds.trim().length() == 0 )
			{
				System.out.println( "New AppQ Loaded : "+strQ );
				m_AppQTable.put( strQ, " "+info.getAppId( )+" " );
			}
			else
			{
				// Spaces around the id make this a whole-number match: " 5 " is not found inside "
				// 15 ", so id 5 is still appended.
				int nPos = strAppIds.indexOf( " "+info.getAppId( )+" " );
				if( nPos == -1 )
				{	
					strAppIds += ", "+info.getAppId( )+" ";		
					if( strAppIds.trim().equals( "," ) ) 
						strAppIds = "";
					m_AppQTable.put( strQ, strAppIds );
				}
			}
		}
	}
	
	private void removeAppInfo( Application info )
	{
		synchronized( m_ApplicationTable )
		{
			m_ApplicationTable.remove( info.getAppId()+"" );
		}
		synchronized( m_AppUnameTable )
		{
			m_AppUnameTable.remove( info.getUname()+"_"+info.getPassword( ) );
		}
		synchronized( m_AppQTable )
		{
			String strQ = info.getAppQueue( );
			String strAppIds = m_AppQTable.get( strQ );
			if(strAppIds != null )
			{
				int nPos = -1;
				int nID  = info.getAppId( );
				// Three patterns are tried in order, so the separator goes with the id. For " 5 ,
				// 7 ", removing 5 matches " 5 ," and leaves " 7 "; removing 7 matches ", 7 " and
				// leaves " 5 "; a lone " 5 " matches the last pattern and leaves "".
				String	strTmp = " "+nID + " ,";
				nPos = strAppIds.indexOf( strTmp );
				if( nPos == -1 ) 
				{
					 strTmp = ", "+nID + " " ;
					 nPos = strAppIds.indexOf( strTmp );
					if( nPos == -1 )
					{
						 strTmp = " "+nID + " ";
						 nPos = strAppIds.indexOf( strTmp );
					}
				}
				if( nPos != -1 )
				{
					String strOld = strAppIds;
					strAppIds = strOld.substring( 0, nPos ) + strOld.substring( nPos + strTmp.length() );							
					m_AppQTable.put( strQ, strAppIds );
				}
				else
				{
				    // An id that is not in the list is only printed; the table is left unchanged.
				    System.out.println( "Search For : ("+strTmp+") ret : "+nPos );
				}
			}
			else
			{
				m_Logger.print( "removeAppInfo() Failed. No Appids for AppQ: "+strQ +" in memory" );
			}
		}
	}
	/**
	 * Looks up the URL for a channel and service id, e.g. channel 2 and "abc" give key "2-abc". On
	 * a miss it asks getInterfaceURL, and when that returns null the caller's default is cached,
	 * so later calls for that key return the first default, even if they pass a different one.
	 */
	public String getEndpointURL( int nChannel, String strServiceId , String strDefaultUrl )
	{
		String strnotifyURl = mhInterfaceTable.get( nChannel + "-" +  strServiceId );
		if( strnotifyURl == null )
		{
			strnotifyURl = getInterfaceURL( nChannel, strServiceId );
			if( strnotifyURl != null )
			{	
				mhInterfaceTable.put( nChannel + "-" +  strServiceId , strnotifyURl );
			}
			else
			{
				mhInterfaceTable.put( nChannel + "-" +  strServiceId , strDefaultUrl );
				strnotifyURl = strDefaultUrl;
			}
		}
		return strnotifyURl;
	}
	
 	/**
 	 * Status 0 drops the cached record, 1 replaces it, and any other value is logged and also
 	 * drops it; records absent from the cache are only added when active.
 	 */
 	public void loadApplications( )
	{
	    String strUpdatedOn = null;
	    if( m_strUpdatedOn != null ) 
	        strUpdatedOn = m_strUpdatedOn;
		Application appList[] = getApplicationList( 0, strUpdatedOn,0 );
		if( appList != null && appList.length > 0  )
		{
			for( int i = 0; i < appList.length; i ++ )
			{
			    Application oldinfo = m_ApplicationTable.get( appList[i].getAppId() + "" );
				switch(  appList[i].getAppStatus( ) )
				{
					case 0: //Inactive
							{		
								//Already Exists. then remove application...
								if( oldinfo  != null )
									removeAppInfo( oldinfo );
								break;
							}
					// The application is removed before it is added, so the entry is replaced, not
					// merged, and the queue list holds the id once. Removal goes by the cached
					// record, so a changed uname, password or queue leaves no old entry behind.
					case 1: //Active
					{
					    //Synchronize oldinfo with appList[i]...
					    if( oldinfo  != null )
							removeAppInfo( oldinfo );
							
						addAppInfo( appList[i] );
						break;
					}
					default:
							{
								m_Logger.logMessage( 1, "Invalid App Status : " +appList[i].getAppStatus() + "For Appid : "+appList[i].getAppId( ) );
								if( oldinfo  != null )
									removeAppInfo( oldinfo );
								break;
							}
				}
				// Set for every record, so the last one in the array decides the value passed on
				// the next load.
				m_strUpdatedOn = appList[i].getUpdatedOn( );
			}
		}
	}
	/**
	 * Caches only ids other than -1, so an unmatched channel and service pair is looked up again
	 * on every call.
	 */
	public int  getApplication( int nChannel , int nServiceId )
	{
		Integer  nAppid =  m_ChannelQTable.get( nServiceId + "-" + nChannel  );
		if( nAppid == null )
		{
			nAppid = getApplicationId( nChannel, nServiceId );
			if( nAppid.intValue() != -1 )
			{
				m_ChannelQTable.put(  nServiceId + "-" + nChannel , nAppid );
			}
		}
		return nAppid;
	}
	/**
	 * A record found on a miss goes through addAppInfo, so it also enters the credentials and
	 * queue tables.
	 */
	public Application  getApplication( int nAppId  )
	{
		Application objApp =  m_ApplicationTable.get( nAppId+"" );
		if( objApp  == null )
		{
			objApp = getApplicationInfo( nAppId );
			if( objApp != null )
				addAppInfo( objApp );
		}
		return objApp;
	}
	public Application  getApplication( String strUname, String strPwd )
	{
		Application objApp =  m_AppUnameTable.get( strUname + "_" + strPwd );
		if( objApp  == null )
		{
			objApp = getApplicationInfo( strUname, strPwd );
			if( objApp != null )
				addAppInfo( objApp );
		}
		return objApp;
	}
		
	/**
	 * Returns the raw padded list, e.g. " 5 , 7 ", or null for an unknown queue.
	 */
	public String getAppQAppIds( String strAppQ )
	{
		synchronized( m_AppQTable )
		{
			return m_AppQTable.get( strAppQ );
		}
	}
	/**
	 * Returns null rather than an empty array when no queue is held.
	 */
	public String[]	getLiveAppQueuesList( )
	{
		synchronized( m_AppQTable )
		{
			Iterator itr = m_AppQTable.keySet().iterator();
			ArrayList list = new ArrayList( );
			while( itr.hasNext( )  )
			{
				String strQ = (String)itr.next( );
				list.add( strQ );
			}
			if( list.size( ) == 0 ) return null;
			return (String[])list.toArray( new String[1] );
		}
	}
	/**
	 * Returns null when no application is cached.
	 */
	public Application[]	getLiveAppList( )
	{
		ArrayList  list = new ArrayList( );
		Set<Map.Entry<String, Application>> objMap = m_ApplicationTable.entrySet();
		for (Map.Entry<String, Application> obj:objMap ) 
		{
			list.add( obj.getValue() );
		}
		if( list != null && list.size( ) > 0 )
		{
			return ( Application[] )list.toArray( new Application[1] );
		}
		return null;
	}
	/**
	 * Cached handlers are returned at once; otherwise the class is loaded, instantiated and
	 * initialised, then cached. A null or empty name, or any failure, yields the default handler
	 * when bReturnDefault is true and null otherwise.
	 */
	public  IApplicationHandler getAppHandler( String strCls, boolean bReturnDefault  )
	{	
		if( strCls != null && strCls.length( ) > 0 )
		{
			IApplicationHandler hdlr =( IApplicationHandler ) m_APPHandlers.get( strCls );
			if( hdlr != null ) return hdlr;
			try
			{
				Class cls 	= m_pluginManager.loadClass( strCls );
				Object obj	= cls.newInstance( );
			
				if( ( obj instanceof IApplicationHandler ) ==  false )
				{
					m_Logger.logMessage( 4, "Failed Loading : " + strCls + " Not Instance of IMTHandler" );
				}
				else
				{
					hdlr =( IApplicationHandler ) obj;
					if( hdlr.init( m_Props )  == true )
					{
						synchronized( m_APPHandlers )
						{
							m_APPHandlers.put( strCls, hdlr );
							// This manager is added as a listener again each time a new handler is
							// cached, which lets pluginChanged reach it.
							m_pluginManager.addListener( this );	
							System.out.println("AppHandler strCls returned");
							return hdlr;
						}
					}

					m_Logger.logMessage( 4, "Failed Loading : " + strCls + ". init() returned false." );	
				}
			}
			catch(  Exception ex )
			{
				m_Logger.logMessage( 4, "Failed Loading : " + strCls + " Ex. : " + ex );	
			}
		}
		return ( bReturnDefault ) ? m_DefAppHandler : null;
	}
	/**
	 * The old handler is deinitialised and dropped before the new one loads, so after a failed
	 * reload the next getAppHandler loads the class again. This returns false only when loading
	 * throws.
	 */
	public boolean pluginChanged( String	strName, PluginManager 		manager )
	{
		if( strName != null && strName.length( ) > 0 )
		{
			// strName is the same class name used as the key in getAppHandler.
			IApplicationHandler hdlr =( IApplicationHandler ) m_APPHandlers.remove( strName );
			if( hdlr != null )
				hdlr.deinit();
		}

		m_Logger.print( "Class Changed" );
		try
		{
			Class cls 	= manager.loadClass( strName );
			Object obj	= cls.newInstance( );
		
			if( ( obj instanceof IApplicationHandler ) ==  false )
			{
				m_Logger.logMessage( 4, "Failed Reloading : " + strName + " Not Instance of IMTHandler" );
				return true;
			}

			IApplicationHandler hdlr =( IApplicationHandler ) obj;
			if( hdlr.init( m_Props )  == false )
			{
				m_Logger.logMessage( 4, "Failed Reloading : " + strName + " init() Failed" );
				return true;
			}
			
			synchronized( m_APPHandlers )
			{
				m_Logger.logMessage( 8, "Reloaded  :  " + strName );
				m_APPHandlers.put( strName, hdlr );
			}
			return true;
		}
		catch( Exception ex )
		{
			m_Logger.logMessage( 4, "Failed Reloading : " + strName + " Ex: "+ ex.getMessage() );
			return false;
		}
	}
	/**
	 * Deinitialises and removes each cached handler; the default handler is not deinitialised
	 * here.
	 */
	public void closeApplication() 
	{
		Set<Map.Entry<String, Object>> objMap = m_APPHandlers.entrySet();
		// Iterate over a copy, since handlers are removed from the table inside the loop
		for (Map.Entry<String, Object> obj:new ArrayList<Map.Entry<String, Object>>( objMap ) ) 
		{
			IApplicationHandler hdlr= (IApplicationHandler)m_APPHandlers.remove( obj.getKey() );
			hdlr.deinit();
		}
	}

	/**
	 * Drops cached handlers without calling deinit, and clears the URL cache; application records
	 * are kept.
	 */
	public void clearCache()
    {
        m_APPHandlers.clear();
        mhInterfaceTable.clear();
    }
}
