package app.network;

import android.net.Uri;

import com.gartanex.qtconnect.model.CustomSSLModel;

import app.eventbus.AppConfig;

import app.service.ApiResponseHandler;

import java.io.IOException;

import u.a0;
import u.b0;
import u.e_2;
import u.f;
import u.u_2;
import u.v_2;
import u.x_2;
import u.y;

/**
 * Every failure, whether from the d callback or an exception while building or enqueueing, reaches
 * the caller as onError(1002), the only error code used in this class.
 */
public class ApiClient {

    public final ApiResponseHandler helper = new ApiResponseHandler();

    public final v_2 client;

    public interface Callback {
        void onSuccess(b0 result);

        void onError(int code);
    }

    public ApiClient() {

        boolean useCache = AppConfig.useCache;

        v_2.b builder = new v_2.b();

        // This single client serves all async methods; postSync builds its own client per call.
        client = new v_2(builder);
    }

    /**
     * Unlike the post methods, the response goes straight to onSuccess without passing through
     * helper.handleResponse.
     */
    public void get(final String url, final Callback callback) {
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{


            y.a builder = new y.a();
            builder.e(url);
            y request = builder.b();
            e_2 call = client.a(request);

            ((x_2) call).b(new f() {
                @Override
                public void c(e_2 request, b0 response) {
                    callback.onSuccess(response);
                }

                @Override
                public void d(e_2 request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }}
        catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }

    public final void postJson(final String json, final String url, final Callback callback) {
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{

            y.a builder = new y.a();
            builder.a("Content-Type", "application/json");
            builder.e(url);
            // The body type is fixed to JSON in UTF-8, matching the header set above.
            a0 requestBody = a0.a(u_2.b("application/json; charset=utf-8"), json);
            builder.d("POST", requestBody);
            y request = builder.b();
            e_2 call = client.a(request);
            ((x_2) call).b(new f() {
                @Override
                public void c(e_2 request, b0 response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void d(e_2 request, IOException e) {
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
     * The caller chooses the method name, but a JSON body is always attached.
     */
    public final void postWithType(final String json, final String url, final String method, final Callback callback) {
        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            y.a builder = new y.a();
            builder.a("Content-Type", "application/json");
            builder.e(url);
            a0 requestBody = a0.a(u_2.b("application/json; charset=utf-8"), json);
            builder.d(method, requestBody);
            y request = builder.b();
            e_2 call = client.a(request);
            ((x_2) call).b(new f() {
                @Override
                public void c(e_2 request, b0 response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void d(e_2 request, IOException e) {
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
     * The body is built with null as its first argument, so the type is carried only by the
     * Content-Type header taken from contentType.
     */
    public final void postBytes(final byte[] bytes, final String url, final Callback callback, final String contentType) {


        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            y.a builder = new y.a();
            builder.a("Content-Type", contentType);
            builder.e(url);
            a0 requestBody = a0.b(null, bytes);
            builder.d("POST", requestBody);
            y request = builder.b();
            e_2 call = client.a(request);
            ((x_2) call).b(new f() {
                @Override
                public void c(e_2 request, b0 response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void d(e_2 request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }} catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }


    /**
     * Same as postBytes, with authToken added as the X-AUTH-TOKEN header.
     */
    public final void postWithAuth(final String contentType, final String authToken, final byte[] bytes,
                             final String url, final Callback callback) {
        try {
            timber.log.Timber.d("WebUrl %s", new Object[]{url});
            {

            y.a builder = new y.a();
            builder.a("Content-Type", contentType);
            builder.a("X-AUTH-TOKEN", authToken);
            builder.e(url);
            a0 requestBody = a0.b(null, bytes);
            builder.d("POST", requestBody);
            y request = builder.b();
            e_2 call = client.a(request);
            ((x_2) call).b(new f() {
                @Override
                public void c(e_2 request, b0 response) {
                    ApiClient.this.helper.handleResponse(response, callback);
                }

                @Override
                public void d(e_2 request, IOException e) {
                    timber.log.Timber.e(e.toString(), new Object[0]);
                    callback.onError(1002);
                }

            });
        }} catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
            callback.onError(1002);}
    }


    /**
     * Returns the response from this call itself; returns null when any step throws, including a
     * null sslModel, and the exception is only logged.
     */
    public final b0 postSync(String json, String url, String method, CustomSSLModel sslModel) {

        b0 response = null;
        try {

            timber.log.Timber.d("WebUrl %s", new Object[]{url});{

                y.a builder = new y.a();
                builder.a("Content-Type", "application/json");
                builder.e(url);
                a0 requestBody = a0.a(u_2.b("application/json; charset=utf-8"), json);
                builder.d(method, requestBody);
                y request =builder.b();

                v_2.b  clientBuilder = new v_2.b();
                // The socket factory and trust manager are applied to a fresh client, not to the
                // shared one.
                clientBuilder.  a(sslModel.sslSocketFactory,sslModel.trustManager);

                v_2 client1=new v_2(clientBuilder);

                e_2 call = client1.a(request);
                response = ((x_2) call).c();

            }
        } catch (Exception e){
            timber.log.Timber.e(e.toString(), new Object[0]);
        }
        return response;

    }


    /**
     * The scheme is always https; the authority is used as given, while path() encodes characters
     * other than '/', so a '?' in method stays part of the path.
     */
    public final String buildUrl(final String authority, final String method) {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(authority)
                .path(method).build().toString();
    }

    /**
     * Same as buildUrl, with the authority read from AppConfig.apiAuthority on every call.
     */
    public final String buildHttpsUrl(final String method) {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(AppConfig.apiAuthority)
                .path(method).build().toString();
    }


}
