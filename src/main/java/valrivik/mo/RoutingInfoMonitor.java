/*
 * Watches the router's keyword status file once a second and clears the router's keyword cache
 * whenever the file's modification time changes. This includes the first check after start,
 * because the stored time starts at 0. A missing file is ignored.
 */
package valrivik.mo;

import java.io.File;

class RoutingInfoMonitor extends Thread
{
	MORouterManager m_Manager = null;
	boolean m_bStop = true;
	long lKeywordLastModifiedOn = 0;
	String m_strKeywordFile = null;

	RoutingInfoMonitor(MORouterManager objManager)
	{
		m_Manager = objManager;
		m_strKeywordFile = m_Manager.getKeywordStatusPath();
	}

	public void run()
	{
		m_bStop = false;
		while (!m_bStop)
		{
			try
			{
				File f = new File(m_strKeywordFile);
				if (f.exists())
				{
					long lLastModified = f.lastModified();
					// Any difference in modification time triggers a reload, including a time
					// earlier than the stored one.
					if (lLastModified != lKeywordLastModifiedOn)
					{
						System.out.println("MORouterManager reloading......");
						m_Manager.clearKeywordCache();
						lKeywordLastModifiedOn = lLastModified;
					}
				}
				sleep(1000);
			}
			catch (Exception ex)
			{
			}
		} //Close while.
	} //Close run.	
} //RoutingInfoMonitor
