/*
 * Serves service-mapping records as web-service calls through one shared ServiceMappingManager,
 * which getInstance creates from ConfigLoaderWS properties. The static
 * ServiceMappingManager.getServiceMapping parses incoming XML into ServiceMappingInfo records. Add
 * and update forward a record only when exactly one is parsed. Reads serialise records with toXML
 * inside <xml><service-mappings> followed by a line break.
 */
package valrivik.ws;

import java.util.Properties;

import valrivik.esme.ServiceMappingInfo;
import valrivik.esme.ServiceMappingManager;

/**
 * Service mapping Web Service Handler class
 * Handles all web requests and delegate to Manager
*/

public class ServiceMappingWS {
    /**
     * This static manager is set only by getInstance and is read by every instance method except
     * getServiceMapping.
     */
    static ServiceMappingManager m_Manager = null;
    static ServiceMappingWS m_objWS = null;

    private ServiceMappingWS() {
    }
    /**
     * Returns null when properties are missing or when creating the manager fails; an exception
     * is discarded.
     */
    public static synchronized ServiceMappingWS getInstance() {
        
        if (m_objWS==null) {
            try {
                Properties props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
                m_Manager = ServiceMappingManager.createInstance(props);
                if (m_Manager==null)
                    return null;
                m_objWS = new ServiceMappingWS();
                return m_objWS;
            } catch(Exception e) {
            }
            return null;
        }
        return m_objWS;
    }

    /**
     * Filters with the condition string as the manager interprets it. A null or empty result gives
     * null.
     */
    public String getServiceMappingsInfo(String strCnd) {
        ServiceMappingInfo mappings[] = m_Manager.getServiceMappingsInfo(strCnd);
        if(mappings!=null && mappings.length>0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mappings.length; i++) {
                buf.append(mappings[i].toXML());
            }
            return "<xml><service-mappings>\r\n"+buf.toString()+"</service-mappings></xml>";
        }
        return null;
    }

    public String getServiceMappingInfo(String strService,int nChannel) {
        // The single-record read always wraps exactly one mapping; it has no branch for an empty
        // result like the list read does.
        ServiceMappingInfo mapping = m_Manager.getServiceMappingInfo(strService,nChannel);
        StringBuffer buf = new StringBuffer();
        buf.append(mapping.toXML());
        return "<xml><service-mappings>\r\n"+buf.toString()+"</service-mappings></xml>";
    }

    public int addServiceMappingInfo(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;

        // Parsing goes through the manager's static method, so it works before any manager state
        // is touched. Exactly one parsed record is required; otherwise the call gives 100.
        ServiceMappingInfo objMapping[] = ServiceMappingManager.getServiceMapping(strXML);
        if(objMapping!=null&&objMapping.length==1) {
            return m_Manager.addServiceMappingInfo(objMapping[0]);
        }
        return 100;
    }

    public int updateServiceMappingInfo(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;

        ServiceMappingInfo objMapping[] = ServiceMappingManager.getServiceMapping(strXML);
        if(objMapping!=null&&objMapping.length==1) {
            return m_Manager.updateServiceMappingInfo(objMapping[0]);
        }
        return 100;
    }

    /**
     * The service and channel are forwarded unchecked, and the call returns the manager's result
     * as is.
     */
    public int deleteServiceMappingInfo(String strService,int nChannel) {
        return m_Manager.deleteServiceMappingInfo(strService,nChannel);
    }

    public ServiceMappingInfo[] getServiceMapping(String strXML) {
        // This method only parses: nothing is stored, and blank input gives null instead of the
        // 100 that the write calls return.
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return null;

        return ServiceMappingManager.getServiceMapping(strXML);
    }
}
