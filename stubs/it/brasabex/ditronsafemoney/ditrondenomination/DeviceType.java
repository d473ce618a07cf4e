package it.brasabex.ditronsafemoney.ditrondenomination;

/**
 * Stand-in for the Ditron SafeMoney library (no machine here; see SafeMoney): the device that holds a denomination.
 */
public enum DeviceType {
    NOTE, COIN
}
