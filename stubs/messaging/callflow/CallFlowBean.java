package messaging.callflow;

/** Stand-in for the messaging.callflow.CallFlowBean class that this code uses. */
public class CallFlowBean {
}
