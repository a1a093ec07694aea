/*
 * Calls a fixed shortening endpoint with the default GET and parameters, storing the whole
 * response body as "short_url".
 */
package com.telsavio.ws;

public class URLShortener extends BaseWSCommand {

	@Override
	protected String getURL() {
		return "http://mo.by/index.php";
	}

	@Override
	protected void doParse(RestClient client) {
		String response = client.getResponse();
		resultMap.put("short_url", response);
	}

}
