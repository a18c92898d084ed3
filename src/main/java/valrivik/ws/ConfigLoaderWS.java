/*
 * Loads the gateway properties once and sets up the database connection pool from them. It then
 * hands the same Properties object to the other web-service wrappers, which call getInstance
 * before building their managers.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.DBConnector;

import valrivik.common.VALRIVIKUtil;

public class ConfigLoaderWS {

    private static ConfigLoaderWS m_ConfigLoaderWS = null;
    private static Properties m_props = null;

    public static synchronized ConfigLoaderWS getInstance() {

        {
            if (m_ConfigLoaderWS == null) {
                // The instance is assigned before loading, so each failure path below must reset
                // it to null. Otherwise a later call would return it without a pool or properties.
                m_ConfigLoaderWS = new ConfigLoaderWS();

                // properties file path
                String strPropsFilePath = System.getProperty("gateway.home", "d:/gateway.properties");

                // load properties
                m_props = VALRIVIKUtil.loadConfigSet(strPropsFilePath);

                try {
                    // create DB connection pooling
                    DBConnector.createDataSource(null, m_props);
                } catch (Exception e) {
                    System.out.println("failed to Initialize DBConnection pooling. Ex : " + e.getMessage());
                    m_ConfigLoaderWS = null;
                    return null;
                }

                if (m_props == null) {
                    System.out.println("ConfigLoaderWS : getInstance() : loadConfigSet return NULL");
                    m_ConfigLoaderWS = null;
                    return null;
                }
            }
        }
        return m_ConfigLoaderWS;
    }

    public String getConfigParamVal(String strParamName) {
        if (strParamName != null && strParamName.length() > 0) {
            // Reads m_props, which stays null until getInstance has loaded it.
            return m_props.getProperty(strParamName);
        }
        return null;
    }

    public Properties getProperties() {
        return m_props;
    }

}
