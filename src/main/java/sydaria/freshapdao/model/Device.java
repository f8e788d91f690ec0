/*
 * ORMLite entity with a database-generated id; an id preset through the int constructor is
 * inserted as given thanks to allowGeneratedIdInsert, and getId returns it.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_device.
 */
@DatabaseTable(tableName = "fap_device")
public class Device implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public Device() {
		}

		public Device(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

}
