package messaging.app;

/** Stand-in for the messaging.app.AppNotify class that this code uses. */
public class AppNotify {
	public String getActualMessage() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getAppId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getAppNotify() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getCorelationId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getDA() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getESMEId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getErrCode() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getErrMsg() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getExtraParam(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getMsgId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getOA() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getReport() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getReportDate() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getStatusCode() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getTID() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setRequest(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setStartTime(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}
}
