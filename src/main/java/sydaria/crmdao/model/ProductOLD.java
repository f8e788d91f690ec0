/*
 * ORMLite entity mapping one column, the assigned integer primary key, with the no-argument
 * constructor that ORMLite uses to create instances.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_products, keyed by productid.
 */
@DatabaseTable(tableName = "vtiger_products")
public class ProductOLD implements Serializable {

	@DatabaseField(columnName = "productid", id = true)
	private Integer id;

	public ProductOLD() {
		// ormlite need this
	}

}
