/*
 * Pairs one enum constant with a description and an int image resource; all three are final and
 * set once in the constructor.
 */
package it.obvedor.wycash.models;

public class ChooseModel<T extends Enum> {
    private final T valueChoose;
    private final String desc;
    private final int imgRes;

    public ChooseModel(T valueChoose, String desc, int imgRes) {
        this.valueChoose = valueChoose;
        this.desc = desc;
        this.imgRes = imgRes;
    }

    public T getValueChoose() {
        return valueChoose;
    }

    public String getDesc() {
        return desc;
    }

    public int getImgRes() {
        return imgRes;
    }
}
