package messaging.router;

/** Stand-in for the messaging.router.UssdSessionInfo class that this code uses. */
public class UssdSessionInfo {
	public long Flag;

	public String Keyword;

	public String Msisnd;

	public String SequenceNo;

	public String ServiceCode;

	public String ServiceId;

	public String SessionNo;

	public int SessionValue;

	public String appId;

	public String lreceiverCB;

	public String lsenderCB;

	public String qname;

	public UssdSessionInfo() {
	}
}
