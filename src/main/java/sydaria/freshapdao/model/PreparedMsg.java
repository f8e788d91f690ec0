/*
 * ORMLite row type with a generated int id alone; an id set before insert is kept because
 * allowGeneratedIdInsert is on.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_prepared_msg.
 */
@DatabaseTable(tableName = "fap_prepared_msg")
public class PreparedMsg implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public PreparedMsg() {
		}

}
