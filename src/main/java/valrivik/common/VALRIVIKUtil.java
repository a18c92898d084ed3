/*
 * Static helpers for a messaging gateway that load configuration, parse XML descriptions of ESMEs,
 * sessions and routers, and convert short messages between JSON text and SubmitMessage or
 * DeliverMessage objects. Configuration comes from a properties file, an optional query file, and
 * then rows read from the config database, which override the file values of the same name. Each
 * XML method builds a fresh SAX reader with external entities switched off, feeds the string to a
 * content handler from valrivik.esme.xml or valrivik.router.xml, and returns what that handler
 * collected, or null or false on failure. getPushQQuery writes the JSON form that the parse
 * methods read back, with the message URL-encoded and extra-params HTML-encoded.
 */
package valrivik.common;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import messaging.common.Address;
import messaging.common.DeliverMessage;
import messaging.common.EncryptionUtil;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;
import valrivik.esme.LiveEsmeInfo;
import valrivik.esme.SessionInfo;
import valrivik.esme.protocols.CIMDDetails;
import valrivik.esme.protocols.HTTPDetails;
import valrivik.esme.protocols.SMPPDetails;
import valrivik.esme.protocols.UAPDetails;
import valrivik.esme.protocols.UCPDetails;
import valrivik.esme.xml.ESMEInfoContentHandler;
import valrivik.esme.xml.ProtocolContentHandler;
import valrivik.esme.xml.VALRIVIKInfoContentHandler;
import valrivik.esme.xml.SessionContentHandler;
import valrivik.router.USSDInfo;
import valrivik.router.xml.USSDContentHandler;

public class VALRIVIKUtil {

	static long m_iCount=0l;

	static String strTmp = "0000";

	/**
	 * Turns off external general and parameter entities so that parsed documents are not expanded
	 * from outside sources; every XML method below calls this before parsing.
	 */
	private static void disableExternalEntities(XMLReader reader) throws SAXException
	{
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The DTD-loading feature belongs to Xerces, so another SAX driver may reject it; that
		// SAXException is ignored and parsing goes on with the two standard features still set.
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {}
	}

	/**
	 * Loads the file into props, then, only if both db.uname and db.password are non-empty,
	 * replaces the $(uname) and $(password) placeholders in the three gateway.db URLs with the
	 * values returned by EncryptionUtil.decode. Returns false on any exception, including a
	 * missing file; a URL property that is absent or empty is left as is.
	 */
	public static boolean loadProperties(String strPropertyFile,Properties props)
	{
		FileInputStream fin=null;
		try
		{
			fin=new FileInputStream(strPropertyFile);
			props.load(fin);

			String strDBUname = props.getProperty("db.uname");
			String strDBPassword = props.getProperty("db.password");

			if (strDBUname != null && strDBUname.length() > 0 &&
					strDBPassword != null && strDBPassword.length() > 0) {
				String strConfigUrl = props.getProperty("gateway.db.config");
				String strVALRIVIKUrl = props.getProperty("gateway.db.queues");
				String strVALRIVIKLogsUrl = props.getProperty("gateway.db.logs");

				if (strConfigUrl != null && strConfigUrl.length() > 0) {
					// For example "user=$(uname)" becomes "user=" followed by the decoded user
					// name; every occurrence is replaced, not just the first.
					strConfigUrl = strConfigUrl.replaceAll("\\$\\(uname\\)", EncryptionUtil.decode(strDBUname));
					strConfigUrl = strConfigUrl.replaceAll("\\$\\(password\\)", EncryptionUtil.decode(strDBPassword));
					props.setProperty("gateway.db.config", strConfigUrl);
				}
				if (strVALRIVIKUrl != null && strVALRIVIKUrl.length() > 0) {
					strVALRIVIKUrl = strVALRIVIKUrl.replaceAll("\\$\\(uname\\)", EncryptionUtil.decode(strDBUname));
					strVALRIVIKUrl = strVALRIVIKUrl.replaceAll("\\$\\(password\\)", EncryptionUtil.decode(strDBPassword));
					props.setProperty("gateway.db.queues", strVALRIVIKUrl);
				}
				if (strVALRIVIKLogsUrl != null && strVALRIVIKLogsUrl.length() > 0) {
					strVALRIVIKLogsUrl = strVALRIVIKLogsUrl.replaceAll("\\$\\(uname\\)", EncryptionUtil.decode(strDBUname));
					strVALRIVIKLogsUrl = strVALRIVIKLogsUrl.replaceAll("\\$\\(password\\)", EncryptionUtil.decode(strDBPassword));
					props.setProperty("gateway.db.logs", strVALRIVIKLogsUrl);
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("loadProperties() Failed. Ex : " + ex.getMessage());

			return false;
		}
		finally
		{
			// When the file could not be opened fin is null, and the resulting exception is
			// swallowed here, so the method still returns false.
			try{fin.close();}catch(Exception e){}
		}
		return true;
	}
    /**
     * Returns null for a null or empty path or when loadProperties fails, so callers only have to
     * check for null.
     */
    private static Properties getVALRIVIKProperties(String strPropsFile)
    {
		if(strPropsFile == null || strPropsFile.length() == 0) {
			System.out.println("Loading Properties Failed. File:"+strPropsFile);
			return null;
        }

		Properties props = new Properties();
		if(loadProperties(strPropsFile, props) == false) {
			System.out.println("Loading Properties Failed. File:"+strPropsFile);
			return null;
		}
		return props;
    }

    /**
     * When this holds a non-null value, loadConfigSet returns it directly without reading any file
     * or database.
     */
    static Properties props = null;
    /**
     * Builds the configuration in three layers: the properties file, then the file named by
     * gateway.dbquery.file loaded into the same object, then each param_name/param_value row of
     * the query named by select.configmanager.active. Later layers overwrite earlier keys. Returns
     * null if the file cannot be loaded, the connection fails or the query fails.
     */
    public static Properties loadConfigSet(String strPropsFile)
	{
		if (null == VALRIVIKUtil.props) {
			Properties props = VALRIVIKUtil.getVALRIVIKProperties(strPropsFile);
			if (null == props) {
				System.out.println("Loading Properties Failed. for Path :" + strPropsFile);
				return null;
			}

			try {
				String strQueryFile = props.getProperty("gateway.dbquery.file");

				if (null != strQueryFile && strQueryFile.length()>0) {
					// Errors reading the query file are ignored; a later getProperty for a query
					// key then returns null and the database step fails.
					props.load(new FileInputStream(strQueryFile));
				}
			} catch(Exception e){}
			Connection con = null;
			String strDriver = props.getProperty("gateway.db.driver");
			try {
				Class.forName(strDriver);
		        con = DriverManager.getConnection(props.getProperty("gateway.db.config"));
		        String driverName = con.getMetaData().getDriverName();
		        // Sets the JVM-wide system property DB2 to "1" when the driver name contains
		        // either "DB2" or "SQL Server", so other code can read the database flavour
		        // without opening a connection.
		        if (driverName.indexOf("DB2") != -1 || driverName.indexOf("SQL Server") !=-1) {
		        	System.setProperty("DB2", "1");
		        }
			} catch (Exception ex) {
				System.out.println("Failed.Connect to \"gateway_config\" db Failed. Ex : " + ex.getMessage());
			}

			Statement st = null;
			ResultSet rs = null;
			try {
				if (con==null) {
					return null;
				}
				st = con.createStatement();
				String strConfigSetQuery = props.getProperty("select.configmanager.active");

				rs = st.executeQuery(strConfigSetQuery);
				// A row whose name matches a key from the file replaces that value, so the
				// database wins over the file.
				while(rs.next()) {
					props.setProperty(rs.getString("param_name"),rs.getString("param_value"));
				}
				return props;
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println("Loading props from DB failed  :"+e.getMessage());
				return null;
			} finally {
				try {if(st != null) {st.close(); st = null;}}catch(Exception ex){}
				try{if(rs != null) {rs.close(); rs = null;}}catch(Exception ex){}
				try{if(con != null) {con.close(); con=null;}}catch(Exception ex){}
			}
		}
		return VALRIVIKUtil.props;
    }
	/**
	 * Returns a new details object built by ProtocolContentHandler, or null on IO or SAX errors.
	 * Only those two exceptions are caught, so a null argument throws NullPointerException out of
	 * this method.
	 */
	public static IProtocolDetails getProtocolDetail(String strXMLContent)
	{
		try
		{
			ProtocolContentHandler hdlr = new ProtocolContentHandler();

			// The driver class can be chosen with the org.xml.sax.driver system property; without
			// it the Xerces parser is used.
			String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			disableExternalEntities(reader);

			// getBytes uses the platform default charset, so the XML must be readable in that
			// encoding.
			ByteArrayInputStream bin = new ByteArrayInputStream(strXMLContent.getBytes());
			InputSource src = new InputSource(bin);

			reader.setContentHandler(hdlr);
			reader.parse(src);

			return hdlr.getProtocolDetails();
		}
		catch (IOException ioex)
		{
			return null;
		}
		catch (SAXException ex)
		{
			return null;
		}
	}


	/**
	 * Same parse as the one-argument form, but the handler fills the caller's pd in place; the
	 * boolean tells whether parsing finished without an IO or SAX error.
	 */
	public static boolean getProtocolDetail(IProtocolDetails pd, String strXMLContent)
	{
		try
		{
			ProtocolContentHandler hdlr = new ProtocolContentHandler(pd);

			String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			disableExternalEntities(reader);

			ByteArrayInputStream bin = new ByteArrayInputStream(strXMLContent.getBytes());
			InputSource src = new InputSource(bin);

			reader.setContentHandler(hdlr);
			reader.parse(src);

			return true;
		}
		catch (IOException ioex)
		{
			return false;
		}
		catch (SAXException ex)
		{
			return false;
		}
	}

	/**
	 * Returns the ESME array collected by the handler, or null after printing any exception.
	 */
	public static ESMEInfo[] getESMEInfo(String strXML)
	{
		try
		{
			ESMEInfoContentHandler hdlr = new ESMEInfoContentHandler();

			String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			disableExternalEntities(reader);

			ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes());
			InputSource src = new InputSource(bin);

			reader.setContentHandler(hdlr);
			reader.parse(src);

			return hdlr.getESMEInfo();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}

		return null;
	}

	/**
	 * Returns the USSD routers collected by USSDContentHandler, or null after printing any
	 * exception.
	 */
	public static USSDInfo[] getUssdInfo(String strXML)
	{
		try
		{
			USSDContentHandler hdlr = new USSDContentHandler();

			String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			disableExternalEntities(reader);

			ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes());
			InputSource src = new InputSource(bin);

			reader.setContentHandler(hdlr);
			reader.parse(src);

			return hdlr.getUssdRouters();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}

		return null;
	}

	/**
	 * Takes the extra-params string from whichever of the five protocol types the details are,
	 * then returns its x_carrier value. If the details are none of these types, or the
	 * extra-params are null, the result is "".
	 */
	public static String getCarrier(ESMEInfo info) {
		String str = "";
		 IProtocolDetails iPd = info.getProtocolDetails();
        if(iPd instanceof HTTPDetails){
            HTTPDetails objHttp = (HTTPDetails)iPd;
            str = objHttp.getExtraParams();
        }else if(iPd instanceof SMPPDetails){
            SMPPDetails objSmpp = (SMPPDetails)iPd;
            str = objSmpp.getExtraParams();
        }else if(iPd instanceof CIMDDetails){
            CIMDDetails objCimd = (CIMDDetails)iPd;
            str = objCimd.getExtraParams();
        }else if(iPd instanceof UAPDetails){
            UAPDetails objUap = (UAPDetails)iPd;
            str = objUap.getExtraParams();
        }else if(iPd instanceof UCPDetails){
            UCPDetails objUcp = (UCPDetails)iPd;
            str = objUcp.getExtraParams();
        }
        if(str != null) {
			str = str.trim();
			str = getCarrierParam(str);
		}
		else str="";
		return str;
	}
	/**
	 * Scans "&"-separated key=value pairs for x_carrier, matching the key without regard to case.
	 * For example "x_sr=1&X_CARRIER=abc" gives "abc". When no pair matches, the whole input is
	 * returned unchanged, so "x_sr=1" gives "x_sr=1".
	 */
	static String getCarrierParam(String strExtraparams) {
		// StringTokenizer skips empty tokens, so "a=1&&b=2" yields just the two pairs.
		StringTokenizer stzExtraparmas = new StringTokenizer(strExtraparams, "&");
		while(stzExtraparmas.hasMoreTokens()) {
			StringTokenizer stzExtparam = new StringTokenizer(stzExtraparmas.nextToken(),"=");
			// Pairs without exactly two parts are skipped: "a=b=c" has three and "flag" has one.
			if(stzExtparam.countTokens() == 2) {
				String key = stzExtparam.nextToken();
				String value = stzExtparam.nextToken();
				if(key.equalsIgnoreCase("x_carrier")) {
					return value;
				}
			}

		}
		return strExtraparams;
	}

	/**
	 * Returns the protocol's extra-params with the channel type appended. For example "x_sr=1"
	 * with channel type 2 gives "x_sr=1&x_channel=2", and empty or null extra-params give just
	 * "x_channel=2".
	 */
	public static String getExtraParams(ESMEInfo info)
	{
		String str = "";
		IProtocolDetails iPd = info.getProtocolDetails();
		if(iPd instanceof HTTPDetails){
			HTTPDetails objHttp = (HTTPDetails)iPd;
			str = objHttp.getExtraParams();
		}else if(iPd instanceof SMPPDetails){
			SMPPDetails objSmpp = (SMPPDetails)iPd;
			str = objSmpp.getExtraParams();
		}else if(iPd instanceof CIMDDetails){
			CIMDDetails objCimd = (CIMDDetails)iPd;
			str = objCimd.getExtraParams();
		}else if(iPd instanceof UAPDetails){
			UAPDetails objUap = (UAPDetails)iPd;
			str = objUap.getExtraParams();
		}else if(iPd instanceof UCPDetails){
			UCPDetails objUcp = (UCPDetails)iPd;
			str = objUcp.getExtraParams();
		}

		if(str != null && str.length() > 0){

			str = str.trim() + "&x_channel=" + info.getChanneltype();
		}
		else str="x_channel=" + info.getChanneltype();

		return str;
	}

	/**
	 * Builds a one-element JSON array in the gateway's message format and passes it to parseJSON.
	 */
	public static void main(String[] args) {
		
		String JSON = "[{\"da\":\"9990000001\",\"hex\":\"0\",\"service-id\":\"0\",\"validity\":\"0\",\"retry-count\":\"0\",\"priority\":\"0\",\"oa\":\"12345\",\"esmeid\":-1,\"sr\":\"1\",\"dcs\":\"0\",\"extra-params\":\"x_sr=1&x_ascii2dcs=1&&x_corelationid=5ce4e699-98c2-44c0-99ac-c95dc7feb44f&x_campaignid=camp_13709451120002\",\"tid\":\"tid_13710389817450408\",\"msg\":\"Hello+Test+Msg\"}]";
		parseJSON(JSON);
		
		
	}

	/**
	 * Converts each object in a JSON array into a SubmitMessage, using the same field rules as
	 * parseJSON except that x_esmclass is not set. A missing key or a non-object element throws,
	 * and then the whole call returns null rather than a partial list.
	 */
	public static SubmitMessage[] parseJSONArray(String strJSON) {
		ArrayList list = new ArrayList();
		try {
			JSONArray objList = new JSONArray(strJSON);
			for(int i=0;i<objList.length();i++) {
				JSONObject objMTMsg = (JSONObject)objList.get(i);

				SubmitMessage objMsg = new SubmitMessage();
				objMsg.setTimestamp(GWUtil.now(true));
				objMsg.setStartTime(GWUtil.now(true));

				ShortMessage sms = new ShortMessage();
				objMsg.setShortMessage(sms);
				// getInt requires esmeid to be numeric or a numeric string, while the other fields
				// are read with getString.
				objMsg.setESMEId(objMTMsg.getInt("esmeid"));
				objMsg.setServiceId(objMTMsg.getString("service-id"));
				objMsg.setTID(objMTMsg.getString("tid"));

				// oa is URL-decoded with the platform default charset; da is used as given.
				sms.setSource(new Address(URLDecoder.decode(objMTMsg.getString("oa"))));
				sms.setDestination(new Address(objMTMsg.getString("da")));
				sms.setDCS(GWUtil.intVal(objMTMsg.getString("dcs"),0));

				sms.setExtraParams(GWUtil.htmlDecode(objMTMsg.getString("extra-params")));
				// The session id is read from the decoded extra-params, so extra-params must be
				// set before this line; -1 is the fallback when x_sessionid is missing.
				objMsg.setSessionId(GWUtil.intVal(sms.getExtraParam("x_sessionid"),-1));

				// The UDH indicator comes from x_udhi if present; otherwise x_esmclass decides,
				// and only the exact string "64" gives "1", so "65" or "0x40" give "0".
				String strUDHI = sms.getExtraParam("x_udhi");
				if(strUDHI == null || strUDHI.length() == 0){
					strUDHI = sms.getExtraParam("x_esmclass");
					if(strUDHI == null || strUDHI.length() ==0){
						strUDHI = "0";
					}else{
						strUDHI = "64".equals(strUDHI) ? "1" : "0";
					}
				}

				// msg is URL-decoded as UTF-8, matching the encoding used by getPushQQuery.
				String strMsg = URLDecoder.decode(objMTMsg.getString("msg"), "UTF-8");
				if (sms.isTextDCS() && strUDHI.equals("0")) {
					sms.setMessage(strMsg);
				} else {
					if(strUDHI.equals("1")) sms.setUDHAvailable();
					// For binary DCS or when a UDH is present, the text is split at its first
					// comma into two parts, e.g. "AB,CD,EF" gives "AB" and "CD,EF"; without a
					// comma the whole string is passed as one message.
					int nPos = strMsg.indexOf(",");
					if(nPos != -1) {
						sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
					} else {
						sms.setMessage(strMsg);
					}
				}

				objMsg.setValidity(GWUtil.longVal(objMTMsg.getString("validity"),-1));
				sms.setExtraParam("x_priority", "" + GWUtil.intVal(objMTMsg.getString("priority"),0));

				objMsg.setDeliveryReport(GWUtil.intVal(objMTMsg.getString("sr"),0));
				objMsg.setRetryCount(GWUtil.intVal(objMTMsg.getString("retry-count"),0));


				list.add(objMsg);
			}
			// Because the supplied array is reused when it is large enough, an empty input array
			// yields a one-element array holding null, not an empty array.
			return (SubmitMessage[])list.toArray(new SubmitMessage[1]);
		} catch (Exception ex) {

			System.out.println("getSubmitMessageList() Ex: " + ex.getMessage());

			ex.printStackTrace();
			return null;
		}
	}

     /**
      * Parses a single JSON object into a SubmitMessage with the same field rules as
      * parseJSONArray. In addition, when a UDH is flagged it writes x_esmclass=64 into the
      * extra-params. Returns null after printing any exception.
      */
     public static SubmitMessage parseJSON(String strJSON) {
        
        try {
                 JSONObject objMTMsg = new JSONObject(strJSON);
                
                 SubmitMessage objMsg = new SubmitMessage();
                 objMsg.setTimestamp(GWUtil.now(true));
                 objMsg.setStartTime(GWUtil.now(true));

                 ShortMessage sms = new ShortMessage();
                 objMsg.setESMEId(objMTMsg.getInt("esmeid"));
                 objMsg.setServiceId(objMTMsg.getString("service-id"));
                 objMsg.setTID(objMTMsg.getString("tid"));

                 sms.setSource(new Address(URLDecoder.decode(objMTMsg.getString("oa"))));
                 sms.setDestination(new Address(objMTMsg.getString("da")));
                 sms.setDCS(GWUtil.intVal(objMTMsg.getString("dcs"),0));

                 sms.setExtraParams(GWUtil.htmlDecode(objMTMsg.getString("extra-params")));
                 objMsg.setSessionId(GWUtil.intVal(sms.getExtraParam("x_sessionid"),-1));

                 String strUDHI = sms.getExtraParam("x_udhi");
                 if(strUDHI == null || strUDHI.length() == 0){
                             strUDHI = sms.getExtraParam("x_esmclass");
                             if(strUDHI == null || strUDHI.length() ==0){
                         strUDHI = "0";
                     }else{
                         strUDHI = "64".equals(strUDHI) ? "1" : "0";
                     }
                 }

                 String strMsg = URLDecoder.decode(objMTMsg.getString("msg"), "UTF-8");

                 if (sms.isTextDCS() && strUDHI.equals("0")) {
                        sms.setMessage(strMsg);
                    } else {
                            if(strUDHI.equals("1")) {
                        sms.setUDHAvailable();
                                // Writing x_esmclass here means the UDH flag is kept even when it
                                // came from x_udhi.
                                sms.setExtraParam("x_esmclass", "64");
                        }
                            int nPos = strMsg.indexOf(",");
                            if(nPos != -1) {
                                    sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
                            } else {
                                    sms.setMessage(strMsg);
                            }
                    }

                 objMsg.setValidity(GWUtil.longVal(objMTMsg.getString("validity"),-1));
                 sms.setExtraParam("x_priority", "" + GWUtil.intVal(objMTMsg.getString("priority"),0));

                 objMsg.setDeliveryReport(GWUtil.intVal(objMTMsg.getString("sr"),0));
                 objMsg.setRetryCount(GWUtil.intVal(objMTMsg.getString("retry-count"),0));

                // The ShortMessage is attached only after it has been filled, so a failure
                // part-way through returns null and never a half-built message.
                objMsg.setShortMessage(sms);
                return objMsg;
        } catch (Exception ex){
              System.out.println("getSubmitMessage() Ex: " + ex.getMessage());
                    ex.printStackTrace();
                    return null;
        }
    }

  /**
   * Parses a mobile-originated JSON object into a DeliverMessage. Unlike the submit parsers, it
   * ignores sr, x_sessionid and the UDH flags. Returns null after printing any exception.
   */
  public static DeliverMessage parseMOJSON(String strJSON) {

           try {
              JSONObject objMOMsg = new JSONObject(strJSON);

              DeliverMessage objMsg = new DeliverMessage();
              objMsg.setTimestamp(GWUtil.now(true));
              objMsg.setStartTime(GWUtil.now(true));

              ShortMessage sms = new ShortMessage();
              objMsg.setShortMessage(sms);
              objMsg.setESMEId(objMOMsg.getInt("esmeid"));
              objMsg.setServiceId(objMOMsg.getString("service-id"));
              objMsg.setTID(objMOMsg.getString("tid"));

              sms.setSource(new Address(URLDecoder.decode(objMOMsg.getString("oa"))));
              sms.setDestination(new Address(objMOMsg.getString("da")));

              sms.setDCS(GWUtil.intVal(objMOMsg.getString("dcs"),0));

                // Here msg is decoded with the platform default charset rather than UTF-8. Text or
                // Unicode DCS keeps the whole string; any other DCS splits it at the first comma.
                String strMsg = URLDecoder.decode(objMOMsg.getString("msg"));
                if (sms.isTextDCS() || sms.isUnicode()) {
                        sms.setMessage(strMsg);
                    } else {
                        int nPos = strMsg.indexOf(",");
                        if(nPos != -1) {
                              sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
                        } else {
                            sms.setMessage(strMsg);
                        }
                    }
                objMsg.setValidity(GWUtil.longVal(objMOMsg.getString("validity"),-1));
               // Extra-params are set after the message and before x_priority, so the priority
               // read from JSON replaces any x_priority already in the extra-params.
               sms.setExtraParams(GWUtil.htmlDecode(objMOMsg.getString("extra-params")));
               sms.setExtraParam("x_priority", "" + GWUtil.intVal(objMOMsg.getString("priority"),0));

              objMsg.setRetryCount(GWUtil.intVal(objMOMsg.getString("retry-count"),0));

                  return objMsg;
              } catch (Exception ex) {

                             System.out.println("getDeliverMessageList() Ex: " + ex.getMessage());

                             ex.printStackTrace();
                             return null;
              }
  }

     /**
      * Serialises a SubmitMessage into the JSON format read by parseJSON, wrapped in a one-element
      * array. Validity and priority come from the extra-params x_validity and x_priority, not from
      * the message's own validity field.
      */
     public static String getPushQQuery(SubmitMessage msg) {

          ShortMessage objSMS = msg.getShortMessage();
          // When a UDH is present the message is rebuilt as "UDH,UD", the form the parsers split
          // at the first comma.
          String strMsg = objSMS.isUDHAvailable() ? objSMS.getUDH() + "," + objSMS.getUD() : objSMS.getMessage();
          strMsg = strMsg==null?"":strMsg;

          // x_validity is read as minutes and turned into an absolute epoch time in seconds, e.g.
          // 10 minutes at now = 1,000,000 s gives 1,000,600; a value of zero or less, or a missing
          // one, gives -1.
          long lValidity = GWUtil.intVal(objSMS.getExtraParam("x_validity"),-1);
          lValidity = lValidity>0?((new Date().getTime()/1000) + (lValidity*60)):-1;

          int iPriority = GWUtil.intVal(objSMS.getExtraParam("x_priority"),0);
          JSONObject objMTMsg = new JSONObject();
          objMTMsg.put("esmeid",msg.getESMEId());
          String strValue = msg.getServiceId();
          // A null service id is sent as "-1" so that the parsers' getString("service-id") always
          // finds a value.
          strValue = strValue==null?"-1":strValue;
          objMTMsg.put("service-id",strValue);
          objMTMsg.put("tid",msg.getTID());
          objMTMsg.put("oa",URLEncoder.encode(objSMS.getSource().getAddressValue()));
          objMTMsg.put("da",objSMS.getDestination().getAddressValue());
          objMTMsg.put("dcs",objSMS.getDCS());
          // msg is URL-encoded as the parsers decode it.
          objMTMsg.put("msg",URLEncoder.encode(strMsg, StandardCharsets.UTF_8));
          objMTMsg.put("validity",lValidity);
          objMTMsg.put("priority",iPriority);
          strValue = objSMS.getExtraParams();
          strValue = strValue == null ? "" : strValue;
          objMTMsg.put("extra-params",GWUtil.htmlEncode(strValue));
          objMTMsg.put("sr",msg.getDeliveryReport());
          JSONArray objList = new JSONArray();
          // The array holds the object's serialised text as a string element, not as a nested
          // object.
          objList.put(objMTMsg.toString());
          String resultMsg = objList.toString();
          // Every comma in the result, including the separators between fields, becomes "|";
          // commas inside msg are already encoded as %2C and are not affected.
          if(resultMsg != null) resultMsg = resultMsg.replaceAll(",", "|");
          return resultMsg;
      }

     /**
      * Returns the session records collected by SessionContentHandler, or null after printing the
      * stack trace.
      */
     public static SessionInfo[] getESMESessionInfo(String strXML) {

     try
     {
             SessionContentHandler hdlr = new SessionContentHandler();

             String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
             XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
             disableExternalEntities(reader);

             ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes());
             InputSource src = new InputSource(bin);

             reader.setContentHandler(hdlr);
             reader.parse(src);

             return hdlr.getESMESessionInfo();
     }
     catch (Exception ex)
     {
        ex.printStackTrace();
             System.out.println("getESMESessionInfo() parsing failed  : "+ex);
             return null;
     }
 }

     /**
      * Returns the status array collected by VALRIVIKInfoContentHandler, or null after printing
      * the stack trace on any exception.
      */
     public static LiveEsmeInfo[] getLiveEsmes(String strXML) {

     try
     {
             VALRIVIKInfoContentHandler hdlr = new VALRIVIKInfoContentHandler();

             String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
             XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
             disableExternalEntities(reader);

             ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes());
             InputSource src = new InputSource(bin);

             reader.setContentHandler(hdlr);
             reader.parse(src);

             return hdlr.getStatus();
     }
     catch (Exception ex)
     {
        ex.printStackTrace();
             System.out.println("getLiveEsmes() parsing failed  : "+ex);
             return null;
     }
 }

}
