/*
 * Parcelable holder of one apk's details: names, size, version name and two version codes,
 * download paths, icon and two flags. Plain getters and setters wrap the public fields.
 * writeToParcel and CREATOR must stay in step: the reader takes the values back in exactly the
 * order and form the writer used, so adding or moving a field means changing both together.
 */
package com.evralio.market.mode;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * apk相关信息
 * 
 */
public class AppInfo implements Parcelable {
	public String appName;// 应用名称
	public String packageName;// 应用包名
	public String appSize;// 应用大小
	public String versionName;// 应用版本
	public int lastestVersionCode;// 应用最新版本号
	public int curVersionCode;// 客户端版本号

	public String apkUrl;// apk网络路径
	public String apkLocUrl;// apk本地路径
	public String appIconUrl;
	public String description;

	public Bitmap appIcon;

	public boolean isUnionSoftware;// 是否为联运软件
	public boolean isDown;// 是否下载

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getLastestVersionCode() {
		return lastestVersionCode;
	}

	public void setLastestVersionCode(int lastestVersionCode) {
		this.lastestVersionCode = lastestVersionCode;
	}

	public int getCurVersionCode() {
		return curVersionCode;
	}

	public void setCurVersionCode(int curVersionCode) {
		this.curVersionCode = curVersionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkLocUrl() {
		return apkLocUrl;
	}

	public void setApkLocUrl(String apkLocUrl) {
		this.apkLocUrl = apkLocUrl;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Bitmap getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Bitmap appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isUnionSoftware() {
		return isUnionSoftware;
	}

	public void setUnionSoftware(boolean isUnionSoftware) {
		this.isUnionSoftware = isUnionSoftware;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	@Override
	public String toString() {
		// Lists every field, including the icon object.
		return "AppInfo [appName=" + appName + ", packageName=" + packageName
				+ ", appSize=" + appSize + ", versionName=" + versionName
				+ ", lastestVersionCode=" + lastestVersionCode
				+ ", curVersionCode=" + curVersionCode + ", apkUrl=" + apkUrl
				+ ", apkLocUrl=" + apkLocUrl + ", appIconUrl=" + appIconUrl
				+ ", description=" + description + ", appIcon=" + appIcon
				+ ", isUnionSoftware=" + isUnionSoftware + ", isDown="
				+ isDown + "]";
	}

	@Override
	public int describeContents() {
		// Zero: no field holds a file descriptor.
		return 0;
	}

	/********* Parcelable ********/
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format; createFromParcel reads fields back in the same sequence.
		dest.writeString(appName);
		dest.writeString(packageName);
		dest.writeString(appSize);
		dest.writeString(versionName);
		dest.writeInt(lastestVersionCode);
		dest.writeInt(curVersionCode);
		dest.writeString(apkUrl);
		dest.writeString(apkLocUrl);
		dest.writeString(appIconUrl);
		dest.writeString(description);
		// Each flag goes out as a one-element boolean array, so the reader must read arrays of
		// that same length.
		dest.writeBooleanArray(new boolean[] { isUnionSoftware });
		dest.writeBooleanArray(new boolean[] { isDown });
		// The icon is written last, using the caller's flags.
		dest.writeParcelable(appIcon, flags);
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {

			// Each value is read in the writer's order and stored through its setter.
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(in.readString());
			appInfo.setPackageName(in.readString());
			appInfo.setAppSize(in.readString());
			appInfo.setVersionName(in.readString());
			appInfo.setLastestVersionCode(in.readInt());
			appInfo.setCurVersionCode(in.readInt());
			appInfo.setApkUrl(in.readString());
			appInfo.setApkLocUrl(in.readString());
			appInfo.setAppIconUrl(in.readString());
			appInfo.setDescription(in.readString());
			// The array size must match the one written, or the read fails.
			boolean isUnionSoftware[] = new boolean[1];
			in.readBooleanArray(isUnionSoftware);
			appInfo.setUnionSoftware(isUnionSoftware[0]);
			boolean isDown[] = new boolean[1];
			in.readBooleanArray(isDown);
			appInfo.setDown(isDown[0]);
			// Bitmap's class loader is passed so the parcelled icon can be rebuilt.
			appInfo.setAppIcon((Bitmap) in.readParcelable(Bitmap.class
					.getClassLoader()));

			return appInfo;
		}

		@Override
		public AppInfo[] newArray(int size) {
			// Slots start null; the Parcelable framework fills them.
			return new AppInfo[size];
		}

	};
}
