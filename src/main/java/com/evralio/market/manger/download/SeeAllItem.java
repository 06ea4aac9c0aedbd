/*
 * Marker item with no fields that DownloadAdapter shows as the see-all entry.
 */
package com.evralio.market.manger.download;

import com.evralio.market.download.DownloadBase;

public class SeeAllItem extends DownloadBase {
}
