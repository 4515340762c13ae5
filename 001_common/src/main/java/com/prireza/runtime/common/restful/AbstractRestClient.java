/*
 * Builds and sends HTTP requests through Apache HttpClient and turns each response into a Result.
 * Constructors store a timeout, proxy, protocol list or body format and then call init, which
 * builds the request config and a pooled client whose https sockets use the configured protocols.
 * Request helpers fill the request, entity and response fields, a send step executes the request
 * and fills the result field from the status code and body, and close releases the response and
 * client afterwards. Because outcomes travel through fields shared by all calls on an instance, a
 * caller reads result right after the send step of the same call.
 */
package com.prireza.runtime.common.restful;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.enums.HttpMethod;
import com.prireza.runtime.common.enums.PostDataFormat;
import com.prireza.runtime.common.model.Result;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRestClient {
    private static final Logger logger = LoggerFactory.getLogger(AbstractRestClient.class);
    private SSLConnectionSocketFactory socketFactory = null;
    /**
     * Static and shared by every instance; each init builds a fresh SSL context from it.
     */
    private static final SSLContextBuilder SSL_CONTEXT_BUILDER;
    static {
        SSL_CONTEXT_BUILDER = new SSLContextBuilder();
        try {
            // A null key store makes the builder fall back to the JVM's default trust managers;
            // failures here are only logged and class loading goes on.
            SSL_CONTEXT_BUILDER.loadTrustMaterial((KeyStore) null, null);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException",e);
        } catch (KeyStoreException e) {
            logger.error("KeyStoreException",e);
        }

    }
    /**
     * Chooses how buildEntity encodes request bodies: URL-encoded form by default, JSON when set
     * to RAW.
     */
    protected PostDataFormat dataFormat =PostDataFormat.FORM_URLENCODED;
    /**
     * Turns a status code into a success or failure Result; a subclass may assign another factory.
     */
    protected ResultFactory resultBuilder = new CommonResultFactory();
    /**
     * Outcome of the latest request; each send step overwrites it.
     */
    protected Result result = null;
    protected CloseableHttpClient httpClient = null;
    protected CloseableHttpResponse response = null;
    protected RequestConfig config = null;
    protected HttpHost proxy = null;
    protected UrlEncodedFormEntity formEntity = null;
    protected StringEntity stringEntity = null;
    protected HttpPost httpPost = null;
    protected HttpGet httpGet = null;
    protected HttpDelete httpDelete = null;
    protected HttpPut httpPut = null;
    protected HttpPatch httpPatch = null;
    protected HttpTrace httpTrace = null;
    /**
     * Passed to the SSL socket factory in init as the handshake protocols allowed; a new list
     * takes effect only through setSupportedProtocols, which rebuilds the client.
     */
    private String[] supportedProtocols ={"TLSv1.2", "SSLv3", "TLSv1", "TLSv1.1"};
    /**
     * Milliseconds, used for both the connect and the socket timeout; field initializers run
     * before constructor bodies, so 60000 applies unless a constructor or setTimeout changes it.
     */
    private Integer timeout = 60000;
    /**
     * Each constructor assigns its settings before calling init, because init reads timeout, proxy
     * and protocols into the config and client it builds.
     */
    public AbstractRestClient(int timeout) {
        this.timeout = timeout;
        init();
    }

    public AbstractRestClient() {
        init();
    }

    /**
     * The proxy becomes part of config, and so of every request that calls setConfig(config).
     */
    public AbstractRestClient(String host,Integer port) {
        this.proxy = new HttpHost(host,port);
        init();
    }

    public AbstractRestClient(String[] supportedProtocols) {
        setSupportedProtocols(supportedProtocols);
        init();
    }

    public AbstractRestClient(PostDataFormat dataFormat) {
        this.dataFormat = dataFormat;
        init();
    }
    public AbstractRestClient(Integer timeout,PostDataFormat dataFormat) {
        this.timeout=timeout;
        this.dataFormat = dataFormat;
        init();
    }

    public abstract Result post(Map<String, Object> headers, Map<String, Object> params, String uri);

    public abstract Result post(Map<String, Object> headers, String params, String uri);

    public abstract Result put(Map<String, Object> headers, Map<String, Object> params, String uri);

    public abstract Result delete(Map<String, Object> headers, Map<String, Object> params, String uri);

    public abstract Result patch(Map<String, Object> headers, Map<String, Object> params, String uri);

    public abstract Result patch(Map<String, Object> headers, String params, String uri);

    public abstract Result trace(Map<String, Object> headers, Map<String, Object> params, String uri);

    public abstract Result get(Map<String, Object> headers,Map<String, Object> params, String uri);

    public abstract Map<String, Object> request(Map<String, Object> headers,Map<String, Object> params, String uri,HttpMethod method);
    public abstract String request4String(Map<String, Object> headers,Map<String, Object> params, String uri,HttpMethod method);
    /**
     * GET with no headers and no query parameters.
     */
    public Result get(String uri) {
        return get(null, null,uri);
    }
    /**
     * Prepares a GET with query string, headers and the current config but does not send it; the
     * request also stays in the httpGet field.
     */
    public HttpGet rawGet(Map<String, Object> header,Map<String, Object> params, String uri){
        uri = buildURL(uri,params);
         httpGet = new HttpGet(uri);
        buildHeader(httpGet,header);
        httpGet.setConfig(config);
        return httpGet;
    }
    /**
     * 重载post方法,并将结果转换成map返回
     */
    public Map<String, Object> doPost(Map<String, Object> header, Map<String, Object> param, String url) {
        Result result = this.post(header, param, url);
        return buildResult(result);
    }

    /**
     * 重载get方法,并将结果转换成map返回
     */
    public Map<String, Object> doGet(Map<String, Object> header, Map<String, Object> param, String url) {
        Result result = this.get(header, param, url);
        return buildResult(result);
    }

    /**
     * 将result转换成map
     */
    protected Map<String, Object> buildResult(Result result) {
        // On success the message, which handleResponse fills with the response body, must be a
        // JSON object and is parsed into a HashMap; otherwise the map holds success=false plus the
        // result's errors under "error".
        if (result.isSuccess()) {
            return JSONObject.parseObject(result.getMessage(), HashMap.class);
        } else {
            Map<String, Object> responseMap = Maps.single("success", false);
            responseMap.put("error", result.getErrors());
            return responseMap;
        }
    }
    public String buildURL(String uri,Map<String, Object> params){
        Map<String, Object> map = Optional.ofNullable(params).orElse(new HashMap(0));
        List<NameValuePair> parameters = new ArrayList<>();
        map.keySet().stream()
                .filter(key-> null!=map.get(key))
                .forEach(key-> parameters.add(new BasicNameValuePair(key,map.get(key).toString())));
        if(uri.contains("?")) return uri+"&"+ URLEncodedUtils.format(parameters, StandardCharsets.UTF_8);
        return uri+"?"+ URLEncodedUtils.format(parameters, StandardCharsets.UTF_8);
    }
    /**
     * Needs response to hold an executed response; the status picks the Result, and when a body
     * exists it replaces the factory's message, read fully as UTF-8.
     */
    protected void handleResponse() throws UnsupportedOperationException, IOException {
        int status = response.getStatusLine().getStatusCode();
        result = resultBuilder.build(status);
        if(null!=response.getEntity()) result.setMessage( CharStreams.toString( new InputStreamReader(response.getEntity().getContent(), Charsets.UTF_8) ));
    }

    /**
     * 构造 POST Entity
     */
    public void buildEntity(HttpEntityEnclosingRequest request,Object params){
        // RAW mode always uses the string entity, JSON for maps and lists; otherwise a String body
        // goes out as the string entity and a map or list as a URL-encoded form, e.g. {a:1,b:"x"}
        // becomes "a=1&b=x".
        if(dataFormat==PostDataFormat.RAW){
            buildRawEntity(params);
            request.setEntity(stringEntity);
        }else {
            buildFormEntity(params);
            request.setEntity(params instanceof String ? stringEntity : formEntity);
        }
    }
    /**
     * Dispatches on runtime type: a List is read as ParamEntry pairs, null or a Map as key/value
     * pairs, a String as a ready body.
     */
    private void buildRawEntity(Object params) {
        if(params instanceof List){
            buildRawEntity((List<ParamEntry>)params);
        }else if(params == null || params instanceof Map){
            buildRawEntity((Map<String, Object>)params);
        }else if(params instanceof String){
            buildStringEntity(params);
        }
    }
    private void buildFormEntity(Object params) {
        if(params instanceof List){
            buildFormEntity((List<ParamEntry>)params);
        }else if(params == null || params instanceof Map){
            buildFormEntity((Map<String, Object>)params);
        }else if(params instanceof String){
            buildStringEntity(params);
        }
    }

    /**
     * 构造 Form Entity
     */
    private void buildFormEntity(Map<String, Object> params) {
        // Null becomes an empty form body; every value passes through String.valueOf, so {a:null}
        // is sent as "a=null".
        params = Optional.ofNullable(params).orElse(new HashMap<String, Object>(1));
        List<NameValuePair> parameters = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            parameters.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        formEntity=new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8);
    }
    /**
     * Keeps list order and allows repeated keys, e.g. [(id,1),(id,2)] gives "id=1&id=2".
     */
    private void buildFormEntity(List<ParamEntry> params) {
        params = Optional.ofNullable(params).orElse(new ArrayList<ParamEntry>(1));
        List<NameValuePair> parameters = new ArrayList<>(1);
        for (ParamEntry entry : params) {
            parameters.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        formEntity=new UrlEncodedFormEntity(parameters, StandardCharsets.UTF_8);
    }

    /**
     * 构造 Raw Entity
     */
    private void buildRawEntity(Map<String, Object> params) {
        // Null becomes an empty map, so the JSON body is "{}" rather than nothing.
        params = Optional.ofNullable(params).orElse(new HashMap(0));
        buildStringEntity(params);
    }
    /**
     * 构造 Raw Entity
     */
    private void buildRawEntity(List<ParamEntry> params) {
        // Null becomes an empty list, serialized as "[]".
        params = Optional.ofNullable(params).orElse(new ArrayList<ParamEntry>());
        buildStringEntity(params);
    }
    /**
     * 构造RAW字符流
     */
    private void buildStringEntity(Object params){
        // Strings are sent as given; any other value is serialized to JSON with fastjson.
        String body = params instanceof String ? (String) params : JSONObject.toJSONString(params);
        try {
            // In RAW mode the body is labelled application/json; otherwise the one-argument
            // StringEntity constructor labels it text/plain with ISO-8859-1.
            switch (this.dataFormat){
                case RAW:
                    stringEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
                    break;
                default:
                    stringEntity = new StringEntity(body);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("RestClient UnsupportedEncodingException:", e);
        }
    }

    /**
     * 构造请求头
     */
    public void buildHeader(AbstractHttpMessage httpMessage, Map<String, Object> header) {
        // setHeader replaces any header of the same name already on the message; values pass
        // through String.valueOf.
        header = Optional.ofNullable(header).orElse(new HashMap<String, Object>(0));
        header.forEach((key,value)-> httpMessage.setHeader(new BasicHeader(key,String.valueOf(value))));
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            // Nulling the response after closing makes a repeated close skip it.
            if (null != response) {
                response.close();
                response=null;
            }
            // init marks the connection manager as shared, so closing the client does not shut the
            // pool down.
            if (null != httpClient) {
                httpClient.close();
            }
        } catch (IOException e) {
            logger.error("RestClient Get Finally Exception:", e);
        }
    }
    /**
     * On a success status the result message becomes JSON with "headers" (the header array,
     * already serialized to a JSON string and so nested as a string) and "body" (UTF-8 text, ""
     * when there is no entity). On any other status the body is only logged and the factory's
     * message stays. An IOException gives a failed Result with code "500"; the finally block
     * always calls close.
     */
    public void processWithHeaders(HttpRequestBase request) {
        try {
            response = httpClient.execute(request);
            Header[] header = response.getAllHeaders();
            String responseHeaders=JSONObject.toJSONString(header);
            HttpEntity entity = response.getEntity();
            String content = null == entity ? "" : CharStreams.toString(new InputStreamReader(entity.getContent(), Charsets.UTF_8));
            int status = response.getStatusLine().getStatusCode();
            result = resultBuilder.build(status);
            if (result.isSuccess()) {
                Map<String,Object> data = Maps.single("headers",responseHeaders);
                data.put("body",content);
                result.setMessage(JSONObject.toJSONString(data));
                return;
            } else {
                logger.warn(content);
                return;
            }
        } catch (IOException e) {
            logger.error("RestClient Exception:", e);
            result = new Result(false, e.getMessage(), e.getMessage(), "500");
            return;
        } finally {
            close();
        }
    }
    /**
     * 初始化资源
     */
    protected void init() {
        // Both timeouts get the same value; a null proxy means a direct connection.
        config = RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setProxy(proxy)
                .setCookieSpec(CookieSpecs.STANDARD_STRICT)
                .build();
        try {
            // The default hostname verifier checks the server certificate against the host name,
            // and only the listed protocols may be negotiated.
            socketFactory = new SSLConnectionSocketFactory(SSL_CONTEXT_BUILDER.build(),supportedProtocols,null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException",e);
        } catch (KeyManagementException e) {
            logger.error("KeyManagementException",e);
        }
        // http uses plain sockets, https the SSL factory built just above.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE).register("https", socketFactory).build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        // Caps pooled connections at 200 in total; the per-route limit stays at the manager's
        // default.
        connectionManager.setMaxTotal(200);
        // A shared manager outlives the client's close, as close relies on.
        httpClient = HttpClients.custom().setConnectionManager(connectionManager).setConnectionManagerShared(true).setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Only config is rebuilt, not the client, so the new timeout reaches requests that call
     * setConfig(config), as the helpers here do; the client's default config keeps the old value.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        config=RequestConfig.copy(config).setSocketTimeout(timeout).setConnectTimeout(timeout).build();
    }
    /**
     * Null keeps the current list; init runs either way and replaces config, pool and client,
     * reapplying proxy and timeout from the fields.
     */
    public void setSupportedProtocols(String[] supportedProtocols) {
        Optional.ofNullable(supportedProtocols).ifPresent(protocols->this.supportedProtocols=protocols);
        init();
    }

    public PostDataFormat getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(PostDataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The given client is the one processWithHeaders executes with and close shuts down.
     */
    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public RequestConfig getConfig() {
        return config;
    }

    /**
     * Reaches requests built after this call; the client's default config stays as init set it.
     */
    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    public String[] getSupportedProtocols() {
        return supportedProtocols;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
