/*
 * Every logging method builds one line of text and hands it to write, which prefixes the local
 * time with milliseconds and the source set by init or setSource; the level, the record type or
 * the record's fields go into that text. The describe helpers put the message fields into the
 * line: a null short message adds nothing, and a null source or destination address is printed as
 * empty. init keeps only the source and ignores the server address and port.
 */
package messaging.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import messaging.common.DeliverMessage;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;

/**
 * Stand-in for the client of the framework's log server. Instead of sending each record to the
 * log server named by log.server.ip and log.server.port, it writes one line per record to the
 * program's own output. Levels: 1 error, 2 warning, 4 information, 8 debug.
 */
public class Logger {
	String m_strSource = "";

	public Logger() {
	}

	public boolean init(String strServerIP, int nPort, String strSource) {
		m_strSource = strSource;
		return true;
	}

	public void setSource(String strSource) {
		m_strSource = strSource;
	}

	void write(String strType, String strText) {
		String strNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		System.out.println(strNow + " [" + m_strSource + "] " + strType + " " + strText);
	}

	static String describe(ShortMessage sms) {
		if (sms == null)
			return "";
		return " oa=" + (sms.getSource() == null ? "" : sms.getSource().getAddressValue())
				+ " da=" + (sms.getDestination() == null ? "" : sms.getDestination().getAddressValue())
				+ " dcs=" + sms.getDCS() + " msg=" + sms.getMessage() + " params=" + sms.getExtraParams();
	}

	static String describe(SubmitMessage msg) {
		return "tid=" + msg.getTID() + " esme=" + msg.getESMEId() + " service=" + msg.getServiceId()
				+ " retries=" + msg.getRetryCount() + describe(msg.getShortMessage());
	}

	static String describe(DeliverMessage msg) {
		return "tid=" + msg.getTID() + " esme=" + msg.getESMEId() + " service=" + msg.getServiceId()
				+ " retries=" + msg.getRetryCount() + describe(msg.getShortMessage());
	}

	public void logMessage(int nLevel, String strMessage) {
		write("L" + nLevel, strMessage);
	}

	public void print(String strMessage) {
		write("PRINT", strMessage);
	}

	public void logAuditLog(String strModule, String strEntity, String strAction, String strObject, String strCode, String strDescription, String strHost) {
		write("AUDIT", strModule + " " + strEntity + " " + strAction + " " + strObject + " code=" + strCode + " host=" + strHost + " " + strDescription);
	}

	void logBind(String strType, int nESMEId, String strName, String strIP, int nPort, String strSystemId, String strDescription, int nStatus) {
		write(strType, "esme=" + nESMEId + " name=" + strName + " ip=" + strIP + ":" + nPort + " system=" + strSystemId + " status=" + nStatus + " " + strDescription);
	}

	public void logBindReq(int nESMEId, String strName, String strIP, int nPort, String strSystemId, String strDescription, int nStatus) {
		logBind("BINDREQ", nESMEId, strName, strIP, nPort, strSystemId, strDescription, nStatus);
	}

	public void logBindRes(int nESMEId, String strName, String strIP, int nPort, String strSystemId, String strDescription, int nStatus) {
		logBind("BINDRES", nESMEId, strName, strIP, nPort, strSystemId, strDescription, nStatus);
	}

	public void logUnBindReq(int nESMEId, String strName, String strIP, int nPort, String strSystemId, String strDescription, int nStatus) {
		logBind("UNBINDREQ", nESMEId, strName, strIP, nPort, strSystemId, strDescription, nStatus);
	}

	public void logUnBindRes(int nESMEId, String strName, String strIP, int nPort, String strSystemId, String strDescription, int nStatus) {
		logBind("UNBINDRES", nESMEId, strName, strIP, nPort, strSystemId, strDescription, nStatus);
	}

	public void logSubmit(SubmitMessage msg, String strDescription, int nStatus) {
		write("SUBMIT", describe(msg) + " status=" + nStatus + " " + strDescription);
	}

	public void logSubmitNotify(SubmitMessage msg, String strDescription, int nStatus) {
		write("SUBMITNOTIFY", describe(msg) + " status=" + nStatus + " " + strDescription);
	}

	public void logSubmitPush(SubmitMessage msg, String strDescription, int nStatus) {
		write("SUBMITPUSH", describe(msg) + " status=" + nStatus + " " + strDescription);
	}

	public void logSubmitPushQ(SubmitMessage msg, String strDescription, int nStatus) {
		write("SUBMITPUSHQ", describe(msg) + " status=" + nStatus + " " + strDescription);
	}

	public void logSubmitRetry(SubmitMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("SUBMITRETRY", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logSubmitCancel(SubmitMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("SUBMITCANCEL", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logCancel(SubmitMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("CANCEL", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logCancel(DeliverMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("CANCEL", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logDeliverCancel(DeliverMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("DELIVERCANCEL", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logAppSubmit(DeliverMessage msg, String strDescription, int nStatus) {
		write("APPSUBMIT", describe(msg) + " status=" + nStatus + " " + strDescription);
	}

	public void logAppRetry(DeliverMessage msg, String strDescription, String strErrType, String strErrCode) {
		write("APPRETRY", describe(msg) + " errtype=" + strErrType + " errcode=" + strErrCode + " " + strDescription);
	}

	public void logMessageTable(DeliverMessage msg, String strDescription, boolean bSuccess, int nStatus) {
		write("MSGTABLE", describe(msg) + " success=" + bSuccess + " status=" + nStatus + " " + strDescription);
	}

	public void logMessageStatus(int nESMEId, String strTID, int nServiceId, int nAppId, String strArrived, String strMatched, String strDispatched, int nDirection, int nAppType, String strDestQ, int nFragments, int nStatus) {
		write("MSGSTATUS", "esme=" + nESMEId + " tid=" + strTID + " service=" + nServiceId + " app=" + nAppId + " arrived=" + strArrived + " matched=" + strMatched
				+ " dispatched=" + strDispatched + " direction=" + nDirection + " apptype=" + nAppType + " destq=" + strDestQ + " fragments=" + nFragments + " status=" + nStatus);
	}
}
