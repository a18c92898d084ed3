/*
 * Exposes SMPP ESME account operations as web-service calls, backed by one shared
 * SMPPAccountsManager. Each call checks its string arguments, parses account XML into
 * SMPPAccountsForm records through XMLUtil, and hands the records to the manager. getInstance must
 * succeed before any other method is used, because every instance method reads the static manager
 * it creates. Write calls return the manager's int result, or 100 when the input is blank or does
 * not parse to exactly one account. Read calls join each form's toXML output inside an
 * <xml><smpp-accounts> envelope, or return null when the manager gives nothing.
 */
package valrivik.ws;

import java.util.Map;
import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.smpp.SMPPAccountsForm;
import messaging.smpp.SMPPAccountsManager;

/**
 * The ESME Accounts Web Service Handler class
 * Handles all web requests and delegate to Manager
*/

public class SMPPAccountsWS {
    /**
     * All callers share this manager; it is assigned only inside getInstance, just before the
     * singleton itself.
     */
    static SMPPAccountsManager m_Manager = null;
    static SMPPAccountsWS m_objWS = null;

    private SMPPAccountsWS() {
    }
    /**
     * Builds the manager from ConfigLoaderWS properties on first use. Missing properties, or an
     * exception (which is silently dropped), give null and leave the singleton unset, so a later
     * call tries again. The method is synchronized so that two threads do not create two managers.
     */
    public static synchronized SMPPAccountsWS getInstance() {
        
        if (m_objWS==null) {
            try {
                Properties props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
                m_Manager = SMPPAccountsManager.createInstance(props);
                m_objWS = new SMPPAccountsWS();
                return m_objWS;
            } catch(Exception e) {
            }
            return null;
        }
        return m_objWS;
    }

    public int deleteSMPPESMEAccount(String strESMEID,String strServerID) {
        // A null ID and an empty ID are both rejected here with 100, and the manager is never
        // called.
        if((strESMEID==null) || (strESMEID!=null && strESMEID.length()<=0))
            return 100;
        if((strServerID==null) || (strServerID!=null && strServerID.length()<=0))
            return 100;
        return m_Manager.deleteSMPPESMEAccount(strESMEID,strServerID);
    }

    public int addSMPPESMEAccount(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;
        SMPPAccountsForm list[] = XMLUtil.getSMPPAccounts(strXML);
        // A document that parses to zero accounts or to several is refused whole. For example, XML
        // that yields two forms gives 100, and not even the first form is added.
        if(list!=null && list.length==1) {
            return m_Manager.addSMPPESMEAccount(list[0]);
        }
        return 100;
    }

    public int updateSMPPESMEAccount(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;
        SMPPAccountsForm list[] = XMLUtil.getSMPPAccounts(strXML);
        if(list!=null && list.length==1) {
            return m_Manager.updateSMPPESMEAccount(list[0]);
        }
        return 100;
    }

    /**
     * When no accounts match, the method returns null rather than an empty envelope, so callers
     * must check for null.
     */
    public String getSMPPESMEAccountsXML(String strSrvcID,int nMaxRecords) {
        SMPPAccountsForm set[] = m_Manager.getSMPPESMEAccountsList(strSrvcID,nMaxRecords);
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-accounts>"+buf.toString()+"</smpp-accounts></xml>";
        }
        return null;
    }

    public String getSMPPCCList() {
        SMPPAccountsForm set[] = m_Manager.getSMPPCCList();
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-accounts>"+buf.toString()+"</smpp-accounts></xml>";
        }
        return null;
    }

    public String getSMPPESMEAccountXML(String strESME,String strServerId) {
        SMPPAccountsForm set[] = m_Manager.getSMPPESMEAccountList(strESME , strServerId);
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-accounts>"+buf.toString()+"</smpp-accounts></xml>";
        }
        return null;
    }

    public String getSMPPESMEAccount(String strESMEName,String strServerId) {
        SMPPAccountsForm set[] = m_Manager.getSMPPESMEAccount(strESMEName , strServerId);
        if(set!=null && set.length>0) {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<set.length; i++) {
                buf.append(set[i].toXML());
            }
            return "<xml><smpp-accounts>"+buf.toString()+"</smpp-accounts></xml>";
        }
        return null;
    }

    /**
     * These getters pass the manager's result straight through, including a null one.
     */
    public String[] getServerIds() {
        return m_Manager.getServerIds();
    }

    public String[] getInQList() {
        return m_Manager.getInQList();
    }

    public String[] getReportQList() {
        return m_Manager.getReportQList();
    }

    public Map getSMPPs() {
        return m_Manager.getSMPPs();
    }

}
