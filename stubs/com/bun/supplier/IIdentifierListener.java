package com.bun.supplier;

/**
 * Stand-in for the listener of the optional OAID module that AppsFlyer's OAID client names and no
 * registry serves. Naming it lets the client load; without the module its lookup answers no OAID.
 */
public interface IIdentifierListener {
}
