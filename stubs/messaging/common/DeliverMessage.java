package messaging.common;

import java.io.Serializable;

import messaging.network.Operator;
import messaging.router.Keyword;

/**
 * Stand-in for the framework's MO message: a short message from a subscriber with the keyword,
 * command and operator it was routed by.
 */
public class DeliverMessage implements Serializable {
	ShortMessage m_ShortMessage;
	String m_strTID;
	String m_strTimeStamp;
	String m_strStartTime;
	String m_strServiceId;
	String m_strRequestMsg;
	String m_strCommand;
	transient Keyword m_Keyword;
	transient Operator m_Operator;
	int m_nESMEId = -1;
	int m_nRetryCount = 0;
	int m_nSessionId = 0;
	long m_lValidity = -1;

	public DeliverMessage() {
	}

	public ShortMessage getShortMessage() {
		return m_ShortMessage;
	}

	public void setShortMessage(ShortMessage sms) {
		m_ShortMessage = sms;
	}

	public String getTID() {
		return m_strTID;
	}

	public void setTID(String strTID) {
		m_strTID = strTID;
	}

	public String getTimeStamp() {
		return m_strTimeStamp;
	}

	public void setTimestamp(String strTimeStamp) {
		m_strTimeStamp = strTimeStamp;
	}

	public String getStartTime() {
		return m_strStartTime;
	}

	public void setStartTime(String strStartTime) {
		m_strStartTime = strStartTime;
	}

	public String getServiceId() {
		return m_strServiceId;
	}

	public void setServiceId(String strServiceId) {
		m_strServiceId = strServiceId;
	}

	public void setRequestMsg(String strRequestMsg) {
		m_strRequestMsg = strRequestMsg;
	}

	public int getESMEId() {
		return m_nESMEId;
	}

	public void setESMEId(int nESMEId) {
		m_nESMEId = nESMEId;
	}

	public int getRetryCount() {
		return m_nRetryCount;
	}

	public void setRetryCount(int nRetryCount) {
		m_nRetryCount = nRetryCount;
	}

	public void incrementRetryCount() {
		m_nRetryCount++;
	}

	public int getSessionId() {
		return m_nSessionId;
	}

	public void setValidity(long lValidity) {
		m_lValidity = lValidity;
	}

	/** The keyword the message was routed to, with the command that matched it. */
	public void setKeywordObj(String strCommand, Keyword objKeyword) {
		m_strCommand = strCommand;
		m_Keyword = objKeyword;
	}

	public Keyword getKeywordObj() {
		return m_Keyword;
	}

	public String getCommand() {
		return m_strCommand;
	}

	public Operator getOperatorObj() {
		return m_Operator;
	}

	public void setOperatorObj(Operator objOperator) {
		m_Operator = objOperator;
	}
}
