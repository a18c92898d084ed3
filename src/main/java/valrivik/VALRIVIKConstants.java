/*
 * Defines the numeric status codes that report a missing configuration or lookup value, one per
 * item such as carrier, operator, shortcode, queue, credential, server address, session,
 * application, keyword or MMSC entry.
 */
package valrivik;

public class VALRIVIKConstants {
	/**
	 * Codes run consecutively from 501 to 529 with no gaps or duplicates, so a new code should
	 * take 530 to keep each value distinct.
	 */
	public static final int CARRIER_NOT_FOUND = 501;
	public static final int OPERATOR_NOT_FOUND = 502;
	public static final int SHORTCODE_NOT_FOUND = 503;
	public static final int PULLQ_NOT_FOUND = 504;
	public static final int PUSHQ_NOT_FOUND = 505;
	public static final int PROTOCOL_NOT_FOUND = 506;
	public static final int USERNAME_NOT_FOUND = 507;
	public static final int PASSWORD_NOT_FOUND = 508;
	public static final int MTURL_NOT_FOUND = 509;
	public static final int SERVERPORT_NOT_FOUND = 510;
	public static final int SERVERIP_NOT_FOUND = 511;
	public static final int SYSTEMID_NOT_FOUND = 512;
	
	public static final int ACCOUNTNAME_NOT_FOUND = 513;
	public static final int SYSTEMTYPE_NOT_FOUND = 514;
	public static final int ESME_NOT_FOUND = 515;
	public static final int SESSION_NOT_FOUND = 516;
	public static final int MCC_NOT_FOUND = 517;
	public static final int MNC_NOT_FOUND = 518;
	public static final int CIRCLE_NOT_FOUND = 519;
	public static final int SERVICE_NOT_FOUND = 520;
	
	public static final int APPNAME_NOT_FOUND = 521;
	public static final int APPID_NOT_FOUND = 522;
	public static final int CONTACTMAIL_NOT_FOUND = 523;
	public static final int CONTACTNO_NOT_FOUND = 524;
	public static final int KEYWORDID_NOT_FOUND = 525;
	public static final int KEYWORDVALUE_NOT_FOUND = 526;
	
	/**
	 * The three MMSC codes close the sequence at 527 to 529.
	 */
	public static final int MMSCURL_NOT_FOUND = 527;
	public static final int MMSCNAME_NOT_FOUND = 528;
	public static final int MMSCID_NOT_FOUND = 529;
}
