package messaging.common;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import messaging.ftp.FTPInfo;
import messaging.manager.ConfigForm;
import messaging.manager.Configset;
import messaging.smpp.SMPPAccountsForm;
import messaging.smpp.SMPPServerForm;
import messaging.uscid.USCIDCampInfo;
import usrmgmt.PwdPolicyInfo;

/**
 * Stand-in for the framework's XML reader: the admin documents (config sets, SMPP accounts and
 * servers, FTP accounts, USCID campaign codes, password policy), each item read back from what
 * its toXML writes, and a plain path table of any document.
 */
public class XMLUtil {
	/** Parses with the SAX driver the project uses, external entities off; false when it fails. */
	public static boolean parse(InputSource src, DefaultHandler hdlr) {
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader(System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser"));
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(hdlr);
			reader.parse(src);
			return true;
		} catch (Exception ex) {
			System.out.println("XMLUtil: XML not parsed : " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Each element named strItem (in any case) as a table of the trimmed text of the elements
	 * inside it by their names, in document order; null when the XML does not parse.
	 */
	public static ArrayList<Hashtable<String, String>> getItems(String strXML, final String strItem) {
		final ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
		DefaultHandler hdlr = new DefaultHandler() {
			Hashtable<String, String> m_Item = null;
			StringBuffer m_Text = new StringBuffer();

			public void startElement(String uri, String local, String qName, Attributes attrs) {
				if (qName.equalsIgnoreCase(strItem))
					list.add(m_Item = new Hashtable<String, String>());
				m_Text.setLength(0);
			}

			public void characters(char[] ch, int nStart, int nLength) {
				m_Text.append(ch, nStart, nLength);
			}

			public void endElement(String uri, String local, String qName) {
				if (qName.equalsIgnoreCase(strItem))
					m_Item = null;
				else if (m_Item != null)
					m_Item.put(qName, m_Text.toString().trim());
				m_Text.setLength(0);
			}
		};
		return parse(new InputSource(new StringReader(strXML)), hdlr) ? list : null;
	}

	/** The text of every element by its path from the root, e.g. "/xml/sms/ud"; null when the XML does not parse. */
	public static Hashtable getXML(ByteArrayInputStream in) {
		final Hashtable<String, String> table = new Hashtable<String, String>();
		DefaultHandler hdlr = new DefaultHandler() {
			Stack<String> m_Path = new Stack<String>();
			StringBuffer m_Text = new StringBuffer();

			public void startElement(String uri, String local, String qName, Attributes attrs) {
				m_Path.push((m_Path.isEmpty() ? "" : m_Path.peek()) + "/" + qName);
				m_Text.setLength(0);
			}

			public void characters(char[] ch, int nStart, int nLength) {
				m_Text.append(ch, nStart, nLength);
			}

			public void endElement(String uri, String local, String qName) {
				table.put(m_Path.pop(), m_Text.toString());
				m_Text.setLength(0);
			}
		};
		return parse(new InputSource(in), hdlr) ? table : null;
	}

	public static ConfigForm[] getConfigParms(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "config-set");
		if (list == null)
			return null;
		ConfigForm[] forms = new ConfigForm[list.size()];
		for (int i = 0; i < forms.length; i++)
			forms[i] = new ConfigForm(list.get(i));
		return forms;
	}

	public static Configset[] getConfigset(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "config-set");
		if (list == null)
			return null;
		Configset[] sets = new Configset[list.size()];
		for (int i = 0; i < sets.length; i++)
			sets[i] = new Configset(list.get(i));
		return sets;
	}

	/** The first pwd-policy element; null when there is none. */
	public static PwdPolicyInfo getPwdPolicyInfo(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "pwd-policy");
		if (list == null || list.size() == 0)
			return null;
		return new PwdPolicyInfo(list.get(0));
	}

	public static SMPPAccountsForm[] getSMPPAccounts(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "smpp-account");
		if (list == null)
			return null;
		SMPPAccountsForm[] forms = new SMPPAccountsForm[list.size()];
		for (int i = 0; i < forms.length; i++)
			forms[i] = new SMPPAccountsForm(list.get(i));
		return forms;
	}

	public static SMPPServerForm[] getSMPPServers(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "smpp-server");
		if (list == null)
			return null;
		SMPPServerForm[] forms = new SMPPServerForm[list.size()];
		for (int i = 0; i < forms.length; i++)
			forms[i] = new SMPPServerForm(list.get(i));
		return forms;
	}

	public static FTPInfo[] parseFTPAccounts(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "ftp-account");
		if (list == null)
			return null;
		FTPInfo[] infos = new FTPInfo[list.size()];
		for (int i = 0; i < infos.length; i++)
			infos[i] = new FTPInfo(list.get(i));
		return infos;
	}

	public static USCIDCampInfo[] parseUSCIDCampAccount(String strXML) {
		ArrayList<Hashtable<String, String>> list = getItems(strXML, "uscid-campcode");
		if (list == null)
			return null;
		USCIDCampInfo[] infos = new USCIDCampInfo[list.size()];
		for (int i = 0; i < infos.length; i++)
			infos[i] = new USCIDCampInfo(list.get(i));
		return infos;
	}
}
