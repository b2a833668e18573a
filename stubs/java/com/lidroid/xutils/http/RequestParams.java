/* Stand-in for xUtils' RequestParams: body fields for the stand-in HttpUtils; toString() gives them
 * form-encoded (application/x-www-form-urlencoded, UTF-8) (stubs/, not the real library). */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> fields = new ArrayList<String[]>();

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] field : fields) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=');
				sb.append(field[1] == null ? "" : URLEncoder.encode(field[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
