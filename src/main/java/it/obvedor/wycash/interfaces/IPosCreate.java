/*
 * Fragment base class for POS setup screens; subclasses build and return a T from the model,
 * serial and position.
 */
package it.obvedor.wycash.interfaces;

import androidx.fragment.app.Fragment;

import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;

public abstract class IPosCreate<T extends AbstractPosCF> extends Fragment {
    public abstract T save(ModelloPos model, String serial, int new_position);

    /**
     * Returns an empty string unless a subclass overrides it.
     */
    public String requestConfirmCloseMessage(){
        return  "";
    }
}
