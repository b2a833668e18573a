/* Stand-in for xUtils' HttpUtils: a small working HTTP client on java.net.HttpURLConnection that runs each request on its
 * own thread and posts every callback, in order, to the main looper (stubs/, not the real library). */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<T> callBack) {
		final Task<T> task = new Task<T>(callBack);
		// Each request runs on a new thread, whereas xUtils runs them on a shared thread pool.
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				task.start();
				HttpURLConnection conn = null;
				try {
					String body = params == null ? "" : params.toString();
					String target = url;
					if (method == HttpRequest.HttpMethod.GET && body.length() > 0) {
						target += (url.indexOf('?') < 0 ? "?" : "&") + body;
					}
					conn = open(target);
					if (method == HttpRequest.HttpMethod.POST) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						task.failure(status, conn.getResponseMessage());
						return;
					}
					try (InputStream in = conn.getInputStream()) {
						task.success((T) new String(in.readAllBytes(), "UTF-8"));
					}
				} catch (IOException e) {
					task.failure(0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
		return task;
	}

	/**
	 * autoRename is ignored, so the file always keeps the target name; xUtils can rename it from
	 * the reply's Content-Disposition.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		final Task<File> task = new Task<File>(callback);
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.start();
				File file = new File(target);
				long done = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						task.failure(status, conn.getResponseMessage());
						return;
					}
					if (status != 206) {
						done = 0;
					}
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buf = new byte[8192];
						long reported = done;
						int n;
						while (!task.cancelled && (n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (done - reported >= buf.length) {
								task.loading(total, done);
								reported = done;
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (!task.cancelled) {
						task.loading(total, done);
						task.success(file);
					}
				} catch (IOException e) {
					task.failure(0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
		return task;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/* One request: posts its callbacks to the main looper and drops all but onCancelled() once cancelled. */
	private class Task<V> extends HttpHandler<V> {
		private final RequestCallBack<V> callBack;
		volatile boolean cancelled;
		private boolean finished;

		Task(RequestCallBack<V> callBack) {
			this.callBack = callBack;
		}

		void start() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callBack.onStart();
					}
				}
			});
		}

		void loading(final long total, final long current) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callBack.onLoading(total, current, false);
					}
				}
			});
		}

		void success(final V result) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (finish()) {
						callBack.onSuccess(new ResponseInfo<V>(result));
					}
				}
			});
		}

		void failure(final int status, final String msg) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (finish()) {
						callBack.onFailure(new HttpException(status, msg), msg);
					}
				}
			});
		}

		private synchronized boolean finish() {
			if (cancelled) {
				return false;
			}
			finished = true;
			return true;
		}

		@Override
		public void cancel() {
			synchronized (this) {
				if (cancelled || finished) {
					return;
				}
				cancelled = true;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onCancelled();
				}
			});
		}
	}
}
