/*
 * Holds app-wide constants: request codes, Bundle keys, URL schemes, router paths, permission
 * names, crop keys, URL-parameter keys and log service endpoints. The permission names alias
 * Manifest.permission strings; the other values are plain literals.
 */
package com.braletor.eagle.base.core;

import android.Manifest;

/**
 * 静态常量
 */
public class Constants {

    /**
     * Distinct codes from 100 to 106. All of them fit in 16 bits, which
     * BaseTabActivity.onActivityResult requires before it forwards a result to the selected page.
     */
    public static final class RequestCode {
    	public final static int REQ_CAMERA = 100;
    	public final static int REQ_ALBUM = 101;
    	public final static int REQ_CROP = 102;
    	public final static int REQ_QRCODE = 103;
		public final static int LOCATION_CODE = 104;
		public final static int OCR_CAMERA = 105;
		public final static int OCR_ALBUM = 106;
    }

    /**
     * 参数传递
     */
    public static final class BundleKey {
    	/**
    	 * Keys for extras Bundles. The router path key is a one-character string, so senders and
    	 * receivers must use this constant rather than a literal.
    	 */
    	public final static String ROUTER_PATH = "`";
    	public final static String CUSTOM_DEFINED_ROUTER = "customDefinedRouter";
    	public final static String JAVA_INTERFACES = "java_interfaces";
    	public final static String PRESS_BACK_EXIT = "press_back_exit";
    }

    /**
     * Not final, so any code can reassign it at runtime.
     */
    public static int TYPE_STRING = 10;

    public static final String CALLBACK_DATA = "callback_data";
    public static final String TOKEN = "token";
    public static final String URL = "url";


    /**
     * URL Protocol 协议
     */
    public static final String PROTOCOL = "eagle";
    public static final String PROTOCOL_EAGLE = "eagle";
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
	public static final String PROTOCOL_RN = "rn";
    public static final String PROTOCOL_FILE = "file";

    /**
     * Holds two kinds of route: slash paths without a scheme, and full URIs in the eagle scheme.
     */
    public static final class ROUTER{
        public static final String MAINTAB= "/eaglebase/tab/maintabactivity";
        public static final String MAINMENU= "/eaglebase/menu/mainmenuactivity";
        public static final String MAIN_TAB_MODULE = "/module/tab/maintabmodule";
		public static final String MAIN_MENU_MODULE = "/module/menu/mainmenumodule";
        public static final String EAGLE_WEB_VIEW = "/eaglebase/web/eaglewebview";
		public static final String RN_ACTIVITY = "/eaglebase/rn/rn";
        public static final String EAGLE_MODULE_CONTAINER = "/eaglebase/module/modulecontainer";
		public static final String OPEN_CAMERA = "eagle://eaglebase/opencamera";
		public static final String OPEN_ALBUM ="eagle://eaglebase/openalbum";
		public static final String OPEN_CROP = "eagle://eaglebase/opencrop";
		public static final String OPEN_LOCATION ="eagle://eaglelocation/location";
		public static final String MEDIA_SCAN_QRCODE = "eagle://eaglemedia/qrscanner";
		public static final String MEDIA_GENERATE_QRCODE = "eagle://eaglemedia/qrgenerate";
		public static final String OPEN_SOCIAL_SHARE = "eagle://eaglesocial/share";
		public static final String OPEN_SOCIAL_AUTH = "eagle://eaglesocial/auth";
		public static final String OCR_CAMERA = "eagle://eagleocr/camera";
		public static final String OCR_ALBUM = "eagle://eagleocr/album";

    }


    /**
     * Aliases of the platform permission strings, so comparisons against Manifest values match.
     */
    public static final class PERMS{
    	public static final String PERMS_CAMERA = Manifest.permission.CAMERA;
    	public static final String PERMS_READ_EXTERNAL = Manifest.permission.READ_EXTERNAL_STORAGE;
    	public static final String PERMS_WRITE_EXTERNAL = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    	public static final String PERMS_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    }

    public static final String DATA = "data";
    public static final String DENIED_MSG = "denied_msg";
    /******************************** 裁剪参数 **************************************/

    public static final String CROP_PATH = "crop_path";
    /**
     * Crop parameter keys. CROP_OUT_X and CROP_OUT_Y map to the width and height key strings.
     */
    public static final String CROP_ASPECT_X = "crop_aspect_x";
    public static final String CROP_ASPECT_Y = "crop_aspect_y";
    public static final String CROP_OUT_X = "crop_out_width";
    public static final String CROP_OUT_Y = "crop_out_height";

	/******************************** URL配置 **************************************/
	public static final class NET{
		//日志上传
		public static final String LOG_UPLOAD = "http://192.168.200.198:8086/LogServe/LogUpload";
		//日志查询服务
		public static final String LOG_SEARCH = "http://192.168.200.198:8086/LogServe/LogSearch";
		//日志图片列表请求
         public static final String LOG_LIST = "http://192.168.200.198:8000/list";
	}
	/******************************** url参数 **************************************/
	public static final String NEED_BACK = "needBack";
	/**
	 * Keys read from URL parameters. The constant names differ from their string values; for
	 * example, NEED_PROGRESS is "isNeedProgress".
	 */
	public static final String NEED_PROGRESS = "isNeedProgress";
	public static final String RESET_SKIN = "resetSkin";
	//设置statusView的高度,0相当于沉浸式
	public static final int NO_STATUSBAR = 0;
	public static final String HIDE_ACTIONBAR="hideActionBar";
}
