/*
 * Holds one rules-process record as plain fields and converts it to and from XML. Callers fill it
 * one element at a time through setValue, keyed by element name, and read it back as a
 * rulesprocess element through toXML. Unlike RulesProcessInfo, it has no method that reads a
 * database row.
 */
package valrivik.esme;

import messaging.common.GWUtil;

public class RulesProcess
{
	private int pid;
	private int serviceid;
	private String handlerName;
	private String processId;
	private String processName;
	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getServiceid() {
		return serviceid;
	}

	public void setServiceid(int serviceid) {
		this.serviceid = serviceid;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handler_name) {
		this.handlerName = handler_name;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessPackage() {
		return processPackage;
	}

	public void setProcessPackage(String processPackage) {
		this.processPackage = processPackage;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getProcessVersion() {
		return processVersion;
	}

	public void setProcessVersion(String processVersion) {
		this.processVersion = processVersion;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	private String processPackage;
	private String processType;
	private String processVersion;
	private String createdOn;
	
	
	
	
	/**
	 * Builds a fresh StringBuffer on each call, with one child per field in a fixed order. The tag
	 * names match those setValue accepts, except createdon, for which no element is written.
	 */
	public String toXML ()
	{
		StringBuffer buf = new StringBuffer ();
		
		buf.append ( "<rulesprocess>\r\n" );
		
		// Int fields (service and pid) go through the int form of addXMLTag. The other fields pass
		// strings, which stay null until they are set.
		GWUtil.addXMLTag ( buf, "service", getServiceid() );
		GWUtil.addXMLTag ( buf, "handler", getHandlerName() );
		GWUtil.addXMLTag ( buf, "processid", getProcessId() );
		GWUtil.addXMLTag ( buf, "processname",  getProcessName() );
		GWUtil.addXMLTag ( buf, "package",  getProcessPackage() );
		GWUtil.addXMLTag ( buf, "pid",   getPid() );
		GWUtil.addXMLTag ( buf, "type",  getProcessType() );
		GWUtil.addXMLTag ( buf, "version",  getProcessVersion() );
	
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
		
		// A null qName throws NullPointerException at the first equalsIgnoreCase; the catch below
		// reports it as false.
		try
		{
			if ( qName.equalsIgnoreCase ( "service" ) )
			{
				// The text is converted by GWUtil.intVal with 0 as its second argument; pid is
				// handled the same way.
				setServiceid( GWUtil.intVal ( strValue, 0 ) );
			}
			else if ( qName.equalsIgnoreCase ( "handler" ) ) {
				setHandlerName ( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "pid" ) ) {
				setPid ( GWUtil.intVal ( strValue, 0 ) );
			}
			else if ( qName.equalsIgnoreCase ( "processid" ) ) {
				setProcessId ( strValue );
			}	
			else if ( qName.equalsIgnoreCase ( "processname" ) ) {
				setProcessName ( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "package" ) ) {
				setProcessPackage ( strValue );
			}	
			else if ( qName.equalsIgnoreCase ( "type" ) ) {
				setProcessType ( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "version" ) ) {
				setProcessVersion ( strValue );
			}
			else if ( qName.equalsIgnoreCase ( "createdon" ) ) {
				setCreatedOn ( strValue );
			}

			// Names that match no branch fall through and still return true, leaving every field
			// unchanged. Matching ignores case, so "SERVICE" and "service" set the same field.
			return true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace ();
			return false;
		}
	}
}
