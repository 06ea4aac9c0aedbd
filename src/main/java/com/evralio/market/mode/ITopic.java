/*
 * Serializable bean for a topic entry. It holds an int topic id and soft id, string type, title,
 * template and three URL fields, and an int show type, each with a plain getter and setter. Field
 * and accessor names keep their underscores, for example getImg_url.
 */
package com.evralio.market.mode;

import java.io.Serializable;

public class ITopic implements Serializable {
    /**
     * Objects serialized under a different value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
	
    private int    topicId;
    private int    softId;
    private String type;
    private String title;
    private String img_url;
    private String template;
    private String third_url;
    private String push_img_url;
    private int  show_type;
    
    
	public int getTopicId() {
		return topicId;
	}
	
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	
	public int getSoftId() {
		return softId;
	}
	
	public void setSoftId(int softId) {
		this.softId = softId;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getImg_url() {
		return img_url;
	}
	
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}
	
	public String getThird_url() {
		return third_url;
	}
	
	public void setThird_url(String third_url) {
		this.third_url = third_url;
	}
	
	public String getPush_img_url() {
		return push_img_url;
	}
	
	public void setPush_img_url(String push_img_url) {
		this.push_img_url = push_img_url;
	}

	public int getShow_type() {
		return show_type;
	}

	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}
}
