/*
 * Base for REST commands: subclasses give the URL and may override the method, parameter and
 * header lists, acceptance and parsing. execute() copies parameters into a RestClient and sends
 * it. On an accepted response it stores the raw body under "_response" and a "_save" flag, then
 * calls doParse. execute(String) feeds a saved body through doParse without sending anything.
 */
package com.telsavio.ws;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseWSCommand implements WSCommand {

	protected final String ROOT_URI = "http://api.service.example";
	protected final String INTERNAL_URI = "c5bb1";

	protected HashMap<String, Object> parameterMap;
	protected HashMap<String, Object> resultMap;

	/**
	 * Error message of the last execute(), from the client or from a caught exception.
	 */
	private String statusString;

	public BaseWSCommand() {
		parameterMap = new HashMap<String, Object>();
		resultMap = new HashMap<String, Object>();
	}

	protected abstract String getURL();

	protected String getBaseURL() {
		return null;
	}

	@Override
	public void setParameter(String name, Object value) {
		parameterMap.put(name, value);
	}

	@Override
	public Object getResult(String name) {
		return resultMap.get(name);
	}

	@Override
	public String status() {
		return statusString;
	}

	/**
	 * Accepts only HTTP 200 unless a subclass overrides this.
	 */
	protected boolean returnStatus(RestClient client) {
		return client.getResponseCode() == HttpStatus.SC_OK;
	}

	protected void doParse(RestClient client) {
	}

	@Override
	public boolean execute(String inputString) {
		// Builds the client from a saved body and always reports success.
		RestClient client = new RestClient(getURL(), inputString);
		doParse(client);
		return true;
	}

	@Override
	public boolean execute() {
		try {
			// Earlier results are dropped so that a failed run holds only what this run stores.
			resultMap.clear();
			boolean statusResult = false;
			RestClient client = new RestClient(getURL());
			ArrayList<NameValuePair> params = getParamList();
			// Without an explicit list each parameterMap entry goes through getParam; a null value
			// fails at toString and the run returns false.
			if (params == null) {
				for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
					NameValuePair pair = getParam(entry.getKey(), entry.getValue());
					client.addParam(pair.getName(), pair.getValue());
				}
			} else {
				for (NameValuePair pair : params) {
					client.addParam(pair.getName(), pair.getValue());
				}
			}
			params = getHeaderList();
			// Without an explicit header list the same parameterMap entries are also sent as
			// headers.
			if (params == null) {
				for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
					NameValuePair pair = getHeader(entry.getKey(), entry.getValue());
					client.addHeader(pair.getName(), pair.getValue());
				}
			} else {
				for (NameValuePair pair : params) {
					client.addHeader(pair.getName(), pair.getValue());
				}
			}

			client.execute(getMethod(), forceAcceptCertificate());
			Log.d("Client Response:", client.getResponse());
			// Taken before the acceptance check so rejected responses still report their message.
			this.statusString = client.getErrorMessage();
			if (returnStatus(client)) {
				statusResult = true;
				String response = client.getResponse();
				Log.d("***RESP>", response);
				resultMap.put("_response", response);
				resultMap.put("_save", true);
				doParse(client);
			}

			return statusResult;
		} catch (Exception e) {
			// Any exception ends the run with false, its message as status and the exception under
			// "_exception".
			statusString = e.getMessage();
			resultMap.put("_exception", e);
			e.printStackTrace();
		}
		return false;
	}

	protected RestClient.RequestMethod getMethod() {
		return RestClient.RequestMethod.GET;
	}

	protected ArrayList<NameValuePair> getParamList() {
		return null;
	}

	protected NameValuePair getParam(String param, Object value) {
		return new BasicNameValuePair(param, value.toString());
	}

	protected ArrayList<NameValuePair> getHeaderList() {
		return null;
	}

	protected NameValuePair getHeader(String param, Object value) {
		return new BasicNameValuePair(param, value.toString());
	}

	boolean forceAcceptCertificate() {
		return false;
	}
}
