/*
 * Maps one row of the fap_licence table through ORMLite. The row holds contract, status,
 * card-terminal and login fields, plus five foreign references that ORMLite loads with extra
 * queries whenever a row is read. Most members are plain accessors. The date fields also have
 * string setters and getters that go through four package-private helpers, and these helpers
 * substitute a fixed fallback value for null or unparsable input. Each foreign reference has an id
 * getter that yields 0 when the reference is null, and an id setter that replaces the reference
 * with a new object built from that id.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "fap_licence")
public class Licence implements Serializable {
    /**
     * ORMLite assigns the id on insert while it is still 0. allowGeneratedIdInsert lets an insert
     * keep a non-zero id set beforehand, such as one passed to the Licence(int) constructor.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert=true)
    private int id;

    @DatabaseField(columnName = "oe_id")
    private int oeId;

    @DatabaseField(columnName = "product_name")
    private String productName;

    @DatabaseField(columnName = "contract_number")
    private String contractNumber;

    @DatabaseField(columnName = "subject")
    private String subject;

    /**
     * Boxed Integer, so this field can hold null, unlike the primitive int fields such as oeId and
     * partnerId, which default to 0.
     */
    @DatabaseField(columnName = "broj_mjeseci")
    private Integer brojMjeseci;

    /**
     * The four Date fields carry a pattern attribute. The string accessors below do not read it;
     * they use the patterns hard-coded in the helper methods instead.
     */
    @DatabaseField(columnName = "start_date", format = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;

    @DatabaseField(columnName = "end_date", format = "yyyy-MM-dd HH:mm:ss")
    private Date endDate;

    @DatabaseField(columnName = "due_date", format = "yyyy-MM-dd HH:mm:ss")
    private Date dueDate;

    @DatabaseField(columnName = "active_to_sleep_ts", format = "yyyy-MM-dd HH:mm:ss")
    private Date activeToSleepTS;

    @DatabaseField(columnName = "aktivacijski_kod")
    private String aktivacijskiKod;

    @DatabaseField(columnName = "kategorija")
    private String kategorija;

    @DatabaseField(columnName = "sale_order")
    private String saleOrder;

    @DatabaseField(columnName = "invoice")
    private String invoice;

    @DatabaseField(columnName = "status")
    private String status;

    @DatabaseField(columnName = "pending")
    private String pending;

    @DatabaseField(columnName = "status_activate")
    private String statusActivate;

    @DatabaseField(columnName = "status_takeover")
    private String statusTakeover;

    @DatabaseField(columnName = "status_renew")
    private String statusRenew;

    @DatabaseField(columnName = "status_sleep")
    private String statusSleep;

    @DatabaseField(columnName = "active")
    private String active;

    @DatabaseField(columnName = "PARTNER_ID")
    private int partnerId;

    @DatabaseField(columnName = "licence_code")
    private String licenceCode;

    @DatabaseField(columnName = "display_ts")
    private String displayTS;

    /**
     * readOnly makes ORMLite read this column but leave it out of insert and update statements, so
     * its value comes only from the database; the class has a getter and no setter for it.
     */
    @DatabaseField(columnName = "tsupdate", readOnly = true)
    private String tsupdate;

    @DatabaseField(columnName = "card_ts")
    private String cardTS;

    @DatabaseField(columnName = "card_status")
    private String cardStatus;

    @DatabaseField(columnName = "card_deactivation_reason")
    private String cardDeactivationReason;

    @DatabaseField(columnName = "card_vu_number")
    private String cardVUNumber;

    @DatabaseField(columnName = "card_terminal_serial_number")
    private String cardTerminalSN;

    @DatabaseField(columnName = "card_terminal_location")
    private String cardTerminalLocation;

    @DatabaseField(columnName = "card_package_id")
    private String cardPackageID;

    @DatabaseField(columnName = "card_terminal_country_code")
    private String cardTerminalCountryCode;

    @DatabaseField(columnName = "card_terminal_language_code")
    private String cardTerminalLanguageCode;

    @DatabaseField(columnName = "card_currency")
    private String cardCurrency;

    @DatabaseField(columnName = "card_merchant_category_code")
    private String cardMerchantCategoryCode;

    @DatabaseField(columnName = "tecs_package_order_uuid")
    private String tecsPackageOrderUUID;

    @DatabaseField(columnName = "tecs_terminal_id")
    private int tecsTerminalID;

    @DatabaseField(columnName = "tecs_username")
    private String tecsUsername;

    @DatabaseField(columnName = "tecs_password")
    private String tecsPassword;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced Company with a further query each time
     * a Licence is read; on write only the referenced object's id goes into COMPANY_ID.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "COMPANY_ID", foreignAutoRefresh = true)
    private Company company;

    @DatabaseField(canBeNull = true, foreign = true, columnName = "DEVICE_ID", foreignAutoRefresh = true)
    private Device device;

    @DatabaseField(canBeNull = true, foreign = true, columnName = "PRODUCT_ID", foreignAutoRefresh = true)
    private Product product;

    @DatabaseField(canBeNull = true, foreign = true, columnName = "SERVICE_ID", foreignAutoRefresh = true)
    private Service service;

    /**
     * The foreign type here is LicenceMsg, so PARENT_LICENCE_ID holds a LicenceMsg id and
     * auto-refresh loads a row of that class's table.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "PARENT_LICENCE_ID", foreignAutoRefresh = true)
    private LicenceMsg parentLicence;

    /**
     * ORMLite needs this no-argument constructor to create instances when it maps rows read from
     * the table.
     */
    public Licence() {
    }

    /**
     * Only the id is set; every reference stays null and every int stays 0 until other setters
     * run.
     */
    public Licence(int id) {
        this();
        this.setId(id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOeId() {
        return oeId;
    }

    public void setOeId(int oeId) {
        this.oeId = oeId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getBrojMjeseci() {
        return brojMjeseci;
    }

    public void setBrojMjeseci(Integer brojMjeseci) {
        this.brojMjeseci = brojMjeseci;
    }

    /**
     * Goes through date2string, so the time of day is dropped and a null startDate yields the
     * fallback text rather than null.
     */
    public String getStartDateString() {

        return date2string(startDate);

    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Expects yyyy-MM-dd. Text after the day part, such as a time, is ignored, so the stored value
     * is midnight of that day in the JVM's default time zone. Null or unparsable text stores the
     * fallback date, not null.
     */
    public void setStartDate(String startDate) {
        this.startDate = string2date(startDate);
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss. Unlike setStartDate(String), null input stores null here; see
     * string2ts for what unparsable text does.
     */
    public void setStartDateTS(String startDate) {
        this.startDate = string2ts(startDate);
    }

    /**
     * Same date-only output and null rule as getStartDateString.
     */
    public String getEndDateString() {
        return date2string(endDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {

        this.endDate = endDate;
    }

    /**
     * Same parsing rules as setStartDate(String): midnight of the given day, or the fallback date
     * for null or bad text.
     */
    public void setEndDate(String endDate) {
        this.endDate = string2date(endDate);
    }

    public void setEndDateTS(String endDate) {
        this.endDate = string2ts(endDate);
    }

    /**
     * Unlike the start and end getters, this goes through ts2string, so the result includes hours,
     * minutes and seconds when dueDate is set.
     */
    public String getDueDateString() {
        return ts2string(dueDate);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {

        this.dueDate = dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = string2date(dueDate);
    }

    public void setDueDateTS(String dueDate) {
        this.dueDate = string2ts(dueDate);
    }

    /**
     * Formatted with time of day via ts2string, like getDueDateString.
     */
    public String getActiveToSleepTSString() {
        return ts2string(activeToSleepTS);
    }

    public Date getActiveToSleepTS() {
        return activeToSleepTS;
    }

    public void setActiveToSleepTS(Date ts) {
        this.activeToSleepTS = ts;

    }

    /**
     * Parses with the date-only pattern through string2date, so any time in the text is discarded
     * and null input yields the fallback date.
     */
    public void setActiveToSleepTS(String ts) {
        this.activeToSleepTS = string2date(ts);
    }


    /**
     * Returns 0 when no Company is attached, so callers cannot tell that case apart from a Company
     * whose id is 0.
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

    /**
     * Replaces the whole reference with a new Company built from the id, discarding any previously
     * loaded one. The database is not read here, so that object's other fields hold only what
     * Company(int) sets until it is refreshed.
     */
    public void setCompanyId(int id) {
        this.setCompany(new Company(id));
    }


    /**
     * As with getCompanyId, a missing Device reads as 0.
     */
    public int getDeviceId() {
        return device == null ? 0 : device.getId();
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Like setCompanyId, this swaps in a fresh Device object built from the id and does no
     * database lookup.
     */
    public void setDeviceId(int id) {
        this.setDevice(new Device(id));
    }


    public int getProductId() {
        return product == null ? 0 : product.getId();
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setProductId(int id) {
        this.setProduct(new Product(id));
    }


    /**
     * A missing Service reads as 0, following the same rule as the other id getters.
     */
    public int getServiceId() {
        return service == null ? 0 : service.getId();
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setServiceId(int id) {
        this.setService(new Service(id));
    }

    public int getParentLicenceId() {
        return parentLicence == null ? 0 : parentLicence.getId();
    }

    public LicenceMsg getParentLicence() {
        return parentLicence;
    }

    public void setParentLicence(LicenceMsg parentLicence) {
        this.parentLicence = parentLicence;
    }

    /**
     * LicenceMsg(int) sets only the id, so the new parent object has a null company and null text
     * fields until ORMLite refreshes it.
     */
    public void setParentLicenceId(int id) {
        this.setParentLicence(new LicenceMsg(id));
    }

    public String getKategorija() {
        return kategorija;
    }

    public void setKategorija(String kategorija) {
        this.kategorija = kategorija;
    }

    public String getAktivacijskiKod() {
        return aktivacijskiKod;
    }

    public void setAktivacijskiKod(String aktivacijskiKod) {
        this.aktivacijskiKod = aktivacijskiKod;
    }

    public String getSaleOrder() {
        return saleOrder;
    }

    public void setSaleOrder(String saleOrder) {
        this.saleOrder = saleOrder;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }


    public String getStatusActivate() {
        return statusActivate;
    }

    public void setStatusActivate(String status) {
        this.statusActivate = status;
    }

    public String getStatusTakeover() {
        return statusTakeover;
    }

    public void setStatusTakeover(String status) {
        this.statusTakeover = status;
    }

    public String getStatusRenew() {
        return statusRenew;
    }

    public void setStatusRenew(String status) {
        this.statusRenew = status;
    }

    public String getStatusSleep() {
        return statusSleep;
    }

    public void setStatusSleep(String status) {
        this.statusSleep = status;
    }


    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getDisplayTS() {
        return displayTS;
    }

    public void setDisplayTS(String displayTS) {
        this.displayTS = displayTS;
    }

    /**
     * Filled only by ORMLite when a row is read, because the column is read-only and no setter
     * exists.
     */
    public String getTSupdate() {
        return tsupdate;
    }

    public String getCardTS() {
        return cardTS;
    }

    public void setCardTS(String cardTS) {
        this.cardTS = cardTS;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to a Date in the JVM's default time zone. Null skips the
     * try block and returns null. On a parse error the stack trace is printed, and the fallback
     * text is parsed with this same pattern. That text has no time part, so the retry throws as
     * well and null is returned. Extra trailing text, such as milliseconds, still parses, because
     * DateFormat.parse stops once the pattern is matched.
     */
    Date string2ts(String str) {

        // A new formatter on each call, since SimpleDateFormat keeps mutable state and cannot be
        // shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        if (str != null)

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
     * Unlike string2ts, null does not short-circuit here. Null and unparsable text both fall
     * through to parsing the fallback text, which fits this pattern, so both yield midnight of the
     * fallback day. SimpleDateFormat is lenient by default, so out-of-range fields roll over
     * instead of failing: month 13 becomes January of the following year.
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
     * Formats only the date part. Null returns the fallback text, so the result is never null. If
     * formatting throws, the catch only logs, and the fallback text is returned.
     */
    String date2string(Date d) {

        String str = "2000-01-01";
        if (d == null)
            return str;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            str = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Like date2string, but keeps hours, minutes and seconds. A null Date still returns the
     * date-only fallback text, so callers of the timestamp getters can receive strings of two
     * different lengths.
     */
    String ts2string(Date d) {
        String str = "2000-01-01";
        if (d == null)
            return str;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            str = dateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    public String getcardTerminalSN() {
        return cardTerminalSN;
    }

    public void setcardTerminalSN(String cardTerminalSN) {
        this.cardTerminalSN = cardTerminalSN;
    }

    public String getcardTerminalLocation() {
        return cardTerminalLocation;
    }

    public void setcardTerminalLocation(String cardTerminalLocation) {
        this.cardTerminalLocation = cardTerminalLocation;
    }

    public String getcardVUNumber() {
        return cardVUNumber;
    }

    public void setcardVUNumber(String cardVUNumber) {
        this.cardVUNumber = cardVUNumber;
    }

    public String getcardMerchantCategoryCode() {
        return cardMerchantCategoryCode;
    }

    public void setcardMerchantCategoryCode(String cardMerchantCategoryCode) {
        this.cardMerchantCategoryCode = cardMerchantCategoryCode;
    }

    public String getcardDeactivationReason() {
        return cardDeactivationReason;
    }

    public void setcardDeactivationReason(String cardDeactivationReason) {
        this.cardDeactivationReason = cardDeactivationReason;
    }

    public String getcardPackageID() {
        return cardPackageID;
    }

    public void setcardPackageID(String cardPackageID) {
        this.cardPackageID = cardPackageID;
    }

    public String getcardTerminalCountryCode() {
        return cardTerminalCountryCode;
    }

    public void setcardTerminalCountryCode(String cardTerminalCountryCode) {
        this.cardTerminalCountryCode = cardTerminalCountryCode;
    }

    public String getcardTerminalLanguageCode() {
        return cardTerminalLanguageCode;
    }

    public void setcardTerminalLanguageCode(String cardTerminalLanguageCode) {
        this.cardTerminalLanguageCode = cardTerminalLanguageCode;
    }

    public String getcardCurrency() {
        return cardCurrency;
    }

    public void setcardCurrency(String cardCurrency) {
        this.cardCurrency = cardCurrency;
    }

    /**
     * Kept as a plain String; nothing in this class checks its format.
     */
    public String gettecsPackageOrderUUID() {
        return tecsPackageOrderUUID;
    }

    public void settecsPackageOrderUUID(String tecsPackageOrderUUID) {
        this.tecsPackageOrderUUID = tecsPackageOrderUUID;
    }

    /**
     * Primitive int, so an unset value reads as 0.
     */
    public int gettecsTerminalID() {
        return tecsTerminalID;
    }

    public void settecsTerminalID(int tecsTerminalID) {
        this.tecsTerminalID = tecsTerminalID;
    }

    public String gettecsUsername() {
        return tecsUsername;
    }

    public void settecsUsername(String tecsUsername) {
        this.tecsUsername = tecsUsername;
    }

    /**
     * Returns the field exactly as stored; this class applies no transformation on read or write.
     */
    public String gettecsPassword() {
        return tecsPassword;
    }

    public void settecsPassword(String tecsPassword) {
        this.tecsPassword = tecsPassword;
    }
}
