package messaging.network;

import java.util.ArrayList;
import java.util.Properties;

/** Stand-in for the messaging.network.OperatorManager class that this code uses. */
public class OperatorManager {
	public int addOperatorInfo(Operator p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static OperatorManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int deleteOperatorInfo(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getOperatorIDs(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Operator getOperatorInfo(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Operator[] getOperatorInfoList(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getOperators(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Operator[] getOperatorsInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getOperatorsList(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateOperatorInfo(Operator p0) {
		throw new UnsupportedOperationException("issue 3");
	}
}
