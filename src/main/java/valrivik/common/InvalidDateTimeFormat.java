package valrivik.common;

/**
 * This exception signals an invalid date time input
 */

public class InvalidDateTimeFormat extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Every instance reports status 1236, and its description appends the rejected input after a
	 * comma.
	 */
	private int statusCode = 1236;
	private String description = "Given input date time is invalid";
	private String dateTimeInput;
		
	public InvalidDateTimeFormat(String dateTimeInput) {
		super(dateTimeInput);
		this.dateTimeInput = dateTimeInput;
		this.description = this.description +", "+dateTimeInput;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public String getDescription() {
		return description;
	}
}
