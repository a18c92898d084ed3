package messaging.callflow;

import java.util.ArrayList;
import java.util.Properties;

/** Stand-in for the messaging.callflow.CallFlowManager class that this code uses. */
public class CallFlowManager {
	public int addFlowDetails(CallFlowBean p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static CallFlowManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteFlowDetails(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public CallFlowBean getFlow(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public ArrayList<CallFlowBean> getFlows(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateFlowDetails(CallFlowBean p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
