/*
 * ORMLite entity with a single generated int id field; allowGeneratedIdInsert lets an insert keep
 * an id that was set in advance.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_product_description.
 */
@DatabaseTable(tableName = "fap_product_description")
public class ProductDescription implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public ProductDescription() {
		}

}
