/*
 * Turns one REST call into an OkHttp request and reads its answer. buildCall joins the base path
 * and path, appends the query, encodes a body as JSON and merges per-call headers with the
 * defaults. execute runs the call and maps the answer: non-2xx codes and I/O failures become
 * ApiException, and other answers become raw text or Gson objects. The base path, default headers
 * and OkHttpClient are shared by every call, so set them before the first call is built.
 */
package com.welvitro.virtservercli.client;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * Builds and executes the REST calls to VirtServer over one OkHttpClient, with headers that every
 * call carries.
 */
public class ApiClient {

    /**
     * Replaced by setBasePath; everything buildCall sends starts with this prefix.
     */
    private String basePath = "http://localhost:9090";
    /**
     * Filled once at startup, for example with Authorization; every later call carries these
     * headers.
     */
    private final Map<String, String> defaultHeaderMap = new HashMap<>();
    /**
     * One client for all calls, so timeouts set on it through getHttpClient apply to every request
     * built afterwards.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public ApiClient addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sets the given header params, then each default header that they do not already name.
     */
    public void processHeaderParams(Map<String, String> headerParams, Request.Builder requestBuilder) {
        // Per-call headers go first and the defaults skip any key already present, so a per-call
        // value always wins over a default with the same name.
        headerParams.forEach(requestBuilder::header);
        defaultHeaderMap.forEach((key, value) -> {
            if (!headerParams.containsKey(key)) {
                requestBuilder.header(key, value);
            }
        });
    }

    /**
     * A non-null body is sent as JSON; a POST without one gets an empty body, which OkHttp
     * requires.
     */
    public Call buildCall(String path, String method, List<Pair> queryParams, Object body,
                          Map<String, String> headerParams, Map<String, Object> formParams,
                          String[] authNames, Object progressListener) {
        // The path is appended as is, so it must start with a slash, as in "/users/add".
        String url = basePath + path;
        if (queryParams != null && !queryParams.isEmpty()) {
            // Only values are URL-encoded, in form style, so "bob smith" becomes "bob+smith";
            // names go in unchanged and pairs are joined with "&".
            url += "?" + queryParams.stream()
                    .map(pair -> pair.getName() + "=" + URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        }
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(body));
        } else if ("POST".equals(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        // A GET or DELETE with no body keeps a null request body.
        Request.Builder requestBuilder = new Request.Builder().url(url).method(method, requestBody);
        processHeaderParams(headerParams, requestBuilder);
        return httpClient.newCall(requestBuilder.build());
    }

    /**
     * Returns the raw body for String.class, else the body read by Gson into the given type.
     */
    @SuppressWarnings("unchecked")
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        try {
            Response response = call.execute();
            // Read before the status check, so a failed answer still hands its body to
            // ApiException, where it can be shown to the user.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), body);
            }
            // With String.class the text is returned untouched; otherwise Gson parses it into
            // returnType.
            return new ApiResponse<>((T) (returnType == String.class ? body : gson.fromJson(body, returnType)));
        } catch (IOException exception) {
            // Timeouts and refused connections arrive here, with no HTTP code; the cause is kept.
            throw new ApiException(exception);
        }
    }
}
