package messaging.router;

import java.util.ArrayList;
import messaging.app.Application;

/** Stand-in for the messaging.router.Keyword class that this code uses. */
public class Keyword {
	public Keyword() {
	}

	public void addAliasToObj(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public ArrayList getAlias() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String[] getAliasList() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getAliases() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getAppId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getAppName() {
		throw new UnsupportedOperationException("issue 6");
	}

	public Application getApplicationObj() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getChannelId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getFlag() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getKeylifeTime() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getKeylifeTimeFalg() {
		throw new UnsupportedOperationException("issue 6");
	}

	public long getKeylifeTimeInLog() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getKeyword() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getOperatorId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getOperatorName() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getResetSessionFlag() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getServiceId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceName() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getSessionValue() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getShortcode() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getStatus() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isDefaultKeyword() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isKeylifeTimeEnable() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isSessionEnabled() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setAliases(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setAppId(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setAppName(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setApplicationObj(Application p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setChannelId(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setFlag(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setKeylifeTime(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setKeylifeTimeFlag(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setKeyword(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setOperatorId(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setOperatorName(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setResetSessionFlag(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setServiceId(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setServiceName(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setSessionValue(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setShortcode(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setStatus(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}
}
