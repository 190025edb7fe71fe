/*
 * Starts a network listener at launch that turns each gain or loss of a network into an
 * EVENT_STATUS local broadcast. getServiceAsync builds the client, Retrofit and WebService only
 * while no user is signed in. It makes Retrofit post responses on the main looper and queues
 * callers until the sign-in call answers. Success stores the User and releases the queue; failure
 * clears everything through removeService, so the next call starts over. getService and getUser_2
 * return the current session without waiting, and give null before sign-in or after removeService.
 */
package br.com.torsalor;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import br.com.torsalor.Model.User;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Holds the one signed-in session with the platform: the HTTP client (whose cookie jar keeps the
 * session cookie for later calls and the socket), Retrofit, the WebService and the User.
 */
public class MainApplication extends Application {

    /**
     * Local broadcast with a "status" extra ("connected" or "disconnected") that MapFragment's
     * statusReceiver handles.
     */
    public static final String EVENT_STATUS = "eventStatus";

    /**
     * For each request, exactly one of these two methods runs: onServiceReady with the session, or
     * onFailure if sign-in failed. The boolean that onFailure returns is never read here.
     */
    public interface GetServiceCallback {
        void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service);

        boolean onFailure();
    }

    private OkHttpClient client;
    private Retrofit retrofit;
    private WebService service;
    private User user;
    /**
     * Callers waiting on the sign-in in flight. The list is non-empty exactly while an addSession
     * request is pending. It has no locking; the shown callers and the Retrofit callbacks all run
     * on the main thread.
     */
    private final List<GetServiceCallback> callbacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // These callbacks arrive off the main thread. LocalBroadcastManager delivers the broadcast
        // to receivers on the main thread.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                enviarStatus("connected");
            }

            @Override
            public void onLost(Network network) {
                enviarStatus("disconnected");
            }
        });
    }

    private void enviarStatus(String status) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(EVENT_STATUS).putExtra("status", status));
    }

    /**
     * Signs in once with the stored "email" and password, then hands the session to every waiting
     * callback; later calls get it at once.
     */
    public void getServiceAsync(GetServiceCallback callback) {
        // A stored user means the session is already built, so the callback runs before
        // getServiceAsync returns.
        if (user != null) {
            callback.onServiceReady(client, retrofit, service);
            return;
        }
        callbacks.add(callback);
        // Only the first waiting caller starts the sign-in; later callers just join the queue. For
        // example, three calls made before the reply give one addSession request and three
        // callbacks.
        if (callbacks.size() > 1) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each sign-in gets a fresh CookieManager, so a new session never carries an old session's
        // cookies.
        client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(new CookieManager())).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(preferences.getString("url", null) + "/")
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        service = retrofit.create(WebService.class);
        service.addSession(preferences.getString("email", null), preferences.getString("", null)).enqueue(new WebServiceCallback<User>(this) {
            @Override
            public void onSuccess(Response<User> response) {
                user = response.body();
                // The queue is copied and cleared before any callback runs. A callback that calls
                // getServiceAsync again then finds user set, or after a failure starts a new
                // sign-in, without changing the list being walked.
                List<GetServiceCallback> prontos = new ArrayList<>(callbacks);
                callbacks.clear();
                for (GetServiceCallback pronto : prontos) {
                    pronto.onServiceReady(client, retrofit, service);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // The parent shows the error as a toast.
                super.onFailure(call, t);
                removeService();
                List<GetServiceCallback> falhos = new ArrayList<>(callbacks);
                callbacks.clear();
                for (GetServiceCallback falho : falhos) {
                    falho.onFailure();
                }
            }
        });
    }

    public WebService getService() {
        return service;
    }

    public User getUser_2() {
        return user;
    }

    /**
     * Drops the whole session, so the next getServiceAsync signs in again from scratch.
     */
    public void removeService() {
        client = null;
        retrofit = null;
        service = null;
        user = null;
    }
}
