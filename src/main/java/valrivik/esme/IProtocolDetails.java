package valrivik.esme;

import java.sql.ResultSet;

/**
 * Contract for records that load from a result set, accept values by field name and serialize
 * themselves to XML.
 */
public interface IProtocolDetails
{
	/**
	 * Sets the field value
	 * @param qName Field name
	 * @param strValue Field value
	 * @return true if success else false
	 */
	public boolean setValue ( String qName, String strValue );
	/**
	 * Converts object to XML
	 * @return XML string for the object
	 */
	public String toXML ();
	/**
	 * Sets all values from record set
	 * @param rs Record set
	 * @return true if success else false
	 */
	public boolean setValues ( ResultSet rs );
	
	/***
	 * to return Table_name
	 * @return name of the table
	 */
	public String getTableName();
}
