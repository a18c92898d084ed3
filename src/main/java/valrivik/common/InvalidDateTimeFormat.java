package valrivik.common;

/**
 * This exception signals an invalid date time input
 */

public class InvalidDateTimeFormat extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Every instance reports status 1236, and its description appends the action name after a
	 * comma.
	 */
	private int statusCode = 1236;
	private String description = "Given input date time is invalid";
	private String actionName;
		
	public InvalidDateTimeFormat(String actionName) {
		super(actionName);
		this.actionName = actionName;
		this.description = this.description +", "+actionName;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public String getDescription() {
		return description;
	}
}
