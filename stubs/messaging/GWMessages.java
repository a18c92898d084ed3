package messaging;

/**
 * Stand-in for the framework's table of result-code texts: the text of each code the gateway's
 * managers return.
 */
public class GWMessages {
	static final Object[][] MESSAGES = {
		{ 0, "Success" }, { 100, "Invalid input" }, { 101, "Invalid protocol" }, { 102, "Invalid protocol data" },
		{ 104, "Invalid ESME details" }, { 107, "ESME does not exist" }, { 108, "ESME disabled" }, { 109, "Invalid ESME id" },
		{ 200, "Operation failed" }, { 202, "No handler" }, { 204, "Not allowed in the current state" }, { 206, "Queue failure" },
		{ 303, "No route found" }, { 305, "Keyword already exists" }, { 308, "Alias already exists" }, { 309, "Alias available" },
		{ 312, "USSD router already exists" }, { 314, "Invalid number" }, { 315, "Missing user details" },
		{ 323, "Handler already exists" }, { 325, "Service already exists" }, { 334, "Shortcode already exists" },
		{ 335, "Service mapping already exists" }, { 336, "Shortcode does not exist" }, { 338, "Shortcode has keywords" },
		{ 339, "Rules process already exists" }, { 408, "JBPM routing already exists" }, { 1000, "Success" },
		{ 1001, "Invalid request" }, { 1002, "Operation failed" }, { 1003, "Correlator and service already exist" } };

	public static String getMessage(int nCode) {
		for (Object[] message : MESSAGES)
			if ((Integer) message[0] == nCode)
				return (String) message[1];
		return "Unknown error " + nCode;
	}
}
