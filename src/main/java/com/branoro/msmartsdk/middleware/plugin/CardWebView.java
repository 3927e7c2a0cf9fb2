/*
 * A WebView subclass that accepts only its own nested client classes, enables script, file and
 * storage settings, and holds a key/value store backed by SharedPreferences. Its URL-loading
 * client forwards intercepted URLs to the registered CallBackInterface; tel and one other scheme
 * are opened with an external intent instead. The client also reports page completion back to the
 * callback. Every constructor runs init, which creates the store that getJsCallInterface returns.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CardWebView extends WebView{

	private final String tag = "CardWebView";
	
	private CallBackInterface callBackInterface;
	/**
	 * Used to start external activities and to reach the cache directory and preferences used by
	 * initSettings and JsStorage.
	 */
	private Context context;
	private JsStorage jsStorage;
	public CardWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public CardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public CardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Runs from every constructor, so each instance gets the nested clients and a JsStorage.
	 */
	private void init() {
		this.setWebViewClient(new MideaWebViewClient());
		this.setWebChromeClient(new MideaWebChromeClient());
		
		
		initSettings();
	}

    /**
     * Returns the store created in initSettings; AirFragment calls it directly from Java to read
     * and write page values.
     */
    public JsStorage getJsCallInterface() {
        return jsStorage;
    }
	public static class MideaWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		/**
		 * Logs each page console message, then returns the superclass result so default handling
		 * still applies.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String msg = consoleMessage.message();
			int line = consoleMessage.lineNumber();
			String sourceID = consoleMessage.sourceId();
			
			Log.i("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s",consoleMessage.message(), sourceID, line, msg));
			return super.onConsoleMessage(consoleMessage);
		}
		
	}
    public class MideaWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("-----------" + url);
            // Log URLs, and every URL seen while no callback is registered, skip the dispatch
            // entirely.
            if (callBackInterface != null && !url.contains("logToIOS")) {
                // The scheme is the text before the first colon, compared case-insensitively, so
                // TEL:123 matches tel. Such a URL is opened with an ACTION_VIEW intent, and the
                // load is consumed even when starting the activity throws.
                if (url.indexOf(":") != -1 && url.substring(0, url.indexOf(":")).equalsIgnoreCase("tel")) {
                    try {
                        if (context != null && !TextUtils.isEmpty(url)) {
                            Intent phoneIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            context.startActivity(phoneIntent);
                        }
                    } catch (Exception ex) {
                    }

                    return true;
                } else if (url.indexOf(":") != -1 && url.substring(0, url.indexOf(":")).equalsIgnoreCase("mqqwpa")) {
                    try {
                        if (context != null && !TextUtils.isEmpty(url)) {
                            Intent phoneIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            context.startActivity(phoneIntent);
                        }
                    } catch (Exception ex) {
                    }

                    return true;
                }

                // Every other URL is passed to the callback, whatever its scheme.
                callBackInterface.callFunction(url);

            }

            // Only the bridge scheme prefix blocks the load; other URLs that reached the callback
            // still load in this view.
            return url.startsWith("iosbridge://");
        }

        private long pageStartTime = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d((url));
            // Gives onPageFinished the start time for its load-time log. It stays 0 until the
            // first page start, which suppresses that log.
            pageStartTime = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (pageStartTime != 0) {
                LogUtils.i(tag, ("[" + url + "], WebViewLoadTime: " + (System.currentTimeMillis() - pageStartTime) + " ms"));
            }

            super.onPageFinished(view, (url));
            LogUtils.d(tag, "callPageFinish: " + view.getProgress());

            // Network images, blocked in initSettings, are allowed again once any page finishes.
            getSettings().setBlockNetworkImage(false);
            // Finish events at lower progress are not reported to the callback.
            if (callBackInterface != null && view.getProgress() == 100) {

                callBackInterface.callPageFinish();
            }
        }
    }

	/**
	 * These typed overloads call the WebView setter directly; the general setters below route only
	 * the nested client types here.
	 */
	public void setWebViewClient(MideaWebViewClient webViewClient) {
		super.setWebViewClient(webViewClient);
	}
	
	public void setWebChromeClient(MideaWebChromeClient webChromeClient) {
		super.setWebChromeClient(webChromeClient);
	}	
	
	/**
	 * Removes child views and destroys the view; the instance is not usable afterwards.
	 */
	public void release() {
		 this.removeAllViews();
	     this.destroy();
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		if (client instanceof MideaWebViewClient) {
			this.setWebViewClient((MideaWebViewClient) client);
			return;
		} throw new IllegalArgumentException("please use MideaWebViewClient");
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof MideaWebChromeClient) {
			this.setWebChromeClient((MideaWebChromeClient) client);
			return;
		} throw new IllegalArgumentException("please use MideaWebChromeClient");
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void initSettings() {
	    WebSettings setting = getSettings();    // 获取webview 设置
	    setting.setJavaScriptEnabled(true);     // 设置允许使用js
	    setting.setJavaScriptCanOpenWindowsAutomatically(true);         // 设置允许js打开新窗口
	    setting.setSupportZoom(false);                   // 设置不支持缩放
	    setting.setUseWideViewPort(true);               // 启用 JS Viewport, 兼容meta tag
	    // File access is on, and file URLs may read other file URLs; universal access from file
	    // URLs stays off. Network images start blocked until onPageFinished.
	    setting.setAllowFileAccess(true);              // 是否支持File访问
	    setting.setBlockNetworkImage(true);             // 设置阻止网络图片加载
	    setting.setSavePassword(false);                 //关闭webView中缓存密码
	    setting.setAppCacheEnabled(true);       
	    setting.setAppCachePath(this.context.getCacheDir().getAbsolutePath());	
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		
	    // Older platforms take an explicit database path, here an app-private directory named
	    // database.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

			setting.setDatabasePath(context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setting.setAllowContentAccess(true);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setting.setAllowFileAccessFromFileURLs(true);
			setting.setAllowUniversalAccessFromFileURLs(false);
		}
		
		// Removes interface names that some platform versions register by default, so pages cannot
		// reach them.
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
		removeJavascriptInterface("searchBoxJavaBridge_");

        // Created last, so getJsCallInterface returns null until init has finished.
        jsStorage = new JsStorage(context);


	}

    /**
     * All three methods share the private preferences file web_cache.
     */
    final class JsStorage {

        private Context context;
        public JsStorage(Context ctx) {
            context = ctx;
        }

        @JavascriptInterface
        public final void saveValue(String key, String value) {

            // Empty keys or values are logged and not stored.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                LogUtils.i("save js data err: [%s  %s]", key, value);

                return;
            }
            final String xml = "web_cache";
            SharedPreferences.Editor shared = context.getSharedPreferences(xml, Context.MODE_PRIVATE)
                    .edit();
            shared.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following getValue already sees the value.
            shared.apply();
        }

        @JavascriptInterface
        public final String getValue(String key, String defVal) {
            return context.getSharedPreferences("web_cache", Context.MODE_PRIVATE)
                    .getString(key, defVal);
        }

        @JavascriptInterface
        public final Map<String, String> getAllValues() {

            Map<String, ?> map = context.getSharedPreferences("web_cache", Context.MODE_PRIVATE)
                    .getAll();

            Map<String, String> result = new HashMap<>(map.size());
            for (String key : map.keySet()) {
                result.put(key, map.get(key).toString());
            }

            return result;
        }

    }

	/**
	 * Implemented by AirFragment. callFunction receives each intercepted URL, and callPageFinish
	 * fires at progress 100.
	 */
	public interface CallBackInterface {
		void callFunction(String callPath);
		void callPageFinish();
	}


	public void setCallBackInterface(CallBackInterface callBackInterface) {
		this.callBackInterface = callBackInterface;
	}
	
	
	/**
	 * Uses reflection on the mWebViewCore field to register http and https as local schemes; any
	 * reflection failure is caught and only printed.
	 */
	public void enablecrossdomain()
	{
		try {
			Field mWebViewCoreField;
			mWebViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
			mWebViewCoreField.setAccessible(true);			
			Object webViewCoreObj = mWebViewCoreField.get(this);			
			Class mWebViewCoreClass = webViewCoreObj.getClass();					
			Method nativeRegisterURLSchemeAsLocalMethod = mWebViewCoreClass.getDeclaredMethod("nativeRegisterURLSchemeAsLocal", String.class);			
			nativeRegisterURLSchemeAsLocalMethod.setAccessible(true);			
			nativeRegisterURLSchemeAsLocalMethod.invoke(webViewCoreObj, "http");
			nativeRegisterURLSchemeAsLocalMethod.invoke(webViewCoreObj, "https");
			
		} catch (Exception e) {			
			e.printStackTrace();
		} 
	}

}
