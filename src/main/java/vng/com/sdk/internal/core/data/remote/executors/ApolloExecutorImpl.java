/*
 * Adapts ApolloService to the RemoteExecutor contract: getApiClass supplies the service interface,
 * request forwards the payload to send within a coroutine call, and parseData wraps the raw string
 * body as a response.
 */
package vng.com.sdk.internal.core.data.remote.executors;

import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

import vng.com.sdk.internal.ApolloService;
import vng.com.sdk.internal.RemoteExecutor;
import vng.com.sdk.internal.ResponseProvider;
import vng.com.sdk.internal.StringResources;
import vng.com.sdk.internal.core.domain.remote.responses.BaseResponse;

public final class ApolloExecutorImpl extends RemoteExecutor<ApolloService, String> {

    @NotNull
    @Override
    public Class<ApolloService> getApiClass() {
        return ApolloService.class;
    }

    @Nullable
    @Override
    public Object request(@NotNull ApolloService api, @Nullable HashMap<String, Object> header, @Nullable List<? extends HashMap<String, Object>> data, @NotNull Continuation<? super Response<String>> continuation) {
        // The header map goes unused; only the data list and the continuation reach send.
        return api.send(data, continuation);
    }

    @NotNull
    @Override
    public ResponseProvider<String> parseData(@NotNull String data) {
        return new BaseResponse<String>() {
            @Override
            public boolean isBlank() {
                // Blankness is judged on the raw string that parseData received, captured by this
                // anonymous class.
                return StringResources.isBlank(data);
            }

            @Nullable
            @Override
            public String getData() {
                // Returns an empty string whatever the input.
                return "";
            }
        };
    }
}
