/*
 * Declares an empty public class with no fields or methods.
 */
package co.evmetec.sdk.database.converter;

public class ConverterStub {
}
