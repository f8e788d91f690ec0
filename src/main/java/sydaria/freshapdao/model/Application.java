/*
 * Maps one row of fap_application through ORMLite, with upper-case column names bound to fields
 * that callers reach only through getters and setters. The PACKAGE column is held in the field
 * pcgname but exposed as getPackage and setPackage, so the Java, field and column names do not
 * line up.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_application")
public class Application implements Serializable  {

		/**
		 * Filled by the database on insert unless a caller sets it first, which
		 * allowGeneratedIdInsert permits.
		 */
		@DatabaseField(columnName="ID",generatedId=true,allowGeneratedIdInsert=true)
		private int id;
		
		@DatabaseField(columnName="NAME")
		private String name;
		
		@DatabaseField(columnName="PACKAGE")
		private String pcgname;
		
		@DatabaseField(columnName="APK_PATH")
		private String apkPath;

		@DatabaseField(columnName="VERSION")
		private String version;

		@DatabaseField(columnName="VERSION_INFO")
		private String versionInfo;

		@DatabaseField(columnName="MODULE_PARENT")
		private String moduleParent;
		
		@DatabaseField(columnName="MODULE_PACKAGE")
		private String modulePackage;
		
		@DatabaseField(columnName="MODULE_CLASS")
		private String moduleClass;

		@DatabaseField(columnName="RESOURCE_PACKAGE")
		private String resourcePackage;
		
		/**
		 * Starts at 0 for every new instance, so a row saved without calling setInstallOrder
		 * stores 0 rather than null.
		 */
		@DatabaseField(columnName="INSTALL_ORDER")
		private int installOrder = 0;

		/**
		 * A Boolean rather than a boolean, so an unset value stays null and getRequired can return
		 * null; a caller that unboxes it into a boolean would then throw a NullPointerException.
		 */
		@DatabaseField(columnName="REQUIRED")
		private Boolean required;
		
		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getInstallOrder() {
			return this.installOrder;
		}

		public void setInstallOrder(int installOrder) {
			this.installOrder = installOrder;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Returns the value of the PACKAGE column, which is held in pcgname.
		 */
		public String getPackage() {
			return pcgname;
		}

		public void setPackage(String pcgname) {
			this.pcgname = pcgname;
		}

		public String getApkPath() {
			return apkPath;
		}

		public void setApkPath(String apkPath) {
			this.apkPath = apkPath;
		}

		public String getVersion() {
			return this.version;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}

		public String getVersionInfo() {
			return this.versionInfo;
		}
		
		public void setVersionInfo(String versionInfo) {
			this.versionInfo = versionInfo;
		}

		public String getModuleParent() {
			return this.moduleParent;
		}

		public void setModuleParent(String moduleParent) {
			this.moduleParent = moduleParent;
		}
		
		public String getModulePackage() {
			return this.modulePackage;
		}

		public void setModulePackage(String modulePackage) {
			this.modulePackage = modulePackage;
		}
		
		public String getModuleClass() {
			return this.moduleClass;
		}

		public void setModuleClass(String moduleClass) {
			this.moduleClass = moduleClass;
		}
		
		public String getResourcePackage() {
			return this.resourcePackage;
		}
		public void setResourcePackage(String resourcePackage) {
			this.resourcePackage = resourcePackage;
		}
		
		public Boolean getRequired() {
			return this.required;
		}
		
		public void setRequired(Boolean required) {
			this.required = required;
		}
		
}
