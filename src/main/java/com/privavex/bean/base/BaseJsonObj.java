/*
 * Generic response envelope pairing a typed BodyMap payload with an action name and a status code.
 * Callers test status through isSuccess before reading the body.
 */
package com.privavex.bean.base;

/**
 * 基础json对象
 * 
 * 
 */
public class BaseJsonObj<T>{

	private BodyMap<T> bodyMap;
	/**
	 * 方法名称
	 */
	private String actionname;
	/**
	 * 返回值，1为正常
	 */
	private int status;

	public BodyMap<T> getBodyMap() {
		return bodyMap;
	}

	public void setBodyMap(BodyMap<T> bodyMap) {
		this.bodyMap = bodyMap;
	}
	
	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Checks only status, never the body's erro code.
	 */
	public boolean isSuccess(){
		return status == 1;
	}
	
}
