/*
 * Adds request kinds on top of RestClient: GET and POST whose result carries the response headers
 * and body, multipart file upload by POST or PUT, and form POST with repeated parameter names.
 * Each method builds its request in an inherited field, applies config and headers, sends it
 * through processWithHeaders, doPost or an inline execute, and returns the inherited result field
 * those steps fill. Every send step closes the response and client in its finally block.
 */
package com.prireza.runtime.common.restful;

import com.prireza.runtime.common.enums.HttpMethod;
import com.prireza.runtime.common.model.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.Asserts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扩展的REST调用类，支持相同参数提交以及文件提交
 */
public class ExtendRestClient extends RestClient {
    private static Logger logger= LoggerFactory.getLogger(ExtendRestClient.class);
    /**
     * Last multipart entity built by an upload method, kept after the call.
     */
    protected HttpEntity httpEntity = null;
    /**
     * 发起GET请求并封装返回头
     */
    public Result getWithHeaders(Map<String, Object> headers, Map<String, Object> params, String uri) {
        // Asserts.notBlank throws IllegalStateException for a null or blank uri before anything is
        // built.
        Asserts.notBlank(uri, "URI IS EMPTY！");
        logger.debug("Uri is{} and Param is {}", uri, params);
        // Parameters go into the query string through buildURL, skipping null values.
        uri = buildURL(uri,params);
        httpGet = new HttpGet(uri);
        buildHeader(httpGet, headers);
        httpGet.setConfig(config);
        // On a success status the result message is JSON holding headers and body.
        processWithHeaders(httpGet);
        return result;
    }
    public Result postWithHeaders(Map<String, Object> headers, Map<String, Object> params, String uri){
        Asserts.notBlank(uri, "URI IS EMPTY！");
        httpPost = new HttpPost(uri);
        httpPost.setConfig(config);
        logger.debug("uri is = {} | params is {}", uri, params);
        //拼装httpPost请求头信息
        buildHeader(httpPost, headers);
        //拼装请求entity数组
        buildEntity(httpPost,params);
        // The body follows dataFormat, form by default or JSON in RAW mode, and the result carries
        // headers and body only on a success status.
        processWithHeaders(httpPost);
        return result;
    }
    /**
     * 发起上传请求
     */
    public Result upload(Map<String, Object> headers, Map<String, String> params, File file, String uri,HttpMethod method) {
        Result result;
        // Only POST and PUT send anything; any other method returns a failed Result with code
        // "405" and no request.
        switch (method){
            case POST:
            result=postUpload(headers,params,file,uri);
                break;
            case PUT:
            result=putUpload(headers,params,file,uri);
                break;
            default:
                result=new Result(false,"方法暂不支持","方法暂不支持","405");
                break;
        }
        return result;
    }

    /**
     * post方式上传文件
     */
    public Result postUpload(Map<String, Object> headers, Map<String, String> params, File file, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        httpPost = new HttpPost(uri);
        httpPost.setConfig(config);
        buildHeader(httpPost, headers);
        // Null params become an empty map, so only the file part is sent.
        params = Optional.ofNullable(params).orElse(new HashMap<String, String>(1));
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setLaxMode();
        // The part is named "file" and takes its filename from File.getName, so file must not be
        // null; the file is read only when the entity is written during execute, so a missing file
        // surfaces there as an IOException and a "500" result.
        builder.addBinaryBody("file", file, ContentType.create("multipart/form-data", StandardCharsets.UTF_8), file.getName());
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            builder.addTextBody(key, params.get(key), ContentType.create("text/plain", StandardCharsets.UTF_8));
        }
        httpEntity = builder.build();
        httpPost.setEntity(httpEntity);
        // doPost sends the httpPost field set above.
        doPost();
        return result;
    }
    /**
     * 发起PUT请求上传文件
     */
    public Result putUpload(Map<String, Object> headers, Map<String, String> params, File file, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        httpPut = new HttpPut(uri);
        httpPut.setConfig(config);
        buildHeader(httpPut, headers);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setLaxMode();
        InputStream inputStream;
        try {
            // Opening the stream before sending means a missing file returns a "404" Result
            // without contacting the server.
            inputStream=new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            logger.error("文件不存在！",e1);
            return new Result(false,"文件不存在","文件不存在！","404");
        }
        // Here the part is named "upload-file" and labelled application/x-www-form-urlencoded,
        // unlike postUpload's "file" part.
        builder.addBinaryBody("upload-file",inputStream, ContentType.APPLICATION_FORM_URLENCODED, file.getName());
        if (null != params) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                builder.addTextBody(key, params.get(key), ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
        }
        httpEntity = builder.build();
        httpPut.setEntity(httpEntity);
        try {
            response = httpClient.execute(httpPut);
            // handleResponse reads status and body into result.
            handleResponse();
        } catch (IOException e) {
            logger.error("RestClient Exception:", e);
            result = new Result(false, e.getMessage(), e.getMessage(), "500");
            return result;
        } finally {
            try {
                // The file stream is closed before the response and client.
                inputStream.close();
                close();
            } catch (IOException e) {
                logger.error("InputStream close error!",e);
            }
        }
        return result;
    }
    /**
     * 处理form参数相同的情况
     */
    public Result sameParamPost(Map<String, Object> headers, List<ParamEntry> params, String uri) {
        Asserts.notBlank(uri, "URI IS EMPTY！");
        logger.debug("uri is = {} | params is {}", uri, params);
        httpPost = new HttpPost(uri);
        httpPost.setConfig(config);
        buildEntity(httpPost, params);
        buildHeader(httpPost, headers);
        doPost();
        return result;
    }
    /**
     * 执行POST请求的方法，并关闭连接
     */
    void doPost() {
        try {
            response = httpClient.execute(httpPost);
            handleResponse();
        } catch (IOException e) {
            logger.error("RestClient Exception:", e);
            result = new Result(false, e.getMessage(), e.getMessage(), "500");
            return;
        } finally {
            close();
        }
    }
}
