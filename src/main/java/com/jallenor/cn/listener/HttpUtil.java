/*
 * Sends HTTP requests through one static AsyncHttpClient shared by every method here, with a
 * 30-second connect and response timeout set in a static block and changeable through
 * setTimeOutValue. Before each request, every sender reads the saved "P_token" preference and
 * either adds it as the userToken header or removes that header, so the shared client's headers
 * match the token read by the latest call. Map bodies are turned into JSON with Gson and sent as a
 * UTF-8 entity with the application/json content type. Results reach the caller only through the
 * handler passed in, and some methods also return a RequestHandle for cancelling that one request.
 */
package com.jallenor.cn.listener;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * http网络工具类
 */
public class HttpUtil {

    /**
     * 30*1000 gives 30000 milliseconds, i.e. 30 seconds, which the static block applies to both
     * the connect timeout and the response timeout.
     */
    private static int timeOutValue=30*1000;//http链接的时间,单位毫秒

    public static int getTimeOutValue() {
        return timeOutValue;
    }
    /**
     * Changes the stored value and applies it to the client's timeouts.
     */
    public static void setTimeOutValue(int timeOut) {
        timeOutValue = timeOut;
        client.setTimeout(timeOut);
        client.setResponseTimeout(timeOut);
    }

    /**
     * The single client used by every request method; headers added to it stay for later calls,
     * which is why each sender sets or removes userToken before sending.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     *  停掉所有
     */
    public static void cancelAllRequset(boolean isInterrupted){
        // The flag is passed straight to the library as whether requests that are already running
        // may be interrupted.
        client.cancelAllRequests(isInterrupted);
    }

    public static void cancelRequsets(Context context,boolean isInterrupted){
        // Matches requests by the Context they were started with; requests sent through the
        // overloads that take no Context, as in sendNoParamsPost, are not tied to one.
        client.cancelRequests(context,isInterrupted);
    }
    //设置超时时间
    static {
        // Must stay below the client declaration because it uses client; static setup runs in text
        // order: timeOutValue, then client, then this block.
        client.setTimeout(HttpUtil.getTimeOutValue());
        client.setResponseTimeout(HttpUtil.getTimeOutValue());
    }

    /**
     * GET方式访问
     *
     * @param context
     * @param requestUrl
     * @param responseHandler
     * @return 请求句柄,可用于cancel
     */
    public static RequestHandle sendNoParamsGet(Context context,String requestUrl,JsonHttpResponseHandler responseHandler){
        // The token is read on every call. An empty token removes the header from the shared
        // client.
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }

        // The returned handle is the only way to cancel just this request.
        RequestHandle requestHandle = client.get(context, requestUrl,  responseHandler);
        return requestHandle;
    }

    /**
     * POST无参数访问
     *
     * @param urlStr
     * @param res
     */
    public static void sendNoParamsPost(String urlStr, AsyncHttpResponseHandler res) {

        // Same token refresh as sendNoParamsGet, so an empty saved token also clears a header left
        // behind by an earlier call.
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        // No Context is passed and nothing is returned, so this request can only be stopped with
        // cancelAllRequset.
        client.post(urlStr, res);
    }

    /**
     * 以Json的方式发送消息
     *
     * @param mapPass
     * @param res
     * post参数传递
     */
    public static RequestHandle sendJsonParams(Context context, String urlStr, Map<String, Object> mapPass,JsonHttpResponseHandler res) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        // Stays null only if building the entity throws; UTF-8 is a charset every Java platform
        // must support, so in practice a handle is returned.
        RequestHandle handle = null;
        try {
            Gson gson = new Gson();
            // Gson writes the map as a JSON object, e.g. "page"->1 and "name"->"a" become
            // {"page":1,"name":"a"}; a null map becomes the text null.
            String pass = gson.toJson(mapPass);
            StringEntity entity = new StringEntity(pass, "utf-8");
            handle = client.post(context, urlStr, entity, "application/json", res);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        return  handle;
    }


    /**
     * 以Json的方式发送消息
     *
     * @param mapPass
     * @param res
     * post参数传递
     */
    public static RequestHandle sendJsonParamString(Context context, String urlStr, Map<String, String> mapPass,JsonHttpResponseHandler res) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken", token);
        } else {
            client.removeHeader("userToken");
        }
        RequestHandle handle = null;
        try {
            Gson gson = new Gson();
            // Same steps as sendJsonParams, but every value is a String, so numbers go out quoted,
            // e.g. "page"->"1" gives {"page":"1"}.
            String pass = gson.toJson(mapPass);
            StringEntity entity = new StringEntity(pass, "utf-8");
            handle = client.post(context, urlStr, entity, "application/json", res);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        return  handle;
    }




    /**
     * 向购物车中添加
     * @param context
     * @param urlStr
     * @param mapPass
     * @param res
     */
    public static RequestHandle sendJsonParamsShopCart(Context context, String urlStr, Map<String, Object> mapPass,JsonHttpResponseHandler res) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        RequestHandle handle = null;
        try {
            Gson gson = new Gson();
            String pass = gson.toJson(mapPass);
            StringEntity entity = new StringEntity(pass, "utf-8");
            // Builds and sends the body exactly as sendJsonParams does.
            handle = client.post(context, urlStr, entity, "application/json", res);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        return  handle;
    }


    /**
     * 以Json的方式传得参数
     *
     * @param jsonobject
     * @param res
     */
    public static void sendJsonParamsPut(Context context, String urlStr, Map<String, Object> jsonobject,JsonHttpResponseHandler res) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        try {
            Gson gson = new Gson();
            String pass = gson.toJson(jsonobject);
            StringEntity entity = new StringEntity(pass, "utf-8");
            // PUT with the same JSON body; no handle is returned, so only Context or global
            // cancelling can stop it.
            client.put(context, urlStr, entity, "application/json", res);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
    }

    /**
     * 无参数 delete方式
     *
     * @param context
     * @param urlStr
     * @param responseHandler
     */
    public static void sendNoParamsDelete(Context context, String urlStr, JsonHttpResponseHandler responseHandler) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        // A DELETE without a body.
        client.delete(context, urlStr, responseHandler);
    }

    public final static void sendNOParamsAuto(Context context, String urlStr,
                                              String flag, Map data, JsonHttpResponseHandler
                                                      responseHandler) {
        String token = PreferenceManager.getInstance().getSaveStringData("P_token","");
        if(!TextUtils.isEmpty(token)){
            client.addHeader("userToken",token);
        } else {
            client.removeHeader("userToken");
        }
        // The flag is compared case-sensitively with the exact strings GET, POST, PUT and DELETE;
        // any other value, such as "get", sends nothing after the header has been updated.
        if (TextUtils.equals(flag, "GET")) {
            client.get(context, urlStr, responseHandler);
        } else if (TextUtils.equals(flag, "POST")) {
            // data must be non-null in the POST and PUT branches; an empty map sends the request
            // with no body and no Context.
            if (data.isEmpty()) {
                client.post(urlStr, responseHandler);

            } else {
                try {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(data);
                    StringEntity entity = new StringEntity(jsonString.toString(), "utf-8");
                    client.post(context, urlStr, entity, "application/json",responseHandler);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(flag, "PUT")) {
            if (data.isEmpty()) {
                // Empty map: a PUT with no body, sent without a Context, as in the POST branch.
                client.put(urlStr, responseHandler);
            } else {
                try {
                    StringEntity entity = new StringEntity(new Gson().toJson(data), "utf-8");
                    client.put(context, urlStr,entity, "application/json",responseHandler);
                } catch ( UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(flag, "DELETE")) {
            // DELETE ignores both context and data.
            client.delete(urlStr,responseHandler);
        }

    }

    /**
     * Exposes the shared client; headers or timeouts changed through it affect every later request
     * sent by this class.
     */
    public static AsyncHttpClient getClient(){
    	return client;
    }
}
