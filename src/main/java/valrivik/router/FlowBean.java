/*
 * Holds one call flow's id, service id, name and data, filled from the current ResultSet row by
 * setValues and read back through the getters.
 */
package valrivik.router;

import java.sql.ResultSet;

/**
 * A call flow as the router reads it: one row of the callflow table.
 */
public class FlowBean
{
	private int m_nFlowId			= 0;

	private String m_strServiceId	= "";

	private String m_strFlowName	= "";

	private String m_strFlowData	= "";

	public FlowBean()
	{
	}

	public int getFlowId()
	{
		return m_nFlowId;
	}

	public String getServiceId()
	{
		return m_strServiceId;
	}

	public String getFlowName()
	{
		return m_strFlowName;
	}

	public String getFlowData()
	{
		return m_strFlowData;
	}

	/**
	 * Columns are read in order, so a failure on a later one leaves the earlier fields already
	 * changed; the trace is printed and false returned.
	 */
	public boolean setValues(ResultSet rs)
	{
		try
		{
			m_nFlowId = rs.getInt("flow_id");
			m_strServiceId = rs.getString("service_id");
			m_strFlowName = rs.getString("flow_name");
			m_strFlowData = rs.getString("flow_data");
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
}
