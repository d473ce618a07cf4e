/*
 * File filter modes: show every entry, or folders only.
 */
package it.obvedor.wycash.evalue;

public enum FileFilterType {
    ALL, FOLDER
}
