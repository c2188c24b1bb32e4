/*
 * Collects the settings for one HTTP POST and sends it synchronously in execute, which ApiTask
 * calls from its background thread. The settings are the URL, query parameters, form fields or a
 * JSON body, headers, user agent and timeout. execute first builds the final URL and body text,
 * returning result code 1 if that fails. It then opens the connection, writes the body, and reads
 * headers and body only when the status is 200. Every outcome comes back as an HttpResponse whose
 * resultCode is 0 to 4, and no exception reaches the caller.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;
import android.util.Base64;

import com.zennolor.avc.diga.main.utility.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpClient {
    private String userAgent = null;
    private String url = null;
    /**
     * In milliseconds, and applied to both the connect timeout and the read timeout.
     */
    private int timeout = 10000;
    private ArrayList<NameValue> headers = new ArrayList<NameValue>();
    private ArrayList<NameValue> queryParams = new ArrayList<NameValue>();
    private ArrayList<NameValue> formFields = new ArrayList<NameValue>();
    private String username = null;
    private String password = null;
    /**
     * Held as JSON text that is already serialized; when set, it replaces any body built from form
     * fields.
     */
    private String body = null;
    private boolean tokenMode = false;

    public class HttpResponse {
        public int resultCode;
        public int httpStatus;
        public ArrayList<NameValue> headers = new ArrayList<NameValue>();
        public String body;
    }

    /**
     * リクエストを送信して結果を返す
     * <p>
     * resultCode: 0 成功、1 リクエスト組み立て失敗、2 通信失敗、3 200以外の応答、4 応答の読み込み失敗
     */
	public HttpResponse execute(Context con) {
		HttpClient.HttpResponse result = new HttpClient.HttpResponse();
        final String userAgentSuffix = Utils.getUserAgentSuffix(con);
        BufferedReader bufferedReader = null;
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        String serverUrl = null;
        String bodyStr = null;
        URL url = null;
        int resultCode;

		try {
			// Without a URL nothing is sent, and the response carries only code 1.
			if (this.url == null) {
				result.resultCode = 1;
				return result;
			}

			serverUrl = this.url;

			for (int i = 0; i < queryParams.size(); i++) {
				// The first parameter is joined with ? and the rest with &, so a=1 and b=2 give
				// url?a=1&b=2; this means the base URL must not already contain a query.
				serverUrl += (i == 0) ? "?" : "&";
				// In tokenMode a parameter named token is appended without URL encoding, while
				// every other name and value is UTF-8 form-encoded.
				if (tokenMode) {
					if (queryParams.get(i).getName().equals("token")) {
						serverUrl += queryParams.get(i).getName() + "=" + queryParams.get(i).getValue();
					} else {
						serverUrl +=
							URLEncoder.encode(queryParams.get(i).getName(), "UTF-8") + "=" +
							URLEncoder.encode(queryParams.get(i).getValue(), "UTF-8");
					}
				} else {
					serverUrl +=
						URLEncoder.encode(queryParams.get(i).getName(), "UTF-8") + "=" +
						URLEncoder.encode(queryParams.get(i).getValue(), "UTF-8");
				}
			}

			if( formFields.size() > 0 ) {
	            StringBuilder postString = new StringBuilder();
	            for( int i = 0; i < formFields.size(); i++ ) {
                    // Only values are encoded and names go in as given, so fields SID=100 and
                    // cAPPINFO=1 give the body SID=100&cAPPINFO=1.
                    String encodedValue = URLEncoder.encode(formFields.get(i).getValue(), "utf-8");
	                postString.append( formFields.get(i).getName() + "=" + encodedValue );
	                if( i >= 0 && i < formFields.size() -1 ) {
	                    postString.append("&");
	                }
	            }
	            if (postString.length() > 0) {
	                bodyStr = postString.toString();
	                postString.append("\n");
	            }
			}

			// A JSON body set through setBody takes priority over form fields when both exist.
			if (this.body != null) {
			    bodyStr = this.body.toString();
		    }
		} catch (Exception e) {
			result.resultCode = 1;
			return result;
		}

		try {
            url = new URL(serverUrl);
            connection = (HttpURLConnection)url.openConnection();
            // The method is always POST, and output is enabled only when there is something to
            // write.
            if( formFields.size() > 0 || this.body != null ) {
                connection.setDoOutput( true );
            } else {
                connection.setDoOutput( false );
            }
            connection.setDoInput( true );
            connection.setUseCaches( false );
            connection.setRequestMethod( "POST" );
            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // is streamed without a Content-Length header.
            connection.setChunkedStreamingMode(0);

            String realUserAgentSuffix = null;
            // A custom user agent replaces the whole value; otherwise the system http.agent
            // property is followed by the suffix from Utils.
            if (userAgent != null) {
                realUserAgentSuffix = userAgent;
            }else{
                realUserAgentSuffix = System.getProperty("http.agent") + userAgentSuffix;
            }
            connection.setRequestProperty("User-Agent", realUserAgentSuffix);

            connection.setReadTimeout( timeout );
            connection.setConnectTimeout( timeout );

            if (serverUrl.toLowerCase().startsWith("https")) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null arguments make the TLS context use the platform's default key managers and
                // trust managers.
                sslContext.init(null, null, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
            }

            // Headers are applied after User-Agent, so a header with that name overwrites it, and
            // a later entry with the same name replaces an earlier one.
            for (int i = 0; i < headers.size(); i++) {
                connection.setRequestProperty(headers.get(i).getName(), headers.get(i).getValue());
            }

            // Set last, so it replaces any Authorization header added through addHeader.
            if (this.username != null && this.password != null) {
                connection.setRequestProperty("Authorization", "Basic " +
                        Base64.encodeToString((this.username + ":" + this.password).getBytes(), Base64.NO_WRAP));
            }

            if (bodyStr != null) {
                dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(bodyStr);
                dos.flush();
                dos.close();
            }

            resultCode = connection.getResponseCode();

            //200 OK
            if(resultCode == HttpURLConnection.HTTP_OK){

                try {
                    Map<String, List<String>> mapHeaders = connection.getHeaderFields();
                    Set<Map.Entry<String, List<String>>> setHeaders = mapHeaders.entrySet();
                    if (mapHeaders != null) {
                        for( Map.Entry<String, List<String>> entry : setHeaders ) {
                            String key = entry.getKey();
                            List<String> l = entry.getValue();
                            for( int i = 0; i < l.size(); i++ ) {
                                String v = l.get(i);
                                // Each value of a multi-valued header becomes its own entry. The
                                // status line, which HttpURLConnection reports under a null key,
                                // is stored with an empty name by NameValue.
                                result.headers.add(new NameValue(key, v));
                            }
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    String response = null;
                    bufferedReader =  new BufferedReader( new InputStreamReader(connection.getInputStream()));
                    while( ( response = bufferedReader.readLine() ) != null ){
                        // Every line gets \r\n appended, so a one-line reply OK,1 reaches
                        // parseResponse as OK,1\r\n.
                        sb.append( response + "\r\n" );
                    }

                    if ( sb.length() > 0 ) {
                        response = sb.toString();
                    } else {
                        response = "";
                    }

                    result.resultCode = 0;
                    result.httpStatus = resultCode;
                    result.body = response;
                } catch (Exception e) {
                    // A failure while reading the 200 reply gives code 4 and leaves httpStatus at
                    // 0.
                    result.resultCode = 4;
                }

            }
            //200 OK以外の確認
            else{
                // Any status other than 200 gives code 3, and no headers or body are read.
                result.resultCode = 3;
                result.httpStatus = resultCode;
            }
		} catch (Exception e) {
			// Failures in the URL, the connection, TLS or the write all end up here as code 2.
			result.resultCode = 2;
		}
        finally {
             if (bufferedReader != null)  try {bufferedReader.close();}  catch(Exception ex) {}
             if (dos != null)             try {dos.close();}             catch(Exception ex) {}
        }

		return result;
	}

	protected void setTimeout(int timeout) {
	    this.timeout = timeout;
	}

    protected void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    protected void addHeader(String name, String value) {
        headers.add(new NameValue( name, value ));
    }

    protected void setBody( JSONObject body ) {
        this.body = body.toString();
	}

    protected void setUrl( String url ) {
        this.url = url;
    }

    protected void addFormField( String key, String value ) {
        formFields.add( new NameValue( key, value ) );
    }

    protected void addQueryParam( String key, String value ) {
        queryParams.add( new NameValue( key, value ) );
    }

}
