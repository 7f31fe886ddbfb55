/*
 * Crash capture. init must run once with a context before any crash, because it supplies the
 * application context and the log directory that dumpCrashLog, writeDeviceInfo and reportCrash
 * read. A failure while writing the log file is only logged, and the crash is still reported and
 * handed on after a one-second pause.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.bean.SuccessBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Singleton that init() installs as the process-wide default handler. Each uncaught exception is
 * written to a local log file, posted to the server and then passed on to the handler that was the
 * default before init (on Android the system's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Handler that was the default before init. It is null if there was none, in which case the
     * crash is not passed on.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler INSTANCE = new CrashHandler();
    public Context appContext;

    public String logDir;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {



        Log.e("Exception=",ex.toString());
        Log.e("mDefaultCrashHandler=",defaultHandler+"");

        try {
            dumpCrashLog(ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        reportCrash(ex.toString());


        ex.printStackTrace();
        try {
            // The pause runs after the report is queued and before the hand-off; if interrupted,
            // the trace is printed and the hand-off still happens.
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * dump exception to local sd card
     */
    public final void dumpCrashLog(Throwable e) throws  IOException{

        // Without mounted external storage no file is written, but uncaughtException still reports
        // the crash.
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }

        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Each file is named crash plus the time formatted to the second, then .log.
        String crashFilePath =logDir+ "crash"+ sdf.format(new Date(current))+".log"; // 以当前时间创建log文件


        File crashFile = new File(crashFilePath);

        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(crashFile)));
            printWriter.println(sdf.format(new Date(current)));
            writeDeviceInfo(printWriter);
            printWriter.println();
            e.printStackTrace(printWriter);
            printWriter.close();
        } catch (Exception ex) {
            Log.e("CrashHandler", "dump crash info failed");
        }
    }

    /**
     * Writes the app version name and code, OS release and API level, manufacturer, model and CPU
     * ABIs, one labelled line each, to the given writer without closing it.
     */
    public final void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = appContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);

        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print("_");
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        // SUPPORTED_ABIS exists from API 21 and lists every ABI; older releases have only the
        // single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS));
        else
            pw.println(Build.CPU_ABI);

    }

    /**
     * 初始化，注册此CrashHandler
     */
    public void init(Context context) {
        // The existing default handler must be read before this one replaces it, or the getter
        // would return this instance. A second init in one process (a host that creates the app
        // again) keeps the handler saved first, so a crash is never passed back to this one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept rather than the caller's, so a crash after an activity
        // is gone still has a valid context.
        this.appContext =context.getApplicationContext();
        // Depends on the app's external cache directory; if that is null, the path begins with the
        // text null.
        logDir = this.appContext.getExternalCacheDir() + "/Android/data/citytag/Crash/log/";
        L.d("path=" + logDir);
    }


    /**
     * Sends only ex.toString(), not the stack trace, as a form field to /O/Err, together with the
     * device model, time, version name and a fresh id.
     */
    public final void reportCrash(String strErr){

        try {

            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("phonetype",  Build.MODEL);

            paramsMap.put("errmsg",  strErr );
            paramsMap.put("time",TimeUtils.currentDateTime());
            paramsMap.put("type", "1");
            paramsMap.put("cver", AppInfoUtils.getVersionName(appContext) );
            paramsMap.put("sver", "1.0");
            // A random UUID with its hyphens removed, which gives 32 hexadecimal characters, new
            // for each report.
            paramsMap.put("guid", String.valueOf(UUID.randomUUID()).replace("-",""));
            // The response is ignored: all three callbacks are empty.
            Presenter.getInstance(appContext).postFrom("/O/Err"  , paramsMap, SuccessBean.class, new IView<SuccessBean>() {
                @Override
                public void onSuccess(SuccessBean res) {

                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onFail(String error) {

                }
            });


            } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

}
