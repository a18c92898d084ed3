package valrivik.mt;

import java.io.File;

/**
 * Watches the gateway status file and reloads the application
 * info whenever its modification time changes.
 */
class ApplicationInfoMonitor extends Thread
{
	MTApplicationManager	m_Manager = null; 
	
	boolean					m_bStop = true;
	/**
	 * Starts at 0, so the first pass that finds the file always reloads.
	 */
	long 					lApplicationInfoLastModifiedOn = 0;
	
	
	String					m_strApplicationInfoFile = null; 
	
	ApplicationInfoMonitor(MTApplicationManager objManager)
	{
		m_Manager = objManager;
		m_strApplicationInfoFile = m_Manager.GATEWAYSTATUSPATH;
	}
	
	public void run()
	{
		m_bStop = false;
		
		while(m_bStop == false)
		{
			try
			{
				File f = new File(m_strApplicationInfoFile); 
				
				if(f.exists() == true)
				{
					long lLastModified = f.lastModified();
					
					// Any change triggers a reload, including a timestamp that moves backwards.
					if(lLastModified != lApplicationInfoLastModifiedOn)
					{
						System.out.println("#### MTAppManager Reloading "+lApplicationInfoLastModifiedOn+"|"+lLastModified);
						//reloading application accounts
						m_Manager.loadApplications();
						
						//cleaning all cached data
						m_Manager.clearCache();
						
						// Recorded only after reload and cache clear succeed. If either throws,
						// the next pass, a second later, tries again.
						lApplicationInfoLastModifiedOn = lLastModified;
					}
				}
			}catch(Exception ex){
				System.out.println("#### MTAppManager Reloading failed : " + ex);
			}
			try{sleep(1000);}catch(Exception ex){}
		}	
	}
}//App Load monitor
