/*
 * ORMLite mapping with only the integer primary key column; ids come from the caller, since the
 * field is a plain id and not generated.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_servicecontracts, keyed by servicecontractsid.
 */
@DatabaseTable(tableName = "vtiger_servicecontracts")
public class ServiceContract implements Serializable {

	@DatabaseField(columnName = "servicecontractsid", id = true)
	private Integer id;

	public ServiceContract() {
		// ormlite need this
	}

}
