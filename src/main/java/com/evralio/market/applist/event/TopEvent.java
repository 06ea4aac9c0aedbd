/*
 * Event subclass whose only payload is the public boolean field isTop.
 */
package com.evralio.market.applist.event;

import com.evralio.market.event.Event;

public class TopEvent extends Event {
	public boolean isTop;
}
