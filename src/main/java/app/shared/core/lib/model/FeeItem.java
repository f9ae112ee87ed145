/*
 * Plain holder of one fee: a display name and its amount.
 */
package app.shared.core.lib.model;

public class FeeItem {
    public String name;
    public double value;
}
