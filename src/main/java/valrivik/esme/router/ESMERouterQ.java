/*
 * Picks the ESME that should send a message. getESMEId walks the id list that ESMERouterManager
 * holds for a queue, falling back to "default" when allowed, and returns the first id that
 * MOESMEManager has information for. getData wraps this for concatenated messages: it keeps one
 * session per UDH prefix, destination and origin in hUDHTable, so later parts reuse the ESME
 * chosen for the first. Instances of this class also serve as the session records themselves. Each
 * new session goes into QUdhList, and the RoutingHelper that init starts removes it from hUDHTable
 * once its lifetime expires.
 */
package valrivik.esme.router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import messaging.common.BlockingQueue;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.logger.Logger;

import valrivik.esme.ESMEInfo;
import valrivik.mo.MOESMEManager;

public class ESMERouterQ
{
	ESMERouterManager m_ESMEQManager = null;
	RoutingHelper helper = null;

	/**
	 * Used only when the instance is a session record: expiry time in ms, key, chosen ESME id,
	 * total parts, parts seen so far, and lifetime in seconds.
	 */
	long nSessionTime;
	String strKey, strID;
	int iLen, iUDHno, nLife;
	/**
	 * Holds every session addData creates, for RoutingHelper to expire.
	 */
	BlockingQueue QUdhList = new BlockingQueue();

	MOESMEManager m_PushManager = null;
	/**
	 * ilapseTime is the session lifetime in seconds. iAppSleep is RoutingHelper's pause in ms when
	 * it has nothing to expire.
	 */
	int ilapseTime = 10;
	int iAppSleep = 1000;
	boolean bPushMQEnableFlag = true;

	Logger4j m_logUtil = null;
	Logger m_logger = null;

	/**
	 * Each step depends on the ones before it. The helper thread starts last, after iAppSleep and
	 * the manager are in place. An exception returns false and leaves the later steps undone.
	 */
	public boolean init(Properties props)
	{
		try
		{

			m_logger = new Logger();
			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort = Integer.parseInt(props.getProperty("log.server.port", "6009"));
			m_logger.init(strIP, nPort, "ESMEQRouter");

			GWUtil.setDebugLogger(m_logger, props);		
			
			m_PushManager = MOESMEManager.createInstance(props);

			String strXML = props.getProperty("gateway.log4j.path", "d:/SMSGatewayV3.0/bin/log4j.xml");
			m_logUtil = new Logger4j(strXML, ESMERouterManager.class);

			ilapseTime = GWUtil.intVal(props.getProperty("pushqueue.router.lapsetime"), 10);
			iAppSleep = GWUtil.intVal(props.getProperty("pushqueue.router.sleep"), 1000);

			int iEnable = GWUtil.intVal(props.getProperty("mq.mtrouter.pushq.enable"), 1);
			bPushMQEnableFlag = iEnable == 1 ? true : false;
			m_ESMEQManager = ESMERouterManager.createInstance(props);
			helper = new RoutingHelper(this);
			helper.start();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		m_logger.logMessage(8, "ESMEQRouter     :init() initialized ");

		return true;
	}

	int m_nIndex = 0;

	/**
	 * Round-robin over a comma-separated list. For "4, 7, 9", successive calls with m_nIndex at 0,
	 * 1, 2, 3 give 4, 7, 9, 4. A null list, an entry that is not a number, or a negative index
	 * once m_nIndex overflows all end in -1.
	 */
	public int getRouterESMEId(String strESMEIds)
	{
		try
		{
			String arrESMEIds[] = strESMEIds.split(",");
			int nIndex = (m_nIndex++) % arrESMEIds.length;

			return GWUtil.intVal(arrESMEIds[nIndex].trim(), -1);
		} 
		catch (Exception ex)
		{
			return -1;
		}
	}

	/**
	 * m_nMaxAttempts caps the full passes over the list. m_nDefaultIndex is the rotating start
	 * position, and it is shared by every queue.
	 */
	int m_nMaxAttempts = 5;
	int m_nDefaultIndex = -1;

	/**
	 * Returns the first available ESME id for the queue, or -1 when there is no list or nothing is
	 * available after m_nMaxAttempts passes. strDA and strOA are not used.
	 */
	public synchronized int getESMEId(String strQname, String strDA, String strOA, boolean isDefaultAllowed)
	{
		int nTemp = 0;
		int nAttempts = 1;
		int nESMEId = -1;
		ArrayList Qlist = null;
		try
		{
			Qlist = m_ESMEQManager.getESMEs(strQname);
			if (isDefaultAllowed)
			{
				Qlist = Qlist == null ? m_ESMEQManager.getESMEs("default") : Qlist;
			}

			if (Qlist == null)
			{
				m_logUtil.logDebug("[ESMEQRouter] Qlist (NULL) For Qname:" + strQname);
				return -1;
			}

			boolean bIsEsmeAvailable = false;
			try
			{
				do
				{
					boolean bDefault = false;
					// The start position moves one step on every pass and every call, which
					// spreads picks across the list. For example, with 3 entries and the index at
					// -1, the first pass starts at 0 and the next at 1. An empty list makes %
					// throw ArithmeticException, which the inner catch absorbs, so the result is
					// -1.
					m_nDefaultIndex = (m_nDefaultIndex + 1) % Qlist.size();
					nTemp = m_nDefaultIndex;

					//For 1st Try Start from DefaultIndex and go to the End 
					for (int i = 0; i < Qlist.size(); i++)
					{
						bIsEsmeAvailable = false;
						String strESME = (String) Qlist.get(nTemp);
						if ((strESME != null) && (strESME.length() > 0))
						{
							nESMEId = intVal(strESME, -1);
							if ((bIsEsmeAvailable = isESMEAvailable(nESMEId)) == true)
							{
								break;
							}
						}
						// nTemp is always below size here, so it becomes nTemp+1, and the check
						// below wraps size back to 0. With 3 entries and a start of 2, the scan
						// visits 2, 0, 1.
						nTemp = ((nTemp < Qlist.size()) ? (nTemp + 1) : 0);
						if (nTemp == Qlist.size())
						{
							nTemp = 0;
						}
					}

					if (bDefault)
					{
						m_nDefaultIndex = nTemp;
					}
					nAttempts++;

				} 
				while ((!bIsEsmeAvailable) && (nAttempts <= m_nMaxAttempts));
			} 
			catch (Exception ex)
			{
				m_logUtil.logError("[ESMEQRouter] exception : " + ex.getMessage());
			}

			if (bIsEsmeAvailable)
			{
				return nESMEId;
			} 
			else
			{
				return -1;
			}
		} 
		catch (Exception ex)
		{
			m_logUtil.logError("[ESMEQRouter] exception : " + "QlistSize is" + Qlist.size() + "=> "
					+ "nTemp is:" + nTemp + "|ESMEID is :" + nESMEId);
			return nESMEId;
		}
	}

	//Optimise code to get Status
	private synchronized boolean isESMEAvailable(int nESMEId)
	{
		ESMEInfo objInfo = null;
		try
		{
			// An ESME counts as available exactly when MOESMEManager returns info for it. An
			// exception counts as unavailable.
			objInfo = m_PushManager.getESMEInfo(nESMEId);
			if (objInfo == null)
			{
				return false;
			}

			return true;
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			m_logUtil.logError("ESMEQManager isESMEQfull  Ex :" + ex.getMessage());
			return false;
		}
	}

	private int intVal(String strVal, int nDefault)
	{
		try
		{
			// Returns nDefault for null or non-numeric text.
			return Integer.parseInt(strVal);
		} 
		catch (Exception ex)
		{
			return nDefault;
		}
	}

	//UDH sessions: keeps all parts of a concatenated message on the same ESME
	Hashtable<String, ESMERouterQ> hUDHTable = new Hashtable<String, ESMERouterQ>();

	/**
	 * The part number is the last character of strUDH, the part count is the character three from
	 * the end, and the key prefix is everything but the last character. For example, "XX3Y1" gives
	 * part 1 of 3 with prefix "XX3Y", and the key is "XX3Y-DA-OA". Only single-digit counts and
	 * numbers are read. A count that is 0 or not a digit skips routing and returns "-1". A strUDH
	 * shorter than 3 characters throws StringIndexOutOfBoundsException to the caller.
	 */
	public synchronized String getData(String strUDH, String strDA, String strOA, String strApp, String sRoute, boolean isDefaultAllowed, int nPriority, int nCategory)
	{
		String strESMEId = "-1";

		long lStart = System.currentTimeMillis();
		
		int iUDHLen = strUDH.length();
		int iUDHNo = GWUtil.intVal(strUDH.substring(iUDHLen - 1), 0);
		String strUDHPrefix = strUDH.substring(0, iUDHLen - 1);

		int iLen = GWUtil.intVal(strUDH.substring((iUDHLen - 3), (iUDHLen - 2)), 0);

		if(iLen>0){
		// With a session present, the loop runs until i equals the part number, then adds one to
		// the seen count. Each part therefore counts once when its number is between 1 and the
		// total. With no session, it picks an ESME and stores a new session with a count of 1 when
		// the id is valid.
		for (int i = 1; i <= iLen; i++)
		{

			String strTEMPESME = getData(strUDHPrefix + "-" + strDA + "-" + strOA);
			if ((strTEMPESME != null) && (strTEMPESME.length() > 0))
			{
				strESMEId = strTEMPESME;

				if (iUDHNo == i)
				{
					addData(strUDHPrefix + "-" + strDA + "-" + strOA, strESMEId, iLen, ilapseTime);
					break;
				}

			} 
			else
			{
				if (strTEMPESME == null)
				{
					strESMEId = "" + getESMEId(strApp, strDA, strOA, true);
				}
				else
				{
					strESMEId = strTEMPESME;
				}

				if (GWUtil.intVal(strESMEId, -1) != -1)
				{
					addData(strUDHPrefix + "-" + strDA + "-" + strOA, strESMEId, iLen, ilapseTime);
				}
				break;
			}
	        }
	
		// Drops the session once the seen count reaches the total. For a 3-part message arriving
		// 1, 2, 3, the count goes 1, 2, 3 and the third part removes the key. A single-part
		// message is removed on the same call that created it.
		removeData(strUDHPrefix + "-" + strDA + "-" + strOA);
		}

		//Report slow UDH lookups
		if (System.currentTimeMillis() - lStart > 10)
		{
		System.out.println("ESMEQRouter: getESMEId UDH Search took : "+(System.currentTimeMillis() - lStart) + "(ms)");
		}
		
		return strESMEId;
	}

	private String getData(String strKey)
	{

		ESMERouterQ objSession = hUDHTable.get(strKey);
		if (objSession != null)
		{
			return objSession.strID;
		}
		return null;
	}

	private void removeData(String strKey)
	{

		ESMERouterQ objSession = hUDHTable.get(strKey);
		if (objSession != null)
		{
			if (objSession.iLen == objSession.iUDHno)
			{
				System.out.println("ESMEQRouter   : " + objSession.iLen + " ==  " + objSession.iUDHno + ",Removed the key :" + strKey);
				synchronized (hUDHTable)
				{
					hUDHTable.remove(strKey);
				}
			}
		}

	}

	/**
	 * A new session expires nLife seconds from now, for example 10 -> now + 10000 ms. It is queued
	 * and stored under the hUDHTable lock that RoutingHelper also takes. A repeat key only raises
	 * the count and does not extend the expiry.
	 */
	private void addData(String strKey, String strID, int iLen, int nLife)
	{

		ESMERouterQ objSession = hUDHTable.get(strKey);
		if (objSession == null)
		{

			objSession = new ESMERouterQ();
			objSession.strKey = strKey;
			objSession.strID = strID;
			objSession.iLen = iLen;
			objSession.iUDHno = 1;

			objSession.nSessionTime = System.currentTimeMillis() + (1000 * nLife);
			objSession.nLife = nLife;
			synchronized (hUDHTable)
			{
				QUdhList.insert(objSession);
				hUDHTable.put(strKey, objSession);
			}
		} 
		else
		{
			objSession.iUDHno++;
			synchronized (hUDHTable)
			{
				hUDHTable.put(strKey, objSession);
			}
		}
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns -1 for text that does not match the pattern.
	 */
	public long getLongDate(String strDate)
	{
		try
		{
			return sdf.parse(strDate).getTime(); // returns milliseconds 
		} 
		catch(Exception ex)
		{
			return -1;
		}
	}
}
