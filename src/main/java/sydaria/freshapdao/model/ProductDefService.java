/*
 * ORMLite row type mapping only its int id, generated by the database unless already set before
 * insert, since allowGeneratedIdInsert is true.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_product_def_service.
 */
@DatabaseTable(tableName = "fap_product_def_service")
public class ProductDefService implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public ProductDefService() {
		}

}
