/*
 * Holds server connection values; DeviceReporter uses isValid and the session id to choose its URL
 * and request method.
 */
package com.lordatra.smi.report;

public final class ServerConfig
{
	String	host;
	private String	token;
	private String	sessionId;
	String			serverUrl;
	String			separator;

	public ServerConfig()
	{

	}

	public ServerConfig(String host, String token, String sessionId, String serverUrl)
	{
		this.host = host;
		this.token = token;
		this.sessionId = sessionId;
		this.serverUrl = serverUrl;
	}

	public final String getSessionId()
	{
		return sessionId;
	}

	public final String getToken()
	{
		return token;
	}

	public final String getUrl()
	{
		return serverUrl;
	}

	public final boolean isValid()
	{
		// && binds before ||, so either a non-empty session id or a non-empty server URL makes
		// this true.
		return sessionId != null && !sessionId.isEmpty() || serverUrl != null && !serverUrl.isEmpty();
	}
}
