/*
 * Client for the back-end used during installation. JSON calls go through doRestCall and
 * doPrivateCall: parameter objects are merged under "data" and POSTed to the network base or the
 * API base, with the token as a query parameter. The reply's "data" object is returned, or a
 * JalrevikRemoteException is thrown when the status is not OK. createInitialProfileForDomain
 * instead issues a plain HttpURLConnection request, decodes a properties reply with StreamCoder
 * and saves it as zoom.bootstrap. The Apache client is static, shared by all instances and created
 * lazily.
 */
package com.jalrevik.installer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Jalrevik back-end for the installer: user sign-up, activation and creation of the initial place.
 */

public class RemoteJalrevikContextHelper {

	public static final boolean DEBUG = false;
	static final String TAG = "Jalrevik-RemoteContextHelper";

	static final String DATA = "data";
	static final String STATUS = "status";
	static final String OK = "OK";
	static final String FAIL = "FAIL";
	static final String ERROR_CODE = "errorCode";
	static final String ERROR_MESSAGE = "errorMessage";
	static final String SET = "set";
	static final int SET_LENGTH = SET.length();

	String token;
	String mBase, apiBase;
	String domainCreateUri;
	String username, password;

	String boosterCallbackUrl;
	final static String BOOSTER_CALLBACK_PROPERTY = "callbackUrl";
	final static String CALLBACK_SERVLET_CONTEXT = "/boosterCallback";

	/**
	 * Built on the first REST call by getThreadSafeClient and reused by every instance after that.
	 */
	static DefaultHttpClient httpClient;

	static {
		// Turns off keep-alive for java.net connections such as the HttpURLConnection in
		// createInitialProfileForDomain. The Apache client is configured separately through
		// HttpParams.
		System.setProperty("http.keepAlive", "false");
	}
	
	public RemoteJalrevikContextHelper(String dataUrlBase, String networkUrlBase, String domainCreateUri) {
		apiBase = dataUrlBase;
		mBase = networkUrlBase;
		this.domainCreateUri = domainCreateUri;
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Merges the keys of all params objects into one object, with later objects overwriting
	 * duplicate keys. For example, {credentials:{...}} and {activation:{...}} become
	 * {"data":{"credentials":{...},"activation":{...}}}.
	 */
	synchronized JSONObject doRestCall(boolean mZoomOp, String method, JSONObject[] params) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject values = new JSONObject();
		for (JSONObject o : params) {
			Iterator<String> it = o.keys();
			while (it.hasNext()) {
				String key = it.next();
				values.put(key, o.get(key));
			}
		}
		json.put("data", values);

		return doPrivateCall(mZoomOp, mBase, apiBase, token, method, json);
	}

	/**
	 * The mBase, apiBase and token parameters shadow the fields of the same names. mZoomOp picks
	 * mBase and otherwise apiBase, so SignUp on API base X posts to X/SignUp.json?token=<token>. A
	 * non-200 code throws IOException. A 200 reply whose status is not OK throws
	 * JalrevikRemoteException.
	 */
	JSONObject doPrivateCall(boolean mZoomOp, String mBase, String apiBase, String token, String method, JSONObject json) throws Exception {

		HttpEntity entity = null;
		if (httpClient == null)
			httpClient = getThreadSafeClient();
		try {

			String methodUrl = (mZoomOp == true ? mBase : apiBase) + "/" + method + ".json?token=" + token;

			HttpPost httppost = new HttpPost(methodUrl);

			StringEntity inputData = new StringEntity(json.toString(), "UTF-8");
			httppost.setEntity(inputData);

			HttpResponse resp = httpClient.execute(httppost);

			String s, status;
			int rc = resp.getStatusLine().getStatusCode();
			entity = resp.getEntity();

			JSONObject result, data;

			if (rc != HttpStatus.SC_OK)
				throw new IOException("Unable to process REST call - got response code " + rc);
			else {

				s = readStream(entity.getContent());
				result = new JSONObject(s);
				status = result.getString(STATUS);

				// data is read before the status check because failure replies carry errorCode and
				// errorMessage inside it. A reply with no data object makes getJSONObject throw
				// JSONException.
				data = result.getJSONObject(DATA);

				dprint("method " + method + " result:\n" + result.toString(4));

				if (!status.equals(OK)) {
					int ec = data.getInt(ERROR_CODE);
					String msg = data.getString(ERROR_MESSAGE);
					throw new JalrevikRemoteException(ec, msg);
				}
			}

			return data;

		} finally {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					Log.e(TAG, "Error consuming content i.e. closing resources", e);
				}
			}
		}
	}

	/**
	 * A throwaway default client only lends its params and scheme registry. The returned client
	 * uses a ThreadSafeClientConnManager, HTTP/1.1, UTF-8 content, no Expect: 100-continue, 10
	 * connections in total and per route, and 30-second connect and read timeouts.
	 */
	static DefaultHttpClient getThreadSafeClient() {

		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);

		ConnManagerParams.setMaxTotalConnections(params, 10);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

		final int CONNECTION_TIMEOUT = 30 * 1000; // 30 secs
		final int SOCKET_TIMEOUT = 30 * 1000; // 30 secs

		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

	}

	/**
	 * Buffers the whole body before decoding it as UTF-8, so a multibyte character split across
	 * 256-byte reads still decodes correctly. Errors while closing are printed, not thrown.
	 */
	private static String readStream(InputStream inStream) throws IOException {

		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;
		String returnString = "";
		try {
			byte[] buff = new byte[256];
			int read = 0;
			bos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(inStream);
			while ((read = bis.read(buff)) != -1) {
				bos.write(buff, 0, read);
			}
			returnString = new String(bos.toByteArray(), "UTF-8");

		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return returnString;
	}

	/**
	 * Builds {"credentials":{"username":...,"password":...}} from the fields set by
	 * setCredentials, the same shape activateUser builds from its arguments.
	 */
	JSONObject createCredentials() throws JSONException {

		JSONObject credentials = new JSONObject();
		JSONObject values = new JSONObject();

		values.put("username", username);
		values.put("password", password);
		credentials.put("credentials", values);

		return credentials;
	}

	/**
	 * Sends the fixed names "firstname" and "lastname", and sends the password as both credentials
	 * and confirmCredentials. The reply must hold userActivation.activationToken, which is
	 * returned for activateUser; if it is missing, JSONException is thrown.
	 */
	public String signupUser(String userName, String password, String emailAddress, boolean marketingOptIn) throws Exception {

		JSONObject signupInfo = new JSONObject();
		signupInfo.put("firstName", "firstname");
		signupInfo.put("lastName", "lastname");
		signupInfo.put("emailAddress", emailAddress);
		signupInfo.put("username", userName);
		signupInfo.put("credentials", password);
		signupInfo.put("confirmCredentials", password);
		signupInfo.put("optIn", marketingOptIn);

		JSONObject tmp = new JSONObject();
		tmp.put("signUpInfo", signupInfo);

		JSONObject result = doRestCall(false, "SignUp", new JSONObject[] { tmp });
		JSONObject token = result.getJSONObject("userActivation");
		return token.getString("activationToken");
	}

	/**
	 * Uses its arguments, not the setCredentials fields, and returns the reply's user object.
	 */
	public JSONObject activateUser(String username, String password, String token) throws Exception {

		JSONObject credentials = new JSONObject();
		JSONObject values = new JSONObject();

		values.put("username", username);
		values.put("password", password);
		credentials.put("credentials", values);

		JSONObject activation = new JSONObject();
		activation.put("activationToken", token);

		JSONObject tmp = new JSONObject();
		tmp.put("activation", activation);

		JSONObject result = doRestCall(false, "SignUpActivation", new JSONObject[] { credentials, tmp });
		return result.getJSONObject("user");

	}

	/**
	 * @param placeName
	 *            - the place we want to create
	 * 
	 * @return the absolute path of the written zoom.bootstrap file; an exception carrying the error text is thrown on failure
	 */
	public String createInitialProfileForDomain(String placeName) throws Exception {

		Log.d(TAG, "Attemting to create domain for place: " + placeName);

		// The encoded pairs are appended directly to domainCreateUri, so that URI must already end
		// in "?" or "&". The platform id is sent in lowercase hex, for example 255 becomes ff.
		String s = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&domainName=" + URLEncoder.encode(placeName, "UTF-8")
			+ "&platform=" + Long.toHexString(Version.getPlatformId());

		String bootstrapPath = null;

		URL url = new URL(domainCreateUri + s);
		HttpURLConnection conn = null;

		Properties p = null;
		boolean ok = false;
		InputStream is = null;
		String errorString = null;

		try {

			conn = (HttpURLConnection) url.openConnection();
			int rc = conn.getResponseCode();
			Log.d(TAG, "Got RC = " + rc);

			// Only a 200 reply produces properties. A 409 gets the "already exists" text, every
			// other code gets the generic text, and p stays null.
			if (rc == HttpURLConnection.HTTP_OK) {

				is = conn.getInputStream();
				p = StreamCoder.getProperties(is);

			} else {

				if (rc == HttpURLConnection.HTTP_CONFLICT) {
					errorString = "Place already exists. The place name you are using already exists in your account. Please try again using a different place name";

				} else {
					// generic
					errorString = "Unable to create place. Please re-enter your credentials and try again.";
				}

				is = conn.getErrorStream();
				p = null;
			}

			if (is != null)
				is.close();

		} catch (Exception e) {

			// A thrown exception replaces errorString. p stays null unless parsing had already
			// succeeded, for example when only is.close fails.
			errorString = "Unable to create place. " + e.getMessage();
			Log.e(TAG, "Error creating domain for " + placeName, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		// The file is written only when properties exist. If that write fails, the exception
		// thrown below carries errorString, which is still null after a 200 reply.
		if (p == null) {
			ok = false;

		} else {
			try {

				// The folder is placed under the JVM's user.home. If mkdirs fails,
				// FileOutputStream throws an IOException, which the catch below handles.
				File instDir = new File(System.getProperty("user.home"), "jalrevik");
				if (!instDir.exists())
					instDir.mkdirs();

				File f = new File(instDir, "zoom.bootstrap");
				Log.i(TAG, "Writing zoom.bootstrap to " + f.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(f);
				try {
					StreamCoder.writeProperties(fos, p, "Updated: " + (new Date(System.currentTimeMillis())).toString());
					fos.flush();
				} finally {
					fos.close();
				}
				ok = true;
				bootstrapPath = f.getAbsolutePath();
			} catch (IOException ix) {

				Log.e(TAG, "Error writing properties file domain for " + placeName, ix);
			}
		}

		if (!ok) {

			throw new Exception(errorString);
		}
		return bootstrapPath;
	}

	/**
	 * Sends an "exit" command to the locally running instance's control port and echoes its replies.
	 */
	public static void stopRunningInstance() throws IOException {

		String host = "127.0.0.1";
		int port = 40611;
		// With nothing listening on the port, the connect throws an IOException such as a refused
		// connection; DeleteExistingInstallHelper logs it and continues.
		Socket sock = new Socket(host, port);
		try {
			DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			dos.writeBytes("exit" + "\n");
			String s = null;
			// Echoes replies until the peer closes the connection. The socket has no read timeout,
			// so this loop blocks until then.
			while ((s = reader.readLine()) != null)
				System.out.println(s);

			reader.close();
			dos.close();
		} finally {
			sock.close();
		}

	}

	/**
	 * DEBUG is false, so doPrivateCall's result dumps are never printed.
	 */
	static void dprint(String s) {

		if (DEBUG)
			System.out.println("jalrevik-remote-context-helper " + new Date().toString() + ": " + s);
	}

}
