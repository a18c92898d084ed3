/*
 * Reads and changes service mappings in a configuration database, keyed by service and channel,
 * through one shared instance built by createInstance. init keeps the Properties passed in, and
 * every query text is looked up there by key, so createInstance must succeed before any instance
 * method runs. Each data method takes its own connection from getConnection and returns it through
 * DBConnector.releaseDBResources in a finally block. Write methods answer 0 on success and 200 on
 * failure, and addServiceMappingInfo also answers 335 for an existing mapping; the static
 * getServiceMapping instead parses mappings out of an XML string.
 */
package valrivik.esme;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.Logger4j;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.xml.ServiceMappingContentHandler;

public class ServiceMappingManager
{
	/**
	 * Written by addServiceMappingInfo and deleteServiceMappingInfo and read right after each
	 * write; it is held on the shared instance, not per call.
	 */
	private int nRowsAffected = 0;
	private Logger4j m_objLog4j = null;

	private static ServiceMappingManager m_ObjManager = null;

	/**
	 * This is the very object handed to createInstance; query texts such as
	 * select.servicemapping.all are read from it by key.
	 */
	public Properties m_props = null;

	private ServiceMappingManager()
	{

	}

	/**
	 * Only the first call builds the instance and reads props; later calls return that same object
	 * and ignore their argument. When init fails, null is returned and the next call builds anew.
	 */
	public static synchronized ServiceMappingManager createInstance(Properties props)
	{
		if (m_ObjManager == null)
		{
			m_ObjManager = new ServiceMappingManager();
			if (m_ObjManager.init(props))
				return m_ObjManager;
			m_ObjManager = null;
		}

		return m_ObjManager;
	}

	private boolean init(Properties props)
	{
		try
		{
			// An absent key yields the fallback path, so the logger is skipped only when the key
			// is set to an empty string; a null props throws here and makes init return false.
			String strLog4jXML = props.getProperty("gateway.log4j.path", "c:\\log4j.xml");

			if (strLog4jXML != null && strLog4jXML.length() > 0)
			{
				this.m_objLog4j = new Logger4j(strLog4jXML,
						ServiceMappingManager.class);
			}

			m_props = new Properties();
			m_props = props;
			return true;

		}
		catch (Exception ex)
		{
			System.out
					.println("init() : Could not connect to gateway_config datbase : Ex : "
							+ ex.getMessage());
			return false;
		}
	}

	private Connection getConnection()
	{
		try
		{
			// Any exception from DBConnector is logged and turned into null; callers then fail at
			// prepareStatement inside their own try block and return their failure value.
			return DBConnector.getConfigConnection();
		}
		catch (Exception sqlEx)
		{
			m_objLog4j.logError("init() : Could not conenct to gateway_config database : SQLEx : "
					+ sqlEx.getMessage());
			return null;
		}
	}

	/**
	 * Needs no instance, so it works before createInstance; any setup or parse exception is
	 * printed and yields null instead of the handler's mappings.
	 */
	public static ServiceMappingInfo[] getServiceMapping(String strXML)
	{
		try
		{
			ServiceMappingContentHandler hdlr = new ServiceMappingContentHandler();

			String driverName = System.getProperty("org.xml.sax.driver",
					"org.apache.xerces.parsers.SAXParser");

			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			// With both entity features off, the parser does not load outside resources that the
			// document names.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			ByteArrayInputStream bin = new ByteArrayInputStream(strXML
					.getBytes());
			InputSource src = new InputSource(bin);

			reader.setContentHandler(hdlr);
			reader.parse(src);

			return hdlr.getServiceMapping();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		return null;
	}

	/**
	 * Returns all mappings, or only those matching strKeys when it is non-empty; null when no row
	 * matches or the query fails.
	 */
	public ServiceMappingInfo[] getServiceMappingsInfo(String strKeys)
	{
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strQry = m_props.getProperty("select.servicemapping.all");


		// With strKeys "abc", the query becomes the all-mappings text, a space, then the
		// servicekey clause, with "abc" bound as its only parameter; the same non-empty test below
		// keeps clause and binding in step.
		if (strKeys != null && strKeys.length() > 0)
			strQry = strQry + " "
					+ m_props.getProperty("select.servicemapping.all.servicekey");

		ArrayList<ServiceMappingInfo> listMapping = new ArrayList<ServiceMappingInfo>();
		Connection m_ConConfig = getConnection();
		try
		{
			stmt = m_ConConfig.prepareStatement(strQry);
			if (strKeys != null && strKeys.length() > 0)
				stmt.setString(1, strKeys);

			res = stmt.executeQuery();

			while (res.next())
			{
				ServiceMappingInfo objMapping = new ServiceMappingInfo();
				objMapping.setValues(res);
				objMapping.setServiceName(res.getString("service_name"));
				listMapping.add(objMapping);
			}

			if (listMapping.size() <= 0)
				return null;
			
			// With one row, the one-slot array is filled and returned; with more rows, toArray
			// allocates a new array of the list's size.
			return listMapping.toArray(new ServiceMappingInfo[1]);
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("getServiceMappingsInfo() : Fetch rows from table service_mapping" + " Condition  "
					+ strKeys + " : Ex : " + ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(res, stmt, null, m_ConConfig);
		}
		return null;
	}

	/**
	 * A null service returns null without opening a connection; otherwise only the first matching
	 * row is used, and no row or any exception ends in null.
	 */
	public ServiceMappingInfo getServiceMappingInfo(String strService, int nChannel)
	{
		if (strService == null)
		{
			return null;
		}
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strQuery = m_props.getProperty("select.servicemapping.edit");
		Connection m_ConConfig = getConnection();
		try
		{
			stmt = m_ConConfig.prepareStatement(strQuery);
			stmt.setString(1, strService);
			stmt.setInt(2, nChannel);
			res = stmt.executeQuery();
			if (res.next())
			{
				ServiceMappingInfo objMapping = new ServiceMappingInfo();
				objMapping.setValues(res);

				return objMapping;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			m_objLog4j.logError("getServiceMappingInfo() : Fetch rows from table service_mapping " + " for service "
					+ strService + "|Channel :" + nChannel + " : Ex : "
					+ ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(res, stmt, stmt, m_ConConfig);
		}
		return null;
	}

	/**
	 * Checks for an existing mapping with the same service and channel before inserting: 335 if
	 * one exists, 0 if the insert changes a row, 200 otherwise.
	 */
	public int addServiceMappingInfo(ServiceMappingInfo objMapping)
	{
		String strQuery = m_props.getProperty("select.servicemapping.edit");
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		try
		{
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.setString(1, objMapping.getService());
			pstmt.setInt(2, objMapping.getChannel());
			
			res = pstmt.executeQuery();
			if (res.next())
			{
				m_objLog4j.logDebug("addServiceMappingInfo() : Mapping already exists. Service : "
						+ objMapping.getService());
				return 335;
			}
		}
		catch (Exception ex)
		{
			// A failed existence check is logged only at debug level, and the insert below is
			// still attempted on a fresh connection.
			m_objLog4j.logDebug("addServiceMappingInfo() : Could not insert row into table service_mapping. Service : "
							+ objMapping.getService() + " : Ex : " + ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
		}

		try
		{
			m_ConConfig = getConnection();
			strQuery = m_props.getProperty("insert.servicemapping.record");
			pstmt = m_ConConfig.prepareStatement(strQuery);

			// Bound as service, channel, Qname, updated-on; the insert.servicemapping.record text
			// must take its parameters in that order.
			pstmt.setString(1, objMapping.getService());
			pstmt.setInt(2, objMapping.getChannel());
			pstmt.setString(3, objMapping.getQname());
			pstmt.setString(4, objMapping.getUpdatedOn());

			nRowsAffected = pstmt.executeUpdate();

			if (nRowsAffected > 0)
			{
				m_objLog4j.logDebug("addServiceMappingInfo() : Row inserted into table service_mapping. Service : "
								+ objMapping.getService());

				return 0;
			}
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("addServiceMappingInfo() : Could not insert row into table service_mapping."
							+ "Service : " + objMapping.getService() + " : Ex : "
							+ ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
		}
		return 200;
	}

	/**
	 * Sets the Qname and updated-on of the row found by service and channel; 0 if a row changed,
	 * 200 if none matched or the update failed.
	 */
	public int updateServiceMappingInfo(ServiceMappingInfo objMapping)
	{
		String strQuery = m_props.getProperty("update.servicemapping.record");
		PreparedStatement pstmt = null;
		
		Connection m_ConConfig = getConnection();
		try
		{
			pstmt = m_ConConfig.prepareStatement(strQuery);
			
			// New values come first, then service and channel, so the update text must put its SET
			// columns before its WHERE keys.
			pstmt.setString(1, objMapping.getQname());
			pstmt.setString(2, objMapping.getUpdatedOn());
			pstmt.setString(3, objMapping.getService());
			pstmt.setInt(4, objMapping.getChannel());
			

			if (pstmt.executeUpdate() > 0)
			{
				m_objLog4j.logDebug("updateServiceMappingInfo() : Row updated. Table : service_mapping, Service : "
								+ objMapping.getService());
				return 0;
			}
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("updateServiceMappingInfo() : Could not update Service info. Service : "
							+ objMapping.getService() + " : Ex : " + ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
		}
		return 200;
	}

	/**
	 * Returns 0 when a row was removed, and 200 when none matched or the delete failed.
	 */
	public int deleteServiceMappingInfo(String strService,int nChannel)
	{
		String strQuery = m_props.getProperty("delete.servicemapping.record");
		PreparedStatement pstmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		try
		{
			pstmt = m_ConConfig.prepareStatement(strQuery);  
			pstmt.setString(1, strService);
			pstmt.setInt(2, nChannel);

			nRowsAffected = pstmt.executeUpdate();

			if (nRowsAffected > 0)
			{
				m_objLog4j.logDebug("deleteServiceMappingInfo() : Row deleted from table "
						+ "service_mapping. Service : " + strService);
				return 0;
			}
		}
		catch (Exception ex)
		{
			m_objLog4j
					.logError("deleteServiceMappingInfo() : Could not delete row from table "
							+ "service_mapping. Service : "
							+ strService
							+ " : Ex : " + ex.getMessage());
		}
		finally
		{
			DBConnector.releaseDBResources(res, pstmt, pstmt, m_ConConfig);
		}
		return 200;
	}

}
