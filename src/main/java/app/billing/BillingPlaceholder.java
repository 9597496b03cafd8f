/*
 * Empty class in the billing package with no members.
 */
package app.billing;

public class BillingPlaceholder {
}
