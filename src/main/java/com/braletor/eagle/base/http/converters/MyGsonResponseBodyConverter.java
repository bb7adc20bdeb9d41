/*
 * Reads the whole response body into a string, turns it back into bytes in the body's declared
 * charset (UTF-8 when none is declared), and parses them with the given Gson TypeAdapter into T.
 * The body is closed in finally, whether parsing succeeds or throws.
 */
package com.braletor.eagle.base.http.converters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.adapter.rxjava.Result;

/**
 * convert response to data.
 */
public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private final Gson mGson;
  private final TypeAdapter<T> adapter;

  public MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.mGson = gson;
    this.adapter = adapter;
  }

  @SuppressWarnings({"rawtypes","unchecked"})
  @Override public T convert(ResponseBody value) throws IOException {
    String response =null;
    // Buffers the entire body in memory. A body can be read only once, so everything after this
    // works from the string.
    response = value.string();
    //todo if result.resultcode != right result, send a commonbean to
    // ui layer

    MediaType mediaType = value.contentType();
    // Example: "application/json; charset=ISO-8859-1" encodes and decodes in ISO-8859-1, while a
    // missing content type uses UTF-8.
    Charset charset = mediaType != null ? mediaType.charset(UTF_8) : UTF_8;
    ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes(charset));
    Reader reader = new InputStreamReader(bis, charset);
    JsonReader jsonReader = mGson.newJsonReader(reader);
    try {
      // Gson parse exceptions are not caught here; they propagate to the caller.
      return adapter.read(jsonReader);
    } finally {
      value.close();
    }
  }
}
