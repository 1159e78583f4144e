package com.jalrevik.installer;

/**
 * Version defines the available URL's for particular platform services(naming service, shards, other servers) 
 * 
 */
public final class Version 
{
	final static String VERSION = "2.00";
	
	public final static String JALREVIK_CLIENT_TYPE = "$JALREVIK_CLIENT_TYPE$";


    /** Base configuration for URL locations */
    /** Production Host and URL configuration */
    private final static String DOMAIN_CREATE_URL = "http://client.vendor.example/client.do?";
    private final static String JALREVIK_NETWORK_NAMING_URI = "http://naming.vendor.example:80";
    private final static String CORE_REST_API_URL = "https://client.vendor.example/api/v1";
    private final static String M_REST_API_URL = "http://m.vendor.example/mobileapi/v1";

    /** Stage Host and URL configuration */
    private final static String DOMAIN_CREATE_URL_STAGE = "http://stage.vendor.example/client.do?";
    private final static String JALREVIK_NETWORK_NAMING_URI_STAGE = "http://stage.naming.vendor.example:80";
    private final static String CORE_REST_API_URL_STAGE = "https://stage.vendor.example/api/v1";
    private final static String M_REST_API_URL_STAGE = "http://stage.m.vendor.example/mobileapi/v1";

    public enum  AppVersion {PROD, STAGE}

/** Here are some platform defaults used by the system */
    private final static long BASE_PLATFORM_ID = 0L;
    private final static long PLATFORM_ID = 0L;
	
    /** Get the platform id */
    public static long getPlatformId()
    {
        return PLATFORM_ID;
    }

    /** 
	 * A null token or PROD selects production; any other token selects staging
	 */
	public static AppVersion getVersion(String container)
	{
		return (container != null && !container.equals(AppVersion.PROD.toString())) ? AppVersion.STAGE : AppVersion.PROD;
	}

	public static String getVersionNumber()
	{
		return  VERSION;
	}

	/** The system property jalrevik.server (e.g. http://127.0.0.1:8080), when set, replaces the url's scheme and host */
	static String server(String url)
	{
		String server = System.getProperty("jalrevik.server");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}
	
	public static String getDomainCreateUrl(String container)
	{
		if (getVersion(container) == AppVersion.PROD)
			return server(DOMAIN_CREATE_URL);
		else 
			return server(DOMAIN_CREATE_URL_STAGE);
	}
	
	public static String getNetworkNamingUri(String container)
	{
		if (getVersion(container) == AppVersion.PROD)
			return server(JALREVIK_NETWORK_NAMING_URI);
		else 
			return server(JALREVIK_NETWORK_NAMING_URI_STAGE);
	}
	
	public static String getCoreRestAPIUri(String container)
	{
		if (getVersion(container) == AppVersion.PROD)
			return server(CORE_REST_API_URL);
		else 
			return server(CORE_REST_API_URL_STAGE);
	}
	
	public static String getMRestAPIUri(String container)
	{
		if (getVersion(container) == AppVersion.PROD)
			return server(M_REST_API_URL);
		else 
			return server(M_REST_API_URL_STAGE);
	}
	
}
