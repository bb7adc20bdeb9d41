/*
 * Turns a bridge method's parameter list into parallel arrays, one slot per parameter, and uses
 * them in both directions. createParams reads the annotations by reflection;
 * convertJson2ParamValues and matchScore read the arrays for each request from JS, and
 * putParamValues reads them for each outgoing proxy call. A missing, null or unparseable value
 * does not abort a call: it becomes null for object types, false for boolean and zero for other
 * primitives.
 */
package com.braletor.eagle.base.web.bridge;

import android.text.TextUtils;

import com.braletor.eagle.base.web.bridge.annotation.Param;
import com.braletor.eagle.base.web.bridge.annotation.ParamCallback;
import com.braletor.eagle.base.web.bridge.annotation.ParamResponseStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * The parameters of one bridge method, read from their annotations: @Param(key) takes data[key]
 * (needConvert: through Gson, an empty key meaning the whole data object), @ParamCallback gets a
 * proxy that answers the request's callbackId. The instance made by the bridge only carries the
 * bridge; createParams gives the one for a method.
 */
public class Params {

    /**
     * Gson that maps a field by its @Param value when it has one.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        // A non-empty @Param value renames the field in JSON, e.g. a field userName annotated
        // @Param("user_name") is read and written as user_name; otherwise the Java field name is
        // kept.
        Param param = field.getAnnotation(Param.class);
        return param != null && !TextUtils.isEmpty(param.value()) ? param.value() : field.getName();
    }).create();

    /**
     * Used only by callback proxies to send responses; every Params made by createParams carries
     * the same bridge.
     */
    private final SimpleJavaJsBridge mBridge;
    /**
     * The empty defaults make the bridge-level instance behave like a method with no parameters.
     */
    private Class<?>[] mClasses = new Class<?>[0];
    private Type[] mTypes = new Type[0];
    private String[] mKeys = new String[0];
    private boolean[] mNeedConvert = new boolean[0];
    private boolean[] mIsCallback = new boolean[0];

    Params(SimpleJavaJsBridge bridge) {
        mBridge = bridge;
    }

    public Params createParams(Method method) {
        Params params = new Params(mBridge);
        int count = method.getParameterTypes().length;
        params.mClasses = method.getParameterTypes();
        params.mTypes = method.getGenericParameterTypes();
        // A parameter without @Param keeps a null key, which the TextUtils.isEmpty checks treat
        // like an empty key.
        params.mKeys = new String[count];
        params.mNeedConvert = new boolean[count];
        params.mIsCallback = new boolean[count];
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < count; i++) {
            // A parameter with both annotations gets both recorded; the callback flag wins because
            // convertJson2ParamValues checks it first.
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    params.mKeys[i] = ((Param) annotation).value();
                    params.mNeedConvert[i] = ((Param) annotation).needConvert();
                } else if (annotation instanceof ParamCallback) {
                    params.mIsCallback[i] = true;
                }
            }
        }
        return params;
    }

    /**
     * The argument values for a request from JS.
     */
    public Object[] convertJson2ParamValues(RequestResponseBuilder request) {
        // getData gives an empty object rather than null, so data.opt below needs no null check.
        JSONObject data = request.getData();
        Object[] values = new Object[mClasses.length];
        for (int i = 0; i < values.length; i++) {
            // Callback parameters take nothing from data; each gets a new proxy bound to this
            // request's callbackId.
            if (mIsCallback[i]) {
                values[i] = createCallback(mClasses[i], request.getCallbackId());
                continue;
            }
            // An empty or absent key passes the whole data object, e.g. an unannotated JSONObject
            // parameter receives {"a":1} itself; otherwise the single entry, or null when the key
            // is missing.
            Object json = TextUtils.isEmpty(mKeys[i]) ? data : data.opt(mKeys[i]);
            // needConvert goes through Gson with the generic type, so a List<Foo> parameter keeps
            // its element type; otherwise convertValue does the narrower coercion.
            if (mNeedConvert[i]) {
                values[i] = fromGson(json, mClasses[i], mTypes[i]);
            } else {
                values[i] = convertValue(json, mClasses[i], mTypes[i]);
            }
        }
        return values;
    }

    /**
     * Puts the call's arguments into the message's data under their @Param keys.
     */
    void putParamValues(RequestResponseBuilder message, Object[] args) {
        // Keyless parameters are skipped, so an unannotated argument is not sent; args must have
        // an entry for every parameter.
        for (int i = 0; i < mKeys.length; i++) {
            if (!TextUtils.isEmpty(mKeys[i])) {
                message.putData(mKeys[i], args[i]);
            }
        }
    }

    /**
     * How well a request's data fits these parameters: the number of keys present, and far below
     * zero when a key is missing. Picks between handlers that share a name.
     */
    int matchScore(JSONObject data) {
        // Example: keys a and b with data {"a":1} gives 1 - 1000 = -999; data {"a":1,"b":2,"c":3}
        // gives 2, since extra keys in data add nothing. Callback and keyless parameters are not
        // scored.
        int score = 0;
        for (int i = 0; i < mKeys.length; i++) {
            if (mIsCallback[i] || TextUtils.isEmpty(mKeys[i])) continue;
            score += data.has(mKeys[i]) ? 1 : -1000;
        }
        return score;
    }

    /**
     * Only interfaces can be proxied; any other callback parameter type receives null.
     */
    private Object createCallback(Class<?> type, final String callbackId) {
        if (!type.isInterface()) {
            return null;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered locally, so the proxy can be logged or
            // put in collections without sending anything.
            if (method.getDeclaringClass() == Object.class) {
                return SimpleJavaJsBridge.objectMethod(proxy, method, args, "callback " + callbackId);
            }
            // Without a callbackId there is no response to address, so the call sends nothing.
            if (TextUtils.isEmpty(callbackId)) {
                return null;
            }
            RequestResponseBuilder response = new RequestResponseBuilder().setResponseId(callbackId);
            Annotation[][] annotations = method.getParameterAnnotations();
            // Each argument annotated @ParamResponseStatus becomes data[value]; other arguments
            // are not sent. A method with no parameters has an empty annotations array, so args,
            // null then, is never read.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof ParamResponseStatus) {
                        response.putData(((ParamResponseStatus) annotation).value(), args[i]);
                    }
                }
            }
            // Each call on the proxy sends one response, so calling it twice answers the same
            // responseId twice.
            mBridge.sendToJS(response);
            return null;
        });
    }

    /**
     * Gson parses the JSON text into the generic type; a parse error or a null result also gives
     * the type's default.
     */
    private static Object fromGson(Object json, Class<?> type, Type genericType) {
        if (json == null || json == JSONObject.NULL) {
            return defaultValue(type);
        }
        try {
            Object value = GSON.fromJson(json.toString(), genericType);
            return value != null ? value : defaultValue(type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return defaultValue(type);
        }
    }

    /**
     * Tries, in order: same-type pass-through, string, boolean, JSON object or array, number; any
     * other type falls back to Gson on the JSON text.
     */
    private static Object convertValue(Object json, Class<?> type, Type genericType) {
        if (json == null || json == JSONObject.NULL) {
            return defaultValue(type);
        }
        if (type.isInstance(json)) {
            return json;
        }
        String text = json.toString();
        try {
            if (type == String.class || type == CharSequence.class) {
                return text;
            }
            if (type == boolean.class || type == Boolean.class) {
                // A number is true when non-zero, so 0.5 gives true; text is true only for "true"
                // in any letter case, so the string "1" gives false.
                return json instanceof Number ? ((Number) json).doubleValue() != 0 : Boolean.parseBoolean(text.trim());
            }
            if (type == JSONObject.class) {
                return new JSONObject(text);
            }
            if (type == JSONArray.class) {
                return new JSONArray(text);
            }
            // Every primitive except boolean lands here, char included; text is parsed as a
            // double, so "12.9" into an int gives 12.
            if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
                double number = json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(text.trim());
                return toNumber(number, type);
            }
            return GSON.fromJson(text, genericType);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            return defaultValue(type);
        }
    }

    /**
     * Casts truncate toward zero; int and long clamp to their range while short, byte and char
     * wrap, e.g. 300 into byte gives 44. double, Double and Number receive the double itself.
     */
    private static Object toNumber(double number, Class<?> type) {
        if (type == int.class || type == Integer.class) return (int) number;
        if (type == long.class || type == Long.class) return (long) number;
        if (type == float.class || type == Float.class) return (float) number;
        if (type == short.class || type == Short.class) return (short) number;
        if (type == byte.class || type == Byte.class) return (byte) number;
        if (type == char.class) return (char) number;
        return number;
    }

    /**
     * Primitives get a boxed zero of their exact type, because reflective invoke cannot unbox null
     * into a primitive parameter.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        return toNumber(0, type);
    }
}
