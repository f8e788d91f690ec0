/*
 * Holds a session's identifiers together with a flattened copy of account details, a sercon id
 * with coordinates, and an SMS code. It is a serializable bean of getter and setter pairs with no
 * logic. The account values use different names from AccountDTO's accessors, so copying between
 * the two needs each pair matched by hand. No value is checked or derived, and each field stays
 * null until its setter is called.
 */
package sydaria.crmdao.vtiger.dto;

import java.io.Serializable;

public class SessionDTO implements Serializable {
	/**
	 * Integer ids, null when unset. accountId and serconId hold only the id of the related record,
	 * not the record itself.
	 */
	private Integer id, accountId, serconId;
	/**
	 * Three separate identifiers kept side by side; nothing here checks that they belong together.
	 */
	private String sessionId, legacyUuid, uuid;
	/**
	 * The coordinates are Strings, so nothing converts or range-checks them.
	 */
	private String accountName, accountAddress, accountZip, accountVat, accountContactPersonFirstName, accountContactPersonLastName, accountContactNumber, accountSmsNumber,
		accountEmail, accountCity, accountFiskal1Id, accountPassword, accountBusinessType, accountBuyerFirstName, accountBuyerLastName, accountHouseNumber, accountMainBusinessType, serconLatitude, serconLongitude;
	/**
	 * Boolean rather than boolean, so null stands for a flag that was never set.
	 */
	private Boolean accountSmsSent;
	private Boolean accountSmsValidated;
	/**
	 * Stored as given; nothing here compares it with any input.
	 */
	private String smsCode;
	
	public Integer 	getId() {
		return id;
	}
	public void 	setId(Integer id) {
		this.id = id;
	}
	public String 	getSessionId() {
		return sessionId;
	}
	public void 	setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getUuid() {
		return uuid;
	}
	public void 	setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLegacyUuid() {
		return legacyUuid;
	}
	public void 	setLegacyUuid(String legacyUuid) {
		this.legacyUuid = legacyUuid;
	}
	/**
	 * Only the id of the account. The account fields below are copied values that this class never
	 * refreshes from it.
	 */
	public Integer getAccountId() {
		return accountId;
	}
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	/**
	 * Corresponds to the value AccountDTO exposes through getCompanyName.
	 */
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountAddress() {
		return accountAddress;
	}
	public void setAccountAddress(String accountAddress) {
		this.accountAddress = accountAddress;
	}
	public String getAccountZip() {
		return accountZip;
	}
	public void setAccountZip(String accountZip) {
		this.accountZip = accountZip;
	}
	public String getAccountVat() {
		return accountVat;
	}
	public void setAccountVat(String accountVat) {
		this.accountVat = accountVat;
	}
	public String getAccountContactPersonFirstName() {
		return accountContactPersonFirstName;
	}
	public void setAccountContactPersonFirstName(String accountContactPersonFirstName) {
		this.accountContactPersonFirstName = accountContactPersonFirstName;
	}
	public String getAccountContactPersonLastName() {
		return accountContactPersonLastName;
	}
	public void setAccountContactPersonLastName(String accountContactPersonLastName) {
		this.accountContactPersonLastName = accountContactPersonLastName;
	}
	public String getAccountContactNumber() {
		return accountContactNumber;
	}
	public void setAccountContactNumber(String accountContactNumber) {
		this.accountContactNumber = accountContactNumber;
	}
	public String getAccountSmsNumber() {
		return accountSmsNumber;
	}
	public void setAccountSmsNumber(String accountSmsNumber) {
		this.accountSmsNumber = accountSmsNumber;
	}
	public String getAccountEmail() {
		return accountEmail;
	}
	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}
	public String getAccountCity() {
		return accountCity;
	}
	public void setAccountCity(String accountCity) {
		this.accountCity = accountCity;
	}
	public String getAccountFiskal1Id() {
		return accountFiskal1Id;
	}
	public void setAccountFiskal1Id(String accountFiskal1Id) {
		this.accountFiskal1Id = accountFiskal1Id;
	}
	/**
	 * Not transient, so the password travels with the serialized object.
	 */
	public String getAccountPassword() {
		return accountPassword;
	}
	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}
	/**
	 * Matches AccountDTO's businessType field, which that class exposes as
	 * getSecondaryBusinessType.
	 */
	public String getAccountBusinessType() {
		return accountBusinessType;
	}
	public void setAccountBusinessType(String accountBusinessType) {
		this.accountBusinessType = accountBusinessType;
	}
	public String getAccountMainBusinessType() {
		return accountMainBusinessType;
	}
	public void setAccountMainBusinessType(String accountMainBusinessType) {
		this.accountMainBusinessType = accountMainBusinessType;
	}
	/**
	 * Named buyer here, while AccountDTO exposes the same kind of value through getPayerFirstName.
	 */
	public String getAccountBuyerFirstName() {
		return accountBuyerFirstName;
	}
	public void setAccountBuyerFirstName(String accountBuyerFirstName) {
		this.accountBuyerFirstName = accountBuyerFirstName;
	}
	public String getAccountBuyerLastName() {
		return accountBuyerLastName;
	}
	public void setAccountBuyerLastName(String accountBuyerLastName) {
		this.accountBuyerLastName = accountBuyerLastName;
	}
	public String getAccountHouseNumber() {
		return accountHouseNumber;
	}
	public void setAccountHouseNumber(String accountHouseNumber) {
		this.accountHouseNumber = accountHouseNumber;
	}
	public Integer getSerconId() {
		return serconId;
	}
	public void setSerconId(Integer serconId) {
		this.serconId = serconId;
	}
	/**
	 * Returned exactly as stored, with no numeric parsing.
	 */
	public String getSerconLatitude() {
		return serconLatitude;
	}
	public void setSerconLatitude(String serconLatitude) {
		this.serconLatitude = serconLatitude;
	}
	public String getSerconLongitude() {
		return serconLongitude;
	}
	public void setSerconLongitude(String serconLongitude) {
		this.serconLongitude = serconLongitude;
	}
	public Boolean getAccountSmsSent() {
		return accountSmsSent;
	}
	public void setAccountSmsSent(Boolean accountSmsSent) {
		this.accountSmsSent = accountSmsSent;
	}
	public Boolean getAccountSmsValidated() {
		return accountSmsValidated;
	}
	public void setAccountSmsValidated(Boolean accountSmsValidated) {
		this.accountSmsValidated = accountSmsValidated;
	}
	/**
	 * Returns the stored code; nothing here clears it after use.
	 */
	public String getSmsCode() {
		return smsCode;
	}
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
