/*
 * Dialog kinds: four message severities plus a progress indicator.
 */
package it.obvedor.wycash.evalue;

public enum DialogType {
    SUCCESS, INFO, WARNING, ERROR, PROGRESS
}
