/*
 * ORMLite row type with a generated int id; the int constructor presets the id, which
 * allowGeneratedIdInsert keeps on insert, and getId reads it back.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_company.
 */
@DatabaseTable(tableName = "fap_company")
public class Company implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Company() {
		}

		public Company(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

}
