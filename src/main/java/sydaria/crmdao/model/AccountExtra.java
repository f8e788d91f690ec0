/*
 * Maps one row of an account custom-field table to a Java object through ORMLite. Each annotated
 * field is bound to a column named by a public constant, and the id column is the row key used by
 * ORMLite's id-based DAO calls. The constants let query code refer to the opaque column names
 * through readable Java names instead of repeating the strings. The getters and setters only read
 * and replace fields, with no checks or conversion. Every field type is a serializable JDK type or
 * a primitive, so instances can go through Java serialization.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Using TABLE_NAME in the annotation keeps the mapped table and any code that reads the constant
 * on one string, so changing the constant moves both.
 */
@DatabaseTable(tableName = AccountExtra.TABLE_NAME)
public class AccountExtra implements Serializable {

	/**
	 * Public so queries and raw statements can name the table without repeating the literal.
	 */
	public static final String TABLE_NAME = "vtiger_accountscf";

	/**
	 * Key column: with id = true, ORMLite uses this value for queryForId, update and delete, so
	 * two objects with the same id address the same row.
	 */
	public static final String ID_FIELD_NAME = "accountid";
	/**
	 * From here on, most column names follow a generated pattern with no meaning of their own, and
	 * the constant name is their only readable label. Keep each constant paired with the field
	 * whose annotation uses it.
	 */
	public static final String NAME_FIELD_NAME = "cf_789";
	public static final String ADDRESS_FIELD_NAME = "cf_791";
	public static final String ZIP_FIELD_NAME = "cf_793";
	public static final String VAT_FIELD_NAME = "cf_795";
	public static final String CONTACT_PERSON_NAME_FIELD_NAME = "cf_797";
	public static final String CONTACT_PERSON_LAST_NAME_FIELD_NAME = "cf_799";
	public static final String CONTACT_NUMBER_FIELD_NAME = "cf_801";
	public static final String SMS_NUMBER_FIELD_NAME = "cf_803";
	public static final String EMAIL_FIELD_NAME = "cf_805";
	public static final String EMAIL_VALIDATED_FIELD_NAME = "cf_807";
	public static final String EMAIL_VALIDATED_DATE_FIELD_NAME = "cf_809";
	/**
	 * These columns have plain names, unlike the generated ones around them, so the table must
	 * contain these exact names for the mapping to work.
	 */
	public static final String SMS_SENT_FIELD_NAME = "sms_sent";
	public static final String SMS_VALIDATED_FIELD_NAME = "sms_validated";
	public static final String RESEND_CONFIRMATION_EMAIL_FIELD_NAME = "cf_825";
	public static final String CITY_FIELD_NAME = "cf_833";
	public static final String FISKAL1_INFO_ID_FIELD_NAME = "cf_835";
	public static final String PASSWORD_FIELD_NAME = "password";
	/**
	 * The double underscore is part of the constant's name, and callers must spell it that way;
	 * the string equals BusinessType.NAME_FIELD_NAME.
	 */
	public static final String BUSINESS_TYPE__FIELD_NAME = "cf_845";
	public static final String BUYER_NAME_FIELD_NAME = "cf_847";
	public static final String BUYER_LAST_NAME_FIELD_NAME = "cf_849";
	public static final String HOUSE_NUMBER_FIELD_NAME = "cf_857";
	public static final String MAIN_BUSINESS_TYPE_FIELD_NAME = "cf_859";
	
	public static final String MB_FIELD_NAME = "cf_879";
	public static final String ZIRO_RACUN_FIELD_NAME = "cf_881";

	public static final String BLOKADA_RACUNA_FIELD_NAME = "cf_883";
	public static final String BROJ_DANA_BLOKIRAN_FIELD_NAME = "cf_885";
	/**
	 * The field and accessors are spelled telefaks while the constant is TELEFAX; only the
	 * constant's string decides the column.
	 */
	public static final String TELEFAX_FIELD_NAME = "cf_887";
	public static final String PROVJERA_POSLOVANJA_FIELD_NAME = "cf_889";
	public static final String VELICINA_FIELD_NAME = "cf_891";
	public static final String AKTIVNOST_FIELD_NAME = "cf_893";
	public static final String CUSTOM_STRING_FIELD_NAME = "cf_895";
	public static final String CUSTOM_NUMBER_FIELD_NAME = "cf_897";
	public static final String CUSTOM_PODATAK_GODINA_FIELD_NAME = "cf_899";
	/**
	 * Constant order does not need to match field order, because ORMLite binds by the annotation,
	 * not by position.
	 */
	public static final String KLJUCNE_OSOBE_FIELD_NAME = "cf_901";
	public static final String PREDSTECAJNA_NAGODBA_FIELD_NAME = "cf_903";
	public static final String GSM_FIELD_NAME = "cf_905";
	public static final String NKD_2007_FIELD_NAME = "cf_907";
	public static final String RB_FIELD_NAME = "cf_909";

	/**
	 * Integer rather than int, so a new unsaved object holds null here until setId is called or
	 * ORMLite fills it.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private Integer id;

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String name;

	@DatabaseField(columnName = ADDRESS_FIELD_NAME)
	private String address;

	@DatabaseField(columnName = CITY_FIELD_NAME)
	private String city;

	@DatabaseField(columnName = ZIP_FIELD_NAME)
	private String zip;

	@DatabaseField(columnName = VAT_FIELD_NAME)
	private String vat;

	@DatabaseField(columnName = CONTACT_PERSON_NAME_FIELD_NAME)
	private String contactPersonFirstName;

	@DatabaseField(columnName = CONTACT_PERSON_LAST_NAME_FIELD_NAME)
	private String contactPersonLastName;

	@DatabaseField(columnName = CONTACT_NUMBER_FIELD_NAME)
	private String contactNumber;

	@DatabaseField(columnName = SMS_NUMBER_FIELD_NAME)
	private String smsNumber;

	@DatabaseField(columnName = EMAIL_FIELD_NAME)
	private String email;

	/**
	 * A wrapper type, so the field can be null as well as true or false; a caller unboxing
	 * getEmailValidated() into a boolean gets a NullPointerException when it is null.
	 */
	@DatabaseField(columnName = EMAIL_VALIDATED_FIELD_NAME)
	private Boolean emailValidated;

	/**
	 * Held as a String, not a date type, so no parsing or formatting happens here; whatever text
	 * the column holds is returned as it is.
	 */
	@DatabaseField(columnName = EMAIL_VALIDATED_DATE_FIELD_NAME)
	private String emailValidatedDate;

	@DatabaseField(columnName = RESEND_CONFIRMATION_EMAIL_FIELD_NAME)
	private Boolean resendConfirmationMail;

	/**
	 * Although named as an id, this is a String with no declared link to another table, so ORMLite
	 * treats it as a plain column.
	 */
	@DatabaseField(columnName = FISKAL1_INFO_ID_FIELD_NAME)
	private String fiskal1Id;

	@DatabaseField(columnName = PASSWORD_FIELD_NAME)
	private String password;

	@DatabaseField(columnName = BUSINESS_TYPE__FIELD_NAME)
	private String businessType;

	@DatabaseField(columnName = BUYER_NAME_FIELD_NAME)
	private String buyerFirstName;

	@DatabaseField(columnName = BUYER_LAST_NAME_FIELD_NAME)
	private String buyerLastName;

	@DatabaseField(columnName = HOUSE_NUMBER_FIELD_NAME)
	private String houseNumber;

	@DatabaseField(columnName = MAIN_BUSINESS_TYPE_FIELD_NAME)
	private String mainBusinessType;
	
	@DatabaseField(columnName = MB_FIELD_NAME)
	private String mb;
	
	@DatabaseField(columnName = ZIRO_RACUN_FIELD_NAME)
	private String ziroRacun;

	@DatabaseField(columnName = BLOKADA_RACUNA_FIELD_NAME)
	private String blokadaRacuna;
	
	/**
	 * Primitive int, unlike the other fields, so this object cannot represent a missing value: it
	 * starts at 0, and getBrojDanaBlokiran never returns null.
	 */
	@DatabaseField(columnName = BROJ_DANA_BLOKIRAN_FIELD_NAME)
	private int brojDanaBlokiran;
	
	@DatabaseField(columnName = TELEFAX_FIELD_NAME)
	private String telefaks;
	
	@DatabaseField(columnName = PROVJERA_POSLOVANJA_FIELD_NAME)
	private String provjeraPoslovanja;
	
	@DatabaseField(columnName = VELICINA_FIELD_NAME)
	private String velicina;
	
	@DatabaseField(columnName = AKTIVNOST_FIELD_NAME)
	private String aktivnost;
	
	@DatabaseField(columnName = CUSTOM_STRING_FIELD_NAME)
	private String customString;
	
	/**
	 * Despite the constant's name, the value is held as a String, so any numeric handling is left
	 * to callers.
	 */
	@DatabaseField(columnName = CUSTOM_NUMBER_FIELD_NAME)
	private String customNumber;
	
	@DatabaseField(columnName = CUSTOM_PODATAK_GODINA_FIELD_NAME)
	private String customPodatak;
	
	@DatabaseField(columnName = PREDSTECAJNA_NAGODBA_FIELD_NAME)
	private String predstecajnaNagodba;
	
	@DatabaseField(columnName = GSM_FIELD_NAME)
	private String gsm;
	
	@DatabaseField(columnName = NKD_2007_FIELD_NAME)
	private String nkd2007;
		
	@DatabaseField(columnName = RB_FIELD_NAME)
	private String rb;

	@DatabaseField(columnName = KLJUCNE_OSOBE_FIELD_NAME)
	private String kljucneOsobe;
	
	/**
	 * Integer columns rather than Boolean; no meaning is given to particular numbers here, and
	 * both can be null until set or read.
	 */
	@DatabaseField(columnName = SMS_SENT_FIELD_NAME)
	private Integer smsSent;

	@DatabaseField(columnName = SMS_VALIDATED_FIELD_NAME)
	private Integer smsValidated;
	
	
	/**
	 * The accessors below only return or replace the field. By default ORMLite sets annotated
	 * fields directly by reflection, so these methods are not on its read path.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(final String zip) {
		this.zip = zip;
	}

	public String getVat() {
		return vat;
	}

	public void setVat(final String vat) {
		this.vat = vat;
	}

	public String getContactPersonFirstName() {
		return contactPersonFirstName;
	}

	public void setContactPersonFirstName(final String contactPersonFirstName) {
		this.contactPersonFirstName = contactPersonFirstName;
	}

	public String getContactPersonLastName() {
		return contactPersonLastName;
	}

	public void setContactPersonLastName(final String contactPersonLastName) {
		this.contactPersonLastName = contactPersonLastName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(final String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public void setSmsNumber(final String smsNumber) {
		this.smsNumber = smsNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public Boolean getEmailValidated() {
		return emailValidated;
	}

	public void setEmailValidated(final Boolean emailValidated) {
		this.emailValidated = emailValidated;
	}

	public String getEmailValidatedDate() {
		return emailValidatedDate;
	}

	public void setEmailValidatedDate(final String emailValidatedDate) {
		this.emailValidatedDate = emailValidatedDate;
	}

	public Boolean getResendConfirmationMail() {
		return resendConfirmationMail;
	}

	public void setResendConfirmationMail(final Boolean resendConfirmationMail) {
		this.resendConfirmationMail = resendConfirmationMail;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFiskal1Id() {
		return this.fiskal1Id;
	}

	public void setFiskal1Id(final String fiskal1Id) {
		this.fiskal1Id = fiskal1Id;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getBusinessType() {
		return this.businessType;
	}

	public void setBusinessType(final String businessType) {
		this.businessType = businessType;
	}

	public String getBuyerFirstName() {
		return this.buyerFirstName;
	}

	public void setBuyerFirstName(final String buyerFirstName) {
		this.buyerFirstName = buyerFirstName;
	}

	public String getBuyerLastName() {
		return this.buyerLastName;
	}

	public void setBuyerLastName(final String buyerLastName) {
		this.buyerLastName = buyerLastName;
	}

	public String getHouseNumber() {
		return this.houseNumber;
	}

	public void setHouseNumber(final String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getMainBusinessType() {
		return mainBusinessType;
	}

	public void setMainBusinessType(String mainBusinessType) {
		this.mainBusinessType = mainBusinessType;
	}

	public String getMb() {
		return mb;
	}

	public void setMb(String mb) {
		this.mb = mb;
	}

	public String getZiroRacun() {
		return ziroRacun;
	}

	public void setZiroRacun(String ziroRacun) {
		this.ziroRacun = ziroRacun;
	}

	public String getBlokadaRacuna() {
		return blokadaRacuna;
	}

	public void setBlokadaRacuna(String blokadaRacuna) {
		this.blokadaRacuna = blokadaRacuna;
	}

	public int getBrojDanaBlokiran() {
		return brojDanaBlokiran;
	}

	public void setBrojDanaBlokiran(int brojDanaBlokiran) {
		this.brojDanaBlokiran = brojDanaBlokiran;
	}

	public String getTelefaks() {
		return telefaks;
	}

	public void setTelefaks(String telefaks) {
		this.telefaks = telefaks;
	}

	public String getProvjeraPoslovanja() {
		return provjeraPoslovanja;
	}

	public void setProvjeraPoslovanja(String provjeraPoslovanja) {
		this.provjeraPoslovanja = provjeraPoslovanja;
	}

	public String getVelicina() {
		return velicina;
	}

	public void setVelicina(String velicina) {
		this.velicina = velicina;
	}

	public String getAktivnost() {
		return aktivnost;
	}

	public void setAktivnost(String aktivnost) {
		this.aktivnost = aktivnost;
	}

	public String getCustomString() {
		return customString;
	}

	public void setCustomString(String customString) {
		this.customString = customString;
	}

	public String getCustomNumber() {
		return customNumber;
	}

	public void setCustomNumber(String customNumber) {
		this.customNumber = customNumber;
	}

	public String getCustomPodatak() {
		return customPodatak;
	}

	public void setCustomPodatak(String customPodatak) {
		this.customPodatak = customPodatak;
	}

	public String getPredstecajnaNagodba() {
		return predstecajnaNagodba;
	}

	public void setPredstecajnaNagodba(String predstecajnaNagodba) {
		this.predstecajnaNagodba = predstecajnaNagodba;
	}

	public String getGsm() {
		return gsm;
	}

	public void setGsm(String gsm) {
		this.gsm = gsm;
	}

	public String getNkd2007() {
		return nkd2007;
	}

	public void setNkd2007(String nkd2007) {
		this.nkd2007 = nkd2007;
	}

	public String getRb() {
		return rb;
	}

	public void setRb(String rb) {
		this.rb = rb;
	}

	public String getKljucneOsobe() {
		return kljucneOsobe;
	}

	public void setKljucneOsobe(String kljucneOsobe) {
		this.kljucneOsobe = kljucneOsobe;
	}

	public Integer getSmsSent() {
		return smsSent;
	}

	public void setSmsSent(Integer smsSent) {
		this.smsSent = smsSent;
	}

	public Integer getSmsValidated() {
		return smsValidated;
	}

	public void setSmsValidated(Integer smsValidated) {
		this.smsValidated = smsValidated;
	}
	
}
