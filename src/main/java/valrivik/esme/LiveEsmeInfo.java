package valrivik.esme;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

/**
 * This class holds the live status of an Esme instance.
 *
 */
public class LiveEsmeInfo {
    
	/**
	 * Id of the Esme.
	 */
    public int m_esmeid = 0;
    /**
     * Session id of esme
     */
    public int m_sessionid = 0;
    /**
     * Shortcode handled.
     */
    public String  m_shortcode = "";
    /**
     * Mode of binding (Transmitter, reciever, transreceiver)
     */
    public int      m_bindmode = 0;
    /**
     * Status.
     */
    public int     m_status = 0;
    /**
     * Inwaitq length.
     */
    public long      m_inq = 0;
    /**
    * Outwaitq length.
    */
    public long m_outq = 0;
    /**
     * Number of MO
     */
    public long m_mo =0;
    /**
     * Number of MT
     */
    public long m_mt=0;
    /**
     * Time of last mo packet	
     */	
    public String m_lastMO="";
    /**
     * Time of last mt packet
     */
    public String m_lastMT = "";
    /**
     * Max reached flag
     */
    public boolean m_max= false;
    /**
     * uptime
     */
    public String m_uptime="";
    /**
     * starttime
     */
    public String m_starttime="";
    /**
     * Disconnections
     */
    public int m_disconnect = 0;
    /**
     * Last update time.
     */
    public String m_updated_on = "";
    
    /**
     * Instance of esme running.
     */
    public int     m_instance = 0;
    
    /**
     * Sets all values from record set
     * @param rs Record set
     * @return true if success else false
     */
    public boolean setValues ( ResultSet rs )
    {
    	// Fields are assigned in order, so on failure those before the failing column are already
    	// overwritten.
    	try {
    		this.m_esmeid 	= rs.getInt ( "esme_id" );
    		this.m_sessionid = rs.getInt ( "session_id" );
    		this.m_status 	   = rs.getInt ( "status" );
    		// short_code, up_time, start_time and updated_on are copied as returned, without null
    		// guard or trim, so they may be null.
    		this.m_shortcode    = rs.getString( "short_code" );
    		this.m_bindmode      = rs.getInt ( "bind_mode");

    		// Counters are read as text: null becomes 0 and the value is trimmed; non-numeric text
    		// throws NumberFormatException, which the SQLException catch below does not handle, so
    		// it reaches the caller.
    		this.m_inq	       = Long.parseLong( rs.getString ( "inq" ) == null ? "0" : rs.getString ( "inq" ).trim() );
    		this.m_outq       = Long.parseLong( rs.getString ( "outq" ) == null ? "0" : rs.getString ( "outq" ).trim() );
    		this.m_mo         = Long.parseLong( rs.getString ( "mo" ) == null ? "0" : rs.getString ( "mo" ).trim() );
    		this.m_mt         = Long.parseLong( rs.getString ( "mt" ) == null ? "0" : rs.getString ( "mt" ).trim() );
    		this.m_lastMO	   = rs.getString ( "last_mo" ) == null ? "" : rs.getString ( "last_mo" ).trim();
    		this.m_lastMT	   = rs.getString ( "last_mt" ) == null ? "" : rs.getString ( "last_mt" ).trim();   
    		// True only when the column holds exactly 1; any other value, including SQL NULL read
    		// as 0, gives false.
    		this.m_max		   = rs.getInt ( "max_reached" ) == 1;
    		this.m_uptime		= rs.getString( "up_time" );
    		this.m_starttime	 = rs.getString( "start_time" );
    		this.m_disconnect	   = rs.getInt ( "disconnects" );
    		
    		this.m_updated_on	 = rs.getString( "updated_on" );
    		this.m_instance      =  rs.getInt ( "instance");
    		return true;
    	}
    	catch ( SQLException ex ) {
    		ex.printStackTrace ();
    		return false;
    	}
    } 
    
    /**
     * This function returns esme info in XML form
     * @return xml
     */
    public String toXML ( )
    {		
    	StringBuffer buf = new StringBuffer ();

    	try
    	{

    		buf.append ( "<esme>\r\n" );
    		
    		GWUtil.addXMLTag ( buf, "id"	, m_esmeid );
    		GWUtil.addXMLTag ( buf, "session-id", m_sessionid );
    		GWUtil.addXMLTag ( buf, "short-code",m_shortcode );
    		GWUtil.addXMLTag ( buf, "bind-mode"	, m_bindmode );
    		GWUtil.addXMLTag ( buf, "status"		, m_status );
    		// Long counters are turned into text before tagging; max-reached is written as "true"
    		// or "false".
    		GWUtil.addXMLTag ( buf, "inq"	, "" + m_inq);
    		GWUtil.addXMLTag ( buf, "outq"		, "" + m_outq );
    		GWUtil.addXMLTag ( buf, "mo"		, "" + m_mo  );
    		GWUtil.addXMLTag ( buf, "mt"	, "" + m_mt  );
    		GWUtil.addXMLTag ( buf, "last-mo"	, m_lastMO );
    		GWUtil.addXMLTag ( buf, "last-mt"	, m_lastMT );
    		GWUtil.addXMLTag ( buf, "max-reached",  m_max  + ""  );		
    		GWUtil.addXMLTag ( buf, "up-time"	    , m_uptime   );
    		GWUtil.addXMLTag ( buf, "start-time"	, m_starttime  );
    		GWUtil.addXMLTag ( buf, "disconnects"	, m_disconnect);
    		GWUtil.addXMLTag ( buf, "updated-on"	,(m_updated_on) );
    		GWUtil.addXMLTag ( buf, "instance"	,m_instance );
    		
    		buf.append ( "</esme>" );
    	}
    	catch(Exception ex)
    	{	
    	}
    	// Any exception above is swallowed, so the result may stop partway, without the closing
    	// esme tag.
    	return buf.toString (); 
    }
}
