/*
 * Holds a short message with its transaction, timing, service, ESME, retry, delivery-report,
 * session and validity fields; createCopy gives the copy its own ShortMessage, so
 * MessageHandler.split can set each part's text without touching the original.
 */
package messaging.common;

import java.io.Serializable;

/** Stand-in for the framework's MT message: a short message with its transaction and delivery details. */
public class SubmitMessage implements Serializable {
	ShortMessage m_ShortMessage;
	String m_strTID;
	String m_strTimeStamp;
	String m_strStartTime;
	String m_strServiceId;
	String m_strResponseMsg;
	int m_nESMEId = -1;
	int m_nRetryCount = 0;
	int m_nDeliveryReport = 0;
	int m_nSessionId = 0;
	long m_lValidity = -1;

	public SubmitMessage() {
	}

	public SubmitMessage createCopy() {
		SubmitMessage msg = new SubmitMessage();
		msg.m_ShortMessage = (m_ShortMessage == null) ? null : m_ShortMessage.createCopy();
		msg.m_strTID = m_strTID;
		msg.m_strTimeStamp = m_strTimeStamp;
		msg.m_strStartTime = m_strStartTime;
		msg.m_strServiceId = m_strServiceId;
		msg.m_strResponseMsg = m_strResponseMsg;
		msg.m_nESMEId = m_nESMEId;
		msg.m_nRetryCount = m_nRetryCount;
		msg.m_nDeliveryReport = m_nDeliveryReport;
		msg.m_nSessionId = m_nSessionId;
		msg.m_lValidity = m_lValidity;
		return msg;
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

	public String getResponseMsg() {
		return m_strResponseMsg;
	}

	public void setResponseMsg(String strResponseMsg) {
		m_strResponseMsg = strResponseMsg;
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

	public int getDeliveryReport() {
		return m_nDeliveryReport;
	}

	public void setDeliveryReport(int nDeliveryReport) {
		m_nDeliveryReport = nDeliveryReport;
	}

	public int getSessionId() {
		return m_nSessionId;
	}

	public void setSessionId(int nSessionId) {
		m_nSessionId = nSessionId;
	}

	public void setValidity(long lValidity) {
		m_lValidity = lValidity;
	}
}
