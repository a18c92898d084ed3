/*
 * Keeps one shared instance that answers per-service checks (MSISDN, IP, inactive status) and
 * finds the IServiceHandler for a service. createInstance builds it once and runs init, which
 * creates the ServiceManager, the logger, the caches, an optional ServiceInfoMonitor thread, the
 * PluginManager and the default handler. Service lookups try the id cache first, under a
 * read/write lock, and on a miss load from ServiceManager and store the result. Handlers are
 * loaded by class name through the PluginManager, given the shared properties through init, and
 * cached by that name. pluginChanged drops and reloads a cached handler when its class changes.
 */
package valrivik.mo;

import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import messaging.app.Service;
import messaging.app.ServiceManager;
import messaging.common.GWUtil;
import messaging.common.IPluginChangeListener;
import messaging.common.PluginManager;
import messaging.logger.Logger;

import valrivik.router.IServiceHandler;

public class MOServiceManager  implements IPluginChangeListener
{

	Hashtable<Integer, Service>       m_Services    = null; 
	Hashtable<String, Service>     m_ServiceName = null;
	Hashtable<String, IServiceHandler> m_ServiceHandlers = null;

	String  m_strServiceHandlerPath  = "";
	String[] m_strServiceHandlerJars = null;
	DefaultServiceHandler  m_DefServiceHandler = null;

	Properties m_Props = null;
	PluginManager m_pluginManager = null;
	Logger m_Logger = new Logger();
	ServiceManager m_ServiceManager = null; 

	private static MOServiceManager m_ObjMOSrvcManager = null;

	public String GATEWAYSTATUSPATH = "gateway.status.filepath";

	private MOServiceManager()
	{
	}	

	/**
	 * Later calls return the first instance and ignore their Props. null is returned only when
	 * construction or init throws.
	 */
	public static synchronized MOServiceManager createInstance(Properties Props)
	{
		try
		{

			if(m_ObjMOSrvcManager == null)
			{
				m_ObjMOSrvcManager = new MOServiceManager();
				if(m_ObjMOSrvcManager != null && m_ObjMOSrvcManager.init(Props) == true)
					return m_ObjMOSrvcManager;
			}

			return m_ObjMOSrvcManager;
		}
		catch(Exception e)
		{
			System.out.println("MOServiceManager createInstance() :" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	private boolean init(Properties props)
	{
		try
		{
			// ServiceManager is created first, and a null result ends init before any cache
			// exists.
			m_ServiceManager = ServiceManager.createInstance(props);
			if(m_ServiceManager == null )
				return false;
			String strLogIP = props.getProperty("log.server.ip","127.0.0.1");
			int nPort       = GWUtil.intVal(props.getProperty("log.server.port", "6009"),6009);
			m_Props = props;
			m_Logger.init(strLogIP,nPort,"MOServiceManager");
			GWUtil.setDebugLogger( m_Logger, props);

			m_Services    = new Hashtable<Integer, Service>();
			m_ServiceName = new Hashtable<String, Service>();
			m_ServiceHandlers = new Hashtable<String, IServiceHandler>();

			// The field's initial key string is replaced by the property's value. The monitor
			// thread, which gets this manager, starts only when that value is non-empty.
			GATEWAYSTATUSPATH = props.getProperty("gateway.status.filepath");
			if(GATEWAYSTATUSPATH != null && GATEWAYSTATUSPATH.length() > 0)
				new ServiceInfoMonitor(this).start();

			m_strServiceHandlerPath = props.getProperty("servicehandlers.classpath");
			String strJars =  props.getProperty("handlers.jars");
			// When handlers.jars is absent, m_strServiceHandlerJars stays null when it is passed
			// to PluginManager.
			if(strJars != null  && strJars.split(",") != null )
				m_strServiceHandlerJars = strJars.split(",");

			m_pluginManager = new PluginManager(m_strServiceHandlerPath, m_strServiceHandlerJars );
			m_DefServiceHandler = new DefaultServiceHandler();
			// init succeeds or fails with the default handler's init, because every handler lookup
			// can fall back to that handler.
			return m_DefServiceHandler.init(props) == true? true : false;
		}
		catch(Exception ex)
		{
			m_Logger.logMessage(1, "MOServiceManager init() Failed :"+ex.getMessage());
			ex.printStackTrace();
			return false;
		}

	}

	public boolean isMsisdnAllowed(int nServiceId, String strMSISDN)
	{
		try
		{

			Object obj = getFromCache(nServiceId);
			if(obj == null)
			{
				// On a cache miss the service is loaded and stored. If getServiceObj returns null,
				// Hashtable.put throws NullPointerException, and the catch turns that into false,
				// the same result as the null check.
				obj = m_ServiceManager.getServiceObj(nServiceId);
				addToCache(nServiceId,obj);
			}
			if(obj == null)
				return false;

			Service objSrvc = (Service) obj;
			return objSrvc.isMsisdnAllowed(strMSISDN);


		}catch(Exception ex)	
		{
			return false;
		}
	}

	public boolean isIPAllowed(int nServiceId, String strIP)
	{
		try
		{
			Object obj = getFromCache(nServiceId);
			if(obj == null)
			{
				obj = m_ServiceManager.getServiceObj(nServiceId);
				addToCache(nServiceId,obj);
			}
			if(obj == null)
				return false;

			Service objSrvc = (Service) obj;
			return objSrvc.isIPAllowed(strIP);

		}catch(Exception ex)	
		{
			return false;
		}

	}
	/**
	 * The read lock covers lookups in m_Services, and the write lock covers puts and
	 * clearServiceCache.
	 */
	ReentrantReadWriteLock m_rwSrvcMap = new ReentrantReadWriteLock();
	private Object getFromCache(int nServiceId)
	{
		try
		{
			m_rwSrvcMap.readLock().lock();
			return m_Services.get(nServiceId);
		}
		finally
		{
			m_rwSrvcMap.readLock().unlock();
		}
	}
	private void addToCache(int nServiceId, Object obj)
	{
		try
		{
			m_rwSrvcMap.writeLock().lock();
			m_Services.put(nServiceId, (Service) obj);
		}
		finally
		{
			m_rwSrvcMap.writeLock().unlock();
		}
	}

	public boolean isIPValidationAllowed(int nServiceId)
	{
		try
		{
			// Only the cache is consulted here, so a service that no earlier call has loaded gives
			// false.
			Object obj = getFromCache(nServiceId);
			if(obj == null)
				return false;

			Service objSrvc = (Service) obj;
			// Puts the same object back under its id.
			addToCache(nServiceId,obj);
			return objSrvc.isIPValidationAllowed();

		}catch(Exception ex)	
		{
			return false;
		}

	}

	Service getService(String strSrvcId)
	{
		try
		{
			return m_Services.get(strSrvcId);
		}
		catch(Exception ex)
		{
		}
		return null;

	}

	public Service getService(int nSrvcId)
	{
		try
		{
			Service obj =  (Service) getFromCache(nSrvcId);
			if(obj == null){
				// Same miss-then-load path as isMsisdnAllowed. A null service makes put throw, so
				// the catch returns null.
				obj = m_ServiceManager.getServiceObj(nSrvcId);
				addToCache(nSrvcId,obj);
			}	
			return obj;
		}
		catch(Exception ex)
		{
		}
		return null;

	}
	public Service getServiceByName(String strSrvcName)
	{
		try
		{
			// Name lookups use their own cache, separate from the id cache and the lock. A name
			// that ServiceManager does not know makes put throw, so the method returns null.
			Service obj =  m_ServiceName.get(strSrvcName);
			if(obj == null){
				obj = (Service) m_ServiceManager.getServiceObj(strSrvcName);
				m_ServiceName.put(strSrvcName,obj);
			}
			return obj;
		}
		catch(Exception ex)
		{
		}
		return null;

	}

	public boolean isSrvcInActive(int nServiceId)
	{
		Object obj = m_Services.get(nServiceId);
		if(obj == null)
		{
			// Only a non-null service is cached here.
			obj = m_ServiceManager.getServiceObj(nServiceId);
			if(obj != null)
				addToCache(nServiceId,obj);

		}	
		if(obj != null)
		{
			Service objSrvc = (Service) obj;
			// A status of 3 counts as inactive, and an unknown service counts as active.
			return (objSrvc.getStatus()==3 ? true : false);
		}
		else
			return false;
	}

	public void clearServiceCache()
	{
		// After clearing, every lookup reloads from ServiceManager. The name cache is cleared
		// after the write lock is released.
		m_rwSrvcMap.writeLock().lock();
		m_Services.clear();
		m_rwSrvcMap.writeLock().unlock();
		m_ServiceName.clear();
	}
	/**
	 * Deinits and drops the cached handler of that name, if any, before loading the new class.
	 * Returns false only when loading or instantiating throws; a wrong type or a failed init is
	 * logged and returns true, and the next lookup loads the class again.
	 */
	public boolean pluginChanged(String strName,PluginManager manager)
	{
		if((strName != null)  && (strName.length() > 0))
		{
			IServiceHandler hdlr = m_ServiceHandlers.remove(strName);
			if(hdlr != null)
				hdlr.deinit();
		}

		m_Logger.print("Class Changed :"+strName);
		try
		{
			Class cls  = manager.loadClass(strName);
			Object obj = cls.newInstance();	
			if ( !(obj instanceof IServiceHandler) )
			{
				m_Logger.logMessage(4, "Failed Reloading : "+strName+" Not Instance of IServiceHandler");   
				return true;
			}
			IServiceHandler hdlr = (IServiceHandler) obj;

			if (!hdlr.init(m_Props))
			{
				m_Logger.logMessage(4, "Failed Reloading : "+strName+" init() failed");   
				return true;
			}
			synchronized (m_ServiceHandlers) 
			{
				m_Logger.logMessage(8, "Reloaded  :  "+strName);   
				m_ServiceHandlers.put(strName,hdlr);
			}
			return true;
		}
		catch(Exception ex)
		{
			m_Logger.logMessage(4, "Failed Reloading : "+strName+" Ex: "+ex.getMessage());   
			return false;
		}

	}

	/**
	 * strSrvcId is parsed with GWUtil.intVal, with 0 as the default. An empty id, an unknown
	 * service, a blank handler name or any load failure yields m_DefServiceHandler when
	 * bIncDefault is set, otherwise null.
	 */
	IServiceHandler getServiceHandlerById(String strSrvcId,boolean bIncDefault)	
	{
		Service srvc = null;
		if(strSrvcId != null && strSrvcId.length() > 0)
		{
			srvc = getService(GWUtil.intVal(strSrvcId,0));
			srvc = srvc != null ? srvc: m_ServiceManager.getServiceObj(GWUtil.intVal(strSrvcId,0));
		}
		if(srvc == null)
			return  bIncDefault? m_DefServiceHandler : null;
		else
			m_Services.put(srvc.getServiceID(), srvc);

		String strHandler = srvc.getServiceHandler();
		if((strHandler != null)  && (strHandler.length() > 0) )
		{
			// Handlers are cached by class name, so services that name the same handler share one
			// instance.
			IServiceHandler hdlr = m_ServiceHandlers.get(strHandler);
			if(hdlr != null)
				return hdlr;

			try
			{
				Class c = m_pluginManager.loadClass(strHandler);
				Object objH = c.newInstance();

				if ( !(objH instanceof IServiceHandler) )
					m_Logger.logMessage(4, "Failed Loading : "+strHandler+" Not Instance of IServiceHandler");   
				else
				{
					hdlr = ( IServiceHandler ) objH;

					if ( hdlr.init(m_Props))
					{
						synchronized (m_ServiceHandlers) 
						{
							m_ServiceHandlers.put(strHandler, hdlr);
							// Registering here makes pluginChanged run when a loaded handler's
							// class changes. It repeats for every new handler.
							m_pluginManager.addListener(this);
						}
						return hdlr;
					}
					else
						m_Logger.logMessage(4, "Failed Loading : "+strHandler+". init() returned false.");   

				}
			}
			catch (Exception ex) 
			{ 	  }
		}
		return  bIncDefault? m_DefServiceHandler : null;
	}


	IServiceHandler getChannelHandler(int nChannelId,boolean bIncDefault)	
	{
		String strHandler = null;
		if((strHandler != null)  && (strHandler.length() > 0) )
		{
			IServiceHandler hdlr = m_ServiceHandlers.get(strHandler);
			if(hdlr != null)
				return hdlr;

			try
			{
				Class c = m_pluginManager.loadClass(strHandler);
				Object objH = c.newInstance();

				if ( !(objH instanceof IServiceHandler) )
					m_Logger.logMessage(4, "Failed Loading : "+strHandler+" Not Instance of IServiceHandler");   
				else
				{
					hdlr = ( IServiceHandler ) objH;

					if ( hdlr.init(m_Props))
					{
						synchronized (m_ServiceHandlers) 
						{
							m_ServiceHandlers.put(strHandler, hdlr);
							m_pluginManager.addListener(this);
						}
						return hdlr;
					}
					else
						m_Logger.logMessage(4, "Failed Loading : "+strHandler+". init() returned false.");   

				}
			}
			catch (Exception ex) 
			{ 	  }
		}
		return  bIncDefault? m_DefServiceHandler : null;
	}
}
