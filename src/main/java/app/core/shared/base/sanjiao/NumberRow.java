/*
 * Plain holder of one row: a day and three numbers, filled by NumberRowList.
 */
package app.core.shared.base.sanjiao;

public class NumberRow {
    public int day;
    public int first;
    public int second;
    public int third;
}
