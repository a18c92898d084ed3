/*
 * Holds the settings of one ESME link (protocol, carrier, bind address and type, short code,
 * queues, flags, status and instance data) and moves them between three forms: XML elements
 * applied one at a time through setValue, a database row read by setValues, and XML text written
 * by toXML. getEsmeInfo builds an instance from XML through ESMEContentHandler and keeps only the
 * first parsed entry. Static helpers sort a data coding scheme into DCS_DEFAULT_ALPHABET,
 * DCS_8BIT, DCS_UNICODE or DCS_INVALID by channel type. The address helpers split an address value
 * into a short code and an extension, using m_nMinSCLen or the first '*' or '#'.
 */
package valrivik.esme;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.Address;
import messaging.common.GWUtil;

import valrivik.esme.xml.ESMEContentHandler;

public class ESMEInfo
{
	/**
	 * Each channel type is a single bit, but getDCSType switches on the exact value, so a combined
	 * value such as 0x03 gets DCS_INVALID.
	 */
	public static final int CHANNEL_TYPE_SMS 		= 0x01 ;				// Channel Type (SMS = 0x01, USSD = 0x02, CB = 0x04)
	public static final int CHANNEL_TYPE_USSD 		= 0x02 ;				// Channel Type (SMS = 0x01, USSD = 0x02, CB = 0x04)
	public static final int CHANNEL_TYPE_CB	  		= 0x04 ;				// Channel Type (SMS = 0x01, USSD = 0x02, CB = 0x04)

	public static final int USSD_CB_TEXT_DCS		= 0x0F ;				// Data coding scheme of USSD_CB Text message
	public static final int USSD_CB_UNICODE_DCS		= 0x48 ;				// Data coding scheme of USSD_CB Unicode message
	public static final int USSD_CB_BINARY_DCS		= 0x44 ;				// Data coding scheme of USSD_CB binary message
	/**
	 * Negative, so it can never equal one of the three real DCS types, which are 0, 1 and 2.
	 */
	public static final int DCS_INVALID		  		= -1;					// Invalid DCS type
	public static final int DCS_DEFAULT_ALPHABET	= 0x00;					// DCS of type default GSM alphabet SMSC_DEFAULT_ALPHABET
	public static final int DCS_UNICODE				= 0x01;					// DCS of type Unicode SMSC_UCS2
	public static final int DCS_8BIT				= 0x02;					// DCS of type SMSC_8-BIT
	/**
	 * SMS uses the SMS rules, while USSD and CB share the coding-group rules of getDCSType_CB. For
	 * example, (0x48, CHANNEL_TYPE_USSD) gives group 4, then bits 3..2 equal 2, so the result is
	 * DCS_UNICODE. Any other channel value gives DCS_INVALID.
	 */
	public static int getDCSType(int nDCS, int nChannelType) {
		switch(nChannelType)
		{
			case ESMEInfo.CHANNEL_TYPE_SMS:
				return ESMEInfo.getDCSType_SMS(nDCS);

			case ESMEInfo.CHANNEL_TYPE_USSD:
				return ESMEInfo.getDCSType_CB(nDCS);

			case ESMEInfo.CHANNEL_TYPE_CB:
				return ESMEInfo.getDCSType_CB(nDCS);

			default:
				return ESMEInfo.DCS_INVALID;
		}
	}
	/**
	 * Applies the same rules as getDCSType_SMS for callers that have no channel type.
	 */
	public static int getDCSType(int nDCS){
		if (nDCS  == 0x00)
			return ESMEInfo.DCS_DEFAULT_ALPHABET;

		// check bits 2 and 3
		if (nDCS <= 0x3F) // 00XXXXXX
		{
			// Covers 0x01..0x3F and also negative input, where bits 3..2 pick the alphabet. For
			// example, 0x08 gives Unicode, 0x11 masks to 0x00 and gives the default alphabet, and
			// -1 masks to 0x0C and gives DCS_INVALID.
			switch (nDCS & 0x0C) {
				case 0x00: // 0000 
					return ESMEInfo.DCS_DEFAULT_ALPHABET;
				case 0x04: // 0001
					return ESMEInfo.DCS_8BIT;
				case 0x08: // 0010
					return ESMEInfo.DCS_UNICODE;
				case 0x0C: // 0011
				/*	NOT Supported */
					return ESMEInfo.DCS_INVALID;
				default:
					return ESMEInfo.DCS_INVALID;
			}
		}
		// '01xxxxxx' and '10xxxxxx' RESERVED
		switch (nDCS & 0xF0)
		{
			// Values 0x40..0xBF match no case and end at DCS_INVALID. Only the upper nibble of the
			// low byte is tested, so bits above 0xFF are ignored here.
			case 0xC0: // 1100xxxx
			case 0xD0:// 1101xxxx
				return ESMEInfo.DCS_DEFAULT_ALPHABET; // Default alphabet
			case 0xE0:// '1110xxxx': UCS2 (16bit) [See GSM 03.38/ 3GPP TS 23.038]
				return ESMEInfo.DCS_UNICODE;
			// Bit 2 picks 8-bit or the default alphabet. For example, 0xF4 and 0xF5 give DCS_8BIT,
			// while 0xF8 or 0xFC returns nothing inside the inner switch and ends at DCS_INVALID.
			case 0xF0: //  message class, bit 2(char. set)
				// check bits 2 and 3
					switch (nDCS & 0x0C) {
						case 0x00: // ----00xx default alphabet
						return ESMEInfo.DCS_DEFAULT_ALPHABET;
						case 0x04: // ----01xx 8-bit data
						return ESMEInfo.DCS_8BIT;
						case 0x08: // ----10xx NOT SUPPORTED
						case 0x0C: // ----11xx NOT SUPPORTED
					}
			default:
		}
		return ESMEInfo.DCS_INVALID;

	}
	/**
	 * Classifies an SMS data coding scheme: the general group 00xxxxxx by bits 3..2, groups 1100
	 * and 1101 as the default alphabet, 1110 as Unicode, and 1111 by bit 2, with every other value
	 * giving DCS_INVALID.
	 */
	public static int getDCSType_SMS(int nDCS){
		if (nDCS  == 0x00)
			return ESMEInfo.DCS_DEFAULT_ALPHABET;

		// check bits 2 and 3
		if (nDCS <= 0x3F) // 00XXXXXX
		{
			switch (nDCS & 0x0C) {
				case 0x00: // 0000
					return ESMEInfo.DCS_DEFAULT_ALPHABET;
				case 0x04: // 0001
					return ESMEInfo.DCS_8BIT;
				case 0x08: // 0010
					return ESMEInfo.DCS_UNICODE;
				case 0x0C: // 0011
				/*	NOT Supported */
					return ESMEInfo.DCS_INVALID;
				default:
					return ESMEInfo.DCS_INVALID;
			}
		}
		// '01xxxxxx' and '10xxxxxx' RESERVED
		switch (nDCS & 0xF0)
		{
			// For example, 0xC3 and 0xD8 both return DCS_DEFAULT_ALPHABET, whatever their lower
			// bits are.
			case 0xC0: // 1100xxxx
			case 0xD0:// 1101xxxx
				return ESMEInfo.DCS_DEFAULT_ALPHABET; // Default alphabet
			case 0xE0:// '1110xxxx': UCS2 (16bit) [See GSM 03.38/ 3GPP TS 23.038]
				return ESMEInfo.DCS_UNICODE;
			// Here 0xF0 gives the default alphabet and 0xF6 gives 8-bit. Values with bit 3 set,
			// such as 0xF8, leave the inner switch and return DCS_INVALID.
			case 0xF0: //  message class, bit 2(char. set)
				// check bits 2 and 3
					switch (nDCS & 0x0C) {
						case 0x00: // ----00xx default alphabet
						return ESMEInfo.DCS_DEFAULT_ALPHABET;
						case 0x04: // ----01xx 8-bit data
						return ESMEInfo.DCS_8BIT;
						case 0x08: // ----10xx NOT SUPPORTED
						case 0x0C: // ----11xx NOT SUPPORTED
					}
			default:
		}
		return ESMEInfo.DCS_INVALID;

	}

	/*
	 * Maps a USSD / cell broadcast data coding scheme to a DCS type,
	 * based on its coding group (upper four bits).
	 */
	static int getDCSType_CB(int nDCS) {
		// The mask and shift always produce a group from 0 to 15, so each input lands in one of
		// the cases below. For example, 0x48 gives group 4 and 0xF4 gives group 15.
		int nDCStype = (nDCS & 0xF0)>> 4;
		System.out.println("XXX  nDCStype="+nDCStype);
		switch (nDCStype)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				// Groups 0 to 3 are the default alphabet whatever their lower bits are, so 0x0F
				// (USSD_CB_TEXT_DCS) lands here.
				return ESMEInfo.DCS_DEFAULT_ALPHABET; // Default alphabet
				
			case 8:  // 8...13 reserved.
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return ESMEInfo.DCS_INVALID;
				
			case 14:
				return ESMEInfo.DCS_INVALID;
				
			// Only bit 2 is tested in this group, so 0xF8 gives the default alphabet here, whereas
			// the SMS rules give DCS_INVALID for it.
			case 15:// Group 15 is Data coding/ message handling, bit 2 (char. set)
				if((nDCS & 0x04) == 0)
					return 		ESMEInfo.DCS_DEFAULT_ALPHABET; // Default alphabet
				else
					return 		ESMEInfo.DCS_8BIT;
			// Only groups 4 to 7 reach this point. Bits 3..2 pick the alphabet: 0x44 gives 8-bit
			// and 0x48 gives Unicode, while 0x4C yields 3, matches nothing and falls to
			// DCS_INVALID.
			default: // remaining coding groups
						 
					switch ((nDCS & 0x0C)>> 2) {
					case 0x00:
						return 		ESMEInfo.DCS_DEFAULT_ALPHABET; // Default alphabet
					case 0x01:
						return 		ESMEInfo.DCS_8BIT;
					case 0x02:
						return 		ESMEInfo.DCS_UNICODE;
				}
				return 		ESMEInfo.DCS_INVALID; // reserved coding groups
	}
		
				
			  	
	}
	/**
	 * setESMEStatus stores any int without checking it against these values.
	 */
	public static final int ESME_STATUS_STOPPED			= 0x00 ;
	public static final int ESME_STATUS_STARTED			= 0x01 ;
	public static final int ESME_STATUS_DISCONNECTED	= 0x02 ;
	public static final int ESME_STATUS_DISABLED		= 0x64 ;
	public static final int ESME_STATUS_STOPPENDING		= 0x0A ;
	public static final int ESME_STATUS_STARTPENDING	= 0x0B ;
	
	/**
	 * setMode accepts only these two values and rejects anything else.
	 */
	public static final int ESME_MODE_SYNC				= 0x00 ;
	public static final int ESME_MODE_ASYNC				= 0x01 ;
	
	/**
	 * setBindType accepts only these three values. Any other value returns false and keeps the
	 * current bind type.
	 */
	public static final int ESME_BIND_TYPE_RX			= 0x01 ;
	public static final int ESME_BIND_TYPE_TX			= 0x02 ;
	public static final int ESME_BIND_TYPE_TRX			= 0x09 ;
	
	/**
	 * Bit masks OR-ed together in m_nFlag. For example, a flag of 6 enables delivery reports and
	 * extension routing but not the source address.
	 */
	public static final int ESME_FLAG_ENABLE_SOURCE_ADDRESS	= 0x01 ;
	public static final int ESME_FLAG_ENABLE_REPORT			= 0x02 ;
	public static final int ESME_FLAG_ENABLE_EXTENSION_ROUTING	= 0x04;
	public static final int ESME_FLAG_ENABLE_EXTENSION_KEYWORD	= 0x08;

	/**
	 * Returns null both when the parse yields no entries and when it throws, because the exception
	 * is printed and not rethrown. Entries after the first are dropped.
	 */
	public static ESMEInfo getEsmeInfo(String strXML)
	{
		try
		{
			ESMEInfo[] arrEsmeInfo = ESMEContentHandler.getEsmeInfoArray(strXML);
			if (arrEsmeInfo == null || arrEsmeInfo.length <= 0)
				return null;
			else
				return arrEsmeInfo[0];
		}
		catch(Exception e)
		{
			System.out.println(e);
			return null;
		}
	}

	/**
	 * These defaults stay in place for any field that neither setValue nor setValues sets.
	 */
	private int m_nId 					= 0;
	private String m_strProtocol 		= "";
	private String m_strCarrierName 	= "";
	private String m_strBindIP			= "127.0.0.1";
	private String m_strShortCode 		= "";
	private String m_strPushQ 			= "";
	private String m_strPullQ 			= "";
	private int m_nPushQSize 			= 1000;
	private String m_strESMEHandler 	= "";
	private int channeltype 			= CHANNEL_TYPE_SMS;
	private int m_nBindType 			= ESME_BIND_TYPE_TRX;
	private int m_nWindowingFactor 		= 1;
	/**
	 * Number of leading address characters treated as the short code by getShortCode(Address) and
	 * getExtension.
	 */
	private int m_nMinSCLen 			= 4;
	private int m_nMinMSISDNLen 		= 10;
	private String m_strISDCode			= "91";
	private int m_nESMEStatus			= ESME_STATUS_STOPPED;
	private int m_nMode					= ESME_MODE_SYNC;
	private String m_strAlternateESMEs 	= "";
	private String m_strRouter 			= "";
	private String m_strDefaultMessage	= "";
	private String m_strServiceId		= "";
	/**
	 * Stays null until setProtocolDetails is called. toXML appends its XML after the protocol tag
	 * when it is set.
	 */
	private IProtocolDetails m_objProtocolDetails = null;
	/**
	 * Bit set tested by the isExtension... and isEnable... methods using the ESME_FLAG_ masks.
	 */
	private int m_nFlag					= 0;
	String m_strConfiguredOn			= "";
	String m_strUpdatedOn				= "";
	private int m_nInstanceId			= 0;
	private int m_nCurInstance			= 0;
	/**
	 * isSessionEnable treats only the value 1 as enabled.
	 */
	private int m_nSessionFlag 			= 0; // sessionRequired 
	/**
	 * setValues does not read this field or the operator name, so a database load keeps their
	 * earlier values.
	 */
	private int m_nNoofSessions 		= 0;
	private String m_strOperatorName	= "";
	private int m_nOperatorId;

	/**
	 * Matches the element name case-insensitively. Unknown names are ignored and still return
	 * true. Numeric values go through GWUtil.intVal with a fallback per field: the id falls back
	 * to -1 and the mode to ESME_MODE_ASYNC, unlike the field's SYNC default. The boolean results
	 * of setBindType and setMode are discarded, so a rejected value leaves the old one in place
	 * while this method still returns true.
	 */
	public boolean setValue(String qName , String strValue) throws Exception{
		try
		{
			if (qName.equalsIgnoreCase("id"))
				this.setId(GWUtil.intVal(strValue, -1));
			else if(qName.equalsIgnoreCase("operator-name"))
				this.setOperatorName(strValue);
			else if(qName.equalsIgnoreCase("operator-id"))
				this.setOperatorId( GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("carrier-name"))
				this.setCarrierName(strValue);
			else if (qName.equalsIgnoreCase("protocol"))
				this.setProtocol(strValue);
			else if (qName.equalsIgnoreCase("shortcode"))
				this.setShortCode(strValue);
			else if (qName.equalsIgnoreCase("bind-ip"))
				this.setBindIP(strValue);
			else if (qName.equalsIgnoreCase("push-queue"))
				this.setPushQ(strValue);
			else if (qName.equalsIgnoreCase("pull-queue"))
				this.setPullQ(strValue);
			else if (qName.equalsIgnoreCase("push-queue-size"))
				this.setPushQSize(GWUtil.intVal(strValue,1000));
			else if (qName.equalsIgnoreCase("bind-type"))
				this.setBindType(GWUtil.intVal(strValue,ESME_BIND_TYPE_TRX));
			else if (qName.equalsIgnoreCase("windowing-factor"))
				this.setWindowingFactor(GWUtil.intVal(strValue,1));
			else if (qName.equalsIgnoreCase("min-shortcode-len"))
				this.setMinShortCodeLen(GWUtil.intVal(strValue,4));
			else if (qName.equalsIgnoreCase("min-msisdn-len"))
				this.setMinMSISDNLen(GWUtil.intVal(strValue,10));
			else if (qName.equalsIgnoreCase("isd-code"))
				this.setISDCode(strValue);
			else if (qName.equalsIgnoreCase("alternate-esmes"))
				this.setAlternateESMEs(strValue);
			else if (qName.equalsIgnoreCase("router-name"))
				this.setRouter(strValue);
			else if (qName.equalsIgnoreCase("default-message"))
				this.setDefaultMessage(strValue);
			else if (qName.equalsIgnoreCase("esme-handler"))
				this.setESMEHandler(strValue);
			else if (qName.equalsIgnoreCase("channeltype"))
				this.setChanneltype(GWUtil.intVal(strValue, CHANNEL_TYPE_SMS));
			else if (qName.equalsIgnoreCase("status"))
				this.setESMEStatus(GWUtil.intVal(strValue,ESME_STATUS_STOPPED));
			else if (qName.equalsIgnoreCase("service-id"))
				this.setServiceId(strValue);
			else if (qName.equalsIgnoreCase("flag"))
				this.setFlag(GWUtil.intVal(strValue,0));
			else if (qName.equalsIgnoreCase("mode"))
				this.setMode(GWUtil.intVal(strValue,ESME_MODE_ASYNC)); 			// 0- Sync,  1-Async
			else if (qName.equalsIgnoreCase("configured-on"))
				this.setConfiguredOn(strValue);
			else if (qName.equalsIgnoreCase("updated-on"))
				this.setUpdatedOn(strValue);
			else if (qName.equalsIgnoreCase("instance-id"))
				this.setInstanceId(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("cur-instance"))
				this.setCurInstance(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("session-flag"))
				this.setSessionFlag(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("no-of-sessions"))
				this.setNoofSessions(GWUtil.intVal(strValue, 0));
			return true;
		}
		catch (Exception ex)
		{
			// The trace is printed and the same exception is rethrown, so the caller still sees
			// the failure.
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * For example, setMode(2) returns false and the current mode is kept.
	 */
	public boolean setMode(int nMode)
	{
		switch(nMode)
		{
			case ESME_MODE_SYNC:
			case ESME_MODE_ASYNC:
				m_nMode = nMode;
				return true;

			default:
				return false;
		}
	}

	public int getMode()
	{
		return m_nMode;
	}

	public void setProtocolDetails(IProtocolDetails objProtocolDetails)
	{
		m_objProtocolDetails = objProtocolDetails;
	}

	public int getId()
	{
		return m_nId;
	}

	public void setId(int id)
	{
		m_nId = id;
	}

	public String getProtocol()
	{
		return m_strProtocol;
	}

	public void setProtocol(String strVal)
	{
		m_strProtocol = strVal;
	}

	public String getCarrierName()
	{
		return m_strCarrierName;
	}

	public void setCarrierName(String strVal)
	{
		m_strCarrierName = strVal;
	}

	public String getBindIP()
	{
		return m_strBindIP;
	}

	public void setBindIP(String bindIP)
	{
		m_strBindIP = bindIP;
	}

	public String getShortCode()
	{
		return m_strShortCode;
	}

	public void setShortCode(String strVal)
	{
		// Trims surrounding whitespace and keeps null as null. setValues passes "" for NULL
		// columns, so null never reaches this setter from that path.
		m_strShortCode = strVal != null ? strVal.trim() : null;
	}

	public String getPushQ()
	{
		return m_strPushQ;
	}

	public void setPushQ(String strVal)
	{
		m_strPushQ = strVal != null ? strVal.trim() : null;
	}

	public String getPullQ()
	{
		return m_strPullQ;
	}

	public void setPullQ(String strVal)
	{
		m_strPullQ = strVal != null ? strVal.trim() : null;
	}

	public int getPushQSize()
	{
		return m_nPushQSize;
	}

	public void setPushQSize(int nVal)
	{
		m_nPushQSize = nVal;
	}

	public String getESMEHandler()
	{
		return m_strESMEHandler;
	}

	public void setESMEHandler(String strVal)
	{
		m_strESMEHandler = strVal != null ? strVal.trim() : null;
	}

	public int getBindType()
	{
		return m_nBindType;
	}

	/**
	 * With 0 or any other unlisted value, nothing changes and the result is false.
	 */
	public boolean setBindType(int nVal)
	{
		switch(nVal) { 
			case ESME_BIND_TYPE_RX:
			case ESME_BIND_TYPE_TX:
			case ESME_BIND_TYPE_TRX:
				m_nBindType = nVal; 
				return true;
			default:
				return false;
		}
	}

	public int getWindowingFactor()
	{
		return m_nWindowingFactor;
	}

	public void setWindowingFactor(int m_nWindowingFactor)
	{
		this.m_nWindowingFactor = m_nWindowingFactor;
	}

	/**
	 * None of these setters checks its value. A negative or zero minimum length changes how
	 * getShortCode(Address) and getExtension cut an address.
	 */
	public int getMinShortCodeLen() { return m_nMinSCLen; }
	public void setMinShortCodeLen(int len) { m_nMinSCLen = len; }
	public int getMinMSISDNLen() { return m_nMinMSISDNLen; }
	public void setMinMSISDNLen(int len) { m_nMinMSISDNLen = len; }
	public String getISDCode() { return m_strISDCode; }
	public void setISDCode(String strVal) { m_strISDCode = strVal; }

	public int getESMEStatus()
	{
		return m_nESMEStatus;
	}

	public void setESMEStatus(int nVal)
	{
		m_nESMEStatus = nVal;
	}

	public String getAlternateESMEs()
	{
		return m_strAlternateESMEs;
	}

	public void setAlternateESMEs(String strVal)
	{
		m_strAlternateESMEs = strVal;
	}

	/**
	 * For example, a flag of 0x0C enables both extension routing and extension keywords.
	 */
	public boolean isExtensionRoutingEnabled() {
		return ((m_nFlag & ESME_FLAG_ENABLE_EXTENSION_ROUTING) != 0);
	}
		
	public boolean isExtensionKeywordEnabled() {
		return ((m_nFlag & ESME_FLAG_ENABLE_EXTENSION_KEYWORD) != 0);
	}
	
	public boolean isEnableSrcAddress() {
		return ((m_nFlag & ESME_FLAG_ENABLE_SOURCE_ADDRESS) != 0);
	}
	
	public boolean isEnableDeliveryReport() {
		return ((m_nFlag & ESME_FLAG_ENABLE_REPORT) != 0);
	}

	/**
	 * Null is returned as "", so callers can use the result without a null check.
	 */
	public String getRouter() {
		return m_strRouter == null ? "" : m_strRouter;
	}
		
	public void setRouter(String router) {
		m_strRouter = router;
	}

	public void setDefaultMessage(String strDefaultMessage) {
		m_strDefaultMessage = strDefaultMessage;
	}

	public String getDefaultMessage() {
		return m_strDefaultMessage;
	}	

	public void setConfiguredOn(String strVal) {
		m_strConfiguredOn = strVal;
	}
	
	public String getConfiguredOn() {
		return m_strConfiguredOn;
	}	

	public void setUpdatedOn(String strVal) {
		m_strUpdatedOn = strVal;
	}
	
	public String getUpdatedOn() {
		return m_strUpdatedOn;
	}	

	public IProtocolDetails getProtocolDetails(){
		return m_objProtocolDetails;
	}
	
	public String getServiceId() {
		return m_strServiceId;
	}
	
	public void setServiceId(String strServiceId) {
		m_strServiceId = strServiceId;
	}

	public int getFlag() {
		return m_nFlag;
	}
	
	public void setFlag(int n) {
		m_nFlag = n;
	}

	public int getInstanceId() {
		return m_nInstanceId;
	}
	
	public void setInstanceId(int n) {
		m_nInstanceId = n;
	}

	public int getCurInstance() {
		return m_nCurInstance;
	}
	
	public void setCurInstance(int n) {
		m_nCurInstance = n;
	}

	/**
	 * For example, a session flag of 2 returns false.
	 */
	public boolean isSessionEnable() {
		return m_nSessionFlag == 1;   // SessionFlag
	}
	
	public int getSessionFlag() {
		return m_nSessionFlag;
	}
	
	public void setSessionFlag(int m_nSessionFlag) {
		this.m_nSessionFlag = m_nSessionFlag;
	}

	public int getNoofSessions() {
		return m_nNoofSessions;
	}
	
	public void setNoofSessions(int m_nNoofSessions) {
		this.m_nNoofSessions = m_nNoofSessions;
	}

	public String getOperatorName() {
		return m_strOperatorName;
	}
	
	public void setOperatorName(String m_strOperatorName) {
		this.m_strOperatorName = m_strOperatorName;
	}

	public int getChanneltype() {
		return channeltype;
	}
	
	public void setChanneltype(int channeltype) {
		this.channeltype = channeltype;
	}

	public int getOperatorId() {
		return m_nOperatorId;
	}


	public void setOperatorId(int operatorId) {
		m_nOperatorId = operatorId;
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must have moved the cursor
	 * onto a row first. NULL string columns become "" before trimming. getInt returns 0 for a NULL
	 * number, so a NULL bind_type is rejected and keeps TRX, while a NULL esme_type sets sync
	 * mode. An SQLException, such as one for a missing column, stops the load at that column,
	 * keeps the fields set before it and returns false.
	 */
	public boolean setValues(ResultSet rs) 
	{
		try {
			setId(rs.getInt("esme_id"));
			setOperatorId(rs.getInt("operator_id"));
			setCarrierName(rs.getString("smsc_name") == null ? "" : rs.getString("smsc_name").trim());
			setProtocol(rs.getString("smsc_protocol") == null ? "" : rs.getString("smsc_protocol").trim());
			setShortCode(rs.getString("short_code") == null ? "" : rs.getString("short_code").trim());
			setBindType(rs.getInt("bind_type"));
			setBindIP(rs.getString("bind_ip") == null ? "" : rs.getString("bind_ip").trim());
			setWindowingFactor(rs.getInt("win_factor"));
			setMinShortCodeLen(rs.getInt("min_sc_len"));
			setMinMSISDNLen(rs.getInt("min_msisdn_len"));
			setISDCode(rs.getString("isd_code") == null ? "" : rs.getString("isd_code").trim());
			setFlag(rs.getInt("esme_flag"));
			setServiceId(rs.getString("service_id") == null ? "" : rs.getString("service_id").trim());
			setMode(rs.getInt("esme_type"));
			setPushQSize(rs.getInt("push_queue_size"));
			setPushQ(rs.getString("push_queue") == null ? "" : rs.getString("push_queue").trim());
			setPullQ(rs.getString("pull_queue") == null ? "" : rs.getString("pull_queue").trim());
			setRouter(rs.getString("routername") == null ? "" : rs.getString("routername").trim());
			setDefaultMessage(rs.getString("unresol_msg") == null ? "" : rs.getString("unresol_msg").trim());
			setESMEHandler(rs.getString("esme_handler") == null ? "" : rs.getString("esme_handler").trim());
			setChanneltype(rs.getInt("channeltype"));
			setAlternateESMEs(rs.getString("esme_xid") == null ? "" : rs.getString("esme_xid").trim());
			setESMEStatus(rs.getInt("esme_status"));
			setConfiguredOn(rs.getString("configured_on") == null ? "" : rs.getString("configured_on").trim());
			// Unlike the other string columns, this value is neither null-guarded nor trimmed. If
			// it is null, toXML writes the placeholder timestamp for it.
			setUpdatedOn(rs.getString("updated_on"));
			setInstanceId(rs.getInt("instance_id"));
			setCurInstance(rs.getInt("cur_instance"));
			setSessionFlag(rs.getInt("session_flag"));
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public static StringBuffer addXMLTag(StringBuffer buf, String strName, String strVal, String strDefValue)
	{
		buf.append("<" + strName + ">");
		if (strVal != null && strVal.length() != 0)
			buf.append(GWUtil.htmlEncode(strVal));
		else
			buf.append(GWUtil.htmlEncode(strDefValue));
		buf.append("</" + strName + ">\r\n");
		return buf;
	}

	/**
	 * Encodes the value with GWUtil.htmlEncode and writes it with no default, ending each element
	 * with CRLF.
	 */
	public static StringBuffer addXMLTag(StringBuffer buf, String strName, String strVal)
	{
		buf.append("<" + strName + ">");
		buf.append(GWUtil.htmlEncode(strVal));
		buf.append("</" + strName + ">\r\n");
		return buf;
	}

	/**
	 * The int is written as its decimal text, so 9 produces <bind-type>9</bind-type>.
	 */
	public static StringBuffer addXMLTag(StringBuffer buf, String strName, int nVal)
	{
		return addXMLTag(buf, strName, "" + nVal);
	}

	/**
	 * Element names match those that setValue accepts; "operator-ID" still matches because that
	 * comparison ignores case. The protocol tag is written last, and the protocol details XML,
	 * when present, is appended unescaped after it.
	 */
	public String toXML()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<esme>\r\n");
		ESMEInfo.addXMLTag(buf, "id", m_nId);
		ESMEInfo.addXMLTag(buf, "operator-name", m_strOperatorName);  
		ESMEInfo.addXMLTag(buf, "operator-ID", m_nOperatorId);  
		ESMEInfo.addXMLTag(buf, "carrier-name", m_strCarrierName);
		ESMEInfo.addXMLTag(buf, "shortcode", m_strShortCode);
		ESMEInfo.addXMLTag(buf, "bind-type", m_nBindType);
		ESMEInfo.addXMLTag(buf, "bind-ip", m_strBindIP, "0.0.0.0");
		ESMEInfo.addXMLTag(buf, "windowing-factor", m_nWindowingFactor);
		ESMEInfo.addXMLTag(buf, "flag", m_nFlag);
		ESMEInfo.addXMLTag(buf, "default-message", m_strDefaultMessage, "");
		ESMEInfo.addXMLTag(buf, "router-name", m_strRouter, "");
		ESMEInfo.addXMLTag(buf, "service-id", m_strServiceId);
		ESMEInfo.addXMLTag(buf, "min-shortcode-len", m_nMinSCLen);
		ESMEInfo.addXMLTag(buf, "min-msisdn-len", m_nMinMSISDNLen);
		ESMEInfo.addXMLTag(buf, "isd-code", m_strISDCode);
		ESMEInfo.addXMLTag(buf, "alternate-esmes", m_strAlternateESMEs, "");
		ESMEInfo.addXMLTag(buf, "esme-handler", m_strESMEHandler, "");
		ESMEInfo.addXMLTag(buf, "channeltype", channeltype);
		ESMEInfo.addXMLTag(buf, "push-queue", m_strPushQ, "");
		ESMEInfo.addXMLTag(buf, "push-queue-size", m_nPushQSize);
		ESMEInfo.addXMLTag(buf, "pull-queue", m_strPullQ, "");
		ESMEInfo.addXMLTag(buf, "status", m_nESMEStatus);
		// The placeholder timestamp is written when the value is null or empty, including a NULL
		// updated_on column from setValues.
		ESMEInfo.addXMLTag(buf, "updated-on", m_strUpdatedOn, "0000-00-00 00:00:00");
		ESMEInfo.addXMLTag(buf, "mode", m_nMode);
		ESMEInfo.addXMLTag(buf, "configured-on", getConfiguredOn(), "0000-00-00 00:00:00");
		ESMEInfo.addXMLTag(buf, "instance-id", m_nInstanceId);
		ESMEInfo.addXMLTag(buf, "cur-instance", m_nCurInstance);
		ESMEInfo.addXMLTag(buf, "session-flag", m_nSessionFlag);
		ESMEInfo.addXMLTag(buf, "no-of-sessions", m_nNoofSessions);
		
		ESMEInfo.addXMLTag(buf, "protocol", m_strProtocol);
		if (m_objProtocolDetails != null) 
			buf.append(m_objProtocolDetails.toXML());
		buf.append("</esme>");
		return buf.toString();
	}

	/**
	 * Returns what follows the short code part. For example, with m_nMinSCLen 4, "54321" gives
	 * "1", while "5432" gives null because its length is not greater than 4. Both addr and its
	 * value must be non-null, since both are dereferenced.
	 */
	public String getExtension(Address addr)
	{
		String strValue = addr.getAddressValue();
		if (strValue.length() > m_nMinSCLen)
			return strValue.substring(m_nMinSCLen);
		else
			return null;
			
	}

	/**
	 * Returns the first m_nMinSCLen characters, or the whole value if it is shorter. For example,
	 * with a length of 4, "54321" gives "5432" and "543" gives "543".
	 */
	public String getShortCode(Address addr)
	{
		String strValue = addr.getAddressValue();
		if (strValue.length() >= m_nMinSCLen)
			return strValue.substring(0, m_nMinSCLen);
		else
			return strValue;
	}

	/**
	 * Searches from index 1 and cuts through the first '*', or else the first '#', found past
	 * index 1. For example, "*123*45#" gives "*123*" and "*123#" gives the whole string. With
	 * "**12#" the '*' at index 1 is skipped, so the '#' at index 4 is used.
	 */
	public String getServiceCode(Address addr)
	{
		int nIndex;
		String strValue = addr.getAddressValue();
		if ((nIndex = strValue.indexOf("*", 1)) > 1 && strValue.length() >= nIndex)
			return strValue.substring(0, nIndex + 1);
		else if ((nIndex = strValue.indexOf("#", 1)) > 1 && strValue.length() >= nIndex)
			return strValue.substring(0, nIndex + 1);
		else
			return strValue;
	}

	/**
	 * Returns the text after the first '*' found from index 1. For example, "*123*45#" gives "45#"
	 * and "**12#" gives "12#", but "*123*" gives null because nothing follows that '*'. A value
	 * with no '*' after index 0 also gives null.
	 */
	public String getServiceExtension(Address addr)
	{
		String strValue = addr.getAddressValue();
		int nIndex = strValue.indexOf("*", 1) + 1;
		if (nIndex > 1 && strValue.length() > nIndex)
			return strValue.substring(nIndex);
		else
			return null;
	}

}
