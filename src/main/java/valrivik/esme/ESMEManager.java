/*
 * Keeps one shared manager that reads and writes ESME configuration over the config database
 * connection, taking every SQL statement from the Properties given at creation by its key. Reads
 * go through query, which binds the parameters, hands each row to a RowReader and releases the
 * resources. load adds one more query per ESME for its protocol table. Writes go through update
 * and execute, which turn row counts into result codes. createInstance must succeed before any
 * other call, because only init sets m_props and the logger.
 */
package valrivik.esme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;

import valrivik.esme.protocols.CIMDDetails;
import valrivik.esme.protocols.HTTPDetails;
import valrivik.esme.protocols.SMPPDetails;
import valrivik.esme.protocols.UAPDetails;
import valrivik.esme.protocols.UCPDetails;
import valrivik.exceptions.VALRIVIKException;

/**
 * ESME accounts (table valrivik_esme) with their protocol details (the table each
 * IProtocolDetails names), handler classes, routers and live status. Every write stamps
 * updated_on, which the programs poll. A condition is SQL on the columns of the listed rows, its
 * values given as "int|5" or "String|text" and bound in order. Returns 0 on success and 200 when
 * the database refuses.
 */
public class ESMEManager
{
	/**
	 * Set only after init succeeds, so a failed createInstance leaves it null and the next call
	 * tries again.
	 */
	private static ESMEManager m_ObjManager = null;
	private Logger4j m_objLog4j = null;
	public Properties m_props = null;

	private ESMEManager()
	{
	}

	/**
	 * Null when init fails: no properties or no config database.
	 */
	public static synchronized ESMEManager createInstance(Properties props)
	{
		if (m_ObjManager == null)
		{
			ESMEManager obj = new ESMEManager();
			if (obj.init(props))
				m_ObjManager = obj;
		}
		return m_ObjManager;
	}

	private boolean init(Properties props)
	{
		try
		{
			m_objLog4j = new Logger4j(props.getProperty("gateway.log4j.path", "c:\\log4j.xml"), ESMEManager.class);
			// Takes a config connection and releases it at once, only to prove the database
			// answers; an exception here makes init return false.
			DBConnector.releaseDBResources(null, null, null, DBConnector.getConfigConnection());
			m_props = props;
			return true;
		}
		catch (Exception ex)
		{
			System.out.println("ESMEManager init() failed : " + ex);
			return false;
		}
	}

	/**
	 * Maps the protocol name, in any case, to an empty details object of its class. Any other name
	 * gives null, and load then leaves that ESME without details.
	 */
	private static IProtocolDetails newProtocolDetails(String strProtocol)
	{
		if ("smpp".equalsIgnoreCase(strProtocol))
			return new SMPPDetails();
		if ("http".equalsIgnoreCase(strProtocol))
			return new HTTPDetails();
		if ("cimd".equalsIgnoreCase(strProtocol))
			return new CIMDDetails();
		if ("uap".equalsIgnoreCase(strProtocol))
			return new UAPDetails();
		if ("ucp".equalsIgnoreCase(strProtocol))
			return new UCPDetails();
		return null;
	}

	/**
	 * The column values of the details in the order of the key insert.esmemanager.<table>.
	 */
	private Object[] getProtocolValues(IProtocolDetails pd)
	{
		// Each array's order must match the placeholders of that protocol's insert statement;
		// writeProtocolDetails appends the ESME id as the last parameter.
		if (pd instanceof SMPPDetails)
		{
			SMPPDetails d = (SMPPDetails) pd;
			return new Object[] { d.getVersion(), d.getServerIP(), d.getServerPort(), d.getSystemId(), d.getPassword(), d.getSystemType(), d.getAddressRange(),
					d.getAlivePDUInterval(), d.getReBindDelay(), d.getExtraParams(), d.getTON(), d.getDTON(), d.getSTON(), d.getNPI(), d.getDNPI(), d.getSNPI() };
		}
		if (pd instanceof HTTPDetails)
		{
			HTTPDetails d = (HTTPDetails) pd;
			return new Object[] { d.getUsername(), d.getPassword(), d.getMOUrl(), d.getMTUrl(), d.getExtraParams() };
		}
		if (pd instanceof CIMDDetails)
		{
			CIMDDetails d = (CIMDDetails) pd;
			return new Object[] { d.getVersion(), d.getServerIP(), d.getServerPort(), d.getUsername(), d.getPassword(), d.getExtraParams(), d.getAlivePDUInterval(), d.getReBindDelay() };
		}
		if (pd instanceof UAPDetails)
		{
			UAPDetails d = (UAPDetails) pd;
			return new Object[] { d.getVersion(), d.getServerIP(), d.getServerPort(), d.getAccountName(), d.getPassword(), d.getSystemType(), d.getExtraParams(),
					d.getAlivePDUInterval(), d.getReBindDelay() };
		}
		// Anything not matched above is cast to UCPDetails, so pd must be one of the five classes
		// newProtocolDetails makes.
		UCPDetails d = (UCPDetails) pd;
		return new Object[] { d.getVersion(), d.getServerIP(), d.getServerPort(), d.getAddressCodeOriginator(), d.getPassword(), d.getOriginatorPID(),
				d.getAlivePDUInterval(), d.getReBindDelay(), d.getExtraParams(), d.getOriginatorTON(), d.getListAddressTON(), d.getOriginatorNPI(),
				d.getListAddressNPI(), d.getAddressRange() };
	}

	/**
	 * Binds params to placeholders 1..n in order with setObject, so the array length must equal
	 * the placeholder count of strQry.
	 */
	private PreparedStatement prepare(Connection con, String strQry, Object... params) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(strQry);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	/**
	 * The number of rows changed; -1 on failure.
	 */
	private int update(String strKey, Object... params)
	{
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = DBConnector.getConfigConnection();
			// The statement is the property named by strKey; the finally block releases the
			// statement and connection on success and failure alike.
			ps = prepare(con, m_props.getProperty(strKey), params);
			return ps.executeUpdate();
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("update() : " + strKey + " failed : Ex : " + ex.getMessage());
			// -1 keeps a database failure apart from zero changed rows, which updateESMEStatus
			// relies on.
			return -1;
		}
		finally
		{
			DBConnector.releaseDBResources(null, ps, null, con);
		}
	}

	private int execute(String strKey, Object... params)
	{
		// Zero changed rows counts as failure too: an update or delete whose id matches nothing
		// returns 200.
		return update(strKey, params) > 0 ? 0 : 200;
	}

	/**
	 * The query of the key with the caller's condition, its order and, for nMax > 0, a limit.
	 */
	private String getQuery(String strKey, String strCnd, int nMax)
	{
		String strQry = m_props.getProperty(strKey);
		// The stored query must accept an appended AND clause. Example: condition "channeltype =
		// ?" with nMax 10 gives "<query> AND (channeltype = ?) <orderby> LIMIT ?"; a blank
		// condition adds nothing.
		if (strCnd != null && strCnd.trim().length() > 0)
			strQry += " AND (" + strCnd + ")";
		strQry += " " + m_props.getProperty(strKey + ".orderby", "");
		return nMax > 0 ? strQry + " LIMIT ?" : strQry;
	}

	private Object[] getParams(ArrayList param, int nMax)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		if (param != null)
		{
			for (Object obj : param)
			{
				// Each entry must contain | or - and is split at the first of them, so "int|5"
				// binds Integer 5 and "String|a|b" binds "a|b". Only int values are trimmed and
				// parsed.
				String[] arr = ((String) obj).split("[|-]", 2);
				list.add(arr[0].trim().equalsIgnoreCase("int") ? (Object) Integer.valueOf(arr[1].trim()) : arr[1]);
			}
		}
		// The limit goes last to match the LIMIT ? that getQuery puts at the end. Example:
		// ["int|5", "String|x"] with nMax 10 gives [5, "x", 10].
		if (nMax > 0)
			list.add(nMax);
		return list.toArray();
	}

	/**
	 * Turns the current row into one list element; throwing aborts the whole query.
	 */
	private interface RowReader
	{
		Object read(ResultSet rs) throws Exception;
	}

	/**
	 * What the reader makes of each row the query selects; null on failure.
	 */
	private ArrayList query(String strQry, RowReader reader, Object... params)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			con = DBConnector.getConfigConnection();
			ps = prepare(con, strQry, params);
			rs = ps.executeQuery();
			ArrayList list = new ArrayList();
			// One reader exception ends the loop and makes the result null, never a partial list.
			while (rs.next())
				list.add(reader.read(rs));
			return list;
		}
		catch (Exception ex)
		{
			m_objLog4j.logError("query() : " + strQry + " : Ex : " + ex.getMessage());
			return null;
		}
		finally
		{
			DBConnector.releaseDBResources(rs, ps, null, con);
		}
	}

	/**
	 * The ESMEs the query selects, each with the details of its protocol. Null on failure.
	 */
	private ArrayList<ESMEInfo> load(String strQry, Object... params)
	{
		ArrayList<ESMEInfo> list = query(strQry, rs -> {
			ESMEInfo info = new ESMEInfo();
			// One ESME row that setValues rejects makes the whole load null.
			if (!info.setValues(rs))
				throw new Exception("ESME " + rs.getString("esme_id") + " not read");
			info.setOperatorName(rs.getString("operator_name"));
			info.setNoofSessions(rs.getInt("no_of_sessions"));
			return info;
		}, params);
		for (int i = 0; list != null && i < list.size(); i++)
		{
			IProtocolDetails pd = newProtocolDetails(list.get(i).getProtocol());
			if (pd != null)
			{
				// The detail query must take the ESME id as its only parameter. The reader yields
				// setValues' result per row, and the details are attached only when some row gave
				// true, so a failed or empty query leaves the ESME without details.
				ArrayList found = query(m_props.getProperty("select.esmemanager." + pd.getTableName()), rs -> pd.setValues(rs), list.get(i).getId());
				if (found != null && found.contains(true))
					list.get(i).setProtocolDetails(pd);
			}
		}
		return list;
	}

	private ESMEInfo[] toArray(ArrayList<ESMEInfo> list)
	{
		// Empty and failed loads both give null, so array callers cannot tell no match from a
		// database error.
		return (list == null || list.size() == 0) ? null : list.toArray(new ESMEInfo[0]);
	}

	/**
	 * The first column of the rows the query selects; null on failure.
	 */
	private ArrayList<String> getStrings(String strQry, Object... params)
	{
		return query(strQry, rs -> rs.getString(1), params);
	}

	private String[] toStringArray(ArrayList<String> list)
	{
		return (list == null || list.size() == 0) ? null : list.toArray(new String[0]);
	}

	/**
	 * Parses the XML; null when it holds no ESME.
	 */
	public ESMEInfo getESMEInfo(String strXML)
	{
		return ESMEInfo.getEsmeInfo(strXML);
	}

	public ESMEInfo getESMEInfo(int nESMEId)
	{
		ESMEInfo[] arr = toArray(load(m_props.getProperty("select.esmemanager.esme"), nESMEId));
		// When the query selects several rows, the first is returned.
		return arr == null ? null : arr[0];
	}

	/**
	 * Runs the whole query given, as the programs' loads build it.
	 */
	public ESMEInfo[] getESMEInfoList(String strQry)
	{
		// The query runs unchanged with no parameters, so it must hold no placeholders.
		return toArray(load(strQry));
	}

	public ESMEInfo[] getESMEInfoList(String strCnd, int nMaxRecords)
	{
		// The two-argument overloads only forward to each other; both end in the three-argument
		// getESMEInfo with no condition values.
		return getESMEInfo(strCnd, nMaxRecords, null);
	}

	public ESMEInfo[] getESMEInfo(String strCnd, int nMaxRecords)
	{
		return getESMEInfoList(strCnd, nMaxRecords);
	}

	public ESMEInfo[] getESMEInfo(String strCnd, int nMaxRecords, ArrayList<String> param)
	{
		// The condition's placeholders are bound from param in order, followed by the limit when
		// nMaxRecords is positive.
		return toArray(load(getQuery("select.esmemanager.list", strCnd, nMaxRecords), getParams(param, nMaxRecords)));
	}

	/**
	 * The ESMEs of a channel type, as ESMEInfo.
	 */
	public ArrayList getESMEs(String strChannel)
	{
		// Returns the raw list: empty when nothing matches and null on failure, unlike the array
		// methods.
		return load(getQuery("select.esmemanager.list", "channeltype = ?", 0), strChannel);
	}

	public ArrayList getESMEs(String strChannel, String strOperatorId)
	{
		return load(getQuery("select.esmemanager.list", "channeltype = ? AND operator_id = ?", 0), strChannel, strOperatorId);
	}

	/**
	 * The ids of the ESMEs of an operator on a channel type.
	 */
	public String[] getEsmes(String strOperatorId, int nChannelType)
	{
		return toStringArray(getStrings(getQuery("select.esmemanager.ids", "operator_id = ? AND channeltype = ?", 0), strOperatorId, nChannelType));
	}

	public String[] getShortCodes(String strCnd)
	{
		// The condition is spliced in with no values, so it must carry no placeholders.
		return toStringArray(getStrings(getQuery("select.esmemanager.shortcodes", strCnd, 0)));
	}

	/**
	 * Stores the ESME with its protocol details; an existing id is refused (200).
	 */
	public int addEsmeInfo(ESMEInfo info)
	{
		String strNow = GWUtil.now(true);
		// After the 23 common values come the id, the stamp, the status and the stamp again: 27
		// parameters, both stamps the same instant.
		int nResult = execute("insert.esmemanager.esme", getESMEValues(info, info.getId(), strNow, info.getESMEStatus(), strNow));
		// Details are written only once the ESME row is in; if their insert fails, the ESME row
		// stays and that failure code is returned.
		if (nResult == 0 && info.getProtocolDetails() != null)
			nResult = writeProtocolDetails(info.getId(), info.getProtocolDetails());
		m_objLog4j.logDebug("addEsmeInfo() : ESME : " + info.getId() + " Result : " + nResult);
		return nResult;
	}

	private Object[] getESMEValues(ESMEInfo info, Object... extra)
	{
		Object[] values = { info.getOperatorId(), info.getCarrierName(), info.getProtocol(), info.getShortCode(), info.getBindType(), info.getBindIP(),
				info.getWindowingFactor(), info.getMinShortCodeLen(), info.getMinMSISDNLen(), info.getISDCode(), info.getFlag(), info.getServiceId(), info.getMode(),
				info.getPushQSize(), info.getPushQ(), info.getPullQ(), info.getRouter(), info.getDefaultMessage(), info.getESMEHandler(), info.getChanneltype(),
				info.getAlternateESMEs(), info.getInstanceId(), info.getSessionFlag() };
		Object[] all = new Object[values.length + extra.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(extra, 0, all, values.length, extra.length);
		return all;
	}

	private int writeProtocolDetails(int nESMEId, IProtocolDetails pd)
	{
		Object[] values = getProtocolValues(pd);
		Object[] all = new Object[values.length + 1];
		System.arraycopy(values, 0, all, 0, values.length);
		all[values.length] = nESMEId;
		return execute("insert.esmemanager." + pd.getTableName(), all);
	}

	public int updateESME(ESMEInfo info)
	{
		// Here the extras are the stamp and then the id, 25 parameters; the details are written
		// through the same insert key as in addEsmeInfo.
		int nResult = execute("update.esmemanager.esme", getESMEValues(info, GWUtil.now(true), info.getId()));
		if (nResult == 0 && info.getProtocolDetails() != null)
			nResult = writeProtocolDetails(info.getId(), info.getProtocolDetails());
		return nResult;
	}

	public int updateProtocolDetails(int nESMEId, IProtocolDetails pd)
	{
		int nResult = writeProtocolDetails(nESMEId, pd);
		// The stamp is touched only after the details were written, so a failed write leaves
		// updated_on unchanged.
		return nResult == 0 ? execute("update.esmemanager.touch", GWUtil.now(true), nESMEId) : nResult;
	}

	public int deleteESME(int nESMEId)
	{
		// Read before the delete, since the loaded details give the protocol table that must be
		// cleared too.
		ESMEInfo info = getESMEInfo(nESMEId);
		int nResult = execute("delete.esmemanager.esme", nESMEId);
		if (nResult == 0 && info != null && info.getProtocolDetails() != null)
			execute("delete.esmemanager." + info.getProtocolDetails().getTableName(), nESMEId);
		return nResult;
	}

	/**
	 * 107 when there is no such ESME.
	 */
	public int updateESMEStatus(int nESMEId, int nStatus) throws VALRIVIKException
	{
		int nRows = update("update.esmemanager.status", nStatus, GWUtil.now(true), nESMEId);
		// Only a database failure throws, with code 200; zero matched rows become 107 below.
		if (nRows < 0)
			throw new VALRIVIKException(200, "ESME " + nESMEId + " status not updated");
		m_objLog4j.logDebug("updateESMEStatus() : ESME : " + nESMEId + " Status : " + nStatus + " Rows : " + nRows);
		return nRows > 0 ? 0 : 107;
	}

	/**
	 * Empty when no ESME is started; null on failure.
	 */
	public LiveEsmeInfo[] getLiveEsmes(String strCnd, int nMaxRecords)
	{
		return getLiveEsmes(strCnd, nMaxRecords, null);
	}

	public LiveEsmeInfo[] getLiveEsmes(String strCnd, int nMaxRecords, ArrayList param)
	{
		ArrayList list = query(getQuery("select.esmemanager.live", strCnd, nMaxRecords), rs -> {
			LiveEsmeInfo info = new LiveEsmeInfo();
			info.setValues(rs);
			return info;
		}, getParams(param, nMaxRecords));
		// Unlike toArray, no rows give an empty array here.
		return list == null ? null : (LiveEsmeInfo[]) list.toArray(new LiveEsmeInfo[0]);
	}

	public int addESMEHandler(String strCls, String strDescription)
	{
		return execute("insert.esmemanager.handler", strCls, GWUtil.htmlDecode(strDescription), GWUtil.now(false));
	}

	public int deleteESMEHandler(String strCls)
	{
		return execute("delete.esmemanager.handler", strCls);
	}

	public String[] getESMEHandlers()
	{
		return toStringArray(getESMEHandlersList());
	}

	public ArrayList getESMEHandlersList()
	{
		return getStrings(m_props.getProperty("select.esmemanager.handler.class"));
	}

	public String getESMEHandlerDetails()
	{
		ArrayList list = query(m_props.getProperty("select.esmemanager.handler"), rs -> {
			// Each row becomes one <esme-handler> fragment, joined below in the query's row order.
			StringBuffer buf = new StringBuffer("<esme-handler>\r\n");
			GWUtil.addXMLTag(buf, "class", rs.getString("class"));
			GWUtil.addXMLTag(buf, "description", rs.getString("description"));
			GWUtil.addXMLTag(buf, "datetime", rs.getString("datetime"));
			return buf.append("</esme-handler>\r\n");
		});
		return list == null ? null : "<xml><esme-handlers>\r\n" + String.join("", list) + "</esme-handlers></xml>";
	}

	/**
	 * Sets the comma-separated application names the ESME is a router of.
	 */
	public int updateRouter(int nESMEId, String strRouters)
	{
		return execute("update.esmemanager.router", strRouters, GWUtil.now(true), nESMEId);
	}

	/**
	 * ESME id to its router names.
	 */
	public Hashtable<String,String> getESMERouterList(String strCnd, int nMaxRecords)
	{
		Hashtable<String,String> table = new Hashtable<String,String>();
		// The reader fills the table as a side effect; the list only detects failure. A repeated
		// esme_id keeps its last row, and a null id or router name makes Hashtable.put throw,
		// which turns the result into null.
		ArrayList list = query(getQuery("select.esmemanager.routers", strCnd, nMaxRecords), rs -> table.put(rs.getString("esme_id"), rs.getString("routername")),
				getParams(null, nMaxRecords));
		return list == null ? null : table;
	}

	/**
	 * The names an ESME can be a router of: the applications.
	 */
	public String[] getRouterNames()
	{
		return toStringArray(getStrings(m_props.getProperty("select.esmemanager.routernames")));
	}
}
