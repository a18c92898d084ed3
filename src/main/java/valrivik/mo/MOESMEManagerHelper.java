/*
 * Polls the manager in an endless loop, about once a second, for ESME changes and then operator
 * changes; an exception in either load is printed and polling goes on.
 */
package valrivik.mo;

class MOESMEManagerHelper extends Thread
{
	MOESMEManager m_Manager = null;
	public MOESMEManagerHelper(MOESMEManager manager)
	{
		m_Manager = manager;
	}
	 @Override
	 public void run()
	 {
	        while(true)
	        {
	            try
	            {
	                // An interrupt is printed and the loop polls at once instead of waiting.
	                Thread.sleep(1000);
	            }
	            catch(Exception ex)
	            {
	                System.out.println("Thread Interupted");
	                ex.printStackTrace();
	            }   
	            try
	            {
	                m_Manager.loadLatestESMEs();
	                m_Manager.loadLatestOPerators();
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }

}
