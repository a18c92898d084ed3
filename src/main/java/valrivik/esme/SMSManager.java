/*
 * Builds XML responses for an SMS gateway from the queues database. getReceivedSMS claims a
 * service's pending messages with an update and then reads back exactly the rows it claimed.
 * getDeliveryStatus reports one message's delivery state, with getStatus mapping the stored report
 * code to a status name. init must run first, because both queries come from its properties and
 * failures are logged through its logger.
 */
package valrivik.esme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.Logger4j;

public class SMSManager 
{
  java.util.Properties       m_props     = new java.util.Properties();
  private Logger4j     logger4j                     = null;

  /**
   * Stores props for the SQL lookups and builds the logger. It returns false, after printing the
   * stack trace, if logger creation throws.
   */
  public boolean init(java.util.Properties props)
  {
    try
    {
      
      m_props              =props;
      String strLog4jXML   = props.getProperty("gateway.log4j.path","c:\\log4j.xml");

      if(strLog4jXML != null && strLog4jXML.length() > 0){
        logger4j = new Logger4j(strLog4jXML,valrivik.esme.SMSManager.class);
      }

      return true;
    }
    catch(Exception ex)
    {
      System.out.println("SMSManager Initialization failed");
      ex.printStackTrace();
      return false;
    }
  }
  /**
   * Uses the queues connection rather than the config connection. On failure it returns null, and
   * the caller's prepareStatement then throws into its catch block.
   */
  private Connection getConnection(){

    try{
      return DBConnector.getQueuesConnection();
    } catch( Exception ex ) {
        ex.printStackTrace();
      return null;
    }
  }
  
  /**
   * The update tags this service's messages with a flag and a timestamp taken once for the call.
   * The select then uses the same pair, so it returns only the rows this call tagged.
   */
  public String getReceivedSMS( String serviceID) 
  {
    SimpleDateFormat sdfWithMilli = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
    String now                    = sdfWithMilli.format( new Date());
    // Whole seconds since the epoch, for example 5,999 ms gives a flag of 5. The millisecond
    // timestamp makes the pair more distinct.
    long nFlag                    = System.currentTimeMillis()/1000;
    String strQry                 = m_props.getProperty("update.smsmanager.getsms");

    Connection conn               = getConnection();
    PreparedStatement stmt        = null;
    ResultSet rs                  = null;

    try 
    {
      stmt = conn.prepareStatement(strQry);
      stmt.setLong(1,nFlag);
      stmt.setString(2,now);
      stmt.setString(3,serviceID);

      int iRows = stmt.executeUpdate();
      StringBuffer sb = new StringBuffer();
      
      // The success header is written before anything is read. A call that claims no rows still
      // returns status 0 with an empty list.
      sb.append("<response>\r\n");
      sb.append("<status>").append(0).append("</status>\r\n");
      sb.append("<result>").append("Success").append("</result>\r\n");
      
      if(iRows>0) 
      {
        // The update statement is released before the variable is reused for the select. The
        // connection stays open for the next query.
        DBConnector.releaseDBResources(null,stmt,null,null);

        strQry = m_props.getProperty("select.smsmanager.getsms");

        stmt = conn.prepareStatement(strQry);
        stmt.setLong(1,nFlag);
        stmt.setString(2,now);
        stmt.setString(3,serviceID);

        rs       = stmt.executeQuery();

        if(rs != null)
        {
          while(rs.next()) 
          {
            sb.append("<receiver-sms>\r\n");
            // A NULL column makes trim() throw. The whole call then returns null instead of a
            // partial response.
            sb.append("<message>").append(GWUtil.htmlEncode(rs.getString("msg").trim())).append("</message>\r\n");
            sb.append("<SenderAddress>").append(GWUtil.htmlEncode(rs.getString("da").trim())).append("</SenderAddress>\r\n");
            sb.append("<SmsServiceActivationNumber>").append(GWUtil.htmlEncode(rs.getString("oa").trim())).append("</SmsServiceActivationNumber>\r\n");

            sb.append("<Datetime>").append(rs.getString("datetime").trim()).append("</Datetime>\r\n");
            sb.append("</receiver-sms>\r\n");
          }
        }
      }

      sb.append("</response>\r\n");
      return sb.toString();

    } 
    catch (Exception ex) 
    {
      logger4j.logError("getReceivedSMS() for service "+serviceID+" failed | Exception :"+ex);
      ex.printStackTrace();
      return null;
    } 
    finally 
    {
      DBConnector.releaseDBResources(rs,stmt,stmt,conn);
    }

  }


  /**
   * Reads the report for one message identifier. Only the first matching row is used, and no match
   * gives a success response with no address or status fields.
   */
  public String getDeliveryStatus(String identifier) 
  {
    Connection conn               = getConnection();
    PreparedStatement stmt        = null;
    ResultSet rs                  = null;

      try
      {
        String strQry = m_props.getProperty("select.smsmanager.status");

        stmt = conn.prepareStatement(strQry);
        stmt.setString(1,identifier);

        rs       = stmt.executeQuery();

        StringBuffer sb = new StringBuffer();
        sb.append("<response>\r\n");
        sb.append("<status>").append(0).append("</status>\r\n");
        sb.append("<result>").append("Success").append("</result>\r\n");

        if(rs != null && rs.next())
        {
            sb.append("<address>").append(rs.getString("destination").trim()).append("</address>\r\n");
            sb.append("<DeliveryStatus>").append(getStatus(rs.getString("report").trim())).append("</DeliveryStatus>\r\n");
            sb.append("<Description>").append(rs.getInt("err_code")).append(" : ").append(rs.getString("err_msg").trim()).append("</Description>\r\n");
        }
        sb.append("</response>\r\n");
        return sb.toString();

      } 
      catch (Exception ex) 
      {
        logger4j.logError("getDeliveryStatus() for Indentifier "+identifier+" failed | Exception :"+ex);
        ex.printStackTrace();
        return null;
      } 
      finally 
      {
        DBConnector.releaseDBResources(rs,stmt,stmt,conn);
      }

  }

  /**
   * The match ignores case. R, F and C all map to DeliveryImpossible, while null or any unlisted
   * code gives DeliveryNotificationNotSupported.
   */
  public String getStatus(String report)
  {
    if(report != null)
    {
      if(report.equalsIgnoreCase("D"))
        return "DeliveredToTerminal";
      else if(report.equalsIgnoreCase("U"))
        return "DeliveryUncertain";
      else if(report.equalsIgnoreCase("R") || report.equalsIgnoreCase("F") || report.equalsIgnoreCase("C"))
        return "DeliveryImpossible";
      else if(report.equalsIgnoreCase("A"))
        return "MessageWaiting";
    }
    return "DeliveryNotificationNotSupported";

  }
}
