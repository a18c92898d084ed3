/*
 * Gives web-service callers one shared ConfigManager, built from the ConfigLoaderWS properties on
 * the first getInstance call. Writes take XML that must parse through XMLUtil into exactly one
 * ConfigForm. Deletes need both a parameter name and a module name. Otherwise 100 is returned
 * without reaching the manager. Reads join each ConfigForm's own XML inside one config-sets root,
 * or give null when nothing matches.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.XMLUtil;
import messaging.manager.ConfigForm;
import messaging.manager.ConfigManager;

public class ConfigWS {

    static ConfigManager m_Manager = null;
    static ConfigWS m_objWS = null;

    private ConfigWS() {
    }

    /**
     * Any exception is swallowed and gives null, including the one thrown when ConfigLoaderWS
     * returns null. m_objWS stays null, so a later call tries again.
     */
    public static synchronized ConfigWS getInstance() {
        {
            if (m_objWS == null) {
                try {
                    Properties props = ConfigLoaderWS.getInstance().getProperties();
                    if (props == null) {
                        return null;
                    }
                    /** Initialize required manager */
                    m_Manager = ConfigManager.createInstance(props);
                    m_objWS = new ConfigWS();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return m_objWS;
    }

    public int deleteConfigset(String strParamName, String strModuleName) {
        if (strParamName != null && strParamName.length() > 0 && strModuleName != null && strModuleName.length() > 0) {
            return m_Manager.deleteConfigset(strParamName, strModuleName);
        }
        return 100;
    }

    public int addConfigset(String strXML) {
        if (strXML != null && strXML.length() > 0) {
            ConfigForm[] list = XMLUtil.getConfigParms(strXML);

            if (list != null && list.length == 1) {
                return m_Manager.addConfigset(list[0]);
            }
        }

        return 100;
    }

    public int updateConfigSet(String strXML) {
        if (strXML != null && strXML.length() > 0) {
            ConfigForm[] list = XMLUtil.getConfigParms(strXML);
            if (list != null && list.length == 1) {
                return m_Manager.updateConfigset(list[0]);
            }
        }

        return 100;

    }

    public String getConfigsetXML(String strModule, String strParam, int nMaxRecords) {
        ConfigForm[] set = m_Manager.getConfigsetList(strModule, strParam, nMaxRecords);

        if (set != null && set.length > 0) {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < set.length; ++i) {
                buf.append(set[i].toXML());
            }
            // For two forms the result is "<xml><config-sets>" + first + second +
            // "</config-sets></xml>", with no line break after the opening tags.
            return ("<xml><config-sets>" + buf.toString() + "</config-sets></xml>");
        }

        return null;
    }
}
