package com.ff.fmall.util;

/**
 * Server addresses, from the system property fmall.server, and the app's shared state.
 */
public class Constant {
	public static String IpAddress = System.getProperty("fmall.server", "http://127.0.0.1:8080/");
	public static String DomainName = IpAddress;
	public static String mainPageImgUrl = IpAddress;
	public static String SmsAddress = IpAddress + "sms";
	public static Double lat = 0.0;
	public static Double lon = 0.0;
	public static String city = "";
	public static int orderByPrice = 1, orderBySale = 1, orderBySalenum = 1;
}
