/*
 * Holds a where text, a category id and an ordering type for a stock listing. The ordering type is
 * exposed under the name OrderProductType through getOrderProductType/setOrderProductType.
 */
package it.obvedor.wycash.models.filter;

import it.obvedor.wycash.evalue.OrderScorteType;

public class FilterScorta {

    /**
     * Raw text stored as given; this class does not build or process it.
     */
    private String where;
    private int idCategoria;
    private OrderScorteType orderScorteType;
    public FilterScorta(String where, int idCategoria, OrderScorteType orderScorteType){

        this.where = where;
        this.idCategoria = idCategoria;

        this.orderScorteType = orderScorteType;
    }

    public String getWhere() {
        return where;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public OrderScorteType getOrderProductType() {
        return orderScorteType;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setOrderProductType(OrderScorteType orderProductType) {
        this.orderScorteType = orderProductType;
    }
}
