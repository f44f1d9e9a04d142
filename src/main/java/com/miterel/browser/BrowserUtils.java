package com.miterel.browser;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class BrowserUtils {

	/**
	 * The URL up to and including the last '/' of its path, without query or fragment, e.g.
	 * "http://a.com/b/c.html?x=1" gives "http://a.com/b/", and "http://a.com" gives "http://a.com/".
	 */
	public static String getURLBase(String url) {
		String path = StringUtils.substringBefore(StringUtils.substringBefore(url, "#"), "?");
		int host = path.indexOf("://");
		int slash = path.lastIndexOf('/');
		if (host >= 0 && slash < host + 3) {
			return path + "/";
		}
		return path.substring(0, slash + 1);
	}

	/**
	 * Resolves url against baseURL; a URL that cannot be resolved is returned as it is.
	 */
	public static String getAbsoluteURL(String url, String baseURL) {
		try {
			return new URL(new URL(baseURL), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}
}
