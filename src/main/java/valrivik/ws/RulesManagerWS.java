/*
 * Exposes rules-process configuration from one RulesProcessManager, as XML under a rulesprocesses
 * element for reads and as integer codes for writes. getInstance also rejects a null manager from
 * createInstance before it publishes the instance. Single-record writes go through the static
 * RulesProcessManager.getRules parser and need exactly one parsed entry, otherwise they return
 * 100. addProcessInfo instead accepts any number of process entries.
 */
package valrivik.ws;

import java.util.Properties;

import valrivik.esme.RulesProcess;
import valrivik.esme.RulesProcessInfo;
import valrivik.esme.RulesProcessManager;

public class RulesManagerWS 
{
	static RulesProcessManager m_Manager=null;
	static RulesManagerWS m_objWS=null;

	private RulesManagerWS()
	{
	}
	/**
	 * Null properties, a null manager or an exception return null and leave m_objWS null, so a
	 * later call retries.
	 */
	public static synchronized RulesManagerWS getInstance()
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

			m_Manager=RulesProcessManager.createInstance(props);
			if(m_Manager==null)
			return null;
			m_objWS=new RulesManagerWS();
			return m_objWS;
		}
		catch(Exception e)
		{
		}
		return null;
	}
	public String getRulesProcessInfo()
	{
		RulesProcessInfo rulesInfo[]=m_Manager.getRulesProcessInfo();
		// When there are no rules, the result is null, not an empty element.
		if(rulesInfo==null || rulesInfo.length <= 0)
		    return null;
		StringBuilder buf=new StringBuilder();
		for(int i=0;i<rulesInfo.length;i++)
		{
			buf.append(rulesInfo[i].toXML());
		}
		return "<xml><rulesprocesses>\r\n"+buf.toString()+"</rulesprocesses></xml>";
	}
	public String getProcessInfo(String strHandler)
	{
		// The lookup result is used directly, so the handler must resolve to a record.
		RulesProcessInfo info=m_Manager.getProcessInfo(strHandler);
		StringBuilder buf=new StringBuilder();
		buf.append(info.toXML());
		return "<xml><rulesprocesses>\r\n"+buf.toString()+"</rulesprocesses></xml>";
	}
	public int addRuleInfo(String strXML)
	{
		if(strXML!=null && strXML.length()>0)
		{
			RulesProcessInfo objRules[]=RulesProcessManager.getRules(strXML);
			if(objRules!=null && objRules.length==1)
			{
				return m_Manager.addProcessInfo(objRules[0]);
			}
		}
		return 100;
	}
	public int addProcessInfo(String strXML)
	{ //Parses the process entries from the XML and adds each one
		try
		{
		    // Blank input, a null parse or an empty array skip the loop and still return 0. The
		    // return values of addInfo are not inspected; only an exception turns the result into
		    // 100.
		    if(strXML!=null && strXML.length()>0)
		    {
			RulesProcess objProcess[] = RulesProcessManager.getProcess(strXML);
			if(objProcess!=null && objProcess.length > 0)
			{
			    for(int i = 0; i < objProcess.length; i++){
				m_Manager.addInfo(objProcess[i]);
			    }
			}
		    }
		}
		catch (Exception e)
		{
		    return 100;
		}
		return 0;
	}
	public int updateProcessInfo(String strXML)
	{
		if(strXML!=null && strXML.length()>0)
		{
			RulesProcessInfo objRules[]=RulesProcessManager.getRules(strXML);
			if(objRules!=null && objRules.length==1)
			{
				return m_Manager.updateProcessInfo(objRules[0]);
			}
		}
		return 100;
	}
	public int deleteProcessInfo(String strHandler)
	{
		return m_Manager.deleteProcessInfo(strHandler);
	}
	public String[] getHandlers()
	{
		return m_Manager.getHandlers();
	}
	public String[] getProcesses()
	{
		return m_Manager.getProcesses();
	}
	public RulesProcessInfo[] getRules(String strXML)
	{
		// Blank input returns null without invoking the parser.
		if(strXML!=null && strXML.length()>0){
                        return RulesProcessManager.getRules(strXML);
                }
		return null;
	}

}
