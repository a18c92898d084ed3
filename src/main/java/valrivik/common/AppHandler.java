/*
 * Holds one application handler's description, date-time, handler class name and channel, filled
 * one field at a time by name through setValue.
 */
package valrivik.common;

import messaging.common.GWUtil;

public class AppHandler {
	
	private String m_strDescription;
	/**
	 * Kept as the raw text supplied and never parsed here.
	 */
	private String m_strDateTime;
	private String m_strHandlerClass;
	private int m_nChannel;

	public String getDescription() {
		return m_strDescription;
	}





	public void setDescription(String strDescription) {
		this.m_strDescription = strDescription;
	}





	public String getDateTime() {
		return m_strDateTime;
	}





	public void setDateTime(String strDateTime) {
		this.m_strDateTime = strDateTime;
	}





	public String getHandlerClass() {
		return m_strHandlerClass;
	}





	public void setHandlerClass(String strHandlerClass) {
		this.m_strHandlerClass = strHandlerClass;
	}

	

	public int getChannel() {
		return m_nChannel;
	}





	public void setChannel(int channel) {
		this.m_nChannel = channel;
	}
 



	/**
	 * Names are matched ignoring case. Any unrecognised name is skipped and still returns true,
	 * and a null name throws NullPointerException.
	 */
	public boolean setValue(String qName, String strValue) {
		
		if (qName.equalsIgnoreCase("class"))
		{
			setHandlerClass(strValue);
		}		
				
		else if (qName.equalsIgnoreCase("description"))
		{
			// The text is HTML-decoded before storing.
			setDescription(GWUtil.htmlDecode(strValue));
		}
		else if (qName.equalsIgnoreCase("datetime"))
		{
			setDateTime(strValue);
		}
		
		else if (qName.equalsIgnoreCase("channel"))
		{
			// GWUtil.intVal converts the text, with 0 as its second argument.
			setChannel(GWUtil.intVal(strValue, 0));
		}
		
		

				
		return true;
	}
	
	
	
}
