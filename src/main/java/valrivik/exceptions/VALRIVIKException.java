package valrivik.exceptions;

public class VALRIVIKException extends Exception 
{
	/**
	 * Numeric code stored next to the message; it stays 0 unless the constructor sets it, and
	 * toString prints both.
	 */
	int m_nCode = 0;
	public VALRIVIKException(int nCode, String strMsg)
	{
		super(strMsg);
		m_nCode = nCode;
	}
	public int getCode()
	{
		return m_nCode;
	}
    public String toString()
    {
    	return "VALRIVIKException: Code : "+m_nCode + " Message : "+getMessage();
    }
}
