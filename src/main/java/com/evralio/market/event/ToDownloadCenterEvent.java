/*
 * Empty event the must-app dialog posts after queueing its selected downloads.
 */
package com.evralio.market.event;

public class ToDownloadCenterEvent extends Event {
}
