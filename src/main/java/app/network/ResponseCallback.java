/*
 * Handles the outcome of a Retrofit call for ApiClient. A success runs the onSuccess hook and then
 * posts the success Action. The first failure of any kind is recorded in analytics and retried
 * once by enqueueing a clone with this same callback. A second failure runs onFailed and then
 * posts the failure Request.
 */
package app.network;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.ConnectivityChecker;

import app.action.Action;
import app.action.Request;
import logging.AppLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResponseCallback<T> implements Callback<T> {

    private final Action successEvent;
    private final Request failureEvent;
    /**
     * Shared by the original call and its retry, because the clone is enqueued with this same
     * instance. This is what limits retrying to once.
     */
    private final AtomicBoolean firstCall = new AtomicBoolean(true);

    ResponseCallback(Action successEvent, Request failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any 2xx status counts as success, even with a null body, which is passed to onSuccess
        // unchanged.
        if(response.isSuccessful()) {
            T body = response.body();
            onSuccess(body);
            if(successEvent != null) {
                EventBus.getDefault().post(successEvent);
            }
        } else {
            handleError(call, response.code(), null);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if(t != null) {
            AppLogger.i(t);
        }
        handleError(call, -1, t);
    }

    private void handleError(Call<T> call, int httpCode, Throwable t) {
        String endpoint = null;
        if(call != null && call.request() != null) {
            endpoint = call.request().url().encodedPath();
        }
        AnalyticsTracker.INSTANCE.trackApiFailure(endpoint, httpCode,
                ConnectivityChecker.isConnected(), t);
        // Retry the call once before reporting the failure.
        if(firstCall.getAndSet(false)) {
            if(call != null) {
                // The retry reuses this object, so a later success still posts successEvent.
                // Analytics records both failed attempts.
                call.clone().enqueue(this);
            }
        } else if(failureEvent != null) {
            onFailed();
            EventBus.getDefault().post(failureEvent);
        }
    }

    void onSuccess(T response) {
        // do nothing by default.
    }

    /**
     * Hook for subclasses. It runs only once the retry has failed too, before failureEvent is posted.
     */
    void onFailed() {
    }
}
