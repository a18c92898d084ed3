package messaging.common;

import java.util.Base64;

/** Stand-in for the framework's credential decoder: the settings hold credentials in Base64. */
public class EncryptionUtil {
	public static String decode(String strEncoded) {
		return new String(Base64.getDecoder().decode(strEncoded.trim()));
	}
}
