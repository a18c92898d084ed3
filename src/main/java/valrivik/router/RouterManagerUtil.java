/*
 * Maps the current row of a JDBC ResultSet to routing objects: keywords, routing info and routers.
 * Each builder reads named columns into a new object and returns it. Any exception, such as a
 * missing column, is printed and turned into null, so callers must check for null. The builders
 * read only the current row and never move the cursor.
 */
package valrivik.router;

import java.net.URLEncoder;
import java.sql.ResultSet;

import messaging.common.GWUtil;
import messaging.router.Keyword;
import messaging.router.Router;
import messaging.router.RoutingInfo;

class RouterManagerUtil
{
	/**
	 * Unlike the one-argument form, channel, operator and short code come from the arguments, not
	 * from the row.
	 */
	static Keyword buildKeywordObj(int nChannel, int nOperatorId, String strShortCode, ResultSet rs)
	{
		try
		{
			Keyword obj = new Keyword();		
			// The keyword is URL-encoded as UTF-8, so "GET NEWS" becomes "GET+NEWS". A null
			// keyword column throws inside encode and yields null.
			obj.setKeyword(URLEncoder.encode(rs.getString("keyword"), "UTF-8"));
			obj.setChannelId(nChannel);
			obj.setOperatorId(nOperatorId);
			// The short code is HTML-encoded before it is stored, so the object holds the encoded
			// form.
			obj.setShortcode(GWUtil.htmlEncode(strShortCode));
			obj.setServiceId(rs.getInt("service_id"));
			obj.setAppId(rs.getInt("app_id"));
			obj.setStatus(rs.getInt("keyword_status"));
			
			obj.setFlag(rs.getInt("session_flag"));
			obj.setResetSessionFlag(rs.getInt("session_flag_reset"));
			obj.setSessionValue(rs.getInt("session_value"));
			
			obj.setKeylifeTimeFlag(rs.getInt("expiry_flag"));
			obj.setKeylifeTime(rs.getString("expiry_date"));
			
			return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	static Keyword buildKeywordObj(ResultSet rs)
	{
		try
		{
			Keyword obj = new Keyword();		
			obj.setKeyword(URLEncoder.encode(rs.getString("keyword"), "UTF-8"));
			obj.setChannelId(rs.getInt("channel"));
			obj.setOperatorId(rs.getInt("operator_id"));
			obj.setShortcode(GWUtil.htmlEncode(rs.getString("shortcode")));
			obj.setServiceId(rs.getInt("service_id"));
			obj.setAppId(rs.getInt("app_id"));
			obj.setStatus(rs.getInt("keyword_status"));
			
			obj.setFlag(rs.getInt("session_flag"));
			obj.setResetSessionFlag(rs.getInt("session_flag_reset"));
			obj.setSessionValue(rs.getInt("session_value"));
			
			obj.setKeylifeTimeFlag(rs.getInt("expiry_flag"));
			obj.setKeylifeTime(rs.getString("expiry_date"));
			
			return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}	
	/**
	 * Keeps operator, short code and service ids as strings read with getString.
	 */
	static RoutingInfo buildRoutingInfoObj(ResultSet rs)
	{
		try
		{
			RoutingInfo obj = new RoutingInfo();		

			
			obj.setOperatorId(rs.getString("operator_id"));
			obj.setShortCode(rs.getString("shortcode"));
			obj.setServiceId(rs.getString("service_id"));
			obj.setCreatesOn(rs.getString("created_on"));
			

			return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}	
	/**
	 * Unlike RoutingInfo, route_type and noofwords are read as ints and the rest as strings.
	 */
	static Router buildRouterObj(ResultSet rs)
	{
		try
		{
			Router obj = new Router();		

			obj.setServiceID(rs.getString("service_id"));
			obj.setRouterType(rs.getInt("route_type"));
			obj.setRouterValue(rs.getString("route_value"));
			obj.setNoOfWords(rs.getInt("noofwords"));
			obj.setCreatedOn(rs.getString("created_on"));
			return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
