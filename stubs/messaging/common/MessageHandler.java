package messaging.common;

import java.util.Properties;

/** Stand-in for the messaging.common.MessageHandler class that this code uses. */
public class MessageHandler {
	public static MessageHandler createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public SubmitMessage[] getConcatenatedTextMessages(SubmitMessage p0, int p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public SubmitMessage[] getUnicodeMessages(SubmitMessage p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean isTextUnicode(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}
}
