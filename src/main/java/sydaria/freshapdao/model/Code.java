/*
 * Maps one row of fap_code through ORMLite, each field bound to the lower-case column its
 * annotation names.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_code")
public class Code implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;
		
		@DatabaseField(columnName="paket")
		private String paket;
		
		@DatabaseField(columnName="akod")
		private String akod;
		
		/**
		 * A primitive, so a new instance reads false until setUsed is called.
		 */
		@DatabaseField(columnName="used")
		private boolean used;
		
		/**
		 * Holds a plain int key rather than an ORMLite foreign object, so no related row is loaded
		 * or checked through it, and it is 0 when never set.
		 */
		@DatabaseField(columnName="device_id")
		private int deviceId;

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPaket() {
			return paket;
		}

		public void setPaket(String paket) {
			this.paket = paket;
		}

		public String getAkod() {
			return akod;
		}

		public void setAkod(String akod) {
			this.akod = akod;
		}

		public boolean getUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}

		public int getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(int deviceId) {
			this.deviceId = deviceId;
		}

}
