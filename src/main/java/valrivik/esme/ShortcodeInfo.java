/*
 * Holds one shortcode record and moves it between three forms: a database row read by setValues,
 * name/value pairs from setValue, and an XML fragment from toXML. setValue and toXML use the same
 * tag names, so a fragment written by toXML can be read back tag by tag. The row column names
 * differ from the tag names, for example operator_id against operator-id and isdedicate against
 * dedicate.
 */
package valrivik.esme;

import java.sql.ResultSet;

import messaging.common.GWUtil;

public class ShortcodeInfo {
    private int channel;
    private int operatorId;
    /**
     * Starts empty and is filled only through setValue or its setter, because setValues does not
     * read an operator name.
     */
    private String operatorName = "";
    private String shortCode;
    private int type;
    private int dedicate;
    private int status;
    /**
     * The zero timestamp stands for "not set"; toXML passes this same value along with both dates.
     */
    private String createdOn = "0000-00-00 00:00:00";
    private String updatedOn = "0000-00-00 00:00:00";

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getDedicate() {
        return dedicate;
    }

    public void setDedicate(int dedicate) {
        this.dedicate = dedicate;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Matches tag names without regard to case and ignores unknown names; it returns true for
     * every input. Numeric tags go through GWUtil.intVal with 0 passed as the fallback.
     */
    public boolean setValue(String qName, String strValue) {
        if (qName.equalsIgnoreCase("channel"))
            setChannel(GWUtil.intVal(strValue, 0));
        else if (qName.equalsIgnoreCase("operator-id"))
            setOperatorId(GWUtil.intVal(strValue, 0));
        else if (qName.equalsIgnoreCase("operator-name"))
            setOperatorName(strValue);
        else if (qName.equalsIgnoreCase("shortcode"))
            setShortCode(strValue);
        else if (qName.equalsIgnoreCase("type"))
            setType(GWUtil.intVal(strValue, 0));
        else if (qName.equalsIgnoreCase("dedicate"))
            setDedicate(GWUtil.intVal(strValue, 0));
        else if (qName.equalsIgnoreCase("status"))
            setStatus(GWUtil.intVal(strValue, 0));
        else if (qName.equalsIgnoreCase("created-on"))
            setCreatedOn(strValue);
        else if (qName.equalsIgnoreCase("updated-on"))
            setUpdatedOn(strValue);
        return true;
    }

    /**
     * Copies one result-set row into this object and returns false if any column read throws,
     * after printing the stack trace; fields set before the failure keep their new values.
     */
    public boolean setValues(ResultSet rs) {
        try {
            setChannel(rs.getInt("channel"));
            setOperatorId(rs.getInt("operator_id"));
            // A null shortcode becomes "" and others are trimmed, so " 5566 " is stored as "5566".
            setShortCode(rs.getString("shortcode") == null ? "" : rs.getString("shortcode").trim());
            setType(rs.getInt("type"));
            setDedicate(rs.getInt("isdedicate"));
            setStatus(rs.getInt("status"));
            setCreatedOn(rs.getString("created_on"));
            setUpdatedOn(rs.getString("updated_on"));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the fields inside a short element, one tag per field, in the same order as setValue
     * checks them.
     */
    public String toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<short>\r\n");
        GWUtil.addXMLTag(buf, "channel", getChannel());
        GWUtil.addXMLTag(buf, "operator-id", getOperatorId());
        GWUtil.addXMLTag(buf, "operator-name", getOperatorName());
        GWUtil.addXMLTag(buf, "shortcode", getShortCode());
        GWUtil.addXMLTag(buf, "type", getType());
        GWUtil.addXMLTag(buf, "dedicate", getDedicate());
        GWUtil.addXMLTag(buf, "status", getStatus());
        GWUtil.addXMLTag(buf, "created-on", getCreatedOn(), "0000-00-00 00:00:00");
        GWUtil.addXMLTag(buf, "updated-on", getUpdatedOn(), "0000-00-00 00:00:00");
        buf.append("</short>");
        return buf.toString();
    }


}
