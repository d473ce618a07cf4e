/*
 * Base class for operator accounts, holding an id, a name and a password. The name and password
 * are final, but the id has a setter, so an object built with id 0 can receive its real id later.
 */
package it.obvedor.wycash.models.users;

import java.io.Serializable;

public abstract class OperatoreAbstract implements Serializable {

    protected int id;
    protected final String nominativo;
    protected final String password;

    protected OperatoreAbstract(int id, String nominativo, String password){
        this.id = id;
        this.nominativo = nominativo;
        this.password = password;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getNominativo() {
        return this.nominativo;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Any string conversion of an operator, such as concatenation or list display, yields only the
     * name and never the password.
     */
    @Override
    public String toString() {
        return this.getNominativo();
    }

}
