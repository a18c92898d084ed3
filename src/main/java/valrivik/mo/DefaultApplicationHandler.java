package valrivik.mo;

import imi.nio.http.HTTPClient;
import imi.nio.http.HTTPRequest;
import imi.nio.http.HTTPResponse;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import messaging.app.AppNotify;
import messaging.app.Application;
import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.common.URLResponse;
import messaging.common.XMLUtil;
import messaging.exception.ApplicationException;
import messaging.logger.Logger;
import messaging.network.Operator;
import messaging.router.Keyword;

import valrivik.common.VALRIVIKUtil;
import valrivik.esme.ESMEInfo;
import valrivik.router.IApplicationHandler;

/**
 * Sends incoming messages to an application over HTTP GET and turns the reply into an outgoing
 * message. It builds the request URL by replacing $(name) placeholders in a template. There are
 * two ways to send: a caller-owned HTTPClient (setupClient, then parseResponse) or a blocking call
 * (process). Delivery notifications follow the same pattern through notifySetupClient and
 * notifyProcess.
 */
public class DefaultApplicationHandler implements IApplicationHandler 
{
    /**
     * Created in init. setupClient, parseResponse's helpers, process, formURL and deinit all log
     * through it, so init must run before them.
     */
    Logger m_Logger = null;     
    /**
     * Default timeouts. process and notifyProcess multiply them by 1000 before passing them to
     * executeURL (30 becomes 30000). setupClient and notifySetupClient pass the value to
     * setReadTimeout without scaling.
     */
    int             m_nConTimeout = 30;     
    int             m_nReadTimeout = 30;    

    public boolean init (Properties      props) 
    {           
        try 
        {
            m_Logger = new Logger ();
            String  strIP          = props.getProperty ("log.server.ip", "127.0.0.1");
            // Port 6009 is used when the property is absent, and also as the fallback given to
            // intVal.
            int     nPort          = GWUtil.intVal (props.getProperty ("log.server.port", "6009"), 6009); 
            m_Logger.init (strIP, nPort, "DefaultApplicationHandler");
            GWUtil.setDebugLogger (m_Logger, props);        
            m_Logger.logMessage (8, "Started");
            return true;
        }
        catch (Exception ex)
        {
            // Failure is reported through the false return value rather than an exception.
            m_Logger.logMessage (8, " init() Failed. Ex: " + ex.getMessage ());
        }   
        return false;
    }
    
    public int setupClient (ESMEInfo   info, HTTPClient     client, DeliverMessage      msg) throws ApplicationException
    {
        try 
        {
        	Keyword       				objKey = msg.getKeywordObj (); 
            HTTPRequest                 objRequest = client.getRequestObj ();
            Application                 objApp     = objKey.getApplicationObj();
            if(objApp!=null)
			{
				// A per-application x_moreadtimeout overrides the default. It is applied only when
				// positive, so 0 or a negative value leaves the client's own read timeout
				// unchanged.
				int nReadTimeout = GWUtil.intVal (msg.getKeywordObj().getApplicationObj().getExtraParam("x_moreadtimeout"), m_nReadTimeout);
				if (nReadTimeout> 0)
                        client.setReadTimeout(nReadTimeout);
			}
            // The URL is recorded on the message and the start time is stamped before the request
            // is set up. parseResponse and later logging can then see what was sent and when.
            String  strURL    = formURL (msg, info);
            objRequest.setURL (strURL);
            msg.setRequestMsg (strURL);
            msg.setStartTime (GWUtil.now (true));
            objRequest.setMethod ("GET");
			
        }
        catch (Exception ex)
        {
            // Any failure here, including a missing keyword or application, is wrapped as an
            // ApplicationException with code -1.
            m_Logger.logMessage (4, "setupClient() Failed. Ex : " + ex.getMessage ());
            throw new ApplicationException (-1, "setupClient() Failed. Ex : " + ex);
        }
        return  0;
    }
    
    public SubmitMessage parseResponse (ESMEInfo     info, 
                                        HTTPClient   client, 
                                        DeliverMessage       msg) throws ApplicationException
    {
        
        DeliverMessage    objDlvMsg = null; 
        ShortMessage     objDlvSMS = null;                
        int  iCode = 0;
        try 
        {
            // The client's attachment is expected to be the DeliverMessage being handled. Any
            // other type throws ClassCastException, which reaches the catch with iCode still 0 and
            // is rethrown.
            objDlvMsg = (DeliverMessage)client.getAttachment (); 
            objDlvSMS = objDlvMsg.getShortMessage ();                   
            HTTPResponse    objRes = client.getResponseObj ();
            // A status that does not parse as a number becomes 0, which formSubmitMsg rejects with
            // an exception.
            iCode = GWUtil.intVal (objRes.getStatusCode (), 0);
            GWUtil.setExtraParams (objDlvSMS, objRes);
            // Extra response parameters are copied onto the attachment's short message, while the
            // reply is built from the msg argument.
            return formSubmitMsg (msg, iCode, objRes.getHeader ("Content-Type"), objRes.getContent ());
        }
        catch (Exception ex)
        {
            // For status 200, 201 or 202, an exception while building the reply is swallowed and
            // null is returned (no reply). For any other status it is rethrown with code -1. This
            // includes formSubmitMsg's own 500 exception for codes outside 200–299.
            if (iCode == 200 || iCode == 201 || iCode == 202)
            {
            } 
            else 
                throw new ApplicationException (-1, "processResponse() " + ex.getMessage ());
        }
        return null;            
    }

    /**
     * Blocking alternative to setupClient/parseResponse. It forms the URL, fetches it with
     * executeURL, logs a summary line and converts the response with formSubmitMsg.
     */
    public SubmitMessage process (ESMEInfo     info, DeliverMessage   msg) throws ApplicationException
    {               
        ShortMessage            objDlvSMS = msg.getShortMessage ();                   
        try 
        {
            StringBuffer    buf = new StringBuffer ();      
            
            String  strURL    = formURL (msg, info);
            msg.setRequestMsg (strURL);
            msg.setStartTime (GWUtil.now (true));
            URLResponse resp = null;
            try 
            {
                Application objApp = msg.getKeywordObj().getApplicationObj();
                // The per-application x_motimeout and x_moreadtimeout values go straight to
                // executeURL. Only the defaults are scaled, to 30000 each.
                resp = GWUtil.executeURL (strURL, GWUtil.intVal (objApp.getExtraParam("x_motimeout"), m_nConTimeout * 1000), GWUtil.intVal (objApp.getExtraParam("x_moreadtimeout"), m_nReadTimeout * 1000) );
            }
            catch (Exception ex)
            {
                // resp is assigned only when executeURL returns, so inside this catch it is still
                // null and the reported code is 505.
                int     iResp = (resp != null) ? resp.m_nStatusCode : 505;
                throw new ApplicationException (-1, "Application Returned (HTTP): " + iResp);
            }
            // When Content-Length is missing or 0, the body length is used instead; a 12-byte body
            // logs 12.
            int  nVal = GWUtil.intVal (resp.getHeader ("Content-Length"), 0);
            if (nVal == 0 && resp.m_bContent != null) 
                nVal = resp.m_bContent.length;
            GWUtil.setExtraParams (objDlvSMS, resp);        
            // The logged summary looks like "Code  : 200 OK text/plain 12".
            buf.append ("Code  : " + resp.m_nStatusCode).append (" " + resp.m_strStatusText);
            buf.append (" " + resp.m_strContentType).append (" " + nVal); 
            m_Logger.logAppSubmit (msg, buf.toString (), 0);
            return formSubmitMsg (msg, resp.m_nStatusCode, resp.m_strContentType, resp.m_bContent);            
        }
        catch (ApplicationException ae)
        {
            // Logged and rethrown unchanged. Other exceptions are printed and the method returns
            // null.
            m_Logger.logMessage (4, "ApplicationException : " + ae);
            throw ae;
        }
        catch (Exception e)
        {
            m_Logger.logMessage(4,"Exception raised in DefaultApphandler ");
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Splits "a=1&b=2" into extra parameters a and b. A pair is kept only if it splits into
     * exactly two tokens, so "a=b=c" and "=x" are skipped. Because StringTokenizer merges adjacent
     * delimiters, "a==b" still yields a and b.
     */
    ShortMessage getHeaders(ShortMessage objSMS,String strHeaderparams)
    {
        StringTokenizer stzHeaderparmas =new StringTokenizer(strHeaderparams,"&");
        while(stzHeaderparmas.hasMoreTokens())
        {
            StringTokenizer stzExtparam =new StringTokenizer(stzHeaderparmas.nextToken(),"=");
            if(stzExtparam.countTokens()==2)
            {
                String key =stzExtparam.nextToken();
                String value =stzExtparam.nextToken();
                objSMS.setExtraParam(key,value);
            }
        }
        return objSMS;
    }

    SubmitMessage formSubmitMsg (DeliverMessage msg, int nCode, String strCType, byte[] bResp) throws ApplicationException
    {           
        // Statuses 200–202 build a reply. 203–299 log and return null, so 204 means no reply.
        // Anything else, such as 404 or 0, throws with code 500.
        if (nCode != 200 && nCode != 201 && nCode != 202)
        {
        	if(nCode>202 && nCode<300)
        	{
        		m_Logger.print("formSubmitMsg() No Content HTTP Status Code : "+nCode);
          	return null;
        	}
        	throw new ApplicationException (500, "Application Returned (HTTP): " + nCode);
        }

        // The body is decoded with the platform default charset. An empty body, or one starting
        // with "status=" in any case (such as "Status=OK"), means there is no reply.
        String  strRes = new String (bResp).trim ();               
        if (strRes == null || strRes.length () <= 0 || strRes.toLowerCase ().startsWith ("status="))
            return null;

        SubmitMessage       sMsg = new SubmitMessage ();
        ShortMessage        objSMS = new ShortMessage ();
        ShortMessage        objDlvSMS = msg.getShortMessage ();        
    	// Extra parameters of the incoming message are carried onto the reply's short message.
    	String				strHeaders = objDlvSMS.getExtraParams();
		if(strHeaders != null && strHeaders.length() >0)
		{
			objSMS = getHeaders(objSMS,strHeaders);			
		}
        // Source and destination are swapped, so the reply goes from the number the user wrote to
        // back to the user. Copies are used so the reply does not share address objects with the
        // incoming message.
        objSMS.setSource (objDlvSMS.getDestination ().createCopy ());
        objSMS.setDestination (objDlvSMS.getSource ().createCopy ());
        sMsg.setShortMessage (objSMS);
        sMsg.setServiceId (msg.getServiceId ());
        sMsg.setESMEId (msg.getESMEId ());      
        sMsg.setTID (msg.getTID ());        
        sMsg.setTimestamp (msg.getTimeStamp ());
        sMsg.setStartTime (msg.getStartTime ());        

        // Content type is matched by substring, so "text/plain; charset=x" counts as plain. A
        // missing type is treated as plain text. Plain and HTML bodies are used whole and
        // untrimmed.
        if (strCType == null || strCType.length () == 0 ||  strCType.indexOf ("text/plain") != -1)
        {
            objSMS.setMessage (new String (bResp));
        } 
        else if (strCType.indexOf ("text/html") != -1)
        {
            objSMS.setMessage (new String (bResp));
        } 
        else if (strCType.indexOf ("text/xml") != -1)
        {                       
            // The XML is flattened into a table keyed by element path. udh and ud form the message
            // text. The optional dcs, esmclass (stored as extra parameter x_esmclass) and report
            // values default to 0 when they are not numeric.
            ByteArrayInputStream    bais = new ByteArrayInputStream (bResp);
            Hashtable               table = XMLUtil.getXML (bais);          
            objSMS.setMessage ((String)table.get ("/xml/sms/udh"), (String)table.get ("/xml/sms/ud"));           
            if(table.containsKey ("/xml/sms/dcs")) 
                objSMS.setDCS (GWUtil.intVal ((String)table.get ("/xml/sms/dcs"), 0));
            if(table.containsKey ("/xml/sms/esmclass")) 
                objSMS.setExtraParam ("x_esmclass", "" + GWUtil.intVal ((String)table.get ("/xml/sms/esmclass"), 0));                        
            if(table.containsKey ("/xml/sms/report"))
                sMsg.setDeliveryReport (GWUtil.intVal ((String)table.get ("/xml/sms/report"), 0));                
        }               
        else
        {
            // Any other content type produces no reply rather than an error.
            m_Logger.logMessage (4, "Could Not Handle ContentType : " + strCType);
            return null;
        }
        return sMsg;
    }        

	public boolean IsHTTPBoxSupported(ESMEInfo info,DeliverMessage objDlvMsg)throws ApplicationException
	{
		return true;
	}
    public boolean deinit ()
    {
        m_Logger.logMessage (8, "deinit() called.");
        return true;
    }

    /**
     * Builds the MO request URL from the application's template by replacing each $(name) in turn.
     * A template that lacks a placeholder is left unchanged by that step.
     */
    String formURL (DeliverMessage msg, ESMEInfo     info)
    {
        ShortMessage    objDlvSMS = msg.getShortMessage ();         
        Operator        objOperator = msg.getOperatorObj ();        
        Keyword         objKey = msg.getKeywordObj ();      

        String  strURL = objKey.getApplicationObj().getMOUrl();        
        try 
        {
            // Operator placeholders are filled only when an operator is attached; otherwise
            // $(operator), $(mnc) and $(mcc) remain in the URL as written.
            if (objOperator != null)
            {                                       
                strURL = strURL.replaceAll ("\\$\\(operator\\)", "" + objOperator.getOperatorID ());
                strURL = strURL.replaceAll ("\\$\\(mnc\\)", objOperator.getMobileNetworkCode ());
                strURL = strURL.replaceAll ("\\$\\(mcc\\)", objOperator.getMobileCountryCode ());
            }           
            strURL = strURL.replaceAll ("\\$\\(keyword\\)", objKey.getKeyword ());
            strURL = strURL.replaceAll ("\\$\\(appid\\)", "" + objKey.getAppId ());
            // $(cmd) is another name for $(keyword).
            strURL = strURL.replaceAll ("\\$\\(cmd\\)", objKey.getKeyword ());

            strURL = strURL.replaceAll ("\\$\\(ch\\)", info.getProtocol ()); 
            strURL = strURL.replaceAll ("\\$\\(tid\\)", msg.getTID ());  
            strURL = strURL.replaceAll ("\\$\\(esmeid\\)", "" + msg.getESMEId ());                 

            // A non-empty carrier from VALRIVIKUtil, trimmed, takes precedence over the ESME's
            // configured carrier name.
            String strCarrier = VALRIVIKUtil.getCarrier (info);
            if (strCarrier != null && strCarrier.length () > 0)
            {
                strURL = strURL.replaceAll ("\\$\\(carrier\\)", strCarrier.trim ());                
            }
            else
               strURL = strURL.replaceAll ("\\$\\(carrier\\)",info.getCarrierName());

            strURL = strURL.replaceAll ("\\$\\(serviceid\\)", info.getServiceId ());                  
            // The one-argument URLEncoder.encode uses the platform default encoding, unlike the
            // UTF-8 calls below.
            strURL = strURL.replaceAll ("\\$\\(timestamp\\)", URLEncoder.encode (msg.getTimeStamp ()));                  
            // A missing extension becomes an empty string. It fills both the $(ext) and
            // $(extention) spellings.
            String strExt = info.getExtension (objDlvSMS.getDestination ());
            if (strExt == null)
                strExt = "";
            strURL = strURL.replaceAll ("\\$\\(ext\\)", strExt);                      
            strURL = strURL.replaceAll ("\\$\\(extention\\)", strExt);          
            strURL = strURL.replaceAll ("\\$\\(msgext\\)", GWUtil.parseDigit(objDlvSMS.getMessage ()));                                       
            strURL = strURL.replaceAll ("\\$\\(sc\\)", info.getShortCode ());           
            String    strOA = objDlvSMS.getSource ().getAddressValue ();            
            // $(oa) and $(ph) both receive the UTF-8 URL-encoded sender address.
            strURL = strURL.replaceAll ("\\$\\(oa\\)", URLEncoder.encode (strOA, "UTF-8"));               
            strURL = strURL.replaceAll ("\\$\\(ph\\)", encodeValue (strOA));
            // The ISD prefix is added only if the address does not already start with it. With ISD
            // "91", "9876" becomes "919876" and "919876" stays unchanged. With no ISD code the
            // prefix is "", so the address is unchanged.
            String    strISD = (info.getISDCode () == null) ? "" : info.getISDCode ();           
            strOA = (strOA != null && strOA.startsWith (strISD)) ? strOA : (strISD + strOA);
            strURL = strURL.replaceAll ("\\$\\(mobileno\\)", encodeValue (strOA));
            // $(da) and $(to) are both the encoded destination address.
            strURL = strURL.replaceAll ("\\$\\(da\\)", encodeValue (objDlvSMS.getDestination ().getAddressValue ()));               
            strURL = strURL.replaceAll ("\\$\\(to\\)", encodeValue (objDlvSMS.getDestination ().getAddressValue ()));                
            strURL = strURL.replaceAll ("\\$\\(dcs\\)", "" + objDlvSMS.getDCS ());                
            // ishex is 0 only for the default alphabet; isunicode is 1 only when the DCS is
            // exactly 8.
            strURL = strURL.replaceAll ("\\$\\(ishex\\)", ((ESMEInfo.getDCSType (objDlvSMS.getDCS()) == ESMEInfo.DCS_DEFAULT_ALPHABET) ? "0" : "1"));                            
            strURL = strURL.replaceAll ("\\$\\(isunicode\\)", (objDlvSMS.getDCS() == 8) ? "1" : "0");                
            if (objDlvSMS.getMessage () != null)
                strURL = strURL.replaceAll ("\\$\\(msg\\)", URLEncoder.encode (objDlvSMS.getMessage (), "UTF-8"));              
            else
                strURL = strURL.replaceAll ("\\$\\(msg\\)", "");
			// Message extra parameters are applied last. An extra parameter that shares a built-in
			// placeholder name therefore has nothing left to replace.
			String strExtraparams = objDlvSMS.getExtraParams();
			if(strExtraparams != null && strExtraparams.length() >0)
				strURL = replaceExtraparams(strExtraparams,strURL);
			return strURL;
        }
        catch (UnsupportedEncodingException ex)
        {
            // Any failure is logged with the message text, and the method returns null in place of
            // a URL.
            m_Logger.logMessage(4,"formURL() : " + objDlvSMS.getMessage () + ", Ex :" + ex);
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            m_Logger.logMessage (4,"formURL() : " + objDlvSMS.getMessage () + ", Ex :" + ex);   
            ex.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Returns null for null input; otherwise returns the UTF-8 URL-encoded value.
	 */
	private static String encodeValue (String strValue) throws UnsupportedEncodingException
	{
		return (strValue == null) ? null : URLEncoder.encode (strValue, "UTF-8");
	}

	/**
	 * Replaces $(key) with value for each key=value pair in strExtraparams. Pairs are parsed as in
	 * getHeaders, so a malformed pair is skipped and its placeholder stays in the URL.
	 */
	public String replaceExtraparams(String strExtraparams,String strURL)
	{
		StringTokenizer stzExtraparmas =new StringTokenizer(strExtraparams,"&");
		while(stzExtraparmas.hasMoreTokens())
		{
			StringTokenizer stzExtparam =new StringTokenizer(stzExtraparmas.nextToken(),"=");
			if(stzExtparam.countTokens()==2)
			{
				String key =stzExtparam.nextToken();
				String value =stzExtparam.nextToken();
				// quoteReplacement makes any $ or \ in the value literal rather than a group
				// reference.
				strURL = strURL.replaceAll ("\\$\\("+key+"\\)", Matcher.quoteReplacement (value));
			}

		}
		return strURL;
	}

	public boolean IsHTTPBoxEnable(Application app,AppNotify objRpt)throws ApplicationException
	{
		return true;
	}
    /**
     * Prepares a caller-owned client for a delivery notification. It uses the application's notify
     * URL, with the read timeout taken from x_readtimeout (only when positive) or the default.
     * Failures become code 500.
     */
    public int notifySetupClient (Application app,HTTPClient   client, AppNotify objRpt) throws ApplicationException
    {
   	try 
        {
            String strNotifyURL  = app.getNotifyUrl ();        
            objRpt.setStartTime (GWUtil.now (true));            
            HTTPRequest   objRequest = client.getRequestObj ();
            int nReadTimeout = GWUtil.intVal (app.getExtraParam("x_readtimeout"), m_nReadTimeout);
            if (nReadTimeout > 0)
                client.setReadTimeout (nReadTimeout);            
            // formURL returns null when the application has no notify URL.
            String    strURL = formURL (objRpt, app, strNotifyURL);
            objRpt.setRequest (strURL);
            objRequest.setURL (strURL);
            objRequest.setMethod ("GET");            
        }
        catch (Exception ex)
        {
            m_Logger.logMessage (4, "setupClient() Failed. Ex : " + ex.getMessage ());
            ex.printStackTrace ();
            throw new ApplicationException (500, "setupClient() Failed. Ex : " + ex);
        }        
        return 0;
    }
    
    /**
     * Blocking notification send. A per-report x_notifyurl overrides the application's notify URL.
     * It returns a summary such as "Code  : 200 OK text/plain 2".
     */
    public String notifyProcess (Application app, AppNotify objRpt) throws ApplicationException
    {
        try 
        { 
            String strNotifyURL  = objRpt.getExtraParam ("x_notifyurl");   
            strNotifyURL = (strNotifyURL == null) ? app.getNotifyUrl () : strNotifyURL;                        
            StringBuffer    buf = new StringBuffer ();      
            String          strURL = formURL (objRpt, app, strNotifyURL);
            URLResponse     resp = null;
            try 
            {
                // The application's timeout is passed to executeURL without scaling; only the
                // read-timeout default is scaled.
                resp = GWUtil.executeURL (strURL, app.getTimeout(), GWUtil.intVal (app.getExtraParam("x_readtimeout"), m_nReadTimeout * 1000));
            }
            catch (Exception ex)
            {
                // As in process, resp is still null here, so the reported code is 505.
                int     iResp = (resp != null) ? resp.m_nStatusCode : 505;
                throw new ApplicationException (500, "Application Returned (HTTP): " + iResp);
            }
            int  iResp = resp.m_nStatusCode;                
            // Only 200–202 count as success. Unlike formSubmitMsg, codes 203–299 also throw here.
            if (iResp != 200 && iResp != 201 && iResp != 202)
            {
                throw new ApplicationException (500, "Application Returned (HTTP): " + iResp);
            }
            int  nVal = GWUtil.intVal (resp.getHeader ("Content-Length"), 0);
            if (nVal == 0 && resp.m_bContent != null) 
                nVal = resp.m_bContent.length;
            buf.append ("Code  : " + iResp).append (" " + resp.m_strStatusText);
            buf.append (" " + resp.m_strContentType).append (" " + nVal);                        
            return buf.toString ();
        }
        catch (ApplicationException ae)
        {
            // Printed to standard output and rethrown. Other exceptions are printed and the method
            // returns null.
            System.out.println ("ApplicationException : " + ae);
            throw ae;
        }
        catch (Exception e)
        {
            System.out.println (" Exception raised in ex : " + e.getMessage ()); 
            e.printStackTrace ();    
        }               
        return null;
    }
    
    /**
     * Fills a notification URL template from the report and application. An empty or null template
     * yields null.
     */
    String formURL (AppNotify objRpt, Application app, String strURL)
    {
        if (strURL == null || strURL.length () == 0)
            return null;
        try 
        {
            strURL = strURL.replaceAll ("\\$\\(esmeid\\)", "" + objRpt.getESMEId ());
            strURL = strURL.replaceAll ("\\$\\(tid\\)", objRpt.getTID ());
            strURL = strURL.replaceAll ("\\$\\(msgid\\)", objRpt.getMsgId ());
            strURL = strURL.replaceAll ("\\$\\(oa\\)", URLEncoder.encode (objRpt.getOA (), "UTF-8"));
            strURL = strURL.replaceAll ("\\$\\(da\\)", encodeValue (objRpt.getDA ()));
            // The report value is inserted without URL encoding, whereas oa, reportdate, errmsg
            // and msg are encoded.
            strURL = strURL.replaceAll ("\\$\\(report\\)", objRpt.getReport ());
            strURL = strURL.replaceAll ("\\$\\(reportdate\\)", URLEncoder.encode (objRpt.getReportDate (), "UTF-8"));
            strURL = strURL.replaceAll ("\\$\\(app\\)", "" + objRpt.getAppId ());
            String strValue = objRpt.getCorelationId ();                 
            // A missing correlation id becomes an empty string.
            strValue = (strValue == null) ? "" : strValue;                
            strURL = strURL.replaceAll ("\\$\\(corelationid\\)", strValue); 
            strURL = strURL.replaceAll ("\\$\\(serviceid\\)", objRpt.getServiceId ());      
        
            strURL = strURL.replaceAll ("\\$\\(errcode\\)", "" + objRpt.getErrCode ());
            strURL = strURL.replaceAll ("\\$\\(errmsg\\)", encodeValue (objRpt.getErrMsg ()));
            strURL = strURL.replaceAll ("\\$\\(statuscode\\)", "" + objRpt.getStatusCode ());
            String strMsg = objRpt.getActualMessage ();                
            strMsg = (strMsg != null) ? strMsg : "";           
            strURL = strURL.replaceAll ("\\$\\(msg\\)", encodeValue (strMsg));        
            String    strRpt = objRpt.getReport ();            
            // ntype is 1 when the report is "S" in any case, and 2 for anything else, including
            // null.
            if (strRpt != null && strRpt.equalsIgnoreCase ("S"))
            {
                strURL = strURL.replaceAll ("\\$\\(ntype\\)", "1");                   
            } 
            else
            {
                strURL = strURL.replaceAll ("\\$\\(ntype\\)", "2");                                                            
            }                
            strURL = strURL.replaceAll ("\\$\\(requested\\)", "" + objRpt.getAppNotify ());            
            // Credentials go through quoteReplacement so that $ or \ in them is copied literally.
            strURL = strURL.replaceAll ("\\$\\(uname\\)", Matcher.quoteReplacement (app.getUname ()));    
            strURL = strURL.replaceAll ("\\$\\(pwd\\)", Matcher.quoteReplacement (app.getPassword ()));
            // Application extra parameters are applied last, after every built-in placeholder.
            String strExtraparams = app.getExtraParams ();
			if (strExtraparams != null && strExtraparams.length () > 0) {
				strURL = replaceExtraparams (strExtraparams,strURL);
			}
			return strURL;
        }
        catch (UnsupportedEncodingException ex)
        {
            // Only encoding failures are handled here, printed with null returned. Other
            // exceptions reach the caller, where notifyProcess catches them.
            System.out.println ("formURL() : " + ex);   
        }
        return null;
    }    
}
