package valrivik.router;

import java.sql.ResultSet;

/** Stand-in for the valrivik.router.FlowBean class that this code uses. */
public class FlowBean {
	public FlowBean() {
	}

	public void setValues(ResultSet p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
