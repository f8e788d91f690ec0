/*
 * Maps one row of fap_country through ORMLite, holding a code and two separate name columns, each
 * read and written through its own getter and setter.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_country")
public class Country implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;
		
		@DatabaseField(columnName="code")
		private String code;
		
		/**
		 * The accessors spell these as NameHR and NameEN while field and column stay lower case;
		 * ORMLite maps by the annotated field, so renaming the getters does not change the column.
		 */
		@DatabaseField(columnName="namehr")
		private String namehr;
		
		@DatabaseField(columnName="nameen")
		private String nameen;
		
		public int getId() {
			return this.id;
		}
		
		public void setId(int id) {
			this.id = id;
		}
		
		public String getCode() {
			return code;
		}
		
		public void setCode(String code) {
			this.code = code;
		}
		
		public String getNameHR() {
			return namehr;
		}
		
		public void setNameHR(String namehr) {
			this.namehr = namehr;
		}
		
		public String getNameEN() {
			return nameen;
		}
		
		public void setNameEN(String nameen) {
			this.nameen = nameen;
		}

}
