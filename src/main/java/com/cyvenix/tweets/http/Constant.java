package com.cyvenix.tweets.http;

/**
 * 数值常量
 * 
 */
public class Constant {
	/** 登陆请求跳转码 */
	public static final int REQ_LOGIN = 0x2001;
}
