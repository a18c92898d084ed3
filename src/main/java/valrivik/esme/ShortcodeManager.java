/*
 * Manages shortcode records in the gateway configuration database through a single lazily created
 * instance, and also parses shortcode XML through a static SAX helper. createInstance must run
 * first: it stores the Properties that supply both the logger path and every SQL text, and the
 * other methods look up their queries there by key. Each database method takes its own connection
 * from DBConnector, binds parameters, maps rows into ShortcodeInfo objects or strings, and passes
 * the resources to DBConnector.releaseDBResources in a finally block. Failures are logged and
 * turned into null, false or numeric codes rather than thrown.
 */
package valrivik.esme;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.xml.ShortcodeContentHandler;

public class ShortcodeManager
{
	/*Initalization of  variables*/
	private int nRowsAffected = 0; 
	private Logger4j m_objLog4j			= null;
	/**
	 * The single shared instance, set only by createInstance and reset to null when init fails.
	 */
	private static ShortcodeManager		m_ObjManager	= null;
	/**
	 * Holds the logger path and every SQL text, looked up by keys such as select.shortcode.list; a
	 * missing key yields a null query.
	 */
	public Properties m_props			= null;

	private ShortcodeManager()
	{
		/*Constructor*/
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance. Only the Properties of the
	 * first successful call are kept; later calls return the existing instance and ignore their
	 * argument. A failed init clears the field, so the next call tries again.
	 */
	public synchronized static ShortcodeManager createInstance(Properties props)
	{
		if (m_ObjManager != null)
		{
			return m_ObjManager;
		}

		m_ObjManager = new ShortcodeManager();
		if (false == m_ObjManager.init(props))
		{
			m_ObjManager = null;
			return null;
		}
		return m_ObjManager;
	}

  private boolean init(Properties props)
  {
	try
	{
		// Falls back to the default path when the key is absent; an empty value leaves the logger
		// null.
		String strLog4jXML = props.getProperty("gateway.log4j.path","c:\\log4j.xml");
		if( strLog4jXML != null && strLog4jXML.length() > 0)
		{
			m_objLog4j = new Logger4j(strLog4jXML, ShortcodeManager.class);
		}
		m_props= new Properties();
		// The empty Properties made on the line before is replaced at once, so the caller's object
		// itself is kept and shared.
		m_props = props;	
		return true;
	}
	catch (Exception ex)
	{
		// Reached only when something in the try throws, such as the Logger4j constructor; no
		// database is touched in init.
		System.out.println("init() : Could not connect to gateway_config datbase : Ex : " + ex.getMessage());
		return false;
	}
  }
  
  //Gets config connection.
  private Connection getConnection()
  {
	// Every database method calls this once per operation and never reuses a connection across
	// calls. On failure it logs and returns null, so the caller's prepareStatement throws a
	// NullPointerException inside its own try block.
	try
	{
		return DBConnector.getConfigConnection();
	}
	catch (Exception sqlEx)
	{
		m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
		return null;
	}
  }	

	//Parses shortcodes from the given XML
	public static ShortcodeInfo [] getShortcode(String strXML)
	{
		
		// Static, so it works without createInstance; any failure, including a null strXML or
		// malformed XML, is printed and returns null.
		try
		{
			   ShortcodeContentHandler hdlr = new ShortcodeContentHandler();

				String driverName = "org.apache.xerces.parsers.SAXParser";
				// A value in the org.xml.sax.driver system property overrides the Xerces parser
				// class named above.
				driverName =
					System.getProperty("org.xml.sax.driver", driverName);
				XMLReader reader =
					XMLReaderFactory.createXMLReader(driverName);

				// Do not resolve external entities or DTDs
				try
				{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}
				catch (SAXException ignored)
				{
					// feature not supported by this parser
				}

				// Set up input stream
				ByteArrayInputStream bin =
							new ByteArrayInputStream(strXML.getBytes());
				// getBytes uses the platform default charset, so non-ASCII text must match what
				// the parser expects from a byte stream without a declared encoding.
				InputSource src = new InputSource(bin);
				reader.setContentHandler(hdlr);
				reader.parse(src);
			// The handler gathers the shortcodes during parse, so it can only be read after parse
			// returns.
			return hdlr.getshortcodes();
		  
		}
		catch(Exception ex)
		{
		System.out.println(ex);
		return null;
		}
	}
	
	/** 
   Gives the list of shortcodes details
	Call this method as 	ShortcodeInfo[] arr = getShortcodesInfo(-1, null, -1, -1);
	Here the search conditions are not applied. 	
	@param nOper operator no
	@param strShortcode Shortcode no
	@param nChannel Channel. 
	@param nMaxRecords  Number of maximum records to be fetched.
	@return Return list of shortcodes
   */
	public ShortcodeInfo[] getShortcodesInfo(int nOper,String strShortcode,int nChannel,int nMaxRecords)
	{
		PreparedStatement stmt	= null;
	    ResultSet res	= null;

		// The base query is extended with optional fragments in a fixed order: operator,
		// shortcode, channel, limit. The placeholder order in those fragments must match the
		// binding order below.
		String strQry = m_props.getProperty("select.shortcode.list");
		
		if(nOper>0)
		{
			strQry = strQry +" "+ m_props.getProperty("select.shortcode.list.oper");
		}
		if(strShortcode != null && strShortcode.length()>0)
		{
			strQry = strQry +" "+ m_props.getProperty("select.shortcode.list.shortcode");
		}
		if(nChannel >0)
		{
			strQry = strQry +" "+ m_props.getProperty("select.shortcode.list.channel");
		}
		if(nMaxRecords > 0)
		{
			strQry = strQry +" "+ m_props.getProperty("select.shortcode.limit");
		}		

		ArrayList<ShortcodeInfo>	listShortcode = new ArrayList<ShortcodeInfo>() ;

		Connection m_ConConfig = getConnection();

		try
		{
			stmt = m_ConConfig.prepareStatement(strQry);				
			// i counts bound placeholders so each value takes the next index. Example: nOper=5,
			// strShortcode=null, nChannel=2, nMaxRecords=10 appends the oper, channel and limit
			// fragments and binds 1=5, 2=2, 3=10.
			int i=0;
			//Set variables
			if(nOper>0)
			{
				i++;
				stmt.setInt(i, nOper);
			}
			if(strShortcode != null && strShortcode.length()>0)
			{
				i++;
				stmt.setString(i, strShortcode);
			}
			if(nChannel >0)
			{
				i++;
				stmt.setInt(i, nChannel);
			}
			if(nMaxRecords > 0)
			{
				i++;
				stmt.setInt(i, nMaxRecords);
			}
		
		    res = stmt.executeQuery();
			
			while(  res.next() )
			{
				ShortcodeInfo objShortcode = new ShortcodeInfo();
				objShortcode.setValues(res);
				// The list query must return an operator_name column besides the columns setValues
				// reads.
				objShortcode.setOperatorName(res.getString("operator_name"));
				listShortcode.add(objShortcode);
			}

			// An empty result gives null, not an empty array, so callers must test for null.
			// toArray returns an array sized to the list whenever the list has at least one
			// element.
			if(listShortcode.size()<=0)
				return null;
			else
				return listShortcode.toArray(new ShortcodeInfo[1]);
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("getShortcodesInfo() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
		}
	}//end of getShortcodesInfo() method

	/**Gets the Shortcode information.
		@param strShortcode Shortcode. 				
   		@return Instance of ShortcodeInfo class
   */
	public ShortcodeInfo getShortcodeInfo(String strShortcode,String strChannel,String strOper)
	{	
		// A null shortcode returns before any connection is taken.
		if (strShortcode == null)
		{
			return null;
		}
		
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strQuery = m_props.getProperty("select.shortcode.edit");
		Connection m_ConConfig = getConnection();

			
		try
		{
			stmt = m_ConConfig.prepareStatement(strQuery);				
			// All three keys are bound as strings in the order channel, operator, shortcode,
			// matching the select.shortcode.edit placeholders. Only the first matching row is
			// read.
			stmt.setString(1, strChannel);
			stmt.setString(2, strOper);
			stmt.setString(3, strShortcode);
			res = stmt.executeQuery();
			
			if (!(res.next()))
			{
				return null;
			}
			else
			{
				ShortcodeInfo objShortcode = new ShortcodeInfo();
				objShortcode.setValues(res);
				return objShortcode;
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			m_objLog4j.logError("getShortcodeInfo() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt, stmt, m_ConConfig);
		}
	}
	
	/**Adds the Shortcode information.
		@param objShortcode ShortcodeInfo. 			
   		@return Error code
   */	
	
	public int addShortcodeInfo(ShortcodeInfo objShortcode)
	{
		// Reuses the select.shortcode.edit lookup with integer bindings to see whether the
		// channel, operator and shortcode key already exists before inserting.
		String strQuery = m_props.getProperty("select.shortcode.edit");
		String strShortcode = objShortcode.getShortCode();
		
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
			try
			{
				pstmt = m_ConConfig.prepareStatement(strQuery);
				pstmt.setInt(1, objShortcode.getChannel());
				pstmt.setInt(2, objShortcode.getOperatorId());
				pstmt.setString(3, strShortcode);
				res = pstmt.executeQuery();

				if (res.next())
				{
					/*If we reach here, it means shortcode already exists in the*/ 
					/*table. Return error code from here itself.*/
					m_objLog4j.logDebug("addShortcodeInfo() : Shortcode already exists. Shortcode : " + strShortcode);
					// Returned when the key already exists; no insert is attempted.
					return 334;
				}

			}
			catch (Exception ex)
			{
				// A failure of the existence check is only logged at debug level, and the method
				// goes on to try the insert anyway.
				m_objLog4j.logDebug("addShortcodeInfo() : Could not insert row into table master_shortcodes. Shortcode : " + strShortcode + " : Ex : " + ex.getMessage());
			}
			finally
			{
				DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
			}

			try
			{
				//-- insert(1) query to master_shortcodes table
				m_ConConfig = getConnection();
				strQuery = m_props.getProperty("insert.shortcode.record");
				pstmt = m_ConConfig.prepareStatement(strQuery);
				pstmt.setInt(1, objShortcode.getChannel());
				pstmt.setInt(2, objShortcode.getOperatorId());
				// The insert stores the html-decoded shortcode, while the existence check above
				// binds the shortcode as given.
				pstmt.setString(3, GWUtil.htmlDecode(strShortcode));
				pstmt.setInt(4, objShortcode.getType());
				pstmt.setInt(5, objShortcode.getDedicate());
				pstmt.setInt(6, objShortcode.getStatus());
				pstmt.setString(7, objShortcode.getCreatedOn());
				pstmt.setString(8, objShortcode.getUpdatedOn());
	
				nRowsAffected  = pstmt.executeUpdate();
				
				// Success is 0; 200 covers both an insert that changed no rows and any exception
				// below.
				if (nRowsAffected <= 0)
				{
					return 200;
				}
				m_objLog4j.logDebug("addShortcodeInfo() : Row inserted into table master_shortcodes. Shortcode : " + strShortcode);
				return 0;
			}
			catch(Exception ex)
			{
				m_objLog4j.logError("addShortcodeInfo() : Could not insert row into table master_shortcodes." +
				 "Shortcode : " + strShortcode + " : Ex : " + ex.getMessage());
				return 200;
			}
			finally
			{
				DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
			}
	}//addShortcodeInfo method should be end
		
	/**Updates the Shortcode information.
		@param objShortcode ShortcodeInfo. 			
   		@return Error code
   */

	public int updateShortcodeInfo(ShortcodeInfo objShortcode)
	{
		String strQuery = m_props.getProperty("update.shortcode.record");
		PreparedStatement pstmt = null;
		Connection m_ConConfig = getConnection();

		try
		{
			pstmt = m_ConConfig.prepareStatement(strQuery);
			// The four updated values are bound first, then the channel, operator and decoded
			// shortcode key, so update.shortcode.record must list its placeholders in that order.
			pstmt.setInt(1, objShortcode.getType());
			pstmt.setInt(2, objShortcode.getDedicate());
			pstmt.setInt(3, objShortcode.getStatus());
			pstmt.setString(4, objShortcode.getUpdatedOn());
			pstmt.setInt(5, objShortcode.getChannel());
			pstmt.setInt(6, objShortcode.getOperatorId());
			pstmt.setString(7, GWUtil.htmlDecode(objShortcode.getShortCode()));

			// A key that matches no row gives 200, the same code as a thrown exception.
			if (pstmt.executeUpdate() <= 0)
			{
				return 200;
			}
			m_objLog4j.logDebug("updateShortcodeInfo() : Row updated. Table : master_shortcodes, " +
				"Shortcode : " + objShortcode.getShortCode());
			return 0;
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("updateShortcodeInfo() : Could not update Shortcode info." +
				 "Shortcode : " + objShortcode.getShortCode() + " : Ex : " + ex.getMessage());
			
			return 200;
		}
		finally
		{
			DBConnector.releaseDBResources(null,pstmt,null,m_ConConfig);
		}
	}
	
	/**Deletes the Shortcode information.
	@param  strChannel			
		@param strOperator,strShortcode
   		@return 0 if delete is successful otherwise an error code
   */

	public int deleteShortcodeInfo(String strChannel,String strOperator,String  strShortcode)
	{
		String strQuery = m_props.getProperty("delete.shortcode.record");
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{
			
			// Non-numeric channel or operator strings throw NumberFormatException, which the catch
			// turns into 200. getKeywords takes its own second connection while this one is still
			// held.
			if(getKeywords(Integer.parseInt(strChannel),Integer.parseInt(strOperator),strShortcode))
			{				
				// keywords are still configured on this shortcode
				return 338;
			}
			else
			{
				pstmt = m_ConConfig.prepareStatement(strQuery);
				// The delete binds channel and operator as the original strings, not as the parsed
				// integers.
				pstmt.setString(1,strChannel);
				pstmt.setString(2,strOperator);
				pstmt.setString(3,strShortcode);
				
				
				nRowsAffected  = pstmt.executeUpdate();
				
				if (nRowsAffected <= 0)
				{
					return 200;
				}
				m_objLog4j.logDebug("deleteShortcodeInfo() : Row deleted from table master_shortcodes. Shortcode : " + strShortcode);
				return 0;
			}
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("deleteShortcodeInfo() : Could not delete row from table master_shortcodes. " +
				"Shortcode : " + strShortcode + " : Ex : " + ex.getMessage());
			return 200;
		}
		finally
		{
			DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
		}		
	}//deleteShortcodeInfo should end

	/**
	 * Answers whether select.keywordmanager.keyworddisplay returns any row for the key; the loop
	 * returns true on the first row. A query failure is logged and reported as false, the same
	 * result as no keywords.
	 */
	public boolean getKeywords(int channel,int operator, String shortcode)
	{
		PreparedStatement st=null;
        ResultSet rs=null;
		Connection m_ConConfig = getConnection();

		try
		{//try1
			String strQry=m_props.getProperty("select.keywordmanager.keyworddisplay");	
			st = m_ConConfig.prepareStatement(strQry);
			st.setInt(1,channel);
			st.setInt(2,operator);
			st.setString(3,shortcode);
			rs=st.executeQuery();						
			while(rs.next())
			{
				return true;
			}//endwhile
			return false;
		}//try1
		
		catch(Exception ex)
		{//catch1
				
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords " +channel+"/"+operator+"/"+shortcode+" Ex : " + ex.getMessage());												
			return false;
		}//catch1
		finally
		{
			DBConnector.releaseDBResources(rs,st,st,m_ConConfig);
		}
	}
	/*
		Returns the distinct shortcodes as Strings in an array
	*/
	public String[] getShortcodes()
	{		
		
		// Needs no parameters, so a plain Statement runs the configured text as is; the first
		// column of each row is collected as a string.
		String strQuery = m_props.getProperty("select.shortcode.distinct");
		Statement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{
			ArrayList list = null;

			stmt = m_ConConfig.createStatement();
			res = stmt.executeQuery(strQuery);
	
			list = new ArrayList();
			
			while (res.next())
			{
				list.add(res.getString(1));
			}
			
			// list is always non-null here, so only the empty case returns null.
			if (list == null || list.size() <= 0)
			{
				return null;
			}
			else
			{
				return (String[])list.toArray(new String[1]);
			}
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("getShortcodes() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
		}
	}

	/*
		Returns shortcodes with operator and channel as comma separated Strings in an array.
	*/
	public String[] getShortcode()
	{
		
		// Each row becomes column 1 as a string joined with columns 2 and 3 read as integers, e.g.
		// a row ("5566", 3, 1) gives "5566,3,1".
		String strQuery = m_props.getProperty("select.shortcode.oper");
		Statement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		
		
		try
		{
			ArrayList list = null;

			stmt = m_ConConfig.createStatement();
			res = stmt.executeQuery(strQuery);
	
			list = new ArrayList();
			
			while (res.next())
			{
				list.add(res.getString(1)+","+res.getInt(2)+","+res.getInt(3));
			}
			
			if (list == null || list.size() <= 0)
			{
				return null;
			}
			else
			{
				return (String[])list.toArray(new String[1]);
			}
			
		}
		catch(Exception ex)
		{
			// The log text names getShortcodes although it comes from this method.
			m_objLog4j.logError("getShortcodes() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
		}
	}

	/**
	* Returns shortcode and channel as comma separated Strings
	* in a simple String array
	*
	*/	
	public String[] getShortcodesOnly()
	{
		// Each row becomes its first two columns joined with a comma; no rows gives null.
		String strQuery = m_props.getProperty("select.shortcode.only");		
		Statement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{
			ArrayList list = null;

			stmt = m_ConConfig.createStatement();
			res = stmt.executeQuery(strQuery);
	
			list = new ArrayList();
			
			while (res.next())
			{
				list.add(res.getString(1)+","+res.getString(2));
			}
			if (list == null || list.size() <= 0)
			{
				return null;
			}
			else
			{
				return (String[])list.toArray(new String[1]);
			}
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("getShortcodes() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
		}
	}

	/**
	* Returns shortcode details in array list
	* 
	*
	*/	
	
	public ArrayList getShortcodesList()
	{
		// Runs the same query as getShortcodesOnly but returns a raw ArrayList, and an empty list
		// instead of null when there are no rows.
		String strQuery = m_props.getProperty("select.shortcode.only");
		Statement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{
			ArrayList list = null;

			stmt = m_ConConfig.createStatement();
			res = stmt.executeQuery(strQuery);
	
			list = new ArrayList();
			
			while (res.next())
			{
				list.add(res.getString(1)+","+res.getString(2));
			}

			return list;
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("getShortcodes() : Fetch rows from table master_shortcodes : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
		}
	}

	/*checks if shortcode is dedicated or not*/

	public int isShortcodeDedicated(int operID, int channel, String shortcode)
	{

		// Returns the integer in column 1 of the first row. 336 is returned both when no row
		// matches and when the query fails, so the two cases cannot be told apart.
		String strQuery = m_props.getProperty("select.shortcode.isdeddicate");
		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{

			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setInt(1, operID);
			stmt.setInt(2, channel);
			stmt.setString(3,shortcode);
			res = stmt.executeQuery();

		if (res == null || !res.next())
			return 336;

			return res.getInt(1);			
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("isShortcodeDedicated() : Fetch rows from table master_shortcodes operator :" + operID +
				"|Channel :" + channel + " : Ex : " + ex.getMessage());
			return 336;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);
		}
	}

	//checks if shortcode already exists 
	public int isShortcodeAvailable(int operID, int channel, String shortcode)
	{

		// Same pattern as isShortcodeDedicated with its own query key: column 1 of the first row,
		// otherwise 336 for no row or any failure.
		String strQuery = m_props.getProperty("select.shortcode.isshortcodeavialable");
		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{

			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setInt(1, operID);
			stmt.setInt(2, channel);
			stmt.setString(3,shortcode);
			res = stmt.executeQuery();

			if (res == null || !res.next())
			{
				return 336;
			}
			else
			{
				return res.getInt(1);
			}
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("isShortcodeAvailable() : Fetch rows from table master_shortcodes |  operator :" + operID +
				"|Channel :" + channel + " : Ex : " + ex.getMessage());
			return 336;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);
		}
	}

	/*

	This method checks if the passed spoof is available for the specified channel or not.
	
	*/

	public int isSpoofAvailable(int operID, int channel, String shortcode)
	{

		// Binds operator, channel and the given string in that order, and returns column 1 of the
		// first row or 336.
		String strQuery = m_props.getProperty("select.shortcode.isspoofavialable");		
		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setInt(1, operID);
			stmt.setInt(2, channel);
			stmt.setString(3,shortcode);
			res = stmt.executeQuery();

		if (res == null || !res.next())
			return 336;
		else
			return res.getInt(1);
			
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("isSpoofAvailable() : Fetch rows from table master_shortcodes |  operator :" + operID +
				"|Channel :" + channel + "  : Ex : " + ex.getMessage());
			return 336;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);
		}
	}//end method

	/*
	Returns list of shared shortcodes

	req parameters
	channel ID
	type of shortcode
	
	*/

	public ShortcodeInfo[] getSharedShortcodes(int channel,String type)
	{

		String strQuery = m_props.getProperty("select.shortcode.condshared");		
		// The type is spliced into the SQL text by replacing every literal $(type) token before
		// preparing; only the channel is a bound parameter. This replace runs outside the try, so
		// it is not covered by the catch.
		strQuery = strQuery.replaceAll("\\$\\(type\\)",""+type);

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{

			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setInt(1, channel);
			res = stmt.executeQuery();
			ArrayList<ShortcodeInfo>	listShortcode = new ArrayList<ShortcodeInfo>() ;

			while(  res.next() )
			{
				ShortcodeInfo objShortcode = new ShortcodeInfo();
				objShortcode.setValues(res);
				listShortcode.add(objShortcode);
			}

			// As in getShortcodesInfo, no rows gives null rather than an empty array.
			if(listShortcode.size()<=0)
				return null;
			else
				return listShortcode.toArray(new ShortcodeInfo[1]);
			}
		catch(Exception ex)
		{
			m_objLog4j.logError("getSharedShortcodes() : Fetch rows from table master_shortcodes Channel "+channel+"|type:"+type+" : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);
		}
	}//method ends

		/*
	Returns list of dedicated shortcodes

	req parameters
	channel ID
	type of shortcode
	
	*/

	public ShortcodeInfo[] getDedicatedShortcodes(int channel,String type)
	{
		String strQuery = m_props.getProperty("select.shortcode.conddedicate");
		// Same token substitution as getSharedShortcodes, applied to the conddedicate query before
		// the channel is bound as parameter 1.
		strQuery = strQuery.replaceAll("\\$\\(type\\)",""+type);

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try
		{

			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setInt(1, channel);
			res = stmt.executeQuery();
			ArrayList<ShortcodeInfo>	listShortcode = new ArrayList<ShortcodeInfo>() ;

			while(   res.next() )
			{
				ShortcodeInfo objShortcode = new ShortcodeInfo();
				objShortcode.setValues(res);
				listShortcode.add(objShortcode);
			}

			if(listShortcode.size()<=0)
				return null;
			else
				return listShortcode.toArray(new ShortcodeInfo[1]);
			
		}
		catch(Exception ex)
		{
			m_objLog4j.logError("getDedicatedShortcodes() : Fetch rows from table master_shortcodes Channel "+channel+"|type:"+type+" : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);
		}
	}//method ends
}//end of class ShortcodeManager
