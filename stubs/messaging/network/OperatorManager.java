package messaging.network;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;

/**
 * Stand-in for the framework's operator manager: reads and writes master_operators on the config
 * database with the operatormanager keys of the query file. Operators are named by operator_name;
 * a list of allowed operators is a comma-separated list of operator ids, null or empty for all; a
 * condition is SQL on the table's columns. Results: 0 success, 200 refused (a taken id or name
 * included).
 */
public class OperatorManager {
	static final String ALLOWED = "? = '' OR FIND_IN_SET(operator_id, ?)";
	static OperatorManager m_objManager = null;
	Properties m_props;

	public static synchronized OperatorManager createInstance(Properties props) {
		if (m_objManager == null && props != null) {
			m_objManager = new OperatorManager();
			m_objManager.m_props = props;
		}
		return m_objManager;
	}

	int execute(String strKey, Object... params) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(m_props.getProperty(strKey));
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate() > 0 ? 0 : 200;
		} catch (Exception ex) {
			System.out.println("OperatorManager " + strKey + " failed : " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, ps, null, con);
		}
	}

	/** The operators the whole query selects; null when none or on failure. */
	public Operator[] getOperatorInfoList(String strQry, Object... params) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(strQry);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			rs = ps.executeQuery();
			ArrayList<Operator> list = new ArrayList<Operator>();
			while (rs.next())
				list.add(new Operator(rs));
			return list.isEmpty() ? null : list.toArray(new Operator[0]);
		} catch (Exception ex) {
			System.out.println("OperatorManager query failed : " + strQry + " : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, ps, null, con);
		}
	}

	Operator[] list(String strCnd, int nMax, Object... params) {
		String strQry = m_props.getProperty("select.operatormanager.list");
		if (strCnd != null && strCnd.trim().length() > 0)
			strQry += " AND (" + strCnd + ")";
		strQry += " " + m_props.getProperty("select.operatormanager.list.orderby");
		if (nMax > 0) {
			strQry += " LIMIT ?";
			params = Arrays.copyOf(params, params.length + 1);
			params[params.length - 1] = nMax;
		}
		return getOperatorInfoList(strQry, params);
	}

	Operator[] allowed(String strAllowed, int nMax) {
		String strIds = strAllowed == null ? "" : strAllowed.replace(" ", "");
		return list(ALLOWED, nMax, strIds, strIds);
	}

	public int addOperatorInfo(Operator op) {
		return execute("insert.operatormanager.operator", op.m_strOperatorName, op.m_strMCC, op.m_strMNC, GWUtil.now(true), op.m_strOperatorID);
	}

	public int updateOperatorInfo(Operator op) {
		return execute("update.operatormanager.operator", op.m_strOperatorName, op.m_strMCC, op.m_strMNC, GWUtil.now(true), op.m_strOperatorID);
	}

	public int deleteOperatorInfo(String strOperatorName) {
		return execute("delete.operatormanager.operator", strOperatorName);
	}

	/** By name; null when there is none. */
	public Operator getOperatorInfo(String strOperatorName) {
		Operator[] arr = getOperatorInfoList(m_props.getProperty("select.operatormanager.operator"), strOperatorName);
		return arr == null ? null : arr[0];
	}

	public Operator[] getOperatorsInfo(String strAllowed, int nMaxRecords) {
		return allowed(strAllowed, nMaxRecords);
	}

	public String[] getOperatorIDs(String strAllowed) {
		Operator[] arr = allowed(strAllowed, 0);
		if (arr == null)
			return null;
		String[] ids = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			ids[i] = arr[i].m_strOperatorID;
		return ids;
	}

	public String[] getOperators(String strAllowed) {
		Operator[] arr = allowed(strAllowed, 0);
		if (arr == null)
			return null;
		String[] names = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			names[i] = arr[i].m_strOperatorName;
		return names;
	}

	/** The operators meeting the condition, as Operator. */
	public ArrayList getOperatorsList(String strCondition) {
		Operator[] arr = list(strCondition, 0);
		return arr == null ? null : new ArrayList<Operator>(Arrays.asList(arr));
	}
}
