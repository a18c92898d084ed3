/*
 * Picks the command keyword out of an incoming message for routing, according to the channel type,
 * the routing level, a word count and one flag read at start-up. getCommand reads the message
 * text, destination address and extension, then either cuts the USSD service code or runs one of
 * three scanners over the text. init reads bCmdParse from the properties; if it is never called
 * the flag stays false, so at level 1 and above the whole message comes back unchanged. main only
 * prints sample results from the three scanners.
 */
package valrivik.mo;

import java.util.Properties;

import messaging.common.DeliverMessage;
import messaging.common.GWUtil;
import messaging.logger.Logger;

import valrivik.esme.ESMEInfo;
import valrivik.router.IServiceHandler;

public class DefaultServiceHandler implements IServiceHandler
{
    /**
     * Set once here so the catch block in init still has a logger to write to if anything there
     * throws.
     */
    Logger m_Logger		= new Logger();
    boolean bCmdParse	= false;
    public DefaultServiceHandler(){
    }
    public boolean init(Properties props)
    {
	try{
	    m_Logger	= new Logger();
	    String strIP   =  props.getProperty("log.server.ip", "127.0.0.1");
	    int nPort      =  GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
	    m_Logger.init(strIP, nPort, "DefaultServiceHandler");
	    GWUtil.setDebugLogger(m_Logger, props);
	    // GWUtil.intVal falls back to 0 here, so any value other than exactly 1, including a
	    // missing or non-numeric one, leaves parsing off.
	    bCmdParse = GWUtil.intVal(props.getProperty("valrivik.cmd.parse.enable", "0"),0) == 1;
	    m_Logger.logMessage(8, "Started");
	    return true;
	}
	catch(Exception ex){
	    m_Logger.logMessage(8, " init() Failed. Ex: " + ex.getMessage());
	}
	return false;
    }
    public int  getMaxLevels()
    {
	// Level numbers passed to getCommand are 0, 1, or anything else, which takes the final branch.
	return 3;
    }
    // The keyword is whatever follows the first '*' (or else '#') after the leading character
    public String getUSSDKeyword(String serviceCode)
    {
	// The search starts at index 1, so a leading '*' is skipped; a miss gives -1 + 1 = 0, which
	// fails the test below. For "*123*45#" the '*' is at 4, nIndex is 5 and "45#" is returned.
	int nIndex = serviceCode.indexOf("*", 1) + 1;
	if ((nIndex > 1) && (serviceCode.length() > nIndex)) {
	    return serviceCode.substring(nIndex);
	}
	nIndex = serviceCode.indexOf("#", 1) + 1;
	if ((nIndex > 1) && (serviceCode.length() > nIndex)) {
	    return serviceCode.substring(nIndex);
	}
	// Also reached for an empty code, or when the '*' or '#' is the last character and nothing
	// follows it.
	return "*";
    }
    public String getCommand(ESMEInfo info, DeliverMessage msg, int nLevel, int nNoOfWords)
    {
	String strMsg	    = msg.getShortMessage().getMessage();
	String strDst	    = msg.getShortMessage().getDestination().getAddressValue();
	String strExt	    = info.getExtension(msg.getShortMessage().getDestination());
	// USSD channels take the keyword from the destination service code at every level; the message
	// text is not used.
	if (info.getChanneltype() == ESMEInfo.CHANNEL_TYPE_USSD) {
	    return getUSSDKeyword(strDst);
	}
	if (nLevel == 0){
	    // With an extension present and extension keywords enabled, the whole destination address
	    // is the first-level command.
	    if ((strExt != null) && info.isExtensionKeywordEnabled()){
		return strDst;
	    }
	    if (nNoOfWords > 0) {
		return parseWords(strMsg, nNoOfWords);
	    }
	    return parseLetterOrDigit(strMsg);
	}
	if (nLevel == 1){
	    if ((strExt != null) && info.isExtensionKeywordEnabled()){
		if (nNoOfWords > 0) {
		    return parseWords(strMsg, nNoOfWords);
		}
		return parseLetterOrDigit(strMsg);
	    }
	    if (nNoOfWords > 0) {
		return parseWords(strMsg, nNoOfWords);
	    }
	    // The first run of letters is taken only when valrivik.cmd.parse.enable is exactly 1;
	    // otherwise the whole message is returned.
	    return bCmdParse ? parseLetter(strMsg) : strMsg;
	}
	// Level 2, and any level other than 0 or 1, is treated like level 1 without an extension.
	if (nNoOfWords > 0) {
	    return parseWords(strMsg, nNoOfWords);
	}
	return bCmdParse ? parseLetter(strMsg) : strMsg;
    }
    
    String parseWords(String strMsg, int noOfWords){
	StringBuffer buf	= new StringBuffer();
	char[] c		= strMsg.toCharArray();
	boolean bStarted	= false;
	for (int i = 0, iLen = strMsg.length(); i < iLen; ++i) {
	    // Whitespace before the first word is skipped. Every whitespace character after it counts
	    // down noOfWords, including repeated spaces. For "RT 123 45 44" with 3 the inner spaces are
	    // kept and the third is dropped, giving "RT 123 45".
	    if (!bStarted && Character.isWhitespace(c[i])) {
		continue;
	    }
	    // Reaching here with whitespace means a word has already started, because leading
	    // whitespace was skipped above.
	    if ((Character.isWhitespace(c[i]) && (noOfWords > 0))) {
		--noOfWords;
		// When the count reaches zero that space is not kept, so the result never ends in the
		// separator that closed the last word.
		if (noOfWords != 0) {
		    buf.append(c[i]);
		}
		if (bStarted && (noOfWords == 0)) {
		    break;
		}
	    }   
	    else {
		bStarted = true;
		buf.append(c[i]);
	    }
	}
	// A message with fewer words than asked for is returned whole, minus leading whitespace; an
	// empty message gives "".
	return buf.toString();
    }
    
    /**
     * Returns the first run of letters or digits, skipping any punctuation or spaces before it:
     * "([<12345]>) 123" gives "12345" and "RT<12345>" gives "RT". Text with no letter or digit
     * gives "".
     */
    String parseLetterOrDigit(String strMsg){
	StringBuffer buf	= new StringBuffer();
	char[] c		= strMsg.toCharArray();
	boolean bStarted	= false;
	for (int i = 0, iLen = strMsg.length(); i < iLen; ++i) {
	    if (Character.isLetterOrDigit(c[i])) {
		bStarted = true;
		buf.append(c[i]);
	    }   
	    else {
		if (bStarted) {
		    break;
		}
	    }
	}
	return buf.toString();
    }
    
    /**
     * Digits count as separators here, so "RT12345" gives "RT" and "12345" gives "" because no
     * letter is ever found.
     */
    String parseLetter(String strMsg){
	StringBuffer buf	= new StringBuffer();
	char[] c		= strMsg.toCharArray();
	boolean bStarted	= false;
	for (int i = 0, iLen = strMsg.length(); i < iLen; ++i) {
	    if (Character.isLetter(c[i])) {
		bStarted = true;
		buf.append(c[i]);
	    } 
	    else {
		if (bStarted) {
		    break;
		}
	    }
	}
	return buf.toString();
    }
    
    public boolean deinit()
    {
	// Nothing is released; the logger created in init is left as it is.
	return true;
    }
    
    /**
     * Prints each sample next to its result so the scanners can be checked by eye; "<<RT 123 45
     * 44" with 3 words keeps the leading "<<".
     */
    public static void main(String[] args) {
	String str	= "";
	System.out.println("---------------------- parseWords -----------------------------");
	DefaultServiceHandler hdlr = new DefaultServiceHandler();
	
	str	    = "<<RT 123 45 44";
	System.out.println(str + " => (" + hdlr.parseWords(str,3) + ")");
	str	    = "RT>> 123 44";
	System.out.println(str + " => (" +hdlr.parseWords(str,2) + ")");
	str	    = "RT 44>>";
	System.out.println(str + " => (" + hdlr.parseWords(str,1) + ")");
	
	System.out.println("----------------- parseLetterOrDigit ------------------------------");
	
	str = "12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "    12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "12345    ";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "  12345   ";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "<<12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = " <12345>  ";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "([<12345]>) 123";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "RT 12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str = "RT<12345>";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str	= "RT12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str	= "RT12345";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	str	= "'RT12345'";
	System.out.println(str + " => (" + hdlr.parseLetterOrDigit(str) + ")");
	
	System.out.println("----------------- parseLetter -------------------------------------");
	str = "12345";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "    12345";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "12345    ";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "  12345   ";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "<<12345";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = " <12345>  ";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "([<12345]>) 123";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "RT 12345";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str = "RT<12345>";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str	= "RT12345";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
	str	= "'RT12345'";
	System.out.println(str + " => (" + hdlr.parseLetter(str) + ")");
    }
}
