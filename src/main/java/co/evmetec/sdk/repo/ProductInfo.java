/*
 * Plain holder pairing a product's numeric id with its name.
 */
package co.evmetec.sdk.repo;

public class ProductInfo {
    public int productId;
    public String productName;
}
