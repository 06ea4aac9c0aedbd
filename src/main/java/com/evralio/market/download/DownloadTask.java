/*
 * Downloads one request row to disk on a worker thread and validates the result. run() holds a
 * partial wake lock and calls runDownloadAttempt repeatedly until it reports no retry. Each
 * attempt builds a fresh DownloadState, resumes or restarts the file, makes HTTP requests with
 * manual redirects, streams the body, validates the APK and marks the row finished. Every failure
 * surfaces as a StopRequestException whose status handleError maps to a stored row status, a
 * description and a retry decision. Progress and status go to the row's content URI, from which
 * pause and cancel are also read back. failedCount and restartCount persist across attempts and
 * bound the retries.
 */
package com.evralio.market.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.WorkSource;
import android.text.TextUtils;
import android.util.Log;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.config.AppConstants;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.ex.SignatureErrorActivity;
import com.evralio.market.ex.StopRequestException;
import com.evralio.market.util.ApkInstaller;
import com.evralio.market.util.LogUtil;
import com.evralio.market.util.PackageLauncher;
import com.evralio.market.util.PathResolver;
import com.evralio.market.mode.InstalledApp;
import com.evralio.market.site.SettingUtils;
import com.yyp.market.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields other than downloadInfo and networkInfo keep their values across all attempts made by one
 * run() call.
 */
public class DownloadTask implements Runnable {
	private static final String TAG = DownloadTask.class.getSimpleName();

	/**
	 * A single thread shared by every task, used only to disconnect HTTP connections and close
	 * response streams; those closes therefore run asynchronously, in submission order across all
	 * downloads.
	 */
	private static final ExecutorService executor=Executors.newSingleThreadExecutor();
	private final DownloadManager queue;
	/**
	 * The request object is also the monitor for the backoff wait and for checkControlCode.
	 */
	private final DownloadInfo request;
	/**
	 * Supplies the free-space checks used before writes and is handed to
	 * DownloadStorage.resolveTargetPath.
	 */
	private final PathResolver storage;
	/**
	 * Replaced at the start of each attempt; run()'s finally block reads its canceled flag and
	 * filePath to decide whether to delete the partial file.
	 */
	private DownloadState downloadInfo;
	/**
	 * Snapshot taken by checkNetwork, used only to label log records with the network type; null
	 * until the first check.
	 */
	private NetworkInfo networkInfo;

	/**
	 * Static, so each new task overwrites it with the same directory lookup; logDownload passes it
	 * with every record.
	 */
	private static String logFileName = null;

	/**
	 * Consecutive network-class failures counted in handleError; it selects the backoff delay and
	 * is zeroed once transferData starts streaming, so only failures without progress accumulate.
	 */
	private int failedCount;
	/**
	 * Counts restart-style retries (file deleted, precondition failed, cannot resume, first
	 * validation failure); above 20 the next attempt stops with 702.
	 */
	private int restartCount;

	private final Context context;

	/**
	 * Construction resolves only the manager singleton and the log directory; no network or row
	 * access happens until run().
	 */
	public DownloadTask(Context context, DownloadInfo request,
			PathResolver storage) {
		this.context = context;
		this.request = request;
		this.storage = storage;
		this.queue = DownloadManager.getInstance(context);
		logFileName = DownloadStorage.getDownloadDirectory("downloadlog");
	}

	private String getUserAgent() {
		String userAgent = request.userAgent;
		if (userAgent == null) {
			userAgent = AppConstants.USER_AGENT;
		}
		return userAgent;
	}

	/**
	 * Delegates to DownloadInfo for the row's stored partial size, so no task instance is needed.
	 */
	public static int partialSizeOf(Context context, DownloadInfo info) {
		return DownloadInfo.getPartialSize(context, info.rowId);
	}

	private void logDownload(String log) {
		// The label reflects the last checkNetwork snapshot, so records written before any check
		// carry no network line.
		String net = null;
		if (networkInfo != null) {
			if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				net = "TYPE_WIFI";
			} else {
				net = "TYPE_OTHER";
			}
		}

		// The per-package log name joins packageName and title, e.g. "app_Title.txt".
		String fileName = new StringBuilder(request.packageName)
				.append("_").append(request.title).append(".txt").toString();

		StringBuilder sb = new StringBuilder();
		sb.append(request.rowId);
		sb.append("\r\n");
		sb.append(log);
		sb.append("\r\n");
		if (!TextUtils.isEmpty(net)) {
			sb.append(net);
			sb.append("\r\n");
		}
		sb.append("-------------------------------------------------------");

		// Each record holds the rowId, the message and an optional network label on CRLF-separated
		// lines plus a dashed separator, passed to LogUtil.write together with the log directory
		// and file name.
		LogUtil.write(TAG, sb.toString() + "---" + logFileName + "----" + fileName);
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		logDownload("------------------------begin-------------------------");

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

		// A row already paused or canceled in the database is skipped before the wake lock is
		// taken and before any status write.
		if (DownloadInfo.isPausedOrCanceled(context.getContentResolver(), request.rowId)) {
			logDownload("Download " + request.rowId + " already finished; skipping");
			return;
		}

		// This local shadows the field, so the logging snapshot is not updated here. Without a
		// connected network the row gets status 194 with the net_error message and no attempt is
		// made.
		final NetworkInfo networkInfo = queue.getActiveNetworkInfo();
		if ((networkInfo == null) || !networkInfo.isConnected()) {
			updateStatus(194, getResourceString(R.string.net_error), false);
			return;
		}

		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = null;
		try {
			wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, TAG);
			
			// An empty WorkSource is attached on SDK levels above 8 before the lock is acquired.
			if (Build.VERSION.SDK_INT>8){   
			   wakeLock.setWorkSource(new WorkSource());   
			}
			wakeLock.acquire();

			// Each pass is one complete attempt; handleError's verdict decides whether another
			// follows, and any backoff delay is applied at the start of that next pass.
			boolean retry = true;
			while (retry) {
				retry = runDownloadAttempt();
			}
		} finally {
			// Cleanup runs whether the attempts ended in success, a final error or an unchecked
			// exception.
			if (wakeLock != null) {
				wakeLock.release();
			}

			// The partial file is deleted when the attempt was canceled (set by checkControlCode
			// or handleError's 490 branch) or the request asked for deletion; a failed delete only
			// posts a file-error notice.
			if (downloadInfo != null && (downloadInfo.canceled || request.deleteFile)
					&& !TextUtils.isEmpty(downloadInfo.filePath)) {

				File file = new File(downloadInfo.filePath);
				if (file.exists() && !file.delete()) {
					queue.notifyHandler(R.string.show_status_file_error);
				}
			}

			// Removes this task's entry from the manager's futures map, which is keyed by the
			// request URI.
			if (request.uri!=null) {
				queue.getFutures().remove(request.uri);
			}

			// If a handler is registered, it receives what set to the row id narrowed to int and
			// obj set to the row's content URI.
			Handler notifyHandler=DownloadService.getNotifyHandler();
			if (notifyHandler != null) {
				Message msg=notifyHandler.obtainMessage((int) request.rowId);
				msg.obj=request.getContentUri();
				msg.sendToTarget();
			}
		}

		logDownload("------------------------end-------------------------");

	}

	@SuppressLint("NewApi")
	private boolean runDownloadAttempt() {
		boolean retry = false;
		try {
			// Checked before any state is built, so exceeding the cap becomes a final 702, which
			// handleError stores as status 194 with an empty description.
			if (restartCount > 20) {
				throw new StopRequestException(              //重新开始的次数超过了20次就停止请求
						702,
						"This download couldn't be completed because there "
								+ "were too many dels");
			}
			// Fresh state per attempt picks up fileName, totalBytes and the current on-disk
			// length; a malformed URI throws 400 here.
			downloadInfo = new DownloadState(context, request);

			// The shift doubles per failure, e.g. failedCount 2 gives (1<<2)*1000 = 4000 ms; at 20
			// or more failures the task gives up with 499, which handleError stores as status 194
			// with an empty description.
			if (failedCount > 0) {
				logDownload("numFailed:" + failedCount);
				long timeInterval = 1000;
				if (failedCount < 3) {
					timeInterval = (1 << failedCount) * 1000;    //根据失败次数设置重试间隔，以免由于网络问题导致一次性发送大量请求 前两次失败分别间隔2秒、4秒
				} else if (failedCount <= 16) {          //16次以内每次间隔8秒
					timeInterval = 8 * 1000;
				} else if (failedCount <= 19) {           //17-19次每次间隔60秒
					timeInterval = 60 * 1000;
				} else {
					logDownload("This download couldn't be completed because there were too many retries");
					throw new StopRequestException(              //失败次数超过了19次就停止请求
							499,
							"This download couldn't be completed because there "
									+ "were too many retries");
				}

				// Object.wait(timeout) also returns early if another thread notifies on the
				// request; an interrupt is only printed and the attempt continues.
				synchronized (request) {
					try {
						logDownload("wait interval:" + timeInterval);
						request.wait(timeInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Rechecked after the delay because the row may have been paused or canceled while
			// this thread waited.
			if (DownloadInfo.isPausedOrCanceled(context.getContentResolver(), request.rowId)) {
				logDownload("Download " + request.rowId
						+ " already finished; skipping");
				return false;
			}

			// The installed-app lookup only chooses the log label; a known package means an
			// update.
			InstalledApp installApp=null;
			if (!TextUtils.isEmpty(request.uri)&&!TextUtils.isEmpty(request.packageName)){
				installApp=AppDataManager.getInstance(AppPrefs.getAppContext()).getInstalledApp(request.packageName);
			}

			logDownload(installApp!=null?"update download":"new download");
			DownloadHeaderItem.notifyDownloadState(1, request.rowId);
			LogUtil.debug(TAG, "Download " + request.rowId + " starting");
			// The order is download, validate, then finish, so any validation exception prevents
			// status 200 and the install prompt.
			executeDownload(downloadInfo);
			validateApk();
			markFinished();
		} catch (StopRequestException e) {
			logDownload("runInternal StopRequestException:\r\n  finalstatus:"+e.getFinalStatus() + 
					"\r\n"+Log.getStackTraceString(e));
			retry = handleError(e.getFinalStatus(), e);
		} catch (Throwable ex) {
			String msg = ex.getMessage();
			String defaultMsg = "Exception for id " + request.rowId + ": "+ msg;
			Log.w(TAG, defaultMsg, ex);
			logDownload("runInternal Throwable:\r\n finalstatus:491\r\n"+Log.getStackTraceString(ex));
			retry = handleError(491, ex);
		}
		return retry;
	}
	
	/**
	 * Writes status 200 with an empty description before possibly starting installation.
	 */
	private void markFinished() {
		ContentValues values = new ContentValues();
		values.put("status", 200);
		values.put("description", "");
		context.getContentResolver().update(request.getContentUri(), values,
				null, null);
		logDownload("Download " + request.rowId + " finished ");
		
		showInstallTip();
	}



	private void showInstallTip() {
		// Installation starts only when the request asked for it and the INSTALL_TIP setting,
		// which defaults to true, is on.
		if(request.startInstall && SettingUtils.getSetting(context, SettingUtils.SETTING.INSTALL_TIP, true)){     //是否显示安装提示tip
			ApkInstaller.install(context,request);
		}
	}

	/**
	 * 对 apk进行校验： 第一次md5 第二次md5 或 证书校验
	 * @throws Exception
	 */
	private void validateApk() throws Exception {
		// Only sources whose URL contains one of the three listed market paths are validated; any
		// other source returns with no check and no status change.
		logDownload("validate the apk,the url is "+downloadInfo.sourceUrl);
		if (!(downloadInfo.sourceUrl.contains("http://app.market.example/appsoft/")||
		        downloadInfo.sourceUrl.contains("http://app.market.example/appgame/")|| 
				downloadInfo.sourceUrl.contains("http://app.market.example/patch/"))) {
			return;
		}
		// Status 600 is written before any check and stays on the row until a later write replaces
		// it; on success markFinished overwrites it with 200.
		markInvalid();
		
		// When the device SDK is below the request's minSdk, the archive is not parsed and
		// validation counts as passed.
		if (request.minSdk>Build.VERSION.SDK_INT){
			return;
		}
		
		//校验apk
		PackageManager pm=context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(downloadInfo.filePath,
				PackageManager.GET_GIDS);
		// && binds tighter than ||: the file fails when it cannot be parsed as a package, or when
		// the app is not installed, certMd5 is non-empty and that value is absent from the
		// archive's signature set.
		if (pi == null || !isAppInstalled() && !TextUtils.isEmpty(request.certMd5)
				&& !PackageLauncher.getSignatures(new File(downloadInfo.filePath)).contains(request.certMd5)) {     //apk文件非法，或新装的apk证书与服务器给的不符
			// The first failure is persisted as mNumFailed 1 and raised as 700, which handleError
			// answers by deleting the file and retrying; a later failure raises 701, which
			// handleError maps to 490, deleting the row.
			if (request.failedCount == 0) {   //第一次失败

				ContentValues values = new ContentValues();
				values.put("mNumFailed", ++request.failedCount);
				context.getContentResolver().update(request.getContentUri(), values, null,
						null);

				throw new StopRequestException(
						700,
						"validate error");
			} else {        //第二次失败
				throw new StopRequestException(
						701,
						"validate error");
			}

		}

		logDownload("validate signature");
		// For an installed app with a certMd5, a signature mismatch raises 703, which handleError
		// reports through SignatureErrorActivity and stores as status 200 with signatureError set.
		if (isAppInstalled() && !TextUtils.isEmpty(request.certMd5) && isSignatureMismatch(downloadInfo.filePath)) {
			throw new StopRequestException(703,
					"signature error");
		} 
		logDownload("validate signature success");
	}

	/**
	 * 验证 下载的apk文件签名是否跟当前安装的apk不一致
	 * 
	 * 已安装应用的签名值中只要有一个不在apk文件的签名值集合里，就表示签名不一致
	 * 
	 * @param apkFilePath
	 * @return
	 * @throws IOException
	 */
	private boolean isSignatureMismatch(String apkFilePath) throws IOException {
		// Every installed signature must appear in the archive's set; e.g. installed {A,B} against
		// archive {A} is a mismatch. An app not found, or one with no signatures, counts as
		// matching.
		InstalledApp installedApp=AppDataManager.getInstance(AppPrefs.getAppContext()).getInstalledApp(request.packageName);
		if (null!=installedApp){
			boolean isExistMd5=true;
			for (String md5:installedApp.signatures){    //已安装的app的签名值集合
				if (!PackageLauncher.getSignatures(new File(apkFilePath)).contains(md5)){  //apk文件的签名值集合
					isExistMd5=false;  //只要已安装的有一个签名值在要安装的apk签名集合里边不包含就表示签名验证失败
					break;
				}
			}
			
			return !isExistMd5;
		}
		
		return false;
	}

	/**
	 * 是否已经在系统中安装
	 * 
	 * @return
	 */
    private boolean isAppInstalled() {
	    // Installed means a non-empty package name that AppDataManager knows, not a direct
	    // package-manager query.
	    return  (!TextUtils.isEmpty(request.packageName))&&AppDataManager.getInstance(AppPrefs.getAppContext()).getInstalledApp(request.packageName)!=null;
    }
	
	/**
	 * Fully execute a single download request - setup and send the
	 * request, handle the response, and transfer the data to the destination
	 * file
	 */
	private void executeDownload(DownloadState downloadInfo)
			throws StopRequestException {
		// reset keeps currentBytes, etag and filePath from the constructor, which
		// checkExistingFile then adjusts.
		downloadInfo.reset();   //重置一些属性标识
		checkExistingFile(downloadInfo);   //检查已有文件 是否存在&是否需要断点续传

		// Because currentBytes is never negative, an unknown total of -1 never takes this
		// shortcut.
		if (downloadInfo.currentBytes == downloadInfo.totalLength) {
			logDownload("Skipping initiating request for download "+ request.rowId + "; already completed");
			return;
		}

		// Post-increment allows five requests (counts 0 to 4); a redirect on the fifth leaves the
		// loop and fails with 497.
		while (downloadInfo.redirectCount++ < 5) {
			logDownload("redirectionCount:" + (downloadInfo.redirectCount - 1));
			HttpURLConnection conn = null;
			
			long startTime=System.currentTimeMillis();
			logDownload("request begin at "+startTime);
			
			try {
				checkNetwork();
				// Encoding runs on every pass, so redirect targets are encoded as well.
				downloadInfo.connectUrl = encodeUrl(downloadInfo.connectUrl);
				conn = (HttpURLConnection) downloadInfo.connectUrl.openConnection();
				// Redirects are handled in the switch below, so each hop is counted against the
				// limit and logged.
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				addRequestHeaders(downloadInfo, conn);

				final int responseCode = conn.getResponseCode();
				
				long responseTime=System.currentTimeMillis();
				logDownload("response at "+responseTime+",the request cost "+(responseTime-startTime)+" milliseconds, responseCode:"+responseCode);
				// The host is resolved again only for this log line; a lookup failure throws
				// IOException and ends the attempt as 495.
				logDownload("ip:"+InetAddress.getByName(downloadInfo.connectUrl.getHost()).getHostAddress());
				switch (responseCode) {
				case 200:
					// A full 200 answer to a range request means the offset was not honoured: an
					// HTML body maps to 195, otherwise the file is deleted and 489 forces a clean
					// restart.
					if (downloadInfo.resuming) {
						String contentType = DownloadStorage
								.normalizeMimeType(conn.getContentType());
						if ("text/html".equals(contentType)) {
							throw new StopRequestException(195,"waiting_for_network");
						}

						if (!TextUtils.isEmpty(request.fileName)) {
							File file = new File(request.fileName);
							if (file.exists()) {
								boolean delete = file.delete();
								if (!delete) {
									throw new StopRequestException(
											492,
											"The file can not be deleted!");
								}
							}
						}

						throw new StopRequestException(
								489,
								"Expected partial, but received OK");
					}
					// Only a fresh 200 reads headers and resolves the target path; a 206 reuses
					// the path and etag restored by checkExistingFile.
					prepareFile(downloadInfo, conn);
					readBody(downloadInfo, conn);
					return;
				case 206:
					// A partial answer to a request that sent no Range leaves the offset unknown,
					// so the file is deleted and 489 restarts.
					if (!downloadInfo.resuming) {
						if (!TextUtils.isEmpty(request.fileName)) {
							File file = new File(request.fileName);
							if (file.exists()) {
								boolean delete = file.delete();
								if (!delete) {
									throw new StopRequestException(
											492,
											"The file can not be deleted!");
								}
							}
						}
						throw new StopRequestException(489,
								"Expected OK, but received partial");
					}
					readBody(downloadInfo, conn);
					return;
				case 404:
					throw new StopRequestException(404, "The server has not found anything matching the requested URI");
				case 301:
				case 302:
				case 303:
				case 307:
					final String location = conn.getHeaderField("Location");
					logDownload("redirect:" + location);
					try {
						downloadInfo.connectUrl = new URL(downloadInfo.connectUrl, location);
					} catch (MalformedURLException e) {
						throw new StopRequestException(400, e);
					}
					// continue passes through the finally block, so the previous connection is
					// queued for disconnect before the next request.
					continue;
				case 503:
					throw new StopRequestException(503, conn.getResponseMessage());
				case 500:
					throw new StopRequestException(500, conn.getResponseMessage());
				// The server rejected a request precondition such as If-Match; the file is deleted
				// and handleError restarts from zero.
				case 412:
					if (!TextUtils.isEmpty(request.fileName)) {
						File file = new File(request.fileName);
						if (file.exists()) {
							boolean delete = file.delete();
							if (!delete) {
								throw new StopRequestException(
										492,
										"The file can not be deleted");
							}
						}
					}
					throw new StopRequestException(
							412,
							"The precondition given in one or more of the request header fields evaluated to false when it was tested on the server");
				// An unsatisfiable Range deletes the file and is reported as 489 so the next
				// attempt starts over.
				case 416:
					if (!TextUtils.isEmpty(request.fileName)) {
						File file = new File(request.fileName);
						if (file.exists()) {
							boolean delete = file.delete();
							if (!delete) {
								throw new StopRequestException(
										492,
										"The file can not be deleted!");
							}
						}
					}
					throw new StopRequestException(489,"Requested range not satisfiable");
				default:
					throw new StopRequestException(responseCode,
							"Unhandled HTTP response: " + responseCode);
				}
			} catch (IOException e) {
				logDownload("executeDownload "+Log.getStackTraceString(e));
				throw new StopRequestException(495, e);
			} finally {
				// The connection is queued for disconnect on the shared executor on every exit:
				// return, continue and throw.
				final HttpURLConnection connection=conn;
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						if (connection!=null) {
							connection.disconnect();
						}
					}
				});
			}
		}
		logDownload("Too many redirects");
		throw new StopRequestException(497, "Too many redirects");
	}

	/**
	 * Encodes one character at a time, only those PackageLauncher.needsEncoding flags, e.g. a
	 * flagged 'é' becomes %C3%A9 in UTF-8; any exception, including an unparsable result, returns
	 * the input URL unchanged.
	 */
	private URL encodeUrl(URL oldUrl) {
		URL newUrl = oldUrl;
		try {
			String url = oldUrl.toString();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < url.length(); i++) {
				char chr = url.charAt(i);
				if (PackageLauncher.needsEncoding(chr)) {
					sb.append(URLEncoder.encode(String.valueOf(chr), "utf-8"));
				} else {
					sb.append(chr);
				}
			}

			newUrl = new URL(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newUrl;
	}

	private void readBody(final DownloadState downloadInfo, final HttpURLConnection conn)
			throws StopRequestException {

		InputStream in = null;
		OutputStream out = null;
		FileDescriptor outFd = null;

		try {
			// An unopenable response stream is a network error (495), while an unopenable target
			// file is a file error (492).
			try {
				in = conn.getInputStream();
			} catch (IOException e) {
				throw new StopRequestException(495, e);
			}

			try {
				// Append mode makes a resumed response continue after the bytes already on disk.
				out = new FileOutputStream(downloadInfo.filePath, true);
				outFd = ((FileOutputStream) out).getFD();
			} catch (IOException e) {
				throw new StopRequestException(492,e);
			}
			// Start streaming data, periodically watch for pause/cancel
			// commands and checking disk space as needed.
			transferData(downloadInfo, in, out);
		} finally {
			// Flush, sync and close run on this thread even after a failure, so written bytes
			// reach storage before the method returns; errors here are only printed.
			try {
				if (out != null) {
					out.flush();
				}
				if (outFd != null) {
					outFd.sync();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The response stream is closed on the shared executor rather than on this thread.
			final InputStream inputStream=in;
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (inputStream != null) {
							inputStream.close();
							logDownload("inputStream close");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 判断网络的有效性及网络类型
	 * 
	 * @throws StopRequestException
	 */
	private void checkNetwork() throws StopRequestException {
		NetworkInfo networkInfo = queue.getActiveNetworkInfo();
		// Stores the snapshot later read by logDownload.
		this.networkInfo = networkInfo;

		// With no network the row's speed is set to 0 and the check repeats after 3 s and again
		// after 2 s; still nothing ends as 195, which handleError stores as 194 with net_error.
		if ((networkInfo == null) || !networkInfo.isConnectedOrConnecting()) {   //当前没有可用网络
			logDownload("network disconnected");

			ContentValues values = new ContentValues();
			values.put("speed", 0);
			context.getContentResolver().update(request.getContentUri(), values, null,
					null);

			// These timed waits are on the task object and end early only if something notifies
			// it.
			synchronized (this) {
				try {
					this.wait(3 * 1000);
					logDownload("wait 3 seconds");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			networkInfo = queue.getActiveNetworkInfo();
			if ((networkInfo == null) || !networkInfo.isConnectedOrConnecting()) {
				logDownload("network still disconnected");

				synchronized (this) {
					try {
						this.wait(2 * 1000);
						logDownload("wait 2 seconds");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				networkInfo = queue.getActiveNetworkInfo();
				if ((networkInfo != null)
						&& networkInfo.isConnectedOrConnecting()) {
					// A Wi-Fi-only request (allowedNetworkTypes 1) on another network type stops
					// with 196, which handleError keeps as status 196 with the queued-for-Wi-Fi
					// message.
					if (ConnectivityManager.TYPE_WIFI != networkInfo.getType()
							&& request.allowedNetworkTypes == 1) {
						logDownload("network resume,but the download must continue on wifi");
						throw new StopRequestException(196, "queued_for_wifi");
					}
				} else {
					logDownload("network still disconnected,wait for network");
					throw new StopRequestException(195,"waiting_for_network");
				}
			} else {
				if (ConnectivityManager.TYPE_WIFI != networkInfo.getType() 
						&& request.allowedNetworkTypes == 1) {
					logDownload("network resume,but the download must continue on wifi");
					throw new StopRequestException(196, "queued_for_wifi");
				}
			}
		} else {
			if (ConnectivityManager.TYPE_WIFI != networkInfo.getType() 
					&& request.allowedNetworkTypes == 1) {
				logDownload("the download must continue on wifi");
				throw new StopRequestException(196, "queued_for_wifi");
			}
		}
	}

	/**
	 * Transfer as much data as possible from the HTTP response to the
	 * destination file.
	 * 
	 * @param in
	 *            the open input stream to read from
	 * @param out
	 *            the output stream to write to
	 */
	private void transferData(DownloadState downloadInfo, InputStream in, OutputStream out)
			throws StopRequestException {
		byte data[] = new byte[4096];

		// The database status is checked once before streaming; inside the loop only the in-memory
		// request.status is consulted.
		int requestStatus = DownloadInfo.getStatus(context.getContentResolver(), request.rowId);
		checkControlCode(requestStatus);
		// Reaching the body counts as progress, so the backoff counter starts over.
		failedCount = 0;
		// The row is set to 192 with its description cleared unless it already holds 192.
		if (requestStatus != 192) {
			LogUtil.debug(TAG, "BE RUNNING");
			ContentValues values = new ContentValues();
			values.put("status", 192);
			values.putNull("description");
			context.getContentResolver().update(request.getContentUri(), values, null,
					null);
		}

		logDownload("the current file length is "+new File(this.downloadInfo.filePath).length());
		boolean hasInitialPartData = false;
		for (;;) {
			// Each chunk: read up to 4096 bytes, check stop codes and network, write, count,
			// report progress; end of stream goes to length verification.
			int bytesRead = readChunk(downloadInfo, data, in);
			if (bytesRead == -1) {
				verifyLength(downloadInfo);
				return;
			}

			checkControlCode(request.status);
			// When the network drops mid-transfer this can block about 5 s before throwing.
			checkNetwork();

			if (!hasInitialPartData) {
				hasInitialPartData = true;
				logDownload("the stream has got data");
			}

			writeChunk(downloadInfo, data, bytesRead, out);
			downloadInfo.currentBytes += bytesRead;

			updateProgress(downloadInfo);
		}
	}

	/**
	 * 193 stops as a pause; 490 also sets canceled so run()'s cleanup deletes the partial file;
	 * any other status passes.
	 */
	private void checkControlCode(int status) throws StopRequestException {
		synchronized (request) {

			if (status == 193) {
				logDownload("download paused by owner");
				throw new StopRequestException(193,
						"download paused by owner");
			}
			if (status == 490) {
				downloadInfo.canceled = true;
				logDownload("download canceled");
				throw new StopRequestException(490,
						"download canceled");
			}
		}
	}

	/**
	 * Called after a successful completion to verify that the entire file has
	 * been downloaded.
	 */
	private void verifyLength(DownloadState downloadInfo) throws StopRequestException {
		ContentValues values = new ContentValues();
		// The byte count is persisted first; with an unknown length the final count also becomes
		// total_bytes.
		values.put("current_bytes", downloadInfo.currentBytes);
		if (downloadInfo.contentLength == -1) {
			values.put("total_bytes", downloadInfo.currentBytes);
		}
		context.getContentResolver().update(request.getContentUri(), values, null,
				null);
		boolean sizeMismatch =
		/* true if the final size is wrong */
		((downloadInfo.contentLength != -1) && downloadInfo.currentBytes != downloadInfo.contentLength);
		// E.g. contentLength 5000 with 4800 bytes received is a mismatch. canResume is true only
		// when bytes arrived and no etag is set: if false this becomes 495 and a backoff retry,
		// otherwise the file is deleted and 489 restarts.
		if (sizeMismatch) {
			logDownload("the download finish,but the length don't match");
			if(!canResume(downloadInfo)){
				throw new StopRequestException(495, "closed socket before end of file");
			}
			
			if (!TextUtils.isEmpty(request.fileName)) {
				File file = new File(request.fileName);
				if (file.exists()) {
					boolean delete = file.delete();
					if (!delete) {
						throw new StopRequestException(492,"The file can not be deleted!");
					}
				}
			}

			throw new StopRequestException(489,"mismatched content length; unable to resume");
		} else {
			logDownload("download complete");
		}
	}

	/**
	 * 已下载了部分数据并且没有etag
	 * @param downloadInfo
	 * @return
	 */
	private boolean canResume(DownloadState downloadInfo) {
		return downloadInfo.currentBytes > 0 && TextUtils.isEmpty(downloadInfo.etag);
	}

	/**
	 * Read some data from the HTTP response stream, handling I/O errors.
	 * 
	 * @param data
	 *            buffer to use to read data
	 * @param in
	 *            stream for reading the HTTP response entity
	 * @return the number of bytes actually read or -1 if the end of the stream
	 *         has been reached
	 */
	private int readChunk(DownloadState downloadInfo, byte[] data, InputStream in)
			throws StopRequestException {
		try {
			return in.read(data);
		} catch (IOException ex) {
			logDownload("readFromResponse exception occur \r\n" + Log.getStackTraceString(ex));
			// A stream failing with exactly this message is treated as ordinary end of data,
			// leaving verifyLength to judge completeness.
			if ("unexpected end of stream".equals(ex.getMessage())) {
				return -1;
			}

			// Bytes received so far are persisted before choosing between a backoff retry (495)
			// and a restart after deleting the file (489).
			ContentValues values = new ContentValues();
			values.put("current_bytes", downloadInfo.currentBytes);
			context.getContentResolver().update(request.getContentUri(), values,null, null);

			if (!canResume(downloadInfo)) {
				throw new StopRequestException(495,"Failed reading response: " + ex, ex);
			}else{
				if (!TextUtils.isEmpty(request.fileName)) {
					File file = new File(request.fileName);
					if (file.exists()) {
						boolean delete = file.delete();
						if (!delete) {
							throw new StopRequestException(492,"The file can not be deleted!");
						}
					}
				}

				throw new StopRequestException(489,"Failed reading response: " + ex+ "; unable to resume", ex);
			}
		}
	}

	/**
	 * Prepare target file based on given network response.
	 */
	private void prepareFile(DownloadState downloadInfo, HttpURLConnection conn)
			throws StopRequestException {
		// Headers are read first so resolveTargetPath receives a state already holding
		// disposition, location, mime type and length.
		readResponseHeaders(downloadInfo, conn);
		downloadInfo.filePath = DownloadStorage.resolveTargetPath(request, downloadInfo,storage);
		logDownload("Filename:"+downloadInfo.filePath);
		updateFileInfo(downloadInfo);

		// The network is checked once more before the body is read.
		checkNetwork();
	}

	private void updateFileInfo(DownloadState downloadInfo) {
		ContentValues values = new ContentValues();
		values.put("fileName", downloadInfo.filePath);

		// Set the etag if present in response
		if (downloadInfo.etag != null) {
			values.put("etag", downloadInfo.etag);
		}
		// Set the mimetype if present in response
		if (downloadInfo.mimeType != null) {
			values.put("mimetype", downloadInfo.mimeType);
		}

		// Set the total size
		values.put("total_bytes", request.totalBytes);
		values.putNull("description");

		context.getContentResolver().update(request.getContentUri(), values, null,null);
	}

	private void readResponseHeaders(DownloadState downloadInfo, HttpURLConnection conn) throws StopRequestException {
		logDownload("readResponseHeaders");
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		// Every header is logged, one record per value.
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			List<String> values = entry.getValue();
			for (String string : values) {
				logDownload(entry.getKey()+":"+string);
			}
		}
		
		downloadInfo.contentDisposition = conn.getHeaderField("Content-Disposition");
		downloadInfo.contentLocation = conn.getHeaderField("Content-Location");

		// The response's mime type is used only when the request gave none; an HTML response then
		// stops with 195.
		if (downloadInfo.mimeType == null) {
			downloadInfo.mimeType = DownloadStorage.normalizeMimeType(conn.getContentType());
			if ("text/html".equals(downloadInfo.mimeType)) {
				throw new StopRequestException(195,"waiting_for_network");
			}
		}

		downloadInfo.etag=conn.getHeaderField("ETag");
		LogUtil.debug("dada", "ETag:"+downloadInfo.etag);
		
		// With Transfer-Encoding present the length is -1 even if Content-Length is sent; the
		// result is copied to totalLength and request.totalBytes.
		final String transferEncoding = conn.getHeaderField("Transfer-Encoding");
		if (transferEncoding == null) {
			downloadInfo.contentLength = DownloadStorage.parseHeaderLong(conn,"Content-Length", -1L);
		} else {
			Log.i(TAG,"Ignoring Content-Length since Transfer-Encoding is also defined");
			downloadInfo.contentLength = -1;
		}
		downloadInfo.totalLength = downloadInfo.contentLength;
		request.totalBytes = downloadInfo.contentLength;

		// An unknown length is accepted only for chunked transfer; otherwise the file is deleted
		// and 489 restarts.
		if (downloadInfo.contentLength == -1
				&& (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked"))) {
			if (!TextUtils.isEmpty(request.fileName)) {
				File file = new File(request.fileName);
				if (file.exists()) {
					boolean delete = file.delete();
					if (!delete) {
						throw new StopRequestException(492,"The file can not be deleted!");
					}
				}
			}

			throw new StopRequestException(489,"can't know size of download, giving up");
		}
	}

	/**
	 * Check the state of file before the download starts or resume.
	 */
	private void checkExistingFile(DownloadState downloadInfo)
			throws StopRequestException {
		// An empty file is deleted and counted as a restart; a patch download's file is deleted
		// for a fresh start; a non-empty file with a stored etag resumes; one without an etag is
		// deleted with 489. No path or no file means a fresh download.
		if (!TextUtils.isEmpty(downloadInfo.filePath)) {
			File file = new File(downloadInfo.filePath);

			if (file.exists()) {
				long fileLength = file.length();
				if (fileLength == 0) {
					boolean delete = file.delete();
					if (!delete) {
						throw new StopRequestException(492,"The file can not be deleted!");
					} else {
						restartCount++;
						downloadInfo.filePath = null;
					}
				} else if (!TextUtils.isEmpty(request.patchUrl)) {
					boolean delete = file.delete();
					if (!delete) {
						throw new StopRequestException(492,"The file can not be deleted!");
					} else {
						downloadInfo.filePath = null;
					}
				} else {
					if (!TextUtils.isEmpty(request.etag)) {
						// E.g. a 300000-byte file resumes at byte 300000, using the stored total
						// unless it is -1.
						downloadInfo.currentBytes = fileLength;   //断点下载成立的条件 文件存在并且不为空并且有etag
						if (request.totalBytes != -1) {
							downloadInfo.contentLength = request.totalBytes;
						}
						downloadInfo.etag = request.etag;

						downloadInfo.resuming = true;
					} else {
						boolean delete = file.delete();
						if (!delete) {
							throw new StopRequestException(492,"The file can not be deleted!");
						}

						throw new StopRequestException(489,"Trying to resume a download that can't be resumed");
					}
				}
			}
		}
	}

	/**
	 * Add custom headers for this download to the HTTP request.
	 */
	private void addRequestHeaders(DownloadState downloadInfo, HttpURLConnection con) {
		// User-Agent is added only if absent; identity encoding keeps received byte counts aligned
		// with Content-Length and Range offsets.
		if (con.getRequestProperty("User-Agent") == null) {
			con.addRequestProperty("User-Agent", getUserAgent());
		}
		con.setRequestProperty("Accept-Encoding", "identity");

		// When resuming, If-Match lets the server answer 412 if the entity changed, and Range asks
		// for the tail, e.g. 300000 bytes on disk sends bytes=300000-.
		if (downloadInfo.resuming) {
			if (downloadInfo.etag != null) {
				con.addRequestProperty("If-Match", downloadInfo.etag);
				logDownload("If-Match:"+downloadInfo.etag+",range:"+downloadInfo.currentBytes);
			}
			con.addRequestProperty("Range", "bytes=" + downloadInfo.currentBytes + "-");
		}
	}

	/**
	 * Reports progress updates to the database, if appropriate.
	 * 
	 * @param downloadInfo
	 *            the download state holding the current progress
	 */
	private void updateProgress(DownloadState downloadInfo) {
		long now = System.currentTimeMillis();

		final int SPEED_SAMPLE_INTERVAL_MS = 500; // This is the update interval
													// at which currentBytes
													// will be sampled and the
													// download speed will be
													// calculated
		long sampleDeltaMs = now - downloadInfo.speedSampleTime;

		// After more than 500 ms a sampled bytes-per-second rate is blended 1:3 with the old
		// speed, e.g. old 100000 and sample 200000 give (200000 + 300000) / 4 = 125000.
		if (sampleDeltaMs > SPEED_SAMPLE_INTERVAL_MS) {
			long sampleSpeed = ((downloadInfo.currentBytes - downloadInfo.speedSampleBytes) 
					* 1000) / sampleDeltaMs;
			downloadInfo.speed = (sampleSpeed + 3 * downloadInfo.speed) / 4;

			downloadInfo.speedSampleTime = now;
			downloadInfo.speedSampleBytes = downloadInfo.currentBytes;
		}

		// The row is written only after more than 20480 new bytes and more than 50 ms, so at most
		// one progress write per 50 ms.
		if (downloadInfo.currentBytes - downloadInfo.lastNotifiedBytes > 20480 
				&& now - downloadInfo.lastNotifiedTime > 50) {
			ContentValues values = new ContentValues();
			values.put("current_bytes", downloadInfo.currentBytes);
			values.put("speed", downloadInfo.speed);

			context.getContentResolver().update(request.getContentUri(), values, null,
					null);
			downloadInfo.lastNotifiedBytes = downloadInfo.currentBytes;
			downloadInfo.lastNotifiedTime = now;
		}
	}

	/**
	 * Writes the data to the request destination.
	 */
	private void writeChunk(DownloadState downloadInfo, byte[] data, int bytesRead, 
			OutputStream out) throws StopRequestException {
		// Space is checked before every write; a file that has vanished stops with 498 unless the
		// request is being canceled, and handleError then restarts.
		storage.checkSpace(context, downloadInfo.filePath, bytesRead);
		File file = new File(downloadInfo.filePath);
		if (!file.exists() && request.status != 490) {
			logDownload("The file is deleted");
			throw new StopRequestException(498, "The file is deleted");
		}

		boolean forceVerified = false;
		// On an I/O error one forced space check runs and the write is retried; a second failure
		// is 492.
		while (true) {
			try {
				out.write(data, 0, bytesRead);
				return;
			} catch (IOException ex) {
				if (forceVerified) {
					throw new StopRequestException(492,"Failed to write data: " + ex);
				} else {
					storage.forceCheckSpace(context, downloadInfo.filePath, bytesRead);
					forceVerified = true;
				}
			}
		}
	}
	
	private void notifyQueue(int strId){
		queue.notifyHandler(strId);
	}

	/**
	 * Handle a status that represents an error and deal with
	 * DownloadManager.notifyHandler().
	 */
	private boolean handleError(int finalStatus, Throwable e) {
		boolean needsRetry = false;
		String errorMsg = null;     //供客户端展示在进度条下用于提示状态信息的字段
		boolean signatureError = false;

		switch (finalStatus) {
		case 193:
		case 490:
			return false;
		case 195:
			errorMsg = getResourceString(R.string.net_error);
			finalStatus = 194;
			break;
		case 196:
			errorMsg = getResourceString(R.string.item_queued_for_wifi);
			finalStatus = 196;
			break;
		case 198:
			notifyQueue(R.string.show_insufficient_space_error);
			errorMsg = getResourceString(R.string.item_space_error);
			finalStatus = 194;
			break;
		case 400:
		case 495:
		case 500:
		// The row status is reread: cancel becomes row deletion, pause stops quietly, else speed
		// is zeroed and the attempt retried. From the third failure the status becomes 197 with
		// net_retry; failures 1 and 2 leave the stored status untouched because updateStatus
		// ignores these codes.
		case 503: {
			final int statusResponse = DownloadInfo.getStatus(
					context.getContentResolver(), request.rowId);
			if (statusResponse == 490) {
				finalStatus = statusResponse;
				break;
			}
			if (statusResponse == 193) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("speed", 0);
			values.putNull("description");
			context.getContentResolver().update(request.getContentUri(), values,null, null);
			failedCount++;
			if (failedCount > 2) {
				finalStatus = 197;
				errorMsg = getResourceString(R.string.net_retry);
			}
			needsRetry = true;
			break;
		}
		case 404:
			notifyQueue(R.string.show_status_not_found);
			finalStatus = 490;
			break;
		// 412 and 489 both clear downPartial and retry as restarts; neither 192 nor 489 is written
		// by updateStatus, so the row status stays as it was.
		case 412:
			notifyQueue(R.string.show_precondition_failed);
			restartCount += 1;
			resetPartialFlag();
			finalStatus = 192;
			needsRetry = true;
			break;
		case 489:
			notifyQueue(R.string.show_can_not_resume);
			restartCount++;
			resetPartialFlag();
			errorMsg = "";
			needsRetry = true;
			break;
		case 492:
			notifyQueue(R.string.show_status_file_error);
			errorMsg = getResourceString(R.string.item_file_error);
			finalStatus = 194;
			break;
		case 497:
			notifyQueue(R.string.show_status_too_many_redirects);
			errorMsg = getResourceString(R.string.item_redirect_error);
			finalStatus = 194;
			break;
		case 498:
			notifyQueue(R.string.show_status_file_deleted);
			restartCount++;
			needsRetry = true;
			break;
		case 499:
			notifyQueue(R.string.show_status_too_many_retires);
			finalStatus = 194;
			errorMsg = "";
			break;
		// 700 deletes the file and retries as a restart, or ends as status 194 with a file error
		// if deletion fails; downPartial is cleared either way and updateStatus(700) resets
		// current_bytes to 0.
		case 700: {
			File file = new File(request.fileName);
			if (file.exists() && !file.delete()) {
				notifyQueue(R.string.show_status_file_error);
				errorMsg = getResourceString(R.string.item_file_error);
				finalStatus = 194;
			} else {
				restartCount++;
				notifyQueue(R.string.show_first_md5_error);
				needsRetry = true;
			}
			resetPartialFlag();
			break;
		}
		case 701:
			notifyQueue(R.string.show_second_md5_error);
			finalStatus = 490;
			break;
		case 702:
			finalStatus = 194;
			errorMsg = "";
			break;
		// 703 opens SignatureErrorActivity with the app title and FLAG_ACTIVITY_NEW_TASK, then
		// stores status 200 with the signatureError flag.
		case 703: {
			Log.e(TAG, "Downloads.Impl.STATUS_SIGNATURE_ERROR:703");

			Intent intent = new Intent(context,SignatureErrorActivity.class);
			intent.putExtra("key_app_name", request.title);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			finalStatus = 200;
			errorMsg = "";
			signatureError = true;
			break;
		}
		// Handled like 700 except downPartial is left unchanged.
		case 704: {
			File file = new File(request.fileName);
			if (file.exists() && !file.delete()) {
				notifyQueue(R.string.show_status_file_error);
				errorMsg = getResourceString(R.string.item_file_error);
				finalStatus = 194;
				break;
			}
			restartCount++;
			notifyQueue(R.string.show_first_md5_error);
			needsRetry = true;
			break;
		}
		// Any unlisted status, such as 491 from unexpected exceptions, ends as 194 with an empty
		// description.
		default:		
			errorMsg = "";
			finalStatus = 194;
			break;
		}

		// Row deletion and queue removal happen under the queue's lock; canceled makes run()'s
		// cleanup delete the file, and message 15 goes to the AppDataManager handler.
		if (finalStatus == 490) {
			synchronized (queue) {
				context.getContentResolver().delete(request.getContentUri(), null, null);
				//退订下载请求这边需要同步这块
				queue.removeTask(request);
				downloadInfo.canceled=true;
				AppDataManager.getInstance(AppPrefs.getAppContext()).getHandler().obtainMessage(15).sendToTarget();
			}
			return false;
		} else {
			updateStatus(finalStatus, errorMsg, signatureError);
		}

		return needsRetry;
	}

	/**
	 * Used by the 412, 489 and 700 restart paths.
	 */
	private void resetPartialFlag() {
		ContentValues values = new ContentValues();
		values.put("downPartial", 0);
		context.getContentResolver().update(request.getContentUri(), values, null,null);
	}

	/**
	 * Writes the final status, description and speed of the download to the
	 * database.
	 */
	private void updateStatus(int finalStatus, String description, boolean signatureError) {
		// Only 193, 194, 196, 197 and 200 write a status; 700 and 701 reset current_bytes to 0
		// instead; any other value writes nothing, description and speed included. A null
		// description is stored as NULL.
		ContentValues values = null;
		
		switch (finalStatus) {
		case 193:
		case 194:
		case 196:
		case 197:
		case 200:
			values = new ContentValues();
			values.put("status", finalStatus);
			break;
		case 700:
		case 701:
			values = new ContentValues();
			values.put("current_bytes", 0);
			break;

		default:
			break;
		}
		logDownload("finalStatus:"+finalStatus+",signature:"+signatureError);
		if (values != null) {
			if (description != null) {
				values.put("description", description);
			} else {
				values.putNull("description");
			}
			if (signatureError) {
				values.put("signatureError", 1);
			}

			values.put("speed", 0);
			context.getContentResolver().update(request.getContentUri(), values,null, null);
		}
	}
	
	
	
	/**
	 * Sets status 600 with an empty description, the same write validateApk makes before its
	 * checks.
	 */
	public void markInvalid(){
		
			ContentValues values = new ContentValues();
			values.put("description", "");
			values.put("status", 600);
			context.getContentResolver().update(request.getContentUri(), values,null, null);
		
	}

	/**
	 * Returns the string for the given resource id.
	 * 
	 */
	private String getResourceString(int resId) {
		return context.getString(resId);
	}

	/**
	 * Mutable state for one attempt, combining what the request says with what the response
	 * reveals; contentLength is this response's length and totalLength the expected total, both -1
	 * when unknown.
	 */
	static class DownloadState {
		public long totalLength = -1;
		public long currentBytes = 0;
		public String etag;
		public boolean resuming = false;

		public long speed;
		public long speedSampleTime;
		public long speedSampleBytes;

		public String contentDisposition;
		public String contentLocation;
		public long lastNotifiedBytes = 0;
		public long lastNotifiedTime = 0;

		public boolean canceled = false;
		public String sourceUrl;
		public String packageName;
		public int versionCode;

		public int redirectCount;

		public URL connectUrl;
		public long contentLength = -1;
		public String mimeType;
		public String filePath;

		public DownloadState(Context context, DownloadInfo request) throws StopRequestException {
			mimeType = DownloadStorage.normalizeMimeType(request.mimeType);

			filePath = request.fileName;
			totalLength = request.totalBytes;

			File file = null;
			if (!TextUtils.isEmpty(request.fileName)) {
				file = new File(request.fileName);
			}
			// currentBytes starts at the existing file's length, or 0 when there is no name or no
			// file.
			currentBytes = file == null ? 0 :file.exists() ? file.length() : 0;

			packageName = request.packageName;
			versionCode = request.versionCode;

			try {
				// sourceUrl keeps the original text for validateApk, while connectUrl is rewritten
				// by encoding and redirects.
				connectUrl = new URL(request.uri);
				sourceUrl = request.uri;
			} catch (MalformedURLException e) {
				throw new StopRequestException(400, e);
			}
		}

		/**
		 * Called at the start of executeDownload; values from the request or from
		 * checkExistingFile survive it.
		 */
		public void reset() {
			contentLength = -1;
			contentDisposition = null;
			contentLocation = null;
			redirectCount = 0;
			speed = 0;
		}
	}
}
