/*
 * Empty base type extended by the event classes posted through EventBus.
 */
package com.evralio.market.event;

public class Event {
}
