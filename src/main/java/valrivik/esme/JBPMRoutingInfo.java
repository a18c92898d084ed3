package valrivik.esme;

import java.net.URLEncoder;
import java.sql.ResultSet;

import messaging.common.GWUtil;

/**
 * JBPMRoutingInfo Class represents the records of table <b>jbpm_routing</b>/
 * <b>gateway_config database</b>
 * @see valrivik.esme.JBPMRoutingManager  
 */
public class JBPMRoutingInfo
{
	private String service;
	private int channel;
	private int status;
	private String shortcode;
	private String keyword;
	private String handler;
	private String process;
	private String xparam;
	/**
	 * Used until a row or setter replaces it; setValues stores "" rather than this value when the
	 * column is null.
	 */
	private String updatedOn="0000-00-00 00:00:00";

	/**
	 * To get handler name
	 * @return handler name
	 */
	public String getHandler() {
		return handler;
	}

	/**
	 * To set handlername
	 * @param handler
	 */
	public void setHandler(String handler) {
		this.handler = handler;
	}

	/**
	 * To get keyword
	 * @return keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * to set keyword
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * To get shortcode field
	 * @return shortcode
	 */
	public String getShortcode() {
		return shortcode;
	}

	/**
	 * To set shortcode
	 * @param shortcode
	 */
	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	/**
	 * to get extraparam 
	 * @return extraparam
	 */
	public String getXparam() {
		return xparam;
	}

	/**
	 * To set extraparam 
	 * @param xparam
	 */
	public void setXparam(String xparam) {
		this.xparam = xparam;
	}

	/**
	 * To get last update time
	 * @return last update time
	 */
	public String getUpdatedOn() {
		return updatedOn;
	}

	/**
	 * To set last update time
	 * @param updatedOn
	 */
	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	/**
	 * To get Channel code
	 * @return channel code
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * To set Channel code
	 * @param channel
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * To get service name
	 * @return service name
	 */
	public String getService() {
		return service;
	}

	/**
	 * To set service name
	 * @param service
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * To get Rule Status
	 * @return status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 
	 * To set Rule status
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}


	/**
	 * Sets all values from record set
	 * @param res Record set of table 'jbpm_routing'
	 * @return true if success else false
	 */
	public boolean setValues ( ResultSet res )
	{
		try {
			// Null columns become "" and strings are trimmed, so after a successful load the
			// string getters never return null.
			setService( res.getString ( "service" ) == null ? "" : res.getString ( "service" ).trim() );
			setChannel( res.getInt ( "channel" ));
			setStatus(  res.getInt ( "status" ));
			setShortcode( res.getString ( "short_code" ) == null ? "" : res.getString ( "short_code" ).trim() );
			// The keyword is kept URL-encoded as UTF-8, e.g. "hi there" becomes "hi+there";
			// JBPMRoutingManager decodes it again before binding it in SQL.
			setKeyword( res.getString ( "keyword" ) == null ? "" : URLEncoder.encode(res.getString ( "keyword" ).trim() , "UTF-8"));
			
			setHandler( res.getString ( "handler_name" ) == null ? "" :res.getString ( "handler_name" ).trim()); 
			setXparam(  res.getString ( "extraparam" ) == null ? "" :res.getString ( "extraparam" ).trim());
			setProcess(  res.getString ( "process_id" ) == null ? ""  :res.getString ( "process_id" ).trim());
			setUpdatedOn( res.getString ( "updated_on" ) == null ? "" : res.getString ( "updated_on" ).trim());
			return true;
		}
		catch ( Exception ex ) {
			// Any failure, including a missing column, returns false and leaves the fields read so
			// far in place.
			ex.printStackTrace ();
			return false;
		}
	}
	/**
	 * Converts object to XML
	 * @return XML string for the object
	 */
	public String toXML ()
	{
		StringBuffer buf = new StringBuffer ();
		
		// Tag names written here are the ones setValue accepts, so the XML can be read back field
		// by field.
		buf.append ( "<jbpmrouting>\r\n" );
		
		GWUtil.addXMLTag ( buf, "service", getService() );
		GWUtil.addXMLTag ( buf, "channel", getChannel() );
		GWUtil.addXMLTag ( buf, "status", getStatus() );
		GWUtil.addXMLTag ( buf, "shortcode", getShortcode() );
		GWUtil.addXMLTag ( buf, "keyword", getKeyword() );
		
		GWUtil.addXMLTag ( buf, "handler",  getHandler() );
		GWUtil.addXMLTag ( buf, "process",  getProcess() );
		GWUtil.addXMLTag ( buf, "xparam",   getXparam() );
		
		GWUtil.addXMLTag ( buf, "updatedon", getUpdatedOn(), "0000-00-00 00:00:00");
		
			
		buf.append ( "</jbpmrouting>" );
		
		return buf.toString ();
	}
	
	/**
	 * Sets the field value
	 * @param qName Field name
	 * @param strValue Field value
	 * @return true if success else false
	 */
	public boolean setValue ( String qName, String strValue )
	{
		
		try
		{
			// Names match case-insensitively; an unknown name changes nothing and still returns
			// true, while a null name throws into the catch and returns false.
			if ( qName.equalsIgnoreCase ( "service" ) )
			{
				setService( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "channel" ) )
			{
				// 0 is passed to intVal as the default for channel and status.
				setChannel( GWUtil.intVal ( strValue, 0 ) );
			}
			else if ( qName.equalsIgnoreCase ( "status" ) )
			{
				setStatus( GWUtil.intVal ( strValue, 0 ));
			}
			else if ( qName.equalsIgnoreCase ( "shortcode" ) )
			{
				setShortcode( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "keyword" ) )
			{
				// Stored as given, without the URL encoding that setValues applies.
				setKeyword( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "handler" ) )
			{
				setHandler( strValue );
			}
			
			else if ( qName.equalsIgnoreCase ( "process" ) )
			{
				setProcess( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "xparam" ) )
			{
				setXparam( strValue );
			}			
			else if ( qName.equalsIgnoreCase ( "updatedon" ) )
			{
				setUpdatedOn( strValue );
			}
			
		
			return true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace ();
			return false;
		}
	}
}
