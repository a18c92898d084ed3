/*
 * Stores and queries routing keywords, their aliases, shortcode states and notification
 * correlators in a configuration database, taking every SQL text by key from the Properties passed
 * to init. init must run first, because it supplies those query texts, the logger used by every
 * error path and the status file path written after successful changes. Each database method takes
 * its own connection through getConnection, binds parameters in the positional order the
 * configured SQL expects, and hands its resources to DBConnector.releaseDBResources in a finally
 * block. Write methods report integer codes, 0 for success and 200 for many failures, and list
 * queries return null rather than an empty array when nothing matches. Several methods HTML-decode
 * and URL-decode keyword text before binding it, and getAlias URL-encodes aliases on the way out.
 */
package valrivik.router;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.router.Keyword;
import messaging.router.xml.KeywordAliasContentHandler;
import messaging.router.xml.KeywordContentHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class KeywordManager {

	/**
	 * Holds the property key name until init replaces it with that property's value, the path
	 * passed to GWUtil.updateStatusFile after successful changes; after init it is null if the
	 * property is absent.
	 */
	public String GATEWAYSTATUSPATH="gateway.status.filepath";
	/**
	 * Created only by init, and only when the log4j path is non-empty; every catch block and debug
	 * message in this class writes through it.
	 */
	private Logger4j m_objLog4j = null;

	/**
	 * Source of all SQL texts, looked up by key at call time; init replaces it with the caller's
	 * Properties object itself, so later changes to that object are seen here.
	 */
	Properties m_props = new Properties();

	/**
	 * Returns false when anything in the block throws, such as a null props or a failing Logger4j
	 * constructor, printing the message to standard output because no logger may exist yet.
	 */
	public boolean init(Properties props) {

		try {

			// Falls back to the given path when the key is missing, so the length check below
			// skips the logger only when the property is set to an empty string.
			String strLog4jXML = props.getProperty("gateway.log4j.path","c:\\log4j.xml");

			if (strLog4jXML != null && strLog4jXML.length() > 0) {
				m_objLog4j = new Logger4j(strLog4jXML,KeywordManager.class);
			}

			m_props = new Properties();
			m_props = props;

			GATEWAYSTATUSPATH=props.getProperty("gateway.status.filepath");
			return true;
		} catch (Exception ex) {
			System.out.println("init() : Could not connect to gateway_config datbase : Ex : "+ ex.getMessage());
			return false;
		}

	}

	/**
	 * Returns null instead of throwing when DBConnector fails; callers then call prepareStatement
	 * on null inside their own try blocks, so the NullPointerException lands in their catch and
	 * becomes their failure result.
	 */
	private Connection getConnection() {
		try {
			return DBConnector.getConfigConnection();
		} catch (Exception ex) {
			m_objLog4j.logError("init() : Could not conenct to gateway_config database : Ex : "+ ex.getMessage());
			return null;
		}

	}

	/**
	 * Returns 305 when the alias text already exists as a keyword on the same channel, operator
	 * and shortcode, 0 when a row is inserted, 200 when the insert affects no rows and 308 when
	 * anything throws.
	 */
	public int addAlias(int channel, int operator, String shortcode,String keyword, String strAlias) {

		PreparedStatement stmt = null;
		Connection m_ConConfig = getConnection();
		try {
			// The alias is looked up as a keyword with bflag false, so it gets a single HTML and
			// URL decode before the match, while the insert below binds strAlias as given.
			Keyword key = getKeyword(channel, operator, shortcode, strAlias,false);

			if (key != null) {
				return 305;
			}

			String strQuery = m_props.getProperty("insert.keywordmanager.alias");

			stmt = m_ConConfig.prepareStatement(strQuery);

			stmt.setInt(1, channel);
			stmt.setInt(2, operator);
			stmt.setString(3, shortcode);
			stmt.setString(4, keyword);
			stmt.setString(5, strAlias);
			// Both timestamp parameters use GWUtil.now(true), while the keyword and shortcode
			// statements in this class use GWUtil.now(false).
			stmt.setString(6, GWUtil.now(true));
			stmt.setString(7, GWUtil.now(true));

			int res = stmt.executeUpdate();
			if (res > 0) {
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"addAlias() : Row inserted into table router_keyword_alias. "+ channel+ "/"+ operator+ "/"+ shortcode+ "/"+ keyword+ "/Alias:"+ strAlias);
				m_objLog4j.logDebug("addAlias() : Row inserted into table router_keyword_alias. "+ channel+ "/"+ operator+ "/"+ shortcode+ "/"+ keyword+ "/Alias:"+ strAlias);
				return 0;
			} else {
				return 200;
			}

		} catch (Exception ex) {
			m_objLog4j.logError("addAlias() : Could not insert row into table router_keyword_alias. "+ channel+ "/"+ operator+ "/"+ shortcode+ "/"+ keyword+ "/Alias:"+ strAlias+ " : Ex : "+ ex.getMessage());
		} finally {
			// Runs on every return path, including the early 305 return before any statement
			// exists, so stmt may still be null here.
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);
		}

		return 308;
	}

	/**
	 * With strAlias null it removes every alias of the keyword, otherwise only the matching one;
	 * returns 0 even when no row matched and 200 only when something throws.
	 */
	public int deleteAlias(int channel, int operator, String shortcode,
			String strKeywordId, String strAlias) {

		PreparedStatement pstmt = null;
		Connection m_ConConfig = getConnection();

		try {

			String strQuery = m_props.getProperty("delete.keywordmanager.alias");

			// The condition text is appended after a space and brings a fifth placeholder, which
			// is bound below only in the same case, so the bind count follows the query shape.
			if (strAlias != null) {

				strQuery += " "+ m_props.getProperty("delete.keywordmanager.alias.condition");
			}

			pstmt = m_ConConfig.prepareStatement(strQuery);

			pstmt.setString(1, strKeywordId);
			pstmt.setInt(2, channel);
			pstmt.setInt(3, operator);
			pstmt.setString(4, shortcode);
			if (strAlias != null)
				pstmt.setString(5, strAlias);

			// The status file is written only when at least one row was removed.
			if (pstmt.executeUpdate() > 0) {
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"deleteAlias() : router_keyword_alias. "+ channel+ "/"+operator+"/"+shortcode+"/"+strKeywordId+"/ Alias : "+ strAlias);
			}

		} catch (Exception ex) {
			m_objLog4j.logError("deleteAlias() : Could not delete row from table router_keyword_alias. "+ channel+ "/"+ operator+ "/"+ shortcode+ "/"+ strKeywordId+ "/ Alias : "+ strAlias+ " : Ex : "+ ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);
		}

		return 0;
	}

	/**
	 * Uses bflag false, the single-decode path.
	 */
	public int addKeyword(int channel, int operator, String shortcode,Keyword key) {
		return addKeyword(channel, operator, shortcode, key, false);
	}

	/**
	 * Returns 305 when the same channel, operator, shortcode and decoded keyword already exist; on
	 * a successful insert it also calls updateShortcodeStatus and returns 0, and it returns 200
	 * when nothing is inserted or anything throws.
	 */
	public int addKeyword(int channel, int operator, String shortcode,Keyword objKeyword, boolean bflag) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		String strKeyword = null;

		try {

			// With bflag set, the text is decoded, its characters are turned back into ISO-8859-1
			// bytes, read again as UTF-8, and URL-decoded once more with the platform default
			// charset. For example, if the first decode yields the characters Ã© (U+00C3, U+00A9),
			// their bytes C3 A9 read as UTF-8 give é.
			if (bflag) {

				strKeyword = URLDecoder.decode(new String(URLDecoder.decode(
						GWUtil.htmlDecode(objKeyword.getKeyword()), "UTF-8")
						.getBytes("ISO-8859-1"), "UTF-8"));

			} else {
				// URLDecoder turns '+' into a space, so a plus that survives htmlDecode is stored
				// and matched as a space.
				strKeyword = URLDecoder.decode(GWUtil.htmlDecode(objKeyword
						.getKeyword()), "UTF-8");
			}

			stmt = m_ConConfig.prepareStatement(m_props
					.getProperty("select.keywordmanager.keyword"));

			stmt.setInt(1, channel);
			stmt.setInt(2, operator);
			stmt.setString(3, shortcode);
			stmt.setString(4, strKeyword);

			rs = stmt.executeQuery();

			// An existing row makes the method return 305 without inserting; the finally block
			// still receives rs and stmt.
			if (rs != null && rs.next())
				return 305;

			// The lookup statement is closed here because stmt is reassigned on the next line and
			// the finally block only sees the insert statement.
			stmt.close();
			stmt = m_ConConfig.prepareStatement(m_props
					.getProperty("insert.keywordmanager.keyword"));

			// Parameters 1 to 4 repeat the lookup and use the decoded keyword, while the status
			// and debug messages below print the undecoded getKeyword() value.
			stmt.setInt(1, channel);
			stmt.setInt(2, operator);
			stmt.setString(3, shortcode);
			stmt.setString(4, strKeyword);

			stmt.setInt(5, objKeyword.getServiceId());
			stmt.setInt(6, objKeyword.getAppId());
			stmt.setInt(7, objKeyword.getStatus());
			stmt.setInt(8, objKeyword.getFlag());
			stmt.setInt(9, objKeyword.getResetSessionFlag());
			stmt.setInt(10, objKeyword.getSessionValue());
			stmt.setInt(11, objKeyword.getKeylifeTimeFalg());
			stmt.setString(12, objKeyword.getKeylifeTime());
			stmt.setString(13, GWUtil.now(false));
			stmt.setString(14, GWUtil.now(false));

			int res = stmt.executeUpdate();
			if (res > 0){
				// The shortcode update uses its own connection and its result is not checked, so
				// the insert still counts as successful if that update fails.
				updateShortcodeStatus(channel, operator, shortcode);
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"addKeyword() : router_keywords. Channel : "+ channel+ "/ : "+ operator+"/ "+ shortcode+"/ : "+objKeyword.getKeyword());
				m_objLog4j.logDebug("addKeyword() : Row inserted into table router_keywords. Channel : "+ channel+ "/ : "+operator+"/ "+ shortcode+"/ : "+objKeyword.getKeyword());
				
				
				return 0;
			}
			return 200;
		} catch (Exception ex) {
			m_objLog4j.logError("addKeyword() : Could not insert row into table router_keywords : Ex : "
							+ ex.getMessage());
			return 200;
		} finally {
			DBConnector
					.releaseDBResources(rs, stmt, stmt, m_ConConfig);

		}
	}

	/**
	 * Stamps the current time on the shortcode row chosen by channel, operator and shortcode
	 * through the configured update; the callers in this class ignore its result.
	 */
	public int updateShortcodeStatus(int channel, int operator, String shortcode) {

		String strQuery = m_props.getProperty("update.shortcode.statusavail");
		PreparedStatement pstmt = null;
		Connection m_ConConfig = getConnection();

		try {
			pstmt = m_ConConfig.prepareStatement(strQuery);

			pstmt.setString(1, GWUtil.now(false));
			pstmt.setInt(2, channel);
			pstmt.setInt(3, operator);
			pstmt.setString(4, shortcode);

			int res = pstmt.executeUpdate();
			if (res > 0){
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"updateShortcodeStatus() : Row updated. Table : master_shortcodes, Shortcode : "+ shortcode);
				m_objLog4j.logDebug("updateShortcodeStatus() : Row updated. Table : master_shortcodes, Shortcode : "+ shortcode);
			}

		} catch (Exception ex) {
			m_objLog4j.logError("updateShortcodeStatus() : Could not update Shortcode info."
							+ "Shortcode : " + shortcode + " : Ex : " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, pstmt, pstmt, m_ConConfig);
		}

		return 200;
	}

	/**
	 * Runs the configured status update with no bound values and returns 0 when it executes and
	 * 200 when it throws; the row count is not checked.
	 */
	public int updateShortcodeFreeStatus(int channel, int operator,
			String shortcode) {

		PreparedStatement pstmt = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQuery = m_props
					.getProperty("update.shortcode.statusfree");
			pstmt = m_ConConfig.prepareStatement(strQuery);
			pstmt.executeUpdate();
			return 0;
		} catch (Exception ex) {
			m_objLog4j.logError("updateShortcodeStatus() : update Shortcode info. : Ex : "
							+ ex.getMessage());
			return 200;

		} finally {
			DBConnector.releaseDBResources(null, pstmt, null, m_ConConfig);

		}
	}

	/**
	 * Sets status and update time on the keyword rows the configured query selects by serviceId;
	 * returns 0 even when no row changed and 200 on an exception.
	 */
	public int updateKeywordStatus(int serviceId, int status) {

		PreparedStatement stmt = null;
		Connection m_ConConfig = getConnection();
		try {

			stmt = m_ConConfig.prepareStatement(m_props
					.getProperty("update.keywordmanager.service.keywordstatus"));

			stmt.setInt(1, status);
			stmt.setString(2, GWUtil.now(false));
			stmt.setInt(3, serviceId);

			if (stmt.executeUpdate() > 0) {

				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"updateKeywordStatus() : Row updated. Table : router_keywords. serviceId : "+ serviceId+ "/ : "+ status);

				m_objLog4j.logDebug("updateKeywordStatus() : Row updated. Table : router_keywords. serviceId : "+ serviceId+ "/ : "+status);

			}
			return 0;

		} catch (Exception ex) {
			m_objLog4j.logError("updateKeywordStatus() : Could not update table router_keywords. serviceId : "+ serviceId+ "/ "+status+" : Ex : "+ ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);
		}

	}

	/**
	 * The row is matched by the decoded keyword, shortcode, operator and channel in parameters 9
	 * to 12, the reverse of the order the insert uses; returns 0 when a row changed and 200
	 * otherwise.
	 */
	public int updateKeyword(int channel, int operator, String shortcode,
			Keyword objKeyword) {

		PreparedStatement stmt = null;
		Connection m_ConConfig = getConnection();

		try {

			stmt = m_ConConfig.prepareStatement(m_props
					.getProperty("update.keywordmanager.keyword"));

			stmt.setInt(1, objKeyword.getAppId());
			stmt.setInt(2, objKeyword.getStatus());
			stmt.setInt(3, objKeyword.getFlag());
			stmt.setInt(4, objKeyword.getResetSessionFlag());
			stmt.setInt(5, objKeyword.getSessionValue());
			stmt.setInt(6, objKeyword.getKeylifeTimeFalg());
			stmt.setString(7, objKeyword.getKeylifeTime());
			stmt.setString(8, GWUtil.now(false));
			stmt.setString(9, URLDecoder.decode(GWUtil
					.htmlDecode(objKeyword.getKeyword()), "UTF-8"));

			stmt.setString(10, shortcode);
			stmt.setInt(11, operator);
			stmt.setInt(12, channel);

			int res = stmt.executeUpdate();
			if (res > 0){
				
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"updateKeyword() : Row updated. Table : router_keywords. Channel : "+ channel+ "/ : "+operator+"/ "+ shortcode+"/"+objKeyword.getKeyword());
				
				m_objLog4j.logDebug("updateKeyword() : Row updated. Table : router_keywords. Channel : "+ channel+ "/ : "+operator+"/ "+ shortcode+"/"+objKeyword.getKeyword());
				
				return 0;
		}
			return 200;

		} catch (Exception ex) {
			m_objLog4j.logError("updateKeyword() : Could not update table router_keywords. Channel : "+ channel+"/ "+operator+"/ "+ shortcode+"/"+objKeyword.getKeyword()+" : Ex : "+ ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);
		}
	}

	/**
	 * Runs the same update as updateKeyword, then replaces the keyword's aliases with the
	 * comma-separated list from getAliases(); when no keyword row matched it returns 200 before
	 * touching any alias.
	 */
	public int updateKeywordFromUI(int channel, int operator, String shortcode,
			Keyword objKeyword) {

		PreparedStatement stmt = null;
		Connection m_ConConfig = getConnection();

		try {
			String keyword = URLDecoder.decode(GWUtil.htmlDecode(objKeyword.getKeyword()),"UTF-8");
			// The whole alias list is decoded before the split, so an encoded comma becomes a
			// separator too: "a%2Cb" yields the two aliases a and b.
			String alias = URLDecoder.decode(GWUtil.htmlDecode(objKeyword.getAliases()),"UTF-8");
			stmt = m_ConConfig.prepareStatement(m_props.getProperty("update.keywordmanager.keyword"));

			stmt.setInt(1, objKeyword.getAppId());
			stmt.setInt(2, objKeyword.getStatus());
			stmt.setInt(3, objKeyword.getFlag());
			stmt.setInt(4, objKeyword.getResetSessionFlag());
			stmt.setInt(5, objKeyword.getSessionValue());
			stmt.setInt(6, objKeyword.getKeylifeTimeFalg());
			stmt.setString(7, objKeyword.getKeylifeTime());
			stmt.setString(8, GWUtil.now(false));
			stmt.setString(9, keyword);

			stmt.setString(10, shortcode);
			stmt.setInt(11, operator);
			stmt.setInt(12, channel);

			int res = stmt.executeUpdate();
			if (res <= 0) {
				return 200;
			}

			// Removing all existing aliases first, with a null alias meaning no extra condition,
			// means an empty list leaves the keyword with no aliases.
			deleteAlias(channel, operator, shortcode, keyword, null);

			if (null != alias && alias.length() > 0) {
				String aliases[] = alias.split(",");

				for (int i = 0; i < aliases.length; i++) {
					// Each alias goes through addAlias on its own connection and its code is
					// ignored, so an alias that is already a keyword (305) or fails to insert is
					// skipped while the method still returns 0.
					addAlias(channel, operator, shortcode, keyword, aliases[i]);
				}
			}
			GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"updateKeyword() : Row updated. Table : router_keywords. : "+ channel+"/ "+operator+"/ "+ shortcode+"/ "+objKeyword.getKeyword());

			m_objLog4j.logDebug("updateKeyword() : Row updated. Table : router_keywords. : "+channel+"/ "+operator+"/ "+ shortcode+"/ "+objKeyword.getKeyword());
			return 0;
		} catch (Exception ex) {
			m_objLog4j.logError("updateKeyword() : Could not update table router_keywords.  : "+ channel+"/ "+operator+"/ "+ shortcode+"/ "+objKeyword.getKeyword()+ "| Exception : "+ ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);
		}
	}

	/**
	 * Defaults to bflag true, the double-decode path described in addKeyword.
	 */
	public int deleteKeyword(int channel, int operator, String shortcode,String keywordID) {
		return deleteKeyword(channel, operator, shortcode, keywordID, true);
	}

	/**
	 * Deletes one keyword row, then its aliases, then runs the shortcode free-status update;
	 * returns 200 when no row was deleted or anything throws, otherwise 0.
	 */
	public int deleteKeyword(int channel, int operator, String shortcode,
			String keywordID, boolean bflag) {

		Connection m_ConConfig = getConnection();
		PreparedStatement stmt = null;

		try {

			stmt = m_ConConfig.prepareStatement(m_props.getProperty("delete.keywordmanager.keyword"));

			if (bflag) {

				// The keyword and the shortcode are both double-decoded, and these decoded values
				// are what deleteAlias, updateShortcodeFreeStatus and the log messages receive.
				keywordID = URLDecoder.decode(new String(URLDecoder.decode(GWUtil.htmlDecode(keywordID), "UTF-8").getBytes("ISO-8859-1"), "UTF-8"));
				shortcode = URLDecoder.decode(new String(URLDecoder.decode(GWUtil.htmlDecode(shortcode), "UTF-8").getBytes("ISO-8859-1"), "UTF-8"));

			} else {
				keywordID = URLDecoder
						.decode(GWUtil.htmlDecode(keywordID), "UTF-8");
				shortcode = URLDecoder.decode(GWUtil.htmlDecode(shortcode),
						"UTF-8");
			}

			stmt.setString(1, keywordID);
			stmt.setString(2, shortcode);
			stmt.setInt(3, operator);
			stmt.setInt(4, channel);

			int res = stmt.executeUpdate();
			if (res <= 0) {
				return 200;
			}

			// The results of both follow-up calls are ignored, so once the keyword row is gone the
			// method returns 0 even if they fail.
			deleteAlias(channel, operator, shortcode, keywordID, null);

			updateShortcodeFreeStatus(channel, operator, shortcode);

			GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"deleteKeyword() : Row deleted. Table : router_keywords. : "+ channel+"/ "+operator+"/ "+ shortcode+"/ "+keywordID);

			m_objLog4j.logDebug("deleteKeyword() : Row deleted. Table : router_keywords. : "+ channel+"/ "+operator+"/ "+ shortcode+"/ "+keywordID);

			return 0;

		} catch (Exception ex) {
			m_objLog4j.logError("deleteKeyword() : Could not delete table router_keywords.  : "
							+ channel
							+ "/ "
							+ operator
							+ "/ "
							+ shortcode
							+ "/"
							+ keywordID
							+ " | Ex : "
							+ ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, stmt, stmt, m_ConConfig);
		}

	}

	/**
	 * Lists the keywords of one channel, operator and shortcode with their application name but
	 * without aliases; null when none match or on error.
	 */
	public Keyword[] getKeywords(int channel, int operator, String shortcode) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props.getProperty("select.keywordmanager.keyworddisplay");

			st = m_ConConfig.prepareStatement(strQry);

			st.setInt(1, channel);
			st.setInt(2, operator);
			st.setString(3, shortcode);

			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();

			while (rs.next()) {

				Keyword form = RouterManagerUtil.buildKeywordObj(channel,
						operator, shortcode, rs);

				form.setAppName(rs.getString("app_name"));

				list.add(form);

			}

			if (list.size() <= 0) {
				return null;
			}

			// The list is non-empty here, so toArray returns an array exactly list.size() long;
			// with one element it fills the array passed in.
			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords "
							+channel+"/" + operator + "/" + shortcode + " Ex : "
							+ ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}

	/**
	 * Defaults to bflag true.
	 */
	public Keyword getKeyword(int channel, int operator, String shortcode,String strKeywordId) {
		return getKeyword(channel, operator, shortcode, strKeywordId, true);
	}

	/**
	 * Decodes strKeywordId (double decode when bflag is set), loads the first matching row and
	 * attaches its aliases as one comma-joined string; returns null when no row matches or
	 * anything throws.
	 */
	public Keyword getKeyword(int channel, int operator, String shortcode,String strKeywordId, boolean bflag) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {
			String key = null;
			if (bflag) {

				key = URLDecoder
						.decode(
								new String(URLDecoder.decode(GWUtil
										.htmlDecode(strKeywordId), "UTF-8")
										.getBytes("ISO-8859-1"), "UTF-8"));

			} else {
				key = URLDecoder.decode(GWUtil.htmlDecode(strKeywordId),
						"UTF-8");
			}

			String strQry = m_props
					.getProperty("select.keywordmanager.keyword");

			st = m_ConConfig.prepareStatement(strQry);

			st.setInt(1, channel);
			st.setInt(2, operator);
			st.setString(3, shortcode);
			st.setString(4, key);

			rs = st.executeQuery();

			if (!rs.next()) {
				return null;
			}

			Keyword form = RouterManagerUtil.buildKeywordObj(channel,
					operator, shortcode, rs);

			// Aliases are queried with the decoded key and come back URL-encoded, so stored
			// aliases "a b" and "c" become "a+b,c".
			String[] aliases = getAlias(channel, operator, shortcode, key);
			// The buffer starts empty, so a keyword without aliases gets "" rather than null.
			StringBuffer sb = new StringBuffer("");

			if (aliases != null && aliases.length > 0) {
				sb.append(aliases[0]);
				for (int i = 1; i < aliases.length; i++) {
					sb.append(",").append(aliases[i]);
				}
			}
			form.setAliases(sb.toString());
			return form;

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords "
							+ channel + "/" + operator + "/" + shortcode + "/"+strKeywordId+" Ex : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}

	/**
	 * Lists the rows the configured query returns for a service, across channels and operators,
	 * with operator name, application name and aliases; null when none or on error.
	 */
	public Keyword[] getKeywords( String serviceId) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props	.getProperty("select.keywordmanager.allkeyworddisplay");

			st = m_ConConfig.prepareStatement(strQry);

			st.setString(1, serviceId);

			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();

			while (rs.next()) {

				Keyword form = RouterManagerUtil.buildKeywordObj(rs.getInt("channel"),
											rs.getInt("operator_id"), rs.getString("shortcode"), rs);

				form.setOperatorName(rs.getString("operator_name"));
				form.setAppName(rs.getString("app_name"));

				// getAlias opens another connection for each row while this result set is still
				// open; the shortcode and keyword read back from the Keyword are URL-decoded with
				// UTF-8 first.
				String[] aliases = getAlias(form.getChannelId(), form.getOperatorId(),URLDecoder.decode(form.getShortcode(),"UTF-8"), URLDecoder.decode(form.getKeyword(),"UTF-8"));

				StringBuffer sb = new StringBuffer("");

				if (aliases != null && aliases.length > 0) {
					sb.append(aliases[0]);
					for (int i = 1; i < aliases.length; i++) {
						sb.append(",").append(aliases[i]);
					}
				}
				form.setAliases(sb.toString());

				list.add(form);

			}

			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords Service :"+serviceId+" Ex : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}

	/**
	 * Same listing with an added channel parameter, and without aliases.
	 */
	public Keyword[] getKeywords( String serviceId,int nChannel) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props.getProperty("select.keywordmanager.channel.keywords");

			st = m_ConConfig.prepareStatement(strQry);

			st.setString(1, serviceId);
			st.setInt(2, nChannel);

			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();

			while (rs.next()) {

				Keyword form = RouterManagerUtil.buildKeywordObj(rs.getInt("channel"),
											rs.getInt("operator_id"), rs.getString("shortcode"), rs);

				form.setOperatorName(rs.getString("operator_name"));
				form.setAppName(rs.getString("app_name"));
				list.add(form);

			}

			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords Service :"+serviceId+" Ex : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}

	/**
	 * Appends cond to the base query with no space added, binds serviceId as parameter 1 and then
	 * one value per entry of param. Each entry is "type|value": "int|5" binds 5 with setInt,
	 * "String|a|b" binds "a|b" because the split keeps at most two parts, and entries of any other
	 * type are skipped without taking a position.
	 */
	public Keyword[] getKeywords(String serviceId, String cond, ArrayList param) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props
					.getProperty("select.keywordmanager.allkeyworddisplay");

			if (cond != null && cond.length() > 0) {
				strQry += cond;
			}
			st = m_ConConfig.prepareStatement(strQry);

			st.setString(1, serviceId);

			int count = 2;
			if (param != null) {

				Iterator itr = param.iterator();
				while (itr.hasNext()) {

					// Entries must be Strings; anything else fails the cast and the catch turns it
					// into null.
					String parameter = (String) itr.next();

					String[] array = parameter.split("\\|", 2);

					if (array[0].equalsIgnoreCase("int")) {

						st.setInt(count, Integer.parseInt(array[1]));
						count++;

					} else if (array[0].equalsIgnoreCase("String")) {

						st.setString(count, array[1]);
						count++;
					}

				}

			}

			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();

			while (rs.next()) {

				Keyword form = RouterManagerUtil.buildKeywordObj(rs.getInt("channel"),
						rs.getInt("operator_id"),	rs.getString("shortcode"), rs);

						form.setOperatorName(rs.getString("operator_name"));
						form.setAppName(rs.getString("app_name"));
						
						String[] aliases = getAlias(form.getChannelId(), form.getOperatorId(), URLDecoder.decode(form.getShortcode(),"UTF-8"), URLDecoder.decode(form.getKeyword(),"UTF-8"));
				
						StringBuffer sb = new StringBuffer("");
				
						if (aliases != null && aliases.length > 0) {
							sb.append(aliases[0]);
							for (int i = 1; i < aliases.length; i++) {
								sb.append(",").append(aliases[i]);
							}
						}
						form.setAliases(sb.toString());
				
						list.add(form);

			}

			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords Service :"+serviceId+"/Condition:"+cond+" Ex : "+ ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}
	
	/**
	 * Lists the keywords matching channel, operator, shortcode and service through the
	 * keyworddisplay1 query, without application name or aliases.
	 */
	public Keyword[] getKeywords( int channel,int operator, String shortcode,String serviceId) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props.getProperty("select.keywordmanager.keyworddisplay1");

			st = m_ConConfig.prepareStatement(strQry);

			st.setInt(1, channel);
			st.setInt(2, operator);
			st.setString(3, shortcode);
			st.setString(4, serviceId);

			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();

			while (rs.next()) {

				Keyword form = RouterManagerUtil.buildKeywordObj(channel,																	operator, shortcode, rs);
				list.add(form);
			}

			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getKeyword() : Fetch rows from table router_keywords "+channel+"/" + operator + "/" + shortcode + "/ Service :"+serviceId+" Ex : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}

	}

	/**
	 * Each supplied filter appends its property fragment after a space and adds its value to
	 * values in the same order, so value i binds to placeholder i+1. For example service "S" and
	 * channel 2 give base plus service fragment plus channel fragment with values ["S", 2]. Empty
	 * strings and zero or negative numbers mean no filter; with none, the base query runs with
	 * nothing bound.
	 */
	public Keyword[] getAllKeywords(String strService, int nChannel,
			int nOperator, String strShortcode, String strKeyword) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props.getProperty("select.keywordmanager.allkeywords");
			ArrayList<Object> values = new ArrayList<Object>();

			if (strService != null && strService.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.service");
				values.add(strService);
			}
			if (strShortcode != null && strShortcode.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.shortcode");
				values.add(strShortcode);
			}
			if (strKeyword != null && strKeyword.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.keyword");
				// Only the keyword filter is decoded, once, before binding.
				values.add(URLDecoder.decode(GWUtil.htmlDecode(strKeyword), "UTF-8"));
			}
			if (nChannel > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.channel");
				values.add(nChannel);

			}
			if (nOperator > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.operator");
				values.add(nOperator);

			}

			st = m_ConConfig.prepareStatement(strQry);
			// setObject lets the driver pick the SQL type from each value, so the Integer channel
			// and operator bind as integers and the rest as strings.
			for (int i = 0; i < values.size(); i++)
				st.setObject(i + 1, values.get(i));
			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();
			Keyword form = null;
			while (rs.next()) {

				form = RouterManagerUtil.buildKeywordObj(rs.getInt("channel"), rs
								.getInt("operator_id"), rs.getString("shortcode"), rs);

				form.setOperatorName(rs.getString("operator_name"));
				form.setAppName(rs.getString("app_name"));
				form.setServiceName(rs.getString("service_name"));
				list.add(form);

			}
			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getAllKeywords() : Fetch rows from table router_keywords "+nChannel+"/"+nOperator+"/"+strShortcode+"/"+strKeyword+" Ex : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
		}

	}

	/**
	 * Variant taking the operator as a string, where "0" counts as no filter like an empty string,
	 * and adding a services filter as the last fragment.
	 */
	public Keyword[] getAllKeywords(String services, String strService,
			int nChannel, String strOperator, String strShortcode,
			String strKeyword) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props
					.getProperty("select.keywordmanager.allkeywords");
			ArrayList<Object> values = new ArrayList<Object>();

			if (strService != null && strService.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.service");
				values.add(strService);
			}
			if (strShortcode != null && strShortcode.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.shortcode");
				values.add(strShortcode);
			}
			if (strKeyword != null && strKeyword.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.keyword");
				// The keyword is not HTML-decoded here; its characters are taken as ISO-8859-1
				// bytes, read as UTF-8 and then URL-decoded with the platform default charset.
				values.add(URLDecoder.decode(new String(strKeyword.getBytes("ISO-8859-1"),"UTF-8")));
			}
			if (nChannel > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.channel");
				values.add(nChannel);

			}
			if (strOperator != null && strOperator.length() > 0	&& !strOperator.equals("0")) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.operator");
				values.add(strOperator);

			}
			if (services != null && services.length() > 0) {

				strQry += " "+ m_props.getProperty("select.keywordmanager.allkeywords.servicecond");
				values.add(services);
			}

			// The assembled SQL is printed to standard output before it runs.
			System.out.println(strQry);
			st = m_ConConfig.prepareStatement(strQry);
			for (int i = 0; i < values.size(); i++)
				st.setObject(i + 1, values.get(i));
			rs = st.executeQuery();

			ArrayList<Keyword> list = new ArrayList<Keyword>();
			Keyword form = null;

			while (rs.next()) {

				form = RouterManagerUtil.buildKeywordObj(rs.getInt("channel"),
						rs.getInt("operator_id"), rs.getString("shortcode"), rs);

				form.setOperatorName(rs.getString("operator_name"));
				form.setAppName(rs.getString("app_name"));
				form.setServiceName(rs.getString("service_name"));
				list.add(form);

			}
			if (list.size() <= 0) {
				return null;
			}

			return list.toArray(new Keyword[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getAllKeywords() : Fetch rows from table router_keywords "
							+ nChannel + "/" + strOperator + "/" + strShortcode
							+ "/" + strKeyword + " Ex : " + ex.getMessage());

			return null;
		} finally {

			DBConnector.releaseDBResources(rs, st, null, m_ConConfig);
		}

	}

	/**
	 * Parses an XML string with SAX and returns the Keyword array KeywordContentHandler collects;
	 * null when reader creation or parsing throws.
	 */
	public Keyword[] getkeys(String strXML) {

		KeywordContentHandler hdlr = null;

		hdlr = new KeywordContentHandler();

		// The string is turned into bytes with the platform default charset and parsed from those
		// bytes.
		InputSource src = new InputSource(new ByteArrayInputStream(strXML
				.getBytes()));
		// The org.xml.sax.driver system property picks the parser class, with the Xerces SAX
		// parser as the fallback name.
		String driverName = System.getProperty("org.xml.sax.driver",
				"org.apache.xerces.parsers.SAXParser");

		try {
			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			// keep external entities from being resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(hdlr);
			reader.parse(src);

			return hdlr.getKeywords();
		} catch (Exception ex) {
			m_objLog4j.logError("getkeys() : failed to parse content "+ strXML + " | Ex : " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same parsing setup as getkeys, collecting with KeywordAliasContentHandler and returning its
	 * getKeywordAlias() result.
	 */
	public Keyword[] getkeywordAlias(String strXML) {

		KeywordAliasContentHandler hdlr = null;

		hdlr = new KeywordAliasContentHandler();

		InputSource src = new InputSource(new ByteArrayInputStream(strXML
				.getBytes()));
		String driverName = System.getProperty("org.xml.sax.driver",
				"org.apache.xerces.parsers.SAXParser");

		try {

			XMLReader reader = XMLReaderFactory.createXMLReader(driverName);
			// keep external entities from being resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			reader.setContentHandler(hdlr);
			reader.parse(src);
			return hdlr.getKeywordAlias();

		} catch (Exception ex) {
			m_objLog4j.logError("getkeywordAlias() : failed to parse content "+ strXML + " | Ex : " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns the aliases of one keyword on a channel, operator and shortcode, each URL-encoded
	 * with UTF-8, or null when there are none or on error; the keyword id is bound first.
	 */
	public String[] getAlias(int channel, int operator, String shortcode,String strKeywordId) {

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();

		try {

			String strQry = m_props.getProperty("select.keywordmanager.alias");
			st = m_ConConfig.prepareStatement(strQry);

			st.setString(1, strKeywordId);
			st.setInt(2, channel);
			st.setInt(3, operator);
			st.setString(4, shortcode);

			rs = st.executeQuery();

			ArrayList list = new ArrayList();
			while (rs.next()) {

				String strAlias = URLEncoder.encode(rs.getString("alias"),
						"UTF-8");
				if (strAlias != null) {
					list.add(strAlias);
				}

			}

			if (list.size() <= 0) {
				return null;
			}

			// Non-empty here, so the array has exactly list.size() elements.
			return (String[]) list.toArray(new String[1]);

		} catch (Exception ex) {
			m_objLog4j.logError("getAlias() : Fetch rows from table router_keyword_alias "
							+ channel+"/"
							+ operator
							+ "/"
							+ shortcode
							+ "/"
							+ strKeywordId
							+ " : Ex : "
							+ ex.getMessage());

			return null;
		} finally {
			DBConnector.releaseDBResources(rs, st, st, m_ConConfig);
		}
	}

	/**
	 * Returns the first column of the first row the shortcode query finds for operator, channel
	 * and shortcode; when no row is found or anything throws it returns 336.
	 */
	public int isShortcodeAvailable(int operID, int channel, String shortcode) {

		String strQuery = m_props	.getProperty("select.shortcode.isshortcodeavialable");

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();

		try {

			stmt = m_ConConfig.prepareStatement(strQuery);

			stmt.setInt(1, operID);
			stmt.setInt(2, channel);
			stmt.setString(3, shortcode);

			res = stmt.executeQuery();

			if (res != null && res.next()) {
				return res.getInt(1);
			}
			return 336;

		} catch (Exception ex) {
			m_objLog4j.logError("isShortcodeDedicated() : Fetch rows from table master_shortcodes "+" Operator :"+operID+"/"+channel+"/"+shortcode+" Ex : "+ex.getMessage());
			return 336;
		} finally {
			DBConnector.releaseDBResources(res, stmt, stmt, m_ConConfig);
		}
	}

	/**
	 * Returns 336 when isShortcodeAvailable gives 336, 305 when the keyword already exists on that
	 * shortcode, and 0 otherwise, including when the keyword lookup throws; the keyword is bound
	 * as given, without decoding.
	 */
	public int isKeywordAvailable(int operID, int channel, String shortcode,String keyword) {

		// Any result other than 336 from the shortcode check lets the keyword lookup run.
		if (isShortcodeAvailable(operID, channel, shortcode) != 336) {

			PreparedStatement stmt = null;
			ResultSet rs = null;
			Connection m_ConConfig = getConnection();

			try {

				stmt = m_ConConfig.prepareStatement(m_props
						.getProperty("select.keywordmanager.keyword"));

				stmt.setInt(1, channel);
				stmt.setInt(2, operID);
				stmt.setString(3, shortcode);
				stmt.setString(4, keyword);

				rs = stmt.executeQuery();

				if (rs != null && rs.next()) {
					return 305;
				}

			} catch (Exception ex) {
				m_objLog4j
						.logError("isKeywodAvailable() : Fetch rows from table router_keywords "
								+ " Operator :"+operID
								+ "/"+ channel
								+ "/"+ shortcode
								+ "/"+keyword
								+ " Ex : " + ex.getMessage());

				return 0;
			} finally {
				DBConnector.releaseDBResources(rs, stmt, stmt, m_ConConfig);
			}

		} else {
			return 336;
		}

		return 0;
	}

	/**
	 * Returns 308 when the configured query finds a row for channel, operator, keyword, shortcode
	 * and alias, 309 when it finds none and 200 on error.
	 */
	public int isAliasAvailable(int operID, int channel, String shortcode,String keyword, String alias) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();
		try {

			stmt = m_ConConfig.prepareStatement(m_props
					.getProperty("select.keywordmanager.aliasexist"));

			stmt.setInt(1, channel);
			stmt.setInt(2, operID);
			stmt.setString(3, keyword);
			stmt.setString(4, shortcode);
			stmt.setString(5, alias);

			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				return 308;
			} else {
				return 309;
			}

		} catch (Exception ex) {
			m_objLog4j.logError("isAliasAvailable() : Fetch rows from table router_keywords_aliases "
							+ " Operator :"+ operID+ "/" + channel+ "/" + shortcode+ "/" + keyword+ "/" + alias+ " Ex : " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(rs, stmt, stmt, m_ConConfig);
		}
	}

	/**
	 * Inserts a keyword by service name with fixed defaults; any nonzero result from
	 * isKeywordAvailable, including 336 for an unknown shortcode, makes it return 305.
	 */
	public int addKeywordFromAPI(int channel, int operator, String shortcode,
			String keyword, String service) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection m_ConConfig = getConnection();

		try {

			if (isKeywordAvailable(operator, channel, shortcode, keyword) != 0)
				return 305;

			stmt = m_ConConfig
					.prepareStatement(m_props
							.getProperty("insert.keywordmanager.keyword"));

			// The service is resolved after the statement is prepared; an unknown name (-1)
			// returns 200 without inserting.
			int serviceId = getServiceId(service);
			if (serviceId == -1)
				return 200;
			// getApplicationId gives -1 when no application row matches, and that value is
			// inserted as the app id.
			int appId = getApplicationId(channel, serviceId);

			stmt.setInt(1, channel);
			stmt.setInt(2, operator);
			stmt.setString(3, shortcode);
			stmt.setString(4, keyword);

			stmt.setInt(5, serviceId);
			stmt.setInt(6, appId);
			// Defaults bound here: status, flag and reset-session flag 0, session value 30 * 60 =
			// 1800, lifetime flag 0 and the lifetime text "0000-00-00 00:00:00".
			stmt.setInt(7, 0);
			stmt.setInt(8, 0);
			stmt.setInt(9, 0);
			stmt.setInt(10, 30 * 60);
			stmt.setInt(11, 0);
			stmt.setString(12, "0000-00-00 00:00:00");
			stmt.setString(13, GWUtil.now(false));
			stmt.setString(14, GWUtil.now(false));

			int res = stmt.executeUpdate();
			if (res > 0) {
				updateShortcodeStatus(channel, operator, shortcode);
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"addKeywordFromAPI  : "+ channel+",Operator : "+operator+", Shortcode : "+ shortcode+", Keyword : "+ keyword);

				m_objLog4j.logDebug("addKeywordFromAPI() : Row inserted into table router_keywords. Channel : "+ channel+",Operator : "+operator+", Shortcode : "+ shortcode+", Keyword : "+ keyword);
				return 0;
			} else {
				return 200;
			}

		} catch (Exception ex) {
			m_objLog4j.logError("addKeywordFromAPI() : Could not insert row into table router_keywords "
							+ " Operator :" + operator + "/" + channel + "/"
							+ shortcode + "/" + keyword + "/ service" + service
							+ " Ex : " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(rs, stmt, stmt, m_ConConfig);
		}

	}

	/**
	 * Returns the first column of the first row matching the service name, or -1 when none matches
	 * or a SQLException occurs; other exceptions, such as from a null connection, propagate to the
	 * caller.
	 */
	public int getServiceId(String serviceName) {

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_ConConfig = getConnection();
		try {

			String strQry = m_props.getProperty("select.servicemanager.serviceid.fromname");
			stmt = m_ConConfig.prepareStatement(strQry);

			stmt.setString(1, serviceName);

			res = stmt.executeQuery();
			if (!res.next()) {
				return -1;
			}

			return res.getInt(1);

		} catch (SQLException sqlEx) {
			m_objLog4j.logError("getServiceId() : Fetch rows from table valrivik_services "+ "service : " + serviceName+ " SQLEx : " + sqlEx.getMessage());
			return -1;
		} finally {

			DBConnector.releaseDBResources(res, stmt, stmt, m_ConConfig);
		}
	}

	/**
	 * Returns the app_id column of the first application row for the service and channel, or -1
	 * when there is none or a SQLException occurs.
	 */
	public int getApplicationId(int nChannel, int serviceId) {

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_Conn = getConnection();
		try {

			String strQry = m_props.getProperty("select.appmanager.appid.srvc");
			stmt = m_Conn.prepareStatement(strQry);
			stmt.setInt(1, serviceId);
			stmt.setInt(2, nChannel);
			res = stmt.executeQuery();

			if (!res.next()) {
				return -1;
			}

			return res.getInt("app_id");

		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			m_objLog4j.logError("getApplicationInfo() : Fetch rows from table valrivik_application " + "channel "+ nChannel + "/service " + serviceId + " SQLEx : " + sqlEx.getMessage());
			return -1;
		} finally{
			DBConnector.releaseDBResources(res,stmt,stmt,m_Conn);
		}
	}

	/**
	 * A blank service gives 1001 and a correlator already stored for the service gives 1003;
	 * otherwise the keyword rows of each shortcode get status 1 and the correlator row is
	 * inserted. Returns 0 once that insert runs without exception, even if it affects no rows, and
	 * 1001 if it throws.
	 */
	public int startNotification(int channel, String shortcode, String keyword,
			String endpoint, String interfaceName, String correlator,
			String service) {

		PreparedStatement stmt = null;
		ResultSet res = null;
		Connection m_Conn = getConnection();

		if (service == null || service.trim().length() <= 0) {
			return 1001;
		}
		try {

			stmt = m_Conn.prepareStatement(m_props
					.getProperty("select.keywordmanager.correlatorexist"));

			stmt.setString(1, correlator);
			stmt.setString(2, service);
			res = stmt.executeQuery();

			// A failure of this check is only logged, and the method then goes on as if no
			// correlator existed.
			if (res != null && res.next()) {
				return 1003;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			m_objLog4j.logError("startNotification() : Cannot get rows from table notification_parlayx. "+ "Channel :"+ channel+ "/shortocce :"+ shortcode+"/endpoint :"+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator+" Ex : " + ex.getMessage());
		}finally{
			DBConnector.releaseDBResources(null, stmt, null, m_Conn);
		}
		
		
		// A null, blank or "*" keyword is stored as "*" and switches to the update over all
		// keywords of each shortcode for this channel and service.
		if (keyword == null || keyword.trim().length() == 0|| keyword.equalsIgnoreCase("*")) {

			keyword = "*";

			if (shortcode != null && shortcode.length() > 0) {

				// The shortcode argument may hold several codes joined by '|': "1234|5678" gives
				// two updates, each on a fresh connection released in its finally block, and a
				// failing shortcode is logged while the loop moves on.
				String[] shortcodes = (shortcode).split("\\|");
				for (int i = 0; i < shortcodes.length; i++) {

					try {

						m_Conn = getConnection();
						stmt = m_Conn
								.prepareStatement(m_props
										.getProperty("update.keywordmanager.allkeywordsstatus"));

						stmt.setInt(1, 1);
						stmt.setString(2, shortcodes[i]);
						stmt.setInt(3, channel);
						stmt.setString(4, service);

						if (stmt.executeUpdate() > 0) {
							GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"startNotification  : "+ "Channel :"+ channel+ "/shortocce :"+ shortcode+"/endpoint :"
																						+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						m_objLog4j.logError("startNotification() : Cannot Update rows in table router_keywords. "
										+ " Channel :"+ channel+"/shortocce :"+ shortcode+"/endpoint :"+ endpoint+"/interface :"+ interfaceName+ "/corelator :"+ correlator+" Ex : "+ ex.getMessage());
					}finally{
						DBConnector.releaseDBResources(null, stmt, null, m_Conn);
					}
				}
			}

		} else {

			if (shortcode != null && shortcode.length() > 0) {

				String[] shortcodes = shortcode.split("\\|");
				for (int i = 0; i < shortcodes.length; i++) {

					try {

						m_Conn = getConnection();
						stmt = m_Conn.prepareStatement(m_props
								.getProperty("update.keywordmanager.keywordstatus"));

						stmt.setInt(1, 1);
						stmt.setString(2, shortcodes[i]);
						stmt.setString(3, keyword);
						stmt.setInt(4, channel);
						stmt.setString(5, service);

						if (stmt.executeUpdate() > 0) {
							GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"startNotification  : "+ "Channel :"+channel+"/shortocce :"+ shortcode+"/endpoint :"
																							+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator);
						}
					} catch (Exception ex) {
						ex.printStackTrace();

						m_objLog4j.logError("startNotification() : Cannot Update rows in table router_keywords.  "
										+ "Channel :"+ channel+"/shortocce :"+ shortcode+"/endpoint :"+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator+ " Ex : "+ ex.getMessage());

					}finally{
						DBConnector.releaseDBResources(null, stmt, null, m_Conn);
					}
				}

			}
		}

		try {

			m_Conn = getConnection();
			stmt = m_Conn.prepareStatement(m_props
					.getProperty("insert.keywordmanager.correlator"));
			stmt.setString(1, correlator);
			stmt.setString(2, interfaceName);
			stmt.setString(3, endpoint);
			stmt.setInt(4, channel);
			// The full, unsplit shortcode string and the normalized keyword are stored;
			// stopNotification reads them back and splits the shortcodes again.
			stmt.setString(5, shortcode);
			stmt.setString(6, keyword);
			stmt.setString(7, service);
			stmt.setString(8, GWUtil.now(false));

			if (stmt.executeUpdate() > 0) {
				GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"startNotification  : "+ "Channel :"+channel+"/shortocce :"+ shortcode+"/endpoint :"
					+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator);

			}

			return 0;

		} catch (Exception ex) {
			ex.printStackTrace();
			m_objLog4j.logError("startNotification() : Cannot insert rows into table notification_parlayx."
							+ "Channel :"+ channel+"/shortocce :"+ shortcode+"/endpoint :"+ endpoint+"/interface :"+ interfaceName+"/corelator :"+ correlator+ " Ex : "+ ex.getMessage());

		}finally{
			DBConnector.releaseDBResources(res, stmt, stmt, m_Conn);
		}
		return 1001;

	}

	/**
	 * Reads the stored shortcode, keyword and channel for the correlator and service, sets status
	 * 3 on the same keyword rows startNotification set to 1, then stamps the correlator row with
	 * the current time. Returns true only when that last update changes a row; false for a blank
	 * service, an unknown correlator or any exception outside the loops.
	 */
	public boolean stopNotification(String correlator, String service) {

		PreparedStatement stmt = null;
		Connection m_Conn = getConnection();
		ResultSet rs = null;

		if (service == null || service.trim().length() <= 0)
			return false;
		try {
			String shortcode = null;
			String keyword = null;
			// Overwritten from the stored row; when no row exists keyword stays null and the
			// method returns before channel is used.
			int channel = 1;

			stmt = m_Conn
					.prepareStatement(m_props
							.getProperty("select.keywordmanager.correlator"));

			stmt.setString(1, correlator);
			stmt.setString(2, service);

			rs = stmt.executeQuery();

			if (rs != null && rs.next()) {
				shortcode = rs.getString("shortcode");
				keyword = rs.getString("keyword");
				channel = rs.getInt("channel");
			}

			// Released here because m_Conn and stmt are reassigned below, after which the finally
			// block only sees the last pair.
			DBConnector
					.releaseDBResources(null, stmt, null, m_Conn);

			if (keyword == null) {
				return false;
			}

			// "*" is what startNotification stores for a missing or wildcard keyword, so the
			// all-keywords update is used here with status 3.
			if (keyword.equalsIgnoreCase("*")) {

				if (shortcode != null && shortcode.length() > 0) {

					// Each '|'-separated shortcode is updated on its own connection; failures are
					// logged, the loop continues, and the row counts are not checked.
					String[] shortcodes = (shortcode).split("\\|");
					for (int i = 0; i < shortcodes.length; i++) {

						try {

							m_Conn = getConnection();
							stmt = m_Conn
									.prepareStatement(m_props
											.getProperty("update.keywordmanager.allkeywordsstatus"));

							stmt.setInt(1, 3);
							stmt.setString(2, shortcodes[i]);
							stmt.setInt(3, channel);
							stmt.setString(4, service);
							stmt.executeUpdate();
						} catch (Exception ex) {
							ex.printStackTrace();

							m_objLog4j.logError("stopNotification() : Cannot Update rows in table router_keywords:"
											+ "Channel :"+ channel+"/shortocce :"+ shortcode+"/corelator :"+ correlator+ " Ex : "+ ex.getMessage());
						}finally{
							DBConnector.releaseDBResources(null, stmt, null, m_Conn);
						}

					}

				}
			} else {
				if (shortcode != null && shortcode.length() > 0) {
					String[] shortcodes = (shortcode).split("\\|");
					for (int i = 0; i < shortcodes.length; i++) {
						try {
							m_Conn = getConnection();
							stmt = m_Conn
									.prepareStatement(m_props
											.getProperty("update.keywordmanager.keywordstatus"));

							stmt.setInt(1, 3);
							stmt.setString(2, shortcodes[i]);
							stmt.setString(3, keyword);
							stmt.setInt(4, channel);
							stmt.setString(5, service);

							stmt.executeUpdate();
						} catch (Exception ex) {
							ex.printStackTrace();
							m_objLog4j.logError("stopNotification() : Cannot Update rows in table router_keywords: Channel :"+ channel+ "/shortocce :"+ shortcode+"/corelator :"+ correlator+ " Ex : "+ ex.getMessage());

						}finally{
							DBConnector.releaseDBResources(null, stmt, null, m_Conn);
						}
					}
				}
			}
			m_Conn = getConnection();
			stmt = m_Conn.prepareStatement(m_props
					.getProperty("update.keywordmanager.correlator"));
			stmt.setString(1, GWUtil.now(false));
			stmt.setString(2, correlator);
			stmt.setString(3, service);
			// No changed correlator row means false, even though the keyword statuses above may
			// already have been set to 3.
			if (stmt.executeUpdate() <= 0) {
				return false;
			}

			GWUtil.updateStatusFile(GATEWAYSTATUSPATH,"stopNotification  : "+ "Channel :"+ channel+"/shortocce :"+ shortcode+"/corelator :"+ correlator);
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			m_objLog4j.logError("stopNotification() : Cannot Update rows in table router_keywords : "+ "corelator :"+ correlator+ " Ex : "+ ex.getMessage());
			
		}finally{
			DBConnector.releaseDBResources(null, stmt, null, m_Conn);
		}

		return false;
	}

}
