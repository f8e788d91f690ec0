/*
 * ORMLite entity whose only mapped column is the integer primary key named in the annotation;
 * ORMLite creates rows with the empty constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_accountbillads, keyed by accountaddressid.
 */
@DatabaseTable(tableName = "vtiger_accountbillads")
public class AccountBillads implements Serializable {

	@DatabaseField(columnName = "accountaddressid", id = true)
	private Integer id;

	public AccountBillads() {
		// ormlite need this
	}

}
