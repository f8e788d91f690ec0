/*
 * Maps rows of a small table through ORMLite: an integer key, a name, an English name, a sort
 * order and a presence value, each reached through a getter and setter pair.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = BusinessType.TABLE_NAME)
public class BusinessType implements Serializable {

	public static final String TABLE_NAME = "vtiger_cf_845";

	public static final String ID_FIELD_NAME = "cf_845id";

	/**
	 * The name column has the same spelling as AccountExtra.BUSINESS_TYPE__FIELD_NAME, and the
	 * table name ends with that spelling.
	 */
	public static final String NAME_FIELD_NAME = "cf_845";

	public static final String NAME_ENG_FIELD_NAME = "name_eng";

	public static final String SORT_ORDER_ID_FIELD_NAME = "sortorderid";

	public static final String PRESENCE_FIELD_NAME = "presence";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private Integer id; // cf_845id

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String name; // cf_845

	@DatabaseField(columnName = NAME_ENG_FIELD_NAME)
	private String nameEng; // name_eng

	/**
	 * Integer, not int, so a row with no sort order reads as null; callers sorting on it must
	 * handle null.
	 */
	@DatabaseField(columnName = SORT_ORDER_ID_FIELD_NAME)
	private Integer sortOrderId; // sortorderid

	/**
	 * Presence is kept as a raw Integer, and no meaning is attached to its values here.
	 */
	@DatabaseField(columnName = PRESENCE_FIELD_NAME)
	private Integer presence; // presence
	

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

	public String getNameEng() {
		return nameEng;
	}

	public void setNameEng(final String nameEng) {
		this.nameEng = nameEng;
	}

	public Integer getSortOrderId() {
		return sortOrderId;
	}

	public void setSortOrderId(Integer sortOrderId) {
		this.sortOrderId = sortOrderId;
	}

	public Integer getPresence() {
		return presence;
	}

	public void setPresence(Integer presence) {
		this.presence = presence;
	}
}
