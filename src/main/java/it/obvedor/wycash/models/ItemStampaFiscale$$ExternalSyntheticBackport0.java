/*
 * Declares an empty final class in the models package, with no fields or methods.
 */
package it.obvedor.wycash.models;

public final class ItemStampaFiscale$$ExternalSyntheticBackport0 {
}
