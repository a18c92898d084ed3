package valrivik.esme;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.xml.JBPMRoutingHandler;

/**
 * JBPMRoutingManager Class provides Data Abstraction to the Table
 * <b>gateway_config Database</b>. All JDBC calls to table <b>jbpm_routing</b>
 * happens through this class.
 * @see valrivik.esme.JBPMRoutingInfo  
 * @see valrivik.esme.xml.JBPMRoutingHandler
 */
public class JBPMRoutingManager
{
	/**
	 * A count of the  number of rows affected
	 */
	private int nRowsAffected = 0;

	/**
	 * Variable for the Log4j object
	 */
	private Logger4j m_objLog4j = null;

	/**
	 * Singleton Instance of the JBPMRoutingManager 
	 */
	private static JBPMRoutingManager m_ObjManager = null;
	
	/**
	 * For holding the configuration properties
	 */
	public Properties m_props = null;
	
	/**
	 * Constructor to initialize the object 
	 */
	private JBPMRoutingManager ()
	{		
	}
	
	/**
	 * Creates instance of the class. If an instance is already instantiated then
	 * the old instance is returned
	 * @param props An instance of properties
	 * @return An instance of JBPMRoutingManager
	 */
	public static synchronized JBPMRoutingManager createInstance(Properties props)
	{
		// Only the first call creates and initializes the instance; later calls return it and
		// ignore their props argument. When init fails, null is returned and the next call
		// builds anew.
		if(m_ObjManager==null)
		{	
			m_ObjManager = new JBPMRoutingManager();
			if(m_ObjManager.init(props))
			{
				return m_ObjManager;
			}
			m_ObjManager = null;
		}
		return m_ObjManager;
	}
	
	/**
	 * Initializes the logger and stores the configuration properties
	 * @param props An instance of properties
	 */
	private boolean init(Properties props)
	{
		try
		{
			// Without the property the path falls back to the default shown; the logger is created
			// only for a non-empty path.
			String strLog4jXML = props.getProperty ( "gateway.log4j.path","c:\\log4j.xml" );
			if ( strLog4jXML != null && strLog4jXML.length () > 0 )
			{	
				m_objLog4j = new Logger4j ( strLog4jXML, JBPMRoutingManager.class );
			}
			
			m_props = new Properties();
			m_props = props;
			
			return true;
		}
		catch(Exception ex)
		{
			System.out.println ( "init() : Could not connect to gateway_config datbase : Ex : " + ex.getMessage () );
			return false;
		}
	}	
	
	/**
	 * Gets a connection to the gateway_config database
	 * @return Connection
	 */
	private Connection getConnection()
	{
		try
		{
			// Each operation takes its own connection here and releases it in its own finally
			// block.
			return (DBConnector.getConfigConnection ());
		}
		catch(Exception sqlEx)
		{
			m_objLog4j.logError ( "init() : Could not conenct to gateway_config database : Ex : " + sqlEx.getMessage () );
			// A null return makes the caller's prepareStatement throw, and each caller turns that
			// into its own error result.
			return (null);
		}
	}
	
	/**
	 * Parses the XML for JBPM routing list and returns it as an array
	 * @param strXML XML payload JBPM routing list
	 * @return Array of JBPMRoutingInfo
	 */
	public JBPMRoutingInfo [] getJBPMRouting(String strXML)
	{
		try
		{
			JBPMRoutingHandler hdlr = new JBPMRoutingHandler ();
			// The SAX driver class can be chosen with the org.xml.sax.driver system property;
			// Xerces is the default.
			String driverName = System.getProperty ( "org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser" );

			XMLReader reader = XMLReaderFactory.createXMLReader(driverName); 
			// external entities are not resolved
			reader.setFeature ( "http://xml.org/sax/features/external-general-entities", false );
			reader.setFeature ( "http://xml.org/sax/features/external-parameter-entities", false );

			ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes()); 
			InputSource src = new InputSource(bin);
			reader.setContentHandler ( hdlr ); 
			reader.parse ( src );
			
			return ( hdlr.getJBPMRouting () );
		}
		catch(Exception ex)
		{
			// Any parse failure ends here and the method returns null.
			System.out.println ( ex );
		}
		
		return ( null );
	}
	
	
	/**
	 * Returns the JBPM routings as an array
	 * @param strServiceId String [for search]
	 * @return Array of JBPM routings as JBPMRoutingInfo class type
	 * @see valrivik.esme.JBPMRoutingInfo
	 */
	public  JBPMRoutingInfo [] getRoutings(String strServiceId)
	{
		PreparedStatement stmt = null;
		ResultSet res = null;
		
		// The base query lists all rows; with a service id the servcond fragment is appended and
		// must hold exactly one placeholder, bound below.
		String strQry = m_props.getProperty("select.jbpmrouting.all");
		
		if(strServiceId != null )
			strQry = strQry + " " + m_props.getProperty("select.jbpmrouting.servcond");
		
		ArrayList<JBPMRoutingInfo> listDisp = new ArrayList<JBPMRoutingInfo>();
		JBPMRoutingInfo objRouting = null;
		Connection m_ConConfig = getConnection();
		
		try
		{
			stmt = m_ConConfig.prepareStatement(strQry);
			if(strServiceId != null )
				stmt.setString(1, strServiceId);
			res = stmt.executeQuery();
			
			while ( res.next () )
			{
				objRouting = new JBPMRoutingInfo();
				objRouting.setValues( res );
				listDisp.add(objRouting);	 
			}
			// An empty result and an error both yield null, never an empty array.
			if(listDisp.size() <= 0 )
				return null;
			return listDisp.toArray(new JBPMRoutingInfo[0]);
		}
		catch(Exception ex)
		{
			m_objLog4j.logError ( "getRoutings() : Fetch rows from table jbpm_routing : Ex : " + ex.getMessage () );
			return (null);
		}
		finally
		{
			DBConnector.releaseDBResources ( res, stmt, null, m_ConConfig );
		}
	}
	
	/**
	 * Retrieves the routing details for the specified shortcode and keyword
	 * @param strShortcode Shortcode of the routing
	 * @param strKeyword Keyword of the routing
	 * @return routing info as JBPMRoutingInfo class type
	 * @see valrivik.esme.JBPMRoutingInfo
	 */
	public JBPMRoutingInfo getRoutingInfo(String strShortcode, String strKeyword)
	{
		PreparedStatement stmt = null;
		ResultSet res = null;
		
		String strQuery = m_props.getProperty ( "select.jbpmrouting.edit" );
		Connection m_ConConfig = getConnection();
		String keyword = null;
		JBPMRoutingInfo objRouting = null;
		try
		{
			// Reverses the encoding from JBPMRoutingInfo.setValues: HTML entities first, then URL
			// escapes as UTF-8. The last decode strips a second layer, e.g. "%2520" to "%20" to " ".
			keyword = URLDecoder.decode(URLDecoder.decode(GWUtil.htmlDecode(strKeyword), "UTF-8"));
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setString(1, strShortcode);
			stmt.setString(2, keyword );
			res = stmt.executeQuery();
			
			// Only the first matching row is used; null when none matches.
			if(!res.next ()) return null;
   				objRouting = new JBPMRoutingInfo();	    
   				objRouting.setValues( res );
   		
			return objRouting;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			m_objLog4j.logError ( "getRoutingInfo() : Fetch rows from table jbpm_routing  for shortcode " + strShortcode +"| keyword :"+strKeyword+" : Ex : " + ex.getMessage () );
			return null;
		}
		
		finally
		{
			DBConnector.releaseDBResources ( res, stmt, stmt, m_ConConfig );
		}
	}	
	
	
	
	/**
	 * Adds a new JBPM Routing details to the Routing table
	 * @param objRouting An instance of JBPMRoutingInfo containing the routing details
	 * @return int 0 on success, 408 if the routing already exists, 200 on insert error
	 * @see valrivik.esme.JBPMRoutingInfo
	 */
	public int addRoutingInfo( JBPMRoutingInfo objRouting )
	{	
		// The edit query is reused as an existence check on shortcode and keyword before
		// inserting.
		String strQuery = m_props.getProperty ( "select.jbpmrouting.edit" );
		
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		
		String strKeyword = null;
		
		try
		{
			strKeyword = URLDecoder.decode(URLDecoder.decode(GWUtil.htmlDecode(objRouting.getKeyword()), "UTF-8"));
			
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.setString(1, objRouting.getShortcode());
			pstmt.setString(2, strKeyword );
			res = pstmt.executeQuery();

			if(res.next ()) 
			{	
		  		m_objLog4j.logDebug ( "addRoutingInfo() : Routing already exists. Shortcode : " + objRouting.getShortcode () );
		  		// 408 means a routing with this shortcode and keyword already exists; nothing is
		  		// inserted.
		  		return (408);
			}
		}
		
		catch(Exception ex)
		{
			// A failure of the check is only logged; the insert below is still attempted.
			m_objLog4j.logDebug ( "addRoutingInfo() : Could not insert row into table jbpm_routing. Shortcode : " + objRouting.getShortcode () + " : Ex : " + ex.getMessage () );
		}
		
		finally
		{
			DBConnector.releaseDBResources ( res, pstmt, pstmt, m_ConConfig );
		}
		
		try
		{
			// The connection used for the check was released in the finally above, so a new one is
			// taken.
			m_ConConfig = getConnection();
			
			strQuery = m_props.getProperty ( "insert.jbpmrouting.record" );
			pstmt = m_ConConfig.prepareStatement(strQuery);
			// Parameter order must match the placeholders of insert.jbpmrouting.record; the
			// keyword goes in decoded, not in its stored URL-encoded form.
			pstmt.setString ( 1, objRouting.getService() );
			pstmt.setInt ( 2, objRouting.getChannel() );
			pstmt.setString ( 3, objRouting.getShortcode() );
			pstmt.setString ( 4, strKeyword);
			pstmt.setInt ( 5, objRouting.getStatus() );
			pstmt.setString ( 6, objRouting.getHandler());
			pstmt.setString ( 7, objRouting.getXparam());
			pstmt.setString ( 8, objRouting.getProcess());
			pstmt.setString ( 9, objRouting.getUpdatedOn());
			
			nRowsAffected = pstmt.executeUpdate();
		
			// 200 covers both an insert that touched no rows and any exception.
			if(nRowsAffected > 0)
			{
				m_objLog4j.logDebug ( "addRoutingInfo() : Row inserted into table jbpm_routing. Shortcode : " + objRouting.getShortcode () );
				return (0);
			}
  			else
 		   		return (200);
		}
		
		catch(Exception ex)
		{
			m_objLog4j.logError ( "addRoutingInfo() : Could not insert row into table jbpm_routing. Shortcode : " + objRouting.getShortcode () + " : Ex : " + ex.getMessage () );
			return (200);
		}
		
		finally
		{
			DBConnector.releaseDBResources ( res, pstmt, pstmt, m_ConConfig );
		}
	}
	

	/**
	 * Updates a JBPM Routing details in the database
	 * @param objRouting An instance of JBPMRoutingInfo containing the routing details
	 * @return int 0 on success, 200 on update error
	 * @see valrivik.esme.JBPMRoutingInfo
	 */
	
	public int updateRoutingInfo(JBPMRoutingInfo objRouting)
	{	
		String strQuery = m_props.getProperty ( "update.jbpmrouting.record" );
		PreparedStatement pstmt = null;
		
		Connection m_ConConfig = getConnection();
		String strKeyword = null;
		try
		{
			strKeyword = URLDecoder.decode(URLDecoder.decode(GWUtil.htmlDecode(objRouting.getKeyword()), "UTF-8"));		
			pstmt = m_ConConfig.prepareStatement(strQuery);
			
			// Positions 1 to 7 are the new values; 8 and 9 are shortcode and decoded keyword,
			// which select the row and are never changed by this update.
			pstmt.setString ( 1, objRouting.getService() );
			pstmt.setInt ( 2, objRouting.getChannel() );
			pstmt.setInt ( 3, objRouting.getStatus() );
			pstmt.setString ( 4, objRouting.getHandler());
			pstmt.setString ( 5, objRouting.getXparam());
			pstmt.setString ( 6, objRouting.getProcess());
			pstmt.setString ( 7, objRouting.getUpdatedOn());

			pstmt.setString ( 8, objRouting.getShortcode());
			pstmt.setString ( 9, strKeyword);
			
			// 200 also when no row matches the shortcode and keyword.
			if(pstmt.executeUpdate() > 0)
			{
				m_objLog4j.logDebug ( "updateRoutingInfo() : Row updated. Table : jbpm_routing. Shortcode : " + objRouting.getShortcode () );
			 	return (0);
			}
		    else
		 		return (200);
		}
	  
		catch(Exception ex)
		{
			 m_objLog4j.logError ( "updateRoutingInfo() : Could not update Routing info. Shortcode : " + objRouting.getShortcode () + " : Ex : " + ex.getMessage () );
  			 return (200);
		}
	  
		finally
		{
			DBConnector.releaseDBResources ( null, pstmt, null,m_ConConfig );
		}
	}
	
	/**
	 * Deletes a JBPM routing details from the RoutingTable
	 * @param strShortcode Shortcode of the routing
	 * @param strKeyword Keyword of the routing
	 * @return int 0 on success, 200 on delete error
	 * @see valrivik.esme.JBPMRoutingInfo
	 */
	public int deleteRoutingInfo(String strShortcode,String strKeyword)
	{
		String strQuery = m_props.getProperty ( "delete.jbpmrouting.record" );
		
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		String keyword = null;
		try
		{
			// Same decoding as getRoutingInfo, so the keyword compares against the decoded form
			// that addRoutingInfo inserts.
			keyword = URLDecoder.decode(URLDecoder.decode(GWUtil.htmlDecode(strKeyword), "UTF-8"));
			
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.setString(1, strShortcode);
			pstmt.setString(2, keyword );
			nRowsAffected = pstmt.executeUpdate();

			// 0 when at least one row was deleted; no match and errors both give 200.
			if(nRowsAffected > 0)
			{
				m_objLog4j.logDebug ( "deleteRoutingInfo() : Row deleted from table jbpm_routing. Shortcode : " + strShortcode );
				return (0);
			}
			else
		 		return (200);
		}
		catch(Exception ex)
		{
			m_objLog4j.logError ( "deleteRoutingInfo() : Could not delete row from table jbpm_routing. Shortcode : " + strShortcode+" : Ex : " + ex.getMessage () );
			return (200);
		}
		
		
		finally
		{
			DBConnector.releaseDBResources ( res, pstmt, pstmt, m_ConConfig );
		}
	}
}
