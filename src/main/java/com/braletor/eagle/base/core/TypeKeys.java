/*
 * Deprecated set of string keys for passing a type, a url, a map, a model, a JSON string and a
 * mapping configuration. Every key except mappingKey is a non-final static, so it can be
 * reassigned at runtime.
 */
package com.braletor.eagle.base.core;

/**
 * 通用type参数类型
 */
@Deprecated
public class TypeKeys
{
    public static String typeKey = "TYPE";  //Type的key
    public static String typeUrlKey = "type_url";  //Url参数的key
    public static String typeMapKey = "type_map";  //Map参数对象的key
    public static String typeModelKey = "type_model";  //Model参数对象的key
    public static String typeStrKey = "type_str"; //JSon参数字符串的key
    public static final String mappingKey = "mapping_KEY"; //参数Map的配置key
}
