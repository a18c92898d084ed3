/*
 * Lazily creates one FTPManager from the shared configuration and offers FTP-account add, update,
 * list, delete and ID lookups, exchanging accounts as XML strings. getInstance returns null and
 * caches nothing when the configuration or the manager is missing, so a later call retries.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.ftp.FTPInfo;
import messaging.ftp.FTPManager;

public class FTPManagerWS {

	/**
	 * Assigned before the singleton itself, and read by every instance method.
	 */
	private static FTPManager	m_FTPMgr=null;
	private static FTPManagerWS	m_FTPMgrWS=null;
	static Properties			props =null;

	private FTPManagerWS()
	{
	}

	public static synchronized FTPManagerWS getInstance()
	{
		if(m_FTPMgrWS==null)
		{
			try
			{
				props =ConfigLoaderWS.getInstance().getProperties();
				if(props==null) {
					return null;
				}
				m_FTPMgr =FTPManager.createInstance(props);
				if(m_FTPMgr==null) {
					return null;
				}
				m_FTPMgrWS =new FTPManagerWS();
			}
			catch(Exception e)
			{
				System.out.println("FTPManagerWS : getInstance() : Ex : "+e.toString());
				return null;
			}
		}
		return m_FTPMgrWS;
	}

	public int addFTPInfo(String strFTPInfoXML)
	{
		// The XML must parse to exactly one account. Empty input, a null parse result, or two or
		// more accounts all return 100 without calling the manager.
		if(strFTPInfoXML!=null && strFTPInfoXML.length()>0)
		{
			FTPInfo[] objFTPInfo =XMLUtil.parseFTPAccounts(strFTPInfoXML);
			if(objFTPInfo!=null && objFTPInfo.length==1) {
				return m_FTPMgr.addFTPInfo(objFTPInfo[0]);
			}
		}
		return 100;
	}

	/**
	 * Same single-account rule as addFTPInfo, returning 100 otherwise.
	 */
	public int updateFTPInfo(String strFTPInfoXML)
	{
		if(strFTPInfoXML!=null && strFTPInfoXML.length()>0)
		{
			FTPInfo[] objFTPInfo =XMLUtil.parseFTPAccounts(strFTPInfoXML);
			if(objFTPInfo!=null && objFTPInfo.length==1) {
				return m_FTPMgr.updateFTPInfo(objFTPInfo[0]);
			}
		}
		return 100;
	}

	public String getFTPDetails(String strFTP,int nMaxrc)
	{
		// A null list gives null, but an empty array gives an empty <ftp-accounts></ftp-accounts>
		// element.
		FTPInfo[] objFTPInfo =m_FTPMgr.getFTPList(strFTP,nMaxrc);
		if(objFTPInfo==null) {
			return null;
		}
		StringBuffer buf =new StringBuffer();
		for(int i=0;i<objFTPInfo.length;i++) {
			buf.append(objFTPInfo[i].toXML());
		}
		return "<ftp-accounts>" + buf.toString() +"</ftp-accounts>";
	}

	public int deleteFTPInfo(int nFtpId)
	{
		return m_FTPMgr.deleteFTPInfo(nFtpId);
	}

	public String[] getFTPIDs()
	{
		return m_FTPMgr.getFTPIDs();
	}

}
