/*
 * Extends App with a public update-log string and adds no behaviour.
 */
package com.evralio.market.manger.updae;

import com.evralio.market.mode.App;

public class UpdateApp extends App {

    public String updateLog;

}
