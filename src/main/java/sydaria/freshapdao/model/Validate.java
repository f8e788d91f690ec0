/*
 * Maps one row of the fap_validate table through ORMLite. For an optional company, it tracks
 * whether an SMS code and an email code were sent and validated, and stores the codes themselves.
 * The company is a foreign reference that ORMLite refreshes on load, and the id helpers let
 * callers read or set the link by numeric id alone.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_validate")
public class Validate implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    /**
     * Only company_id is stored in this table, and the column may be null; foreignAutoRefresh
     * makes ORMLite load the referenced Company row whenever a Validate is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, columnName = "company_id")
    private Company company;

    /**
     * The flags are boxed Boolean, so a null column stays null rather than becoming false, and
     * callers that unbox them must handle null.
     */
    @DatabaseField(columnName = "sms_sent")
    private Boolean smsSent;

    @DatabaseField(columnName = "sms_validated")
    private Boolean smsValidated;

    @DatabaseField(columnName = "sms_code")
    private String smsCode;

    @DatabaseField(columnName = "email_sent")
    private Boolean emailSent;

    @DatabaseField(columnName = "email_validated")
    private Boolean emailValidated;

    @DatabaseField(columnName = "email_code")
    private String emailCode;

    public Validate() {
        //All persisted classes must define a no-arg constructor with at least package visibility
    }
    public Validate(int id) {
        setId(id);
    }

    public int getId(){
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns 0 when no company is linked, so a result of 0 cannot be told apart from a company
     * whose id is 0.
     */
    public int getCompanyId(){ return company == null ? 0 : company.getId(); }
    public Company getCompany(){
        return company;
    }
    public void setCompany(Company company) {
        this.company = company;
    }
    /**
     * Replaces any linked Company with a new one built from the id alone; since only company_id is
     * persisted, this stores the link without loading the company.
     */
    public void setCompanyId(int id) {
        this.setCompany(new Company(id));
    }

    public Boolean getSmsSent(){ return smsSent; }
    public void setSmsSent(Boolean smsSent) { this.smsSent = smsSent; }

    public Boolean getSmsValidated(){ return smsValidated; }
    public void setSmsValidated(Boolean smsValidated) { this.smsValidated = smsValidated; }

    public String getSmsCode(){ return smsCode; }
    public void setSmsCode(String smsCode){this.smsCode = smsCode; }

    public Boolean getEmailSent(){ return emailSent; }
    public void setEmailSent(Boolean emailSent) { this.emailSent = emailSent; }

    public Boolean getEmailValidated(){ return emailValidated; }
    public  void setEmailValidated(Boolean emailValidated) { this.emailValidated = emailValidated; }

    public String getEmailCode(){ return emailCode; }
    public void setEmailCode(String emailCode){this.emailCode = emailCode; }
}
