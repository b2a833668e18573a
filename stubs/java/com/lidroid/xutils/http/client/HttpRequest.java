/* Stand-in for xUtils' HttpRequest: only holds the HttpMethod enum used by the stand-in HttpUtils (stubs/, not the real library). */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public static enum HttpMethod { GET, POST }
}
