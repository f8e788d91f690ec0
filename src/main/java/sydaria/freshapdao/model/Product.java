/*
 * ORMLite entity with a generated int id; the int constructor fixes the id ahead of insert, which
 * allowGeneratedIdInsert preserves, and getId exposes it.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_product.
 */
@DatabaseTable(tableName = "fap_product")
public class Product implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Product() {
		}

		public Product(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

}
