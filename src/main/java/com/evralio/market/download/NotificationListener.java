/*
 * Callback that receives built NotificationData to publish as a notification.
 */
package com.evralio.market.download;

import com.evralio.market.download.notification.NotificationData;

public interface NotificationListener {
    void publish(NotificationData data);
}
