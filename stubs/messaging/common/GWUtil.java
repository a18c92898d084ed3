package messaging.common;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import imi.nio.http.HTTPResponse;
import messaging.app.Application;
import messaging.app.ChargingPolicy;
import messaging.app.PolicyAppInfo;
import messaging.app.Service;
import messaging.logger.Logger;
import messaging.manager.Queue;
import messaging.manager.UserProfile;
import messaging.network.Operator;
import messaging.router.xml.KeywordContentHandler;

import valrivik.common.VALRIVIKUtil;

/**
 * Stand-in for the framework's utility class: number parsing, timestamps, SQL and XML text
 * helpers, and the parsers of the framework's XML documents.
 */
public class GWUtil {
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	static final String DATE_FORMAT_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
	static AtomicLong m_lTIDCounter = new AtomicLong();
	static Logger m_DebugLogger = null;

	public static int intVal(String strValue, int nDefault) {
		try {
			return Integer.parseInt(strValue.trim());
		} catch (Exception ex) {
			return nDefault;
		}
	}

	public static long longVal(String strValue, long lDefault) {
		try {
			return Long.parseLong(strValue.trim());
		} catch (Exception ex) {
			return lDefault;
		}
	}

	/** The properties of the file, its query file and the config table, as the programs load them. */
	public static Properties loadConfigSet(String strPropsFile) {
		return VALRIVIKUtil.loadConfigSet(strPropsFile);
	}

	/** Makes the logger the one the framework's helpers report their own failures to. */
	public static void setDebugLogger(Logger logger, Properties props) {
		m_DebugLogger = logger;
	}

	static void debug(String strMessage) {
		if (m_DebugLogger != null)
			m_DebugLogger.logMessage(8, strMessage);
	}

	static String format(boolean bMillis, Date date) {
		return new SimpleDateFormat(bMillis ? DATE_FORMAT_MILLIS : DATE_FORMAT).format(date);
	}

	static String after(boolean bMillis, int nField, int nAmount) {
		Calendar cal = Calendar.getInstance();
		cal.add(nField, nAmount);
		return format(bMillis, cal.getTime());
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss", with milliseconds when bMillis is set. */
	public static String now(boolean bMillis) {
		return format(bMillis, new Date());
	}

	public static String nowAddInterval(boolean bMillis, int nSeconds) {
		return after(bMillis, Calendar.SECOND, nSeconds);
	}

	public static String nowAfterMinutes(boolean bMillis, int nMinutes) {
		return after(bMillis, Calendar.MINUTE, nMinutes);
	}

	public static String nowAfterDays(boolean bMillis, int nDays) {
		return after(bMillis, Calendar.DATE, nDays);
	}

	/** True when the date, written as now(bMillis) writes it, has passed; an unreadable date has too. */
	public static boolean isExpiredDate(boolean bMillis, String strDate) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(strDate).before(new Date());
		} catch (Exception ex) {
			debug("isExpiredDate() unreadable date : " + strDate);
			return true;
		}
	}

	/** A transaction id unique within the process: the prefix, the time and a counter. */
	public static String generateTID(String strPrefix) {
		return strPrefix + System.currentTimeMillis() + String.format("%04d", m_lTIDCounter.incrementAndGet() % 10000);
	}

	/** The digits of the text, in order. */
	public static String parseDigit(String strText) {
		if (strText == null)
			return "";
		return strText.replaceAll("[^0-9]", "");
	}

	/** The user data header at the start of a hex message: its length octet and that many octets. */
	public static String getUDH(String strHexMessage) {
		int nLength = Integer.parseInt(strHexMessage.substring(0, 2), 16);
		return strHexMessage.substring(0, (nLength + 1) * 2);
	}

	/** Escapes the text for use inside a quoted SQL literal. */
	public static String strEscape(String strText) {
		if (strText == null)
			return null;
		return strText.replace("\\", "\\\\").replace("'", "''");
	}

	/** Appends a value of a SQL values list, quoted as the caller gave it; null becomes NULL. */
	public static void addToBuffer(StringBuffer buf, String strValue, boolean bComma) {
		if (strValue == null)
			buf.append("NULL");
		else
			buf.append('\'').append(strValue).append('\'');
		if (bComma)
			buf.append(',');
	}

	public static void addToBuffer(StringBuffer buf, int nValue, boolean bComma) {
		buf.append(nValue);
		if (bComma)
			buf.append(',');
	}

	public static void addToBuffer(StringBuffer buf, long lValue, boolean bComma) {
		buf.append(lValue);
		if (bComma)
			buf.append(',');
	}

	public static String htmlEncode(String strText) {
		if (strText == null)
			return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < strText.length(); i++) {
			char c = strText.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	public static String htmlDecode(String strText) {
		if (strText == null)
			return null;
		return strText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static void addXMLTag(StringBuffer buf, String strName, String strValue) {
		buf.append('<').append(strName).append('>').append(htmlEncode(strValue)).append("</").append(strName).append(">\r\n");
	}

	public static void addXMLTag(StringBuffer buf, String strName, int nValue) {
		addXMLTag(buf, strName, "" + nValue);
	}

	/** strDefault is written when the value is null or empty. */
	public static void addXMLTag(StringBuffer buf, String strName, String strValue, String strDefault) {
		addXMLTag(buf, strName, (strValue == null || strValue.length() == 0) ? strDefault : strValue);
	}

	/**
	 * Rewrites the status file with the change just made, so that the programs watching its
	 * modification time reload. Nothing is written when no status file is set.
	 */
	public static void updateStatusFile(String strPath, String strChange) {
		if (strPath == null || strPath.length() == 0)
			return;
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(strPath);
			fout.write((now(true) + " " + strChange + "\n").getBytes());
		} catch (Exception ex) {
			debug("updateStatusFile() failed for " + strPath + " : " + ex.getMessage());
		} finally {
			try { if (fout != null) fout.close(); } catch (Exception ex) {}
		}
	}

	/** GET of the URL with the connect and read timeouts in milliseconds; throws when it cannot be fetched. */
	public static URLResponse executeURL(String strURL, int nConTimeout, int nReadTimeout) throws Exception {
		HttpURLConnection con = (HttpURLConnection)new URL(strURL).openConnection();
		try {
			con.setConnectTimeout(nConTimeout);
			con.setReadTimeout(nReadTimeout);
			URLResponse resp = new URLResponse();
			resp.m_nStatusCode = con.getResponseCode();
			resp.m_strStatusText = con.getResponseMessage();
			resp.m_strContentType = con.getContentType();
			for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet())
				if (e.getKey() != null)
					resp.m_Headers.put(e.getKey(), e.getValue().get(0));
			InputStream in = (resp.m_nStatusCode >= 400) ? con.getErrorStream() : con.getInputStream();
			resp.m_bContent = (in == null) ? new byte[0] : in.readAllBytes();
			return resp;
		} finally {
			con.disconnect();
		}
	}

	/** The request's parameters (or attributes) named x_..., as "k=v&k2=v2". */
	public static String getExtraParams(HttpServletRequest req, boolean bUseAttributes) {
		StringBuffer buf = new StringBuffer();
		Enumeration<String> names = bUseAttributes ? req.getAttributeNames() : req.getParameterNames();
		while (names.hasMoreElements()) {
			String strName = names.nextElement();
			Object value = bUseAttributes ? req.getAttribute(strName) : req.getParameter(strName);
			if (strName.toLowerCase().startsWith("x_") && value != null)
				buf.append(buf.length() > 0 ? "&" : "").append(strName).append('=').append(value);
		}
		return buf.toString();
	}

	/** Response headers named x_... become extra parameters of the message. */
	public static void setExtraParams(ShortMessage sms, HTTPResponse resp) {
		setExtraParams(sms, resp.getHeaders());
	}

	public static void setExtraParams(ShortMessage sms, URLResponse resp) {
		setExtraParams(sms, resp.m_Headers);
	}

	static void setExtraParams(ShortMessage sms, Map<String, String> headers) {
		for (Map.Entry<String, String> e : headers.entrySet())
			if (e.getKey().toLowerCase().startsWith("x_"))
				sms.setExtraParam(e.getKey(), e.getValue());
	}

	/** The charging policy of a policy element of type "charging"; null when there is none. */
	public static ChargingPolicy getChargePolicy(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "policy");
		if (list == null || list.isEmpty())
			return null;
		ChargingPolicy policy = new ChargingPolicy();
		list.get(0).forEach(policy::setValue);
		return policy;
	}

	/** The applications of the application elements; null when the XML does not parse. */
	public static Application[] getMTAppInfo(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "application");
		if (list == null)
			return null;
		Application[] apps = new Application[list.size()];
		for (int i = 0; i < apps.length; i++) {
			apps[i] = new Application();
			list.get(i).forEach(apps[i]::setValue);
		}
		return apps;
	}

	/** The services of the service elements; null when the XML does not parse. */
	public static Service[] getServices(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "service");
		if (list == null)
			return null;
		Service[] services = new Service[list.size()];
		for (int i = 0; i < services.length; i++) {
			services[i] = new Service();
			list.get(i).forEach(services[i]::setValue);
		}
		return services;
	}

	/** The application policies of the policy elements, their keyword elements read as keyword XML; null when the XML does not parse. */
	public static PolicyAppInfo[] getPolicies(String strXML) {
		ArrayList<PolicyAppInfo> list = new ArrayList<PolicyAppInfo>();
		DefaultHandler hdlr = new DefaultHandler() {
			PolicyAppInfo m_Policy = null;
			KeywordContentHandler m_Keywords = null;
			int m_nKeywordDepth = 0;
			StringBuffer m_Buffer = new StringBuffer();

			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equalsIgnoreCase("policy")) {
					m_Policy = new PolicyAppInfo();
					m_Keywords = new KeywordContentHandler();
				} else if (m_Policy != null && (m_nKeywordDepth > 0 || qName.equalsIgnoreCase("keyword"))) {
					m_nKeywordDepth++;
					m_Keywords.startElement(uri, localName, qName, attributes);
				}
				m_Buffer = new StringBuffer();
			}

			public void characters(char[] ch, int start, int length) {
				m_Buffer.append(ch, start, length);
				if (m_nKeywordDepth > 0)
					m_Keywords.characters(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				if (m_nKeywordDepth > 0) {
					m_nKeywordDepth--;
					m_Keywords.endElement(uri, localName, qName);
				} else if (qName.equalsIgnoreCase("policy") && m_Policy != null) {
					m_Policy.setKeywords(m_Keywords.getKeywords());
					list.add(m_Policy);
					m_Policy = null;
				} else if (m_Policy != null)
					m_Policy.setValue(qName, m_Buffer.toString().trim());
			}
		};
		return XMLUtil.parse(new InputSource(new StringReader(strXML)), hdlr) ? list.toArray(new PolicyAppInfo[0]) : null;
	}

	/** The operator elements of the XML, as Operator.toXML writes them; null when it does not parse. */
	public static Operator[] getOperators(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "operator");
		if (list == null)
			return null;
		Operator[] arr = new Operator[list.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = new Operator(list.get(i));
		return arr;
	}

	/** The queue elements of the XML, as Queue.toXML writes them; null when it does not parse. */
	public static Queue[] getQueueInfo(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "queue");
		if (list == null)
			return null;
		Queue[] arr = new Queue[list.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = new Queue(list.get(i));
		return arr;
	}

	/** The profile that registerUserProfileXML wrote; null when the XML holds none. */
	public static UserProfile parseXMLDetails(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "profile");
		if (list == null || list.size() == 0)
			return null;
		return new UserProfile(intVal(list.get(0).get("operator-id"), -1));
	}

	/** The MNP profile of a subscriber: its status, number, operator and network codes. */
	public static String registerUserProfileXML(int nStatus, String strMSISDN, int nOperatorId, String strMCC, String strMNC) {
		StringBuffer buf = new StringBuffer("<profile>\r\n");
		addXMLTag(buf, "status", nStatus);
		addXMLTag(buf, "msisdn", strMSISDN);
		addXMLTag(buf, "operator-id", nOperatorId);
		addXMLTag(buf, "mcc", strMCC);
		addXMLTag(buf, "mnc", strMNC);
		return buf.append("</profile>").toString();
	}
}
