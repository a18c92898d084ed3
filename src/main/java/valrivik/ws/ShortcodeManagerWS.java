/*
 * Web-service front for ShortcodeManager, backed by a single shared manager that getInstance must
 * create first. Write calls parse shortcode XML with the static ShortcodeManager.getShortcode and
 * forward exactly one ShortcodeInfo, or return 100. Reads either wrap toXML output in an
 * <xml><shortcodes> envelope or build response documents themselves. The is-dedicated,
 * is-available and spoof checks turn the manager's int result into an ISO-8859-1 <responses>
 * document through APIUtil. Unknown result codes are answered with a separate failure document
 * carrying 1002.
 */
package valrivik.ws;

import java.util.ArrayList;
import java.util.Properties;

import messaging.APIUtil;

import valrivik.esme.ShortcodeInfo;
import valrivik.esme.ShortcodeManager;

public class ShortcodeManagerWS {
    /**
     * This manager is assigned only in getInstance; each method except getInfo calls it.
     */
    static ShortcodeManager m_Manager = null;
    static ShortcodeManagerWS m_objWS = null;

    private ShortcodeManagerWS() {
    }
    /**
     * Returns null when properties are missing or when creating the manager fails; an exception
     * is discarded.
     */
    public static synchronized ShortcodeManagerWS getInstance() {
        
        if (m_objWS==null) {
            try {
                Properties props = ConfigLoaderWS.getInstance().getProperties();
                if (props==null)
                    return null;
                m_Manager = ShortcodeManager.createInstance(props);
                if (m_Manager==null)
                    return null;
                m_objWS = new ShortcodeManagerWS();
                return m_objWS;
            } catch(Exception e) {
            }
            return null;
        }
        return m_objWS;
    }

    public String getShortcodesInfo(int nOper, String strShortcode,int nChannel,int nMaxRecords) {
        // The four filters go to the manager as given. A null or empty result gives null rather
        // than an empty element.
        ShortcodeInfo scodes[] = m_Manager.getShortcodesInfo(nOper,strShortcode,nChannel,nMaxRecords);
        if(scodes!=null && scodes.length>0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < scodes.length; i++) {
                buf.append(scodes[i].toXML());
            }
            return "<xml><shortcodes>\r\n"+buf.toString()+"</shortcodes></xml>";
        }
        return null;
    }

    public String getShortcodeInfo(String strShortcode,String strChannel,String strOper) {
        // This read always serialises the one record the manager returns; it has no empty-result
        // branch.
        ShortcodeInfo scode = m_Manager.getShortcodeInfo(strShortcode,strChannel,strOper);
        StringBuffer buf = new StringBuffer();
        buf.append(scode.toXML());
        return "<xml><shortcodes>\r\n"+buf.toString()+"</shortcodes></xml>";
    }

    public int addShortcodeInfo(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;

        // Only a document that parses to a single shortcode is added; zero or several give 100.
        ShortcodeInfo objScode[] = ShortcodeManager.getShortcode(strXML);
        if(objScode!=null&&objScode.length==1) {
            return m_Manager.addShortcodeInfo(objScode[0]);
        }
        return 100;
    }

    public int updateShortcodeInfo(String strXML) {
        if((strXML==null) || (strXML!=null && strXML.length()<=0))
            return 100;

        ShortcodeInfo objScode[] = ShortcodeManager.getShortcode(strXML);
        if(objScode!=null&&objScode.length==1) {
            return m_Manager.updateShortcodeInfo(objScode[0]);
        }
        return 100;
    }

    public int deleteShortcodeInfo(String strChannel,String strOperator,String strShortcode) {
        // Only the shortcode is required. The channel and operator strings are forwarded even when
        // null or empty.
        if((strShortcode==null) || (strShortcode!=null && strShortcode.length()<=0))
            return 100;

        return m_Manager.deleteShortcodeInfo(strChannel, strOperator,strShortcode);
    }

    public String[] getShortcodes() {
        return m_Manager.getShortcodes();
    }
    public ShortcodeInfo[] getInfo(String statusXML){
        // The XML goes straight to the parser without the blank check that add and update make,
        // and the manager instance is not used.
        return ShortcodeManager.getShortcode(statusXML);
    }

    public String[] getShortcode() {
        return m_Manager.getShortcode();
    }

    public String[] getShortcodesOnly() {
        return m_Manager.getShortcodesOnly();
    }

    public ArrayList getShortcodesList() {
        return m_Manager.getShortcodesList();
    }

    public String isShortcodeDedicated(int operID,int channel,String shortcode){
        // The header and the opening <responses> tag are written before the result is known. On
        // the failure branch this buffer is discarded.
        StringBuffer sb= new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
        int iResult=m_Manager.isShortcodeDedicated(operID, channel, shortcode);

        // Result 0 maps to "Shared" and 1 to "Dedicated". For example, a result of 1 gives the
        // header, one response entry with code 1 and text "Dedicated", then </responses>. Any
        // other value, such as -1, returns a standalone failure document with 1002.
        if(iResult==0)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Shared");
        }
        else if(iResult==1)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Dedicated");
        }
        else
        {
            return APIUtil.getFailResponseXMLString(1002, "Shortcode not exist");
        }
        sb.append("</responses>");
        return sb.toString();
    }

    public String isShortcodeAvailable(int operID,int channel,String shortcode){
        StringBuffer sb= new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
        int iResult=m_Manager.isShortcodeAvailable(operID, channel, shortcode);

        // Results 0, 1 and 2 each become a response entry with that code and a fixed label. Any
        // other value skips the buffer and returns a failure document with 1002.
        if(iResult==0)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Free");
        }
        else if(iResult==1)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Avilable");
        }
        else if(iResult==2)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Not Avilable");
        }
        else
        {
            return APIUtil.getFailResponseXMLString(1002, "Shortcode not exist");
        }
        sb.append("</responses>");
        return sb.toString();
    }

    public String isSpoofAvailable(int operID,int channel,String shortcode){
        StringBuffer sb= new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>");
        int iResult=m_Manager.isSpoofAvailable(operID, channel, shortcode);

        // The codes map to labels exactly as in isShortcodeAvailable; only the failure text
        // differs.
        if(iResult==0)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Free");
        }
        else if(iResult==1)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Avilable");
        }
        else if(iResult==2)
        {
            APIUtil.getResponseXMLString(sb, iResult, "Not Avilable");
        }
        else
        {
            return APIUtil.getFailResponseXMLString(1002, "Spoof not exist");
        }
        sb.append("</responses>");
        return sb.toString();
    }

    public String getSharedShortcodes(int nChannel, String strType){

        ShortcodeInfo[] scodes = m_Manager.getSharedShortcodes(nChannel, strType);
        // This call always returns a document, even when the manager gives null or no records; in
        // that case the shortcodes element is empty.
        StringBuffer buf = new StringBuffer();
        buf.append("<xml>\r\n");
        buf.append("<shortcodes>\r\n");
        if(scodes!=null && scodes.length>0) {
            for (int i = 0; i < scodes.length; i++) {
                // Only the shortcode value is written, after a line break inside each <shortcode>
                // element. No line break follows the closing tag here, unlike the dedicated list.
                buf.append("<shortcode>\r\n");
                buf.append(scodes[i].getShortCode());
                buf.append("</shortcode>");
            }
        }

        buf.append("</shortcodes>\r\n");
        buf.append("</xml>\r\n");
        return buf.toString();
    }

    public String getDedicatedShortcodes(int nChannel, String strType){

        ShortcodeInfo[] scodes = m_Manager.getDedicatedShortcodes(nChannel, strType);
        // The dedicated list has the same layout as the shared one, except that each closing
        // </shortcode> tag ends with a line break.
        StringBuffer buf = new StringBuffer();
        buf.append("<xml>\r\n");
        buf.append("<shortcodes>\r\n");
        if(scodes!=null && scodes.length>0) {
            for (int i = 0; i < scodes.length; i++) {
                buf.append("<shortcode>\r\n");
                buf.append(scodes[i].getShortCode());
                buf.append("</shortcode>\r\n");
            }
        }
        buf.append("</shortcodes>\r\n");
        buf.append("</xml>\r\n");
        return buf.toString();
    }
}
