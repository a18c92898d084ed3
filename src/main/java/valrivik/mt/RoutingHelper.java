/*
 * Expires UDH sessions of an ESMEQRouter in an endless loop: it takes each queued session, waits
 * until its nSessionTime passes, then removes its strKey from hUDHTable under that table's lock.
 * With an empty queue it sleeps iAppSleep milliseconds; exceptions are printed and the loop goes
 * on.
 */
package valrivik.mt;

class RoutingHelper extends Thread 
{
	ESMEQRouter   m_Router = null;
	public RoutingHelper( ESMEQRouter obj )
	{
		m_Router = obj;
	}
	public void run()
	{	
		for(;;)
		{	
			try
			{
				if( m_Router.QUdhList != null &&  m_Router.QUdhList.size() > 0   )
				{
					Object sessionObj = m_Router.QUdhList.removeWithInTime( 100L );
					if( sessionObj == null ) 
					{
						Thread.sleep(50);
						continue;
					}
					ESMEQRouter objSession = ( ESMEQRouter )sessionObj;
					while( objSession.nSessionTime > System.currentTimeMillis() )
					{
						Thread.sleep(50);
					}
					synchronized( m_Router.hUDHTable )
					{
						m_Router.hUDHTable.remove( objSession.strKey  );
					}
					System.out.println( "ESMEQRouter  : Removing Life "+ objSession.nLife + ",QSize : " +m_Router.QUdhList.size() + ", UDHSession size :"+m_Router.hUDHTable.size() );
				}
				else
				{
					Thread.sleep( m_Router.iAppSleep );
				}
			}
			catch(Exception ex )
			{
				System.out.println( "ESMEQRouter : RoutingHelper Ex: " + ex.getMessage() );
			}
		}
	}
}
