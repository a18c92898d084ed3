/*
 * Exposes SMPP server configuration and control as web-service calls, backed by one shared
 * SMPPServerManager. getInstance creates that manager from ConfigLoaderWS properties and must
 * succeed before any instance method runs. Add and update parse server XML through XMLUtil and
 * accept exactly one SMPPServerForm; anything else gives 100. Read calls wrap each form's toXML
 * inside <xml><smpp-servers>, or return null when nothing comes back.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.smpp.SMPPServerForm;
import messaging.smpp.SMPPServerManager;

/**
 * SMPP Server Web Service Handler class
 * Handles all web requests and delegate to Manager
 */

public class SMPPServerWS {
    static SMPPServerManager m_Manager = null;
    static SMPPServerWS m_objWS = null;

    private SMPPServerWS() {
    }
    /**
     * This follows the same lazy setup as the other handlers. Null properties or a swallowed
     * exception give null and leave the singleton unset, so the next call retries.
     */
    public static synchronized SMPPServerWS getInstance() {
        
        if (m_objWS==null) {
            try {
                Properties props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
                m_Manager = SMPPServerManager.createInstance(props);
                m_objWS = new SMPPServerWS();
                return m_objWS;
            } catch(Exception e) {
            }
            return null;
        }
        return m_objWS;
    }
    /**
     * Unlike add and update, this call passes the IDs to the manager without checking them.
     */
    public int deleteSMPPServer(String strServerID,String strInstanceID) {
        return m_Manager.deleteSMPPServer(strServerID,strInstanceID);
    }

    public int addSMPPServer(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;
        SMPPServerForm list[] = XMLUtil.getSMPPServers(strXML);
        // Only a document holding a single server is forwarded; a document with zero servers or
        // with several gives 100.
        if(list!=null && list.length==1) {
            return m_Manager.addSMPPServer(list[0]);
        }
        return 100;
    }

    public int updateSMPPServer(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;
        SMPPServerForm list[] = XMLUtil.getSMPPServers(strXML);
        if(list!=null && list.length==1) {
            return m_Manager.updateSMPPServer(list[0]);
        }
        return 100;
    }

    /**
     * When the manager returns a null or empty list, the caller receives null rather than an empty
     * <smpp-servers> element.
     */
    public String getSMPPServersXML(int nMaxRecords) {
        SMPPServerForm set[] = m_Manager.getSMPPServersList(nMaxRecords);
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-servers>"+buf.toString()+"</smpp-servers></xml>";
        }
        return null;
    }

    public String getSMPPServer(String strServerID,String strInstanceID) {
        SMPPServerForm set[] = m_Manager.getSMPPServer(strServerID,strInstanceID);
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-servers>"+buf.toString()+"</smpp-servers></xml>";
        }
        return null;
    }

    /**
     * The flag is passed through unchanged. The method returns nothing, so the caller gets no
     * result from the manager.
     */
    public void startStopServer(String strServerID, String strInstanceID, boolean bStart){
        m_Manager.startStopServer(strServerID, strInstanceID, bStart);
    }
}
