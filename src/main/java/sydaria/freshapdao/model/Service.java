/*
 * ORMLite entity with a generated int id; the int constructor presets it, allowGeneratedIdInsert
 * keeps that value on insert, and getId returns it.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_service.
 */
@DatabaseTable(tableName = "fap_service")
public class Service implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Service() {
		}

		public Service(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

}
