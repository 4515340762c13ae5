/*
 * Translates an HTTP status code into a Result, marking the listed 1xx and 2xx codes as success
 * and the listed 3xx, 4xx and 5xx codes as failure, each with a short status text and the code as
 * a string. AbstractRestClient calls it from handleResponse and processWithHeaders. There the
 * success flag decides whether buildResult parses the message as JSON and whether
 * processWithHeaders wraps headers and body, and handleResponse replaces the text chosen here with
 * the response body whenever one exists.
 */
package com.prireza.runtime.common.restful;

import com.prireza.runtime.common.model.Result;

/**
 * Keeps no state, so one instance can serve any number of clients.
 */
public class CommonResultFactory implements ResultFactory {
    @Override
    public Result build(int status) {
        Result result;
        switch (status){
            // Informational codes 100 and 101 count as success alongside the 2xx codes.
            case 100:
                result = new Result(true,null,"Continue",String.valueOf(100));
                break;
            case 101:
                result = new Result(true,null,"Switching Protocols",String.valueOf(101));
                break;
            // 200 is the one success whose text is "success" rather than the standard reason
            // phrase.
            case 200:
                result = new Result(true,null,"success",String.valueOf(200));
                break;
            case 201:
                result = new Result(true,null,"Created",String.valueOf(201));
                break;
            case 202:
                result = new Result(true,null,"Accepted",String.valueOf(202));
                break;
            case 203:
                result = new Result(true,null,"Non-Authoritative Information",String.valueOf(203));
                break;
            case 204:
                result = new Result(true,null,"No Content",String.valueOf(204));
                break;
            case 205:
                result = new Result(true,null,"Reset Content",String.valueOf(205));
                break;
            case 206:
                result = new Result(true,null,"Partial Content",String.valueOf(206));
                break;
            // Redirect codes count as failures, so a 301 or 302 that reaches this factory makes
            // buildResult return success=false with the errors attached.
            case 300:
                result = new Result(false,null,"Multiple Choices",String.valueOf(300));
                break;
            case 301:
                result = new Result(false,null,"Moved Permanently",String.valueOf(301));
                break;
            case 302:
                result = new Result(false,null,"Found",String.valueOf(302));
                break;
            case 303:
                result = new Result(false,null,"See Other",String.valueOf(303));
                break;
            case 304:
                result = new Result(false,null,"Not Modified",String.valueOf(304));
                break;
            case 305:
                result = new Result(false,null,"Use Proxy",String.valueOf(305));
                break;
            case 307:
                result = new Result(false,null,"Temporary Redirect",String.valueOf(307));
                break;
            // Client errors; 415, 429 and other unlisted 4xx codes fall through to the default
            // branch.
            case 400:
                result = new Result(false,null,"Bad Request",String.valueOf(400));
                break;
            case 401:
                result = new Result(false,null,"Unauthorized",String.valueOf(401));
                break;
            case 403:
                result = new Result(false,null,"Forbidden",String.valueOf(403));
                break;
            case 404:
                result = new Result(false,null,"Not Found",String.valueOf(404));
                break;
            case 405:
                result = new Result(false,null,"Method Not Allowed",String.valueOf(405));
                break;
            case 406:
                result = new Result(false,null,"Not Acceptable",String.valueOf(406));
                break;
            case 407:
                // 407 is reported with the short text "Proxy".
                result = new Result(false,null,"Proxy",String.valueOf(407));
                break;
            case 408:
                result = new Result(false,null,"Request Timeout",String.valueOf(408));
                break;
            case 409:
                result = new Result(false,null,"Conflict",String.valueOf(409));
                break;
            case 410:
                result = new Result(false,null,"Gone",String.valueOf(410));
                break;
            case 411:
                result = new Result(false,null,"Length Require",String.valueOf(411));
                break;
            case 412:
                result = new Result(false,null,"Precondition Failed",String.valueOf(412));
                break;
            case 413:
                result = new Result(false,null,"Request Entity Too Large",String.valueOf(413));
                break;
            case 414:
                result = new Result(false,null,"Request URI Too Long",String.valueOf(414));
                break;
            case 416:
                result = new Result(false,null,"Requested Range Not Satisfiable",String.valueOf(416));
                break;
            // Server errors; 510 is also listed and failed with its own text.
            case 500:
                result = new Result(false,null,"Internal Server Error",String.valueOf(500));
                break;
            case 501:
                result = new Result(false,null,"Not Implemented",String.valueOf(501));
                break;
            case 502:
                result = new Result(false,null,"Bad Gateway",String.valueOf(502));
                break;
            case 503:
                result = new Result(false,null,"Service Unavailable",String.valueOf(503));
                break;
            case 504:
                result = new Result(false,null,"Gateway Timeout",String.valueOf(504));
                break;
            case 505:
                result = new Result(false,null,"HTTP Version Not Supported",String.valueOf(505));
                break;
            case 510:
                result = new Result(false,null,"InternalError",String.valueOf(510));
                break;
            // Any other status, such as 207, 415 or 429, becomes a failure with "Unknown Error"
            // and code "7700" in place of the real number, so the actual status is not kept in the
            // Result.
            default:
                result = new Result(false,null,"Unknown Error","7700");
                break;
        }
        return result;
    }
}
