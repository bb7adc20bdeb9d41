package com.braletor.blockchains.bcllogin.net.proxy.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters for the login services: replies are read by {@link GsonResponseBodyConverter},
 * which turns an expired session (code "E0000") into the error ProxyHandler answers; request
 * bodies are written as by Retrofit's own Gson converter.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final Converter.Factory requestFactory;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.requestFactory = retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requestFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
