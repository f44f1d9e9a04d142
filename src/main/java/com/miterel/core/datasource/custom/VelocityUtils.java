/*
 * Helpers that templates reach as "Utils": escaping XML, turning names into identifiers, URL
 * encoding and resolution, and building XML tags and attributes.
 */
package com.miterel.core.datasource.custom;

import com.miterel.browser.BrowserUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class VelocityUtils {

	public VelocityUtils() {
	}

	public String escapeXML(String input) {
		return StringEscapeUtils.escapeXml(input);
	}

	/**
	 * For example, " 1a-b " is trimmed, gets "_" for its leading digit and has "-" turned into
	 * "_", giving "_1a_b". Escaping runs first, so "a&b" becomes "a&amp;b" and then "a_amp_b".
	 */
	public String escapeIdent(String name) {
		if (name == null) {
			return null;
		}
		name = StringEscapeUtils.escapeXml(name.trim());
		if (name.isEmpty()) {
			return "";
		}

		if (CharUtils.isAsciiNumeric(name.charAt(0))) {
			name = "_" + name;
		}
		StringBuilder sb = new StringBuilder();

		int len = name.length();
		for (int i = 0; i < len; i++) {
			char ch = name.charAt(i);
			if (CharUtils.isAsciiAlphanumeric(ch) || ch == '_') {
				sb.append(ch);
			} else {
				sb.append('_');
			}
		}
		return sb.toString();
	}

	public String stringBetween(String str, String open, String close) {
		return StringUtils.substringBetween(str, open, close);
	}

	public String encodeURL(String data) {
		// The one-argument encode and decode use the platform's default charset.
		return URLEncoder.encode(data);
	}

	public String decodeURL(String data) {
		return URLDecoder.decode(data);
	}

	public String baseURL(String url) {
		return BrowserUtils.getURLBase(url);
	}

	public String expandURL(String url, String baseURL) {
		return BrowserUtils.getAbsoluteURL(url, baseURL);
	}

	public String xmlTag(String name, String value) {
		// A blank value gives an empty tag such as "<n/>"; the name is not escaped.
		if (StringUtils.isNotBlank(value)) {
			return "<" + name + ">" + StringEscapeUtils.escapeXml(value) + "</" + name + ">";
		}
		return "<" + name + "/>";
	}

	public String xmlAttr(String name, String value) {
		// A blank value gives "", so the attribute is left out.
		if (StringUtils.isNotBlank(value)) {
			return " " + name + "='" + StringEscapeUtils.escapeXml(value) + "'";
		}
		return "";
	}

}
