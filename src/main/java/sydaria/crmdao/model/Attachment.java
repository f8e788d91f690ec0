/*
 * Maps just the primary key of the annotated table for ORMLite, which creates each row object
 * through the public no-argument constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_attachments, keyed by attachmentsid.
 */
@DatabaseTable(tableName = "vtiger_attachments")
public class Attachment implements Serializable {

	@DatabaseField(columnName = "attachmentsid", id = true)
	private Integer id;

	public Attachment() {
		// ormlite need this
	}

}
