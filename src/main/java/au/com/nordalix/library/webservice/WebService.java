/*
 * Wraps the app's HTTP calls to one base web-service address, given to the constructor, to which
 * each method appends a resource name and usually a query string carrying the applicationid string
 * resource. Most calls follow one path: build the URL, configure a client with the connection
 * timeout from LibConstants, a 50000 ms socket timeout and an optional proxy, add headers such as
 * X-Authorization and Accept-Language, send, then hand back a stream, string, response or status
 * line. The instance keeps state between calls: status holds the last status line, response and
 * ret the last results, ErrorMsg the last error body, and httpClient a client whose cookie store
 * persists across webGet and AuthwebGet calls. The download methods that take a Context report
 * exceptions by broadcasting an Intent rather than throwing.
 */
package au.com.nordalix.library.webservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.utilities.ErrorUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	public String jsonResult;
	/**
	 * Status line of the most recent request; webInvoke, webInvokeFileUpload and the download
	 * methods overwrite it, and webInvoke clears it first, so null there means no reply arrived.
	 */
	public StatusLine status;
	/**
	 * Last reply from webGet, AuthwebGet or a download method; the download methods set it to null
	 * once a non-200 body has been read into ErrorMsg.
	 */
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	/**
	 * Built once per instance and kept, so cookies set by one webGet or AuthwebGet call go out
	 * with the next until clearCookies runs; every other method builds its own client.
	 */
	DefaultHttpClient httpClient;
	HttpContext localContext;
	public String ErrorMessage = "";
	private String Tag = "WebService";	
	/**
	 * Body text returned by webGet and AuthwebGet. Being a field it keeps its value between calls,
	 * so if a request fails before a new body is read, the earlier text is returned.
	 */
	private String ret;
	/**
	 * Body text of the last non-200 reply from a download method, or text taken from an exception
	 * caught there.
	 */
	private String ErrorMsg;
	/**
	 * Every method prefixes this to its resource name by plain concatenation, so it must end with
	 * the separator the names expect, e.g. a base ending in '/' plus 'Channels' gives
	 * '.../Channels'.
	 */
	String webServiceUrl;
	
	/* Constructor: custom URL to WebService */
	public WebService(String serviceName) {
		// Only stores the base address and builds the shared client; nothing touches the network
		// here.
		webServiceUrl = serviceName;
		// Built with default parameters, so none of the timeout or proxy settings the download
		// methods apply reach webGet or AuthwebGet.
		httpClient = new DefaultHttpClient();
	}

	/* Invoke Service (without parameters): with Content Type Defaults */
	public BufferedInputStream webInvoke(String methodName, String entitystring) {		
		// Defaults the body type to JSON; the three-argument form does the work and returns null
		// on any failure.
		return webInvoke(methodName, entitystring, "application/json");
	}

	/* Invoke Service (with parameters) with HTTP POST method */
	private BufferedInputStream webInvoke(String methodName,
			String entitystring, String contentType) {	
		
		Log.v("webInvoke","webInvoke(String methodName,String entitystring, String contentType)");
		BufferedInputStream ret = null;
		// Cleared before sending so a caller can tell a request that got no reply (status still
		// null) from one that got any reply, including non-200 ones, which still return a stream.
		status = null;
		try {
			// Instantiate a POST HTTP method	
			HttpPost request = new HttpPost(webServiceUrl + methodName);
			// Accept is fixed to JSON whatever body type is sent.
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", contentType);
			StringEntity entity = new StringEntity(entitystring);
			request.setEntity(entity);
			// A fresh local client per call, shadowing the shared field, so no cookies carry over
			// between webInvoke calls.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			// The Debug boolean resource gates the diagnostic logging throughout this class.
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				Log.e(Tag, "JSONRequest : "+request.toString());
			
			HttpResponse response = httpClient.execute(request);
			status = response.getStatusLine();
			HttpEntity responseEntity = response.getEntity();
			// The stream is returned whatever the status code and reads straight from the
			// connection, so the caller must check status and close it.
			ret = new BufferedInputStream(responseEntity.getContent());
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();			
		}
		return ret;
	}
	
	/**
	 * Sends a multipart POST with three parts, DeviceId, AuthenticationToken and the file at
	 * ZipFile as application/zip, with the token also in the X-Authorization header. Unlike the
	 * other calls, failures are thrown to the caller, and only the status line comes back.
	 */
	public StatusLine webInvokeFileUpload(String methodName, String ZipFile,String DeviceId,String AuthenticationToken) throws Exception {
		Log.v("webInvokeTest","webInvokeTest(String methodName,String ZipFile,String DeviceId,String AuthenticationToken)");
		status = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        // Forces HTTP/1.1 on this client.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(webServiceUrl + methodName);
        httppost.addHeader("X-Authorization", AuthenticationToken);
        // The device locale's language code, e.g. 'en' for English locales.
        httppost.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        // The path is not checked here; a missing file fails when the body is written during
        // execute.
        File file = new File(ZipFile);
        MultipartEntity mpEntity = new MultipartEntity();
        FileBody cbFile = new FileBody(file, "application/zip");
        StringBody DeviceIdString = new StringBody(DeviceId);
        StringBody AuthenticationTokenString = new StringBody(AuthenticationToken);
        mpEntity.addPart("DeviceId", DeviceIdString);
        mpEntity.addPart("AuthenticationToken", AuthenticationTokenString);
	    mpEntity.addPart("ZipFile", cbFile);
	    httppost.setEntity(mpEntity);
	    System.out.println("executing request " + httppost.getRequestLine());
	    HttpResponse response = httpclient.execute(httppost, localContext);
	    status = response.getStatusLine();
	    HttpEntity resEntity = response.getEntity();
	    System.out.println(response.getStatusLine());
	    // The reply body is only printed to standard output, never returned.
	    if (resEntity != null) {
	        System.out.println(EntityUtils.toString(resEntity));
	    }
	    if (resEntity != null) {
	        resEntity.consumeContent();
	    }
	    // Shutting down the connection manager closes this call's connections; the local client is
	    // not reused.
	    httpclient.getConnectionManager().shutdown();
	    // This clears the instance-wide client field, not the local client shut down above, so
	    // webGet, AuthwebGet and clearCookies should not be called on this instance afterwards.
	    httpClient=null;
	    return status;
	}
	
	/**
	 * Posts requestContents, URL-encoded, to base plus methodName with JSON accepted and gzip
	 * allowed, then disconnects; no reply is read here.
	 */
	public BufferedInputStream webInvokeFileUpload(String methodName,String requestContents,String contentType) {
		
		BufferedInputStream ret = null;

		try {
			URL url = new URL(webServiceUrl + methodName);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// Only a connect timeout is set, taken from LibConstants.
			con.setConnectTimeout(LibConstants.connectiontimeout);

			con.addRequestProperty("Accept", "application/json");
			con.addRequestProperty("Content-type", contentType);
			con.addRequestProperty("Accept-Encoding", "gzip");

			OutputStreamWriter ostream = null;
	
			try {
	
				ostream = new OutputStreamWriter(con.getOutputStream());
	
				// A null body sends nothing. The one-argument encode uses the platform default
				// charset and turns a space into '+'.
				if (requestContents != null)
					ostream.write(java.net.URLEncoder.encode(requestContents));
	
			} finally {
	
				// Flushing and closing in finally releases the writer even when writing fails.
				if (ostream != null) {
					ostream.flush();
					ostream.close();
				}
			}
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/* Invoke Service (with parameters) with HTTP GET method */
	public String webGet(String methodName, Map<String, String> params) {
		// Builds the query from the map: the first pair gets '?', later ones '&', in the map's
		// iteration order, so an empty map adds no '?' at all.
		String getUrl = webServiceUrl + methodName;
		int i = 0;
		for(Entry<String, String> param : params.entrySet()){
			if(i==0){
				getUrl+="?";
			}else{
				getUrl+="&";
			}
			try {
				// Values are UTF-8 encoded but keys are added as given; e.g. {q: 'a b', n: '2'}
				// iterated q first gives methodName?q=a+b&n=2.
				getUrl+=param.getKey() + "=" + java.net.URLEncoder.encode(param.getValue(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}
			i++;
		}
		httpGet = new HttpGet(getUrl);
		
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		Log.e("WebGetURL: ",getUrl);
		try {
			// Uses the shared client, so earlier cookies are sent. If this throws, response keeps
			// its previous value, which may be null or an older reply.
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.e(Tag, e.getMessage());
		}

		try {
			// Reading the entity to a string consumes the body, freeing the shared client's
			// connection for the next call. When response is null the error is only logged and the
			// earlier ret is returned.
			ret = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.e(Tag, e.getMessage());
		}
		return ret;
	}
	
	/* Invoke Service (with parameters) with HTTP GET method */
	public String AuthwebGet(String Auth, String methodName, Map<String, String> params) {
		// Same query building and shared-client flow as webGet, plus the Auth value sent unchanged
		// in an X-Authorization header.
		String getUrl = webServiceUrl + methodName;
		int i = 0;
		for(Entry<String, String> param : params.entrySet()){
			if(i==0){
				getUrl+="?";
			}else{
				getUrl+="&";
			}
			try {
				getUrl+=param.getKey() + "=" + java.net.URLEncoder.encode(param.getValue(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			}
			i++;
		}
		httpGet = new HttpGet(getUrl);
		httpGet.addHeader(new BasicHeader("X-Authorization", Auth));
		
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		Log.e("WebGetURL: ",getUrl);
		try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.e(Tag, e.getMessage());
		}

		try {
			ret = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.e(Tag, e.getMessage());
		}
		return ret;
	}
	
	/* Convert an object to a JSONObject through Gson */	
	public static JSONObject Object(Object o){
		// Round-trips through a Gson JSON string so org.json gets an object with the same fields.
		// Returns null when that string is not a JSON object, e.g. when o serializes to an array,
		// a bare number or 'null'.
		JSONObject json = null;		
		try {
			json = new JSONObject((new Gson()).toJson(o));
		} catch (JSONException e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		}
		return json;
	}
	

	
	
	/**
	 * Opens a GET that follows redirects and returns the body stream only for 200; any other code
	 * yields null. A URL whose connection is not HTTP, such as a file URL, is rejected before
	 * connecting.
	 */
	public InputStream getHttpStream(String urlString) throws IOException {
        InputStream in = null;
        int response = -1;
                
        URL url = new URL(urlString); 
        URLConnection conn = url.openConnection();
                 
        if (!(conn instanceof HttpURLConnection))                     
            throw new IOException("Not an HTTP connection");
        
        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET"); 
            httpConn.connect(); 
            response = httpConn.getResponseCode();                 
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();                                 
            }                     
        }
        catch (Exception e) {
            // Every failure while connecting becomes this generic IOException, without the
            // original cause attached.
            throw new IOException("Error connecting");            
        } 
        return in;     
    }
	/**
	 * Clear the CookieStore
	 */
	
	public void clearCookies() {
		 // Empties the shared client's cookie store, so the next webGet or AuthwebGet goes out
		 // without earlier session cookies.
		 httpClient.getCookieStore().clear();
	}

	/**
	 * Abort an HTTP request
	 */
	public void abort() {
		try {
			if (httpClient != null) {
				System.out.println("Abort.");
				httpPost.abort();
			}
		} catch (Exception e) {
			// An exception while aborting is printed and dropped.
			System.out.println("Your App Name Here" + e);
		}
	}
	
	/**
	 * Joins all lines with their line breaks removed, decoded in the platform default charset;
	 * e.g. lines 'a' and 'b' become 'ab'. An empty stream gives '', and a read error returns
	 * whatever was read before it.
	 */
	private String readStream(InputStream in) {
        BufferedReader reader = null;
        String result = "";
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
              result += line;
            }
        } catch (IOException e) {        	
        	if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
        	e.printStackTrace();
        } finally {
            // Closing in finally releases the reader on both the normal and the error path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {                	
                	if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
                	e.printStackTrace();
                }
            }
        }
        return result;
    }
	
	/**
	 * Sends credentials as GET query parameters to base plus 'Auth' and returns the body text of a
	 * 200 reply, or '' for any other status or failure.
	 */
	public String webAuthenticate(String username,String password,String gCMregId) {
		String getUrl = "";
		try {
			getUrl = webServiceUrl + "Auth" + "?" + "email="
					+ java.net.URLEncoder.encode(username, "UTF-8") + "&"
					+ "password="
					+ java.net.URLEncoder.encode(password, "UTF-8") + "&"
					+ "appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (gCMregId == null) {
			getUrl = getUrl + "&" + "notificationToken="
					+ gCMregId;
		} else {
			// A non-empty token is appended as notificationToken without encoding; an empty token
			// is left off.
			if (gCMregId.length() > 0) {
				getUrl = getUrl + "&"
						+ "notificationToken=" + gCMregId;
			}
		}
		String result="";
		int timeoutConnection = LibConstants.connectiontimeout;
		// Socket read timeout in milliseconds; the connection timeout comes from LibConstants.
		int timeoutSocket = 50000;
		HttpParams httpParameters = new BasicHttpParams();
		// When the fiddler2ON flag is set, requests go through the proxy host named by the PROXYIP
		// resource on port 8888.
		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
		{
			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
			httpParameters.setParameter("http.route.default-proxy", proxy);
		}
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// A new client per call, so no cookies are shared with the instance's client.
		HttpClient client = new DefaultHttpClient(httpParameters);

		BufferedReader in = null;
		HttpGet request = new HttpGet();
		try {
			request.setURI(new URI(getUrl));
			
			HttpResponse response = client.execute(request);
			status=response.getStatusLine();
			// Only a 200 body is read; other codes leave result as ''.
			switch (status.getStatusCode()) {				
			case HttpStatus.SC_OK:
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Lines are joined without separators, so line breaks in the reply are lost.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				result = sb.toString();
				break;
			default:
				
			}
		} catch (URISyntaxException e) {
			result = "";
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} catch (IllegalStateException e) {
			result = "";
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} catch (IOException e) {
			result = "";
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			// Closes the reader when an exception left it open; a failure here also blanks result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					result = "";
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads base plus 'Channels' over HttpURLConnection and prints each reply line to standard
	 * output; read errors are logged only when Debug is on.
	 */
	public BufferedInputStream webDownLoadChannelszz(String authtoken)
	{
		BufferedInputStream ret=null;
		try {
			URL url = new URL(webServiceUrl + "Channels");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("X_Authoriztaion", authtoken);
			
			BufferedReader reader = null;
	        
	        try {
	            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
	            for (String line; (line = reader.readLine()) != null;) {
	                System.out.println(line);
	            }
	        } catch (IOException e) {
	        	if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
	        		e.printStackTrace();
	        } finally {
	            if (reader != null) try { reader.close(); } catch (IOException e) {
	            	if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
	            		e.printStackTrace();
	            }}

	        
		}
		catch (Exception e)
		{
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Fetches base plus 'Channels?appid=' and the applicationid resource, with the token in
	 * X-Authorization. A 200 returns a stream the caller must read and close; any other status
	 * returns null after its body is stored in ErrorMsg.
	 */
	public BufferedInputStream webDownLoadChannels(Context context,String authtoken)
	{
		BufferedInputStream ret=null;
		BufferedReader in = null;
		try {
			
			String getUrl = webServiceUrl + "Channels" + "?" + "appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
			
            int timeoutConnection = LibConstants.connectiontimeout;
    		int timeoutSocket = 50000;
    		HttpParams httpParameters = new BasicHttpParams();
    		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
    		{
    			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
    			httpParameters.setParameter("http.route.default-proxy", proxy);
    		}
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		HttpClient client = new DefaultHttpClient(httpParameters);

    		// A malformed URI is only logged; the request then has no URI, so execute below throws
    		// and the outer catch reports the failure.
    		HttpGet request = new HttpGet();
    		try {
    			request.setURI(new URI(getUrl));
    			
    		} catch (URISyntaxException e) {
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
    				Log.i("error",e.getMessage());
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
    				e.printStackTrace();
    		}
        
    		// These headers are sent on every download call that carries a token; Content-Length
    		// is fixed at 0 because the GET has no body.
    		request.addHeader(new BasicHeader("User-Agent", "Android"));
    		request.addHeader(new BasicHeader("X-Authorization", authtoken));
    		request.addHeader(new BasicHeader("Accept-Language", Locale.getDefault().getLanguage()));
    		request.addHeader(new BasicHeader("Content-Length", "0"));
    		request.addHeader(new BasicHeader("Content-Type", "text/html"));
    		
			response = client.execute(request);
			
			// The status line is kept on the instance so callers can inspect it even when null is
			// returned.
			status=response.getStatusLine();
			switch (status.getStatusCode()) {
			
			case HttpStatus.SC_OK:
				HttpEntity responseEntity = response.getEntity();
				   ret= new BufferedInputStream(responseEntity.getContent());
				   break;
			default:
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				ErrorMsg = sb.toString();
				// Clearing response leaves no reference to the consumed error reply on this
				// instance.
				response=null;
			}

		}
		catch (Exception e)
		{
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
				Log.e("error",e.toString());
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			// Failures are broadcast as an Intent with the SYNCERROR_RECEIVER action; its 'error'
			// extra is ErrorUtils' text for the 'WebService_Error' key, with 'Web Service Error'
			// as fallback, followed by the exception's string. The result stays null.
			ErrorUtils ER=new ErrorUtils();
			Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
			i.putExtra("error",ER.getText("WebService_Error", "Web Service Error")+e);
	        context.sendBroadcast(i);
		} finally {
			// Closes the reader if an exception came while reading the error body; a close failure
			// is recorded in ErrorMsg.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorMsg = e.getStackTrace().toString();
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same flow as webDownLoadChannels for the surveys resource, with one retry when the server
	 * answers 401.
	 */
	public BufferedInputStream webDownLoadSurveys(Context context,String authtoken)
	{
		BufferedInputStream ret=null;
		BufferedReader in = null;
		try {
			String getUrl = webServiceUrl + "Surveys/?"+"&"+"appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
            int timeoutConnection = LibConstants.connectiontimeout;
    		int timeoutSocket = 50000;
    		HttpParams httpParameters = new BasicHttpParams();
    		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
    		{
    			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
    			httpParameters.setParameter("http.route.default-proxy", proxy);
    		}
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		HttpClient client = new DefaultHttpClient(httpParameters);

    		HttpGet request = new HttpGet();
    		try {
    			request.setURI(new URI(getUrl));
    			
    		} catch (URISyntaxException e) {
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
    				Log.i("error",e.getMessage());
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
    				e.printStackTrace();
    		}
        
    		request.addHeader(new BasicHeader("User-Agent", "Android"));
    		request.addHeader(new BasicHeader("X-Authorization", authtoken));
    		request.addHeader(new BasicHeader("Accept-Language", Locale.getDefault().getLanguage()));
    		request.addHeader(new BasicHeader("Content-Length", "0"));
    		request.addHeader(new BasicHeader("Content-Type", "text/html"));
    		
			response = client.execute(request);
			
			status=response.getStatusLine();
			switch (status.getStatusCode()) {
			
			case HttpStatus.SC_OK: {
				HttpEntity responseEntity = response.getEntity();
				   ret= new BufferedInputStream(responseEntity.getContent());
				   break;
			}
			// On 401 the request is sent again with X-Authorization reset to the same token. A 200
			// returns the stream at once; any other code falls through into default, which stores
			// that second reply's body in ErrorMsg.
			case HttpStatus.SC_UNAUTHORIZED:
				// Retry once; on success hand back the stream, otherwise read the error body
				request.removeHeaders("X-Authorization");
				request.addHeader(new BasicHeader("X-Authorization", authtoken));
				// An exception from this retry reaches the outer catch and is broadcast like any
				// other failure.
				response = client.execute(request);
				status=response.getStatusLine();
				switch (status.getStatusCode()) {
				case HttpStatus.SC_OK:
					HttpEntity responseEntity = response.getEntity();
					   ret= new BufferedInputStream(responseEntity.getContent());
					   return ret;
				}

			default:
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				ErrorMsg = sb.toString();
				response=null;
			}
			
			
		}
		catch (Exception e)
		{
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				Log.e("error",e.toString());
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			e.printStackTrace();
			
			
			Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
			ErrorUtils ER=new ErrorUtils();
			i.putExtra("error",ER.getText("WebService_Error", "Web Service Error")+e);
	        context.sendBroadcast(i);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorMsg = e.getStackTrace().toString();
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same flow as webDownLoadSurveys for one survey's questions; e.g. SurveyId 42 requests base
	 * plus 'Questions/?SurveyId=42&appid=' and the applicationid resource.
	 */
	public BufferedInputStream webDownLoadQuestions(Context context,String authtoken,long SurveyId)
	{
		BufferedInputStream ret=null;
		BufferedReader in = null;
		try {
			String getUrl = webServiceUrl + "Questions/?SurveyId="+String.valueOf(SurveyId)+"&"+"appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
			
            int timeoutConnection = LibConstants.connectiontimeout;
    		int timeoutSocket = 50000;
    		HttpParams httpParameters = new BasicHttpParams();
    		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
    		{
    			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
    			httpParameters.setParameter("http.route.default-proxy", proxy);
    		}
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		HttpClient client = new DefaultHttpClient(httpParameters);

    		HttpGet request = new HttpGet();
    		try {
    			request.setURI(new URI(getUrl));
    			
    		} catch (URISyntaxException e) {
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
    				Log.i("error",e.getMessage());
    		}
        
    		request.addHeader(new BasicHeader("User-Agent", "Android"));
    		request.addHeader(new BasicHeader("X-Authorization", authtoken));
    		request.addHeader(new BasicHeader("Accept-Language", Locale.getDefault().getLanguage()));
    		request.addHeader(new BasicHeader("Content-Length", "0"));
    		request.addHeader(new BasicHeader("Content-Type", "text/html"));
    		
			response = client.execute(request);			
			status=response.getStatusLine();
			switch (status.getStatusCode()) {
			
			case HttpStatus.SC_OK: {
				HttpEntity responseEntity = response.getEntity();
				   ret= new BufferedInputStream(responseEntity.getContent());
				   break;
			}
				   
				// Unlike the surveys call, an exception from the retry is caught and only logged.
				// response then still holds the first 401 reply, so its status is checked again
				// and, not being 200, the flow falls through into default with that reply.
				case HttpStatus.SC_UNAUTHORIZED:
			
					request.removeHeaders("X-Authorization");
					request.addHeader(new BasicHeader("X-Authorization", authtoken));
					
					try
					{
						response = client.execute(request);
					}
					catch (Exception e)
					{
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
							Log.i("error",e.toString());
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
							e.printStackTrace();
						
					}
					
					status=response.getStatusLine();
					switch (status.getStatusCode()) {
					
					case HttpStatus.SC_OK:
						HttpEntity responseEntity = response.getEntity();
						   ret= new BufferedInputStream(responseEntity.getContent());
						   return ret;
				}
				default:
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				ErrorMsg = sb.toString();
				response=null;
			}

		}
		catch (Exception e)
		{
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
				Log.e("error",e.toString());
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			
			Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
			ErrorUtils ER=new ErrorUtils();
			i.putExtra("error",ER.getText("WebService_Error", "Web Service Error")+e);
	        context.sendBroadcast(i);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A close failure here only records ErrorMsg; nothing is logged.
					ErrorMsg = e.getStackTrace().toString();
				}
			}
		}
		return ret;
	}
	
	/**
	 * POSTs the answers JSON as UTF-8 application/json to base plus 'Answers/?appid=' with the
	 * token and language headers, and returns the raw reply; the caller must check its status and
	 * consume its entity. Network and protocol errors are thrown, not broadcast.
	 */
	public HttpResponse webuploadAnswers(String authtoken, String jsonAnswers) throws ClientProtocolException, IOException {
		HttpResponse result;
		String putUrl = webServiceUrl + "Answers/?"+"appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
		int timeoutConnection = LibConstants.connectiontimeout;
		int timeoutSocket = 50000;
		HttpParams httpParameters = new BasicHttpParams();
		// Timeouts are applied only inside the proxy branch; without the proxy flag the client
		// runs with HttpClient's default parameters.
		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
		{
			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
			httpParameters.setParameter("http.route.default-proxy", proxy);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		}
		HttpPost httpost = new HttpPost(putUrl);
		StringEntity se = new StringEntity(jsonAnswers, "UTF8");
		se.setContentType("application/json");
		httpost.setEntity(se);
		// setHeader replaces any header of the same name rather than adding a second one.
		httpost.setHeader(new BasicHeader("User-Agent", "Android"));
		httpost.setHeader(new BasicHeader("X-Authorization", authtoken));
		httpost.setHeader(new BasicHeader("Accept-Language", Locale.getDefault().getLanguage()));
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		result=httpClient.execute(httpost);		
		return result;
	}

	/**
	 * Fetches base plus 'Content?appid=' without any X-Authorization header. Returns a stream over
	 * a 200 body or null; failures are recorded in ErrorMsg and never broadcast, and no Context is
	 * taken.
	 */
	public BufferedInputStream webDownLoadApplicationContent() 
	{
		BufferedInputStream ret=null;
		BufferedReader in = null;
		
		try {
			String getUrl = webServiceUrl + "Content"+"?"+"appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
			
            int timeoutConnection = LibConstants.connectiontimeout;
    		int timeoutSocket = 50000;
    		HttpParams httpParameters = new BasicHttpParams();
    		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
    		{
    			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
    			httpParameters.setParameter("http.route.default-proxy", proxy);
    		}
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		HttpClient client = new DefaultHttpClient(httpParameters);

    		HttpGet request = new HttpGet();
    		try {
    			request.setURI(new URI(getUrl));
    			
    		} catch (URISyntaxException e) {
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
    				Log.i("error",e.getMessage());
    		}
        
    		request.addHeader(new BasicHeader("User-Agent", "Android"));
    		request.addHeader(new BasicHeader("Accept-Language", Locale.getDefault().getLanguage()));
    		request.addHeader(new BasicHeader("Content-Length", "0"));
    		request.addHeader(new BasicHeader("Content-Type", "text/html"));
    		
    		// This inner catch takes every exception from sending and reading, so the outer
    		// IllegalStateException catch applies only to failures while the request is being
    		// built.
    		try
			{
    			response = client.execute(request);			
    			status=response.getStatusLine();
    			switch (status.getStatusCode()) {
		
    			case HttpStatus.SC_OK:
    				HttpEntity responseEntity = response.getEntity();
    				   ret= new BufferedInputStream(responseEntity.getContent());
    				   break;
    				default:
    					in = new BufferedReader(new InputStreamReader(response
    							.getEntity().getContent()));
    					StringBuffer sb = new StringBuffer("");
    					String line = "";
    					while ((line = in.readLine()) != null) {
    						sb.append(line);
    					}
    					in.close();
    					ErrorMsg = sb.toString();
    					// As in the other downloads, a non-200 reply leaves the result null with
    					// its body in ErrorMsg.
    					response=null;
    		}			
			}
    		catch (Exception e)
			{
    			ErrorMsg = e.getStackTrace().toString();
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}				
		}
		catch (IllegalStateException e)
		{
			ErrorMsg = e.getStackTrace().toString();
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorMsg = e.getStackTrace().toString();
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same flow as webDownLoadApplicationContent for the branding resource, but the GET carries
	 * none of the added headers, only what the client sends by default.
	 */
	public BufferedInputStream webDownLoadApplicationBranding() 
	{
		
		BufferedInputStream ret=null;
		BufferedReader in = null;
		
		try {
			String getUrl = webServiceUrl + "Branding"+"?"+"appid="+LibApp.getContext().getResources().getString(R.string.applicationid);
			
            int timeoutConnection = LibConstants.connectiontimeout;
    		int timeoutSocket = 50000;
    		HttpParams httpParameters = new BasicHttpParams();
    		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON))
    		{
    			HttpHost proxy = new HttpHost(LibApp.getContext().getResources().getString(R.string.PROXYIP), 8888);
    			httpParameters.setParameter("http.route.default-proxy", proxy);
    		}
    		HttpConnectionParams.setConnectionTimeout(httpParameters,
    				timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		HttpClient client = new DefaultHttpClient(httpParameters);

    		HttpGet request = new HttpGet();
    		try {
    			request.setURI(new URI(getUrl));
    			
    		} catch (URISyntaxException e) {
    			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
    				Log.i("error",e.getMessage());
    		}
        

    		
    		try
			{
    			// Any exception from sending or reading is caught right here, recorded in ErrorMsg
    			// and logged when Debug is on, leaving the result null.
    			response = client.execute(request);			
    			status=response.getStatusLine();
    			switch (status.getStatusCode()) {
		
    			case HttpStatus.SC_OK:
    				HttpEntity responseEntity = response.getEntity();
    				   ret= new BufferedInputStream(responseEntity.getContent());
    				   break;
    				default:
    					in = new BufferedReader(new InputStreamReader(response
    							.getEntity().getContent()));
    					StringBuffer sb = new StringBuffer("");
    					String line = "";
    					while ((line = in.readLine()) != null) {
    						sb.append(line);
    					}
    					in.close();
    					ErrorMsg = sb.toString();
    					response=null;
    		}			
			}
    		catch (Exception e)
			{
    			ErrorMsg = e.getStackTrace().toString();
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}				
		}
		catch (IllegalStateException e)
		{
			ErrorMsg = e.getStackTrace().toString();
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorMsg = e.getStackTrace().toString();
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

}
