/*
 * Adds nothing to ITopic; it only gives the same fields a distinct type.
 */
package com.evralio.market.mode;

public class Banner extends ITopic {
}
