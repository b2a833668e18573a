/* Stand-in for xUtils' HttpHandler: the handle of a request started by the stand-in HttpUtils, which implements cancel() (stubs/, not the real library). */
package com.lidroid.xutils.http;

public abstract class HttpHandler<T> {
	public abstract void cancel();
}
