/*
 * ORMLite row type with one mapped field, a generated int id that an insert keeps when it is
 * already set.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_language.
 */
@DatabaseTable(tableName = "fap_language")
public class Language implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Language() {
		}

}
