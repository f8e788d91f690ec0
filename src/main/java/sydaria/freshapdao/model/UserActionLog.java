/*
 * Maps one row of the fap_action_log table through ORMLite annotations. It holds a generated id,
 * two timestamps kept as plain strings, and the xff, cmd and json text columns. Callers fill it
 * through the setters and hand it to an ORMLite DAO, which reads and writes the annotated fields
 * by column name.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_action_log")
public class UserActionLog implements Serializable {

    /**
     * ORMLite generates the id on insert, and allowGeneratedIdInsert lets a caller-set nonzero id,
     * such as one passed to the int constructor, be inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    /**
     * Both timestamps are stored as strings with no parsing or format check, so their format and
     * ordering depend on whoever sets them.
     */
    @DatabaseField(columnName = "tsupdated")
    private String tsupdated;

    @DatabaseField(columnName = "tscreated")
    private String tscreated;

    @DatabaseField(columnName = "xff")
    private String xff;

    @DatabaseField(columnName = "cmd")
    private String cmd;

    @DatabaseField(columnName = "json")
    private String json;

    public UserActionLog() {
        //All persisted classes must define a no-arg constructor with at least package visibility
    }
    public UserActionLog(int id) {
        setId(id);
    }

    public int getId(){
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getTsUpdated(){
        return tsupdated;
    }
    public void setTsUpdated(String tsupdated) {
        this.tsupdated = tsupdated;
    }

    public String getTsCreated(){
        return tscreated;
    }
    public void setTsCreated(String tscreated) {
        this.tscreated = tscreated;
    }

    public String getXFF(){
        return xff;
    }
    public void setXFF(String xff) {
        this.xff = xff;
    }

    public String getCmd(){
        return cmd;
    }
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getJson(){
        return json;
    }
    public void setJson(String json) {
        this.json = json;
    }
}
