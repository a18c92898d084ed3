/*
 * Builds XML fragments for Router, Keyword and RoutingInfo objects, one child element per
 * property, all written through addXMLTag. The int overload of addXMLTag formats the number as
 * text and defers to the String overload, which encodes values with GWUtil.htmlEncode. Each
 * fragment starts with its wrapper tag. The Router fragment ends with CRLF, but the keyword and
 * routing-info fragments close without one, which leaves line breaks to the caller.
 */
package valrivik.ws;

import messaging.common.GWUtil;
import messaging.router.Keyword;
import messaging.router.Router;
import messaging.router.RoutingInfo;

class RouterManagerWSUtil
{
	/**
	 * A null value yields an empty pair: for the name shortcode it writes <shortcode></shortcode>
	 * and CRLF. Otherwise the encoded value sits between the tags. The same buffer is returned for
	 * chaining.
	 */
	public static StringBuffer addXMLTag(StringBuffer buf,String strName,String strVal)
	{
		if(strVal==null)
		{
			buf.append("<"+strName+"></"+strName+">\r\n");
		}
		else
		{
			buf.append("<"+strName+">");
			buf.append(GWUtil.htmlEncode(strVal));
			buf.append("</"+strName+">\r\n");
			
		}
		return buf;
	}
	public static StringBuffer addXMLTag(StringBuffer buf,String strName,int nVal)
	{
		// For nVal 7 and the name channel this appends <channel>7</channel> and CRLF.
		return addXMLTag(buf,strName,""+nVal);
	}
	/**
	 * r must be non-null, since this overload has no null guard, unlike the Keyword and
	 * RoutingInfo forms.
	 */
	public static String getXML(Router r)
	{
		StringBuffer buf=new StringBuffer();
		buf.append("<router>\r\n");
		RouterManagerWSUtil.addXMLTag(buf,"router-id",r.getServiceID());
		RouterManagerWSUtil.addXMLTag(buf,"route-type",r.getRouterType());
		RouterManagerWSUtil.addXMLTag(buf,"route-value",r.getRouterValue());
		RouterManagerWSUtil.addXMLTag(buf,"router-url",r.getDefaultURL());
		// Counts are concatenated with an empty string, so they reach the String overload as
		// decimal text.
		RouterManagerWSUtil.addXMLTag(buf,"router-keyword",""+r.getKeywordCount());
		RouterManagerWSUtil.addXMLTag(buf,"noofwords",""+r.getNoOfWords());
		buf.append("</router>\r\n");
		return buf.toString();
		
	}
	
	public static String getXML(Keyword kw)
	{
		// A null keyword returns null rather than an empty keyword element.
		if(kw==null) return null;

		StringBuffer buf=new StringBuffer();
		buf.append("<keyword>\r\n");
		RouterManagerWSUtil.addXMLTag(buf,"channel",kw.getChannelId());
		RouterManagerWSUtil.addXMLTag(buf,"operator-id",kw.getOperatorId());
		RouterManagerWSUtil.addXMLTag(buf,"operator-name",kw.getOperatorName());
		RouterManagerWSUtil.addXMLTag(buf,"shortcode",kw.getShortcode());
		RouterManagerWSUtil.addXMLTag(buf,"keyword-id",kw.getKeyword());
		RouterManagerWSUtil.addXMLTag(buf,"service-id",kw.getServiceId());
		RouterManagerWSUtil.addXMLTag(buf,"service-name",kw.getServiceName());
		RouterManagerWSUtil.addXMLTag(buf,"application-id",kw.getAppId());
		RouterManagerWSUtil.addXMLTag(buf,"application-name",kw.getAppName());
		RouterManagerWSUtil.addXMLTag(buf,"keyword-status",kw.getStatus());
		// Concatenating a value with "" turns a null object into the text null, so these tags are
		// never written as empty pairs.
		RouterManagerWSUtil.addXMLTag(buf,"flag",kw.getFlag()+"");
		RouterManagerWSUtil.addXMLTag(buf,"resetflag",kw.getResetSessionFlag()+"");
		RouterManagerWSUtil.addXMLTag(buf,"session-value",kw.getSessionValue()+"");
		RouterManagerWSUtil.addXMLTag(buf,"status",kw.getStatus()+"");
		RouterManagerWSUtil.addXMLTag(buf,"keylifeflag",kw.getKeylifeTimeFalg()+"");
		RouterManagerWSUtil.addXMLTag(buf,"keylifetime",kw.getKeylifeTime()+"");
		// Each alias entry becomes its own alias element, in list order. The aliases element that
		// follows is always written, even when the list is null or empty.
		if(kw.getAlias()!=null && kw.getAlias().size()>0)
		{
			int i=0;
			for(i=0;i<kw.getAlias().size();i++)
			{
				RouterManagerWSUtil.addXMLTag(buf,"alias",kw.getAlias().get(i)+"");
			}
		}	
		RouterManagerWSUtil.addXMLTag(buf,"aliases",kw.getAliases()+"");
		buf.append("</keyword>");
		return buf.toString();
	}

	/**
	 * Emits exactly the same elements, in the same order, as getXML(Keyword).
	 */
	public static String getXMLUI(Keyword kw)
	{
		if(kw==null) return null;

		StringBuffer buf=new StringBuffer();
		buf.append("<keyword>\r\n");
		RouterManagerWSUtil.addXMLTag(buf,"channel",kw.getChannelId());
		RouterManagerWSUtil.addXMLTag(buf,"operator-id",kw.getOperatorId());
		RouterManagerWSUtil.addXMLTag(buf,"operator-name",kw.getOperatorName());
		RouterManagerWSUtil.addXMLTag(buf,"shortcode",kw.getShortcode());
		RouterManagerWSUtil.addXMLTag(buf,"keyword-id",kw.getKeyword());
		RouterManagerWSUtil.addXMLTag(buf,"service-id",kw.getServiceId());
		RouterManagerWSUtil.addXMLTag(buf,"service-name",kw.getServiceName());
		RouterManagerWSUtil.addXMLTag(buf,"application-id",kw.getAppId());
		RouterManagerWSUtil.addXMLTag(buf,"application-name",kw.getAppName());
		RouterManagerWSUtil.addXMLTag(buf,"keyword-status",kw.getStatus());
		RouterManagerWSUtil.addXMLTag(buf,"flag",kw.getFlag()+"");
		RouterManagerWSUtil.addXMLTag(buf,"resetflag",kw.getResetSessionFlag()+"");
		RouterManagerWSUtil.addXMLTag(buf,"session-value",kw.getSessionValue()+"");
		RouterManagerWSUtil.addXMLTag(buf,"status",kw.getStatus()+"");
		RouterManagerWSUtil.addXMLTag(buf,"keylifeflag",kw.getKeylifeTimeFalg()+"");
		RouterManagerWSUtil.addXMLTag(buf,"keylifetime",kw.getKeylifeTime()+"");
		if(kw.getAlias()!=null && kw.getAlias().size()>0)
		{
			int i=0;
			for(i=0;i<kw.getAlias().size();i++)
			{
				RouterManagerWSUtil.addXMLTag(buf,"alias",kw.getAlias().get(i)+"");
			}
		}	
		RouterManagerWSUtil.addXMLTag(buf,"aliases",kw.getAliases()+"");
		buf.append("</keyword>");
		return buf.toString();
	}

	public static String getXML(RoutingInfo rInfo)
	{
		// A null routing entry returns null rather than an empty routing-info element.
		if(rInfo==null) return null;
		
		StringBuffer buf=new StringBuffer();
		buf.append("<routing-info>\r\n");
		RouterManagerWSUtil.addXMLTag(buf,"operator-id",rInfo.getOperatorId());
		RouterManagerWSUtil.addXMLTag(buf,"shortcode",rInfo.getShortCode());
		RouterManagerWSUtil.addXMLTag(buf,"service-id",rInfo.getServiceId());
		buf.append("</routing-info>");
		return buf.toString();
	}

}
