/*
 * Maps one row of the table named by TABLE_NAME, keyed by serviceid, and holds its single custom
 * column cf_931 as a string. ServerDao.getServiceExtraDao reads and writes these rows.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@SuppressWarnings("serial")
@DatabaseTable(tableName = ServiceExtra.TABLE_NAME)
public class ServiceExtra implements Serializable {

	public static final String TABLE_NAME = "vtiger_servicecf";
	
	public static final String ID_FIELD_NAME = "serviceid";
	/**
	 * The key is given by the caller rather than generated, since the field uses id = true and not
	 * generatedId.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private Integer id;

	public static final String CF_931_FIELD_NAME = "cf_931";
	@DatabaseField(columnName = CF_931_FIELD_NAME)
	private String cf_931;


	public ServiceExtra() {
		// ormlite need this
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}


	public String getCf_931() {
		return cf_931;
	}


	public void setCf_931(String cf_931) {
		this.cf_931 = cf_931;
	}

}
