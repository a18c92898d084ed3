package messaging.app;

import java.sql.ResultSet;

/** Stand-in for the messaging.app.Application class that this code uses. */
public class Application {
	public Application() {
	}

	public String getAppHandler() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getAppId() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getAppName() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getAppQueue() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getAppStatus() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getApplicationType() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getChannel() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getDestQueue() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getExtraParam(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getExtraParams() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getMOUrl() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getNotifyFlag() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getNotifyUrl() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getPassword() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getRetries() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getServiceId() {
		throw new UnsupportedOperationException("issue 5");
	}

	public int getTimeout() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getUname() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getUpdatedOn() {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setExtraParams(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setMOUrl(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setNotifyFlag(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setNotifyUrl(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setRetries(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setTimeout(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setUpdatedOn(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setValues(ResultSet p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public String toXML() {
		throw new UnsupportedOperationException("issue 5");
	}
}
