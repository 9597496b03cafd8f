/*
 * Mutable pair of a numeric response code and a debug message, set field by field.
 */
package app.billing3;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;
}
