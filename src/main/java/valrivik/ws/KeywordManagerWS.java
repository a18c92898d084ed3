/*
 * Exposes a keyword and alias routing manager as a service facade built on one lazily created
 * singleton, which wraps a shared KeywordManager initialised from ConfigLoaderWS properties plus a
 * remote audit logger. Batch methods take XML, have the manager parse it into Keyword arrays, and
 * apply one operation per entry. Each entry adds a response element (1000 on success, 1002 with
 * the manager's code on failure) inside a responses document. Other methods pass plain fields to
 * the manager and return its int code, or render keyword lists as XML through RouterManagerWSUtil.
 * Availability checks turn manager codes such as 0, 305, 336 and 200 into response codes and write
 * an audit entry for each outcome.
 */
package valrivik.ws;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

import messaging.APIUtil;
import messaging.common.GWUtil;
import messaging.logger.Logger;
import messaging.router.Keyword;

import valrivik.router.KeywordManager;

public class KeywordManagerWS {

	/**
	 * Shared by every instance method and assigned in getInstance before the instance is built, so
	 * any KeywordManagerWS handed out by getInstance works against an initialised manager.
	 */
	static KeywordManager m_Manager = null;
	/**
	 * Stays null until both the manager and the logger have initialised; because it is left null
	 * on failure, the next getInstance call repeats the whole setup.
	 */
	static KeywordManagerWS m_objWS = null;

	/**
	 * Created eagerly but connected in getInstance; the availability checks below write their
	 * audit entries through it.
	 */
	private static Logger m_Logger = new Logger();

	private KeywordManagerWS() {

	}

	/**
	 * Synchronized so that concurrent first callers cannot build two managers. Returns null when
	 * the properties are missing, manager init returns false, logger init returns false, or any
	 * exception is thrown, so callers must check for null.
	 */
	public static synchronized KeywordManagerWS getInstance() {
		if (m_objWS == null) {
			try {
				Properties props = ConfigLoaderWS.getInstance().getProperties();
				if (props == null) {
					return null;
				}

				// A fresh manager is created on every attempt that gets this far, including
				// retries after an earlier failure.
				m_Manager = new KeywordManager();

				if (m_Manager.init(props) == false) {
					return null;
				}
				// The instance is only created after the manager has accepted the properties.
				m_objWS = new KeywordManagerWS();

				String strLogServerIP = ConfigLoaderWS.getInstance().getConfigParamVal("log.server.ip");
				// 6009 is the default value handed to GWUtil.intVal along with the configured log
				// port text.
				int nLogServerPort = GWUtil.intVal(ConfigLoaderWS.getInstance().getConfigParamVal("log.server.port"),
						6009);

				if (m_Logger.init(strLogServerIP, nLogServerPort, "KeywordManager") == false) {
					// Clearing the instance makes this call return null and lets a later call
					// retry the full initialisation.
					m_objWS = null;
					return null;
				}

			} catch (Exception e) {
				return null;
			}
		}

		return m_objWS;
	}

	/**
	 * Delegates XML parsing to the manager; callers below treat a null or empty array as a parse
	 * failure.
	 */
	public Keyword[] getKeys(String strXML) {
		return m_Manager.getkeys(strXML);
	}

	public Keyword[] getKeywordAlias(String strXML) {
		return m_Manager.getkeywordAlias(strXML);
	}

	/**
	 * Rejects a null or empty shortcode, keyword or alias with 200 before the manager is reached;
	 * otherwise returns the manager's own code.
	 */
	public int addAlias(int channel, int operator, String shortcode, String keyword, String strAlias) {
		if (shortcode == null || (shortcode != null && shortcode.length() <= 0) || keyword == null
				|| (keyword != null && keyword.length() <= 0) || strAlias == null || (strAlias != null && strAlias.length() <= 0))
			return 200;
		return m_Manager.addAlias(channel, operator, shortcode, keyword, strAlias);
	}

	/**
	 * For each parsed entry only the first alias in its list is added, and the alias is null when
	 * the list is empty. Example: with three entries where the manager returns 0, 7, 0, the
	 * document holds Success, failed|7, Success in that order.
	 */
	public String addAlias(String strXML) {
		if (strXML != null && strXML != null) {
			Keyword[] objKwdAlias = getKeywordAlias(strXML);
			if (objKwdAlias != null && objKwdAlias.length > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
				for (int icount = 0; icount < objKwdAlias.length; icount++) {
					// The alias list is a raw ArrayList, so its first element is cast to String.
					ArrayList al = objKwdAlias[icount].getAlias();
					String strAlias = null;
					if (al != null && al.size() > 0) {
						strAlias = (String) al.get(0);
					}

					int iResult = m_Manager.addAlias(objKwdAlias[icount].getChannelId(),
							objKwdAlias[icount].getOperatorId(), objKwdAlias[icount].getShortcode(),
							objKwdAlias[icount].getKeyword(), strAlias);

					if (iResult == 0) {
						APIUtil.getResponseXMLString(sb, 1000, "Success");
					} else {
						APIUtil.getResponseXMLString(sb, 1002, "failed|" + iResult);
					}
				}
				if (sb.length() > 0) {
					sb.append("</responses>");
					return sb.toString();
				}

			}
			// Reached when parsing returns null or no entries; this method reports 1001 here,
			// while the keyword batch methods report 1002.
			return APIUtil.getFailResponseXMLString(1001, "XML Parsing failed");
		} else
			return APIUtil.getFailResponseXMLString(1001, "Invalid XML");
	}

	/**
	 * Same flow as addAlias(String), but each entry's first alias, or null, is passed to the
	 * manager's deleteAlias.
	 */
	public String deleteAlias(String strXML) {
		if (strXML != null && strXML != null) {
			Keyword[] objKwdAlias = getKeywordAlias(strXML);
			if (objKwdAlias != null && objKwdAlias.length > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
				for (int icount = 0; icount < objKwdAlias.length; icount++) {
					ArrayList al = objKwdAlias[icount].getAlias();
					String strAlias = null;
					if (al != null && al.size() > 0) {
						strAlias = (String) al.get(0);
					}

					int iResult = m_Manager.deleteAlias(objKwdAlias[icount].getChannelId(),
							objKwdAlias[icount].getOperatorId(), objKwdAlias[icount].getShortcode(),
							objKwdAlias[icount].getKeyword(), strAlias);

					if (iResult == 0) {
						APIUtil.getResponseXMLString(sb, 1000, "Success");
					} else {
						APIUtil.getResponseXMLString(sb, 1002, "failed|" + iResult);
					}
				}

				if (sb.length() > 0) {
					sb.append("</responses>");
					return sb.toString();
				}
			}
			return APIUtil.getFailResponseXMLString(1001, "XML Parsing failed");
		} else
			return APIUtil.getFailResponseXMLString(1001, "Invalid XML");
	}

	/**
	 * Returns null rather than an empty document when nothing matches, unlike getAllKeywords,
	 * which always returns the wrapper.
	 */
	public String getKeywords(int channel, int operator, String shortcode) {
		Keyword[] keys = m_Manager.getKeywords(channel, operator, shortcode);

		if (keys == null || (keys != null && keys.length == 0)) {
			return null;
		}
		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		for (int i = 0; i < keys.length; i++) {
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Renders the single match with getXMLUI, the same form that getKeywordsFromUI uses.
	 */
	public String getKeyword(int channel, int operator, String shortcode, String keyword) {
		Keyword kwd = m_Manager.getKeyword(channel, operator, shortcode, keyword);
		if (kwd == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");
		buf.append("<keywords>\r\n");
		buf.append(RouterManagerWSUtil.getXMLUI(kwd));
		buf.append("</keywords>\r\n");
		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * The flag is passed unchanged to the manager's five-argument lookup; rendering matches the
	 * four-argument form.
	 */
	public String getKeyword(int channel, int operator, String shortcode, String keyword, boolean flag) {
		Keyword kwd = m_Manager.getKeyword(channel, operator, shortcode, keyword, flag);
		if (kwd == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");
		buf.append("<keywords>\r\n");
		buf.append(RouterManagerWSUtil.getXMLUI(kwd));
		buf.append("</keywords>\r\n");
		buf.append("</xml>\r\n");

		return buf.toString();
	}

	public String getKeywords(String serviceId) {
		Keyword[] keys = m_Manager.getKeywords(serviceId);

		if (keys == null || (keys != null && keys.length == 0))
			return null;

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		for (int i = 0; i < keys.length; i++) {
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Runs the same query as getKeywords(serviceId) but renders each keyword with getXMLUI instead
	 * of getXML.
	 */
	public String getKeywordsFromUI(String serviceId) {
		Keyword[] keys = m_Manager.getKeywords(serviceId);

		if (keys == null || (keys != null && keys.length == 0))
			return null;

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		for (int i = 0; i < keys.length; i++) {
			buf.append(RouterManagerWSUtil.getXMLUI(keys[i]));
		}
		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * The condition and its parameter list go to the manager untouched; this class does not
	 * inspect them.
	 */
	public String getKeywords(String serviceId, String cond, ArrayList param) {

		Keyword[] keys = m_Manager.getKeywords(serviceId, cond, param);

		if (keys == null || (keys != null && keys.length == 0))
			return null;

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		for (int i = 0; i < keys.length; i++) {
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Narrows the lookup to one channel, operator and shortcode as well as the service.
	 */
	public String getKeywords(int channel, int operator, String shortcode, String serviceId) {
		Keyword[] keys = m_Manager.getKeywords(channel, operator, shortcode, serviceId);

		if (keys == null || (keys != null && keys.length == 0))
			return null;

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		for (int i = 0; i < keys.length; i++) {
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Only the first parsed keyword is added and any further entries are ignored. Its channel,
	 * operator and shortcode come from that keyword itself. Empty input or an empty parse gives
	 * 200.
	 */
	public int addKeywordUI(String strXML) {
		if (strXML == null || (strXML != null && strXML.length() <= 0))
			return 200;
		Keyword[] keys = getKeys(strXML);
		if (keys == null || keys.length <= 0)
			return 200;
		return m_Manager.addKeyword(keys[0].getChannelId(), keys[0].getOperatorId(), keys[0].getShortcode(), keys[0]);
	}

	/**
	 * Unlike the batch updateKeyword(String), the channel, operator and shortcode here come from
	 * the arguments, not from the parsed keyword.
	 */
	public int updateKeyword(int nChannel, int nOperator, String shortcode, String strXML) {
		if (strXML == null || (strXML != null && strXML.length() <= 0))
			return 200;
		Keyword[] keys = getKeys(strXML);
		if (keys == null || keys.length <= 0)
			return 200;
		return m_Manager.updateKeyword(nChannel, nOperator, shortcode, keys[0]);
	}

	/**
	 * Pure pass-through of the manager's status code.
	 */
	public int updateKeywordStatus(int nServiceId, int nState) {

		return m_Manager.updateKeywordStatus(nServiceId, nState);
	}

	/**
	 * Same checks and first-entry rule as updateKeyword, but the work is done by the manager's
	 * updateKeywordFromUI.
	 */
	public int updateKeywordFrimUI(int nChannel, int nOperator, String shortcode, String strXML) {
		if (strXML == null || (strXML != null && strXML.length() <= 0))
			return 200;

		Keyword[] keys = getKeys(strXML);
		if (keys == null || keys.length <= 0)
			return 200;
		return m_Manager.updateKeywordFromUI(nChannel, nOperator, shortcode, keys[0]);
	}

	public int deleteKeyword(int nChannel, int nOperator, String shortcode, String keyword) {
		return m_Manager.deleteKeyword(nChannel, nOperator, shortcode, keyword);
	}

	/**
	 * The flag is forwarded as is; deleteKeywords below passes false here after removing aliases.
	 */
	public int deleteKeyword(int nChannel, int nOperator, String shortcode, String keyword, boolean flag) {
		return m_Manager.deleteKeyword(nChannel, nOperator, shortcode, keyword, flag);
	}

	/**
	 * Each keyword is added under its own channel, operator and shortcode. A failed entry does not
	 * stop later entries, so the response lists one result per input keyword in input order.
	 */
	public String addKeyword(String strXML) {
		if (strXML != null && strXML.length() > 0) {
			Keyword[] keys = getKeys(strXML);
			if (keys != null && keys.length > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");

				for (int icount = 0; icount < keys.length; icount++) {
					int iResult = m_Manager.addKeyword(keys[icount].getChannelId(), keys[icount].getOperatorId(),
							keys[icount].getShortcode(), keys[icount]);

					if (iResult == 0) {
						APIUtil.getResponseXMLString(sb, 1000, "Success");
					} else {
						APIUtil.getResponseXMLString(sb, 1002, "failed|" + iResult);
					}
				}

				if (sb.length() > 0) {
					sb.append("</responses>");
					return sb.toString();
				}
			}
			return APIUtil.getFailResponseXMLString(1002, "XML Parsing failed");
		} else
			return APIUtil.getFailResponseXMLString(1001, "Invalid XML");
	}

	/**
	 * A failed entry carries the manager's code itself as its response code, with failed|code as
	 * text. Example: a result of 12 becomes code 12 with failed|12.
	 */
	public String updateKeyword(String strXML) {
		if (strXML != null && strXML.length() > 0) {
			Keyword[] keys = getKeys(strXML);
			if (keys != null && keys.length > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");

				for (int icount = 0; icount < keys.length; icount++) {
					int iResult = m_Manager.updateKeyword(keys[icount].getChannelId(), keys[icount].getOperatorId(),
							keys[icount].getShortcode(), keys[icount]);

					if (iResult == 0) {
						APIUtil.getResponseXMLString(sb, 1000, "Success");
					} else {
						APIUtil.getResponseXMLString(sb, iResult, "failed|" + iResult);
					}
				}

				if (sb.length() > 0) {
					sb.append("</responses>");
					return sb.toString();
				}
			}
			return APIUtil.getFailResponseXMLString(1002, "XML Parsing failed");
		} else
			return APIUtil.getFailResponseXMLString(1001, "Invalid XML");
	}

	/**
	 * Keywords are deleted by their text alone. A successful entry is written with the result
	 * value, which is 0 in that branch, and the text success.
	 */
	public String deleteKeyword(String strXML) {
		if (strXML != null && strXML.length() > 0) {
			Keyword[] keys = getKeys(strXML);
			if (keys != null && keys.length > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");

				for (int icount = 0; icount < keys.length; icount++) {
					int iResult = m_Manager.deleteKeyword(keys[icount].getChannelId(), keys[icount].getOperatorId(),
							keys[icount].getShortcode(), keys[icount].getKeyword());

					if (iResult == 0) {
						APIUtil.getResponseXMLString(sb, iResult, "success");
					} else {
						APIUtil.getResponseXMLString(sb, 1002, "failed|" + iResult);
					}
				}

				if (sb.length() > 0) {
					sb.append("</responses>");
					return sb.toString();
				}
			}
			return APIUtil.getFailResponseXMLString(1002, "XML Parsing failed");
		} else
			return APIUtil.getFailResponseXMLString(1001, "Invalid XML");
	}

	/**
	 * Defaults the flag to true.
	 */
	public int addKeyword(Keyword kwd) {

		return addKeyword(kwd, true);
	}

	/**
	 * The channel, operator and shortcode are read from the keyword, so it must be non-null.
	 */
	public int addKeyword(Keyword kwd, boolean bflag) {
		return m_Manager.addKeyword(kwd.getChannelId(), kwd.getOperatorId(), kwd.getShortcode(), kwd, bflag);
	}

	/**
	 * For each keyword of the service on that channel, the aliases are removed first (null alias,
	 * keyword URL-decoded as UTF-8), then the keyword itself is removed with flag false using its
	 * stored text. The first nonzero code is returned at once, and entries handled before it stay
	 * deleted. Example: three keywords where the second alias delete returns 5 means the first is
	 * gone, 5 is returned and the third is untouched.
	 */
	public int deleteKeywords(String srvcId, int nChannel) {
		Keyword[] kwds = m_Manager.getKeywords(srvcId, nChannel);
		int iResult = 0;
		int iKeyResult = 0;

		try {
			if (kwds != null && kwds.length > 0) {
				for (int icount = 0; icount < kwds.length; icount++) {
					iResult = m_Manager.deleteAlias(kwds[icount].getChannelId(), kwds[icount].getOperatorId(),
							kwds[icount].getShortcode(), URLDecoder.decode(kwds[icount].getKeyword(), "UTF-8"), null);
					if (iResult != 0)
						return iResult;

					iKeyResult = m_Manager.deleteKeyword(kwds[icount].getChannelId(), kwds[icount].getOperatorId(),
							kwds[icount].getShortcode(), kwds[icount].getKeyword(), false);

					if (iKeyResult != 0)
						return iKeyResult;
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Same alias-then-keyword deletion and early return as the channel form, over every keyword
	 * the manager returns for the service.
	 */
	public int deleteKeywords(String srvcId) {
		Keyword[] kwds = m_Manager.getKeywords(srvcId);
		int iResult = 0;
		int iKeyResult = 0;
		try {

			if (kwds != null && kwds.length > 0) {
				for (int icount = 0; icount < kwds.length; icount++) {
					iResult = m_Manager.deleteAlias(kwds[icount].getChannelId(), kwds[icount].getOperatorId(),
							kwds[icount].getShortcode(), URLDecoder.decode(kwds[icount].getKeyword(), "UTF-8"), null);
					if (iResult != 0)
						return iResult;

					iKeyResult = m_Manager.deleteKeyword(kwds[icount].getChannelId(), kwds[icount].getOperatorId(),
							kwds[icount].getShortcode(), kwds[icount].getKeyword(), false);

					if (iKeyResult != 0)
						return iKeyResult;
				}
			}

		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Always returns a document, with an empty keywords element when the manager finds nothing or
	 * returns null.
	 */
	public String getAllKeywords(String strService, int nChannel, int nOperator, String strShortcode, String strKeyword) {
		Keyword[] keys = m_Manager.getAllKeywords(strService, nChannel, nOperator, strShortcode, strKeyword);

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		if (keys != null && keys.length != 0) {
			for (int i = 0; i < keys.length; i++) {
				buf.append(RouterManagerWSUtil.getXML(keys[i]));
			}
		}

		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Same as the other getAllKeywords, but with a services string and the operator as text, both
	 * passed through to the manager.
	 */
	public String getAllKeywords(String services, String strService, int nChannel, String strOperator,
			String strShortcode, String strKeyword) {
		Keyword[] keys = m_Manager.getAllKeywords(services, strService, nChannel, strOperator, strShortcode, strKeyword);

		StringBuffer buf = new StringBuffer();

		buf.append("<xml>\r\n");

		buf.append("<keywords>\r\n");
		if (keys != null && keys.length != 0) {
			for (int i = 0; i < keys.length; i++) {
				buf.append(RouterManagerWSUtil.getXML(keys[i]));
			}
		}

		buf.append("</keywords>\r\n");

		buf.append("</xml>\r\n");

		return buf.toString();
	}

	/**
	 * Maps manager codes to response codes: 0 gives 0, 305 gives 1, 336 gives 102, and anything
	 * else gives 101. Each branch writes an audit entry carrying the same code as a string.
	 */
	public String isKeywordAvailable(int operID, int channel, String shortcode, String keyword) {

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
		int iResult = m_Manager.isKeywordAvailable(operID, channel, shortcode, keyword);

		if (iResult == 0) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "0", "Keyword Available", "");
			APIUtil.getResponseXMLString(sb, iResult, "Keyword Available");
		} else if (iResult == 305) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "1", "Keyword Not Avilable", "");
			APIUtil.getResponseXMLString(sb, 1, "Keyword Not Avilable");
		} else if (iResult == 336) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "102", "Shortcode doesn't exist", "");
			APIUtil.getResponseXMLString(sb, 102, "Shortcode doesn't exist");
		} else {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "101", "Operation Failed", "");
			APIUtil.getResponseXMLString(sb, 101, "Operation Failed");
		}

		sb.append("</responses>");
		return sb.toString();
	}

	/**
	 * The keyword is checked first. A result of 0, 336 or 200 ends the call at once, so aliases
	 * are only examined when the keyword check returns some other code, such as 305.
	 */
	public String isKeywordAvailable(int operID, int channel, String shortcode, String keyword, String strAlias) {

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
		int iResult = m_Manager.isKeywordAvailable(operID, channel, shortcode, keyword);

		if (iResult == 0) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "0", "Keyword Available", "");
			APIUtil.getResponseXMLString(sb, iResult, "Keyword Available");
			sb.append("</responses>");
			return sb.toString();
		} else if (iResult == 336) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "102", "Shortcode doesn't exist", "");
			APIUtil.getResponseXMLString(sb, 102, "Shortcode doesn't exist");
			sb.append("</responses>");
			return sb.toString();
		} else if (iResult == 200) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "101", "Operation Failed", "");
			APIUtil.getResponseXMLString(sb, 101, "Operation Failed");
			sb.append("</responses>");
			return sb.toString();
		}

		// The aliases are comma-separated with no trimming, so a space after a comma becomes part
		// of the next alias.
		String[] aliases = strAlias.split(",");
		StringBuffer availaliases = new StringBuffer("");
		for (int i = 0; i < aliases.length; i++) {
			// Only 309 counts an alias as available, and 200 aborts the whole call with 101. Any
			// other code silently skips that alias. Example: a,b,c returning 309, 305, 309 yields
			// a,c.
			int result = m_Manager.isAliasAvailable(operID, channel, shortcode, keyword, aliases[i]);
			if (result == 309) {
				if (availaliases.length() > 0) {
					availaliases.append(",").append(aliases[i]);
				} else {
					availaliases.append(aliases[i]);
				}
			} else if (result == 200) {
				m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "101", "[Alias]DB Operation Failed", "");
				APIUtil.getResponseXMLString(sb, 101, "Operation Failed");
				sb.append("</responses>");
				return sb.toString();
			}
		}

		// The collected aliases are sent in the alias response with code 0; when none qualified
		// the response is code 1.
		if (availaliases.length() > 0) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "0", "Alias Available", "");
			APIUtil.getAliasResponseXMLString(sb, 0, availaliases.toString(), "Alias Available");
			sb.append("</responses>");
			return sb.toString();
		} else {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "1", "Alias not Available", "");
			APIUtil.getResponseXMLString(sb, 1, "Not Available");
			sb.append("</responses>");
			return sb.toString();
		}
	}

	/**
	 * Wraps the single addKeywordFromAPI result in a responses document, using the same 1000 and
	 * 1002 codes as the batch methods.
	 */
	public String addKeyword(int channel, int operator, String shortcode, String keyword, String service) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
		int iResult = m_Manager.addKeywordFromAPI(channel, operator, shortcode, keyword, service);

		if (iResult == 0) {
			APIUtil.getResponseXMLString(sb, 1000, "Success");
		} else {
			APIUtil.getResponseXMLString(sb, 1002, "failed|" + iResult);
		}

		if (sb.length() > 0) {
			sb.append("</responses>");
			return sb.toString();
		} else
			return APIUtil.getFailResponseXMLString(1002, "");

	}

	/**
	 * Passes 1 as the manager's first startNotification argument. Codes 0, 1001 and 1003 get their
	 * own messages, and any other code falls through to 1002. The result is not wrapped in the XML
	 * header or a responses element.
	 */
	public String startSMSNotification(String shortcode, String keyword, String endpoint, String interfaceName,
			String correlator, String service) {
		StringBuffer sb = new StringBuffer();

		int iResult = m_Manager.startNotification(1, shortcode, keyword, endpoint, interfaceName, correlator, service);
		if (iResult == 0) {
			APIUtil.getResponseXMLString(sb, 0, "Success");
		} else if (iResult == 1001) {
			APIUtil.getResponseXMLString(sb, 1001, "Retry Again ");
		} else if (iResult == 1003) {
			APIUtil.getResponseXMLString(sb, 1003, "Correlator & Service Already Exist ");
		}

		if (sb.length() > 0)
			return sb.toString();
		else
			return APIUtil.getResponseXMLString(sb, 1002, "Operation Failed ");
	}

	/**
	 * Calls the same stopNotification as stopMMSNotification with only correlator and service, so
	 * the two behave identically.
	 */
	public String stopSMSNotification(String correlator, String service) {
		StringBuffer sb = new StringBuffer();

		boolean bResult = m_Manager.stopNotification(correlator, service);
		if (bResult) {
			APIUtil.getResponseXMLString(sb, 0, "Success");
		} else {
			APIUtil.getResponseXMLString(sb, 1002, "Operation Failed ");
		}

		if (sb.length() > 0)
			return sb.toString();
		else
			return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}

	/**
	 * Identical to startSMSNotification except that 3 is passed as the manager's first argument.
	 */
	public String startMMSNotification(String shortcode, String keyword, String endpoint, String interfaceName,
			String correlator, String service) {
		StringBuffer sb = new StringBuffer();

		int iResult = m_Manager.startNotification(3, shortcode, keyword, endpoint, interfaceName, correlator, service);
		if (iResult == 0) {
			APIUtil.getResponseXMLString(sb, 0, "Success");
		} else if (iResult == 1001) {
			APIUtil.getResponseXMLString(sb, 1001, "Retry Again ");
		} else if (iResult == 1003) {
			APIUtil.getResponseXMLString(sb, 1003, "Correlator & Service Already Exist ");
		}

		if (sb.length() > 0)
			return sb.toString();
		else
			return APIUtil.getResponseXMLString(sb, 1002, "Operation Failed ");
	}

	/**
	 * Mirrors stopSMSNotification, with the same manager call and codes.
	 */
	public String stopMMSNotification(String correlator, String service) {
		StringBuffer sb = new StringBuffer();

		boolean bResult = m_Manager.stopNotification(correlator, service);
		if (bResult) {
			APIUtil.getResponseXMLString(sb, 0, "Success");
		} else {
			APIUtil.getResponseXMLString(sb, 1002, "Operation Failed ");
		}

		if (sb.length() > 0)
			return sb.toString();
		else
			return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}

	/**
	 * Uses the same keyword check and code mapping as isKeywordAvailable, but the messages and
	 * audit texts speak of suffix and prefix.
	 */
	public String isUssdAvailable(int operID, int channel, String shortcode, String keyword) {

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
		int iResult = m_Manager.isKeywordAvailable(operID, channel, shortcode, keyword);

		if (iResult == 0) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "0", "Suffix Available", "");
			APIUtil.getResponseXMLString(sb, iResult, "Suffix Available");
		} else if (iResult == 305) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "1", "Suffix Not Avilable", "");
			APIUtil.getResponseXMLString(sb, 1, "Suffix Not Avilable");
		} else if (iResult == 336) {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "102", "Prefix doesn't exist", "");
			APIUtil.getResponseXMLString(sb, 102, "Prefix doesn't exist");
		} else {
			m_Logger.logAuditLog("CMS", "Keyword", "INFO", "Select", "101", "Operation Failed", "");
			APIUtil.getResponseXMLString(sb, 101, "Operation Failed");
		}

		sb.append("</responses>");
		return sb.toString();
	}
}
