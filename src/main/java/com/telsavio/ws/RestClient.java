/*
 * Collects parameters and headers. execute then builds a GET or POST from them with Apache
 * HttpClient and runs it on a client made for that one call. It stores the status code, reason
 * phrase and body, and the getters return whatever the last completed execute, or the two-argument
 * constructor, left. Routing goes through the default ProxySelector, which is how the tests'
 * LoopbackServer receives requests meant for fixed hosts.
 */
package com.telsavio.ws;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request and keeps the reply's code, reason phrase and body; the JVM's proxy settings
 * apply.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	/**
	 * Set only by execute, so this stays 0 and message stays null when the response came through
	 * the constructor.
	 */
	private int responseCode;
	private String message;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	/**
	 * Holds a response already at hand; getResponse returns it without any request.
	 */
	public RestClient(String url, String response) {
		this.url = url;
		this.response = response;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * GET sends the parameters in the query string, POST in a form body; connection failures are
	 * thrown.
	 */
	public void execute(RequestMethod method, boolean forceAcceptCertificate) throws Exception {
		HttpUriRequest request;
		if (method == RequestMethod.POST) {
			HttpPost post = new HttpPost(url);
			// Parameters go in a UTF-8 form body, and the URL is used as given.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		} else if (params.isEmpty()) {
			request = new HttpGet(url);
		} else {
			// Joins an existing query: for a URL ending in ?a=1 and a parameter b=2, the query
			// becomes ?a=1&b=2; spaces are encoded as "+".
			request = new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8"));
		}
		for (NameValuePair header : headers) {
			// addHeader keeps every pair, so a name added twice is sent twice.
			request.addHeader(header.getName(), header.getValue());
		}

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			if (forceAcceptCertificate) {
				client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TrustAllSocketFactory(), 443));
			}
			client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
					ProxySelector.getDefault()));
			HttpResponse httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			// A status such as 404 does not throw; only transport failures do, and then the fields
			// keep the values of any earlier call. A reply with no entity gives an empty string.
			response = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			// Each execute makes a fresh client, and this closes its connections on success and on
			// failure alike.
			client.getConnectionManager().shutdown();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	/**
	 * Accepts any certificate and host name.
	 */
	private static class TrustAllSocketFactory extends SSLSocketFactory {

		private final SSLContext context = SSLContext.getInstance("TLS");

		TrustAllSocketFactory() throws Exception {
			super((KeyStore) null);
			context.init(null, new TrustManager[] { new X509TrustManager() {

				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return context.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return context.getSocketFactory().createSocket();
		}
	}
}
