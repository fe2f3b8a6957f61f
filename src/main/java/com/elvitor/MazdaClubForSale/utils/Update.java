/*
 * Checks a server for a newer app version and, if one is found, downloads and installs it. The
 * constructor posts the installed versionName to the version endpoint, and the response fills
 * serverVersion, description, isMustUpdate and apkDownLoad. A differing version sends
 * UPDATA_CLIENT to handler, which shows the upgrade dialog. Confirming starts a background thread
 * that streams the APK to external storage under a progress dialog, then opens the system
 * installer once the file's package name and signing certificates match the installed app.
 * Failures come back through handler as message codes that show toasts.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class Update {
    /**
     * Message codes for handler: UPDATA_CLIENT shows the upgrade dialog, GET_UNDATAINFO_ERROR
     * shows the check-failure toast and DOWN_ERROR shows the download-failure toast.
     */
    private final int UPDATA_CLIENT = 0;
    private final int GET_UNDATAINFO_ERROR = 1;
    private final int DOWN_ERROR = 2;
    /**
     * Filled from the response's "compel" field. Only exactly 1 makes the dialog compulsory; any
     * other value, including the default 0, allows cancelling.
     */
    private int isMustUpdate = 0;
    public static final String TAG = "CHECK_UPDATE";

    /**
     * These start empty and keep their earlier values when parsing stops at a missing key, so an
     * empty serverVersion means no usable version was read.
     */
    private String serverVersion = "";
    private String description = "";
    private String apkDownLoad = "";

    private Context context;

    /**
     * Starts the network check at once, so constructing an Update runs the whole flow. handler is
     * a field initializer and already exists when checkUpdate runs.
     */
    public Update(Context context) {
        this.context = context;
        checkUpdate();
    }

    /**
     * getPackageInfo's checked NameNotFoundException passes to the caller, and checkUpdate's catch
     * turns it into GET_UNDATAINFO_ERROR.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Streams the file at path into mazdasale.apk in the external storage root, overwriting any
     * earlier download. Returns null without connecting when external storage is not mounted. The
     * dialog's maximum is the reported content length and its progress is the running byte total,
     * so with full 1024-byte reads a 3000-byte file shows 1024, 2048, then 3000.
     */
    public static File getFileFromServer(String path, ProgressDialog pd)
            throws Exception {
        // 如果相等的话表示sdcard存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path); // path是文件下载路径
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000); // 获取连接时间5秒
            // getContentLength()为目标资源的长度
            pd.setMax(conn.getContentLength());
            // 获得输入流
            InputStream is = conn.getInputStream();
            // 获得输出流
            File file = new File(Environment.getExternalStorageDirectory(), "mazdasale.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // total为读取到的数据长度
            int total = 0;
            // The finally closes the file and both streams even when a read or write throws; the
            // exception still reaches the caller.
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // 更新当前下载的进度
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        } else {
            return null;
        }
    }

    /*
     * 从服务器中获取APK版本信息，并判断是否更新
     */
    private void checkUpdate() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // An empty versionName stops the check with a toast before any request is sent.
            if (TextUtils.isEmpty(getVersionName())) {
                ToastUtil.showToast(context, "暂时无法获取版本号！");
            } else {
                map.put("type", "2");
                map.put("versionCode", getVersionName());
                map.put("device", "1");
                CircleDialog.getInstance().showDialog(context, context.getResources().getString(R.string.loading), true);
                VolleyHelper.post(TAG, "http://203.0.113.10/app/appVersion", map, new VolleyListener(context) {
                    @Override
                    public void success(JSONObject result) {
                        CircleDialog.getInstance().dismiss();
                        if (result != null) {
                            if (AnalyzeJson.isSuccess(result)) {
                                try {
                                    // Only the first element of the response's data array is read.
                                    // A missing key throws, is logged, and leaves the later fields
                                    // at their earlier values.
                                    JSONObject jb = AnalyzeJson.getData(result).getJSONObject(0);
                                    serverVersion = jb.getString("version");
                                    description = jb.getString("log");
                                    isMustUpdate = jb.getInt("compel");
                                    apkDownLoad = jb.getString("downloadURL");
                                    Log.i("dev_update", serverVersion + description);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // There are three outcomes. Equal versions toast the server
                                    // message. A non-empty, different version posts UPDATA_CLIENT;
                                    // for example, server "2.1" against installed "2.0". An empty
                                    // serverVersion matches neither branch and is toasted by the
                                    // check below.
                                    if (serverVersion.equals(getVersionName())) {
                                        //版本号相同无需升级
                                        Log.i("dev_update", "版本号相同无需升级");
                                        ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
                                    } else if (serverVersion != null && !serverVersion.equals("") && !serverVersion.equals(getVersionName())) {
                                        Log.i("dev_update", "版本号不同 ,提示用户升级 ");
                                        Message msg = new Message();
                                        msg.what = UPDATA_CLIENT;
                                        handler.sendMessage(msg);
                                    }
                                    if (serverVersion == null || serverVersion.equals("")) {
                                        ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
                                    }
                                } catch (Exception e) {
                                    Message msg = new Message();
                                    msg.what = GET_UNDATAINFO_ERROR;
                                    handler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            } else {
                                ClspAlert.getInstance().show(context, "检查更新失败！");
                            }
                        } else {
                            ClspAlert.getInstance().show(context, "检查更新失败！");
                        }

                    }

                    @Override
                    public void error(String error) {
                        CircleDialog.getInstance().dismiss();
                        ClspAlert.getInstance().show(context, "检查更新失败！");
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            // A missing loading-string resource is only logged, and nothing is shown to the user.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as one from getVersionName, is reported as a failed update
            // check.
            Message msg = new Message();
            msg.what = GET_UNDATAINFO_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /*
     * 更新程序的提示
     */
    protected void showUpdataDialog() {
        // Shows description as the message. Both branches start the download from the positive
        // button; they differ only in the cancel button and in whether back can dismiss the
        // dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        builer.setTitle("版本升级");
        builer.setMessage(description);
        if (isMustUpdate == 1) {
            builer.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("dev_update", "下载apk,更新");
                            downLoadApk();
                        }
                    });
            // No cancel button, and back does not close it either: the update is compulsory.
            builer.setCancelable(false);
            AlertDialog dialog = builer.create();
            dialog.show();
        } else {
            //设置对话框的按钮
            builer.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("dev_update", "下载apk,更新");
                            downLoadApk();
                        }
                    });
            builer.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builer.create();
            dialog.show();
        }

    }

    /**
     * 下载apk
     */
    protected void downLoadApk() {
        // Refuses to start when external storage is not mounted. Otherwise it downloads on a new
        // thread, so the network reads stay off the calling thread.
        final ProgressDialog pd; //进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        //获取外部存储设备, 是否是挂在上
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "未找到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        pd.show();
        new Thread() {
            public void run() {
                try {
                    // getFileFromServer returns null if storage became unmounted in the meantime.
                    // isSignedLikeThisApp treats null as a mismatch, so that case also ends in
                    // DOWN_ERROR.
                    File file = getFileFromServer(apkDownLoad, pd);
                    // Waits three seconds after the download, with the progress dialog still
                    // showing, before checking and installing.
                    sleep(3000);
                    if (!isSignedLikeThisApp(file)) {
                        if (file != null) {
                            file.delete();
                        }
                        // After the file is deleted, the throw sends a rejected package through
                        // the same catch as a failed download: the dialog is dismissed and
                        // DOWN_ERROR is posted.
                        throw new IllegalStateException("downloaded package signature does not match");
                    }
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns true only when the file parses as a package with at least one signature, declares
     * this app's package name, and has a set of signing certificates equal to the installed app's
     * set. Set comparison ignores order and duplicates, so archive {A} matches installed {A} while
     * archive {A, B} does not.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The file Uri with the APK MIME type hands the file to the activity that handles package
        // installs.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * Update. The download thread uses it to get its toast back onto that thread. Unknown codes
     * are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    //对话框通知用户升级程序
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Returns the body at urlString decoded as GB2312, with line breaks dropped by readLine. Any
     * failure prints the exception and returns an empty string.
     */
    private String getUpdate(String urlString) {
        URL url;
        HttpURLConnection conn;
        InputStream is;
        String content = "";
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            is = conn.getInputStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(is, "GB2312"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = bin.readLine()) != null) {
                sb.append(line);
            }
            content = sb.toString();
        } catch (Exception e) {
            System.out.println("update_Exception:" + e);
        }
        return content;
    }
}
