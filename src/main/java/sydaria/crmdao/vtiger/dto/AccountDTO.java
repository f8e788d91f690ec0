/*
 * Carries one account's company, contact, payment, validation and registry details as a
 * serializable bean of plain getter and setter pairs with no logic. Several accessors are named
 * differently from the fields they wrap. JavaBeans-based mapping therefore sees the accessor
 * names, while field-based mapping sees the field names. Apart from id, brojDanaBlokiran and the
 * Boolean flags, every value is a String, including emailValidatedDate, so no format is checked
 * here.
 */
package sydaria.crmdao.vtiger.dto;

import java.io.Serializable;

public class AccountDTO implements Serializable {
	/**
	 * Null until set, unlike the primitive brojDanaBlokiran.
	 */
	private Integer id;
	/**
	 * All held as free text; nothing here trims, validates or parses them.
	 */
	private String name, accountNumber, address, zip, vat, contactPersonFirstName, contactPersonLastName, contactNumber, smsNumber, email, city, fiskal1Id, password, businessType, buyerFirstName, buyerLastName, houseNumber, mainBusinessType, mb, ziroRacun,
	blokadaRacuna, telefaks, provjeraPoslovanja, velicina, aktivnost, customString, customNumber, customPodatak, predstecajnaNagodba, gsm, kljucneOsobe, nkd2007, rb;
	/**
	 * Primitive, so it starts at 0 and cannot show that no value was given.
	 */
	private int brojDanaBlokiran;
	/**
	 * The flags are Boolean, so each can be true, false, or null when never set.
	 */
	private Boolean smsSent;
	private Boolean smsValidated;
	private Boolean emailValidated;
	private Boolean resendConfirmationMail;
	/**
	 * Kept as a String with no date parsing; emailValidated is not updated alongside it.
	 */
	private String emailValidatedDate;
	
	public Boolean getSmsSent() {
		return smsSent;
	}
	public void setSmsSent(Boolean smsSent) {
		this.smsSent = smsSent;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Exposes the name field under the property name companyName.
	 */
	public String getCompanyName() {
		return name;
	}
	public void setCompanyName(String name) {
		this.name = name;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getVat() {
		return vat;
	}
	public void setVat(String vat) {
		this.vat = vat;
	}
	/**
	 * Wraps contactPersonFirstName; getContactLastName likewise wraps contactPersonLastName.
	 */
	public String getContactFirstName() {
		return contactPersonFirstName;
	}
	public void setContactFirstName(String contactPersonFirstName) {
		this.contactPersonFirstName = contactPersonFirstName;
	}
	public String getContactLastName() {
		return contactPersonLastName;
	}
	public void setContactLastName(String contactPersonLastName) {
		this.contactPersonLastName = contactPersonLastName;
	}
	/**
	 * Returns contactNumber, which is separate from the smsNumber and gsm fields.
	 */
	public String getMobilePhone() {
		return contactNumber;
	}
	public void setMobilePhone(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public String getSmsNumber() {
		return smsNumber;
	}
	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Boolean getEmailValidated() {
		return emailValidated;
	}
	public void setEmailValidated(Boolean emailValidated) {
		this.emailValidated = emailValidated;
	}
	public String getEmailValidatedDate() {
		return emailValidatedDate;
	}
	public void setEmailValidatedDate(String emailValidatedDate) {
		this.emailValidatedDate = emailValidatedDate;
	}
	/**
	 * Only stored here; setting the flag triggers nothing by itself.
	 */
	public Boolean getResendConfirmationMail() {
		return resendConfirmationMail;
	}
	public void setResendConfirmationMail(Boolean resendConfirmationMail) {
		this.resendConfirmationMail = resendConfirmationMail;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getFiskal1Id() {
		return fiskal1Id;
	}
	public void setFiskal1Id(String fiskal1Id) {
		this.fiskal1Id = fiskal1Id;
	}
	/**
	 * The field is not transient, so the value is part of the serialized object.
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Wraps businessType, which is distinct from mainBusinessType.
	 */
	public String getSecondaryBusinessType() {
		return businessType;
	}
	public void setSecondaryBusinessType(String businessType) {
		this.businessType = businessType;
	}
	/**
	 * The payer accessors wrap the buyerFirstName and buyerLastName fields.
	 */
	public String getPayerFirstName() {
		return buyerFirstName;
	}
	public void setPayerFirstName(String buyerFirstName) {
		this.buyerFirstName = buyerFirstName;
	}
	public String getPayerLastName() {
		return buyerLastName;
	}
	public void setPayerLastName(String buyerLastName) {
		this.buyerLastName = buyerLastName;
	}
	public String getHouseNumber() {
		return houseNumber;
	}
	public void setHouseNumber(String houseNumber) {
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
	/**
	 * Takes an int, so null cannot be passed to clear the count.
	 */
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
	/**
	 * Held as a String, so numeric content is not checked.
	 */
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
	/**
	 * Set independently of smsSent; nothing here keeps the two consistent.
	 */
	public Boolean getSmsValidated() {
		return smsValidated;
	}
	public void setSmsValidated(Boolean smsValidated) {
		this.smsValidated = smsValidated;
	}

	
}
