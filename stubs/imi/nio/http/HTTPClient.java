package imi.nio.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's asynchronous HTTP client: one request (JDK HttpURLConnection), its
 * response, an attachment the caller carries along, and the listeners an HTTPBox calls back when
 * the request has succeeded or failed.
 */
public class HTTPClient {
	HTTPRequest m_Request = new HTTPRequest();
	HTTPResponse m_Response = new HTTPResponse();
	ArrayList<HTTPResultListener> m_Listeners = new ArrayList<HTTPResultListener>();
	Object m_Attachment = null;
	int m_nTimeout = 30;

	public HTTPClient() {
	}

	public void addResultListener(HTTPResultListener listener) {
		m_Listeners.add(listener);
	}

	public Object getAttachment() {
		return m_Attachment;
	}

	public void setAttachment(Object obj) {
		m_Attachment = obj;
	}

	public HTTPRequest getRequestObj() {
		return m_Request;
	}

	public HTTPResponse getResponseObj() {
		return m_Response;
	}

	/** Connect and read timeout in seconds. */
	public void setReadTimeout(int nSeconds) {
		m_nTimeout = nSeconds;
	}

	/** Sends the request, fills the response, then calls every listener, on failure too. */
	void execute() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(m_Request.m_strURL).openConnection();
			con.setRequestMethod(m_Request.m_strMethod);
			con.setConnectTimeout(m_nTimeout * 1000);
			con.setReadTimeout(m_nTimeout * 1000);
			int nCode = con.getResponseCode();
			m_Response.m_strStatusMessage = con.getResponseMessage();
			for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
				if (e.getKey() != null && e.getValue().size() > 0)
					m_Response.m_Headers.put(e.getKey(), e.getValue().get(0));
			}
			InputStream in = (nCode >= 400) ? con.getErrorStream() : con.getInputStream();
			m_Response.m_bContent = (in == null) ? new byte[0] : in.readAllBytes();
			m_Response.m_strStatusCode = "" + nCode;
		} catch (Exception ex) {
			m_Response.m_strStatusMessage = ex.toString();
		} finally {
			if (con != null)
				con.disconnect();
		}
		for (HTTPResultListener listener : m_Listeners)
			listener.httpResult(this);
	}
}
