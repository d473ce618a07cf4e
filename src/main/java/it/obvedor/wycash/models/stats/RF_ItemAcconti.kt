/*
 * Mutable holder of three Double totals, totEmessi, totIncassati and totDaIncassare, each starting
 * at 0.0.
 */
package it.obvedor.wycash.models.stats

data class RF_ItemAcconti(
    var totEmessi:Double=0.0,
    var totIncassati:Double=0.0,
    var totDaIncassare:Double=0.0
)
