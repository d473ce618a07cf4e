package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.models.cat.ParametriCategorie;

/**
 * Category parameters are pushed in by the caller through updateCategoria instead of being read
 * here.
 */
public interface IFragmentProduct {

    void updateCategoria(ParametriCategorie parametriCategorie); //Update in base a parametri categoria
}
