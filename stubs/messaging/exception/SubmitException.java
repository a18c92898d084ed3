package messaging.exception;

/** Stand-in for the framework's exception raised when a submit to an ESME fails. */
public class SubmitException extends GWException {
	public SubmitException(int nCode, String strMessage) {
		super(nCode, strMessage);
	}
}
