package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.models.cat.Categoria;

//Compie l' operazione quando nel fragment categorie il padre viene cambiato
public interface IOnPadreChange {
    /**
     * Called with the newly chosen parent Categoria; the signature does not rule out null.
     */
    void onPadreChange(Categoria categoria_padre);
}
