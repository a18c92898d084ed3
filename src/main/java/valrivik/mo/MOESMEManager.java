/*
 * Keeps in-memory tables of ESME records, their HTTP credentials, their push and pull queue
 * membership and their operators, and hands out handler plugins loaded by class name.
 * createInstance builds one shared instance, whose init creates the tables, the queue, operator
 * and plugin managers and the default handlers, runs a full load and then an incremental load, and
 * only then starts the helper thread that keeps polling. Each incremental load fetches ESME rows
 * through ESMEManager and, by status, adds, replaces or drops each one. Handlers are cached per
 * class name, and the plugin manager calls pluginChanged to swap a cached handler when its class
 * changes.
 */
package valrivik.mo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import messaging.common.GWUtil;
import messaging.common.IPluginChangeListener;
import messaging.common.PluginManager;
import messaging.logger.Logger;
import messaging.manager.Queue;
import messaging.manager.QueueManager;
import messaging.network.Operator;
import messaging.network.OperatorManager;

import valrivik.esme.ESMEInfo;
import valrivik.esme.ESMEManager;
import valrivik.esme.IESMEHandler;
import valrivik.esme.IESMEHandlerV2;
import valrivik.esme.handlers.DefaultESMEHandler;
import valrivik.esme.handlers.DefaultESMEHandlerV2;
import valrivik.esme.protocols.HTTPDetails;

public class MOESMEManager implements IPluginChangeListener
{
    QueueManager m_QManager = null;
    ESMEManager m_ESMEManager = null;
    OperatorManager  m_OperatorManager = null;
    /**
     * Maps "username_password" to the ESMEInfo, filled only for ESMEs whose protocol is http.
     */
    Hashtable        m_ESMEPasswords = null;
    /**
     * ESMEs currently live (last seen as started or disconnected), keyed by the id written as a
     * decimal string.
     */
    Hashtable        m_ESMETable = null;
    
    /**
     * Every ESME from the full load plus every one added later; removeESMEInfo never takes entries
     * out of it.
     */
    Hashtable        m_AllESMETable = null;
    /**
     * ESMEs whose last loaded status was stopped, keyed like the other tables.
     */
    Hashtable        m_StoppedESMETable = null;
    
    // Queue name -> space-padded, comma-separated ESME ids
    Hashtable        m_PushQTable = null;
    /**
     * Pull queue name mapped to its ESME ids, in the same format as the push table.
     */
    Hashtable        m_PullQTable = null;
    /**
     * Class name mapped to a cached handler, which may be an IESMEHandler or an IESMEHandlerV2.
     */
    Hashtable        m_ESMEHandlers = null;
    /**
     * Operator cache, filled both by getOperatorInfo with the id it is asked for and by name from
     * loaded ESMEs and operator rows.
     */
    Hashtable        m_OperatorTable = null;
    /**
     * Updated-on value of the last ESME row processed; while null, an incremental load runs
     * without its condition and so returns every row.
     */
    String           m_strUpdatedOn = null;
    
    MOESMEManagerHelper     helper = null;
    
    Properties       m_Props = null;
    
    String           m_strESMEHandlerPath = "";
    String[]         m_strESMEJars = null;
    PluginManager    m_pluginManager = null;
    
    Logger                m_Logger  = new Logger();
    DefaultESMEHandler    m_DefESMEHandler = new DefaultESMEHandler();
    DefaultESMEHandlerV2  m_DefESMEHandlerV2 = new DefaultESMEHandlerV2();
    
    

    /**
     * Shared instance, set only after init succeeds; objSync guards its creation.
     */
    private static MOESMEManager m_ObjMOESMEManager = null;
    private static Object objSync = new Object();
    
    /**
     * If init fails, the field stays null and null is returned, so a later call builds a fresh
     * object and tries again.
     */
    public static MOESMEManager createInstance(Properties props)
    {
        synchronized(objSync)
        {
            if(m_ObjMOESMEManager == null)
            {
                MOESMEManager obj = new MOESMEManager();
                if((obj != null) && (obj.init(props)))
                {
                    m_ObjMOESMEManager = obj;
                    return obj;
                }
                return m_ObjMOESMEManager;
            }
            else
            {
                return m_ObjMOESMEManager;
            }   
        }
    }
    
    private boolean init(Properties props)
    {
        // The ESMEManager comes first because both loads query through it; m_Props must be set
        // before the handlers are initialised and the loads build their queries.
        m_ESMEManager = ESMEManager.createInstance(props);
        if(m_ESMEManager == null)
            return false;
        m_Props = props;
        
        m_Logger.setSource("MOESMEManager");
        
        m_ESMETable = new Hashtable();
        m_AllESMETable = new Hashtable();
        m_StoppedESMETable = new Hashtable();
        m_ESMEHandlers = new Hashtable();
        m_ESMEPasswords = new Hashtable();
        m_PushQTable = new Hashtable();
        m_PullQTable = new Hashtable();
        m_OperatorTable = new Hashtable();

        
        String  strLogIp  = props.getProperty("log.server.ip");
        // The port falls back to 6009 when the property is absent.
        int     iLogPort = GWUtil.intVal(props.getProperty("log.server.port","6009"),6009);
        
        m_Logger.init(strLogIp,iLogPort,"MOESMEManager");
        GWUtil.setDebugLogger(m_Logger,props);
        
        m_QManager = QueueManager.createInstance(props);
        if(m_QManager == null)
        {
            m_Logger.logMessage(1,"Push Q Manager Could not be initialized");
            return false;
        }
        

        m_OperatorManager  = OperatorManager.createInstance(props);
        if(m_OperatorManager == null)
        {
            m_Logger.logMessage(1,"Operator list Could not be initialized");
            return false;
        }
        
        m_strESMEHandlerPath = props.getProperty("esmehandlers.classpath");
        String strJars = props.getProperty("handlers.jars");
        // m_strESMEJars stays null when no jar list is configured, and the plugin manager gets
        // that null.
        if(strJars != null && strJars.split(",") != null)
                m_strESMEJars = strJars.split(",");
        m_pluginManager = new PluginManager(m_strESMEHandlerPath,m_strESMEJars);
        
        if(!m_DefESMEHandler.init(props))
        {
            m_Logger.logMessage(1,"Default ESME Handler Could not be initialized");
            return false;           
        }
        
        if(!m_DefESMEHandlerV2.init(props))
        {
            m_Logger.logMessage(1,"Default ESME Handler Could not be initialized");
            return false;           
        }
        
        // The full load fills only the all-ESME table; the incremental load that follows has no
        // timestamp yet, so it processes every row and builds the live, stopped, credential and
        // queue tables.
        loadAllESMEs();
        if(!loadLatestESMEs())
        {
            m_Logger.logMessage(1,"Loading Latest ESMES failed.");
            return false;
        }
       
        // The polling thread starts last, so it never runs against half-built tables.
        helper = new MOESMEManagerHelper(this);
        helper.start();

        return true;
    }
    
    /**
     * Warms the handler cache with each class name the ESMEManager reports, without falling back
     * to the default handler. A class that fails to load is left out. The count returned also
     * includes handlers cached earlier; -1 means an exception.
     */
    public synchronized int loadESMEHandlers()
    {
        try
        {
            String[] strClass = m_ESMEManager.getESMEHandlers();
            if(strClass != null && strClass.length > 0)
            {
                for(int i = 0 ;i< strClass.length;i++)
                    getESMEHandler(strClass[i],false);
            }
            return m_ESMEHandlers.size();
        }
        catch(Exception ex)
        {
            m_Logger.logMessage(4,"loadESMEHandlers() Failed Ex. :" + ex.getMessage());
            ex.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Returns one queue object per push queue name in the table, including a queue whose id list
     * has been emptied by removals, since removal keeps the key. An empty table gives null, not an
     * empty array.
     */
    public Queue[] getLivePushQList()
    {
        synchronized(m_PushQTable)
        {
            Iterator itr = m_PushQTable.keySet().iterator();
            ArrayList list = new ArrayList();
            
            while(itr.hasNext())
            {
                String  strQ     = (String)itr.next();
                list.add(m_QManager.getQueueObj(strQ));
            }
            if(list.size() == 0)
                return null;
            return (Queue[]) list.toArray(new Queue[0]);
        }
    }
    
    /**
     * Same as getLivePushQList, over the pull queue table.
     */
    public Queue[] getLivePullQList()
    {
        synchronized(m_PullQTable)
        {
            Iterator itr = m_PullQTable.keySet().iterator();
            ArrayList list = new ArrayList();
            
            while(itr.hasNext())
            {
                String  strQ     = (String)itr.next();
                list.add(m_QManager.getQueueObj(strQ));
            }
            if(list.size() == 0)
                return null;
            return (Queue[]) list.toArray(new Queue[0]);
        }      
    }
    
	/**
	 * Returns the raw id list; after adding ids 7, 9 and 12 it reads " 7 , 9 , 12 ", and it may be
	 * an empty string once every id has been removed.
	 */
	public String getPushQESMEIds(String strPushQ) {
		synchronized (m_PushQTable) {
			return (String) m_PushQTable.get(strPushQ);
		}
	}

	public String getPullQESMEIds(String strPullQ) {
		synchronized (m_PullQTable) {
			return (String) m_PullQTable.get(strPullQ);
		}
	}
    
	public ESMEInfo getESMEInfo(String strUsr, String strPwd) {
		// Builds the key the same way addESMEInfo does, so only http ESMEs can match.
		String strKey = strUsr + "_" + strPwd;
		return (ESMEInfo) m_ESMEPasswords.get(strKey);
	}

	/**
	 * Looks only at live ESMEs; a stopped one is found through getStoppedESMEInfo.
	 */
	public ESMEInfo getESMEInfo(int nId) {
		return (ESMEInfo) m_ESMETable.get("" + nId);
	}

	/**
	 * Searches the all-ESME table, which also holds stopped and disabled ESMEs from the full load.
	 */
	public ESMEInfo getEsmeInfo(int nId) {
		return (ESMEInfo) m_AllESMETable.get("" + nId);
	}

	public ESMEInfo getStoppedESMEInfo(int nId) {
		return (ESMEInfo) m_StoppedESMETable.get("" + nId);
	}

	/**
	 * A lookup that finds nothing is not cached, so each later miss queries the operator manager
	 * again.
	 */
	public Operator getOperatorInfo(String strOperatorId) {
		if (!m_OperatorTable.containsKey(strOperatorId)) {
			Operator objOperator = m_OperatorManager.getOperatorInfo(strOperatorId);
			if (objOperator != null) {
				m_OperatorTable.put(strOperatorId, objOperator);
			}
		}
		return (Operator) m_OperatorTable.get(strOperatorId);
	}
    /**
     * Looks in the cache first. Otherwise it loads the class through the plugin manager,
     * instantiates it, initialises it with m_Props and caches it, registering this object as a
     * plugin listener on every successful load. Exceptions are swallowed, and any failure yields
     * the default V1 handler or null, depending on bReturnDefault.
     */
    public IESMEHandler getESMEHandler(String strCls,boolean bReturnDefault)
    {
        if(strCls != null && strCls.length() > 0)
        {
            IESMEHandler hdlr = (IESMEHandler) m_ESMEHandlers.get(strCls);
            if(hdlr != null)
                return hdlr;
            
            try
            {
                Class cls = m_pluginManager.loadClass(strCls);
                
                Object obj = cls.newInstance();
                if(!(obj instanceof IESMEHandler))
                {
                    m_Logger.logMessage(4,"Failed Loading : " + strCls + " Not Instance of IESMEHandler");
                    
                }
                else
                {
                    hdlr = (IESMEHandler)obj;
                    if(hdlr.init(m_Props))
                    {
                        synchronized(m_ESMEHandlers)
                        {
                            m_ESMEHandlers.put(strCls,hdlr);
                            m_pluginManager.addListener(this);
                            return hdlr;
                        }
                    }
                    else
                    {
                        m_Logger.logMessage(4,"Failed Loading : " + strCls + ". init() returned false.");
                    }
                }
            }
            catch(Exception ex){};        
        }
        if(bReturnDefault)
            return m_DefESMEHandler;
        else
            return null;    
    }


    /**
     * Same lookup and load sequence as getESMEHandler, but for the V2 interface, with the default
     * V2 handler as the fallback.
     */
    public IESMEHandlerV2 getESMEHandlerV2(String strCls,boolean bReturnDefault)
    {
        if(strCls != null && strCls.length() > 0)
        {
            IESMEHandlerV2 hdlr = (IESMEHandlerV2) m_ESMEHandlers.get(strCls);
            if(hdlr != null)
                return hdlr;
            
            try
            {
                Class cls = m_pluginManager.loadClass(strCls);
                
                Object obj = cls.newInstance();
                if(!(obj instanceof IESMEHandlerV2))
                {
                    m_Logger.logMessage(4,"Failed Loading : " + strCls + " Not Instance of IESMEHandler");
                    
                }
                else
                {
                    hdlr = (IESMEHandlerV2)obj;
                    if(hdlr.init(m_Props))
                    {
                        synchronized(m_ESMEHandlers)
                        {
                            m_ESMEHandlers.put(strCls,hdlr);
                            m_pluginManager.addListener(this);
                            return hdlr;
                        }
                    }
                    else
                    {
                        m_Logger.logMessage(4,"Failed Loading : " + strCls + ". init() returned false.");
                    }
                }
            }
            catch(Exception ex){};        
        }
        if(bReturnDefault)
            return m_DefESMEHandlerV2;
        else
            return null;    
    }
    /**
     * Builds a new initialised instance on every call and never caches it, so the instance is not
     * tied to plugin reloads. A blank or whitespace-only name goes straight to the fallback.
     */
    public IESMEHandlerV2 getESMEHandlerObject(String strCls,boolean bReturnDefault)
    {
        if(strCls == null || strCls.trim().length() == 0)
        {
            if(bReturnDefault)
                return m_DefESMEHandlerV2;
            else
                return null;
        }
        
        try
        {
            Class cls = m_pluginManager.loadClass(strCls);
            
            Object obj = cls.newInstance();
            if((obj instanceof IESMEHandlerV2))
            {
                IESMEHandlerV2 hdlr = (IESMEHandlerV2)obj;
                if(hdlr.init(m_Props))
                {
                    return hdlr;
                }                   
            }
        }
        catch(Exception ex)
        {
            m_Logger.logMessage(4,"getESMEHandlerObject() Failed For " + strCls + ". Ex : " + ex.getMessage());
        };        

        if(bReturnDefault)
            return m_DefESMEHandlerV2;
        else
            return null;
    }
    /**
     * Deinits and drops the cached handler, if any, then loads the changed class and caches it.
     * Returns false only when an exception is thrown; init failures are logged and still return
     * true, and the next lookup loads the class again.
     */
    public boolean pluginChanged(String strName,PluginManager  manager)
    {
        if(strName != null && strName.length() > 0)
        {
            // The old handler is removed and deinitialised before the new class is loaded, so if
            // loading then fails, no handler stays cached under this name.
            Object obj = m_ESMEHandlers.remove(strName);
            if(obj instanceof IESMEHandler)
            {
                IESMEHandler hdlr = (IESMEHandler) obj;
                hdlr.deinit();
            }
            else if(obj != null)
            {   
                IESMEHandlerV2 hdlr = (IESMEHandlerV2) obj;
                hdlr.deinit();              
            }
        }
        m_Logger.print("Class Changed :" + strName);
        try
        {
            Class cls = manager.loadClass(strName);
            
            Object obj = cls.newInstance();
            // The V1 interface is checked first, so a class implementing both interfaces is cached
            // as a V1 handler.
            if((obj instanceof IESMEHandler))
            {
                IESMEHandler hdlr = (IESMEHandler)obj;

                if(hdlr.init(m_Props))
                {
                    synchronized(m_ESMEHandlers)
                    {
                        m_Logger.logMessage(8,"Reloaded  :  " + strName);
                        m_ESMEHandlers.put(strName,hdlr);
                        return true;
                    }
                }
                else
                {
                    m_Logger.logMessage(4,"Failed Reloading : " + strName + " init() Failed");
                    return true;
                }
            }            
            if(!(obj instanceof IESMEHandlerV2))
            {
                m_Logger.logMessage(4,"Failed Reloading : " + strName + " Not Instance of IESMEHandler");
                return true;
                
            }
            IESMEHandlerV2 hdlr = (IESMEHandlerV2)obj;
            if(!hdlr.init(m_Props))
            {
                m_Logger.logMessage(4,"Failed Reloading : " + strName + " init() Failed");
                return true;
            }                
            synchronized(m_ESMEHandlers)
            {
                m_Logger.logMessage(8,"Reloaded  :  " + strName);
                m_ESMEHandlers.put(strName,hdlr);
            }
        }
        catch(Exception ex)
        {
            m_Logger.logMessage(4,"Failed Reloading : " + strName + " Ex: " + ex.getMessage());
            return false;
        }
        return true;
    }
	/**
	 * Caches the operator by name, puts the ESME in the live and all tables, clears it from the
	 * stopped table, registers its http credentials and appends its id to its push and pull queue
	 * lists.
	 */
	private void addESMEInfo(ESMEInfo info) {
		synchronized (m_OperatorTable) {
			String strOprt = info.getOperatorName();
			if (strOprt == null) {
			} else if (m_OperatorTable.get(strOprt) == null) {
				Operator objOperator = m_OperatorManager.getOperatorInfo(strOprt);
				if (objOperator != null) {
					m_OperatorTable.put(strOprt, objOperator);
				}
			}

		}
		// The live and all tables are both written under the live table's lock.
		synchronized (m_ESMETable) {
			m_ESMETable.put("" + info.getId(), info);
			m_AllESMETable.put("" + info.getId(), info);

		}
		m_StoppedESMETable.remove("" + info.getId());
		if (info.getProtocol().equalsIgnoreCase("http")) {
			HTTPDetails d = (HTTPDetails) info.getProtocolDetails();
			String strKey = d.getUsername() + "_" + d.getPassword();
			synchronized (m_ESMEPasswords) {
				m_ESMEPasswords.put(strKey, info);
			}
		}
		synchronized (m_PushQTable) {
			String strQ = info.getPushQ();
			String strEsmeIds = (String) m_PushQTable.get(strQ);

			// A list left blank by earlier removals is treated as new, so it restarts as " id ".
			if ((strEsmeIds == null) || (strEsmeIds.trim().length() == 0)) {
				System.out.println("New PushQ Loaded : " + strQ);

				m_PushQTable.put(strQ, " " + info.getId() + " ");
			} else {
				// Searching with a space on each side keeps id 1 from matching inside " 12 "; with
				// list " 12 " and id 1, nothing is found and the list becomes " 12 , 1 ".
				int nPos = strEsmeIds.indexOf(" " + info.getId() + " ");
				// An id already present leaves the list unchanged, so re-adding is harmless.
				if (nPos == -1) {
					strEsmeIds = strEsmeIds + ", " + info.getId() + " ";

					if (strEsmeIds.trim().equals(",")) {
						strEsmeIds = "";
					}
					m_PushQTable.put(strQ, strEsmeIds);

				}
			}

		}
		synchronized (m_PullQTable) {
			String strQ = info.getPullQ();
			String strEsmeIds = (String) m_PullQTable.get(strQ);

			if ((strEsmeIds == null) || (strEsmeIds.trim().length() == 0)) {
				System.out.println("New PullQ Loaded : " + strQ);

				m_PullQTable.put(strQ, " " + info.getId() + " ");
			} else {
				int nPos = strEsmeIds.indexOf(" " + info.getId() + " ");
				if (nPos == -1) {
					strEsmeIds = strEsmeIds + ", " + info.getId() + " ";

					if (strEsmeIds.trim().equals(",")) {
						strEsmeIds = "";
					}
					m_PullQTable.put(strQ, strEsmeIds);

				}
			}

		}

		System.out.println("ESME : " + info.getId() + " loaded.");
	}
    /**
     * Acts only on ESMEs in the live table. It drops the credentials, strips the id from both
     * queue lists and removes the ESME from the live table, leaving the all table untouched. An
     * exception is logged and skips the remaining steps.
     */
    private void removeESMEInfo(int nID)
    {
        if(m_ESMETable.containsKey("" + nID))
        {
            try
            {
                ESMEInfo info = null;
                synchronized(m_ESMETable)
                {
                    info = (ESMEInfo) m_ESMETable.get("" + nID);
                }
                if(info.getProtocol().equalsIgnoreCase("http"))
                {
                    HTTPDetails d = (HTTPDetails)info.getProtocolDetails();
                    synchronized(m_ESMEPasswords)
                    {
                        m_ESMEPasswords.remove(d.getUsername() + "_" + d.getPassword());
                    }
                }
                
                synchronized(m_PushQTable)
                {
                    String strQ      = info.getPushQ();
                    String strEsmeIds = (String) m_PushQTable.get(strQ);
                    if(strEsmeIds != null)
                    {
                        // Three patterns are tried in order: the id followed by a comma (first or
                        // middle), a comma before the id (last), then the id alone. For " 7 , 9 ,
                        // 12 ", removing 9 matches " 9 ," at index 4 and leaves " 7 , 12 ".
                        // Removing 12 then matches ", 12 " and leaves " 7 ", and removing 7
                        // matches " 7 " and leaves "".
                        String strTmp = " " + nID + " ,";
                        int nPos = strEsmeIds.indexOf(strTmp);
                        
                        if(nPos == -1)
                        {
                            strTmp = ", " + nID + " ";
                            nPos = strEsmeIds.indexOf(strTmp);
                            if(nPos == -1)
                            {
                                strTmp = " " + nID + " ";
                                nPos = strEsmeIds.indexOf(strTmp);
                            }
                        }
                        if(nPos != -1)
                        {
                            String strOld = strEsmeIds;
                            strEsmeIds = (strOld.substring(0,nPos) + strOld.substring(nPos + strTmp.length()));
                            m_PushQTable.put(strQ,strEsmeIds);
                        }
                    }
                    else
                    {
                        m_Logger.print("removeESMEInfo() Failed. No ESMEs for PushQ: " 
                                       + strQ + " in memory");
                    }
                }
                
                // Same removal for the pull queue list.
                synchronized(m_PullQTable)
                {
                    String strQ      = info.getPullQ();
                    String strEsmeIds = (String) m_PullQTable.get(strQ);
                    if(strEsmeIds != null)
                    {
                        String strTmp = " " + nID + " ,";
                        int nPos = strEsmeIds.indexOf(strTmp);
                        
                        if(nPos == -1)
                        {
                            strTmp = ", " + nID + " ";
                            nPos = strEsmeIds.indexOf(strTmp);
                            if(nPos == -1)
                            {
                                strTmp = " " + nID + " ";
                                nPos = strEsmeIds.indexOf(strTmp);
                            }
                        }
                        if(nPos != -1)
                        {
                            String strOld = strEsmeIds;
                            strEsmeIds = (strOld.substring(0,nPos) + strOld.substring(nPos + strTmp.length()));
                            m_PullQTable.put(strQ,strEsmeIds);
                        }
                    }
                    else
                    {
                        m_Logger.print("removeESMEInfo() Failed. No ESMEs for PullQ: " 
                                       + strQ + " in memory");
                    }
                }
                
                synchronized(m_ESMETable)
                {
                    m_ESMETable.remove("" + nID);
                }
                System.out.println("ESME : " + info.getId() + " unloaded.");                
            }
            catch(Exception ex)
            {
                m_Logger.logMessage(4,"failed to remove ESMEInfo " + nID + 
                                    " from memory. Exception :" + ex.toString());
                ex.printStackTrace();
            }
        }
    }
	/**
	 * Once the flag is cleared, every later load call returns without querying, then the polling
	 * thread is stopped.
	 */
	public void stopLoadingEsmes() {
		bESMELoadingEnable = false;
		helper.stop();
		m_Logger.print("stopping Loading esmes() ==> MOESMEManager deinit(). ");
	}
    /**
     * Read by all three load methods; nothing shown sets it back to true.
     */
    boolean bESMELoadingEnable = true;
    /**
     * Builds the query from the base, optional condition and order properties. m_strUpdatedOn
     * takes each row's value in turn, so it ends as the value of the last row returned, and the
     * order clause decides where the next poll starts. Always returns true.
     */
    boolean loadLatestESMEs()
    {
    	
        if(bESMELoadingEnable)
        {     
	        String strQry = m_Props.getProperty("select.moesmemanager.esmeload");
	        if(m_strUpdatedOn != null)
	        {
	            strQry = strQry + " " + m_Props.getProperty("select.moesmemanager.esmeload.condition");
	            // The condition text must contain the $(updatedon) placeholder for the timestamp
	            // to be substituted.
	            strQry = strQry.replaceAll("\\$\\(updatedon\\)",m_strUpdatedOn);
	        }       
	        strQry = strQry + " " + m_Props.getProperty("select.moesmemanager.esmeload.orderby");
	        
	        ESMEInfo[]  info = m_ESMEManager.getESMEInfoList(strQry);
	        if(info != null && info.length > 0)
	        {
	            for(int i = 0 ;i< info.length;i++)
	            {
	                ESMEInfo oldinfo = (ESMEInfo) m_ESMETable.get(""+info[i].getId());
	                if(oldinfo != null)
	                    m_Logger.logMessage(2,"ESME " + info[i].getId() + " : Updated State : " 
	                                                     + oldinfo.getESMEStatus() +"=>" + info[i].getESMEStatus());
	                else
	                    m_Logger.logMessage(2,"ESME " + info[i].getId() + " : Added   State : " 
	                            + info[i].getESMEStatus());
	                
	                // Started or disconnected ESMEs are removed and re-added so their queue lists
	                // and credentials follow the new record; a changed password drops the old key.
	                // Stopped ones leave the live tables and go to the stopped table. Pending ones
	                // only leave the live tables. Disabled ones leave both.
	                switch(info[i].getESMEStatus())
	                {
	                case ESMEInfo.ESME_STATUS_STOPPED:
	                	if(oldinfo != null)
	                        removeESMEInfo(info[i].getId());
	                	m_StoppedESMETable.put(""+info[i].getId(), info[i]);
	                	break;
	                    
	                case ESMEInfo.ESME_STATUS_STARTED:
	                case ESMEInfo.ESME_STATUS_DISCONNECTED:
	                	    if(oldinfo != null)
	                            removeESMEInfo(info[i].getId());
	                    addESMEInfo(info[i]);
	                    m_StoppedESMETable.remove(""+info[i].getId());
	                    break;
	                case ESMEInfo.ESME_STATUS_STOPPENDING:
	                case ESMEInfo.ESME_STATUS_STARTPENDING:
	                    
	                    if(oldinfo != null)
	                        removeESMEInfo(info[i].getId());
                    break;
	                
                case ESMEInfo.ESME_STATUS_DISABLED:
                    // removeESMEInfo does nothing when the ESME is not live, so this is safe for
                    // an ESME that was never added.
                    removeESMEInfo(info[i].getId());
                    m_StoppedESMETable.remove(""+info[i].getId());
                    break;
                        
                    default:
                        m_Logger.logMessage(1,"Invalid ESME Status : "
                                            +info[i].getESMEStatus() +"For ESMEId : "+info[i].getId());
                        if(oldinfo != null)
                            removeESMEInfo(info[i].getId());
                }
                // The timestamp moves forward even for a row with an invalid status, so that row
                // is not fetched again.
                m_strUpdatedOn = info[i].getUpdatedOn(); 
	            }
	        }          
        }       
        return true;      
    }

    
    /**
     * Runs the base query with only the order clause and stores every ESME whatever its status. It
     * does not touch m_strUpdatedOn, so the first incremental load still sees every row.
     */
    boolean loadAllESMEs()
    {
	    	if(bESMELoadingEnable)
	    	{
		        String strQry = m_Props.getProperty("select.moesmemanager.esmeload");
		        strQry = strQry + " " + m_Props.getProperty("select.moesmemanager.esmeload.orderby"); 
		        
		        ESMEInfo[]  info = m_ESMEManager.getESMEInfoList(strQry);
		        if(info != null && info.length > 0)
		        {
		            for(int i = 0 ;i< info.length;i++)
		            {		                
		                m_AllESMETable.put(""+info[i].getId(), info[i]);		         
		            }
		     
		        }
	    	}
        return true;      
    }
     
    /**
     * Replaces any cached operator with the same name; an operator with a null name is skipped.
     */
    private void updateOperator(Operator Optinfo)
    {
        synchronized(m_OperatorTable)
        {
            String strOprt = Optinfo.getOperatorName();       
            if(strOprt != null)
                m_OperatorTable.put(strOprt,Optinfo);
        }        
    } 
    /**
     * Separate timestamp for operator rows, with the same null-means-everything rule as
     * m_strUpdatedOn.
     */
    String m_strUpdatedOn_OPerator = null;
    /**
     * Same incremental pattern as loadLatestESMEs, using the operator properties and timestamp;
     * operators are only added or replaced, never removed.
     */
    boolean loadLatestOPerators()
    {
    	if(bESMELoadingEnable)
    	{
	        String strQry = m_Props.getProperty("select.moesmemanager.operatorload");
	        if(m_strUpdatedOn_OPerator != null)
	        {
	            strQry = strQry + " " + m_Props.getProperty("select.moesmemanager.operatorload.condition");
	            strQry = strQry.replaceAll("\\$\\(updatedon\\)",m_strUpdatedOn_OPerator);
	        }       
	        strQry = strQry + " " + m_Props.getProperty("select.moesmemanager.operatorload.orderby");
	        
	        Operator[]  info = m_OperatorManager.getOperatorInfoList(strQry);
	        if(info != null && info.length > 0)
	        {
	            for(int i = 0 ;i< info.length;i++)
	            {
	                updateOperator(info[i]);
	                m_strUpdatedOn_OPerator = info[i].getUpdatedOn(); 
	            }
	        }
    	}
        return true;
    }
}
