package app.api;

import com.tellevik.onindo.model.ResponseBody;

import retrofit2.Response;

/**
 * Callback interface for API responses.
 */
public interface ApiCallback<T> {
    /**
     * Called with the API response.
     *
     * @param response The API response.
     */
    void onResponse(Response<ResponseBody<T>> response);

    /**
     * Called with a failure message.
     *
     * @param message Failure message.
     */
    void onFailure(String message);
}
