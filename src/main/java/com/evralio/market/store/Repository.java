/*
 * Marker type with no methods, implemented by the update-app store classes.
 */
package com.evralio.market.store;

public interface Repository<T> {

}
