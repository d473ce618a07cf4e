/*
 * Holds the three strings shown in one selection row: a data-type label and a left and a right
 * value. They are set only by the constructor and exposed through getters.
 */
package it.obvedor.wycash.adapters.ftpa.gyb;

public class GYBCustomerDataSelectionItem {
    private String dataType, left, right;

    public GYBCustomerDataSelectionItem(String dataType, String leftItem, String rightItem) {
        this.dataType = dataType;
        this.left = leftItem;
        this.right = rightItem;
    }

    public String getDataType() {
        return dataType;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }
}
