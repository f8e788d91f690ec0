/*
 * Maps rows that pair a product id with a currency id and two float prices through ORMLite; no
 * field is marked as the key.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ProductCurrencyRel.TABLE_NAME)
public class ProductCurrencyRel implements Serializable {

	public static final String MODULE_NAME = "ProductCurrencyRel";

	public static final String TABLE_NAME = "vtiger_productcurrencyrel";

	/**
	 * Without columnName, ORMLite uses each field's own name as the column name, so renaming a
	 * field here renames the column it maps to.
	 */
	@DatabaseField
	private int productid;

	@DatabaseField
	private int currencyid;

	@DatabaseField
	private float converted_price;

	@DatabaseField
	private float actual_price;

	/**
	 * Required by ormlite
	 */
	public ProductCurrencyRel() {

	}

	/**
	 * Sets only the product id; the currency id and both prices stay 0 until their setters run.
	 */
	public ProductCurrencyRel(final int productId) {
		this.productid = productId;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public int getCurrencyid() {
		return currencyid;
	}

	public void setCurrencyid(int currencyid) {
		this.currencyid = currencyid;
	}

	public float getConverted_price() {
		return converted_price;
	}

	public void setConverted_price(float converted_price) {
		this.converted_price = converted_price;
	}

	public float getActual_price() {
		return actual_price;
	}

	public void setActual_price(float actual_price) {
		this.actual_price = actual_price;
	}
}
