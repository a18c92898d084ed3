/*
 * Holds a handler name, a location and a last-update time. setValues fills it from a database row,
 * setValue fills it from one named XML element at a time, and toXML writes it back as a
 * rulesprocess element.
 */
package valrivik.esme;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

public class RulesProcessInfo
{
	private String handler;
	
	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	private String location;
	
	/**
	 * Starts as the zero timestamp, and toXML passes that same string to addXMLTag for updatedon.
	 * When the column is null, setValues stores an empty string, not this value.
	 */
	private String updatedOn="0000-00-00 00:00:00";
	
	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * Reads the current row, so the caller must already have moved res onto it with next(). Null
	 * columns become empty strings; other values are trimmed.
	 */
	public boolean setValues ( ResultSet res )
	{
		try {
			setHandler( res.getString ( "handler_name" ) == null ? "" :res.getString ( "handler_name" ).trim()); 
			setLocation(  res.getString ( "location" ) == null ? ""  :res.getString ( "location" ).trim());
			setUpdatedOn( res.getString ( "updated_on" ) == null ? "" : res.getString ( "updated_on" ).trim());
			return true;
		}
		catch ( SQLException ex )
		{
			ex.printStackTrace ();
			return false;
		}
	}

	public String toXML ()
	{
		StringBuffer buf = new StringBuffer ();
		
		buf.append ( "<rulesprocess>\r\n" );
		
		GWUtil.addXMLTag ( buf, "handler", getHandler() );
		GWUtil.addXMLTag ( buf, "location",  getLocation() );
		GWUtil.addXMLTag ( buf, "updatedon", getUpdatedOn(), "0000-00-00 00:00:00");
	
		buf.append ( "</rulesprocess>" );
		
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
			// Unknown names are ignored and still return true; a null qName is caught as an
			// exception and returns false.
			if ( qName.equalsIgnoreCase ( "handler" ) )
			{
				setHandler( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "location" ) )
			{
				setLocation( strValue );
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
