package valrivik.router;

import java.io.File;

class RoutingInfoMonitor extends Thread
{
	// to store the reference for the Routing Manager
	SMSRoutingManager m_Manager = null;
	
	// to specify whether stop the thead or not
	boolean m_bStop = true;
	long lRoutingInfoLastModifiedOn = 0;
	String m_strRoutingInfoFile = null;
	
	RoutingInfoMonitor(SMSRoutingManager objManager)
	{
		m_Manager = objManager;
		// The path is copied once here, so the manager must have set it before this monitor is
		// built.
		m_strRoutingInfoFile = m_Manager.ROUTING_STATUS_FILE;
	}
	
	public void run()
	{
		m_bStop = false;
		
		while (m_bStop == false)
		{
			try
			{
				File f = new File(m_strRoutingInfoFile);
				if (f.exists())
				{
					long lLastModified = f.lastModified();
					
					if (lLastModified != lRoutingInfoLastModifiedOn)
					{	
						// The timestamp is recorded only after a successful clear, so a failed
						// clear is retried on the next poll. The initial 0 makes the first
						// sighting of the file clear the cache.
						if (m_Manager.clearCache()) 
						{
							System.out.println("routing manager reloaded configuation................");
							lRoutingInfoLastModifiedOn = lLastModified;
						}							
					}					
				}
				// sleep for sometime
				sleep(1000);				
			}
			catch (Exception ex)
			{					
			}			
		}
	}
}
