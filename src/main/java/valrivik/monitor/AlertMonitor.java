package valrivik.monitor;

import java.util.Properties;

import messaging.alerts.AlertManager;
import messaging.common.DBConnector;

import valrivik.common.VALRIVIKUtil;

/**
 * Runs one AlertManager for the life of the process. main exits with status 1 on a missing
 * argument, a failed property load or a failed manager init, but only returns when the data source
 * cannot be created.
 */
public class AlertMonitor {
    static AlertManager m_Manager = null;
    
    /** This is the main method to initialize Alert Component
     * 
     * @param args
     *          This parameter will be the name of the properties file
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        System.out.println("Platform  : MessagingGW [Version 1.0]");
        System.out.println("Component : AlertMonitor subVersion : 01");
        System.out.println("-------------------------------------------");
        // Read the Properties file submitted. If the properties loading fails, then Alert monitor will not start.
        String strPropsFile = null;
        // Only args[0] is read; any further arguments are ignored.
        if(args.length > 0){
            strPropsFile = args[0];
            if(strPropsFile == null || strPropsFile.length() == 0){
                System.out.println("Loading Properties Failed. File path: " + strPropsFile);
                System.exit(1);
            }
        }
        else{
            System.out.println("Loading Properties Failed. File path: "+ strPropsFile);
            System.exit(1);
        }
        
        Properties props = VALRIVIKUtil.loadConfigSet(strPropsFile);
        if(props == null){
            System.out.println("Loading Properties Failed. for path: " + strPropsFile);
            System.exit(1);
        }
        
        System.out.println("ConfigSet properties loaded.");
        
        // Create the Datasource using DBPool. This datasource required by AlertManager.
        try {   
            // Falls back to the pool name "default" when -Ddbpool.name is not set, and publishes
            // the chosen name as dbpool.instance.name before the data source is created.
            String poolName = System.getProperty("dbpool.name");
            poolName = (poolName == null) ? "default" : poolName;
            System.setProperty("dbpool.instance.name", poolName);
            DBConnector.createDataSource(poolName, props);
         } catch (Exception e) {
             System.out.println("DBConnector failed : " + e.getMessage());
             return;
         }
        
        // Initialize AlertManager after initializing the DataSource.
         m_Manager = new AlertManager();
         if (!m_Manager.init(props)) {
             System.out.println("AlertManager Init() failed.");
             System.exit(1);
             return;
         }

         m_Manager.startAlertMonitoring();
         
         System.out.println("AlertMonitor Started.");
        
        // Add Shutdown Hook to Runtime. When JVM shutdown happens this thread will execute first for cleanup.
         Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }
        
    /**
      * Class for Shutdown Handler
      */
     static class ShutdownThread extends Thread {
         public void run() {
            System.out.println("Shutdown Thread invoked");

            m_Manager.stopAlertMonitoring();
            System.out.println("AlertMonitor Stopped");
        }
    }
}
