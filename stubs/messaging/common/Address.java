package messaging.common;

import java.io.Serializable;

/** Stand-in for the framework's SMS address: a number with its type of number (TON) and numbering plan (NPI). */
public class Address implements Serializable {
	String m_strAddress;
	int m_nTON;
	int m_nNPI;

	public Address(String strAddress) {
		this(strAddress, 0, 0);
	}

	public Address(String strAddress, int nTON, int nNPI) {
		m_strAddress = strAddress;
		m_nTON = nTON;
		m_nNPI = nNPI;
	}

	public Address createCopy() {
		return new Address(m_strAddress, m_nTON, m_nNPI);
	}

	public String getAddressValue() {
		return m_strAddress;
	}

	public int getTON() {
		return m_nTON;
	}

	public int getNPI() {
		return m_nNPI;
	}
}
