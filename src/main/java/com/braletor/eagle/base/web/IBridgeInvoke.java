/*
 * Declares the calls native code makes into page JavaScript: each method names a JS function
 * through InvokeJSInterface and names each argument through Param. Overloads that share a function
 * name differ only in payload type, so one JS entry point can receive a string, a JSON object or a
 * JSON array.
 */
package com.braletor.eagle.base.web;

import com.braletor.eagle.base.web.bridge.annotation.InvokeJSInterface;
import com.braletor.eagle.base.web.bridge.annotation.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBridgeInvoke {

    ///////////////////////////////////////////////////////////////////////////
    // public interface for calling js functions
    ///////////////////////////////////////////////////////////////////////////

    @InvokeJSInterface("__invokeJSMethod__")
    void invokeJSMethod(@Param("methodName") String methodName, @Param("resp") String resp);

    /**
     * Same JS function as the String overload above; only the payload type changes, here to a JSON
     * object.
     */
    @InvokeJSInterface("__invokeJSMethod__")
    void invokeJSMethod(@Param("methodName") String methodName, @Param("resp") JSONObject resp);

    @InvokeJSInterface("__invokeJSMethod__")
    void invokeJSMethod(@Param("methodName") String methodName, @Param("resp") JSONArray resp);

    //////////////////////////////////////////////////////////////////////////
    //fetch interface
    //////////////////////////////////////////////////////////////////////////
    @InvokeJSInterface("__fetchSuccess__")
    void fetchSuccessCallback(@Param("resp") String resp, @Param("callbackId") String callbackId, @Param("isBase64") Boolean isBase64);

    /**
     * Unlike the String form above, the JSON overloads pass no isBase64 flag, so only string
     * payloads can mark themselves as Base64.
     */
    @InvokeJSInterface("__fetchSuccess__")
    void fetchSuccessCallback(@Param("resp") JSONObject resp, @Param("callbackId") String callbackId);

    @InvokeJSInterface("__fetchSuccess__")
    void fetchSuccessCallback(@Param("resp") JSONArray resp, @Param("callbackId") String callbackId);

    /**
     * Failures go to a separate JS function, always as a JSON object together with the isBase64
     * flag.
     */
    @InvokeJSInterface("__fetchError__")
    void fetchErrorCallback(@Param("resp") JSONObject resp, @Param("callbackId") String callbackId, @Param("isBase64") Boolean isBase64);


    /////////////////////////////////////////////////////////////////////////////
    //click menu interface
    /////////////////////////////////////////////////////////////////////////////
    @InvokeJSInterface("__clickOptionMenuCallback__")
    void clickOptionMenuCallback(@Param("index") int index);



}
