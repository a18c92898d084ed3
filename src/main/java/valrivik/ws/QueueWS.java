/*
 * Wraps a shared QueueManager for queue administration. Queue arrays are turned into XML under a
 * queue-list element, and writes of a single queue into integer codes. getInstance builds the
 * manager from ConfigLoaderWS properties under a synchronized, create-once check. Writes parse the
 * XML with GWUtil.getQueueInfo and proceed only when it yields exactly one Queue; blank or
 * ambiguous input returns 200.
 */
package valrivik.ws;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.GWUtil;
import messaging.manager.Queue;
import messaging.manager.QueueManager;

public class QueueWS 
{ 
	static QueueManager m_Manager=null;
	static QueueWS m_objWS=null;

	private QueueWS()
	{
	}
	/**
	 * On null properties or an exception it returns null without storing an instance, so a later
	 * call retries creation.
	 */
	public static synchronized QueueWS getInstance()
	{

		if(m_objWS!=null)
		{
			return m_objWS;
		}
		try
		{
			Properties props=ConfigLoaderWS.getInstance().getProperties();
			if(props==null)
			return null;
			m_Manager=QueueManager.createInstance(props);
			m_objWS=new QueueWS();
			return m_objWS;
		}
		catch(Exception e)
		{
		}
		return null;
	}

	public int getQueueSize(String strQName)
	{
		return m_Manager.getQueueSize(strQName);
	}
	public int deleteQueue(String strQName)
	{
		// A blank queue name is rejected with 200 before the manager is asked.
		if(strQName==null || strQName.length()<=0)
		return 200;

		return m_Manager.deleteQueue(strQName);
	}
	public int addQueue(String strXML)
	{
		if(strXML!=null && strXML.length()>0)
		{
			Queue list[]=GWUtil.getQueueInfo(strXML);
			if(list!=null && list.length==1)
			{
				return m_Manager.addQueue(list[0]);
			}
		}
		return 200;
	}
	public int updateQueue(String strXML)
	{
		if(strXML!=null && strXML.length()>0)
		{
			Queue list[]=GWUtil.getQueueInfo(strXML);
			if(list!=null && list.length==1)
			{
				return m_Manager.updateQueue(list[0]);
			}
		}
		return 200;
	}
	public String getQueueXML(String strCnd,int nMaxRecords)
	{
		// A fresh empty list is passed as the extra parameter argument, so this overload acts like
		// the three-argument form called with an empty list.
		ArrayList param=new ArrayList();
		Queue queue[]=m_Manager.getQueueList(strCnd,nMaxRecords,param);
		// When nothing matches, null is returned instead of an empty queue-list element.
		if(queue==null || queue.length<=0)
		return null;
		StringBuffer buf=new StringBuffer();
		int i;
		for(i=0;i<queue.length;i++)
		{
			buf.append(queue[i].toXML());
		}
		return "<xml><queue-list>"+buf.toString()+"</queue-list></xml>";
	}
	public String getQueueXML(String strCnd,int nMaxRecords,ArrayList param)
	{
		Queue queue[]=m_Manager.getQueueList(strCnd,nMaxRecords,param);
		if(queue==null || queue.length<=0)
		return null;
		StringBuffer buf=new StringBuffer();
		int i;
		for(i=0;i<queue.length;i++)
		{
			buf.append(queue[i].toXML());
		}
		return "<xml><queue-list>"+buf.toString()+"</queue-list></xml>";
	}
    /**
     * Unlike getQueueSize(String), this overload takes no queue name. It asks the manager for an
     * array of queues and serializes each one with toQsizeXML rather than toXML.
     */
    public String getQueueSize() {
        Queue queue[] = m_Manager.getQueueSize();
        if (queue == null || queue.length <= 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < queue.length; i++) {
            buf.append(queue[i].toQsizeXML());
        }
        return "<xml><queue-list>" + buf.toString() + "</queue-list></xml>";
    }
    public ArrayList getQueueNameList(String strCnd)
    {
        return m_Manager.getQueueNameList(strCnd);
    }

	/**
	 * Parses only; nothing reaches the manager here.
	 */
	public Queue[] getQueueInfo(String strXML){
		return GWUtil.getQueueInfo(strXML);
	}
	public String[] getQueueHandlers(){
		return m_Manager.getQueueHandlers();
	}

    public ArrayList getQueueHandlersList() {
        return m_Manager.getQueueHandlersList();
    }

	public String[] getQueueConnectors(){
		return m_Manager.getQueueConnectors();
	}
}
