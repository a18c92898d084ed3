package messaging.exception;

/** Stand-in for the gateway framework's checked exception: an error code with its message. */
public class GWException extends Exception {
	int m_nCode;

	public GWException(int nCode, String strMessage) {
		super(strMessage);
		m_nCode = nCode;
	}

	public int getCode() {
		return m_nCode;
	}
}
