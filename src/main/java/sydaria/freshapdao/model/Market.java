/*
 * ORMLite entity mapping only a generated int id; allowGeneratedIdInsert means a preset id is
 * stored as given.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_market.
 */
@DatabaseTable(tableName = "fap_market")
public class Market implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Market() {
		}

}
