/*
 * Sends HTTP requests to a configured URL and keeps the JSESSIONID cookie in the shared RunInfo
 * singleton up to date. Callers set parameters with setHttpParams and a target with setUrl before
 * calling. callService posts form-encoded data through call(), which turns the response body, or a
 * network failure, into a JSONObject. callService then unwraps it: on success it flattens the
 * fields of the top-level object, otherwise it returns the first error under "error". When that
 * error reports access denied, silentLogin logs in again with a fresh HttpCall and the call is
 * repeated once; getHtml instead sends the parameters in the query string and returns the raw body
 * text.
 */
package com.zallatia.android.http;

import android.content.Context;
import android.util.Log;

import com.zallatia.android.util.Constants;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCall {
    private static final String TAG = "HTTP_CALL";
    /**
     * Created on the first setHttpParams call, so it stays null until a parameter is set.
     */
    private Map<String,String> httpParams;
    private boolean addRefererHeader;
    private boolean addContentTypeHeader = true;
    /**
     * Shared singleton holding session ids and credentials; every instance reads it and writes it
     * when a response sets a new JSESSIONID.
     */
    RunInfo runInfo = RunInfo.instance();
    private String jsonResponse;
    private Context context;
    private String url;
    /**
     * Set once an access-denied retry has happened and never cleared, so each instance retries at
     * most once over its lifetime.
     */
    private boolean retried;
    
    public HttpCall(Context context) {
        this.context = context;
    }
    
    public void setHttpParams(String key, String value) {
        if (httpParams == null) {
            httpParams = new HashMap<String, String>();
        }
   
        httpParams.put(key, value);
    }

    public Map<String, String> getHttpParams() {
        return httpParams;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }

    public JSONObject callService() throws JSONException {
        JSONObject result = call();
        JSONObject statusResponse = new JSONObject();
        JSONObject returnObject = new JSONObject();
        
        // Uses the first key of the parsed response. Error results built by call() have the single
        // key "statusResponse", and array bodies are wrapped under "items", whose value is a
        // JSONArray and is handled by the last branch.
        String objName = result.keys().next();
        if (objName.equals("statusResponse")) {
            statusResponse = result.getJSONObject("statusResponse");
        }
        else if (!(result.get(objName) instanceof JSONArray)) {
            // For a wrapped body such as {"login":{"statusResponse":{...},"name":"x"}}, the status
            // is read from inside the wrapper; without one, the whole result is returned
            // unchanged.
            JSONObject jsonObject = result.getJSONObject(objName);
            
            if (jsonObject.has("statusResponse")) {
                statusResponse = jsonObject.getJSONObject("statusResponse");
            }
            else {
                returnObject = result;
            }
        }
        else {
            returnObject = result;
        }
            
        if(statusResponse.has("isSuccess") && statusResponse.getBoolean("isSuccess")) {
            Iterator<?> i = result.getJSONObject(objName).keys();
            while (i.hasNext()) {
                String localObjName = (String) i.next();
                if (!localObjName.equals("statusResponse") && !localObjName.equals("language") && !localObjName.equals("copyright"))
                    returnObject.put(localObjName, result.getJSONObject(objName).get(localObjName));
            }
        }
        else {
            // With no isSuccess and no error, as for array or unwrapped bodies, returnObject keeps
            // the value chosen above.
            if(statusResponse.has("error")) {
                JSONArray errorsArray = statusResponse.getJSONArray("error");
                // Only the first entry of the error array is reported to the caller.
                JSONObject errors = errorsArray.getJSONObject(0);
                
                String error = (String) errors.get("errorMessage");
                // Both texts are lowercased with the same locale, so the access-denied match
                // ignores case.
                String accessDenied = context.getString(R.string.access_denied_error).toLowerCase(Constants.DEFAULT_LOCALE);
                // on access denied, log in again silently and retry the call
                if (error.toLowerCase(Constants.DEFAULT_LOCALE).contains(accessDenied) && !retried && silentLogin()) {
                    // The call is retried once; a second access denied is returned as the error.
                    retried = true;
                    // Re-runs call() on this same instance with the same URL and parameters, now
                    // under the session that silentLogin stored in RunInfo.
                    returnObject = callService();
                }
                else {
                    returnObject.put("error", errors);
                }
            }
        }
        return returnObject;
    }
    
    /**
     * Posts httpParams as a form body and returns the parsed JSON. Every failure is turned into
     * {"statusResponse":{"isSuccess":false,"error":[{errorCode,errorTitle,errorMessage}]}}, the
     * shape callService reads.
     */
    private JSONObject call() {
        JSONObject result = new JSONObject();
        try {
            // Timeouts come from string resources. A non-numeric value throws here and ends in the
            // generic error branch.
            int timeoutConnection = Integer.parseInt(context.getString(R.string.http_connection_timeout));
            int timeoutSocket = Integer.parseInt(context.getString(R.string.http_socket_timeout));
            
            URL mUrl = new URL (url);
            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setConnectTimeout(timeoutConnection);
            urlConnection.setReadTimeout(timeoutSocket);
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            
            // The active session id takes precedence, then the logout session id. If neither is
            // present, no cookie is sent.
            if (runInfo.isSessionActive()) {
                urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + runInfo.getJSessionId());  
            }
            else if (runInfo.getLogoutSessionId() != null) {
                urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + runInfo.getLogoutSessionId());  
            }
            
            // Parameters with null values are left out of the body, and the byte length of the
            // encoded string sets Content-Length.
            String urlParameters  = this.getPostDataString(getHttpParams());
            byte[] postData       = urlParameters.getBytes("UTF-8");
            int    postDataLength = postData.length;

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty( "charset", "utf-8");
            urlConnection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postData);
            wr.close();

            // HttpURLConnection throws on error status codes here, so those responses end in one
            // of the catch branches below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String sResponse;
            StringBuilder s = new StringBuilder();
            // The session value is taken from a header that sets JSESSIONID. For example,
            // "JSESSIONID=abc; Path=/" gives "abc".
            String cookieHeader = urlConnection.getHeaderField("Set-Cookie");

            if (!Util.isEmpty(cookieHeader) && cookieHeader.startsWith("JSESSIONID=")) {
                String localSession = cookieHeader.split(";")[0].split("=", 2)[1];

                // RunInfo is written only when the server's id differs from the stored one.
                if (!runInfo.getJSessionId().equals(localSession)) {
                    runInfo.setJSessionId(localSession);
                    Log.d("DEBUG", "set new sessionid");
                }
            }

            // Lines are joined without separators, so newlines in the body are dropped before
            // parsing.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            
            try {
                jsonResponse = s.toString();
                // The body is parsed as an object first. If that fails, it is parsed as an array
                // and wrapped under "items". If both fail, the exception reaches the generic catch
                // below.
                result = new JSONObject(jsonResponse);
            }
            catch(Exception e) {
                result = new JSONObject().put("items", new JSONArray(s.toString()));
            }
        }
        catch(ConnectTimeoutException e) {
            // Timeout during connect; reported with the connection-timeout message.
            try {
                JSONObject obj = new JSONObject();
                obj.put("isSuccess", false);
                
                JSONArray array = new JSONArray();
                JSONObject errors = new JSONObject();
                errors.put("errorCode", "ConnectTimeoutException");
                errors.put("errorTitle", context.getString(R.string.no_internet_error_title));
                errors.put("errorMessage", context.getString(R.string.connection_timeout_error_msg));
                array.put(errors);
                
                obj.put("error", array);
                result.put("statusResponse", obj);
            } catch (JSONException e1) {
                Log.e(TAG, "ERROR", e1);
            }
        }
        catch(SocketTimeoutException e) {
            // Timeout while reading; same title and message as the connect timeout, but a
            // different errorCode.
            try {
                JSONObject obj = new JSONObject();
                obj.put("isSuccess", false);
                
                JSONArray array = new JSONArray();
                JSONObject errors = new JSONObject();
                errors.put("errorCode", "SocketTimeoutException");
                errors.put("errorTitle", context.getString(R.string.no_internet_error_title));
                errors.put("errorMessage", context.getString(R.string.connection_timeout_error_msg));
                array.put(errors);
                
                obj.put("error", array);
                result.put("statusResponse", obj);
            } catch (JSONException e1) {
                Log.e(TAG, "ERROR / " + e1.getMessage(), e1);
            }
        }
        catch(UnknownHostException e) {
            // Host name could not be resolved; the only branch that uses the unknown-host message.
            try {
                JSONObject obj = new JSONObject();
                obj.put("isSuccess", false);
                
                JSONArray array = new JSONArray();
                JSONObject errors = new JSONObject();
                errors.put("errorCode", "UnknownHostException");
                errors.put("errorTitle", context.getString(R.string.no_internet_error_title));
                errors.put("errorMessage", context.getString(R.string.unknown_host_error_msg));
                array.put(errors);
                
                obj.put("error", array);
                result.put("statusResponse", obj);
            } catch (JSONException e1) {
                Log.e(TAG, "ERROR / " + e1.getMessage(), e1);
            }
        }
        catch (Exception e) {
            // Any other failure, including parse errors and bad resource values, is reported with
            // errorCode "IOException" whatever its actual type.
            try {
                JSONObject obj = new JSONObject();
                obj.put("isSuccess", false);
                
                JSONArray array = new JSONArray();
                JSONObject errors = new JSONObject();
                errors.put("errorCode", "IOException");
                errors.put("errorTitle", context.getString(R.string.no_internet_error_title));
                errors.put("errorMessage", context.getString(R.string.no_internet_error_msg));
                array.put(errors);
                
                obj.put("error", array);
                result.put("statusResponse", obj);
            } catch (JSONException e1) {
                Log.e(TAG, "ERROR / " + e1.getMessage(), e1);
            }
        }
        
        return result;
    }
    
    public String getHtml() {
        String s = "";
        try {   
            int timeoutConnection = Integer.parseInt(context.getString(R.string.http_connection_timeout));
            int timeoutSocket = Integer.parseInt(context.getString(R.string.http_socket_timeout));
            URL mUrl = new URL (url + buildParams());
            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setConnectTimeout(timeoutConnection);
            urlConnection.setReadTimeout(timeoutSocket);
            urlConnection.setDoOutput(true);
 
            urlConnection.setRequestProperty ("Content-type", "text/xml; charset=UTF-8");
            
            // The Referer header is sent only when setAddRefererHeader(true) was called.
            if (addRefererHeader) {
                urlConnection.setRequestProperty("Referer", "http://www.airline-rewards.example/pt/Homepage/");
            }
            
            if (runInfo.isSessionActive()) {
                urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + runInfo.getJSessionId());  
            }
            else if (runInfo.getLogoutSessionId() != null) {
                urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + runInfo.getLogoutSessionId());  
            }
            
            urlConnection.connect();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String sResponse;
            StringBuilder body = new StringBuilder();
            // Applies the same JSESSIONID update as call(), without logging.
            String cookieHeader = urlConnection.getHeaderField("Set-Cookie");
            
            if (!Util.isEmpty(cookieHeader) && cookieHeader.startsWith("JSESSIONID=")) {
                String localSession = cookieHeader.split(";")[0].split("=", 2)[1];
                
                if (!runInfo.getJSessionId().equals(localSession)) {
                    runInfo.setJSessionId(localSession);
                }
            }
            
            while ((sResponse = reader.readLine()) != null) {
                    body = body.append(sResponse);
            }
            reader.close();
            s = body.toString();
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        return s;
    }
     
    /**
     * Builds the form body from params. Keys and values are UTF-8 URL-encoded and entries with
     * null values are skipped. For example, {a:"x y", b:null} gives "a=x+y", and the first flag
     * puts "&" only between kept pairs. Pair order follows the map's iteration order.
     */
    private String getPostDataString(Map<String,String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        
        for(Map.Entry<String,String> entry : params.entrySet()){
            if (entry.getValue() != null) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }

        return result.toString();
    }
    
    /**
     * Builds the query string for getHtml. Only values are URL-encoded and names are used as
     * given. For example, {q:"a&b"} gives "q=a%26b"; null values are skipped, and if encoding
     * throws, the raw value is kept.
     */
    private String buildParams() {
        StringBuilder sb = new StringBuilder();
       
        if (httpParams != null) {
            Set<String> keySet = httpParams.keySet();
           
            for (String name : keySet) {
                String val = httpParams.get(name);
                if (val != null) {
                    try {
                        val = URLEncoder.encode(httpParams.get(name), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (val != null) {
                    
                    // The first kept pair gets no leading "&".
                    if (sb.length() == 0) {
                        sb.append(name).append("=").append(val);
                        continue;
                    }
                    
                    sb.append("&").append(name).append("=").append(val);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Logs in again for callService's access-denied retry and returns true only when the login
     * response has no "error" key. A stored social id selects the social login; otherwise a tp
     * number and pin other than "0" are required.
     */
    private boolean silentLogin() {
        boolean status = false;
        if (!Util.isEmpty(runInfo.getSocialId())) {
            status = silenSocialLogin();
        }
        else {
            // Uses a separate instance, so this request has its own parameters and retried flag,
            // and its response updates the JSESSIONID in RunInfo.
            HttpCall httpCall = new HttpCall(context);
            
            if (!"0".equals(runInfo.getTpNumber()) && !"0".equals(runInfo.getPinCode())) {
                // The login sends the tp number persisted through the context rather than
                // RunInfo's in-memory value.
                String persistedTpNumber = runInfo.getPersistedTpNumber(context);
                if (runInfo.getPinCode() != null && !"0".equals(runInfo.getPinCode())) {
                    httpCall.setHttpParams("tpNumber",persistedTpNumber);
                    httpCall.setHttpParams("pinCode",runInfo.getPinCode());
                    httpCall.setHttpParams("languageCode",context.getString(R.string.language_code));
                    
                    String zallatia = context.getString(R.string.zallatia_services_url_prd);
                    httpCall.setUrl(zallatia + context.getString(R.string.login_url));
                    
                    try {
                        JSONObject oRes = httpCall.callService();
                        if (oRes.has("error")) {
                            return status;
                        }
                        status = true;
                    } catch (JSONException e) {
                       Log.e(TAG, "ERROR / Silent Login fail");
                    }
                }
            }
        }
      
        return status;
    }
    

    /**
     * Social variant of the silent login, guarded by the same tp number and pin checks. It sends
     * the stored social id together with client, version, encoding and device identifiers from
     * resources, and succeeds when the response has no "error" key.
     */
    private boolean silenSocialLogin() {
        boolean status = false;
        
        HttpCall httpCall = new HttpCall(context);
        
        if (!"0".equals(runInfo.getTpNumber()) && !"0".equals(runInfo.getPinCode())) {
            runInfo.getPersistedTpNumber(context);
            if (runInfo.getPinCode() != null && !"0".equals(runInfo.getPinCode())) {
                // The social id is sent as both the network id and the network token.
                httpCall.setHttpParams("networkId",RunInfo.instance().getSocialId());
                httpCall.setHttpParams("networkToken",RunInfo.instance().getSocialId());
                httpCall.setHttpParams("socialNetwork", SocialNetwork.FACEBOOK.toString());
                httpCall.setHttpParams("languageCode",context.getString(R.string.language_code));
                httpCall.setHttpParams("version",context.getString(R.string.servicesVersionName));
                httpCall.setHttpParams("encoding",context.getString(R.string.encoding));
                httpCall.setHttpParams("client",context.getString(R.string.client_id));
                httpCall.setHttpParams("deviceTypeId",context.getString(R.string.device_id));
                
                String zallatia = context.getString(R.string.zallatia_services_url_prd);
                httpCall.setUrl(zallatia + context.getString(R.string.social_login_url));
                
                try {
                    JSONObject oRes = httpCall.callService();
                    if (oRes.has("error")) {
                        return status;
                    }
                    status = true;
                } catch (JSONException e) {
                   Log.e(TAG, "ERROR / Silent Login fail");
                }
            }
        }
        
        return status;
    }
    
    public boolean isAddRefererHeader() {
        return addRefererHeader;
    }

    public void setAddRefererHeader(boolean addRefererHeader) {
        this.addRefererHeader = addRefererHeader;
    }
    
    public boolean isAddContentTypeHeader() {
        return addContentTypeHeader;
    }

    public void setAddContentTypeHeader(boolean addContentTypeHeader) {
        this.addContentTypeHeader = addContentTypeHeader;
    }
 
    /**
     * Holds the raw body text last read by call(). It stays null until call() reads a body, and
     * getHtml never sets it.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }
    
}
