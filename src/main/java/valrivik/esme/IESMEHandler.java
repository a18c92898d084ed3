package valrivik.esme;

import imi.nio.http.HTTPClient;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;

/**
 * Protocol-specific handling of MO requests and MT submissions over HTTP. Every method is given
 * the ESMEInfo it acts for as an argument.
 */
public interface IESMEHandler
{
	/**
	 * Initialize IESMEHandler with the given configuration parameters.
	 * 
	 * @param p					List of configuration properties
	 * @return					true is successful initialization
	 * 							false otherwise.
	 */
	public boolean init(Properties p);
	
	/**
	 * Perform un-initialization operations such as closing connections etc.
	 * 
	 */
	public boolean deinit();
	/**
	 * Parse the incoming HTTP Request from SMSC and extract all information
	 * including the Address list and the message text. In short, convert 
	 * the HTTP request into a ShortMessage object. Implementor of this interface 
	 * must know the exact format (the fields, the fields' positions etc) 
	 * of the HTTP request to be able to parse it correctly.
	 * 
	 * @param objESMEInfo
	 * @param objHTTPRequest
	 * @return					ShortMessage object successfully constructed from the HTTP request
	 * @throws GWException		GWException if failure to construct a ShortMessage 
	 */
	public ShortMessage parseMORequest(ESMEInfo objESMEInfo, HttpServletRequest objHTTPRequest) throws GWException;

	/* 
	 * @param objESMEInfo
	 * @param req
	 * @param objShortMessage
	 * @return					ShortMessage Status
	 */
	public int sendMOResponse(ESMEInfo objESMEInfo, HttpServletRequest req, HttpServletResponse res, SubmitMessage objShortMessage) throws GWException;

	/* 
	 * @param ESMEInfo
	 * @param nStatusCode
	 * @return					ShortMessage Status
	 */
	public int sendMOResponseByCode(ESMEInfo objESMEInfo, HttpServletRequest req, HttpServletResponse res, int nStatusCode) throws GWException;
	/**
	 * The MT methods below each handle a single SubmitMessage and report failure through
	 * GWException.
	 */
	public boolean IsHTTPBoxSupported(ESMEInfo objESMEInfo)  throws GWException;
	public int setupClient(ESMEInfo objESMEInfo, HTTPClient client, SubmitMessage objsubmitMsg) throws GWException;
	public String parseMTResponse(ESMEInfo objESMEInfo, HTTPClient objClient, SubmitMessage objsubmitMsg) throws GWException;
	public String submitMT(ESMEInfo objESMEInfo, SubmitMessage objSubmitMessage) throws GWException;
	public int validateMessage(ESMEInfo objESMEInfo, SubmitMessage objSubmitMessage) throws GWException;
}
