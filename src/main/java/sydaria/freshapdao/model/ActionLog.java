/*
 * Maps one row of the fap_action_log table through ORMLite, binding each field to the column its
 * annotation names; the two timestamps stay plain strings, so their format is whatever callers
 * store.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_action_log")
public class ActionLog implements Serializable {
	
	/**
	 * The database assigns the id on insert, while allowGeneratedIdInsert lets a row keep an id
	 * that was already set here.
	 */
	@DatabaseField(columnName="id",generatedId=true,allowGeneratedIdInsert=true)
	private int id;
	
	@DatabaseField(columnName="tsupdated")
	private String tsupdated;
	
	@DatabaseField(columnName="tscreated")
	private String tscreated;
	
	@DatabaseField(columnName="cmd")
	private String cmd;
	
	@DatabaseField(columnName="xff")
	private String xff;
	
	@DatabaseField(columnName="json")
	private String json;
	
	
	/**
	 * Kept explicitly because ORMLite builds rows with a no-argument constructor, and declaring
	 * the int constructor would otherwise remove the default one.
	 */
	public ActionLog() {
		
	}
	
	public ActionLog(int id) {
		this.setId(id);
	}
	
	public int  getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getTsUpdated() {
		return tsupdated;
	}

	public void setTsUpdated(String tsupdated) {
		this.tsupdated = tsupdated;
	}
	
	public String getTsCreated() {
		return tscreated;
	}
	
	public void setTsCreated(String tscreated) {
		this.tscreated = tscreated;
	}

	public String getXFF() {
		return xff;
	}
	
	public void setXFF(String xff) {
		this.xff = xff;
	}

	public String getCmd() {
		return cmd;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getJson() {
		return json;
	}
	
	public void setJson(String json) {
		this.json = json;
	}
	
}
