package messaging.ftp;

/** Stand-in for the messaging.ftp.FTPInfo class that this code uses. */
public class FTPInfo {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
