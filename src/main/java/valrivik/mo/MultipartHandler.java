/*
 * Reassembles multipart SMS deliveries from their UDH. Each part passes through ValidateData,
 * which keys a session by the UDH without its part number plus DA and OA. Parts are stored in
 * hUDHTable and also queued in QUdhList with a deadline. When the last missing part arrives, the
 * texts are joined in part order and returned. The MultipartHelper thread started by init takes
 * queued parts, waits for each deadline, and removes the session if it is still present. It then
 * sends the joined text, with placeholders for gaps, to the ESME's pull queue through QManager.
 * init must run first, since it sets the expiry time and managers and starts that thread. The
 * class also serves as the record for one stored part.
 */
package valrivik.mo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import messaging.common.BlockingQueue;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.common.ShortMessage;
import messaging.logger.Logger;

import queue.manager.QManager;

import valrivik.esme.ESMEInfo;

public class MultipartHandler
{
	MultipartHelper helper = null;
	/**
	 * These fields hold one part's data when the object is a part record created in getData.
	 */
	long 		nSessionTime;
	String 		strKey,strMsg;
	int			iLength,iUDHno;
	int        nLife; 
	DeliverMessage objMsg   = null;
	MOESMEManager m_ESMEManager =	null;
	boolean      bMQEnableFlag  = true;
	QManager  		objQManager    = null;
	/**
	 * Seconds before a session expires. init replaces this value from
	 * mo.multipart.session.expirytime.
	 */
	int			nSessionlapseTime = 60;
	boolean	   bLogger4j	= false;
	Logger4j   m_Logger4j	= null;
	BlockingQueue QUdhList   = new BlockingQueue();
	Logger 	m_logger = null;
	public boolean init(Properties props,MOESMEManager objESMEManager,QManager objMQ,Logger4j objLog4j)
	{
		try
		{
			m_logger = new Logger();
			String  strIP = props.getProperty("log.server.ip","127.0.0.1");
			int    nPort = GWUtil.intVal(props.getProperty("log.server.port","6009"),6009);
			m_logger.init(strIP,nPort,"MultipartHandler");

			m_Logger4j  = objLog4j;
			bLogger4j 	= (objLog4j != null ? true :false );
			
			// A non-numeric mq.enable.pullq makes parseInt throw, and init then returns false.
			bMQEnableFlag = Integer.parseInt(props.getProperty("mq.enable.pullq","0")) == 1? true   : false;
			 
			nSessionlapseTime = GWUtil.intVal(props.getProperty("mo.multipart.session.expirytime"),60);
			
			m_ESMEManager = objESMEManager;
			objQManager   = objMQ;
			helper = new MultipartHelper(this);
			helper.start();
		}
		catch(Exception ex)
		{
			m_logger.logMessage(1, "MultipartHandler initialization() failed. "+ex.toString());
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	private void logger4jDebug(String Content)
	{
		if(bLogger4j)
			m_Logger4j.logDebug(Content);
	}
	/**
	 * Maps a lowercased session key to its stored part records. The current completing part is
	 * never added to the list.
	 */
	Hashtable<String,ArrayList> hUDHTable = new Hashtable<String,ArrayList>();

	/**
	 * The last two hex digits of strUDH are this part's number and the two before them the total
	 * count. For a UDH ending "0302", the total is 3 and this is part 2. The session key is the
	 * UDH without its part number, plus DA and OA, lowercased. Returns the joined text when this
	 * part completes the set, otherwise null. It holds this handler's lock, which the expiry thread
	 * takes to remove a session, so a part never joins a session already taken for expiry.
	 */
	public synchronized String ValidateData(String strUDH,String strDA,String strOA,String strMsg,DeliverMessage objDlvMsg)
	{

		if(strUDH == null || strUDH.length() < 4)
			return null;

		int nLen = strUDH.length();
		String UdhNo = strUDH.substring(nLen-2);

		// Both fields are parsed as hexadecimal by intVal.
		int iUDHNo = intVal(UdhNo,-1);

		String strTmp = strUDH.substring(0,nLen-2);		
		UdhNo = strUDH.substring(nLen-4,nLen-2);
		nLen = intVal(UdhNo,-1);
		// Rejects a zero count, part 0, or a part beyond the count. A UDH ending "0304" is
		// dropped.
		if(nLen < 1 || iUDHNo < 1 || iUDHNo > nLen)
			return null;
		// nLen-1 is passed so the list comes back only once it already holds that many parts,
		// meaning this part completes the set. For a total of 3 with 2 stored, the list is
		// returned and this part is not stored.
		ArrayList list = getData(strTmp+"-"+strDA+"-"+strOA,strMsg,nLen-1,iUDHNo,objDlvMsg);

		if(list != null)
		{
			StringBuilder builder = new StringBuilder();
			// Builds one placeholder per part, so a total of 3 gives "_UDH1__UDH2__UDH3_".
			for(int i=1;i <= nLen;i++)
				builder.append("_UDH"+i+"_");
			String strMessage = builder.toString();

			for(int i=0;i< list.size();i++)
			{
				MultipartHandler msg = (MultipartHandler) list.get(i);
				int nPart = msg.iUDHno;
				strMessage = strMessage.replace("_UDH"+nPart+"_",msg.strMsg);
			}
			strMessage = strMessage.replace("_UDH"+iUDHNo+"_",strMsg);

			logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|All parts Concatenated |"+strMessage);
			// The size check in removeData holds here because the list has nLen-1 records.
			removeData(strTmp+"-"+strDA+"-"+strOA,nLen);
			if(strMessage.indexOf("_UDH") != -1)
				for(int i=1;i <= nLen;i++)
					strMessage = strMessage.replace("_UDH"+i+"_"," * text missing * ");

			logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|Session removed |"+strMessage);
			System.out.println("[MESSAGE]"+strMessage);
			return strMessage;
		}
		else
			return null;
	}
	private void removeData(String strKey,int nLen)
	{

		strKey = strKey != null ? strKey.toLowerCase() : strKey;
		ArrayList list = hUDHTable.get(strKey);
		if(list != null ) 
		{
			System.out.println("[REMOVE KEY : "+strKey+"|"+nLen+"="+(list.size()+1)+"]");
			if(nLen == list.size()+1 )
			{
				synchronized(hUDHTable)
				{
					hUDHTable.remove(strKey);
				}
			}
		}
	}
	private int intVal(String strVal, int nDefault)
	{
		try
		{
			return Integer.parseInt(strVal,16);
		}
		catch(Exception ex)
		{ return nDefault; }
	}	

	private ArrayList getData(String strKey,String strMsg,int iLen,int nPart,DeliverMessage objDlvMsg)
	{
		// Keys are lowercased so that hex case differences still reach the same session.
		strKey = strKey != null ? strKey.toLowerCase() : strKey;
		ArrayList list = hUDHTable.get(strKey);
		if(list == null)
		{
			logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|New session created |"+strMsg);
			// A new list enters the table only when this part is stored below.
			list =  new ArrayList();

		}
		if( list !=null && list.size() == iLen)
		{
			logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|All parts received |"+strMsg);
			return list;
		}	
		else
		{	

		    MultipartHandler objPart =	new MultipartHandler();
			objPart.strKey = strKey;
		    objPart.strMsg = strMsg;
		    objPart.iLength = iLen+1;
		    objPart.iUDHno = nPart;
			objPart.objMsg = objDlvMsg;
			objPart.nSessionTime = System.currentTimeMillis()+(1000*nSessionlapseTime); // session expires nSessionlapseTime seconds after this part arrived
			// nLife is only printed by the helper thread.
			objPart.nLife = 60 ; 
			list.add(objPart);
			
			synchronized(hUDHTable)
			{
				// Every stored part is queued, so each part carries its own deadline.
				QUdhList.insert(objPart);
				hUDHTable.put(strKey,list);
				logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|Session added to memory |"+strMsg);
			}
			return null;
		}
	}
	class MultipartHelper extends Thread
	{
		MultipartHandler m_Handler;
		public MultipartHelper( MultipartHandler obj)
		{
			m_Handler = obj;
		}
		public void run()
		{
			while(true)
			{ 
				try
				{
					// Drains the queue while it holds entries, then sleeps a second before
					// checking again.
					while(m_Handler.QUdhList != null && m_Handler.QUdhList.size() > 0)	
					{
						Object sessionObj = m_Handler.QUdhList.removeWithInTime(100);
						if(sessionObj == null )
						{
							Thread.sleep(50);
							continue;
						}
						MultipartHandler objPart = (MultipartHandler)sessionObj;
						// Blocks until this part's deadline, so entries behind it wait as well.
						while(objPart.nSessionTime > System.currentTimeMillis())
							Thread.sleep(50);

						ArrayList list = null;
						synchronized(m_Handler)
						{
							// The first dequeued part of a session whose deadline passes removes
							// the whole session. Entries for its other parts then find nothing.
							list = m_Handler.hUDHTable.remove(objPart.strKey);
						}
						// The list is null when the session already completed or already expired.
						if( list != null )
							addExpiryMsgToPullQ(list);

						System.out.println("MultipartHandler  : Removing Life "+objPart.nLife+",QSize : "+ m_Handler.QUdhList.size()+ ", UDHSession size :"+m_Handler.hUDHTable.size());
					}
					Thread.sleep(1000);
				}
				catch(Exception ex)
				{
					// The loop keeps running after any exception.
					System.out.println("MultipartHandler session Validation failed :  Ex: "+ex.toString());
				}
				
			}
		}
	}
	private synchronized void addExpiryMsgToPullQ( ArrayList list)
	{
		try
		{
			MultipartHandler msg    = (MultipartHandler) list.get(0);
			// iLength is the total part count, stored as iLen+1 in getData.
			int  nLen =  msg.iLength;
			DeliverMessage objDlvMsg = msg.objMsg;
			StringBuilder builder = new StringBuilder();
			for(int i=1;i <= nLen;i++)
				builder.append("_UDH"+i+"_");
			String strMessage = builder.toString();

			for(int i=0;i< list.size();i++)
			{
				msg = (MultipartHandler) list.get(i);
				int nPart = msg.iUDHno;
				strMessage = strMessage.replace("_UDH"+nPart+"_",msg.strMsg);
			}

			if(strMessage.indexOf("_UDH") != -1)
				for(int i=1;i <= nLen;i++)
					strMessage = strMessage.replace("_UDH"+i+"_"," *text missing* ");

			m_logger.logMessage(8, "[MULPART-EXPIRY] "+objDlvMsg.getTID()+"| "+strMessage);
			// The joined text is sent as the first stored part's DeliverMessage.
			ShortMessage objSMS = objDlvMsg.getShortMessage();
			objSMS.setMessage(strMessage);
			logger4jDebug(objDlvMsg.getTID()+"|ESME "+objDlvMsg.getESMEId()+"|Session Expired |"+strMessage);
			ESMEInfo info = m_ESMEManager.getESMEInfo(objDlvMsg.getESMEId());

			// The ESME is looked up among active ESMEs first, then stopped ones. If neither has
			// it, a cancel is logged and nothing is queued.
			if(info == null)
			{
				info = m_ESMEManager.getStoppedESMEInfo(objDlvMsg.getESMEId());
				if(info == null)
				{
					m_logger.logDeliverCancel(objDlvMsg,"ESMEInfo not available.ESME Doesnot Exist/Disabled. ESME Id : "+ objDlvMsg.getESMEId(),"HTTP","-1");
					return;
				}
				m_logger.print("Processing Message for Stopped ESME : "+objDlvMsg.getESMEId());
			}

			// Write into PullQueue  
			addToPullQueue(info,objDlvMsg)	;		

		}catch(Exception e)
		{
			e.printStackTrace();
			m_logger.logMessage(1, "failed forming Expiry multipart sesions Ex : "+e.toString());
		}
	}
	/**
	 * Returns QManager.insert's result, or 206 when the queue can't be initialized, MQ is
	 * disabled, or an exception occurs.
	 */
	private synchronized int addToPullQueue(ESMEInfo info,DeliverMessage msg)
	{
		try
		{
			if(bMQEnableFlag)
			{		
				// The ESME's pull queue is initialized on first use in SEND_MODE.
				if(objQManager.isQinitialized(info.getPullQ()) == false)
				{
					if( objQManager.initializeQueue(info.getPullQ(),QManager.SEND_MODE,1000) == false)
					{
						m_logger.logMessage(1, "QManager Q initalization failed :"+info.getPullQ()+"|TransId :"+msg.getTID());
						System.out.println("QManager Q initalization failed :"+info.getPullQ());
						return  206;
					}
				}
				return objQManager.insert( info.getPullQ(),msg);
			}
			else
			{
				m_logger.logDeliverCancel(msg,"addToPullQueue failed DB PullQueues not enabled","HTTP","-1");
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			m_logger.logDeliverCancel(msg,"addToPullQueue failed Ex :"+ex.toString(),"","-1");
		}
		return 206;
	}
}
