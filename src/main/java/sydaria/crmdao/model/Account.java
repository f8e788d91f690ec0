/*
 * ORMLite entity for the table in its annotation, mapping only the integer primary key; ORMLite
 * builds instances through the empty constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_account, keyed by accountid.
 */
@DatabaseTable(tableName = "vtiger_account")
public class Account implements Serializable {

	@DatabaseField(columnName = "accountid", id = true)
	private Integer id;

	public Account() {
		// ormlite need this
	}

}
