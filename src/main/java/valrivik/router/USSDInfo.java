/*
 * Holds operator id, short code and app id as strings that start empty, plus created and updated
 * times set from GWUtil.now(true) at construction, all replaceable through setters.
 */
package valrivik.router;

import messaging.common.GWUtil;

public class USSDInfo
{
	private String m_strOperatorId 	= "";
	
	private String m_strShortCode	= "";
	
	private	String m_strAppId 		= "";
	
	/**
	 * Each instance stamps both times when it is built; the two calls run separately, so the
	 * values can differ if the clock moves between them.
	 */
	private String m_strCreated_on	= GWUtil.now(true);
	
	private String m_strUpdated_on	= GWUtil.now(true);

	public String getOperatorId() 
	{
		return m_strOperatorId;
	}

	public void setOperatorId(String OperatorId) 
	{
		this.m_strOperatorId = OperatorId;
	}

	public String getAppId() 
	{
		return m_strAppId;
	}

	public void setAppId(String AppId) 
	{
		this.m_strAppId = AppId;
	}

	public String getShortCode() 
	{
		return m_strShortCode;
	}

	public void setShortCode(String strShortCode) 
	{
		this.m_strShortCode = strShortCode;
	}

	public String getCreatedOn() 
	{
		return m_strCreated_on;
	}

	public void setCreatedOn(String created_on) 
	{
		this.m_strCreated_on = created_on;
	}
	
	public String getUpdatedOn() 
	{
		return m_strUpdated_on;
	}

	public void setUpdatedOn(String updated_on) 
	{
		this.m_strUpdated_on = updated_on;
	}

}
