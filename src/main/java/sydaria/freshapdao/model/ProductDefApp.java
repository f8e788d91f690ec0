/*
 * Maps the fap_product_def_app table, in which each row links one Product to one Application
 * together with a variant string. Both links are ORMLite foreign fields that are loaded
 * automatically when a row is read. Only their ids are stored, in PRODUCT_ID and APPLICATION_ID.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fap_product_def_app")
public class ProductDefApp implements Serializable {
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(canBeNull = true, foreign = true, columnName = "PRODUCT_ID", foreignAutoRefresh = true)
    private Product product;
    /**
     * foreignAutoRefresh makes ORMLite fetch the Application row with a further query on each read
     * of a ProductDefApp.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "APPLICATION_ID", foreignAutoRefresh = true)
    private Application application;

    @DatabaseField(columnName = "VARIANT")
    private String variant;

    public ProductDefApp() {

    }

    /**
     * The id stays 0, so ORMLite generates it on insert. Whatever id each passed object holds at
     * insert time is what gets written to its foreign column.
     */
    public ProductDefApp(Product product, Application app, String variant) {
        this.setProduct(product);
        this.setApplication(app);
        this.setVariant(variant);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {

        this.product = product;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
