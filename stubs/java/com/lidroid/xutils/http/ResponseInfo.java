/* Stand-in for xUtils' ResponseInfo: carries the result (body text or downloaded File) of the stand-in HttpUtils (stubs/, not the real library). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
