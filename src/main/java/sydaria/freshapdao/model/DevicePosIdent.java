/*
 * Maps one row of fap_device_pos_ident through ORMLite, tying an ident string, a last-start Date
 * and an int app version to a device id.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "fap_device_pos_ident")
public class DevicePosIdent implements Serializable {

		@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
		private int id;
		
		/**
		 * A plain int column rather than an ORMLite foreign object, so it is not tied to a device
		 * row from this side, and it reads 0 when unset.
		 */
		@DatabaseField(columnName="device_id")
		private int deviceId;

		@DatabaseField(columnName="ident")
		private String ident;

		/**
		 * Stored through ORMLite's default handling for java.util.Date; the setter keeps the
		 * caller's Date object itself, so later changes to that object show here.
		 */
		@DatabaseField(columnName="last_app_start")
		private Date lastAppStart;
		
		@DatabaseField(columnName="app_version")
		private int appVersion;

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}
		
		public int getDeviceId() {
			return this.deviceId;
		}

		public void setDeviceId(int deviceId) {
			this.deviceId = deviceId;
		}
		
		public String getIdent() {
			return this.ident;
		}

		public void setIdent(String ident) {
			this.ident = ident;
		}

		public Date getLastAppStart() {
			return this.lastAppStart;
		}

		public void setLastAppStart(Date lastAppStart) {
			this.lastAppStart = lastAppStart;
		}

		public int getAppVersion() {
			return this.appVersion;
		}

		public void setAppVersion(int appVersion) {
			this.appVersion = appVersion;
		}

}
