package messaging.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the framework's message splitter. Text outside the GSM 03.38 alphabet is Unicode;
 * a Unicode message becomes UCS-2 (hex, data coding 8) and, like a text message longer than the
 * caller's maximum, is split into parts that each carry a concatenation header
 * (050003, reference, total, part number, in hex) as their UDH.
 */
public class MessageHandler {
	static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
			+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà\f^{}\\[~]|€";
	static int m_nReference = 0;

	public static MessageHandler createInstance(Properties props) {
		return new MessageHandler();
	}

	public boolean isTextUnicode(String strText) {
		for (int i = 0; strText != null && i < strText.length(); i++) {
			if (GSM.indexOf(strText.charAt(i)) == -1)
				return true;
		}
		return false;
	}

	/** One UCS-2 message of up to 70 characters, or parts of 67 characters each. */
	public SubmitMessage[] getUnicodeMessages(SubmitMessage msg) {
		return split(msg, 70, 67, true);
	}

	/** The message itself when it has up to nMax characters, else parts of nMax - 7 characters. */
	public SubmitMessage[] getConcatenatedTextMessages(SubmitMessage msg, int nMax) {
		return split(msg, nMax, nMax - 7, false);
	}

	SubmitMessage[] split(SubmitMessage msg, int nMax, int nPart, boolean bUnicode) {
		String strText = msg.getShortMessage().getMessage();
		ArrayList<String> lstParts = new ArrayList<String>();
		if (strText.length() <= nMax) {
			lstParts.add(strText);
		} else {
			for (int nPos = 0; nPos < strText.length();) {
				int nEnd = Math.min(nPos + nPart, strText.length());
				if (nEnd < strText.length() && Character.isHighSurrogate(strText.charAt(nEnd - 1)))
					nEnd--;
				lstParts.add(strText.substring(nPos, nEnd));
				nPos = nEnd;
			}
		}
		int nRef;
		synchronized (MessageHandler.class) {
			nRef = m_nReference = (m_nReference + 1) % 256;
		}
		SubmitMessage[] parts = new SubmitMessage[lstParts.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = msg.createCopy();
			ShortMessage sms = parts[i].getShortMessage();
			String strPart = lstParts.get(i);
			if (bUnicode) {
				sms.setDCS(8);
				strPart = hex(strPart.getBytes(StandardCharsets.UTF_16BE));
			}
			if (parts.length == 1)
				sms.setMessage(strPart);
			else
				sms.setMessage(String.format("050003%02X%02X%02X", nRef, parts.length, i + 1), strPart);
		}
		return parts;
	}

	static String hex(byte[] bytes) {
		StringBuilder buf = new StringBuilder();
		for (byte b : bytes)
			buf.append(String.format("%02X", b));
		return buf.toString();
	}
}
