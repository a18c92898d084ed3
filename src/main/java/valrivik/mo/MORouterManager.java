/*
 * Routes incoming (mobile-originated) messages to a keyword and its application, extending the
 * base router with in-memory caches and per-user session tracking. A single instance is built by
 * createInstance and set up in init, which wires the service, application, plugin and logging
 * collaborators and loads keywords. doRouting is the entry point: it tries command levels from the
 * service handler through route, which picks ussdroute for USSD traffic. Matches are cached by
 * channel, operator, short code and command, and session-enabled keywords record the user's last
 * keyword so a later default match can fall back to it. clearKeywordCache empties the keyword,
 * call-flow and service-code caches and reloads keywords.
 */
package valrivik.mo;

import com.imi.perfcounters.PerfIncrement;
import com.imi.perfcounters.PerfRegistry;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import messaging.app.Application;
import messaging.app.Service;
import messaging.common.Address;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.IPluginChangeListener;
import messaging.common.PluginManager;
import messaging.common.ShortMessage;
import messaging.logger.Logger;
import messaging.router.Keyword;
import messaging.router.Router;
import messaging.router.UserInfo;
import messaging.router.UssdSessionInfo;

import valrivik.esme.ESMEInfo;
import valrivik.exceptions.VALRIVIKException;
import valrivik.mt.MTApplicationManager;
import valrivik.router.FlowBean;
import valrivik.router.IApplicationHandler;
import valrivik.router.IServiceHandler;
import valrivik.router.RouterManager;

public class MORouterManager extends RouterManager implements IPluginChangeListener
{
	/**
	 * Stays null until init runs, so getRouter returns null for every id before that.
	 */
	Hashtable<String, Router> 		m_objRouters			= null;
	Hashtable 						m_ApplicationHdlrs		= null;
	/**
	 * Holds only positive lookups, as "serviceCode_operatorId" strings, filled by isServiceCode
	 * and emptied by clearKeywordCache.
	 */
	ArrayList<String> 				m_ListServiceCodes	= null;
	Properties						m_Props					= null;
	String							m_strApplicationHandlerPath = "";
	String[]						m_strApplicationHandlerJars = null;
	DefaultApplicationHandler		m_DefApplHdr			= null;
	PluginManager					m_pluginManager			= null;
	MOServiceManager 			    m_SrvcManager	 = null;
	Logger                          m_Logger                = new Logger();
	/**
	 * Set only after a successful init, under objSync, so a failed init leaves it null and the
	 * next createInstance call tries again.
	 */
	private static MORouterManager m_ObjMORouterManager	= null;
	private static Object objSync = new Object();
	MTApplicationManager 					m_objApplicationMgr = null;
	ReentrantReadWriteLock 			m_rwCallFlowMap		= new ReentrantReadWriteLock();
	/**
	 * Flow beans by flow id, guarded by m_rwCallFlowMap and filled lazily by getCallFlowFromCache.
	 */
	Hashtable<Integer,FlowBean> 	m_CallFlowCache		= new Hashtable<Integer,FlowBean>();
	String strLogIP="";
	int nPort=6010;
	/**
	 * Only the base init's success runs the setup, and the steps stop at the first collaborator
	 * that fails. Keywords are loaded last, after the perf counters exist, and a keyword load
	 * failure makes init return false.
	 */
	@Override
	public boolean init(Properties props)
	{
		if(super.init(props))
		{
			strLogIP=props.getProperty("log.server.ip", "127.0.0.1");
		    nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"),6009);
			m_Logger.init(strLogIP, nPort, "MORouterManager");
			GWUtil.setDebugLogger(m_Logger, props);
			
			m_Props					= props;
			m_objRouters			= new Hashtable<String, Router>();
			m_ListServiceCodes		= new ArrayList<String>();
			// The perf counter interval falls back to 1.
			int nPerfInterval = GWUtil.intVal(props.getProperty("pref.counter.interval"),1);
			m_SrvcManager = MOServiceManager.createInstance(props);
			if(m_SrvcManager==null)
			{
				m_Logger.logMessage(1,"MOServiceManager.init(props)  Failed" );
			    return false;
			}
			m_objApplicationMgr				= MTApplicationManager.createInstance(props);
			if(m_objApplicationMgr==null)
			{
				m_Logger.logMessage(1,"MTApplicationManager.init(props)  Failed" );
			    return false;
			}
			// The monitor thread runs only when a gateway status path is configured.
			if(GATEWAYSTATUSPATH!=null && GATEWAYSTATUSPATH.length()>0)
			{
				RoutingInfoMonitor objInfoMonitor = new RoutingInfoMonitor(this);
				objInfoMonitor.start();
			}
			m_ApplicationHdlrs		= new Hashtable();
			m_strApplicationHandlerPath =  props.getProperty("apphandlers.classpath");
			String strJars			= props.getProperty("handlers.jars");
			// The property is split on commas, e.g. "a.jar,b.jar" gives two entries, and the
			// plugin manager is built from those entries.
			if(strJars!=null && strJars.split(",")!=null)
				m_strApplicationHandlerJars = strJars.split(",");
			m_pluginManager			= new PluginManager(m_strApplicationHandlerPath, m_strApplicationHandlerJars);
			m_DefApplHdr			= new DefaultApplicationHandler();
			// The default handler is returned by getApplicationHandler whenever a caller asks for
			// a fallback.
			if(!m_DefApplHdr.init(props))
			{
				m_Logger.logMessage(1,"DefaultApplicationHandler .init() Failed" );
				return false;
			}
			PerfRegistry perfReg = PerfRegistry.getInstance("instance-mo","RouterManager", nPerfInterval,strLogIP,nPort,"");
			
			
			sessionCreated      = perfReg.registerCounter("routing", "app.sessions.created", true, "Application session created");
			routingHits         = perfReg.registerCounter("routing", "app.routing.hits", true, "Routing hits on DB, calling route() method.");
			SessionCreate		= perfReg.registerCounter("routing", "ussd.session.create", true, "USSD Session Creation");
			SessionDelete		= perfReg.registerCounter("routing", "ussd.session.delete", true, "USSD Session Deletion");
			
			// loadKeyword comes from the base router, and its result becomes init's result.
			if(loadKeyword())
			{
				m_Logger.logMessage(1,"KeyWords Loaded into Memory");
				System.out.println("::::::::::::::::KeyWords Loaded into Memory::::::");
				return true;
			}
			else
			{
				m_Logger.logMessage(1,"Failed to load Keywords into Memory");
				System.out.println("::::::::::::::::Failed to load Keywords into Memory::::::");
				return false;
			}
		}
		return true;
	}
	/**
	 * With an instance already set, the props are ignored and that instance is returned. A failed
	 * init returns null.
	 */
	public static MORouterManager createInstance(Properties props)
	{
		synchronized (objSync)
		{
			if(m_ObjMORouterManager==null)
			{
				MORouterManager obj = new MORouterManager();
				if(obj!=null && obj.init(props))
				{
					m_ObjMORouterManager = obj;
					return obj;
				}
			}
			return m_ObjMORouterManager;
		}
	}
	/**
	 * Handlers are cached by class name. On a miss the class is loaded through the plugin manager,
	 * created with its no-arg constructor, and initialised with the stored properties. Only a
	 * handler whose init succeeds is cached. A blank name, a wrong type, a failed init or any
	 * exception gives the default handler when bReturnDefault is true, otherwise null.
	 */
	public IApplicationHandler getApplicationHandler(String strCls,boolean bReturnDefault)
	{
		if(strCls==null || strCls.trim().length()==0)
			return bReturnDefault?m_DefApplHdr:null;
		IApplicationHandler hdlr = (IApplicationHandler) m_ApplicationHdlrs.get(strCls);
		if(hdlr==null)
		{
			try
			{
				Class cls =  m_pluginManager.loadClass(strCls);
				Object obj = cls.newInstance();
				if(obj instanceof IApplicationHandler == false)
				{
					m_Logger.logMessage(4,"getApplicationHandler() Failed For "+strCls +" not instance of IApplicationHandler");
				}
				else
				{
					hdlr = (IApplicationHandler)obj;
					// Registering this object as a plugin listener makes pluginChanged replace the
					// cached instance when the class changes.
					if(hdlr.init(m_Props))
					{
						synchronized (m_ApplicationHdlrs)
						{
							m_ApplicationHdlrs.put(strCls, hdlr);
							m_pluginManager.addListener(this);
						}
						return hdlr;
					}
					else
					{
						m_Logger.logMessage(4,"getApplicationHandler() Init Failed for : "+strCls);
					}
				}
			}
			catch (Exception ex)
			{
				m_Logger.logMessage(4,"getApplicationHandler() Failed For " + strCls+". Ex : "+ex.getMessage());
			}
			return bReturnDefault?m_DefApplHdr:null;
		}
		else
		{
			return hdlr;
		}
	}
	public boolean isMsisdnAllowed(int nServiceId, String strMSISDN){
		return m_SrvcManager.isMsisdnAllowed(nServiceId, strMSISDN);
	}
	public boolean isIPAllowed(int nServiceId, String strIP){
		return m_SrvcManager.isIPAllowed(nServiceId, strIP);
	}
	/**
	 * A hit in the local list avoids calling isUSSDServiceCode again. For code "*123#" on operator
	 * 5, the entry "*123#_5" is added after the first successful check. Negative results are not
	 * stored.
	 */
	public boolean isServiceCode(String ServiceCode, int nOperatorId){
		if (m_ListServiceCodes.contains(ServiceCode+"_"+nOperatorId))
			return true;
		if (isUSSDServiceCode(ServiceCode, nOperatorId)){
			m_ListServiceCodes.add(ServiceCode+"_"+nOperatorId);
			return true;
		}
		return false;
	}
	public boolean isSrvcInActive(int nServiceId)
	{
		return m_SrvcManager.isSrvcInActive(nServiceId);
	}
	
	/**
	 * Returns -1 when the service manager has no such service.
	 */
	public int getSerivceStatus(int nServiceId)
	{
		Service srvc = m_SrvcManager.getService(nServiceId);
		if(srvc!=null)
		{
			return srvc.getStatus();
		}
		return -1;
	}
	public int getSerivceStatus(DeliverMessage objDlvMsg,int nServiceId)
	{
		Service srvc = m_SrvcManager.getService(nServiceId);
		if(srvc!=null)
		{
			String strValue = srvc.getServiceKey();
			strValue = strValue==null?"":strValue;
			// The service key goes onto the message as "x_servicekey", with an empty string when
			// the service has none.
			objDlvMsg.getShortMessage().setExtraParam("x_servicekey",strValue);
			return srvc.getStatus();
		}
		return -1;
	}
	/**
	 * Runs init again with the stored properties, which rebuilds the router map and the
	 * service-code list and loads keywords again.
	 */
	public synchronized boolean reInit()
	{
		return init(m_Props);
	}
	/**
	 * Removes and deinitialises the current handler, then builds a fresh one from the changed
	 * class and caches it only if its init succeeds. It returns false only when loading, creating
	 * or initialising throws, and true otherwise.
	 */
	@Override
	public boolean pluginChanged(String strName, PluginManager manager)
	{
		if(strName!=null && strName.length()>0)
		{
			// The old handler is dropped, so after a failed reload the next lookup loads the class
			// again.
			IApplicationHandler hdlr = (IApplicationHandler) m_ApplicationHdlrs.remove(strName);
			if(hdlr!=null)
				hdlr.deinit();//call de-init
		}
		m_Logger.print("Class Changed :"+strName);
		try
		{
			Class cls =  manager.loadClass(strName);
			Object obj = cls.newInstance();
			if(obj instanceof IApplicationHandler == false)
			{
				m_Logger.logMessage(4,"Failed Reloading : "+strName+" Not Instance of IApplicationHandler");
			}
			else
			{
				IApplicationHandler hdlr = (IApplicationHandler)obj;
				if(hdlr.init(m_Props))
				{
					synchronized (m_ApplicationHdlrs)
					{
						m_Logger.logMessage(8,"Reloaded  :  "+strName);
						m_ApplicationHdlrs.put(strName, hdlr);
					}
					return true;
				}
				else
				{
					m_Logger.logMessage(4,"Failed Reloading : "+strName+" init() failed");
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			m_Logger.logMessage(4,"Failed Reloading : "+strName+" Ex: "+ex.getMessage());
		}
		return false;
	}
	/**
	 * Routers are cached per service id. On a miss the base getRouter(id,false) is asked, and only
	 * a non-null result is stored, so a missing router is looked up again on the next call.
	 */
	public Router getRouter(String strSrvcID)
	{
		if(m_objRouters!=null)
		{
			synchronized (m_objRouters)
			{
				Router rtObj = m_objRouters.get(strSrvcID);
				if(rtObj!=null)
					return rtObj;
				rtObj = getRouter(strSrvcID,false);
				if(rtObj!=null)
					m_objRouters.put(strSrvcID, rtObj);
				return rtObj;
			}
		}
		else
		{
			return null;
		}
	}
	ReentrantReadWriteLock m_rwKeywordMap = new ReentrantReadWriteLock();
	Hashtable m_KeyCache = new Hashtable();
	/**
	 * The key joins channel, operator, short code and command with underscores. Channel 2,
	 * operator 5, "5566" and "HELP" give "2_5_5566_HELP". addKeywordToCache uses the same format.
	 */
	Keyword getKeywordFromCache(int nChannel,int nOperatorId,String strShortCode,String strCMD)
	{
		Keyword objKey =null;
		m_rwKeywordMap.readLock().lock();
		if(m_KeyCache.containsKey(nChannel+"_"+nOperatorId+"_"+strShortCode+"_"+strCMD))
			objKey = (Keyword) m_KeyCache.get(nChannel+"_"+nOperatorId+"_"+strShortCode+"_"+strCMD);
		m_rwKeywordMap.readLock().unlock();
		return objKey;
	}
	void addKeywordToCache(int nChannel,int nOperatorId,String strShortCode,String strCMD,Keyword objKey)
	{
		m_rwKeywordMap.writeLock().lock();
		m_KeyCache.put(nChannel+"_"+nOperatorId+"_"+strShortCode+"_"+strCMD, objKey);
		m_rwKeywordMap.writeLock().unlock();
	}
	/**
	 * The keyword cache is emptied before loadKeyword runs, so routes that follow go back to the
	 * base router. The call-flow and service-code caches are emptied as well.
	 */
	void clearKeywordCache()
	{
		m_rwKeywordMap.writeLock().lock();
		m_KeyCache.clear();
		m_rwKeywordMap.writeLock().unlock();		
		loadKeyword();
		m_rwCallFlowMap.writeLock().lock();
		m_CallFlowCache.clear();
		m_rwCallFlowMap.writeLock().unlock();
		try{
			m_ListServiceCodes.clear();
		}catch(Exception e){}
		
	}
	private synchronized void USSDSessionValidation(ShortMessage sms,Keyword key,int nChannel,String strUser,int nOperatorId,String strShortCode){
		// The operation type is read from "x_ussdoptype", with 11 as the default given to
		// GWUtil.intVal.
		int nOperationType  = GWUtil.intVal(sms.getExtraParam("x_ussdoptype"), 11);
		// Keywords without sessions leave the USSD session store untouched. For session keywords,
		// type 11 stores or refreshes the session with the keyword's service, app and session
		// length. Type 13 only prints, and 15 or any other type deletes the user's session.
		if (key.isSessionEnabled()){
			switch(nOperationType)
			{
			case 11: //if ussd request
				updateUSSDUserInfo(sms,strUser,nChannel,key.getServiceId(),key.getAppId(),strShortCode,key.getKeyword(),key.getSessionValue());
				
				break;
			case 13://if ussd reply
				System.out.println("Operation not supported already handled in doRouting()");
				break;
			case 15://if ussd session deletion
				deleteUSSDInfo(strUser);
				break;
			default:
				deleteUSSDInfo(strUser);
				break;
		}
	}
		
	}
	/**
	 * Same choice logic as route, but session state goes into the USSD session store keyed by
	 * user. The keyword cache is read only when bInclPreviousCmd is false, because with it true a
	 * live session may override the match.
	 */
	public synchronized Keyword ussdroute(ShortMessage sms,int nChannel,String strUser,String strCMD,int nOperatorId,String strShortCode,boolean bIncDefault,boolean bInclPreviousCmd)
	{
		try
		{
			if(bInclPreviousCmd==false)
			{
				Keyword key =  getKeywordFromCache(nChannel, nOperatorId, strShortCode, strCMD);
				if(key!=null)
				{
					USSDSessionValidation(sms,key,nChannel,strUser,nOperatorId,strShortCode);
					return key;
				}
			}
			if(routingHits!=null)
			    routingHits.increment();
			// The base route is passed bIncDefault, so it may return a default keyword alone or
			// together with specific ones.
			Keyword[] keys = super.route(nChannel, nOperatorId,strShortCode,strCMD, bIncDefault);
			if(keys!=null && keys.length>0)
			{
				if(keys.length==1)
				{
					if(keys[0].isDefaultKeyword()==false)
					{
						addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, keys[0]);
						USSDSessionValidation(sms,keys[0],nChannel,strUser,nOperatorId,strShortCode);
						return keys[0];
					}
					else
					{
						//default case
						if(bInclPreviousCmd)
						{
							// A live USSD session keyword wins over the default match. The default
							// is not cached in this branch, so the next call checks the user's
							// session again.
							Keyword pKey = getPreviousUssdKeyword(strUser, nChannel, nOperatorId,strShortCode);
							if(pKey!=null)
								return pKey;
							USSDSessionValidation(sms,keys[0],nChannel,strUser,nOperatorId,strShortCode);
							return keys[0];
						}
						else
						{
							addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, keys[0]);
							USSDSessionValidation(sms,keys[0],nChannel,strUser,nOperatorId,strShortCode);
							return keys[0];
						}
					}
				}
				else
				{
					// With several matches, a default first entry is skipped, e.g. [default, HELP]
					// gives HELP. This branch returns without touching the session store.
					Keyword key = keys[0].isDefaultKeyword()?keys[1]:keys[0];
					addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, key);
					return key;
				}
			}
			else
			{
				//none found
				if(bInclPreviousCmd==false)
				{
					return null;
				}
				// With no match at all, only the last-level call (bInclPreviousCmd true) falls
				// back to the user's USSD session keyword.
				return getPreviousUssdKeyword(strUser, nChannel, nOperatorId,strShortCode);
			}
		}
		catch (Exception e)
		{
			m_Logger.logMessage(1, "route() "+strUser+"|"+strCMD+"|"+nOperatorId+"|"+strShortCode +" failed ex : "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Non-USSD routing. Session-enabled keywords rewrite the user's session record, keyed
	 * "channel_operator_shortcode", through overWriteUserInfo. A default match at the last level
	 * gives way to the user's previous keyword from getPreviousKeyword while that session is
	 * alive. Any exception is logged and gives null.
	 */
	public synchronized Keyword route(ShortMessage sms,int nChannel,String strUser,String strCMD,int nOperatorId,String strShortCode,boolean bIncDefault,boolean bInclPreviousCmd)
	{
		try
		{
			// USSD traffic is handed off before the cache check, so each USSD lookup goes through
			// ussdroute.
			if(nChannel==ESMEInfo.CHANNEL_TYPE_USSD)
			{
				return ussdroute(sms,nChannel, strUser, strCMD, nOperatorId, strShortCode, bIncDefault, bInclPreviousCmd);
			}
			if(bInclPreviousCmd==false)
			{
				Keyword key =  getKeywordFromCache(nChannel, nOperatorId, strShortCode, strCMD);
				if(key!=null)
				{
					// A cache hit still refreshes the user's session record, so repeat commands
					// keep the session alive.
					if (key.isSessionEnabled()){
						overWriteUserInfo(sms,strUser,nChannel,nOperatorId,strShortCode,key.getKeyword(),key.getSessionValue());
					}
					return key;
				}
			}
			if(routingHits!=null)
			    routingHits.increment();
			Keyword[] keys = super.route(nChannel, nOperatorId,strShortCode,strCMD, bIncDefault);
			if(keys!=null && keys.length>0)
			{
				if(keys.length==1)
				{
					if(keys[0].isDefaultKeyword()==false)
					{
						addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, keys[0]);
						if (keys[0].isSessionEnabled())
							overWriteUserInfo(sms,strUser,nChannel,nOperatorId,strShortCode,keys[0].getKeyword(),keys[0].getSessionValue());
						return keys[0];
					}
					else
					{
						//default case
						if(bInclPreviousCmd)
						{
							Keyword pKey = getPreviousKeyword(strUser, nChannel, nOperatorId,strShortCode);
							if(pKey!=null)
								return pKey;
							if (keys[0].isSessionEnabled())
								overWriteUserInfo(sms,strUser,nChannel,nOperatorId,strShortCode,keys[0].getKeyword(),keys[0].getSessionValue());
							return keys[0];
						}
						else
						{
							addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, keys[0]);
							return keys[0];
						}
					}
				}
				else
				{
					// A default first entry is skipped for the second match, as in ussdroute.
					Keyword key = keys[0].isDefaultKeyword()?keys[1]:keys[0];
					addKeywordToCache(nChannel, nOperatorId, strShortCode, strCMD, key);
					return key;
				}
			}
			else
			{
				//none found
				if(bInclPreviousCmd==false)
				{
					return null;
				}
				// Only the last-level call asks the session record for the previous keyword.
				return getPreviousKeyword(strUser, nChannel, nOperatorId,strShortCode);
			}
		}
		catch (Exception e)
		{
			m_Logger.logMessage(1, "route() "+strUser+"|"+strCMD+"|"+nOperatorId+"|"+strShortCode +" failed ex : "+e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}
	void logDebugging(String strMessage)
	{
		System.out.println("[DEBUG] "+strMessage);
	}
	/**
	 * Returns 0 once a keyword is attached to the message, 202 when no service handler is found,
	 * and 303 when nothing routes, when a USSD continuation has no live session, or after an
	 * exception. The caller reads the chosen keyword back from the message.
	 */
	public int doRouting(DeliverMessage objDlvMsg,ESMEInfo info, int nOperatorId, int nNoofWords)
		throws VALRIVIKException
	{
		try
		{
			ShortMessage sms	= objDlvMsg.getShortMessage();
			int nChannel		= info.getChanneltype();
			
			String strUser		= objDlvMsg.getShortMessage().getSource().getAddressValue();//userid=src
			String strShortCode = info.getShortCode(sms.getDestination());
			if(info.getChanneltype()==ESMEInfo.CHANNEL_TYPE_USSD)
			{
					// if (Protocol=HTTP) then servicecode not found then ussdoptype=Reply
				if(info.getProtocol().equalsIgnoreCase("HTTP")&&!isServiceCode(sms.getDestination().getAddressValue(), nOperatorId)){
					sms.setExtraParam("x_ussdoptype","13");
				}
				
				// Types 13 (reply) and 15 (delete) bypass keyword matching and continue the app
				// held in the user's USSD session.
				int nOperationType  = GWUtil.intVal(sms.getExtraParam("x_ussdoptype"), 11);
				if (nOperationType==13 || nOperationType==15)
				{
						// getPreviousUssdApp also copies the session ids onto sms and points its
						// destination at the stored service code.
						int nAppid =  getPreviousUssdApp(sms,strUser, nChannel, nOperatorId,strShortCode);
						if(nAppid==-1){
							objDlvMsg.setRequestMsg("USSD Continue operation.");
							return 303;
						}
						else
						{
							// Stores the changed sms back on the message.
							objDlvMsg.setShortMessage(sms);//update sms info.
							Application ObjApp = m_objApplicationMgr.getApplication(nAppid);
							if(ObjApp!=null)	{
								// The keyword is built by hand, not looked up: command "*", short
								// code "default", a 60 second session and the app from the
								// session. The service id comes from the app, or -1.
								Keyword objKey = new Keyword();
								objKey.setAppId(nAppid);
								objKey.setAppName("ussd");			/// Default Var Values
								objKey.setChannelId(ESMEInfo.CHANNEL_TYPE_USSD);
								objKey.setFlag(1);
								objKey.setKeyword("*");
								objKey.setOperatorId(nOperatorId);
								objKey.setResetSessionFlag(1);
								objKey.setServiceId(GWUtil.intVal(ObjApp.getServiceId(),-1));
								objKey.setSessionValue(60);
								objKey.setShortcode("default");
								objKey.setStatus(1);
								objKey.setApplicationObj(ObjApp);
								objDlvMsg.setKeywordObj("*", objKey);
								// For a delete, the session is removed only after the keyword is
								// attached, so this last message still reaches the app.
								if (nOperationType==15)
									deleteUSSDInfo(strUser);
								return 0;	//continue
							}
						}
				}
				// New USSD requests route on the service code taken from the destination, not on
				// the short code.
				strShortCode = info.getServiceCode(sms.getDestination());
				System.out.println("USSD Routing ShortCode:"+strShortCode+"|DA:"+sms.getDestination().getAddressValue());
			}
			int iNoOfWords= nNoofWords;
			Keyword objKey = null;
			String strService = info.getServiceId();
			// "x_noroute" set to 1, together with a configured service id, makes routing use the
			// ESME's own short code.
			boolean bNoRoute = GWUtil.intVal(sms.getExtraParam("x_noroute"),0)==1;
			if(strService!=null && strService.length()>0 && bNoRoute)
			{
				strShortCode = info.getShortCode();
			}
			// getServiceHandlerById is called with true for the service id.
			IServiceHandler hdlr = m_SrvcManager.getServiceHandlerById(strService,true);
			if(hdlr==null)
			{
				return 202;
			}
			int nMaxLevels = hdlr.getMaxLevels();
			// Each level passes a word count one lower than the last. With nMaxLevels 3 and
			// nNoofWords 3, levels 0, 1 and 2 pass 3, 2 and 1. Only the final level allows default
			// keywords and the previous-session fallback.
			for (int nLevel = 0; nLevel < nMaxLevels; nLevel++)
			{
				String strCMD = hdlr.getCommand(info,objDlvMsg,nLevel,iNoOfWords);
				if (nLevel == nMaxLevels - 1)
				{
					objKey = route(sms,nChannel,strUser,strCMD,nOperatorId,strShortCode,true,true);
				} 
				else
				{
					objKey = route(sms,nChannel, strUser,strCMD,nOperatorId,strShortCode,false,false);
				}
				if (objKey != null)
				{
					objDlvMsg.setKeywordObj(strCMD, objKey);
					return 0;
				}
				iNoOfWords --;
			}
			String strCMD = objDlvMsg.getShortMessage().getMessage();
			// The last try routes the "*" command, but the keyword is recorded under the full
			// message text.
			objKey = route(sms,nChannel,strUser,"*",nOperatorId,strShortCode,true,true);
			if (objKey != null)
			{
				objDlvMsg.setKeywordObj(strCMD, objKey);
				return 0;
			}
		}
		catch (Exception e)
		{
			m_Logger.logMessage(1, "doRouting() failed, ex :"+e.getMessage());
			e.printStackTrace();
		}
		return 303;
	}
	/**
	 * Reads the non-USSD session record for this channel, operator and short code. Elapsed seconds
	 * are compared with the session length: with Flag 1000 and length 60, a check at second 1050
	 * is live, and one at 1060 is expired and deletes the record.
	 */
	public synchronized Keyword getPreviousKeyword(String strPh,int nChannel,int nOperatorId,String strShortCode)
	{
		UserInfo info = getUserInfo(strPh, nChannel+"_"+nOperatorId+"_"+strShortCode);//sk=ch_opid_shc
		if(info!=null)
		{
			long nTime= ((System.currentTimeMillis()/1000)-info.Flag);//current - prev, if diff are less than session value then session is not elapsed
			if(nTime < (info.SessionValue))
			{
				// The stored keyword is URL-decoded before the lookup. The keyword cache is tried
				// first, then the base getKeyword.
				Keyword objKey =getKeywordFromCache(nChannel, nOperatorId, strShortCode, URLDecoder.decode(info.Keyword));
				if(objKey==null)
					objKey =getKeyword(nChannel, nOperatorId, strShortCode, URLDecoder.decode(info.Keyword));
				// Only keywords with reset flag 1 slide the session window forward. Others expire
				// a fixed time after the record was written.
				if(objKey!=null && objKey.getResetSessionFlag()==1)
				{
					info.Flag = System.currentTimeMillis()/1000;
					setUserInfo(info);
				}
				return objKey;
			}
			deleteUserInfo(strPh, nChannel+"_"+nOperatorId+"_"+strShortCode);//sk=ch_opid_shc
		}
		return null;
	}
	/**
	 * Like overWriteUserInfo, but it also counts a created session. Both store a new record that
	 * replaces any earlier one for the same user and service key.
	 */
	public synchronized int setUserInfo(ShortMessage sms,String strPh, int nChannel,int nOperatorId,String strShortCode,String strKeyword,int nSessionValue,boolean bInline)
	{
		sessionCreated.increment();
		UserInfo info = new UserInfo();
		info.Msisnd			= strPh;
		info.ShortCode		= strShortCode;
		info.ServiceKey		= nChannel+"_"+nOperatorId+"_"+strShortCode;
		info.Keyword		= strKeyword;
		info.Flag			= System.currentTimeMillis()/1000;
		info.SessionValue	= nSessionValue;
		// Only USSD records keep the sender and receiver callback params.
		if (nChannel==ESMEInfo.CHANNEL_TYPE_USSD ){
			info.lsenderCB		= sms.getExtraParam("x_sendercb");
			info.lreceiverCB    = sms.getExtraParam("x_receivercb");
		}
		return setUserInfo(info);
	}
	public synchronized int overWriteUserInfo(ShortMessage sms,String strPh, int nChannel,int nOperatorId,String strShortCode,String strKeyword,int nSessionValue)
	{ 
		UserInfo info = new UserInfo();
		info.Msisnd			= strPh;
		info.ShortCode		= strShortCode;
		info.ServiceKey		= nChannel+"_"+nOperatorId+"_"+strShortCode;
		info.Keyword		= strKeyword;
		info.Flag			= System.currentTimeMillis()/1000;
		info.SessionValue	= nSessionValue;
		if (nChannel==ESMEInfo.CHANNEL_TYPE_USSD ){
			info.lsenderCB		= sms.getExtraParam("x_sendercb");
			info.lreceiverCB    = sms.getExtraParam("x_receivercb");
		}
		return setUserInfo(info);
	}
	
	/**
	 * Returns the session's app id, or -1 when there is no session, it has expired (and is
	 * deleted), or the stored id does not parse.
	 */
	public synchronized int getPreviousUssdApp(ShortMessage sms,String strPh, int nChannel,int nOperatorId,String strShortCode)
	{
		UssdSessionInfo info = getUssdInfo(strPh);
		if(info!=null)
		{
			//check the expire criteria
			long nTime= ((System.currentTimeMillis()/1000)-info.Flag);//current - prev, if diff are less than session value then session is not elapsed
			if(nTime < (info.SessionValue))
			{
				// Each live hit resets the timer and stores the callbacks from this message.
				info.Flag = System.currentTimeMillis()/1000;
				info.lreceiverCB = sms.getExtraParam("x_receivercb");
				info.lsenderCB = sms.getExtraParam("x_sendercb");
				setUssdInfo(info);
				sms.setExtraParam("x_sessionid", info.lsenderCB==null?"":info.lsenderCB);
				sms.setExtraParam("x_sessionno", info.SessionNo==null?"":info.SessionNo);
				sms.setExtraParam("x_sequenceno", info.SequenceNo==null?"":info.SequenceNo);
				// The destination is rewritten to the session's service code, so later steps see
				// the code that started the session.
				sms.setDestination(new Address(info.ServiceCode));
				return GWUtil.intVal(info.appId, -1);
			}
			deleteUSSDInfo(strPh);
			//Session Expiry
		}
		return -1;
	}
	/**
	 * Same expiry and reset-flag rules as getPreviousKeyword, but keyed by the user alone and
	 * without URL decoding.
	 */
	public synchronized Keyword getPreviousUssdKeyword(String strPh,int nChannel,int nOperatorId,String strShortCode)
	{
		UssdSessionInfo info = getUssdInfo(strPh);
		if(info!=null)
		{
			long nTime= ((System.currentTimeMillis()/1000)-info.Flag);//current - prev, if diff are less than session value then session is not elapsed
			if(nTime < (info.SessionValue))
			{
				Keyword objKey =getKeywordFromCache(nChannel,nOperatorId, strShortCode, info.Keyword);
				if(objKey==null)
					objKey = getKeyword(nChannel,nOperatorId, strShortCode, info.Keyword);
				if(objKey!=null && objKey.getResetSessionFlag()==1)
				{
					info.Flag = System.currentTimeMillis()/1000;
					setUssdInfo(info);
				}
				return objKey;
			}
			deleteUSSDInfo(strPh);
		}
		return null;
	}
	
	
	public synchronized int updateUSSDUserInfo(ShortMessage sms,String strPh, int nChannel,int nServiceId, int nAppid,String strShortCode,String strKeyword,int nSessionValue)
	{
		UssdSessionInfo info = new UssdSessionInfo();
		info.Msisnd			= strPh;
		// The short code argument is stored as the session's service code, which
		// getPreviousUssdApp later writes back as the destination.
		info.ServiceCode		= strShortCode;
		info.ServiceId		= ""+nServiceId;
		info.appId			= ""+nAppid;
		info.Keyword		= strKeyword;
		info.Flag			= System.currentTimeMillis()/1000;
		info.SessionValue	= nSessionValue;
		if (nChannel==ESMEInfo.CHANNEL_TYPE_USSD ){
			info.qname  		= sms.getExtraParam("x_pushq");
			info.lsenderCB		= sms.getExtraParam("x_sendercb");
			info.lreceiverCB	= sms.getExtraParam("x_receivercb");
			String strValue = sms.getExtraParam("x_sessionno");
			// A missing session number is made from two message refs, e.g. "0a" and "0b" give
			// "0a0b". It is written back onto the message, while the sequence number below is only
			// kept in the session.
			info.SessionNo 		= strValue==null?(getMessageRef() + "" +getMessageRef()):strValue;
			sms.setExtraParam("x_sessionno",info.SessionNo);
			strValue = sms.getExtraParam("x_sequenceno");
			info.SequenceNo 		= strValue==null?(getMessageRef() + "" +getMessageRef()):strValue;
		}
		return setUssdInfo(info);
	}
	/**
	 * Pads one hex digit to two: 10 gives "0a" and 255 gives "ff".
	 */
	String char2hex(int i) {
		String str = Integer.toHexString(i);
		return (str.length() == 1) ? "0"+str:str;
		}
	int m_nMsgRef = 0;
	/**
	 * Increments, then wraps modulo 256, so from 0 the first call gives "01" and after 255 comes
	 * "00".
	 */
	synchronized String getMessageRef()
	{
		m_nMsgRef++;
		m_nMsgRef = m_nMsgRef%256;
		return char2hex(m_nMsgRef);
	}
	/**
	 * On a miss the flow is loaded through getCallFlow, and only a non-null flow is cached.
	 */
	public FlowBean getCallFlowFromCache(int nFlowId)
	{
		FlowBean obj = null;
		try{				
			m_rwCallFlowMap.readLock().lock();
			obj = m_CallFlowCache.get(nFlowId);
			if(obj==null){
				obj = getCallFlow(nFlowId);
				if (obj!=null)
					m_CallFlowCache.put(nFlowId, obj);
			}
		}finally	{
			m_rwCallFlowMap.readLock().unlock();
		}
		return obj;
	}
	/**
	 * routingHits is null-checked before each increment in the routing methods, while setUserInfo
	 * increments sessionCreated directly.
	 */
	PerfIncrement sessionCreated;
	PerfIncrement routingHits;
	private PerfIncrement SessionCreate;
	private PerfIncrement SessionDelete;
	
}
