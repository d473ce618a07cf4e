/*
 * Category button contract that exposes its Categoria, its id and its tree node.
 */
package it.obvedor.wycash.interfaces;

import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.TreeNode;

public interface IButtonCategory {
    boolean updateActive(int idCategoria);
    boolean isMostSold();
    Categoria getCategoria();
    int getIdCategoria();
    TreeNode<Categoria> getCatNodo();
}
