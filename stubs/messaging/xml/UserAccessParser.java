package messaging.xml;

import java.util.ArrayList;
import java.util.Hashtable;

import messaging.common.XMLUtil;
import messaging.manager.UserAcess;

/** Stand-in for the framework's reader of the user-access elements that UserAcess writes. */
public class UserAccessParser {
	public UserAccessParser() {
	}

	/** Null when there is no XML or it does not parse. */
	public UserAcess[] getUserAccess(String strXML) {
		if (strXML == null || strXML.length() == 0)
			return null;
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "user-access");
		if (list == null)
			return null;
		UserAcess[] accs = new UserAcess[list.size()];
		for (int i = 0; i < accs.length; i++)
			accs[i] = new UserAcess(list.get(i));
		return accs;
	}
}
