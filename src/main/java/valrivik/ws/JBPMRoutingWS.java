package valrivik.ws;

import java.util.Properties;

import valrivik.esme.JBPMRoutingInfo;
import valrivik.esme.JBPMRoutingManager;

/**
 * Singleton front for JBPMRoutingManager. Routings are addressed by shortcode and keyword.
 */
public class JBPMRoutingWS
{
	static JBPMRoutingManager		m_Manager = null;
	static JBPMRoutingWS 	m_objWS = null;

	private JBPMRoutingWS()
	{
	}

	public static synchronized JBPMRoutingWS getInstance()
	{
		if(m_objWS == null)
		{
			try
			{
				Properties props = ConfigLoaderWS.getInstance().getProperties();
				if(props == null)
				{
					return null;
				}

				m_Manager = JBPMRoutingManager.createInstance(props);
				if(m_Manager == null)
				{
					return null;
				}
				m_objWS = new JBPMRoutingWS();

			}
			catch(Exception e)
			{
				return null;
			}
		}
		return m_objWS;
	}

	/**
	 * This method returns the JBPM routings of the given service as XML
	 */
	public String getRoutings(String strServiceId)
	{
		JBPMRoutingInfo[]	routings = m_Manager.getRoutings(strServiceId);
		if(routings != null && routings.length > 0)
		{
			StringBuilder 		buf = new StringBuilder();
			for(int i=0;i<routings.length;i++)
			{
				buf.append(routings[i].toXML());
			}

			return "<xml><jbpmroutings>\r\n" + buf.toString() +"</jbpmroutings></xml>";
		}
		return null;
	}

	/**
	 * This method returns the JBPM routing of the given shortcode and keyword as XML
	 */
	public String getRoutingInfo(String strShortcode, String strKeyword)
	{
		// A single routing is wrapped in the same <jbpmroutings> envelope as getRoutings, so
		// callers parse one format.
		JBPMRoutingInfo 		routing = m_Manager.getRoutingInfo(strShortcode, strKeyword);
		if(routing == null)
		{
			return null;
		}
		StringBuilder 		buf = new StringBuilder();
		buf.append(routing.toXML());

		return "<xml><jbpmroutings>\r\n" + buf.toString() +"</jbpmroutings></xml>";
	}

	/**
	 * This method is used for adding the JBPM routing given as XML
	 */
	public int addRoutingInfo(String strXML)
	{
		// Exactly one routing must parse from the XML; anything else, including null or empty
		// input, gives 100.
		if(strXML !=null && strXML.length()>0)
		{
			JBPMRoutingInfo[]	objRouting = m_Manager.getJBPMRouting(strXML);
			if(objRouting != null && objRouting.length == 1)
			{
				return m_Manager.addRoutingInfo(objRouting[0]);
			}
		}
		return 100;
	}

	/**
	 * This method is used for updating the JBPM routing given as XML
	 */
	public int updateRoutingInfo(String strXML)
	{
		if(strXML !=null && strXML.length()>0)
		{
			JBPMRoutingInfo[]	objRouting = m_Manager.getJBPMRouting(strXML);
			if(objRouting != null && objRouting.length == 1)
			{
				return m_Manager.updateRoutingInfo(objRouting[0]);
			}
		}
		return 100;
	}


	public int deleteRoutingInfo(String strShortcode, String strKeyword)
	{
		return m_Manager.deleteRoutingInfo(strShortcode, strKeyword);
	}

	public JBPMRoutingInfo[] getRouting(String strXML)
	{
		// Returns all parsed routings without the one-routing rule of add and update. Null or
		// empty input gives null.
		if(strXML !=null && strXML.length()>0)
		{
			return m_Manager.getJBPMRouting(strXML);
		}
		return null;
	}


}
