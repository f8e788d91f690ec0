/*
 * Maps rows that link a product id to a tax id with a float percentage through ORMLite.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No field has id = true, so ORMLite's id-based calls such as queryForId, update and deleteById
 * cannot be used with this class.
 */
@DatabaseTable(tableName = ProductTaxRel.TABLE_NAME)
public class ProductTaxRel implements Serializable {

	public static final String MODULE_NAME = "ProductTaxRel";

	public static final String TABLE_NAME = "vtiger_producttaxrel";

	/**
	 * indexName only matters when ORMLite creates the table; the two distinct names give the
	 * product and tax ids separate single-column indexes.
	 */
	@DatabaseField(indexName = "producttaxrel_productid_idx")
	private int productid;

	@DatabaseField(indexName = "producttaxrel_taxid_idx")
	private int taxid;

	@DatabaseField
	private float taxpercentage;

	/**
	 * Required by ormlite
	 */
	public ProductTaxRel() {

	}

	public ProductTaxRel(final int productId) {
		this.productid = productId;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(final int productid) {
		this.productid = productid;
	}

	public int getTaxid() {
		return taxid;
	}

	public void setTaxid(final int taxid) {
		this.taxid = taxid;
	}

	public float getTaxpercentage() {
		return taxpercentage;
	}

	public void setTaxpercentage(final float taxpercentage) {
		this.taxpercentage = taxpercentage;
	}

}
