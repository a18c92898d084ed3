package messaging.exception;

/** Stand-in for the framework's exception raised when an application cannot be reached. */
public class ApplicationException extends GWException {
	public ApplicationException(int nCode, String strMessage) {
		super(nCode, strMessage);
	}
}
