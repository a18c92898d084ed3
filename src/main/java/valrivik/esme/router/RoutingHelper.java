/*
 * Runs a background thread that expires the UDH sessions of an ESMERouterQ. It takes sessions from
 * QUdhList one at a time, waits until each one's nSessionTime has passed, and then deletes its key
 * from hUDHTable. When the queue is empty it sleeps iAppSleep ms.
 */
package valrivik.esme.router;

class RoutingHelper extends Thread
{
	ESMERouterQ m_Router;

	public RoutingHelper(ESMERouterQ objRouter)
	{
		m_Router = objRouter;
	}

	public void run()
	{

		// The loop never ends. Exceptions are printed and the next pass begins.
		while (true)
		{
			try
			{

				while ((m_Router.QUdhList != null) && (m_Router.QUdhList.size() > 0))
				{

					// Waits up to 100 ms for a session, and null means none arrived. While one
					// session waits to expire, every session behind it waits as well.
					Object sessionObj = m_Router.QUdhList.removeWithInTime(100L);
					if (sessionObj == null)
					{
						Thread.sleep(50);
					} 
					else
					{
						ESMERouterQ objSession = (ESMERouterQ) sessionObj;
						// wait until the UDH session has expired before dropping it
						while (objSession.nSessionTime > System.currentTimeMillis())
						{
							Thread.sleep(50);
						}
						synchronized (m_Router.hUDHTable)
						{
							m_Router.hUDHTable.remove(objSession.strKey);
						}

						System.out.println("ESMEQRouter  : Removing Life " + objSession.nLife + ",QSize : " + m_Router.QUdhList.size() + ", UDHSession size :" + m_Router.hUDHTable.size());
					}
				}

				Thread.sleep(m_Router.iAppSleep);
			} 
			catch (Exception ex)
			{
				System.out.println("ESMEQRouter : RoutingHelper Ex: " + ex.getMessage());
			}
		}
	}
}
