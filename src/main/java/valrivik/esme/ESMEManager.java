package valrivik.esme;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;
import valrivik.esme.LiveEsmeInfo;
import valrivik.exceptions.VALRIVIKException;

/** Stand-in for the valrivik.esme.ESMEManager class that this code uses. */
public class ESMEManager {
	public int addESMEHandler(String p0, String p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int addEsmeInfo(ESMEInfo p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static ESMEManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int deleteESME(int p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int deleteESMEHandler(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getESMEHandlerDetails() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getESMEHandlers() {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getESMEHandlersList() {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo getESMEInfo(int p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo getESMEInfo(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo[] getESMEInfo(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo[] getESMEInfo(String p0, int p1, ArrayList<String> p2) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo[] getESMEInfoList(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ESMEInfo[] getESMEInfoList(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Hashtable<String,String> getESMERouterList(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getESMEs(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getESMEs(String p0, String p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getEsmes(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public LiveEsmeInfo[] getLiveEsmes(String p0, int p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public LiveEsmeInfo[] getLiveEsmes(String p0, int p1, ArrayList p2) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getRouterNames() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getShortCodes(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateESME(ESMEInfo p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateESMEStatus(int p0, int p1) throws VALRIVIKException {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateProtocolDetails(int p0, IProtocolDetails p1) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateRouter(int p0, String p1) {
		throw new UnsupportedOperationException("issue 3");
	}
}
