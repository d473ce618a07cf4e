/*
 * Two states stored as codes 10 and 20; byValue turns a stored code back into a constant and
 * treats any unknown code, such as 0, as UNCRYPTED.
 */
package it.obvedor.wycash.evalue;

public enum TypeEncrypt {
    CRYPTED(10),
    UNCRYPTED(20),
    ;

    private final int val;

    TypeEncrypt(int val) {
        this.val = val;
    }

    public static TypeEncrypt byValue(int val) {
        for(TypeEncrypt encrypt:TypeEncrypt.values()){
            if(encrypt.getVal()==val)
                return encrypt;
        }

        return UNCRYPTED;
    }

    public int getVal() {
        return val;
    }
}
