/*
 * Holds one product's id, description and display price, as parsed from a billing details entry.
 * Only the price has a getter, and toString prints all three.
 */
package fr.cynenex.codex.billing;

public class ProductItem {
	
	
	public String getPrice() {
		return price;
	}


	public ProductItem(String productId, String description, String price) {
		this.productId = productId;
		this.description = description;
		this.price = price;
	}


	@Override
	public String toString() {
		return "IdItem: " + productId + " Description: " + description  + " Price: " + price;
	}

	private String productId;
	private String description;
	private String price;
	
}
