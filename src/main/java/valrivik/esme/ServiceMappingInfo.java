/*
 * Holds one service-to-queue mapping: the service key, its channel, the queue name and an update
 * time. It can be filled from a database row through setValues or one XML element at a time
 * through setValue, and it is written back out by toXML. serviceName is set only by the setter or
 * by setValue.
 */
package valrivik.esme;

import messaging.common.GWUtil;

public class ServiceMappingInfo {
  private String service;
  private String serviceName="";
  private int channel;
  private String qname;
  /**
   * The placeholder default is also passed to addXMLTag in toXML as the default for the updatedon
   * tag.
   */
  private String updatedOn               = "0000-00-00 00:00:00";

  public int getChannel() {
    return channel;
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  public String getQname() {
    return qname;
  }

  public void setQname(String qname) {
    this.qname = qname;
  }

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public String getUpdatedOn(){
    return updatedOn;
  }

  public void setUpdatedOn(String updatedOn){
    this.updatedOn = updatedOn;
  }

  public String getServiceName()
  {
   return serviceName;
  }

  public void setServiceName(String serviceName)
  {
    this.serviceName=serviceName;
  }

  /**
   * Reads servicekey, channel, qname and updated_on, trimming each text column and turning NULL
   * into "". It returns false, after printing the stack trace, on a SQLException.
   */
  public boolean setValues(java.sql.ResultSet res)
  {
    try
    {
      setService(res.getString("servicekey")==null ? "" : res.getString("servicekey").trim());
      setChannel(res.getInt("channel"));
      setQname(res.getString("qname")==null ? "" : res.getString("qname").trim());
      setUpdatedOn(res.getString("updated_on")==null?"":res.getString("updated_on").trim());
      return true;
    }
    catch(java.sql.SQLException ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  public String toXML()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("<service-mapping>\r\n");
    GWUtil.addXMLTag(buf,"service",getService());
    GWUtil.addXMLTag(buf,"service-name",getServiceName());
    GWUtil.addXMLTag(buf,"channel",getChannel());
    GWUtil.addXMLTag(buf,"qname",getQname());
    GWUtil.addXMLTag(buf,"updatedon",getUpdatedOn(), "0000-00-00 00:00:00");
    buf.append("</service-mapping>");

    return buf.toString();
  }

  /**
   * Matches the tag name without regard to case. Names it does not know are ignored but still
   * return true. For channel, the text goes through GWUtil.intVal with 0 as the fallback argument.
   */
  public boolean setValue(String qName,String strValue)
  {
    try
    {
      if(qName.equalsIgnoreCase("service"))
        setService(strValue);
      else if(qName.equalsIgnoreCase("service-name"))
        setServiceName(strValue);
      else if(qName.equalsIgnoreCase("channel"))
        setChannel(GWUtil.intVal(strValue,0));
      else if(qName.equalsIgnoreCase("qname"))
        setQname(strValue);
      else if(qName.equalsIgnoreCase("updatedon"))
        setUpdatedOn(strValue);

      return true;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }
}
