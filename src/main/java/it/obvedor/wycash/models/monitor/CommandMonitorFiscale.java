/*
 * Empty abstract base type with no members, extended by StatusMonitorFiscale.
 */
package it.obvedor.wycash.models.monitor;

public abstract class CommandMonitorFiscale {
}
