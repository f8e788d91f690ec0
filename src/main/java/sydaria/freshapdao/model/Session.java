/*
 * ORMLite entity whose only field is a generated int id, kept on insert when already set.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_session.
 */
@DatabaseTable(tableName = "fap_session")
public class Session implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Session() {
		}

}
