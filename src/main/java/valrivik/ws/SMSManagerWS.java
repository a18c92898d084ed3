/*
 * Web-service front for SMSManager that looks up received messages for a service and the delivery
 * status for an identifier. getInstance must first build the manager and run init with the
 * ConfigLoaderWS properties. When the manager returns null, each lookup replaces it with a
 * response built by APIUtil carrying code 1001 and "Retry Again", so callers always get a string.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.APIUtil;

import valrivik.esme.SMSManager;

public class SMSManagerWS {
    /**
     * Both fields are static, so all callers share one initialised manager once getInstance has
     * succeeded.
     */
    private static SMSManager m_Manager = null;
    private static SMSManagerWS m_MgrWS = null;

    private SMSManagerWS() {
    }

    /**
     * Creates the manager and initialises it with the loaded properties. A failed init, or any
     * exception, which is printed, gives null.
     */
    public static synchronized SMSManagerWS getInstance() {
        if (m_MgrWS==null) {
            try {
                Properties props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
                m_Manager = new SMSManager();
                if(m_Manager==null) {
                    return null;
                }
                // If init returns false, the singleton stays unset, and the next getInstance call
                // builds and initialises a fresh SMSManager.
                if(!m_Manager.init(props)) {
                    return null;
                }
                m_MgrWS = new SMSManagerWS();
                return m_MgrWS;
            } catch(Exception e) {
                System.out.println("SMSManagerWS : getInstance() : Ex : "+e.getMessage());
            }
            return null;
        }
        return m_MgrWS;
    }

    public String getReceivedSMS(String serviceId) {
        String result=null;
        result= m_Manager.getReceivedSMS(serviceId);

        // A null from the manager becomes a retry response rather than being passed on as null.
        if(result==null)
        {
            StringBuffer sb= new StringBuffer();
            APIUtil.getResponseXMLString(sb, 1001, "Retry Again");
            return sb.toString();
        }

        return result;
    }

    public String getDeliveryStatus(String identifier) {
        String result=null;
        result= m_Manager.getDeliveryStatus(identifier);

        // This uses the same null-to-retry substitution as getReceivedSMS, with the same code
        // 1001.
        if(result==null)
        {
            StringBuffer sb= new StringBuffer();
            APIUtil.getResponseXMLString(sb, 1001, "Retry Again");
            return sb.toString();
        }

        return result;
    }

}
