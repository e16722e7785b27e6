/*
 * Starts the SDK's internal services in a fixed order. The synchronous part runs on the caller's
 * thread: it registers the manager singleton, opens MMKV storage (with a fallback directory), sets
 * a one-time stored flag and builds the file-logging chain. It then hands the rest to an Rx task
 * scheduled on rxController's scheduler. That task registers lifecycle and broadcast listeners,
 * sets up the URS login SDK and controllers, may start an auto-login, and installs statistics, the
 * crash handler and a delayed log-config init. rxController is the state shared with
 * startMonitors: init sets it inactive before scheduling the task, and startMonitors sets it
 * active again.
 */
package com.netease.ccrlsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.netease.cc.background.BackgroundNotifier;
import com.netease.cc.broadcast.BroadcastManager;
import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.log.LogConfigHolder;
import com.netease.cc.common.config.log.LogPaths;
import com.netease.cc.common.config.log.LogResolverWrapper;
import com.netease.cc.common.init.CommonInitializer;
import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.OkHttpManager;
import com.netease.cc.common.rx2.RxTaskController;
import com.netease.cc.common.rx2.RxTasks;
import com.netease.cc.common.rx2.transformer.RxSchedulerTransformer;
import com.netease.cc.constants.AppPaths;
import com.netease.cc.constants.ConstantsFlags;
import com.netease.cc.controller.login.LoginRequest;
import com.netease.cc.controller.manager.ControllerManager;
import com.netease.cc.kv.KvStore;
import com.netease.cc.registry.ModuleRegistry;
import com.netease.cc.statistics.StatisticsManager;
import com.netease.cc.utils.AppContextInit;
import com.netease.cc.utils.CrashHandlers;
import com.netease.cc.utils.SdkRegistry;
import com.netease.cc.utils.app.ActivityTracker;
import com.netease.cc.utils.app.TaskExecutor;
import com.netease.cc.utils.text.TextValidator;
import com.netease.cc.utils.thread.DelayedTaskRunner;
import com.netease.ccrlsdk.lifecycle.AppLifecycleManager;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.tencent.mmkv.MMKV;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * 说明:   内部 sdk 初始化
 */
public final class SdkInitializer {

    /**
     * Shared by both methods: init composes its task onto this controller's scheduler, and both
     * methods toggle its active flag.
     */
    private static RxTaskController rxController = new RxTaskController();

    /**
     * Restarts broadcast monitoring, removes the lifecycle and screen listeners that the init task
     * registered, releases the controllers and marks rxController active.
     * AppLifecycleManager.unregister catches and logs its own exceptions, so calling this when
     * nothing is registered only writes an error log.
     */
    public static void startMonitors() {
        BroadcastManager.getInstance().start();
        AppLifecycleManager.unregister();
        ControllerManager.release();
        rxController.setActive(true);
    }

    public static void init(boolean isDebug, Context context) {
        //触发 EventBus 类加载
        EventBus.class.getName();

        // The singleton is registered and its game activity is tracked before any lifecycle
        // callback exists, so ActivityTracker already holds an activity during startup.
        CCRecordLiveSDKMgr instance = CCRecordLiveSDKMgr.getInstance();
        SdkRegistry.register(instance);
        ActivityTracker.setCallback(new Runnable() {
            @Override
            public void run() {
            }
        });
        ActivityTracker.track(CCRecordLiveSDKMgr.getInstance().mGameActivity);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        instance.initHandler();

        // MMKV must be ready before the KvStore read below.
        try {
            MMKV.initialize(context);
        } catch (Error | Exception e) {
            //默认初始化失败时，指定目录与库加载器重新初始化
            CLog.e("KVUtils", "initialize error : " + e);
            // The fallback uses <filesDir>/mmkv and KvStore's library loader; if this second
            // attempt throws, the failure leaves init.
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new KvStore.LibLoaderImpl(context));
        }
        // The flag defaults to false when absent and is written as true right after, so this block
        // runs only on the first init that finds no stored value.
        boolean isTransfered = KvStore.getBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false);
        if (!isTransfered) {
            long startTime = System.currentTimeMillis();
            long cost = System.currentTimeMillis() - startTime;
            CLog.i("KVUtils", String.format("transferData cost time : %sms", cost));
            KvStore.putBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", true);
        }

        CLog.i("LogConfiguration", "[日志初始化]log 会多次初始化,这是正常现象");
        // The online config value, default 4, sets the resolver's important-log level and is
        // logged by name once setup is done.
        int level = OnlineAppConfig.getIntValue("new_log_to_file_level", 4);
        String logDir = AppPaths.logDirPath;
        // Log files are identified by the upper-cased device serial number. The zip archive is
        // capped at 10485760 bytes (10 MiB), and the LogConfigHolder listener is called when that
        // cap is exceeded.
        LogFileResolver resolver = new LogFileResolver.Builder()
                .setImportantLogLevel(level)
                .setLogFileIdentifier(AppConfig.getDeviceSN().toUpperCase())
                .setLogDirPath(logDir)
                .setLogZipFilePath(LogPaths.zipFilePath)
                .setMaxLogZipFileSize(10485760)
                .setOnZipFileSizeExceedListener(new LogConfigHolder.OnZipFileSizeExceedListenerImpl())
                .build();
        // The wrapper is kept in LogConfigHolder so that later code, such as the delayed
        // LogConfigHolder.init, can reach the same resolver.
        LogConfigHolder.resolverWrapper = new LogResolverWrapper(resolver);
        // A 1024-sized buffer, flushed on every write, written on the "cc-log" thread.
        FileAppender fileAppender = new FileAppender.Builder()
                .setBufferSize(1024)
                .setFlushInstantly(true)
                .setThreadName("cc-log")
                .setLogFileResolver(resolver)
                .build();
        // Output goes to the file only, never to the console.
        CCAppender appender = new CCAppender.Builder()
                .setLog2Console(false)
                .setLog2File(true)
                .setFormatInstantly(false)
                .setFileAppender(fileAppender)
                .build();
        Logger logger = new Logger.Builder()
                .addAppender(appender)
                .build();
        // From this call on, CLog writes through the new file logger; the earlier CLog calls in
        // this method went to whatever logger was set before.
        CLog.setLogger(logger);
        CLog.i("LogConfiguration", "[日志初始化完成], isLog2Console : %s , level2File %s ", false, Level.getLevelName(level));
        CLog.i("TAG_SDK", "initinner ");
        ModuleRegistry.register("CCRecordLiveSDKMgr");
        ConstantsFlags.isDebug = isDebug;

        // Set inactive before the task is composed onto its scheduler; startMonitors is what sets
        // it active again.
        rxController.setActive(false);
        // The task is subscribed without an error callback, so an exception thrown inside it is
        // routed to this global handler.
        RxJavaPlugins.setErrorHandler(new RxTasks.RxJavaErrorHandler());
        RxTasks.create(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ConstantsFlags.init();
                AppLifecycleManager.register();
                OkHttpManager.getInstance().callback = new OkHttpManager.EncryptionCallbackImp();

                // A failure while setting up the URS login SDK is only logged, and the rest of the
                // task still runs.
                try {
                    NEConfig.NEConfigBuilder builder = new NEConfig.NEConfigBuilder();
                    builder.product("YOUR_URS_PRODUCT_ID")
                            .ursServerPublicKey("YOUR_URS_SERVER_PUBLIC_KEY")
                            .ursClientPrivateKey("YOUR_URS_CLIENT_PRIVATE_KEY");
                    URSdk.createAPI(ActivityTracker.getApplication(), false, builder.build());
                } catch (Exception e) {
                    Log.e("initUrsSdk", e, true);
                }

                ControllerManager.init();
                ControllerManager.init("sdk init");
                BroadcastManager broadcastManager = BroadcastManager.getInstance();
                broadcastManager.start();
                // The network receiver is enabled before it is registered, so the first broadcast
                // it gets is processed.
                broadcastManager.networkReceiver.enabled = true;
                PhoneNetworkReceiver networkReceiver = broadcastManager.networkReceiver;
                // The network receiver gets Wi-Fi state and connectivity changes; the phone
                // receiver gets call-state and outgoing-call broadcasts at SYSTEM_HIGH_PRIORITY.
                IntentFilter networkFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
                networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                BroadcastManager.registerReceiver(networkReceiver, networkFilter);
                BroadcastReceiver phoneStateReceiver = broadcastManager.phoneStateReceiver;
                IntentFilter phoneFilter = new IntentFilter("android.intent.action.PHONE_STATE");
                phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
                phoneFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                BroadcastManager.registerReceiver(phoneStateReceiver, phoneFilter);
                // Auto-login choice: a unisdk ticket type logs in with type 200 and the manager's
                // loginToken. Otherwise, when the configured urs is valid, equals the stored
                // third-party login info and a valid URS token is stored, it logs in with type 7
                // and the stored name, token and phone number. In any other case no login starts.
                int ticketType = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType;
                String urs = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs;
                if (CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(ticketType)) {
                    LoginRequest.Builder loginBuilder = LoginRequest.create(200, "", CCRecordLiveSDKMgr.getInstance().loginToken, "");
                    loginBuilder.autoLogin = true;
                    loginBuilder.build().execute();
                } else if (TextValidator.isValid(urs) && urs.equals(AppConfig.getThirdLoginInfo("")) && TextValidator.isValid(AppConfig.getUrsToken())) {
                    LoginRequest.Builder loginBuilder = LoginRequest.create(7, AppConfig.getUrsUserName(), AppConfig.getUrsToken(), AppConfig.getUrsLoginPhoneNumber());
                    loginBuilder.autoLogin = true;
                    loginBuilder.build().execute();
                }

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                StatisticsManager.getInstance().start();
                // The crash handler is installed only near the end of the task, so an uncaught
                // exception thrown earlier goes to the previous default handler.
                Thread.setDefaultUncaughtExceptionHandler(CrashHandlers.getHandler());
                // Pending log lines are written out before the delayed config step.
                CLog.flush(true);
                // LogConfigHolder.init runs 3000 ms later, after the resolver wrapper set above
                // exists.
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogConfigHolder.init();
                    }
                }, 3000L);
                CommonInitializer.init();

                // Uses the context captured from init's parameter.
                AppContextInit.init(context);

                return true;
            }
        })
                .compose(RxSchedulerTransformer.<Boolean>create(rxController.scheduler))
                .subscribe();
    }

}
