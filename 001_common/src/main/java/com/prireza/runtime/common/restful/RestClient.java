/*
 * Sends HTTP requests through Apache HttpClient, one public method per verb plus generic
 * dispatchers. Each verb method checks the URI, builds the request object, stores it in an
 * inherited field, then goes through send and execute. The methods share inherited state (config,
 * httpClient, response, result and the per-verb request fields), and each returns the inherited
 * result field as it stands after execute. GET uses rawGet, DELETE and TRACE put the params in the
 * URL, and POST, PUT and PATCH put them in a body. request and request4String map an HttpMethod
 * value onto these verb methods.
 */
package com.prireza.runtime.common.restful;

import com.prireza.runtime.common.enums.HttpMethod;
import com.prireza.runtime.common.model.Result;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.util.Asserts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST调用类
 */
public class RestClient extends AbstractRestClient {
    private static Logger logger = LoggerFactory.getLogger(RestClient.class);

    @Override
    public Result get(Map<String, Object> headers, Map<String, Object> params, String uri) {
        // Asserts.notBlank throws before anything is sent when the URI is null or blank.
        Asserts.notBlank(uri, "URI IS EMPTY！");
        execute(rawGet(headers, params, uri));
        return result;
    }

    @Override
    public Result post(Map<String, Object> headers, Map<String, Object> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        return send(httpPost = new HttpPost(uri), headers, params);
    }

    @Override
    public Result post(Map<String, Object> headers, String params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        return send(httpPost = new HttpPost(uri), headers, params);
    }

    @Override
    public Result put(Map<String, Object> headers, Map<String, Object> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        return send(httpPut = new HttpPut(uri), headers, params);
    }

    @Override
    public Result delete(Map<String, Object> headers, Map<String, Object> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        // DELETE carries no body here, so the params go into the query string and null is passed
        // as the body.
        return send(httpDelete = new HttpDelete(buildURL(uri, params)), headers, null);
    }

    @Override
    public Result patch(Map<String, Object> headers, Map<String, Object> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        return send(httpPatch = new HttpPatch(uri), headers, params);
    }

    @Override
    public Result patch(Map<String, Object> headers, String params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        return send(httpPatch = new HttpPatch(uri), headers, params);
    }

    @Override
    public Result trace(Map<String, Object> headers, Map<String, Object> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        // TRACE is also built with params in the URL and no body, for example "t=1" as the query.
        return send(httpTrace = new HttpTrace(buildURL(uri, params)), headers, null);
    }

    /**
     * 设置请求头，post、put、patch 时按 dataFormat 构造请求体，然后执行
     */
    private Result send(HttpRequestBase request, Map<String, Object> headers, Object params) {
        logger.debug("uri is = {} | params is {}", request.getURI(), params);
        request.setConfig(config);
        buildHeader(request, headers);
        // Only POST, PUT and PATCH implement HttpEntityEnclosingRequest in HttpClient, so DELETE
        // and TRACE skip the body step even when given params.
        if (request instanceof HttpEntityEnclosingRequest) {
            buildEntity((HttpEntityEnclosingRequest) request, params);
        }
        execute(request);
        return result;
    }

    /**
     * 发起请求,并将结果转换成map返回
     */
    @Override
    public Map<String, Object> request(Map<String, Object> headers, Map<String, Object> params, String uri, HttpMethod method) {
        return buildResult(call(headers, params, uri, method));
    }

    /**
     * 发起请求,返回响应文本
     */
    @Override
    public String request4String(Map<String, Object> headers, Map<String, Object> params, String uri, HttpMethod method) {
        return call(headers, params, uri, method).getMessage();
    }

    private Result call(Map<String, Object> headers, Map<String, Object> params, String uri, HttpMethod method) {
        // Any method value not listed here, GET included, ends up in get.
        switch (method) {
            case POST:
                return post(headers, params, uri);
            case PUT:
                return put(headers, params, uri);
            case DELETE:
                return delete(headers, params, uri);
            case PATCH:
                return patch(headers, params, uri);
            case TRACE:
                return trace(headers, params, uri);
            default:
                return get(headers, params, uri);
        }
    }

    /**
     * 执行请求并处理响应，之后关闭连接
     */
    protected void execute(HttpRequestBase request) {
        try {
            // The response is kept in the inherited field so that handleResponse can read it.
            response = httpClient.execute(request);
            handleResponse();
        } catch (IOException e) {
            logger.error("RestClient Exception:", e);
            // An I/O failure such as a refused connection becomes a failed Result whose errors and
            // message both hold the exception text and whose code is "500".
            result = new Result(false, e.getMessage(), e.getMessage(), "500");
        } finally {
            // close runs after both success and failure, so each call ends its own exchange before
            // the result is read.
            close();
        }
    }
}
