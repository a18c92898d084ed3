package messaging.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the framework's log4j wrapper. The log4j configuration file it is given is not
 * read: records go to the program's own output, tagged with the class they come from.
 */
public class Logger4j {
	String m_strName;

	public Logger4j(String strConfigXML, Class cls) {
		m_strName = cls.getSimpleName();
	}

	void write(String strLevel, String strMessage) {
		String strNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		System.out.println(strNow + " [" + m_strName + "] " + strLevel + " " + strMessage);
	}

	public void logDebug(String strMessage) {
		write("DEBUG", strMessage);
	}

	public void logError(String strMessage) {
		write("ERROR", strMessage);
	}
}
