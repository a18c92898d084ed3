package messaging.common;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import imi.nio.http.HTTPResponse;
import messaging.app.Application;
import messaging.app.ChargingPolicy;
import messaging.app.PolicyAppInfo;
import messaging.app.Service;
import messaging.logger.Logger;
import messaging.manager.Queue;
import messaging.manager.UserProfile;
import messaging.network.Operator;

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

	public static URLResponse executeURL(String p0, int p1, int p2) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static String getExtraParams(HttpServletRequest p0, boolean p1) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static void setExtraParams(ShortMessage p0, HTTPResponse p1) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static void setExtraParams(ShortMessage p0, URLResponse p1) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static ChargingPolicy getChargePolicy(String p0) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static Application[] getMTAppInfo(String p0) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static PolicyAppInfo[] getPolicies(String p0) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static Service[] getServices(String p0) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static Operator[] getOperators(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static Queue[] getQueueInfo(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static UserProfile parseXMLDetails(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static String registerUserProfileXML(int p0, String p1, int p2, String p3, String p4) {
		throw new UnsupportedOperationException("issue 8");
	}
}
