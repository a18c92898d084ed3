package messaging.app;

import java.util.ArrayList;
import java.util.Properties;

/** Stand-in for the messaging.app.ServiceManager class that this code uses. */
public class ServiceManager {
	public int addService(Service p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int addServiceAPI(Service p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int addServiceHandler(String p0, String p1) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int addUpdateServiceSenderList(int p0, int p1, String p2) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static ServiceManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int deleteService(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int deleteServiceHandler(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceHandlerDetails() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String[] getServiceHandlers() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String[] getServiceIDs(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public ArrayList getServiceIDsList(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String[] getServiceIds() {
		throw new UnsupportedOperationException("issue 6");
	}

	public ArrayList getServiceList(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceName(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public Service getServiceObj(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public Object getServiceObj(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String[] getServices(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public Service[] getServicesList(String p0, String p1, String p2, int p3) {
		throw new UnsupportedOperationException("issue 6");
	}

	public int updateService(Service p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void updateServiceChargeUrl(String p0, String p1) {
		throw new UnsupportedOperationException("issue 6");
	}
}
