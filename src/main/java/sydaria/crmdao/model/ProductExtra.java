/*
 * Maps only the integer primary key of the annotated table; the key is assigned, not generated,
 * and ORMLite instantiates rows reflectively.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_productcf, keyed by productid.
 */
@DatabaseTable(tableName = "vtiger_productcf")
public class ProductExtra implements Serializable {

	@DatabaseField(columnName = "productid", id = true)
	private Integer id;

	public ProductExtra() {
		// ormlite need this
	}

}
