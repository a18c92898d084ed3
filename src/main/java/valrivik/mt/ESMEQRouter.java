/*
 * Routes outgoing messages to ESME connections by application name, using a table it reloads from
 * the queues database on a background loop. Each pass of the run loop calls UpdateESMEStatus to
 * rebuild QTable, which maps each router name to the ESME ids listed for it. When enabled, the
 * pass also writes that table as XML to a status file. getESMEId picks a usable ESME for an
 * application from this table in rotation, falling back to the "default" entry. getData keeps
 * every part of a concatenated message on the ESME chosen for the first part seen, caching that
 * choice in hUDHTable until all parts are counted; init must run before startThread because it
 * creates the logger, properties and ESME manager the loop uses.
 */
package valrivik.mt;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import messaging.common.BlockingQueue;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.logger.Logger;

import valrivik.esme.ESMEInfo;
import valrivik.mo.MOESMEManager;

public class ESMEQRouter extends Thread
{
	/**
	 * Run state: 0 idle, 1 looping in run, 2 asked to stop. startThread acts only from 0, and
	 * stopThread acts only when the state is not 0.
	 */
	int m_nState = 0;
	/**
	 * Maps a router name to a list of ESME id strings, in the order the pending query returns
	 * them. Because clear() drops every entry before a reload, each reload builds fresh lists, so
	 * a list a caller has already fetched is not changed afterwards.
	 */
	Hashtable<String, ArrayList> QTable = new Hashtable<String, ArrayList>();
		

	      MOESMEManager objManager = null;
	public ESMEQRouter()
	{
	
	}
	 ReentrantReadWriteLock m_SyncQTable = new ReentrantReadWriteLock();
	 
	/**
	 * Returns false if any step throws, after printing the stack trace; the success message is
	 * logged only after every step has completed.
	 */
	public boolean init(Properties props)
	{
		try {
					
			m_logger = new Logger();
			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
			m_logger.init(strIP, nPort, "ESMEQRouter");
 			GWUtil.setDebugLogger(m_logger,props);

 			objManager = MOESMEManager.createInstance(props);
 			
			ilapseTime = GWUtil.intVal(props.getProperty("pushqueue.router.lapsetime"), 10);
 			iAppSleep = GWUtil.intVal(props.getProperty("pushqueue.router.sleep"), 1000);

 			// Any nonzero value enables the XML file, but the push flag on the next line is on
 			// only for exactly 1, so a value of 2 turns it off.
 			m_bXMLFalg = GWUtil.intVal(props.getProperty("pushqueue.routerxml.enable"), 0) == 0 ? false : true;

 			bPushMQEnableFlag = GWUtil.intVal(props.getProperty("mq.mtrouter.pushq.enable"), 1) == 1 ? true:false;
 			m_props = new Properties();
 			// Keeps the caller's Properties object itself, replacing the empty one just created;
 			// UpdateESMEStatus reads its queries from it.
 			m_props= props;
 			m_strAppStatusPath = props.getProperty("pushqueue.routerxml.path");
 			// Adds a trailing slash so updateStatusFile can append the file name directly, e.g.
 			// "/data/status" becomes "/data/status/".
 			if (m_strAppStatusPath != null && !m_strAppStatusPath.endsWith("\\") && !m_strAppStatusPath.endsWith("/"))
 				m_strAppStatusPath =m_strAppStatusPath + "/";
 			helper = new RoutingHelper(this);
 			helper.start();
 			setName("ESMEQRouter");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		m_logger.logMessage(8, "ESMEQRouter     :init() initialized ");
		return true;
		
	}
	public void startThread()
	{
		if (m_nState == 0) {
			start();
		}
	}
	
	public int stopThread()
	{
		// State 2 ends the run loop after its current pass, and join waits for that before
		// helper.stop is called. If join is interrupted, the state stays 2 and helper.stop is not
		// called.
		if (m_nState != 0) {
			m_nState = 2;
			try {
				join();
 				m_nState = 0;
 				try {
 					helper.stop();
				} catch (Exception e) {
				}
			} catch (InterruptedException ie) { }
		}
		return 0;
	}

	public void run() 
	{
		m_nState = 1;
		while (m_nState == 1) {
			try {
			   UpdateESMEStatus();
			   if(m_bXMLFalg)
			   buildXML();
			   // An exception earlier in the pass skips this sleep, so the next pass begins at
			   // once.
			   Thread.sleep(iAppSleep);
			}catch(Exception ex) {
				m_logger.logMessage(4, "ESMEQRouter   :run() EX: " + ex.getMessage());
			}
		}
		m_nState = 2;
	}
	
	int m_nIndex = 0;
	/**
	 * Picks from a comma-separated list in rotation, with m_nIndex counting calls across all
	 * lists. For example, "4, 5" on the fourth call (m_nIndex 3) gives index 1 and id 5. A
	 * non-numeric entry or a null list gives -1.
	 */
	int getRouterESMEId(String strESMEIds) {
		try {
			String[] ids = strESMEIds.split(",");
			int nIndex = m_nIndex++ % ids.length;
			return GWUtil.intVal(ids[nIndex].trim(), -1);
		} catch (Exception ex) { }
		return -1;
	}
	/**
	 * An empty table leaves the buffer empty, and updateStatusFile then writes nothing, so the
	 * previous file stays in place. The carrier name is empty when the manager has no info for an
	 * id.
	 */
	void buildXML()
	{
		StringBuilder buff =new StringBuilder();
		try
		{
			if(QTable!=null && QTable.size()>0)
			{
				buff.append("<app-names>\n");
				Set<Map.Entry<String,ArrayList>> objMap =QTable.entrySet();
				for(Map.Entry<String,ArrayList> obj: objMap)
				{
						String strAppName =obj.getKey();
						ArrayList Qlist= QTable.get(strAppName);
						
						buff.append("<app>\n");
						buff.append("<app-name>" + strAppName + "</app-name>\n");
						
						if(Qlist!=null && Qlist.size()>0)
						{
							for(int i=0;i<Qlist.size();i++)
							{
								String strESME = (String)Qlist.get(i);
								if(strESME!=null && strESME.length()>0)
								{
									// An id that cannot be parsed is written as 0.
									int iesme = GWUtil.intVal(strESME.trim(),0);
									ESMEInfo info = objManager.getESMEInfo(iesme);
									String strOpName = info!=null ? info.getCarrierName() :"";
									buff.append("<esme><esme-id>"+iesme +"</esme-id><operator-name>"+strOpName+"</operator-name></esme>\n");
								}
							}
						}
						buff.append("</app>\n");
				}
				buff.append("</app-names>");
			}
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		updateStatusFile(buff.toString());
	}
		private boolean updateStatusFile(String strXML) 
	{
		if (strXML !=null && strXML.length()>0){
			try {
				FileOutputStream fout = new FileOutputStream(m_strAppStatusPath + FILE_STATUS);
				fout.write(strXML.getBytes());
				fout.close();
				return true;
			} catch (Exception ex) {
				m_logger.logMessage(4, "updateStatusFile() Failed. Ex : " + ex.getMessage());
			}
		}
		return false;
	}
	
	int m_nMaxAttempts = 10;
	
	int m_nUIndex = 0;
	
	/**
	 * Scans the app's list, or the "default" list, from a start point for the first ESME that is
	 * started and not a receiver. With the push flag on, the start advances once per call and is
	 * shared by all apps: for list [3,7,9] with m_nUIndex 0, the scan starts at 7 and takes 9 if 7
	 * is down. With the flag off, each scan starts at index 0. A failed full scan sleeps 5 ms, and
	 * the method returns -1 after m_nMaxAttempts scans.
	 */
	public synchronized int getESMEId(String strApp)
	{
		int nTemp = 0;
		int nAttempts = 0;
		int nESMEId = -1;
		try {
		long lStart = System.currentTimeMillis();
		ArrayList Qlist = null;
		// The lock covers only the lookup; the scan below works on the fetched list outside it.
		synchronized (QTable) {
			m_SyncQTable.writeLock().lock();
		try{
			Qlist = QTable.get(strApp);
			if (Qlist == null)
				Qlist = QTable.get("default");
		}finally {
			m_SyncQTable.writeLock().unlock();
			}
		}
		if(Qlist==null)
			return -1;
		boolean bRetVal = false;
		while(true) {
			if(bPushMQEnableFlag) {
				m_nUIndex = (m_nUIndex + 1) % Qlist.size();
				nTemp = m_nUIndex;
			}
			for (int i=0; i<Qlist.size(); i++) {
				String strESME = (String)Qlist.get(nTemp);
				if (strESME != null && strESME.length() > 0) {
					// This intVal does not trim, so an id stored with spaces parses to -1.
					nESMEId = intVal(strESME, -1);
					ESMEInfo info = objManager.getESMEInfo(nESMEId);
					if (info != null) {
						// usable only when online and not bound as receiver
						if (info.getESMEStatus() == ESMEInfo.ESME_STATUS_STARTED && info.getBindType() != ESMEInfo.ESME_BIND_TYPE_RX) {
							bRetVal = true;
							break;
						}
					}
				}
				nTemp = nTemp+1 < Qlist.size() ? ++nTemp : 0;
			}
			if (bRetVal == false) {
				Thread.sleep(5);
				nAttempts++;
			}
			
			if (bRetVal == false && nAttempts < m_nMaxAttempts) {
				continue;
			} else {
				// Successful lookups taking over 10 ms are printed to standard output.
				if (bRetVal == true && (System.currentTimeMillis() - lStart) > 10) {
					System.out.println("ESMEQRouter: getESMEId from RoutingTable took : " + (System.currentTimeMillis() - lStart) + "(ms)");
				}
				if (bRetVal == false) return -1;
			}
			break;
		}
		
		}catch(Exception ex)
		{
			m_logger.logMessage(4, "ESMEQRouter :  Ex: " + ex.getMessage());
			ex.printStackTrace();
		}
		return nESMEId;
	}
	
	/**
	 * Uses Integer.parseInt with no trimming; null, blanks or non-digits give nDefault.
	 */
	public static int intVal(String strVal, int nDefault)
	{
		try {
			return Integer.parseInt(strVal);
		} catch (Exception ex) { }
		return nDefault;
	}
	long lModifiedOn = 0;
	
	/**
	 * Reloads only when the max datetime changes or the last rebuild failed; an unreadable date
	 * gives -1, and a missing row still forces a reload. A row without a router name adds nothing.
	 */
	void UpdateESMEStatus()
	{
		Connection m_conn = null;
		String  strQry =m_props.getProperty("select.esmeqrouter.maxdate");
		Statement st = null;
		ResultSet rs = null;
		try{
					// If this date query throws, the exception is swallowed and the rebuild below
					// still runs.
					m_conn=DBConnector.getQueuesConnection();
					st = m_conn.createStatement();
					rs =st.executeQuery(strQry);
					if(rs.next()) {
						long lLastModified = getLongDate(rs.getString("datetime"));
						if (lLastModified != lModifiedOn) {
							lModifiedOn = lLastModified;
						} else {
							return;
						}
					}
		  }catch(Exception ex)
		  {
		  }finally {
				DBConnector.releaseDBResources(rs, st, null, m_conn);
 		  }
		strQry =m_props.getProperty("select.esmeqrouter.pending");
		try{
					m_conn=DBConnector.getQueuesConnection();
					st = m_conn.createStatement();
					rs =st.executeQuery(strQry);
					long lStart = System.currentTimeMillis();
					
					synchronized (QTable) {
					m_SyncQTable.writeLock().lock();
					try{
						QTable.clear();
					while(rs.next()) {
						String strESMEId = rs.getString("esme_id");
						String strApp=rs.getString("router_name");
						
						// A value such as "a,b" lists the ESME under both names. Names are not
						// trimmed, so "a, b" creates a key " b".
						String[] apps = (strApp == null) ? null : strApp.split(",") ;
						if(apps!=null && apps.length>0) {
							for(int i=0;i<apps.length;i++) {
								ArrayList Qlist = QTable.get(apps[i]);
								Qlist = (Qlist == null) ? new ArrayList() : Qlist;
								Qlist.add(strESMEId);
								QTable.put(apps[i], Qlist);
							}
						}
					}
					}finally {
						m_SyncQTable.writeLock().unlock();
					}
					}
					System.out.println("ESMEQRouter: Reloading took : " + (System.currentTimeMillis() - lStart) +  "(ms) ,Table Size :" + QTable.size());
		  }catch(Exception ex)
		  {
			// A failed rebuild forgets the date read, so the next pass rebuilds again.
			lModifiedOn = 0;
			m_logger.logMessage(4, "ESMEQRouter   :UpdateESMEStatus() EX: " + ex.getMessage());
		  }finally {
				DBConnector.releaseDBResources(rs, st, null, m_conn);
		  }
	}

	/**
	 * Cache for multipart messages, keyed by UDH prefix, destination and origin. Its values are
	 * ESMEQRouter objects that are not started; only their strID, iLen, iUDHno and expiry fields
	 * are used.
	 */
	Hashtable<String, ESMEQRouter> hUDHTable = new Hashtable<String, ESMEQRouter>();

	String strKey;
	String strID;
	int iLen;
	int iUDHno;
	int nLife;
	long nSessionTime;
	
	/**
	 * Each new record put into hUDHTable is also inserted here.
	 */
	BlockingQueue QUdhList = new BlockingQueue();

	int ilapseTime = 10;
	int iAppSleep = 1000;
	
	protected static final String FILE_STATUS = "appstatus.xml";
	/**
	 * Returns the ESME id, as text, for one part of a concatenated message. With a total of 3,
	 * part 1 finds no record, takes getESMEId(strApp), say 7, and stores it with a count of 1.
	 * Parts 2 and 3 then find 7 and raise the count, and at a count of 3 removeData drops the
	 * record. A total of 0, or one that cannot be parsed, returns "-1". strUDH needs at least
	 * three characters, or substring throws.
	 */
	public String getData(String strUDH,String strDA,String strOA,String strApp)
	{
		long lStart = System.currentTimeMillis();
		// last char of the UDH is the part number, third from last the total part count
		int iLen = strUDH.length();
		int iUDHNo = GWUtil.intVal(strUDH.substring(iLen-1),0);
		String strTmp = strUDH.substring(0,iLen-1);
		iLen = GWUtil.intVal(strUDH.substring(iLen-3,iLen-2),0);
		String strESMEId="-1"; 
		if(iLen>0)
		{
		for(int i=1;i<=iLen;i++)
		{
		// The same key is looked up on every step, so a found record is counted only at the step
		// equal to iUDHNo. A part number of 0, or one above the total, returns the cached id
		// without counting it.
		String strTEMPESME= getData(strTmp+"-"+strDA+"-"+strOA);
		if(strTEMPESME!=null && strTEMPESME.length()>0){
		strESMEId=strTEMPESME;
		if(iUDHNo==i){
			addData(strTmp+"-"+strDA+"-"+strOA,strESMEId,iLen,ilapseTime);
				break;
		}
			}
		else {
			// Only an id other than -1 is cached, so after a failed pick the next part calls
			// getESMEId again.
			strESMEId= strTEMPESME==null ? (""+getESMEId(strApp)) : strTEMPESME;
			if(GWUtil.intVal(strESMEId,-1)!=-1) addData(strTmp+"-"+strDA+"-"+strOA,strESMEId,iLen,ilapseTime);
			break;
			}
		}
		// Runs after every part but removes the record only once its count reaches the total.
		removeData(strTmp+"-"+strDA+"-"+strOA);
		}
		if (System.currentTimeMillis() - lStart > 10L)
			System.out.println("ESMEQRouter: getESMEId UDH Search took : " + (System.currentTimeMillis() - lStart) +  "(ms)");
		return strESMEId;
	}
		
	private String getData(String strKey)
	{
		ESMEQRouter router = hUDHTable.get(strKey);
		if (router != null)
			return router.strID;
		return null;
	}
	private void removeData(String strKey)
	{
		ESMEQRouter router = hUDHTable.get(strKey);
		if (router != null) {
			// iLen is the total number of parts and iUDHno the number of parts counted so far.
			if(router.iLen == router.iUDHno) {
				synchronized(hUDHTable) {
					hUDHTable.remove(strKey);
				}
			}
		}
	}
	/**
	 * A new record starts its count at 1 and expires nLife seconds from now, which is 10 s with
	 * the default ilapseTime. An existing record just counts one more part.
	 */
	private void addData(String strKey, String strID, int iLen, int nLife)
	{
		ESMEQRouter router = hUDHTable.get(strKey);
		if (router == null) {
			router = new ESMEQRouter();
			router.strKey = strKey;
			router.strID = strID;
			router.iLen = iLen;
			router.iUDHno=1;
			router.nSessionTime = System.currentTimeMillis() + (1000 * nLife);
			router.nLife = nLife;
			synchronized(hUDHTable) {
				QUdhList.insert(router);
				hUDHTable.put(strKey, router);
			}
		}
		else {
			router.iUDHno=router.iUDHno+1;
			synchronized(hUDHTable) {
				hUDHTable.put(strKey, router);
			}
		}
	}
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds in the default time zone; null or
	 * text that cannot be parsed gives -1.
	 */
	public long getLongDate(String strDate) {
		try {
			return sdf.parse(strDate).getTime();
		}catch(Exception ex) { 
		}
		return -1;
	}
	/**
	 * init overwrites this with the pushqueue.routerxml.path setting, which then prefixes
	 * FILE_STATUS.
	 */
	protected String m_strAppStatusPath = "valrivik.appstatus.xml";
	
	protected boolean m_bXMLFalg =false;
	Properties m_props = null;
	/**
	 * When on, getESMEId rotates its start point; init sets it from mq.mtrouter.pushq.enable.
	 */
	boolean bPushMQEnableFlag = true;	// Default Enable
	Logger m_logger = null;
	
	RoutingHelper helper = null;
}
