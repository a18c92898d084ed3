package messaging.router;

/** Stand-in for the messaging.router.UserInfo class that this code uses. */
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
