/*
 * Fronts user, role, password-policy and user-access management for web-service callers, mostly by
 * delegating to four manager objects built once in getInstance from a properties file. Add and
 * update requests arrive as XML strings, which are parsed into records before being handed to a
 * manager. Failures surface as integer result codes: 100 from addUserInfo and 200 from the other
 * rejections made here. Two SQL templates from the same properties drive the password-state
 * methods, which run directly on the config database connection with the user id bound as a
 * parameter. getInstance must return non-null before any instance method is called.
 */
package valrivik.ws;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.XMLUtil;
import messaging.manager.UserAccessManager;
import messaging.manager.UserAcess;
import messaging.xml.UserAccessParser;

import usrmgmt.PwdPolicyInfo;
import usrmgmt.PwdPolicyManager;
import usrmgmt.RoleInfo;
import usrmgmt.RolesManager;
import usrmgmt.UserInfo;
import usrmgmt.UserManager;
import usrmgmt.parsers.RolesInfoParser;
import usrmgmt.parsers.UserInfoParser;

/**
 *		Class for Executing User Management Operations through WebService
 */
public class UserMgmtWS
{
	/**
	 * Set only after all managers and templates are loaded, so a non-null value means the static
	 * state below is ready.
	 */
	private static UserMgmtWS m_objUserMgmtWS 	= null;
	private static UserManager m_objUserMgr 		= null;
	private static RolesManager m_objRolesMgr 		= null;
	private static PwdPolicyManager m_objPwdPolicyMgr	= null;
	private static UserAccessManager m_objAccMgr 	= null;
	
	/**
	 * SQL template that may contain $(state) and $(userid) markers, filled in by updatePwdState.
	 */
	private static String m_strUpdatePwdStateQuery			= "";
	/**
	 * Query template for checkPwdState; only its $(userid) markers are substituted.
	 */
	private static String m_strCheckPwdStateQuery				= "";

	//	Private Constructor
	private UserMgmtWS()
	{
	}

	public static synchronized UserMgmtWS getInstance()
	{
		if (m_objUserMgmtWS != null)
		{
			return m_objUserMgmtWS;
		}

		// The gateway.home system property is taken as the path of the properties file itself,
		// with a fixed fallback path when it is unset.
		String strPropsFilePath = System.getProperty("gateway.home", "c:/gateway.properties");
		Properties props = GWUtil.loadConfigSet(strPropsFilePath);
		// If loading fails nothing is assigned and null is returned, so a later call retries.
		if (props != null)
		{
			m_objUserMgr = UserManager.createInstance(props);
			m_objRolesMgr = RolesManager.createInstance(props);
			m_objPwdPolicyMgr	= PwdPolicyManager.createInstance(props);
			m_objAccMgr = UserAccessManager.createInstance(props);
			m_strUpdatePwdStateQuery = props.getProperty("update.usermanager.password");
			m_strCheckPwdStateQuery = props.getProperty("update.usermanager.pwdchange");
			m_objUserMgmtWS = new UserMgmtWS();
		}
		return m_objUserMgmtWS;
	}

	public int addUserInfo(String strUserXML, String strAccessXML)
	{
		if(strUserXML != null && strUserXML.length() > 0)
		{
			UserInfoParser userParser = new UserInfoParser();

			UserInfo[] userInfo = userParser.getUsersInfo(strUserXML);
			// Exactly one parsed user is required; zero or several fall through to 100.
			if(userInfo != null && userInfo.length == 1)
			{
				int nResponse = m_objUserMgr.addUserInfo(userInfo[0]);
	
				// The manager's non-zero code is returned as is. On success the access record is
				// added, but if the access XML yields nothing the method returns 100 even though
				// the user was already stored.
				if(nResponse != 0)
				{
					return nResponse;
				}
				else
				{
					UserAccessParser accParser = new UserAccessParser();
					UserAcess[] userAcc = accParser.getUserAccess(strAccessXML);
					
					if(userAcc != null && userAcc.length > 0)
					{	
						return m_objAccMgr.addUserAcess(userAcc[0]);
					}
				}
			}
		}

		return 100;
	}
	public int updatePwdState(String strUserID,int nState)throws Exception
	{
	
		Connection con = null;
		PreparedStatement stmt = null;
		try
		{
			
			con = DBConnector.getConfigConnection();
			
			String strQuery = m_strUpdatePwdStateQuery;
			// The numeric state is inserted as literal text; for example, state 2 turns $(state)
			// into 2.
			strQuery = strQuery.replaceAll("\\$\\(state\\)",""+nState);
			// the user id is bound as a statement parameter
			stmt = prepareWithUserId(con, strQuery, strUserID);
			// Returns the number of rows updated; any failure is rethrown wrapped, and the finally
			// block releases statement and connection in every case.
			return stmt.executeUpdate();
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
	finally
		{
			DBConnector.releaseDBResources(null,stmt,null,con);
		}
	}
	public boolean checkPwdState(String strUserID)throws Exception
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try
		{
			con = DBConnector.getConfigConnection();
			
			// the user id is bound as a statement parameter
			stmt = prepareWithUserId(con, m_strCheckPwdStateQuery, strUserID);
			
			res = stmt.executeQuery();
			// Only the presence of at least one row matters; column values are not read.
			if(res.next())
			{
				return true;
			}
			
			return false;	
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
	finally
		{
			DBConnector.releaseDBResources(res,stmt,null,con);
		}
	}

	/**
	 * Turns $(userid) markers into JDBC parameters so the id is bound rather than spliced into the
	 * SQL text. Quotes around a marker are dropped first, because a quoted ? would be a literal
	 * string rather than a parameter. Example: "WHERE id='$(userid)' OR alias=$(userid)" becomes
	 * "WHERE id=? OR alias=?". The split yields three pieces, so nCount is 2 and both parameters
	 * get strUserID.
	 */
	private static PreparedStatement prepareWithUserId(Connection con, String strQuery, String strUserID) throws SQLException
	{
		String strSql = strQuery.replace("'$(userid)'", "$(userid)");
		// The -1 limit keeps trailing empty pieces, so a marker at the very end still counts;
		// without it "id=$(userid)" would give 0 instead of 1.
		int nCount = strSql.split("\\$\\(userid\\)", -1).length - 1;
		PreparedStatement pstmt = con.prepareStatement(strSql.replace("$(userid)", "?"));
		for(int i = 1; i <= nCount; i++)
		{
			pstmt.setString(i, strUserID);
		}
		return pstmt;
	}

	public int deleteUserInfo(String strUserID)
	{
		if(strUserID != null && strUserID.length() > 0)
		{
			int nResponse = m_objUserMgr.deleteUserInfo(strUserID);
			// The access record is removed only after the user delete returns 0; any other manager
			// code is replaced by 200.
			if(nResponse == 0)
			{
				return m_objAccMgr.deleteUserAcess(strUserID);
			}
		}

		return 200;
	}

	public int updateUserInfo(String strUserXML, String strAccessXML)
	{
		if(strUserXML != null && strUserXML.length() > 0)
		{
			UserInfoParser userParser = new UserInfoParser();
			UserInfo[] userInfo = userParser.getUsersInfo(strUserXML);
			// Unlike addUserInfo, several parsed users are accepted and only the first is updated.
			if(userInfo != null && userInfo.length > 0)
			{
				int nResponse = m_objUserMgr.updateUserInfo(userInfo[0]);
				// Access XML that parses to nothing gives 200 although the user update has already
				// been applied.
				if(nResponse == 0)
				{
					UserAccessParser accParser = new UserAccessParser();
					UserAcess[] userAcc = accParser.getUserAccess(strAccessXML);
					
					if(userAcc != null && userAcc.length > 0)
					{	
						return m_objAccMgr.updateUserAcess(userAcc[0]);
					}
				}
			}
		}

		return 200;
	}

	public String getUserInfoXML(String strCondition, int nLimit)
	{
		return m_objUserMgr.getUsersInfo(strCondition, nLimit);
	}

	public String getUserInfoDisplayXML(String strCondition, int nLimit)
	{
		return m_objUserMgr.getUsersInfoDisplay(strCondition, nLimit);
	}

	public String getUsersInfoXML(String strUname,int nLimit)
	{
		return m_objUserMgr.getUserInfo(strUname,nLimit);
	}

	public String getUserInfoXML(String strUname,String strPwd)
	{
		return m_objUserMgr.getUsersInfo(strUname,strPwd);
	}

	// Role Info Methods
	public int addRoleInfo(String strXML)
	{
		if(strXML != null && strXML.length() > 0)
		{
			RolesInfoParser parser = new RolesInfoParser();
			RoleInfo[] roleInfo = parser.getRoles(strXML);
			// As with users, the XML must describe exactly one role.
			if(roleInfo != null && roleInfo.length == 1)
			{
				return m_objRolesMgr.addRoleInfo(roleInfo[0]);
			}
		}

		return 200;
	}

	public int updateRoleInfo(String strXML)
	{
		if(strXML != null && strXML.length() > 0)
		{
			RolesInfoParser parser = new RolesInfoParser();
			RoleInfo[] roleInfo = parser.getRoles(strXML);
			if(roleInfo != null && roleInfo.length == 1)
			{
				return m_objRolesMgr.updateRoleInfo(roleInfo[0]);
			}
		}

		return 200;
	}

	public int deleteRoleInfo(String strRoleID)
	{
		if(strRoleID != null && strRoleID.length() > 0)
		{
			return m_objRolesMgr.deleteRoleInfo(strRoleID);
		}

		return 200;
	}

	public String getRoleInfoXML(String strCondition, int nLimit)
	{
		return m_objRolesMgr.getUserRolesInfo(strCondition, nLimit);
	}

	public String getUserAccessInfoXML(String strUser, int nLimit)
	{
		return m_objAccMgr.getUserAccessInfo(strUser, nLimit);
	}

	// Returns List of Roles supported from the GW
	public String[] getRoles()
	{
		return m_objRolesMgr.getRoleIDs();
	}

	public ArrayList getRolesList()
	{
		return m_objRolesMgr.getRoleIDsList();
	}

	//------------- PWD Policy Manager Methods --------------------//
	/**
	 *		Validates whether Password satisfies the Pwd Policy Constraints
	 *		@param strUserName - user name
	 *		@param strPwd - password to validate
	 *		@return String specifying the validation result
	 */
	 public String validatePwdAgainstPolicy(String strUserName, String strPwd)
	{
		return m_objPwdPolicyMgr.validateAgainstPwdPolicy(strUserName, strPwd);
	}

	/**
	 *		Queries to check whether password is expired according to the PWD Policy
	 *		@param strUserName - user name
	 *		@return String specifying the expiry result
	 */
	 public String isPasswordExpired(String strUserName)
	{
		return m_objPwdPolicyMgr.isPwdExpired(strUserName);
	}

	/**
	 *		Changes the password for the specified user
	 *		@param strUserName - user name
	 *		@param strNewPassword - new password
	 *		@return int specifying the result code
	 */
	 public int updatePasswordInfo(String strUserName, String strNewPassword)
	{
		return m_objPwdPolicyMgr.updatePassword(strUserName, strNewPassword);
	}

	public Hashtable<String, ArrayList<String>> getScreensInfo()
	{
		return m_objRolesMgr.getScreensInfo();
	}

	/**
	 *		Gets Screen Actions and its Permissions for the specified Role
	 *		@param strRoeID - role id
	 *		@return Hashtable of actions and their permissions
	 */
	public Hashtable<String, String> getScreensPermissions(String strRoeID)
	{
		return m_objRolesMgr.getActionsAndPermissions(strRoeID);
	}

	/**
	 *		Gets Password Policy Info
	 *		@return String specifying Pwd Policy info
	 */
	public String getPwdPolicyInfo()
	{
		return m_objPwdPolicyMgr.getPwdPolicyInfo();
	}

	/**
	 *		Updates Password Policy Info
	 *		@return int specifying error code or Basic Response code for success
	 */
	public int updatePwdPolicy(String strPwdPolicyInfo)
	{
		if(strPwdPolicyInfo != null && strPwdPolicyInfo.length() > 0)
		{
			// A null from XMLUtil means the policy XML could not be turned into a PwdPolicyInfo,
			// reported as 200.
			PwdPolicyInfo pwdPolicy = XMLUtil.getPwdPolicyInfo(strPwdPolicyInfo);

			if(pwdPolicy != null)
			{
				return m_objPwdPolicyMgr.updatePwdPolicy(pwdPolicy);
			}
		}

		return 200;
	}

	/**
	 *      @param strUserID - User Name	 
	 *		@return int specifying error code or Basic Response code for success
	 */
	public int blockUserInfo(String strUserID)
	{
		return m_objUserMgr.blockUserInfo(strUserID);
	}
	
	public void updateLoginDetails(String strUserID, boolean isValidLogin)
	{
		m_objUserMgr.updateLoginDetails(strUserID, isValidLogin);
	}
	
	public boolean isUserExists(String strUserID)
	{
		boolean bExists = m_objUserMgr.isUserExists(strUserID);
		
		if(bExists == true)
		{
			return true;
		}
		
		return false;
	}
	public int getNoOfFailures(String strUserID)
	{
		return m_objUserMgr.getNoOfFailures(strUserID);
	}

}
