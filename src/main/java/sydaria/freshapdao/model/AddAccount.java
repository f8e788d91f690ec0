/*
 * ORMLite row type with a generated integer id; allowGeneratedIdInsert lets an insert keep an id
 * that is already set instead of generating one.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of fap_add_account.
 */
@DatabaseTable(tableName = "fap_add_account")
public class AddAccount implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;

		public AddAccount() {
		}

}
