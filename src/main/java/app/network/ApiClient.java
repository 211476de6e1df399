/*
 * Sends HTTP requests through OkHttp and reports their results through its own Callback interface,
 * and builds https URLs. The asynchronous methods build a Request, enqueue it on the shared client
 * and, except for get, pass the response to ApiResponseHandler, which picks the callback method. A
 * network failure, or any exception thrown while building the request, ends in onError(1002).
 * postSync instead builds a one-off client with the caller's SSL settings and blocks until a
 * response arrives.
 */
package app.network;

import android.net.Uri;

import com.gartanex.qtconnect.model.CustomSSLModel;

import app.eventbus.AppConfig;

import app.service.ApiResponseHandler;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;

public class ApiClient {

    /**
     * Every posting method uses this to turn a Response into a callback; get bypasses it.
     */
    public final ApiResponseHandler helper = new ApiResponseHandler();

    /**
     * Built once per ApiClient with OkHttp defaults, so all async calls share its dispatcher and
     * connection pool.
     */
    public final OkHttpClient client;

    /**
     * Result channel for the async methods. Network failures reach onError on an OkHttp worker
     * thread, but an exception while building the request calls onError on the caller's thread
     * before the method returns.
     */
    public interface Callback {
        void onSuccess(Response result);

        /**
         * Within this class the only code passed is 1002, used both for I/O failures and for
         * exceptions thrown while building the call.
         */
        void onError(int code);
    }

    public ApiClient() {

        boolean useCache = AppConfig.useCache;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        client = builder.build();
    }

    /**
     * The raw Response goes straight to onSuccess whatever its status code, so a 404 still arrives
     * as success and the callback has to check the status and close the response.
     */
    public void get(final String url, final Callback callback) {
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{


            Request.Builder builder = new Request.Builder();
            // builder.url throws IllegalArgumentException for a malformed or non-http(s) URL; the
            // catch below turns that into onError(1002).
            builder.url(url);
            Request request = builder.build();
            Call call = client.newCall(request);

            // enqueue returns at once and the callback runs later on an OkHttp worker thread, so
            // UI work inside it has to be posted to the main thread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call request, Response response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(Call request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }}
        catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }

    /**
     * Posts the string as a UTF-8 JSON body and routes the response through helper.handleResponse.
     */
    public final void postJson(final String json, final String url, final Callback callback) {
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Content-Type", "application/json");
            builder.url(url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            builder.method("POST", requestBody);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call request, Response response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }
    } catch (Exception e){
        timber.log.Timber.e(e.toString(), new Object[0]);
        callback.onError(1002);
    }
    }



    /**
     * Same as postJson but with a caller-chosen HTTP verb such as "PUT". A verb that OkHttp
     * forbids a body on, such as "GET", makes builder.method throw, which ends in onError(1002).
     */
    public final void postWithType(final String json, final String url, final String method, final Callback callback) {
        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Content-Type", "application/json");
            builder.url(url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            builder.method(method, requestBody);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call request, Response response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }
    } catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);
        }
    }


    /**
     * Sends raw bytes. The body carries no media type, so the header set here is the only content
     * type on the request.
     */
    public final void postBytes(final byte[] bytes, final String url, final Callback callback, final String contentType) {


        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Content-Type", contentType);
            builder.url(url);
            RequestBody requestBody = RequestBody.create(null, bytes);
            builder.method("POST", requestBody);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call request, Response response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }} catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }


    /**
     * Like postBytes plus an X-AUTH-TOKEN header sent exactly as given. A null token makes
     * addHeader throw, which also ends in onError(1002).
     */
    public final void postWithAuth(final String contentType, final String authToken, final byte[] bytes,
                             final String url, final Callback callback) {
        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Content-Type", contentType);
            builder.addHeader("X-AUTH-TOKEN", authToken);
            builder.url(url);
            RequestBody requestBody = RequestBody.create(null, bytes);
            builder.method("POST", requestBody);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call request, Response response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }} catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }


    /**
     * Blocks the calling thread. On Android's main thread this throws
     * NetworkOnMainThreadException, which is caught and yields null. Any failure, including a null
     * sslModel, returns null; a non-null Response belongs to the caller, who must close it.
     */
    public final Response postSync(String json, String url, String method, CustomSSLModel sslModel) {

        Response response = null;
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{

                Request.Builder builder = new Request.Builder();
                builder.addHeader("Content-Type", "application/json");
                builder.url(url);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                builder.method(method, requestBody);
                Request request =builder.build();

                // A fresh client per call applies this sslModel's socket factory and trust manager
                // without touching the shared client. It also shares none of that client's
                // connections.
                OkHttpClient.Builder  clientBuilder = new OkHttpClient.Builder();
                clientBuilder.sslSocketFactory(sslModel.getSslSocketFactory(), sslModel.getTrustManager());

                OkHttpClient client1=clientBuilder.build();

                Call call = client1.newCall(request);
                response = call.execute();

            }
        } catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
        }
        return response;

    }


    public final String buildUrl(final String authority, final String method) {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(authority)
                .path(method).build().toString();
    }

    /**
     * Same as buildUrl, with the authority read from AppConfig.storageFileName (the host set from
     * webservice_url) on every call.
     */
    public final String buildHttpsUrl(final String method) {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(AppConfig.storageFileName)
                .path(method).build().toString();
    }


}
