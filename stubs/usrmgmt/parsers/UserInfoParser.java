package usrmgmt.parsers;

import java.util.ArrayList;
import java.util.Hashtable;

import messaging.common.XMLUtil;
import usrmgmt.UserInfo;

/** Stand-in for the framework's reader of the user elements of console user XML. */
public class UserInfoParser {
	public UserInfoParser() {
	}

	/** Null when the XML does not parse. */
	public UserInfo[] getUsersInfo(String strXML) {
		ArrayList<Hashtable<String, String>> list = XMLUtil.getItems(strXML, "user");
		if (list == null)
			return null;
		UserInfo[] users = new UserInfo[list.size()];
		for (int i = 0; i < users.length; i++)
			users[i] = new UserInfo(list.get(i));
		return users;
	}
}
