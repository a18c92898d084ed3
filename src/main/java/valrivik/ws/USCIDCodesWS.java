/*
 * Handles USCID campaign records in two parallel families, Camp2 and Camp3, through one shared
 * USCIDCampManager. getInstance creates that manager from ConfigLoaderWS properties and must
 * succeed first. Add and update parse XML with XMLUtil.parseUSCIDCampAccount and forward a single
 * USCIDCampInfo, or return 100. Deletes need a positive code. Reads wrap each record's toXML in a
 * bare <uscid-campcodes> element with no <xml> wrapper.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.uscid.USCIDCampInfo;
import messaging.uscid.USCIDCampManager;

/**
 * USCID Codes Web Service Handler class
 * Handles all requests and delegate to USCID Campaign Manager
 */
public class USCIDCodesWS {
    private static USCIDCampManager m_USCIDCampMgr = null;
    private static USCIDCodesWS m_USCIDMgrWS = null;
    /**
     * This field is assigned on every getInstance attempt, before the null check, and no other
     * method here reads it.
     */
    static Properties props = null;

    private USCIDCodesWS() {
    }
    // USCID Codes Web Service
    public static synchronized USCIDCodesWS getInstance() {
       
        // A null manager or null properties give null and leave the singleton unset, so the next
        // call retries. An exception is printed before null is returned.
        if (m_USCIDMgrWS==null) {
            try {
                props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
				
			   m_USCIDCampMgr = USCIDCampManager.createInstance(props);
                if(m_USCIDCampMgr==null) {
                    return null;
                }
                m_USCIDMgrWS = new USCIDCodesWS();
                return m_USCIDMgrWS;
            } catch(Exception e) {

                System.out.println("USCIDCodesWS : getInstance() : Ex : "+e.toString());
            }
            return null;
        }
        return m_USCIDMgrWS;
    }
    
    // Add new USCID Camp2 Info
    public int addUSCIDCamp2Info(String strUSCIDInfoXML){
        
        // Blank XML, and XML that does not parse to exactly one record, both fall through to 100.
        if((strUSCIDInfoXML!=null) && strUSCIDInfoXML.length()>0){
        
            USCIDCampInfo[] objUSCID =  XMLUtil.parseUSCIDCampAccount(strUSCIDInfoXML);
               
            if(objUSCID!=null&&objUSCID.length==1){
            
                return m_USCIDCampMgr.addUSCIDCamp2Info(objUSCID[0]);
            }
        
        }
    
        return 100;
    }
    
        // Update USCID Camp2 Info
    public int updateUSCIDCamp2Info(String strUSCIDInfoXML){
        
        if((strUSCIDInfoXML!=null) && strUSCIDInfoXML.length()>0){
        
            USCIDCampInfo[] objUSCID =  XMLUtil.parseUSCIDCampAccount(strUSCIDInfoXML);
               
            if(objUSCID!=null&&objUSCID.length==1){
                
                return m_USCIDCampMgr.updateUSCIDCamp2Info(objUSCID[0]);
                
            }
        
        }
    
        return 100;
    }
    
        // Get USCID Camp2 Info as XML for the given Operator ID and USCID
    public String getUSCIDCamp2Details(String strOpId, String uscId,int nMaxrc){
            
        USCIDCampInfo[] objUSCID  = null;
        StringBuffer buf = null;
        objUSCID = m_USCIDCampMgr.getUSCIDCam2List(strOpId,uscId,nMaxrc);
        // Only a null list gives null. An empty array still returns
        // "<uscid-campcodes></uscid-campcodes>".
        if(objUSCID!=null){
            buf = new StringBuffer();   
            
            for(int i=0;i<objUSCID.length;i++){
                    
                buf.append(objUSCID[i].toXML());
            }
            return  "<uscid-campcodes>"+buf.toString()+"</uscid-campcodes>";
        }
        return null;
    }

    public int deleteUSCIDCamp2Info(int nUSCIDCode, int nOperID){
        
        // Codes of zero or below give 100 without calling the manager; for example, a code of 0
        // returns 100. The operator ID is not checked.
        if( nUSCIDCode > 0 )
            return m_USCIDCampMgr.deleteUSCIDCamp2Info(nUSCIDCode, nOperID);
        return 100;
    }
    
    public String[] getCampStatusCode(){
        
        // The status codes come straight from the manager, unchanged.
        return m_USCIDCampMgr.getStatusCode();
    }
    
    public int addUSCIDCamp3Info(String strUSCIDInfoXML){
        
        // Camp3 adds follow the Camp2 rules exactly but call the manager's Camp3 method.
        if((strUSCIDInfoXML!=null) && strUSCIDInfoXML.length()>0){
        
            USCIDCampInfo[] objUSCID =  XMLUtil.parseUSCIDCampAccount(strUSCIDInfoXML);
               
            if(objUSCID!=null&&objUSCID.length==1){
            
                return m_USCIDCampMgr.addUSCIDCamp3Info(objUSCID[0]);
            }
        
        }
    
        return 100;
    }
    
    public int updateUSCIDCamp3Info(String strUSCIDInfoXML){
        
        // The same single-record rule as the other writes applies, forwarding to
        // updateUSCIDCamp3Info.
        if((strUSCIDInfoXML!=null) && strUSCIDInfoXML.length()>0){
        
            USCIDCampInfo[] objUSCID =  XMLUtil.parseUSCIDCampAccount(strUSCIDInfoXML);
               
            if(objUSCID!=null&&objUSCID.length==1){
                
                return m_USCIDCampMgr.updateUSCIDCamp3Info(objUSCID[0]);
            }
        
        }
    
        return 100;
    }
    
        // Get USCID Camp3 Info as XML for the given Operator ID and USCID
     public String getUSCIDCamp3Details(String strOpid, String uscId,int nMaxrc){
            
        USCIDCampInfo[] objUSCID  = null;
        StringBuffer buf = null;
        objUSCID = m_USCIDCampMgr.getUSCIDCamp3List(strOpid,uscId,nMaxrc);
        // As with Camp2, a null list gives null, while an empty list yields an empty
        // <uscid-campcodes> element.
        if(objUSCID!=null){
            buf = new StringBuffer();   
            
            for(int i=0;i<objUSCID.length;i++){
                    
                buf.append(objUSCID[i].toXML());
            }
            return  "<uscid-campcodes>"+buf.toString()+"</uscid-campcodes>";
        }
        return null;
    }
    
    public int deleteUSCIDCamp3Info(int nUSCIDCode, int nOperID){
        
        // Camp3 deletes apply the same positive-code requirement as Camp2 deletes.
        if( nUSCIDCode > 0 )
            return m_USCIDCampMgr.deleteUSCIDCamp3Info(nUSCIDCode, nOperID);
        return 100;
    }
}
