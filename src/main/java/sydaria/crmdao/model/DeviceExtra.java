/*
 * ORMLite entity keyed by an integer that the caller sets rather than the database generating it;
 * ORMLite needs the no-argument constructor to load rows.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_kasecf, keyed by kaseid.
 */
@DatabaseTable(tableName = "vtiger_kasecf")
public class DeviceExtra implements Serializable {

	@DatabaseField(columnName = "kaseid", id = true)
	private Integer id;

	public DeviceExtra() {
		// ormlite need this
	}

}
