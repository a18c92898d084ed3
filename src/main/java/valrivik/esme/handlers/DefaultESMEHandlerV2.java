/*
 * Bridges an HTTP-based ESME and the gateway, both for single messages and through the V2 entry
 * points that take message arrays. MO requests are parsed into a ShortMessage, and responses or
 * error codes go back on the servlet response. For MT, formURL and replaceExtraparams expand
 * $(name) placeholders in the configured MT URL, and setupClient or setupClientV2 put the result
 * on the HTTPClient's request as a GET. parseMTResponse or parseMTResponseV2 then reads that
 * client's response. The V2 methods act only on the first array element. init must run to attach
 * the shared logger.
 */
package valrivik.esme.handlers;

import imi.nio.http.HTTPClient;
import imi.nio.http.HTTPRequest;
import imi.nio.http.HTTPResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import messaging.common.Address;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;
import messaging.logger.Logger;

import valrivik.common.VALRIVIKUtil;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandlerV2;
import valrivik.esme.protocols.HTTPDetails;

public class DefaultESMEHandlerV2 implements IESMEHandlerV2
{
	/**
	 * Constructed up front and replaced in init, so logging calls in deinit or on failure paths
	 * have a target even if init never succeeded.
	 */
	Logger		m_Logger = new Logger();

	public boolean init(Properties props)
	{
		try
		{
			m_Logger = new Logger();
			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
			m_Logger.init(strIP, nPort, "DefaultESMEHandlerV2");
			GWUtil.setDebugLogger(m_Logger, props);
			m_Logger.logMessage(8, "Started");
			return true;
		}
		catch (Exception ex)
		{
			m_Logger.logMessage(8, "init() Failed. Ex: " + ex.getMessage());
			return false;
		}
	}
	
	public boolean IsHTTPBoxSupported(ESMEInfo info)
	{
		return true;
	}
	
	public ShortMessage parseMORequest(ESMEInfo info, HttpServletRequest req) throws GWException
	{
		// Without a request, nothing is parsed and GWException code -1 is thrown.
		if (req != null)
		{
			boolean bUseAttributes = false;
			String strUseAttributes = (String)req.getAttribute("use_attributes");
			
			// A use_attributes value of exactly "1" makes every field below come from request
			// attributes; otherwise request parameters are read.
			if ((strUseAttributes != null) && (strUseAttributes.length() > 0))
			{
				bUseAttributes = strUseAttributes.equals("1");
			}
			
			ShortMessage objSMS = new ShortMessage();
			if (info.getChanneltype() == ESMEInfo.CHANNEL_TYPE_SMS)
			{
				// Only SMS channels read a destination here: da first, dest when da is null, and
				// the trimmed short code when both leave it null or empty.
				String strDest = bUseAttributes ? (String)req.getAttribute("da") : req.getParameter("da");
				if (strDest == null)
				{
					strDest = bUseAttributes ? (String)req.getAttribute("dest") : req.getParameter("dest");
				}
				if ((strDest == null) || (strDest.length() == 0))
				{
					strDest = info.getShortCode().trim();
				}
				objSMS.setDestination(new Address(strDest));
			}
			// Source prefers oa and falls back to src; when both are absent, null is passed to
			// Address.
			String strSrc = bUseAttributes ? (String)req.getAttribute("oa") : req.getParameter("oa");
			if (strSrc == null)
			{
				strSrc = bUseAttributes ? (String)req.getAttribute("src") : req.getParameter("src");
			}
			objSMS.setSource(new Address(strSrc));
			try
			{
				// Parameters decoded as ISO-8859-1 are re-read as UTF-8, so the two bytes of a
				// UTF-8 "é" shown as "Ã©" become "é".
				objSMS.setMessage(bUseAttributes ? (String)req.getAttribute("msg") : new String(req.getParameter("msg").getBytes("iso-8859-1"), "UTF-8"));
			}
			catch (Exception ex)
			{
				// A missing msg parameter throws on getBytes and lands here, storing the raw
				// value, which is then null.
				objSMS.setMessage(bUseAttributes ? (String)req.getAttribute("msg") : req.getParameter("msg"));
			}

			if (info.getChanneltype() == ESMEInfo.CHANNEL_TYPE_USSD)
			{
				// The message text carries the destination for this channel type
				objSMS.setDestination(new Address(objSMS.getMessage()));
			}
			
			// 0 is the fallback value handed to GWUtil.intVal for dcs.
			objSMS.setDCS(GWUtil.intVal(bUseAttributes ? (String)req.getAttribute("dcs") : req.getParameter("dcs"), 0));
			objSMS.setExtraParams(GWUtil.getExtraParams(req, bUseAttributes));
			objSMS.setExtraParams(VALRIVIKUtil.getExtraParams(info));
			
			return objSMS;
		}
		
		throw new GWException(-1, "Request Object Null");
	}

	/**
	 * A non-null message has its text written as text/plain with status 200, and the stream is
	 * closed. Write failures become GWException 200, and a null message gets only status 200.
	 * Returns 0 either way.
	 */
	public int sendMOResponse(ESMEInfo info, HttpServletRequest req, HttpServletResponse res, SubmitMessage msg) throws GWException
	{
		if (msg != null)
		{
			ShortMessage objSMS = msg.getShortMessage();
			
			res.setStatus(200);
			res.setContentType("text/plain");
			
			try
			{
				OutputStream out = res.getOutputStream();
				out.write(objSMS.getMessage().getBytes());
				out.close();
			} catch (IOException ex)
			{
				throw new GWException(200, ex.toString());
			}
			
			return 0;
		}
		
		res.setStatus(200);
		
		return 0;
	}
	
	
	/**
	 * Translates codes to statuses: 0 to 200, 107 to 404, 203 and 204 to 405, and 302 and 303 to
	 * 501. Everything else, such as -1, goes to 400. The return value is 0 for every code.
	 */
	public int sendMOResponseByCode(ESMEInfo info, HttpServletRequest req, HttpServletResponse res, int nErrorCode) throws GWException
	{
		switch (nErrorCode)
		{
			case 0:
				res.setStatus(200);
				break;
			case 107:
				res.setStatus(404);
				break;
			case 203:
			case 204:
				res.setStatus(405);
				break;
			case 302:
			case 303:
				res.setStatus(501);
				break;
			default:
				res.setStatus(400);
		}
		
		return 0;
	}
	
	
	/**
	 * Needs HTTPDetails as the protocol details, or throws GWException 101. Failures inside
	 * formURL are logged and become GWException 500. The built URL is saved with setResponseMsg
	 * and then set on the GET request.
	 */
	public int setupClient(ESMEInfo info, HTTPClient client, SubmitMessage msg) throws GWException
	{
		HTTPRequest req = client.getRequestObj();
		HTTPDetails hd = (HTTPDetails)info.getProtocolDetails();
		
		String strURL = null;
		if (hd != null)
		{
			try
			{
				strURL = formURL(hd.getMTUrl(), msg, info);
				msg.setResponseMsg(strURL);
			} catch (Exception ex)
			{
				m_Logger.logMessage(4, "formURL() Failed : " + ex.getMessage());
				throw new GWException(500, "formURL() Failed. Ex : " + ex.getMessage());
			}
		}
		else
		{
			m_Logger.logMessage(4, "setupClient() Failed");
			throw new GWException(101, "Protocol Details not available");
		}
		req.setURL(strURL);
		req.setMethod("GET");
		return 0;
	}

	/**
	 * Succeeds only on the status string "200", returning the body, or null when the body is null.
	 * Other codes throw GWException 500, and the message carries empty response and status fields
	 * because they are filled only on success.
	 */
	public String parseMTResponse(ESMEInfo info, HTTPClient client, SubmitMessage msg) throws GWException
	{
		HTTPResponse resp = client.getResponseObj();
		String strResponse = "";
		String strStatus = "";
		
		if (resp.getStatusCode().equals("200"))
		{
			strResponse = resp.getResponseString();
			strStatus = resp.getStatusMessage();
			if (strResponse != null)
			{
				return strResponse;
			}
		}
		else
		{
			throw new GWException(500, "HTTP Response  Code : " + resp.getStatusCode() + ", Response: " + strResponse +",Status:"+strStatus);
		}

		return null;
	}


	/**
	 * Sends nothing and returns null.
	 */
	public String submitMT(ESMEInfo info, SubmitMessage msg) throws GWException
	{
		return null;
	}

	/**
	 * Returns 0 for any message.
	 */
	public int validateMessage(ESMEInfo info, SubmitMessage msg) throws GWException
	{
		return 0;
	}
	
	
	
	String formURL(String strMTURL, SubmitMessage msg, ESMEInfo info)
	{
		ShortMessage objSMS = msg.getShortMessage();
		try
		{
			//Variable replacement
			//$(oa), $(shortcode)
			//$(ext)
			//$(sc)
			//$(da), $(ph)
			//$(dcs)
			//$(timestamp)
			//$(ud)
			//$(msg)
			//$(tid)
			//$(carrier)
			String strOA = URLEncoder.encode(objSMS.getSource().getAddressValue(), "UTF-8");
			// $(oa), $(sourceno) and $(shortcode) all receive the URL-encoded source address,
			// whereas $(sc) receives the ESME short code.
			strMTURL = strMTURL.replaceAll("\\$\\(oa\\)", strOA);
			strMTURL = strMTURL.replaceAll("\\$\\(sourceno\\)", strOA);
			strMTURL = strMTURL.replaceAll("\\$\\(shortcode\\)", strOA);
			
			// When the ESME returns no extension for this source, both extension placeholders are
			// cleared.
			String strExt = info.getExtension(objSMS.getSource());
			if (strExt == null)
			{
				strExt = "";
			}
			
			strMTURL = strMTURL.replaceAll("\\$\\(ext\\)", strExt);
			strMTURL = strMTURL.replaceAll("\\$\\(extention\\)", strExt);
			
			strMTURL = strMTURL.replaceAll("\\$\\(sc\\)", info.getShortCode());
			
			String strDA = objSMS.getDestination().getAddressValue();
			strMTURL = strMTURL.replaceAll("\\$\\(da\\)", URLEncoder.encode(strDA, "UTF-8"));
			strMTURL = strMTURL.replaceAll("\\$\\(ph\\)", URLEncoder.encode(strDA, "UTF-8"));
			
			String strISD = info.getISDCode() == null ? "" : info.getISDCode();
			// Adds the ISD prefix only when missing: 919876 with ISD 91 stays 919876, and 9876
			// becomes 919876. A null ISD is treated as "", which matches every number.
			strDA = (strDA != null) && (strDA.startsWith(strISD)) ? strDA : strISD + strDA;
			strMTURL = strMTURL.replaceAll("\\$\\(mobileno\\)", URLEncoder.encode(strDA, "UTF-8"));
			
			strMTURL = strMTURL.replaceAll("\\$\\(dcs\\)", "" + objSMS.getDCS());
		
			String strTimeStamp = msg.getTimeStamp() == null ? "" : msg.getTimeStamp();
			strMTURL = strMTURL.replaceAll("\\$\\(timestamp\\)", URLEncoder.encode(strTimeStamp));
		
			// Each optional field is URL-encoded when set, and its placeholder is erased when the
			// field is null.
			if (objSMS.getUD() != null)
			{
				strMTURL = strMTURL.replaceAll("\\$\\(ud\\)", URLEncoder.encode(objSMS.getUD(), "UTF-8"));
			}
			else
			{
				strMTURL = strMTURL.replaceAll("\\$\\(ud\\)", "");
			}

			if (objSMS.getUDH() != null)
			{
				strMTURL = strMTURL.replaceAll("\\$\\(udh\\)", URLEncoder.encode(objSMS.getUDH(), "UTF-8"));
			}
			else
			{
				strMTURL = strMTURL.replaceAll("\\$\\(udh\\)", "");
			}
			
			if (objSMS.getMessage() != null)
			{
				strMTURL = strMTURL.replaceAll("\\$\\(msg\\)", URLEncoder.encode(objSMS.getMessage(), "UTF-8"));
				strMTURL = strMTURL.replaceAll("\\$\\(message\\)", URLEncoder.encode(objSMS.getMessage(), "UTF-8"));
			}
			else
			{
				strMTURL = strMTURL.replaceAll("\\$\\(msg\\)", "");
				strMTURL = strMTURL.replaceAll("\\$\\(message\\)", "");
			}
			
			strMTURL = strMTURL.replaceAll("\\$\\(tid\\)", msg.getTID());
			// A null carrier name or ESME id is written as "null" through string concatenation.
			strMTURL = strMTURL.replaceAll("\\$\\(carrier\\)", ""+info.getCarrierName());
			strMTURL = strMTURL.replaceAll("\\$\\(esmeid\\)", ""+msg.getESMEId());
		
			// Replace $(key) placeholders from the key=value pairs in the extra params
			String strExtraparams = objSMS.getExtraParams();
			// Extra params are applied after every fixed placeholder, so they can only fill names
			// still left in the template.
			if (strExtraparams != null && strExtraparams.length() > 0)
			{
				strMTURL = replaceExtraparams(strExtraparams, strMTURL);
			}

		} catch (UnsupportedEncodingException ex)
		{
			System.out.println("formURL() : " + objSMS.getMessage());
			System.out.println("formURL() : " + ex);
		}
		return strMTURL;
	}

	/**
	 * Parses an &-separated list of key=value pairs and substitutes each value for $(key), so
	 * "id=7" turns $(id) into 7. Entries that do not yield exactly two tokens, like "flag" or
	 * "a=b=c", are ignored.
	 */
	public String replaceExtraparams(String strExtraparams, String strMTURL)
	{
		StringTokenizer objSt = new StringTokenizer(strExtraparams, "&");
		while (objSt.hasMoreTokens())
		{
			StringTokenizer objStParams = new StringTokenizer(objSt.nextToken(), "=");

			if (objStParams.countTokens() ==2)
			{
				String key = objStParams.nextToken();
				String value = objStParams.nextToken();
				// Literal replacement, so the key is not treated as a regex, and the value goes in
				// unencoded.
				strMTURL = strMTURL.replace("$("+key+")", value);
			}
		}

		return strMTURL;
	}

	/**
	 * Logs the call and always reports success.
	 */
	public boolean deinit()
	{
		m_Logger.logMessage(8, "deinit() called.");
		return true;
	}

	@ Override
	public int setupClientV2(ESMEInfo info, HTTPClient client, SubmitMessage[] msgList) throws GWException
	{
		// Only the first message is used, and an empty array throws ArrayIndexOutOfBoundsException
		// before the request is touched.
		SubmitMessage msg = msgList[0];
		
		HTTPRequest req = client.getRequestObj();
		HTTPDetails hd = (HTTPDetails)info.getProtocolDetails();
		
		String strURL = null;
		if (hd != null)
		{
			try
			{
				// As in setupClient, the URL is saved only on msgList[0], which receives
				// setResponseMsg.
				strURL = formURL(hd.getMTUrl(), msg, info);
				msg.setResponseMsg(strURL);
			} catch (Exception ex)
			{
				m_Logger.logMessage(4, "formURL() Failed : " + ex.getMessage());
				throw new GWException(500, "formURL() Failed. Ex : " + ex.getMessage());
			}
		}
		else
		{
			m_Logger.logMessage(4, "setupClient() Failed");
			throw new GWException(101, "Protocol Details not available");
		}

		req.setURL(strURL);
		req.setMethod("GET");
		return 0;
	}

	/**
	 * Handles the response the same way for the whole array: a "200" returns the body, or null
	 * when there is none, and other codes throw GWException 500; the message array is not read.
	 */
	@ Override
	public String parseMTResponseV2(ESMEInfo info, HTTPClient client, SubmitMessage[] msg) throws GWException
	{
		HTTPResponse resp = client.getResponseObj();
		String strResponse = "";
		String strStatus = "";
		
		if (resp.getStatusCode().equals("200"))
		{
			strResponse = resp.getResponseString();
			strStatus = resp.getStatusMessage();
			if (strResponse != null)
			{
				return strResponse;
			}
		}
		else
		{
			throw new GWException(500, "HTTP Response  Code : " + resp.getStatusCode() + ", Response: " + strResponse +",Status:"+strStatus);
		}

		return null;
	}

	/**
	 * Sends nothing for the batch and returns null.
	 */
	@ Override
	public String submitMTV2(ESMEInfo info, SubmitMessage[] msg) throws GWException
	{
		return null;
	}
}
