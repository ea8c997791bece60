/*
 * Hosts a WebView payment page and reports the outcome to the PayCenter activity found in
 * ActivityStack as "h5_success", "h5_cancel", "h5_paying" or "h5_fail". The intent extras read in
 * initPreData set the URL, title, orientation and order id, then initActivity builds the view,
 * attaches the client and loads the URL. shouldOverrideUrlLoading hands payment-app links to other
 * apps and starts polling. The poll is a one-shot Timer that posts message 1 to the main-thread
 * handler, which runs queryOrder, and each unpaid answer schedules the next poll. The isPayed and
 * isCallBack flags decide which result is sent and stop the back key once a result is out.
 */
package com.norlatro.layout.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseActivity;
import com.norlatro.layout.control.order.OrderQueryController;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WebPayActivity$TransPluginActivity extends BaseActivity {
	
	/**
	 * Intent extra keys read in initPreData: the page URL, title text, a portrait flag and the
	 * order id passed to the order query.
	 */
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_PORT = "KEY_PORT";
	public static final String KEY_ORDER = "KEY_ORDER";
	private String url;	
	private String title;	
	private boolean isPort;	
	private String order;
	
	private WebView mWebView;
	private ProgressBar mPbLoading;
	private RelativeLayout mContent;
	/**
	 * Set in onReceivedError to the URL that failed, and reloaded when the error page calls
	 * obj.reloadURL().
	 */
	private String mReloadURL;
	/**
	 * Sent as the Referer header on in-page navigations; it comes from the start URL, or from the
	 * first navigated URL if that gave an empty host.
	 */
	private String mReferer;
	private OrderQueryController control;
	private TimerTask timerTask; 
	private Timer timer;
	/**
	 * Becomes true once a payment app has been launched; showCancelDialog then reports "h5_fail"
	 * instead of "h5_paying".
	 */
	private boolean isPayed = false;
	/**
	 * Becomes true once a result has been passed to PayCenter; after that, the back button and
	 * back key no longer open the exit dialog.
	 */
	private boolean isCallBack = false;

	public WebPayActivity$TransPluginActivity() {
		// The branch never runs because Boolean.FALSE unboxes to false; it only references
		// AntilazyLoad, and the same block repeats in each inner class below.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * 初始化预取的参数
	 */
	@Override
	public void initPreData() {
		url = getIntent().getStringExtra(KEY_URL);
		title = getIntent().getStringExtra(KEY_TITLE);
		isPort = getIntent().getBooleanExtra(KEY_PORT, false);
		order = getIntent().getStringExtra(KEY_ORDER);
		//获取hostName来填充referer
		mReferer = UrlUtil.getHostName(url);
	}
	
	@Override
	public boolean isMustLandActivity() {
		// Landscape is forced unless the caller passed KEY_PORT as true; a missing extra defaults
		// to false, so the screen is landscape.
		return isPort ? false : true;
	}

	@Override
	public View getContentView() {
		// The layout choice follows the global BaseConfig orientation, not isPort; both layouts
		// must contain the three widget ids looked up in initView.
		return BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_h5_pay_land") :
				ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_h5_pay");
	}

	/**
	 * 初始化Activity，有别于原生的初始化方法
	 */
	@Override
	public void initActivity() {
		/**
		 * 界面部分初始化
		 */
		initView();
		/**
		 * 监听器设置
		 */
		initListener();
		/**
		 * 访问页面
		 */
		mWebView.loadUrl(url);
	}
	
	private void initView() {
		//添加返回按钮回调
		setTitleText(title);
		// While no result has been reported, the title bar back button asks for confirmation
		// instead of closing the page.
		setBackOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (!isCallBack) {
					showCancelDialog();
				}
			}
		});
		// Widgets are found by resource name in mContentView, so a renamed id in either layout
		// gives null here and later calls fail.
		mWebView = (WebView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_h5_pay_web");
		mContent = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_h5_pay_content");
		mPbLoading = (ProgressBar) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_h5_pay_progressBar");
		WebSettingsUtils.initSettings(mWebView.getSettings());
	}

	private void initListener() {
		//标注mWebView的JS
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "obj");
		// The progress bar is shown on each page start and hidden on finish, and on an empty URL
		// that is swallowed.
		mWebView.setWebViewClient(new WebViewClient() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				mPbLoading.setVisibility(View.GONE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mPbLoading.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mReloadURL = failingUrl;
				// The failing URL is kept before the error page from assets replaces it, so the
				// error page's reload call can restore it.
				view.loadUrl(ReflectResource.getInstance(WebPayActivity$TransPluginActivity.this).getAssetsFilePath("NorlaTroWebError.html"));
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so pages with invalid certificates never
				// show.
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Branches are tried in order: empty URL, WeChat pay link, platform app link,
				// "baidu" prefix, configured success URL, configured cancel URL, then ordinary
				// loading.
				if (TextUtils.isEmpty(url)) {
					mPbLoading.setVisibility(View.GONE);
					return true;
				} else {
					if (TextUtils.isEmpty(mReferer)) {
						mReferer = UrlUtil.getHostName(url);
					}
					Logger.d("即将跳转url为：" + url);
					// A substring match, so the link may appear anywhere in the URL; if no app can
					// handle the intent, startActivity throws and the toast asks the user to
					// install the app.
					if(url.contains("weixin://wap/pay?")){
                        Logger.i("即将跳转微信支付url为：" + url);
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							WebPayActivity$TransPluginActivity.this.startActivity(intent);
							
							// Marked paid and polling started only after startActivity returns, so
							// a failed launch leaves the state untouched.
							isPayed = true;
							//添加轮询
							startQuery();
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show("(MixSDK)请先安装微信");
						}
					}else if (UrlUtil.isPlatformStartApp(url)) {
						try {
							// Adding BROWSABLE and clearing the component and the selector makes the
							// intent resolve like a browser link, not to whatever explicit component
							// the URL names.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							WebPayActivity$TransPluginActivity.this.startActivity(intent);
							
							isPayed = true;
							//添加轮询
							startQuery();
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show("(MixSDK)请先安装支付宝");
						}
					} else if (url.startsWith("baidu")) {
						// No intent is started for this prefix; the toast is shown and the method
						// returns true at the end, so the WebView does not load the URL.
						ToastUtils.show("(MixSDK)请先安装百度App");
					}  else if (!TextUtils.isEmpty(UserSession.getNowTimeInfo().getPaySuccessUrl()) && url.equals(UserSession.getNowTimeInfo().getPaySuccessUrl())) {
						// Both dialogs are checked so repeated redirects to the success or cancel
						// URL never stack a second dialog; the URL match is exact string equality.
						if (!DialogManager.getInstance().isPaySuccessDialogShowing() && !DialogManager.getInstance().isPayCancelDialogShowing()) {
							DialogManager.getInstance().showPaySuccessDialog(WebPayActivity$TransPluginActivity.this, new View.OnClickListener() {
								{
									if (Boolean.FALSE) {
										System.out.println(AntilazyLoad.class);
									}
								}

								@Override
								public void onClick(View view) {
									DialogManager.getInstance().dismissPaySuccessDialog();
									cancelQueryOrder();
									cancelActivity();
									PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack.getInstance().getActivity(PayCenter$TransPluginActivity.class.getName());
									if (payCenterActivity != null) {
										if(!isCallBack) {
											payCenterActivity.h5PayOver("h5_success");
											isCallBack = true;
										}
									}
								}
							});
						}
						// Returning true keeps the WebView from loading the success page itself.
						return true;
					} else if (!TextUtils.isEmpty(UserSession.getNowTimeInfo().getPayCancelUrl()) && url.equals(UserSession.getNowTimeInfo().getPayCancelUrl())) {
						if (!DialogManager.getInstance().isPaySuccessDialogShowing() && !DialogManager.getInstance().isPayCancelDialogShowing()) {
							DialogManager.getInstance().showPayCancelDialog(WebPayActivity$TransPluginActivity.this, new View.OnClickListener() {
								{
									if (Boolean.FALSE) {
										System.out.println(AntilazyLoad.class);
									}
								}

								@Override
								public void onClick(View view) {
									DialogManager.getInstance().dismissPayCancelDialog();
									cancelQueryOrder();
									cancelActivity();
									PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack.getInstance().getActivity(PayCenter$TransPluginActivity.class.getName());
									if (payCenterActivity != null) {
										if(!isCallBack) {
											payCenterActivity.h5PayOver("h5_cancel");
											isCallBack = true;
										}
									}
								}
							});
						}
						return true;
					} else {
						// On API 19 the WebView loads the URL itself, without the Referer header;
						// on every other version it is reloaded here with that header.
						if (SystemUtils.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
							return false;
						} else {
							HashMap<String, String> extraHeaders = new HashMap<String, String>();
							extraHeaders.put("Referer", mReferer);
							mWebView.loadUrl(url, extraHeaders);
							return true;
						}
					}
                }
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// WebView pause and resume follow the activity so page timers and media stop while it is
		// hidden.
		mWebView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	@Override
	public void onDetachedFromWindow() {
		// The order query is cancelled first so its callback does not touch a destroyed WebView, and
		// the poll timer so its thread ends with the page.
		super.onDetachedFromWindow();
		if (control != null)
			control.cancel();
		if (timer != null)
			timer.cancel();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		// Loading about:blank and removing the view from its parent before destroy keeps the
		// destroyed WebView out of the layout.
		mWebView.loadUrl("about:blank");
		mContent.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a result is reported, the back key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isCallBack) {
				showCancelDialog();
				return true;
		}
		return false;
	}
	
	/* JavaScript */
	class InJavaScriptLocalObj {
		InJavaScriptLocalObj() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}

		@JavascriptInterface
		public void reloadURL() {
			// Bridge calls arrive off the main thread, so the reload is posted to the main-looper
			// handler as message 2 instead of touching the WebView here.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}

	}
	
	/**
	 * Runs on the main thread both for Timer ticks (message 1, query the order) and for bridge
	 * reloads (message 2, reload mReloadURL).
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		{
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				queryOrder();
			} else if (msg.what == 2) {
				mWebView.loadUrl(mReloadURL);
			}
		}
	};
	
	/**
	 * 返回时取消订单查询
	 */
	private void cancelQueryOrder() {
		// Only the pending poll task is dropped; the Timer and an in-flight query by control are
		// left until onDetachedFromWindow cancels them.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * 执行返回动作
	 */
	private void cancelActivity() {
		// The slide animations are system resources found by name; if a name is missing,
		// getIdentifier gives 0, which means no animation.
		WebPayActivity$TransPluginActivity.this.finish();
		overridePendingTransition(
				Resources.getSystem().getIdentifier("slide_in_left",
						"anim", "android"),
				Resources.getSystem().getIdentifier("slide_out_left",
						"anim", "android"));
	}

	/**
	 * 查询是否支付成功
	 */
	private void queryOrder() {
		// 首先检查是否重复轮询
		if (control != null) {
			control.cancel();
		}
		// A new controller is made for each poll, so only the latest query can deliver
		// onActionResult.
		control = new OrderQueryController(this);
		control.queryOrder(new ActionCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActionResult(int resultCode, Object msgObj) {
				// Only result code 1 counts as paid; any other code schedules another poll 1500 ms
				// later. For example, an app launched at 0 ms is queried near 1500 ms, then again
				// about 1500 ms after each unpaid reply.
				if (resultCode == 1) {
					if (!DialogManager.getInstance().isPaySuccessDialogShowing() && !DialogManager.getInstance().isPayCancelDialogShowing()) {
						DialogManager.getInstance().showPaySuccessDialog(
								WebPayActivity$TransPluginActivity.this, new View.OnClickListener() {
									{
										if (Boolean.FALSE) {
											System.out.println(AntilazyLoad.class);
										}
									}

									@Override
									public void onClick(View view) {
										DialogManager.getInstance().dismissPaySuccessDialog();
										cancelQueryOrder();
										cancelActivity();
										PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack
												.getInstance().getActivity(
														PayCenter$TransPluginActivity.class
																.getName());
										if (payCenterActivity != null) {
											// This path reports "h5_success" without checking
											// isCallBack first, unlike the success-URL branch.
											payCenterActivity.h5PayOver("h5_success");
										}
										isCallBack = true;
									}
								});
					}
				} else {
					startTimeTask();
				}
			}
		}, order);
	}
	
	/**
	 * 开启轮询
	 */
	private void startQuery() {
		// Polling is started only after a payment app launch; the first query runs 1500 ms later,
		// not at once.
		startTimeTask();
	}

	private void startTimeTask() {
		// The previous task and its timer are cancelled so at most one poll is pending. Each task
		// runs once, 1500 ms after scheduling.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		timerTask = new TimerTask() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so it only posts message 1 and the
				// query itself runs on the main looper.
				handler.sendEmptyMessage(1);
			}
		};
		if (timer != null)
			timer.cancel();
		// A new Timer is needed each time because a cancelled Timer cannot schedule tasks again.
		timer = new Timer();
		timer.schedule(timerTask, 1500);
	}
	
	/**
	 * 显示取消Dialog
	 */
	private void showCancelDialog() {
		DialogManager.getInstance().showExitPayDialog(
				WebPayActivity$TransPluginActivity.this, new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onClick(View view) {
						cancelQueryOrder();
						DialogManager.getInstance().dismissExitPayDialog();
						cancelActivity();

						// Without a launched payment app the result is "h5_paying"; after a launch
						// it is "h5_fail". In both cases polling stops and the page finishes
						// before PayCenter is told.
						if (!isPayed) {
							// 不在支付中的状态,传递状态
							PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack
									.getInstance().getActivity(
											PayCenter$TransPluginActivity.class
													.getName());
							if (payCenterActivity != null) {
								payCenterActivity.h5PayOver("h5_paying");
							}
							isCallBack = true;
						} else {
							PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack
									.getInstance().getActivity(
											PayCenter$TransPluginActivity.class
													.getName());
							if (payCenterActivity != null) {
								payCenterActivity.h5PayOver("h5_fail");
							}
							isCallBack = true;
						}
					}
				});
	}
}
