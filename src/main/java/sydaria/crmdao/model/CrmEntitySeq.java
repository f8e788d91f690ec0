/*
 * ORMLite mapping of one column, the integer key, for the annotated table; ORMLite creates rows
 * through the empty constructor.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite mapping of vtiger_crmentity_seq, keyed by id.
 */
@DatabaseTable(tableName = "vtiger_crmentity_seq")
public class CrmEntitySeq implements Serializable {

	@DatabaseField(columnName = "id", id = true)
	private Integer id;

	public CrmEntitySeq() {
		// ormlite need this
	}

}
