/*
 * Adds nothing to ITopic; it only provides a concrete subtype name.
 */
package com.evralio.market.mode;

public class Topic extends ITopic {
}
