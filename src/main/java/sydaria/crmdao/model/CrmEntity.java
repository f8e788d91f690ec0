/*
 * Maps rows of a shared entity table through ORMLite. It holds the key, the creator, owner and
 * last-modifier ids, a type string, creation and modification times, and a label.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Table and column names are literals in the annotations, with no public constants, so queries
 * must repeat these strings exactly.
 */
@DatabaseTable(tableName = "vtiger_crmentity")
public class CrmEntity implements Serializable {

	@DatabaseField(columnName = "crmid", id = true)
	private Integer id;

	@DatabaseField(columnName = "smcreatorid")
	private Integer smCreatorId;

	@DatabaseField(columnName = "smownerid")
	private Integer smOwnerId;

	@DatabaseField(columnName = "modifiedby")
	private Integer modifiedBy;

	@DatabaseField(columnName = "setype")
	private String setType;

	@DatabaseField(columnName = "createdtime")
	private Date createdTime;

	@DatabaseField(columnName = "modifiedtime")
	private Date modifiedTime;

	@DatabaseField(columnName = "label")
	private String label;

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * The accessor names differ in case from the field (getSmcreatorId vs smCreatorId). ORMLite
	 * reads fields by reflection by default, so the mapping is unaffected, but bean-style tools
	 * see the property as smcreatorId.
	 */
	public Integer getSmcreatorId() {
		return smCreatorId;
	}

	public void setSmcreatorId(final Integer smcreatorId) {
		smCreatorId = smcreatorId;
	}

	public Integer getSmownerId() {
		return smOwnerId;
	}

	public void setSmownerId(final Integer smownerId) {
		smOwnerId = smownerId;
	}

	public Integer getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Integer modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getSetType() {
		return setType;
	}

	public void setSetType(String setType) {
		this.setType = setType;
	}

	/**
	 * Returns the stored Date object itself rather than a copy, so mutating it changes this
	 * entity's value.
	 */
	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

}
