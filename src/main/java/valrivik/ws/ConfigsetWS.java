/*
 * Gives web-service callers one shared ConfigsetManager, made on the first getInstance call from
 * the ConfigLoaderWS properties. Writes accept only XML that parses to exactly one Configset. A
 * list read comes back as one config-sets XML string. Delete keys on the parameter name alone.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.manager.Configset;
import messaging.manager.ConfigsetManager;

public class ConfigsetWS
{
	
	static ConfigsetManager m_Manager	= null;
	static ConfigsetWS	m_objWS			= null;
	
	private ConfigsetWS(){
	}
	
	public static synchronized ConfigsetWS getInstance()
	{
		{
			if (m_objWS == null)
			{
				try {
					// A null loader makes this call throw; the catch returns null, and a later
					// call retries.
					Properties props = ConfigLoaderWS.getInstance().getProperties();
					if (props == null)
						return null;
     				/** Initialize required manager */
					 m_Manager				= ConfigsetManager.createInstance(props);
					m_objWS = new ConfigsetWS();
				} catch (Exception e) {
					return null;
				}
			}
		}
		return m_objWS;
	}

	public int deleteConfigset(String strParamName)
	{
		if(strParamName != null && strParamName.length() > 0)
		{
			return m_Manager.deleteConfigset(strParamName);
		}		
		return 100;
	}
	
	public int addConfigset( String strXML )
	{
		if(strXML != null && strXML.length() > 0)
		{
			Configset[] list = XMLUtil.getConfigset(strXML);

			// Zero or several parsed records are refused with 100, the same code used for empty
			// input.
			if(list != null && list.length == 1)
			{
				return m_Manager.addConfigset(list[0]);
			}
		}

		return 100;
	}

	public int updateConfigSet( String strXML )
	{
		if(strXML != null && strXML.length() > 0)
		{
			Configset[] list = XMLUtil.getConfigset(strXML);
			if(list != null && list.length == 1)
			{
				return m_Manager.updateConfigset(list[0]);
			}
		}

		return 100;
		
	}
	
	public String getConfigsetXML( String strCnd, int nMaxRecords )
	{
		// strCnd goes to the manager unchanged; null comes back when no records are returned.
		Configset[] set = m_Manager.getConfigsetList(strCnd, nMaxRecords);

		if(set != null && set.length > 0)
		{
			StringBuffer buf = new StringBuffer();

			for(int i=0; i<set.length; ++i)
			{
				buf.append(set[i].toXML());
			}
			
			return ("<xml><config-sets>" + buf.toString() + "</config-sets></xml>");
		}
		
		return null;
	}
}
