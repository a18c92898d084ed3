package messaging.app;

/**
 * Stand-in for the framework's delivery notification to an application (one delivery report:
 * ESME, transaction and message ids, addresses, report and its date, error and status codes,
 * extra parameters "k=v&k2=v2"). It is filled by the framework's notification dispatcher, which
 * is not part of this code; the application handlers read it and record the request they sent.
 */
public class AppNotify {
	String m_strESMEId, m_strTID, m_strMsgId, m_strOA, m_strDA, m_strReport, m_strReportDate;
	String m_strAppId, m_strCorelationId, m_strServiceId, m_strErrCode, m_strErrMsg, m_strStatusCode;
	String m_strActualMessage, m_strAppNotify, m_strExtraParams, m_strRequest, m_strStartTime;

	public String getActualMessage() {
		return m_strActualMessage;
	}

	public String getAppId() {
		return m_strAppId;
	}

	public String getAppNotify() {
		return m_strAppNotify;
	}

	public String getCorelationId() {
		return m_strCorelationId;
	}

	public String getDA() {
		return m_strDA;
	}

	public String getESMEId() {
		return m_strESMEId;
	}

	public String getErrCode() {
		return m_strErrCode;
	}

	public String getErrMsg() {
		return m_strErrMsg;
	}

	public String getExtraParam(String strKey) {
		if (m_strExtraParams != null)
			for (String strPair : m_strExtraParams.split("&"))
				if (strPair.startsWith(strKey + "="))
					return strPair.substring(strKey.length() + 1);
		return null;
	}

	public String getMsgId() {
		return m_strMsgId;
	}

	public String getOA() {
		return m_strOA;
	}

	public String getReport() {
		return m_strReport;
	}

	public String getReportDate() {
		return m_strReportDate;
	}

	public String getServiceId() {
		return m_strServiceId;
	}

	public String getStatusCode() {
		return m_strStatusCode;
	}

	public String getTID() {
		return m_strTID;
	}

	public void setRequest(String strRequest) {
		m_strRequest = strRequest;
	}

	public void setStartTime(String strStartTime) {
		m_strStartTime = strStartTime;
	}
}
