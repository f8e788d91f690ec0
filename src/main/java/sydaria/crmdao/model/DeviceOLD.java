/*
 * Maps rows of a device table through ORMLite: an integer key, a name, a current and a legacy uuid
 * string, and an account id column.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = DeviceOLD.TABLE_NAME)
public class DeviceOLD implements Serializable {

	public static final String MODULE_NAME_DEVICE = "Kase";

	public static final String TABLE_NAME = "vtiger_kase";

	public static final String ID_FIELD_NAME = "kaseid";

	public static final String NAME_FIELD_NAME = "name";

	public static final String UUID_FIELD_NAME = "uuid";

	/**
	 * Stored as a plain Integer column with no foreign-key mapping declared, so ORMLite returns
	 * only the id, never an account object.
	 */
	public static final String ACCOUNT_ID_FIELD_NAME = "account_id";

	/**
	 * Separate from UUID_FIELD_NAME, so a row can carry two independent identifier strings, each
	 * in its own column.
	 */
	public static final String LEGACY_UUID_FIELD_NAME = "legacy_uuid";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private Integer id;

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String name;

	@DatabaseField(columnName = UUID_FIELD_NAME)
	private String uuid;

	@DatabaseField(columnName = ACCOUNT_ID_FIELD_NAME)
	private Integer accountId;

	@DatabaseField(columnName = LEGACY_UUID_FIELD_NAME)
	private String legacyUuid;

	public String getLegacyUuid() {
		return legacyUuid;
	}

	public void setLegacyUuid(String legacyUuid) {
		this.legacyUuid = legacyUuid;
	}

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(final Integer accountId) {
		this.accountId = accountId;
	}

}
