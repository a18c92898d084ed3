package messaging.router;

/**
 * Stand-in for the framework's USSD session of a subscriber, kept in the user store: service code,
 * keyword, service and application, start (epoch seconds) and lifetime, callbacks, session and
 * sequence numbers, reply queue.
 */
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
