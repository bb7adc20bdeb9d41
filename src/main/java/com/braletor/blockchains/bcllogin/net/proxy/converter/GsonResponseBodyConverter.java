/*
 * Converts a Retrofit response body into the configured type with Gson. When the body does not fit
 * that type, it falls back to a hand-read HttpResult<String>. Both paths run handlerTokenTimeOut,
 * which throws IllegalArgumentException("E0000") when the result carries code E0000; ProxyHandler
 * treats that exception as the signal to refresh the login and retry.
 */
package com.braletor.blockchains.bcllogin.net.proxy.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.braletor.blockchains.bcllogin.net.HttpResult;
import com.braletor.eagle.base.utils.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
    private String TAG=GsonResponseBodyConverter.class.getSimpleName();
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
        L.e(TAG, "GsonResponseBodyConverter-----------> init~~");
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        L.e(TAG, "GsonResponseBodyConverter-----------> convert~~");
        // Reading the whole body into an array lets the fallback parse the same bytes again, since
        // a ResponseBody can be consumed only once.
        byte[] bt=value.bytes();
        JsonReader jsonReader = null;
        JsonReader jsonReader2=null;
        try {
            InputStreamReader inputStreamReader=new InputStreamReader(new ByteArrayInputStream(bt), "UTF-8");

            jsonReader = gson.newJsonReader(inputStreamReader);
            Object res= adapter.read(jsonReader);
            // IllegalArgumentException is not a JsonSyntaxException, so the E0000 signal escapes
            // convert instead of triggering the fallback.
            handlerTokenTimeOut(res);
            return res;
        } catch (JsonSyntaxException e) {
            // Body does not match the expected type: read it again as a plain error result
            try {
                L.e(TAG, "--------------------------------------------------------------------");
                InputStreamReader inputStreamReader2=new InputStreamReader(new ByteArrayInputStream(bt), "UTF-8");
                jsonReader2 = gson.newJsonReader(inputStreamReader2);
                // Only code, msg and status are kept, and every other field is skipped. status
                // must be a JSON number because of nextInt. A body that is not a JSON object fails
                // at beginObject, and that exception leaves convert.
                HttpResult<String> errorResponse = new HttpResult<>();
                jsonReader2.beginObject();
                while (jsonReader2.hasNext()) {
                    String jsonTag = jsonReader2.nextName();
                    if ("code".equals(jsonTag)) {
                        errorResponse.setCode(jsonReader2.nextString());
                    } else if ("msg".equals(jsonTag)) {
                        errorResponse.setMessage(jsonReader2.nextString());
                    } else if ("status".equals(jsonTag)) {
                        errorResponse.setStatus(jsonReader2.nextInt());
                    } else {
                        jsonReader2.skipValue();
                    }
                }
                jsonReader2.endObject();
                L.e(TAG, "errorResponse.responseCode:"+errorResponse.getCode());
                L.e(TAG, "--------------------------------------------------------------------");
                // E0000 in an error body raises the refresh signal too; any other code returns
                // this HttpResult as the call's value.
                handlerTokenTimeOut(errorResponse);
                return errorResponse;
            } finally {
                if (jsonReader2 != null) {
                    jsonReader2.close();
                }

            }
        } finally {
            if (jsonReader != null) {
                jsonReader.close();
            }

        }
    }

    /**
     * Only HttpResult values are checked; for other types, and for a null or empty code, it does
     * nothing.
     */
    private void handlerTokenTimeOut(Object res){
        if(res instanceof HttpResult){
            String code=((HttpResult) res).getCode();

            if (!TextUtils.isEmpty(code) && (code.equals("E0000"))) {
                L.e(TAG, "GsonResponseBodyConverter-----------> 没有登录");
                throw new IllegalArgumentException("E0000");
            }
        }

    }
}
