package messaging.router;

/**
 * Stand-in for the framework's keyword session of a subscriber, kept in the user store: the
 * keyword, short code, session key, start (epoch seconds) and lifetime (seconds), callbacks.
 */
public class UserInfo {
	public long Flag;

	public String Keyword;

	public String Msisnd;

	public String ServiceKey;

	public int SessionValue;

	public String ShortCode;

	public String lreceiverCB;

	public String lsenderCB;

	public UserInfo() {
	}
}
