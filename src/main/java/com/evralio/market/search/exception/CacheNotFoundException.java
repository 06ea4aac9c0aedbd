/*
 * Checked exception carrying no state beyond Exception's defaults.
 */
package com.evralio.market.search.exception;

public class CacheNotFoundException extends Exception {
}
