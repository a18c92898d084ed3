package messaging.manager;

/** Stand-in for the messaging.manager.UserProfile class that this code uses. */
public class UserProfile {
	public int getOperatorId() {
		throw new UnsupportedOperationException("issue 8");
	}
}
