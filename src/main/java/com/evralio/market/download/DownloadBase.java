/*
 * Empty base class that DownloadInfo extends; it declares no fields or methods.
 */
package com.evralio.market.download;

public class DownloadBase {
}
