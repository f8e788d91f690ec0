/*
 * Maps one row of the fap_lic_msg table through ORMLite: message text, title, button text, two
 * timestamps, a uuid and an auto-loaded Company reference. Licence uses this class as the type of
 * its parentLicence reference. The timestamp string accessors go through package-private helpers
 * that behave the same way as their copies in Licence: a new SimpleDateFormat on each call, and a
 * fixed fallback for null or bad input.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "fap_lic_msg")
public class LicenceMsg implements Serializable {
    /**
     * The id is generated on insert while it is 0. A non-zero id set beforehand, for example
     * through LicenceMsg(int), is inserted as given.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert=true)
    private int id;

    @DatabaseField(columnName = "msgid")
    private String msgid;

    @DatabaseField(columnName = "licence_code")
    private String licenceCode;

    @DatabaseField(columnName = "msg")
    private String msg;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "buttontext")
    private String buttontext;

    @DatabaseField(columnName = "tscreated", format = "yyyy-MM-dd HH:mm:ss")
    private Date tscreated;

    @DatabaseField(columnName = "tsreaded", format = "yyyy-MM-dd HH:mm:ss")
    private Date tsreaded;
    
    @DatabaseField(columnName = "uuid")
    private String uuid;

    /**
     * Loaded with an extra query whenever a LicenceMsg is read; only the Company's id is written
     * to COMPANY_ID.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "COMPANY_ID", foreignAutoRefresh = true)
    private Company company;

    public LicenceMsg() {
    }

    /**
     * Licence.setParentLicenceId builds its parent reference with this constructor, so only the id
     * is set.
     */
    public LicenceMsg(int id) {
        this();
        this.setId(id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns 0 when no Company is attached.
     */
    public int getCompanyId() {
        return company == null ? 0 : company.getId();
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCompanyId(int id) {
        this.setCompany(new Company(id));
    }
    
    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }
    
    public String getMsgID() {
        return msgid;
    }

    public void setMsgID(String msgid) {
        this.msgid = msgid;
    }

    /**
     * Uses date2string, so the time of day in tscreated is dropped, and null gives the fallback
     * text.
     */
    public String getTScreatedString() {

        return date2string(tscreated);

    }

    public Date getTScreated() {
        return tscreated;
    }

    public void setTScreated(Date dt) {
        this.tscreated = dt;
    }

    /**
     * Date-only parse: any time in the text is ignored, and null or bad text stores the fallback
     * date.
     */
    public void setTScreated(String dt) {
        this.tscreated = string2date(dt);
    }

    /**
     * Full timestamp parse: null stores null, and text without a time part also ends as null.
     */
    public void setTScreatedTS(String dt) {
        this.tscreated = string2ts(dt);
    }

    /**
     * Same date-only formatting and null rule as getTScreatedString.
     */
    public String getTSreadedString() {

        return date2string(tsreaded);

    }

    public Date getTSreaded() {
        return tsreaded;
    }

    public void setTSreaded(Date dt) {
        this.tsreaded = dt;
    }

    public void setTSreaded(String dt) {
        this.tsreaded = string2date(dt);
    }

    public void setTSreadedTS(String dt) {
        this.tsreaded = string2ts(dt);
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getButtonText() {
        return buttontext;
    }

    public void setButtonText(String buttontext) {
        this.buttontext = buttontext;
    }
    
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }


    /**
     * Null returns null. If parsing fails, the retry on the date-only fallback text fails under
     * this pattern too, so the result is null.
     */
    Date string2ts(String str){
        
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        if (str != null)
        {
          
            try {
                d = (str == null) ? dateFormat.parse("2000-01-01") : dateFormat.parse(str);
               
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    d = dateFormat.parse("2000-01-01");
              } catch (Exception f) {
               f.printStackTrace();
                }

            }
        }
        return  d;
    }
    /**
     * Null and unparsable text both yield midnight of the fallback day, because the fallback text
     * fits this pattern.
     */
    Date string2date(String str) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = (str == null) ? dateFormat.parse("2000-01-01") : dateFormat.parse(str);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                d = dateFormat.parse("2000-01-01");

            } catch (Exception f) {
                f.printStackTrace();
            }
        }

        return d;

    }

    /**
     * Never returns null; a null Date yields the fallback text.
     */
    String date2string(Date d) {

        String str = "2000-01-01";
        if ( d == null) return str;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            str = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps the time of day, but a null Date still returns the date-only fallback text.
     */
    String ts2string(Date d) {
        String str = "2000-01-01";
        if ( d == null) return str;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            str = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
