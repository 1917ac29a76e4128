/*
 * Application-wide constants: the app name, version strings, API host and port, a page size of 20
 * items and a partner identifier. HOST_PORT and PARTNERID are not final and can be reassigned at
 * runtime.
 */
package com.quarivio.client.kaikai.util;

/**
 * ClassName: INFO <br/>
 * Function: 软件信息. <br/>
 */
public class INFO {
	public static final String APPNAME	= "kai";
	public static final String VERSION	= "v2.4.0(Build20121008)";
	public static final String HEAD_VERSION	= "2.4.0/20121008";
	
	public static final String HOST_IP		= "api.host.example";
	public static int	   HOST_PORT	= 80;
	public static final int ITEMS_PER_PAGE	= 20;
	
	public static String PARTNERID =  "5008";//合作伙伴编号
	
}
