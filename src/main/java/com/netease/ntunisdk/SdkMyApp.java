/*
 * Adapts a YSDK-based channel to the SdkBase contract. init registers one shared YSDKCallback for
 * crash, anti-addiction and register-window events. login runs YSDK's UI login, stores openid,
 * tokens and platform-derived session fields, then runs a real-name query before reporting
 * loginDone. checkOrder starts a recharge or a goods purchase, and the result comes back to
 * OnPayNotify in that same callback, which finishes the order kept in a field. Anti-addiction
 * instructions from the login callback and from the global listener both go through the static
 * executeInstruction, which keeps at most one dialog or popup open at a time.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.pay.SkuDetailsListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMyApp extends SdkBase {
	
	
	public static final String TAG = "SdkMyApp";
	
	/**
	 * Returned by both getUniSDKVersion and getSDKVersion, so the two always report the same
	 * value.
	 */
	private static final String SDK_VERSION = "2.0.7";
	
	public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";

	/**
	 * Set only on login success: 7 for platform 1, 8 for platform 2, and 2 otherwise. It is sent
	 * in extra_data and in the order query map, and stays 0 before any login.
	 */
	public int loginType;
	/**
	 * Together with session_type, this is cleared and then chosen per platform on each login
	 * success, so a re-login never keeps values from the previous platform.
	 */
	public String session_id = "";
	public String session_type = "";
	/**
	 * Holds the YSDK open_id from login. checkOrder declares a local of the same name, filled from
	 * getLoginUid, so it does not read this field.
	 */
	public String uid ="";
	/**
	 * Holds the access token from login, replaced by "0" when empty. It is stored as the SESSION
	 * prop.
	 */
	public String token ="";
	/**
	 * Holds the pay token from login; it is sent as openkey in extra_data and in the order query
	 * map.
	 */
	public String openkey ="";
	/**
	 * Copied from the login result into extra_data. getJfQueryOrderlMap instead asks YSDKApi for
	 * pf and pfkey when it runs.
	 */
	public String pf ="";
	public String pf_key ="";
	
	private SdkBase base;
	private OnFinishInitListener initListner;
	private boolean isDebugMode;



	/**
	 * A single instance, created in the constructor so init can register it. It serves as the
	 * crash, anti-addiction and register-window listener and as the pay listener.
	 */
	public YSDKCallback ySDKCallback;

	public SdkMyApp(Context _ctx) {
		super(_ctx);
		ySDKCallback=new YSDKCallback();
	}
	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}

	/*
		防沉迷执行状态改变
	 */

	public static boolean mAntiAddictExecuteState;

	/**
	 * The only writer of mAntiAddictExecuteState. It is set true just before a dialog or popup is
	 * shown and false only from that window's close handler.
	 */
	private static void changeExecuteState(boolean state) {
		mAntiAddictExecuteState = state;
	}

	/**
	 * 执行指令
	 *
	 * @param ret      防沉迷指令
	 * @param activity 当前activity
	 */

	public static void executeInstruction(final AntiAddictRet ret, final Activity activity) {
		// Captured as final so the click listeners can read it after this method returns; a modal
		// value of 1 makes closing the window log the user out.
		final int modal = ret.modal;
		int type = ret.type;

		// Types 1 and 2 show a text dialog, type 3 shows the instruction URL in a popup web view,
		// and any other type does nothing.
		switch (type) {
			case 1:
			case 2:
				// The flag is static and shared across instances, so an instruction that arrives
				// while one is showing is dropped rather than queued, and it is not reported
				// either.
				if (!mAntiAddictExecuteState) {//防止多次弹出
					changeExecuteState(true);
					String strTitle = ret.title;
					String strContent = ret.content;
					AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
					tDialog.setTitle(strTitle);
					tDialog.setMessage(strContent);
					// Logs out through SdkMgr first when modal is 1, then clears the flag so the
					// next instruction can be shown.
					tDialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (modal == 1) {
								SdkMgr.getInst().ntLogout();
							}
							changeExecuteState(false);
						}
					});
					// With cancel disabled, back or an outside tap cannot close the dialog, so the
					// button, which is the only place that resets the flag, is the one way out.
					tDialog.setCancelable(false);
					tDialog.show();
					// Reported with the current time in milliseconds, and only when the
					// instruction was actually shown.
					YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
				}
				break;
			case 3:
				if (!mAntiAddictExecuteState) {
					changeExecuteState(true);
					// The inflated layout must contain pop_window_webview and pop_window_close,
					// because both are looked up and used without a null check.
					final View view = View.inflate(activity, com.netease.sdk.demo.R.layout.pop_window_web_layout, null);
					final WebView webView = view.findViewById(com.netease.sdk.demo.R.id.pop_window_webview);
					Button button = view.findViewById(com.netease.sdk.demo.R.id.pop_window_close);
					WebSettings settings = webView.getSettings();
					settings.setJavaScriptEnabled(true);
					// Setting a WebViewClient keeps page navigation inside this web view instead
					// of handing URLs to an external browser.
					webView.setWebViewClient(new WebViewClient());
					webView.loadUrl(ret.url);
					// Fixed at 1000 by 1000 pixels whatever the screen size.
					final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);
					popupWindow.setTouchable(true);
					// Outside taps do not dismiss the popup, so the close button, which resets the
					// flag, stays the only way to close it.
					popupWindow.setOutsideTouchable(false);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (modal == 1) {
								SdkMgr.getInst().ntLogout();
							}
							popupWindow.dismiss();
							changeExecuteState(false);
						}
					});
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
					YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Registers the shared callback and reports finishInit(0) right after YSDKApi.init returns,
	 * without waiting for any YSDK result. It always passes 0.
	 */
	public void init(OnFinishInitListener initListner) {
		this.initListner = initListner;
		// Tells the base that this channel supports logout.
		setPropInt("FEATURE_HAS_LOGOUT", 1);
		UniSdkUtils.d(TAG, "zoneid:"+getPropStr("ZONE_ID"));
		YSDKApi.init();
		YSDKApi.setBuglyListener(ySDKCallback);
		YSDKApi.setAntiAddictListener(ySDKCallback);
		YSDKApi.setAntiRegisterWindowCloseListener(ySDKCallback);

		UniSdkUtils.d(TAG, "init finish");
		initListner.finishInit(0);
	}
	
	public void login() {
			UniSdkUtils.d(TAG, "login begin");
			//通过配置YsdkLoginConfig类初始化登录参数
			YsdkLoginConfig loginConfig = new YsdkLoginConfig.Builder().configPhoneLoginPlatform(false)
					.configCouponViewShownInActivityClassName(myCtx.getPackageName()).configYsdkAutoLogin(true)
					.configSkipYsdkAntiAddiction(false).configYsdkAntiAddictionDialog(true).create();
			// The anonymous callback is reused on kick-out through this, so a repeat login runs
			// the same success path and overwrites every field.
			YSDKApi.loginWithUi(loginConfig, new IYsdkLoginCallback() {

				@Override
				public void onYsdkLoginSuccess(UserLoginRet ret, IYsdkLoginController controller) {
					// Acknowledges the login to YSDK before any result data is copied into fields.
					controller.onGameLoginSuccess();
					uid = ret.open_id;
					token = ret.getAccessToken();
					openkey = ret.getPayToken();

					String username = ret.nick_name;
					UniSdkUtils.d(TAG, "called");
					UniSdkUtils.d(TAG, "uid="+uid);
					UniSdkUtils.d(TAG, "token="+(TextUtils.isEmpty(token) ? "" : "***"));
					UniSdkUtils.d(TAG, "username="+username);
					UniSdkUtils.d(TAG, "ret.flag"+ret.flag);
					UniSdkUtils.d(TAG, ret.toString());
					// Guarantees a non-empty SESSION prop; for example, an empty access token is
					// stored as "0".
					if(TextUtils.isEmpty(token)) {
						token = "0";
					}
					UniSdkUtils.d(TAG, "token="+(TextUtils.isEmpty(token) ? "" : "***"));
					// Marks the user as logged in now, although loginDone is reported only later,
					// inside the certification callback.
					setLoginStat(1);
					session_id = "";
					session_type = "";
					// Example: platform 2 gives session_id "hy_gameid", session_type "wc_actoken"
					// and loginType 8.
					if (1 == ret.platform){
						session_id = "openid";
						session_type = "kp_actoken";
						loginType = 7;
					} else if (2 == ret.platform) {
						session_id = "hy_gameid";
						session_type = "wc_actoken";
						loginType = 8;
					} else {
						session_id = "hy_gameid";
						session_type = "st_dummy";
						loginType = 2;
					}

					//米大师
					pf = ret.pf;
					pf_key = ret.pf_key;
					JSONObject jsonObject = new JSONObject();//实例化为json对象
					// A JSONException is swallowed, so extra_data may be sent with only the keys
					// put before the failure.
					try {
						jsonObject.put("login_type", loginType);
						jsonObject.put("session_id", session_id);
						jsonObject.put("session_type", session_type);
						jsonObject.put("openid", uid);
						jsonObject.put("openkey", openkey);
						jsonObject.put("pf", pf);
						jsonObject.put("pfkey", pf_key);
						jsonObject.put("zoneid", getPropStr("ZONE_ID"));
					} catch (JSONException e) {
					}
					UniSdkUtils.d(TAG, "setJFSauth=" + jsonObject.toString());
					setJFSauth("extra_data", jsonObject.toString(), false);
					// UIN and CHANNEL_UID both hold the open_id, and SESSION holds the token;
					// getLoginUid and getLoginSession read these back.
					setPropStr("UIN", uid);
					setPropStr("SESSION", token);
					setPropStr("USR_NAME", username);
					setPropStr("CHANNEL_UID", uid);

					// Login completion waits for this asynchronous query, so loginDone is reported
					// from inside its callback.
					YSDKApi.queryCertification(new QueryCertificationCallback() {
						@Override
						public void onQueryCertification(CertificationRect certificationRect) {
							//根据返回参数判断是否有实名认证
							UniSdkUtils.w(TAG, "certificationRect:" + certificationRect.toString());
							int resultCode = certificationRect.getErrorCode();
						// A non-zero error code still reports success, code 0, but skips the
						// realname auth and logs the raw code and message.
						if (resultCode != 0) {
							loginDone(0);
							saveClientLog(null, "func", "OnLoginNotify", "step", "loginDone", "unisdk_code", "0", "raw_code", ""+certificationRect.getErrorCode(), "raw_msg", ""+certificationRect.getMsg());
						} else {
							boolean isAdult = (certificationRect.isRealName()==1?true:false);
							int age_limit = 2;
							if (isAdult){
								// Example: isRealName() equal to 1 with getAdultType() equal to 2
								// gives 0; any other adult type, such as 1, gives 1.
								age_limit = ((certificationRect.getAdultType() == 2) ? 0 : 1);
							}
							// realname_type: 未实名为2，已实名时按成年类型取0或1
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.putOpt("realname_type", age_limit);
								// The third argument is true here and false for the extra_data
								// call above.
								setJFSauth("realname", jsonObject.toString(), true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loginDone(0);
							saveClientLog(null, "func", "OnLoginNotify", "step", "loginDone", "unisdk_code", "0", "raw_code", "0");
						}
						}
					});
				}

				//  登录失败回调
				@Override
				public boolean onYsdkLoginFail(UserLoginRet ret) {
					// Failure is reported to the base as code 10, with the YSDK flag and error
					// code logged as raw values. The method returns false.
					loginDone(10);
					saveClientLog(null, "func", "OnLoginNotify", "step", "loginDone", "unisdk_code", "10", "raw_code", ""+ret.flag, "raw_msg", ""+ret.errorCode);
					return false;
				}

				@Override
				public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
					// 被踢时重新登录
					YSDKApi.loginWithUi(loginConfig, this);
				}

				@Override
				public void onAntiAddictionLoginLimit(AntiAddictRet ret) {

					Log.d(TAG, "onAntiAddictionLoginLimit " + ret.toString());
					UniSdkUtils.d(TAG, "登录时间限制提示");
					Log.d(TAG,"登录时间限制提示:" + ret.toString());
					Log.d(TAG, "type:" + ret.type);
					// Whatever the ruleFamily, control falls through to executeInstruction below.
					switch (ret.ruleFamily) {
						case "xg_guset":
							break;
						case "xg_holiday_tip":
							break;
						case "xg_holiday_noplay":
							break;
						case "xg_alltime_noplaytime":
							break;
						case "xg_work_noplay":
							break;
						case "xg_work_tip":
							break;
					}
					// Casts myCtx, so the context must be an Activity for any dialog or popup to
					// be shown.
					SdkMyApp.executeInstruction(ret, (Activity) myCtx);
				}

				@Override
				public void onAntiAddictionTimeLimit(AntiAddictRet ret) {
					Log.d(TAG, "onAntiAddictionTimeLimit " + ret.toString());
					UniSdkUtils.d(TAG, "防沉迷时间限制提示");
					Log.d(TAG,"防沉迷时间限制提示:" + ret.toString());
					Log.d(TAG, "type:" + ret.type);
					switch (ret.ruleFamily) {
						case "xg_guset":
							break;
						case "xg_holiday_tip":
							break;
						case "xg_holiday_noplay":
							break;
						case "xg_alltime_noplaytime":
							break;
						case "xg_work_noplay":
							break;
						case "xg_work_tip":
							break;
					}
					SdkMyApp.executeInstruction(ret, (Activity) myCtx);

				}

			});

	}
	
	/**
	 * Only logs; no account switch is started.
	 */
	public void switchAccount() {
		UniSdkUtils.i(TAG, "switchAccount");
	}


	/**
	 * Reads MERCHANT_ID, ACCESS_ID and ZONE_ID from the config JSON. ZONE_ID is used later by
	 * login and by both payment calls.
	 */
	@Override
	protected void doSepcialConfigVal(JSONObject json) {
		doConfigVal(json, "MERCHANT_ID");
		doConfigVal(json, "ACCESS_ID");
		doConfigVal(json, "ZONE_ID");
	}

	/**
	 * Ends the anti-addiction game session before the YSDK logout, then resets the common props,
	 * sets LOGIN_TYPE to 0 and reports logoutDone(0).
	 */
	public void logout() {
		UniSdkUtils.d(TAG, "调用登出接口");
		YSDKApi.setAntiAddictGameEnd();
		YSDKApi.logout();
		resetCommonProp();
		setPropInt("LOGIN_TYPE", 0);
		logoutDone(0);
	}


	/**
	 * Built from fields set at login. Before any login, the session fields and openid are "" and
	 * login_type is "0". goodsurl falls back to "demo.png".
	 */
	public Map<String, String> getJfQueryOrderlMap(OrderInfo order) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("login_type", String.valueOf(loginType));
		maps.put("session_id", session_id);
		maps.put("session_type", session_type);
		maps.put("openid", uid);
		maps.put("openkey", openkey);
		maps.put("pf", YSDKApi.getPf());
		maps.put("pfkey", YSDKApi.getPfKey());
		maps.put("zoneid", getPropStr("ZONE_ID"));
		maps.put("goodsurl", getPropStr("goodsurl", "demo.png"));
		UniSdkUtils.d(TAG, "maps:"+maps.toString());
		return maps;
	}

	/**
	 * Holds the most recent order passed to checkOrder; OnPayNotify sets its status and finishes
	 * it, so overlapping payments share this one reference.
	 */
	private OrderInfo order;

	
	public void checkOrder(OrderInfo _order) {
		
		order = _order;
		UniSdkUtils.d(TAG, "order:"+order.toString());
		Map<String, String> map = order.getSdkPids();
		UniSdkUtils.d(TAG, "计费商品id列表:"+map.toString());
		UniSdkUtils.d(TAG, "商品id:"+ map.get(getChannel()));
		UniSdkUtils.d(TAG, "orderEtc:"+order.getOrderEtc());
		UniSdkUtils.d(TAG, "sign:"+order.getSignature());

		int count = order.getCount();
		// Total price, rounded to whole units; for example, a price of 6.0 with a count of 2 gives
		// game_money 12.
		float money = order.getProductCurrentPrice() * count;
		String uid = getLoginUid();
		int game_money = Math.round(money);
		String game_name = order.getProductName();
		UniSdkUtils.d(TAG, "uid:"+uid);
		UniSdkUtils.d(TAG, "game_money:"+game_money);

		// The icon is decoded from a drawable and PNG-compressed at quality 100, and the bytes are
		// passed to both recharge and buyGoods.
		Bitmap bmp = BitmapFactory.decodeResource(((Activity)myCtx).getResources(), com.netease.sdk.demo.R.drawable.sample_yuanbao);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();

		String zoneId = getPropStr("ZONE_ID");
		int int_myapp_rate = getPropInt("myapp_rate", 10);
		// With the default rate of 10, game_money 12 gives savevalue "120"; only recharge uses
		// this value.
		String savevalue = String.valueOf(game_money * int_myapp_rate);

		UniSdkUtils.d(TAG, "zoneId:"+zoneId);
		UniSdkUtils.d(TAG, "myapp_rate:"+int_myapp_rate);
		UniSdkUtils.d(TAG, "saveValue:" + savevalue);

		PayItem payItem =new PayItem();
		payItem.id = order.getProductId();
		payItem.name = game_name;
		payItem.desc = order.getOrderDesc();
		// The unit price is rounded on its own, so 6.4 becomes 6, and num carries the count.
		payItem.price = Math.round(order.getProductCurrentPrice());
		payItem.num = count;
		payItem.unit = order.getOrderCurrency();

		String midas_appkey = getPropStr("MIDAS_APPKEY", "sdsfdsfdf");

		boolean iscanchange = false;

		UniSdkUtils.d(TAG, "iscanchange:" + iscanchange);
		UniSdkUtils.d(TAG, "item.id:"+payItem.id);
		UniSdkUtils.d(TAG, "item.name:"+payItem.name);
		UniSdkUtils.d(TAG, "item.desc:"+payItem.desc);
		UniSdkUtils.d(TAG, "item.price:"+payItem.price);
		UniSdkUtils.d(TAG, "item.num:"+payItem.num);
		UniSdkUtils.d(TAG, "item.unit:"+payItem.unit);
		UniSdkUtils.d(TAG, "MIDAS_APPKEY:"+(TextUtils.isEmpty(midas_appkey) ? "" : "***"));

		UniSdkUtils.d(TAG, "item.num:"+payItem.num);
		UniSdkUtils.d(TAG, "item.unit:"+payItem.unit);

		// 0: 充值接口，1: 道具购买接口
		int buyGoods = getPropInt("buyGoods", 0);
		// Any value other than 0 or 1 starts neither call, so OnPayNotify is never triggered and
		// this order is never finished.
		if(buyGoods == 0) {
			UniSdkUtils.d(TAG, "YSDKApi.recharge");
			// Recharge sends only the zone and the computed amount; the PayItem built above goes
			// only to buyGoods.
			YSDKApi.recharge(zoneId, savevalue, false, byteArray, "ysdkExt", ySDKCallback);
		} else if(buyGoods == 1) {
			UniSdkUtils.d(TAG, "YSDKApi.buyGoods");
			YSDKApi.buyGoods(false, zoneId, payItem, midas_appkey, byteArray, "midasExt", "ysdkExt", ySDKCallback);
		}
		UniSdkUtils.d(TAG, "pfkey:"+YSDKApi.getPfKey());
	}


	@Override
	public void extendFunc(String params) {
		try {
			JSONObject jsonObject = new JSONObject(params);
			String methodId = jsonObject.getString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:" + methodId);
			if("showRealnameDialog".equalsIgnoreCase(methodId)) {
				showRealnameDialog(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores its JSON argument and opens YSDK's registration window on myCtx cast to Activity.
	 */
	private void showRealnameDialog(JSONObject jsonObject) {
		YSDKApi.showAntiRegisterWindow((Activity) myCtx);
	}

	/**
	 * Joins the product ids with commas and drops the trailing comma: ["a","b"] becomes "a,b", and
	 * an empty list sends "". The YSDK result string is forwarded to the listener stored by
	 * setQuerySkuDetailsListener.
	 */
	public void querySkuDetails(String itemType, List<String> list) {
		 Map<String, String> inParams = new HashMap<String, String>();

		 String productIdString = "";
		 for(String productId:list) {
		    productIdString += productId + ",";
		 }
		 if(productIdString.length() > 0) {
		    productIdString = productIdString.substring(0, productIdString.length() - 1);
		 }
		 UniSdkUtils.d(TAG, "productIdString:" + productIdString);
		 inParams.put("productIds", productIdString);
		 YSDKApi.querySkuDetails(inParams, new SkuDetailsListener() {
			@Override
			public void onSkuDetails(String details) {
				querySkuDetailsListener.querySkuDetailsFinished(details);
			}
		});
	}

	@Override
	public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener querySkuDetailsListener, final int productType) {
	  // Delegates storage to the base, which querySkuDetails relies on when it reports details.
	  super.setQuerySkuDetailsListener(querySkuDetailsListener, productType);
	}
	
	@Override
	public void share(ShareInfo shareInfo) {
		UniSdkUtils.d(TAG, "share...");
	}


	
	@Override
	public boolean openExitView() {
		return true;
	}
	
	@Override
	public void openManager() {

	}
	
	@Override
	protected String getUniSDKVersion() {
		return SdkMyApp.SDK_VERSION;
	}

	/**
	 * 上传用户信息
	 */
	public void upLoadUserInfo(){

	}
	
	@Override
    public void sdkOnResume() {
		YSDKApi.onResume((Activity)myCtx);
    }
    @Override
    public void sdkOnPause() {
		YSDKApi.onPause((Activity)myCtx);
    }
    @Override
    public void sdkOnStop() {
		YSDKApi.onStop((Activity)myCtx);
    }
    @Override
    public void sdkOnRestart() {
		YSDKApi.onRestart((Activity)myCtx);
	}
    
    @Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
    
	
	@Override
	public void sdkOnCreate(Bundle savedInstanceState) {
		
	}
	@Override
	public void sdkOnConfigurationChanged(Configuration newConfig) {

	}
	
	@Override
	public void sdkOnRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

	}
	@Override
	public void sdkOnSaveInstanceState(Bundle outState) {

	}
	@Override
	public void sdkOnStart() {

	}
	@Override
	public void sdkOnNewIntent(Intent intent) {
		YSDKApi.handleIntent(intent);
	}

    
    
	@Override
	public String getLoginSession() {
		if(hasLogin()) {
			return getPropStr("SESSION");
		} else {
			return "not_login";
		}
	}
	@Override
	public String getLoginUid() {
    	// Returns "" before login, otherwise the open_id stored as UIN.
    	if(hasLogin()) {
    		return getPropStr("UIN");
    	}
    	return "";
    }
	@Override
	public String getChannel(){
		return "myapp";
	}
	@Override
	public void exit() {
		UniSdkUtils.d(TAG, "调用退出接口");
	}

	/**
	 * Pairs the varargs into JSON keys and values: ("a","1","b") gives {"a":"1"}, because a
	 * trailing odd value is dropped. Any Throwable is caught and logged as a warning.
	 */
	private void saveClientLog(OrderInfo order, String... args) {

		JSONObject json = new JSONObject();
		try {
			if(args != null && 1 < args.length) {
				for(int i = 0; i < args.length - 1; i+=2) {
					json.putOpt(args[i], args[i+1]);
				}
			}
			super.saveClientLog(order, json.toString());
		} catch (Throwable e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

    @Override
	public String getSDKVersion() {
		return SdkMyApp.SDK_VERSION;
	}

	/**
	 * Declared as an inner class so it can reach myCtx, the order field and checkOrderDone of the
	 * enclosing instance.
	 */
	public class YSDKCallback implements BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {

		// 防沉迷相关回调
		@Override
		public void onLoginLimitNotify(AntiAddictRet ret) {
			UniSdkUtils.d(TAG, "登录时间限制提示");
			Log.d(TAG,"登录时间限制提示:" + ret.toString());
			Log.d(TAG, "type:" + ret.type);
			switch (ret.ruleFamily) {
				case "xg_guset":
					break;
				case "xg_holiday_tip":
					break;
				case "xg_holiday_noplay":
					break;
				case "xg_alltime_noplaytime":
					break;
				case "xg_work_noplay":
					break;
				case "xg_work_tip":
					break;
			}
			// Handles the global anti-addiction notice the same way as the login callback does,
			// through the shared static guard.
			SdkMyApp.executeInstruction(ret, (Activity) myCtx);
		}

		@Override
		public void onTimeLimitNotify(AntiAddictRet ret) {
			UniSdkUtils.d(TAG, "防沉迷时间限制提示");
			Log.d(TAG,"防沉迷时间限制提示:" + ret.toString());
			Log.d(TAG, "type:" + ret.type);
			switch (ret.ruleFamily) {
				case "xg_guset":
					break;
				case "xg_holiday_tip":
					break;
				case "xg_holiday_noplay":
					break;
				case "xg_alltime_noplaytime":
					break;
				case "xg_work_noplay":
					break;
				case "xg_work_tip":
					break;
			}
			SdkMyApp.executeInstruction(ret, (Activity) myCtx);
		}

		@Override
		public byte[] OnCrashExtDataNotify() {
			return new byte[0];
		}

		@Override
		public String OnCrashExtMessageNotify() {
			return null;
		}

		@Override
		public void onWindowClose() {
			UniSdkUtils.d(TAG, "请重新登录游戏");
		}

		//  支付回调
		@Override
		public void OnPayNotify(PayRet ret) {
			UniSdkUtils.d(TAG, "支付回调");
			UniSdkUtils.d(TAG, ret.toString());
			if (ret.ret == 0) {
				switch (ret.payState) {
					case 0:
						//支付成功
						UniSdkUtils.d(TAG, "用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel + ";发货状态：" + ret.provideState+ ";业务类型：" + ret.extendInfo +  ";建议查询余额：" + ret.toString());
						order.setOrderStatus(2);
						JSONObject json = new JSONObject();
						try {
							json.putOpt("func", "YSDKCallback.OnPayNotify");
							json.putOpt("step", "checkOrderDone");
							json.putOpt("unisdk_code", "" + order.getOrderStatus());
						} catch (JSONException e) {
							UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
						}
						saveClientLog(null, json.toString());
						checkOrderDone(order);
						break;
					case 2:
						//支付异常
						UniSdkUtils.d(TAG, "支付异常" + ret.toString());
						order.setOrderStatus(3);
						json = new JSONObject();
						try {
							json.putOpt("func", "YSDKCallback.OnPayNotify");
							json.putOpt("step", "checkOrderDone");
							json.putOpt("unisdk_code", "" + order.getOrderStatus());
						} catch (JSONException e) {
							UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
						}
						saveClientLog(null, json.toString());
						checkOrderDone(order);
						break;
					case 1:
						//支付取消
						UniSdkUtils.d(TAG, "用户取消支付：" + ret.toString());
						order.setOrderStatus(11);
						json = new JSONObject();
						try {
							json.putOpt("func", "YSDKCallback.OnPayNotify");
							json.putOpt("step", "checkOrderDone");
							json.putOpt("unisdk_code", "" + order.getOrderStatus());
						} catch (JSONException e) {
							UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
						}
						saveClientLog(null, json.toString());
						checkOrderDone(order);
						break;
					case -1:
						//支付结果未知
						UniSdkUtils.d(TAG, "用户支付结果未知，建议查询余额：" + ret.toString());
						order.setOrderStatus(3);
						json = new JSONObject();
						try {
							json.putOpt("func", "YSDKCallback.OnPayNotify");
							json.putOpt("step", "checkOrderDone");
							json.putOpt("unisdk_code", "" + order.getOrderStatus());
						} catch (JSONException e) {
							UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
						}
						saveClientLog(null, json.toString());
						checkOrderDone(order);
						break;
					// An unlisted payState leaves the order without a status change or
					// checkOrderDone.
					default:
						break;
				}
			} else {
				//支付失败
				order.setOrderStatus(3);
				JSONObject json = new JSONObject();
				try {
					json.putOpt("func", "YSDKCallback.OnPayNotify");
					json.putOpt("step", "checkOrderDone");
					json.putOpt("unisdk_code", "" + order.getOrderStatus());
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
				saveClientLog(null, json.toString());
				checkOrderDone(order);
				// The order is already finished with status 3 before this point, so flag 4001
				// (user cancel) still ends as 3, not 11; these branches only log.
				switch (ret.flag) {
					case 3100:
						//登录态过期
						UniSdkUtils.d(TAG, "登录态过期，请重新登录：" + ret.toString());
						break;
					case 4002:
						//参数错误
						UniSdkUtils.d(TAG, "支付失败，参数错误" + ret.toString());
						break;
					case 4001:
						//用户取消支付
						UniSdkUtils.d(TAG, "用户取消支付：" + ret.toString());
						break;
					default:
						UniSdkUtils.d(TAG, "支付异常" + ret.toString());
						break;
				}
			}
		}

	}

}
