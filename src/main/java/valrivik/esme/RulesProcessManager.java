/*
 * Manages rules-process records in the configuration database and turns rules XML into objects.
 * One shared instance is built through createInstance, which keeps the properties whose values
 * supply every SQL statement by key. Each database method opens its own config connection, runs
 * the keyed statement and releases the result set, statement and connection in its finally block.
 * Reads return null both on error and when nothing matches. Writes return 0 on success and 200 on
 * failure, and addProcessInfo also returns 339 for an existing handler. The two static parsers run
 * a SAX reader with external entity loading turned off and return whatever their handler
 * collected.
 */
package valrivik.esme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import messaging.common.DBConnector;
import messaging.common.Logger4j;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.xml.RulesHandler;
import valrivik.esme.xml.RulesProcessHandler;

public class RulesProcessManager {

  /**
   * Set by addProcessInfo, deleteProcessInfo and addInfo. It is an instance field on the shared
   * singleton, so every caller writes to the same value.
   */
  private int                nRowsAffected = 0;
  private Logger4j           m_objLog4j    = null;
  /**
   * The single instance handed out by createInstance. It stays null until an init call succeeds.
   */
  private static RulesProcessManager m_ObjManager = null;
  public  java.util.Properties m_props  = null;


  
  private RulesProcessManager()
  {

  }

  public static synchronized RulesProcessManager createInstance(java.util.Properties props)
  {
    // Only the first successful call builds the manager. Later calls ignore their props argument
    // and return the existing instance.
    if(m_ObjManager == null)
    {
      m_ObjManager = new RulesProcessManager();

      // When init fails the field is reset to null. The caller gets null, and the next call tries
      // again with fresh props.
      if(m_ObjManager.init(props))
        return m_ObjManager;
      else
        m_ObjManager = null;
    }
    return m_ObjManager;
  }


  /**
   * Creates the logger from the gateway.log4j.path property, falling back to the default path
   * given here, and keeps props for the SQL lookups. It returns false only if something here
   * throws, such as the Logger4j constructor.
   */
  private boolean init(java.util.Properties props)
  {
    try
    {
      String strLog4jXML = props.getProperty("gateway.log4j.path","c:\\log4j.xml");
      if(strLog4jXML != null && strLog4jXML.length() > 0){
        m_objLog4j = new Logger4j(strLog4jXML,valrivik.esme.ServiceMappingManager.class);
      }

      m_props = new java.util.Properties();
      m_props = props;

      return true;
    }
    catch(Exception ex)
    {
      System.out.println("init() : Could not connect to gateway_config datbase : Ex : " + ex.getMessage());
      return false;
    }
  }

  /**
   * Every database method calls this and releases the connection itself. On failure it logs and
   * returns null, so the caller's next statement call throws and that method's own catch handles
   * it.
   */
  private Connection getConnection(){

    try{
      return DBConnector.getConfigConnection();
    } catch( Exception sqlEx ) {
      m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : " + sqlEx.getMessage());
      return null;
    }
  }

  /**
   * Turns off external general entities, external parameter entities and external DTD loading on
   * the reader. A parser that does not support a feature throws SAXException, and that feature is
   * skipped so the others still apply.
   */
  private static void disableExternalEntities(XMLReader reader)
  {
    String[] features = {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities",
      "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };
    for (String feature : features)
    {
      try
      {
        reader.setFeature(feature, false);
      }
      catch (SAXException ignored)
      {
      }
    }
    // Any external entity the reader still asks for is resolved to an empty reader instead of
    // being fetched from its systemId.
    reader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new java.io.StringReader(""));
      }
    });
  }

  /**
   * Parses strXML with a RulesProcessHandler and returns the rules it collected. Any exception,
   * including a null strXML, is printed to standard output and null is returned.
   */
  public static RulesProcessInfo[] getRules(String strXML)
  {
    try
    {
      RulesProcessHandler hdlr=new RulesProcessHandler();
      // The SAX driver class comes from the org.xml.sax.driver system property. If that property
      // is not set, the Xerces parser named here is used.
      String   driverName = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
      XMLReader  reader   = XMLReaderFactory.createXMLReader(driverName);
      disableExternalEntities(reader);
 
      // getBytes() encodes with the platform default charset, so the parser reads the bytes in
      // whatever encoding the XML declares or detects.
      java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream(strXML.getBytes());
      InputSource src = new InputSource(bin);
      reader.setContentHandler(hdlr);
      reader.parse(src);
     
      return hdlr.getRules();
    }
    catch(Exception ex)
    {
      System.out.println(ex);
      return null;
    }
  }

  /**
   * Works like getRules but uses a RulesHandler, so the result is an array of RulesProcess rather
   * than RulesProcessInfo. On any exception it also returns null.
   */
  public static RulesProcess[] getProcess(String strXML)
  {
    try
    {
      RulesHandler hdlr=new RulesHandler();
      String   driverName = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
      XMLReader  reader   = XMLReaderFactory.createXMLReader(driverName);
      disableExternalEntities(reader);
 
      java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream(strXML.getBytes());
      InputSource src = new InputSource(bin);
      reader.setContentHandler(hdlr);
      reader.parse(src);
     
      return hdlr.getRules();
    }
    catch(Exception ex)
    {
      System.out.println(ex);
      return null;
    }
  }



////RulesProcess module
  public RulesProcessInfo[] getRulesProcessInfo()
  {
    Statement              stmt       = null;
    java.sql.ResultSet     res        = null;
    String                 strQry     = m_props.getProperty("select.rulesprocess.all");
    ArrayList <RulesProcessInfo>      listProcess         = new ArrayList<RulesProcessInfo>();

    Connection m_ConConfig = getConnection();
    try
    {
    
      stmt          = m_ConConfig.createStatement();
      res           = stmt.executeQuery(strQry);
      while (res.next())
      {
        RulesProcessInfo objProcess = new RulesProcessInfo();
        objProcess.setValues(res);
        listProcess.add(objProcess); 
      }
      
      // An empty table gives null, not an empty array. Callers must treat null as both "no rows"
      // and "query failed".
      if(listProcess.size() <= 0)
        return null;
      else
        return listProcess.toArray(new RulesProcessInfo[1]);
    }
    catch(Exception ex)
    {
      m_objLog4j.logError("getRulesProcessInfo() : Fetch rows from table rules_process  Ex : " +ex.getMessage());
      return null;
    }
    finally
    {
      DBConnector.releaseDBResources(res,stmt,null,m_ConConfig);
    }
  }

  /**
   * Looks up one rules-process row by handler name with the select.rulesprocess.edit statement.
   */
  public RulesProcessInfo getProcessInfo(String strHandler)
  {
    PreparedStatement      stmt           = null;
    java.sql.ResultSet     res            = null;
    String                 strQuery       = m_props.getProperty("select.rulesprocess.edit");

    Connection m_ConConfig = getConnection();
    try
    {
    
      stmt          = m_ConConfig.prepareStatement(strQuery);
      stmt.setString(1,strHandler);

      res      = stmt.executeQuery();
      // Only the first row is mapped. Any further rows for the same handler are ignored.
      if (res.next())
      {
        RulesProcessInfo objProcess = new RulesProcessInfo();
        objProcess.setValues(res);
     
        return objProcess;
      }
      else
        return null;
    }
    catch(Exception ex)
    {
      m_objLog4j.logError("getProcessInfo() : Fetch rows from table rules_process "+" for HandlerName :" +strHandler +" : Ex : " +ex.getMessage());
      return null;
    }
    finally
    {
      DBConnector.releaseDBResources(res,stmt,stmt,m_ConConfig);    
    }

  }
  /**
   * Runs in two phases with separate connections. First it looks up the handler with the
   * edit-select statement and returns 339 if a row exists. Otherwise it inserts handler, location
   * and updatedOn, in that order.
   */
  public int addProcessInfo(RulesProcessInfo objProcess)
  {
    String                 strQuery = m_props.getProperty("select.rulesprocess.edit");
    PreparedStatement      pstmt    = null;
    java.sql.ResultSet     res            = null;

    Connection m_ConConfig = getConnection();
    try
    {
      pstmt    = m_ConConfig.prepareStatement(strQuery);

      pstmt.setString(1,objProcess.getHandler());
    
      res           = pstmt.executeQuery();
      if (res.next())
      {
        m_objLog4j.logDebug("addProcessInfo() : Process already exists. Handler : " +objProcess.getHandler());
        return 339;
      }

    }
    catch(Exception ex)
    {
      // If the existence check throws, the failure is only logged at debug level. The method then
      // goes on to attempt the insert.
      m_objLog4j.logDebug("addProcessInfo() : Could not insert row into table see_handler. Handler : " +objProcess.getHandler()+" : Ex : " +ex.getMessage());
    }
    finally
    {
      DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
    }

    try
    {
      // The first finally block released the earlier connection, so a new one is needed for the
      // insert.
      m_ConConfig = getConnection();
     
      strQuery = m_props.getProperty("insert.rulesprocess.record");

      pstmt    = m_ConConfig.prepareStatement(strQuery);

      pstmt.setString(1,objProcess.getHandler());
      pstmt.setString(2,objProcess.getLocation());
      pstmt.setString(3,objProcess.getUpdatedOn());

      nRowsAffected = pstmt.executeUpdate();

      if (nRowsAffected <= 0)
        return 200;
      else
      {
        m_objLog4j.logDebug("addProcessInfo() : Row inserted into table see_handler. Handler : " +objProcess.getHandler());
        return 0;
      }

    }
    catch(Exception ex)
    {
      m_objLog4j.logError("addProcessInfo() : Could not insert row into table see_handler. Handler : " +objProcess.getHandler() +" : Ex : " +ex.getMessage());
      return 200;
    }
    finally
    {
      DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
    }
  }

  /**
   * Binds location and updatedOn as the new values and the handler as the third parameter, which
   * selects the row. It returns 200 when no row matched.
   */
  public int updateProcessInfo(RulesProcessInfo objProcess)
  {
    String                 strQuery       = m_props.getProperty("update.rulesprocess.record");
    PreparedStatement      pstmt          = null;

    Connection m_ConConfig = getConnection();
    try
    {
    
      pstmt    = m_ConConfig.prepareStatement(strQuery);

      pstmt.setString(1,objProcess.getLocation());
      pstmt.setString(2,objProcess.getUpdatedOn());

      pstmt.setString(3,objProcess.getHandler());

      if(pstmt.executeUpdate() <= 0)
        return 200;
      else
      {
        m_objLog4j.logDebug("updateProcessInfo() : Row updated. Table : see_handler, Handler : " +objProcess.getHandler());
        return 0;
      }

    }
    catch(Exception ex)
    {
      m_objLog4j.logError("updateProcessInfo() : Could not update see_handler. Handler : " +objProcess.getHandler() +" : Ex : " +ex.getMessage());
      return 200;
    }
    finally
    {
      DBConnector.releaseDBResources(null,pstmt,null,m_ConConfig);
    }
  }
 
  /**
   * Deletes the rules-process row for the handler first. Only when at least one row was removed
   * does it run delete.process.record for the same handler on the same connection.
   */
  public int deleteProcessInfo(String strHandler)
  {
    String                 strQuery= m_props.getProperty("delete.rulesprocess.record");
    PreparedStatement      pstmt   = null;
    java.sql.ResultSet     res     = null;


    Connection m_ConConfig = getConnection();
    try
    {
      pstmt    = m_ConConfig.prepareStatement(strQuery);

      pstmt.setString(1,strHandler);

      nRowsAffected = pstmt.executeUpdate();

      if (nRowsAffected <= 0)
        
        return 200;
      else
      {
        m_objLog4j.logDebug("deleteProcessInfo() : Row deleted from table see_handler. Handler : " +strHandler);
        // The first statement is closed here because the variable is about to be reused. The
        // finally block only releases the statement that pstmt holds at the end.
        pstmt.close();
        strQuery= m_props.getProperty("delete.process.record");
        pstmt    = m_ConConfig.prepareStatement(strQuery);
        pstmt.setString(1,strHandler);

       // The row count of this second delete is not checked. The method returns 0 even when it
       // removes nothing.
       nRowsAffected=pstmt.executeUpdate();
       return 0;
      }

    }
    catch(Exception ex)
    {
      m_objLog4j.logError("deleteProcessInfo() : Could not delete row from table see_handler.  Handler : " +strHandler +" : Ex : " +ex.getMessage());
      return 200;
    }
    finally
    {
      DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);      
    }
  }

  /**
   * Inserts one process row with seven parameters in order: handler name, process id, name,
   * package, type, version and createdOn. It returns 0 when a row was written and 200 otherwise.
   */
  public int addInfo(RulesProcess objProcess)
  {
    PreparedStatement      pstmt          = null;
    java.sql.ResultSet     res            = null;


    Connection m_ConConfig = null;
    try
    {
      m_ConConfig   = getConnection();
      String strQuery = m_props.getProperty("insert.process.record");

      pstmt    = m_ConConfig.prepareStatement(strQuery);

      pstmt.setString(1,objProcess.getHandlerName());
      pstmt.setString(2,objProcess.getProcessId());
      pstmt.setString(3,objProcess.getProcessName());
      pstmt.setString(4,objProcess.getProcessPackage());
      pstmt.setString(5,objProcess.getProcessType());
      pstmt.setString(6,objProcess.getProcessVersion());
      pstmt.setString(7,objProcess.getCreatedOn());

      nRowsAffected = pstmt.executeUpdate();

      if (nRowsAffected <= 0)
        return 200;
      else
      {
        m_objLog4j.logDebug("addProcessInfo() : Row inserted into table see_handler. Service : " +objProcess.getServiceid());
        return 0;
      }

    }
    catch(Exception ex)
    {
      m_objLog4j.logError("addProcessInfo() : Could not insert row into table see_handler.Service : " +objProcess.getServiceid() +" : Ex : " +ex.getMessage());
      return 200;
    }
    finally
    {
      DBConnector.releaseDBResources(res,pstmt,pstmt,m_ConConfig);
    }
  }

  /**
   * Returns the first column of every row from select.rulesmanager.handler. It returns null when
   * there are no rows or the query fails.
   */
  public String[] getHandlers() 
  {
    ResultSet              res   = null;
    PreparedStatement      pstmt = null;
    String strQuery = m_props.getProperty("select.rulesmanager.handler");
    ArrayList              list  = null;

    Connection m_ConConfig = getConnection();
    try 
    {
      pstmt = m_ConConfig.prepareStatement(strQuery);
      res   = pstmt.executeQuery();
      list  = new ArrayList();

      while(res.next()) 
      {
        list.add(res.getString(1));
      }
      
      if(list == null || list.size()<= 0) 
        return null;
      else return (String[])list.toArray(new String[1]);
    } 
    catch( Exception sqlEx ) 
    {
      m_objLog4j.logError("getHandlers() : Fetch ServiceIDs from table rules_process.  : Ex : " +sqlEx.getMessage());
      return null;
    } 
    finally 
    {
      DBConnector.releaseDBResources(res,pstmt,null,m_ConConfig);
    }
  }

  /**
   * Returns one string per row, joining the first two columns with a comma.
   */
  public String[] getProcesses() 
  {
    ResultSet              res   = null;
    PreparedStatement      pstmt = null;
    String strQuery    = m_props.getProperty("select.rulesmanager.process");
    ArrayList              list  = null;

    Connection m_ConConfig = getConnection();
    try 
    {
      pstmt = m_ConConfig.prepareStatement(strQuery);
      res   = pstmt.executeQuery();
      list  = new ArrayList();

      while(res.next()) 
      {
        // For example, columns "h1" and "p1" give "h1,p1". A SQL NULL column becomes the text
        // "null" through string concatenation.
        list.add(res.getString(1) + "," + res.getString(2));
      }
      
      if(list == null || list.size()<= 0) 
        return null;
      else return (String[])list.toArray(new String[1]);
    } 
    catch( Exception sqlEx ) 
    {
      m_objLog4j.logError("getProcesses() : Fetch ServiceIDs from table rules_process. Ex : " +sqlEx.getMessage());
      return null;
    } 
    finally 
    {
      DBConnector.releaseDBResources(res,pstmt,null,m_ConConfig);
    }
  }
}
