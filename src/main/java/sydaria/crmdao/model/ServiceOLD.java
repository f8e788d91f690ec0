/*
 * ORMLite row type whose only mapped field is the assigned integer primary key, created by ORMLite
 * through the no-argument constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_service, keyed by serviceid.
 */
@DatabaseTable(tableName = "vtiger_service")
public class ServiceOLD implements Serializable {

	@DatabaseField(columnName = "serviceid", id = true)
	private Integer id;

	public ServiceOLD() {
		// ormlite need this
	}

}
