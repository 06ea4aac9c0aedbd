/*
 * Extends App with detail-page data: tag name, language, author, an ad type string, small, mid and
 * big image strings, a short and a full summary, an update log and several int flags. Each field
 * has a plain getter and setter with no validation or derived values. Until set, strings are null
 * and ints are 0.
 */
package com.evralio.market.mode;

public class DetailApp extends App{
	
	private String tagName;
	private String language;
	private String author;
	private String adverType;
	private String smallImg;
	private String bigImg;
	private String midImg;
	private String summary;
	private String summaryAll;
	/**
	 * ad, charge, sofe and isAdstyle are stored exactly as given; nothing here interprets their
	 * values.
	 */
	private int    ad;
	private int    charge;
	private int    sofe;
	private String updateLog;
	private int    isAdstyle;
	/**
	 * Its accessors are spelled getsGameType and setsGameType, so any code that finds them by name
	 * must use that exact spelling.
	 */
	private int sGameType;
	
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAdverType() {
		return adverType;
	}
	public void setAdverType(String adverType) {
		this.adverType = adverType;
	}
	public String getSmallImg() {
		return smallImg;
	}
	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}
	public String getBigImg() {
		return bigImg;
	}
	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}
	public String getMidImg() {
		return midImg;
	}
	public void setMidImg(String midImg) {
		this.midImg = midImg;
	}
	public int getAd() {
		return ad;
	}
	public void setAd(int ad) {
		this.ad = ad;
	}
	public int getCharge() {
		return charge;
	}
	public void setCharge(int charge) {
		this.charge = charge;
	}
	public int getSofe() {
		return sofe;
	}
	public void setSofe(int sofe) {
		this.sofe = sofe;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
	public String getSummaryAll() {
		return summaryAll;
	}
	public void setSummaryAll(String summaryAll) {
		this.summaryAll = summaryAll;
	}
	public int getIsAdstyle() {
		return isAdstyle;
	}
	public void setIsAdstyle(int isAdstyle) {
		this.isAdstyle = isAdstyle;
	}
	public int getsGameType() {
		return sGameType;
	}
	public void setsGameType(int sGameType) {
		this.sGameType = sGameType;
	}
	
}
