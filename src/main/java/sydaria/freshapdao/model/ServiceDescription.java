/*
 * ORMLite row type mapping only a generated int id; with allowGeneratedIdInsert an id assigned
 * before insert is stored unchanged.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_service_description.
 */
@DatabaseTable(tableName = "fap_service_description")
public class ServiceDescription implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public ServiceDescription() {
		}

}
