/*
 * ORMLite row type for the annotated table with a single mapped field, its assigned integer id,
 * built through the empty constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of tvc_info_product_local, keyed by id.
 */
@DatabaseTable(tableName = "tvc_info_product_local")
public class ProductLocal implements Serializable {

	@DatabaseField(columnName = "id", id = true)
	private Integer id;

	public ProductLocal() {
		// ormlite need this
	}

}
