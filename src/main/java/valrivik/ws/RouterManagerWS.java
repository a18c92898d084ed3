/*
 * Presents routing, user-subscription, keyword and application-handler data from one RouterManager
 * as hand-built XML documents, each wrapped in an xml root with CRLF line ends. getInstance
 * creates the manager, and init(props) must succeed before the instance exists. Element bodies
 * come from the RouterManagerWSUtil.getXML overloads. Lookups that find nothing return null rather
 * than an empty document. setUserInfo takes the reverse path: it reads XML into a path-keyed
 * Hashtable and maps failures to numeric codes.
 */
package valrivik.ws;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Properties;

import messaging.common.GWUtil;
import messaging.common.XMLUtil;
import messaging.router.Keyword;
import messaging.router.Router;
import messaging.router.RoutingInfo;
import messaging.router.UserInfo;

import valrivik.common.AppHandler;
import valrivik.router.RouterManager;

public class RouterManagerWS 
{ 
	static RouterManager m_Manager=null;
	static RouterManagerWS m_objWS=null;

	private RouterManagerWS()
	{
	}
	/**
	 * If init returns false, m_Manager still points at the new manager but m_objWS stays null. The
	 * instance is then never handed out, and the next call builds another manager.
	 */
	public static synchronized RouterManagerWS getInstance()
	{

		if(m_objWS!=null)
		{
			return m_objWS;
		}
		try
		{
			Properties props=ConfigLoaderWS.getInstance().getProperties();
			if(props==null)
			return null;
			m_Manager=new RouterManager();
			if(!m_Manager.init(props))			
			return null;
			m_objWS=new RouterManagerWS();

			return m_objWS;
		}
		catch(Exception e)
		{
			
		}
		return null;
	}
	public String getRouter(String strServiceId)
	{
				
		// The false argument differs from isRoutingAvailable, which calls the same method with
		// true.
		Router r=m_Manager.getRouter(strServiceId,false);
		if(r!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append("<xml>\r\n");
			buf.append("<routers>\r\n");
			buf.append(RouterManagerWSUtil.getXML(r));
			buf.append("</routers>\r\n");
			buf.append("</xml>\r\n");
			return buf.toString();

		}
		return null;
	}
	public String getRouters()
	{
		Router rList[]=m_Manager.getRouters();
		if(rList==null || rList.length<=0)
		return null;

		StringBuffer buf=new StringBuffer();
		buf.append("<xml>\r\n");
		buf.append("<routers>\r\n");
		for(int i=0;i<rList.length;i++)
		{
			buf.append(RouterManagerWSUtil.getXML(rList[i]));
		}
		buf.append("</routers>\r\n");
		buf.append("</xml>\r\n");
		return buf.toString();

	}
	public String getUserInfo(String strUser,String strServiceId)
	{
		UserInfo ui=m_Manager.getUserInfo(strUser,strServiceId);
		if(ui!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append("<xml>\r\n");
			buf.append("<userinfo>\r\n");
			buf.append("<user>\r\n");
			// Field values are appended as they are, without the encoding that RouterManagerWSUtil
			// tags apply; a null field prints as the text null.
			buf.append("<user-id>").append(ui.Msisnd).append("</user-id>\r\n");
			buf.append("<service-id>").append(ui.ServiceKey).append("</service-id>\r\n");
			buf.append("<keyword-id>").append(ui.Keyword).append("</keyword-id>\r\n");
			buf.append("<flag-id>").append(ui.Flag).append("</flag-id>\r\n");
			buf.append("</user>").append("</userinfo>\r\n");
			buf.append("</xml>\r\n");
			return buf.toString();
		}
		return null;
	}
	public int setUserInfo(String strXML)
	{
		// getBytes uses the platform default charset. XMLUtil then returns the values keyed by
		// their full element path.
		ByteArrayInputStream bis=new ByteArrayInputStream(strXML.getBytes());
		Hashtable table=XMLUtil.getXML(bis);
		try
		{
			UserInfo info=new UserInfo();
			info.Keyword=(String)table.get("/xml/userinfo/keyword-id");
			// The flag is read from "flag-id", the tag getUserInfo writes, with a fallback of 0.
			info.Flag=GWUtil.intVal((String)table.get("/xml/userinfo/flag-id"),0);
			info.ServiceKey=(String)table.get("/xml/userinfo/service-id");
			info.Msisnd=(String)table.get("/xml/userinfo/user-id");
			// A missing user, service or keyword yields 315 before the manager is touched. The
			// flag is not checked because it already has its default of 0.
			if(info.Msisnd==null ||
				info.ServiceKey==null ||
				info.Keyword==null) return 315;
			return m_Manager.setUserInfo(info);
		}
		catch(NumberFormatException nfe)
		{
			// 314 is returned when a NumberFormatException surfaces while the record is built or
			// stored. Any other exception, such as get on a missing table, falls through to -1.
			return 314;
		}
		catch(Exception ex)
		{
		}

		return -1;
	}
	public int deleteUserInfo(String strUser,String strServiceId)
	{
		return m_Manager.deleteUserInfo(strUser,strServiceId);
	}

	public String getKeywords(int nChannelId,int nOperatorId,String strShortCode)
	{
		// An empty keyword and a limit of 0 are passed to the five-argument overload, and an empty
		// string result is folded into null as well.
		String strKey=getKeywords(nChannelId,nOperatorId,strShortCode,"",0);
		if(strKey==null || strKey.length()==0)
		return null;

		return strKey;
	}

	public String getKeywords(int nChannelId,int nOperatorId,String strShortCode,String strKeyword,int nMaxKeywords)
	{

            try {
		// Exceptions are printed to standard output along with the stack trace, then null is
		// returned, so callers see failure the same way as no match.
		Keyword keys[]=m_Manager.getKeywords(nChannelId,nOperatorId,strShortCode, strKeyword,nMaxKeywords);
		if(keys==null || keys.length==0){
                    return null;
                }

		StringBuffer buf=new StringBuffer();
		buf.append("<xml>\r\n");
		buf.append("<keywords>\r\n");
		for(int i=0;i<keys.length;i++)
		{
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");
		buf.append("</xml>\r\n");
		return buf.toString();
            } catch (Exception ex) {
                System.out.println("Error in routerWS");
                ex.printStackTrace();
            }
            return null;
           
	}
	
	
	public String getKeywordsExceptExpiry(int nChannelId,int nOperatorId,String strShortCode)
	{
		String strKey=getKeywordsExceptExpiry(nChannelId,nOperatorId,strShortCode,"",0);
		if(strKey==null || strKey.length()==0)
		return null;

		return strKey;
	}

	public String getKeywordsExceptExpiry(int nChannelId,int nOperatorId,String strShortCode,String strKeyword,int nMaxKeywords)
	{

            try {
		// Uses the same manager lookup as getKeywords and builds an identical keywords document.
		Keyword keys[]=m_Manager.getKeywords(nChannelId,nOperatorId,strShortCode, strKeyword,nMaxKeywords);
		if(keys==null || keys.length==0){
                    return null;
                }

		StringBuffer buf=new StringBuffer();
		buf.append("<xml>\r\n");
		buf.append("<keywords>\r\n");
		for(int i=0;i<keys.length;i++)
		{
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");
		buf.append("</xml>\r\n");
		return buf.toString();
            } catch (Exception ex) {
                System.out.println("Error in routerWS");
                ex.printStackTrace();
            }
            return null;
           
	}



	public String getKeyword(int nChannelId,int nOperatorId,String strShortCode,String strKeyword)
	{

		Keyword kw=m_Manager.getKeyword(nChannelId,nOperatorId,strShortCode,strKeyword);
		if(kw!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append("<xml>\r\n");
			buf.append("<keywords>\r\n");
			buf.append(RouterManagerWSUtil.getXML(kw));
			buf.append("</keywords>\r\n");
			buf.append("</xml>\r\n");
			return buf.toString();
		}
		return null;
	}
	public String route(int nChannelId,int nOperatorId,String strShortCode,String strCMD,boolean bCheckDefault)
	{
		// loadKeyword runs on every call, before the manager resolves strCMD for the channel,
		// operator and short code.
		m_Manager.loadKeyword();
		Keyword keys[]=m_Manager.route(nChannelId,nOperatorId,strShortCode,strCMD,bCheckDefault);
		if(keys==null || keys.length==0)
		return null;

		StringBuffer buf=new StringBuffer();
		buf.append("<xml>\r\n");
		buf.append("<keywords>\r\n");
		for(int i=0;i<keys.length;i++)
		{
			buf.append(RouterManagerWSUtil.getXML(keys[i]));
		}
		buf.append("</keywords>\r\n");
		buf.append("</xml>\r\n");
		return buf.toString();
	}
	public String getRoutingInfo(String strOperator,String strShortCode)
	{
		RoutingInfo ri=m_Manager.getRoutingInfo(strOperator,strShortCode);
		if(ri!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append("<xml>\r\n");
			buf.append("<routing-table>\r\n");
			buf.append(RouterManagerWSUtil.getXML(ri));
			// A routing-info fragment ends without a line break, so one is appended here and after
			// each entry in the list form below.
			buf.append("\r\n");
			buf.append("</routing-table>\r\n");
			buf.append("</xml>\r\n");
			return buf.toString();
		}
		return null;
	}
	
	public String getRoutingInfo()
	{
		RoutingInfo rInfo[]=m_Manager.getRoutingInfo();
		if(rInfo==null || rInfo.length<=0)
		return null;

		StringBuffer buf=new StringBuffer();
		buf.append("<xml>\r\n");
		buf.append("<routing-table>\r\n");
		for(int i=0;i<rInfo.length;i++)
		{
			buf.append(RouterManagerWSUtil.getXML(rInfo[i]));
			buf.append("\r\n");
		}
		buf.append("</routing-table>\r\n");
		buf.append("</xml>\r\n");
		return buf.toString();
	}
				
	public boolean isRoutingAvailable(String strSrvc)
	{
		// Availability means only that getRouter with true returns a non-null router.
		Router rInfo=m_Manager.getRouter(strSrvc,true);
		if(rInfo!=null)
		return true;
		else
		return false;
	}
	
	public String[] getApplicationHandlers(){
		return m_Manager.getApplicationHandlers();
	}	
	public String getApplicationHandlerDetails(){
		return m_Manager.getApplicationHandlerDetails();
	}
	
	public int addApplicationHandler(String strCls,String strDescription,int nChannel){
		// A blank class name or description returns 100 without calling the manager; nChannel is
		// passed through unchecked.
		if(strCls==null || strCls.length()<=0 || strDescription==null || strDescription.length()<=0)
		return 100;
		
		return m_Manager.addApplicationHandler(strCls,strDescription,nChannel);
	}
	public int deleteApplicationHandler(String strCls){
		if(strCls==null || strCls.length()<=0)
		return 100;

		return m_Manager.deleteApplicationHandler(strCls);
	}
	public AppHandler[] getAppHandlers(){
		return m_Manager.getAppHandlers();
	}
}
