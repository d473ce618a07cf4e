/*
 * An empty final class with no fields, methods or constructors.
 */
package it.obvedor.wycash.services;

public final class Restarter$$ExternalSyntheticApiModelOutline0 {}
