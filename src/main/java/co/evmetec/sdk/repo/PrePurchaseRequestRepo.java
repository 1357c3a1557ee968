/*
 * An empty public class that declares no fields, constructors or methods.
 */
package co.evmetec.sdk.repo;

public class PrePurchaseRequestRepo {
}
