/*
 * Exposes operator administration as XML strings and integer status codes through one lazily built
 * instance. getInstance loads properties from ConfigLoaderWS and builds the shared static
 * OperatorManager before it publishes the instance, so every other method depends on a successful
 * getInstance call first. Single-record writes parse the incoming XML with GWUtil and go ahead
 * only when exactly one operator results.
 */
package valrivik.ws;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.GWUtil;
import messaging.network.Operator;
import messaging.network.OperatorManager;

public class OperatorWS 
{
	static OperatorManager m_Manager=null;
	static OperatorWS m_objWS=null;

	private OperatorWS()
	{
	}
	/**
	 * Synchronized so that concurrent first calls create only one manager. A null properties
	 * object or any exception returns null and leaves m_objWS unset, so the next call tries again.
	 */
	public static synchronized OperatorWS getInstance()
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

			m_Manager=OperatorManager.createInstance(props);
			m_objWS=new OperatorWS();
			return m_objWS;
		}
		catch(Exception e)
		{
		}
		return null;
	}
	public String getOperators(String strOperators,int nMaxRecords)
	{
		Operator oprt[]=m_Manager.getOperatorsInfo(strOperators,nMaxRecords);
		// A null or empty result is reported as null, never as an empty operators element.
		if(oprt==null || oprt.length<=0)
		return null;
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<oprt.length;i++)
		{
			buf.append(oprt[i].toXML());
		}
		return "<xml><operators>\r\n"+buf.toString()+"</operators></xml>";
	}
	public int addOperatorInfo(String strOperInfoXML)
	{
		if(strOperInfoXML!=null && strOperInfoXML.length()>0)
		{
			Operator objOpr[]=GWUtil.getOperators(strOperInfoXML);
			// Zero or several parsed operators fall through to 100, the same code that blank input
			// gets.
			if(objOpr!=null && objOpr.length==1)
			{
				return m_Manager.addOperatorInfo(objOpr[0]);
			}
		}
		return 100;
	}
	public int updateOperatorInfo(String strOperInfoXML)
	{
		if(strOperInfoXML!=null && strOperInfoXML.length()>0)
		{
			Operator objOpr[]=GWUtil.getOperators(strOperInfoXML);
			if(objOpr!=null && objOpr.length==1)
			{
				return m_Manager.updateOperatorInfo(objOpr[0]);
			}
		}
		return 100;

	}
	public int deleteOperatorInfo(String strOperName)
	{
		// A blank name is rejected with 100 before the manager is asked.
		if(strOperName==null || strOperName.length()<=0)
		return 100;

		return m_Manager.deleteOperatorInfo(strOperName);
	}
	public String[] getOperatorIDs(String strOperAllowed){
		return m_Manager.getOperatorIDs(strOperAllowed);
	}
	
	 public String[] getOperators(String strOperAllowed)
	    {
	        return m_Manager.getOperators(strOperAllowed);
	     
	    }

    public ArrayList getOperatorsList(String condition)
    {
    	
    	return m_Manager.getOperatorsList(condition);
     
    }

}
