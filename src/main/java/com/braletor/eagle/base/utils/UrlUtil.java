/*
 * Parses and builds URL strings with plain string operations rather than a URI parser. It appends
 * query parameters, splits a query into a Map or a Bundle, extracts the protocol and path, finds
 * file names with known extensions by regex, and resolves "./" paths against the app's base URL.
 * The five is...Url checks share one path: getProtocol gives the text before "://", getPath gives
 * the text between it and "?", and the first one or two "/" segments of that path are matched
 * against fixed names under the "eagle" scheme. Both getParams forms first call truncateUrlPage to
 * isolate the query.
 */
package com.braletor.eagle.base.utils;

import android.os.Bundle;

import com.braletor.eagle.base.core.BaseApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    private static final String SUFFIXES = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|PDF";

    /**
     * 添加url参数
     *
     * @param url
     * @param params
     * @return
     */
    public static String addParams(String url, Map<String, Object> params) {
        // A '?' is added only if none is present; each entry then appends "&name=value", and the
        // final replace drops the '&' right after '?'. Example: "a.com" with {x=1} becomes
        // "a.com?&x=1", then "a.com?x=1"; "a.com?y=2" becomes "a.com?y=2&x=1". Names and values
        // are not URL-encoded, and a null value is written as "null".
        StringBuilder sb = new StringBuilder(url);
        if (sb.indexOf("?") < 0)
            sb.append('?');
        for (String name : params.keySet()) {
            sb.append('&')
                    .append(name)
                    .append('=')
                    .append(String.valueOf(params.get(name)));
        }
        return sb.toString().replace("?&", "?");
    }


    /**
     * 解析url参数返回集合
     *
     * @param url
     * @return
     */
    public static Map<String, String> anlysisUrl(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        // Only text after the first '?' is read; without a '?' the map stays empty.
        if (url.contains("?")) {
            String strUrlParam = url.substring(url.indexOf("?") + 1);

            // This tests the whole URL, not only the query. In both branches each pair keeps only
            // the text between its first and second '=', so "a=b=c" maps a to "b". A key without
            // '=' maps to "", and a repeated key keeps its last value. Example: "p?x=1&y" gives
            // {x=1, y=""}, and "p?" puts an entry with an empty key.
            if (url.contains("&")) {
                String[] arrSplit = strUrlParam.split("&");
                for (int i = 0; i < arrSplit.length; i++) {
                    String[] arrSplitEqual = arrSplit[i].split("=");
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual.length > 1 ? arrSplitEqual[1] : "");
                }
            } else {
                String[] arrSplitEqual = strUrlParam.split("=");
                mapRequest.put(arrSplitEqual[0], arrSplitEqual.length > 1 ? arrSplitEqual[1] : "");
            }
        }
        return mapRequest;
    }

    /**
     *获取url参数返回Map
     *
     * @param url 将url的参数以map结构返回 url中参数保持httpget url中相同
     * @return map
     */
    public static Map<String, Object> getParams(String url) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null result means there is no query, so an empty map is returned.
        url = truncateUrlPage(url);
        if (url == null) {
            return map;
        }

        String[] arrySplit = url.split("[&]");
        for (String strSplit : arrySplit) {
            // Empty segments, as in "a=1&&b=2", are skipped by the check below. "a=" splits to
            // just ["a"] because String.split drops trailing empties, so it maps to "". Values
            // stay undecoded.
            String[] arrySplitEqual = strSplit.split("[=]");
            if (arrySplitEqual.length > 1) {
                map.put(arrySplitEqual[0], arrySplitEqual[1]);
            } else if (!arrySplitEqual[0].equals("")) {
                map.put(arrySplitEqual[0], "");
            }

        }
        return map;
    }

    /**
     * 获取URL的path
     *
     * @param url
     * @return
     */
    public static String getPath(String url) {
        if (url.contains("?")) {
            // 有参数
            if (url.contains("://") && url.indexOf("://") < url.indexOf("?")) {
                // 有协议头部

                url = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
            } else {
                url = url.substring(0, url.indexOf("?"));
            }
        } else {
            // 无参数
            if (url.contains("://")) {
                // 有协议
                url = url.substring(url.indexOf("://") + 3);
            }
        }
        return url;
    }

    /**
     * 获取URL的协议
     *
     * @param url
     * @return
     */
    public static String getProtocol(String url) {
        // Returns the text before the first "://", or "" when the URL has none.
        String protocol = "";
        if (url.contains("://")) {
            protocol = url.substring(0, url.indexOf("://"));
        }
        return protocol;
    }


    /**
     * 获取url中?之后的参数部分
     *
     * @param url
     * @return
     */
    private static String truncateUrlPage(String url) {

        String strAllParam = null;
        url = url.trim();

        // The URL is split on every '?', and only the piece after the first one is kept, so
        // "p?a=1?b=2" yields "a=1". The result is null for a URL shorter than two characters, for
        // one with no '?', and for one ending in '?' (for example "p?" splits to ["p"]).
        String[] arrSplit = url.split("[?]");
        if (url.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 将URL的参数转换为bundle结构
     *
     * @param url
     * @return
     */
    public static Bundle getParams(Bundle bundle, String url) {
        // A supplied bundle is filled and returned, and keys already in it are overwritten. A null
        // bundle gets a new one. Parsing follows the Map form of getParams.
        if (bundle == null) {
            bundle = new Bundle();
        }
        url = truncateUrlPage(url);
        if (url == null) {
            return bundle;
        }

        String[] arrySplit = url.split("[&]");
        for (String strSplit : arrySplit) {
            String[] arrySplitEqual = strSplit.split("[=]");
            if (arrySplitEqual.length > 1) {
                bundle.putString(arrySplitEqual[0], arrySplitEqual[1]);
            } else if (!arrySplitEqual[0].equals("")) {
                bundle.putString(arrySplitEqual[0], "");
            }
        }
        return bundle;
    }

    /**
     * 获取URL中最后一个带扩展名的文件名
     *
     * @param url
     * @return
     */
    public static String getUrlExtension(String url) {
        // The pattern is word characters, a dot and one listed suffix. The loop keeps the last
        // match, so "h/a.png?f=b.pdf" gives "b.pdf". The match is case-sensitive and not anchored
        // at the end of a word, so "a.docx" gives "a.doc". Returns "" when nothing matches.
        Pattern p = Pattern.compile("[\\w]+[\\.](" + SUFFIXES + ")");
        Matcher m = p.matcher(url);
        String ext = "";
        while (m.find()) {
            ext = m.group();
        }
        return ext;
    }

    /**
     * 获取URL中最后一个文件的扩展名
     *
     * @param url
     * @return
     */
    public static String getUrlExtensionName(String url) {
        Pattern p = Pattern.compile("[\\w]+[\\.](" + SUFFIXES + ")");
        Matcher m = p.matcher(url);
        String ext = "";
        try {
            while (m.find()) {
                // Group 1 is the suffix alone, so "b.pdf" gives "pdf".
                ext = m.group(1);
            }
        } catch (Exception e) {
            // The exception message is passed to L.e, and whatever ext held by then is returned.
            L.e(e.getMessage());
        }
        return ext;
    }

    /**
     * 处理本地的js的相对路径
     *
     * @param url
     * @return
     */
    public static String handleUrl(String url) {
        if (null == url) {
            return url;
        }
        boolean startsWith = url.startsWith("./");
        if (startsWith) {
            String base_url = BaseApplication.getDefault().getUrlConfig().getBASE_URL();
            url = base_url + url.substring(2);
        }
        return url;
    }


    /*
    * 模式匹配 判断是否社会化分享页面
    * */
    public static Boolean isSocialShareUrl(String url) {
        Boolean isShare = false;
        String protocol = getProtocol(url);
        String path = getPath(url);
        String[] split = path.split("/");
        if ("eagle".equals(protocol) && (split.length > 1)) {
            String s = split[0];
            String methodName = split[1];
            if ("eaglesocial".equals(s) && "share".equals(methodName)) {
                isShare = true;
            }
        }
        return isShare;
    }

    /*
     * 模式匹配 判断是否社会化授权页面
     * */
    public static Boolean isSocialAuthUrl(String url) {
        Boolean isShare = false;
        String protocol = getProtocol(url);
        String path = getPath(url);
        String[] split = path.split("/");
        if ("eagle".equals(protocol) && (split.length > 1)) {
            String s = split[0];
            String methodName = split[1];
            // Same matching as isSocialShareUrl, with "auth" as the second segment.
            if ("eaglesocial".equals(s) && "auth".equals(methodName)) {
                isShare = true;
            }
        }
        return isShare;
    }


    /*
     * 模式匹配 判断是否OCR模块的照相机
     * */
    public static Boolean isOCRCameraUrl(String url) {
        Boolean isOCR = false;
        String protocol = getProtocol(url);
        String path = getPath(url);
        String[] split = path.split("/");
        if ("eagle".equals(protocol) && (split.length > 1)) {
            String eagleOcr = split[0];
            String methodName = split[1];
            if ("eagleocr".equals(eagleOcr) && "camera".equals(methodName)) {
                isOCR = true;
            }
        }
        return isOCR;
    }

    /*
     * 模式匹配 判断是否OCR模块的相册
     * */
    public static Boolean isOCRAlbumUrl(String url) {
        Boolean isOCR = false;
        String protocol = getProtocol(url);
        String path = getPath(url);
        String[] split = path.split("/");
        if ("eagle".equals(protocol) && (split.length > 1)) {
            String eagleOcr = split[0];
            String methodName = split[1];
            if ("eagleocr".equals(eagleOcr) && "album".equals(methodName)) {
                isOCR = true;
            }
        }
        return isOCR;
    }

    /*
    * 模式匹配 判断是否是位置分享页面
    * */
    public static Boolean isLocationMapUrl(String url) {
        Boolean isLocationMap = false;
        String protocol = getProtocol(url);
        String path = getPath(url);
        String[] split = path.split("/");
        // Only the first segment is checked. The length guard matters because "/".split("/")
        // returns an empty array.
        if ("eagle".equals(protocol) && (split.length > 0)) {
            String eaglelocation = split[0];
            if ("eaglelocation".equals(eaglelocation)) {
                isLocationMap = true;
            }
        }
        return isLocationMap;
    }
}
