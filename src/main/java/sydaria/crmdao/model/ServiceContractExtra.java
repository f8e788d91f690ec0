/*
 * ORMLite entity keyed by the same column name as ServiceContract's key; only that assigned
 * integer id is mapped, and ORMLite builds rows through the empty constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_servicecontractscf, keyed by servicecontractsid.
 */
@DatabaseTable(tableName = "vtiger_servicecontractscf")
public class ServiceContractExtra implements Serializable {

	@DatabaseField(columnName = "servicecontractsid", id = true)
	private Integer id;

	public ServiceContractExtra() {
		// ormlite need this
	}

}
