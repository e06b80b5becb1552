/*
 * Serves as a lazily created singleton behind several game-facing helpers: opening a group-join
 * link, reading fields from a cached JSON config, saving an image file into the device gallery,
 * probing which optional modules are loadable, passing role-info calls to a presenter, and
 * fetching a customer-service URL. Every config lookup reads the same preference entry
 * "syverio_config_key" and parses it again on each call, so any parse failure yields an empty
 * result. Both network calls build name-value pairs, append a "sign" computed over the pairs
 * gathered so far, and post them as JSON to paths under XGInfo.getXGAuthUrl(), handling the reply
 * in a callback. Failures are caught and logged rather than thrown, except in copy and
 * getOperationToolInfo.
 */
package com.syverio.client.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.RUtils;
import com.syverio.client.api.utils.ToastUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.presenter.RecordRoleInfoPresenter;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XGCoreEntry {
    public static final String SYVERIO_CORE_VERSION = "1.0.4";

    /**
     * Yields 14 digits with no separators in yyyyMMddHHmmss order; Locale.US keeps the digits
     * ASCII whatever the device locale. Both signed requests use it for their "ts" parameter.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Only one presenter exists per singleton, so every recordRoleInfo and
     * getRoleNamesSortByWeight call goes through the same object and whatever state it keeps.
     */
    private final RecordRoleInfoPresenter recordRoleInfoPresenter = new RecordRoleInfoPresenter();

    /**
     * volatile makes a thread that reads a non-null value outside the lock also see a fully
     * constructed object.
     */
    private static volatile XGCoreEntry instance;

    /**
     * Double-checked locking: the outer null check skips synchronizing once the instance exists,
     * and the inner check stops two threads that both saw null from each creating one.
     */
    public static XGCoreEntry getInstance() {
        if (instance == null) {
            synchronized (XGCoreEntry.class) {
                if (instance == null) {
                    instance = new XGCoreEntry();
                }
            }
        }
        return instance;
    }

    /**
     * 加群
     */
    public boolean joinQQGroup(Activity activity, String customParams) {
        XGLog.d("XGCoreEntry joinQQGroup customParams : " + customParams);
        // 从游戏传入的参数
        String qqKeyFromParams = getQQKeyFromParams(customParams);
        if (TextUtils.isEmpty(qqKeyFromParams)) {
            return doJoinQQGroup(activity, getQQKeyFromConfig(activity), customParams);
        }

        return doJoinQQGroup(activity, qqKeyFromParams, customParams);
    }

    private boolean doJoinQQGroup(Activity activity, String qqKey, String customParams) {
        // When both sources are empty the call stops here with false: no intent is fired and no
        // report is sent.
        if (TextUtils.isEmpty(qqKey)) {
            XGLog.i("qq key is empty");
            return false;
        }

        // 拉起qq
        Intent intent = new Intent();
        // The key is appended as-is to the end of a fixed deep-link URI with no encoding, so it
        // must already be safe to place in a URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqKey));
        try {
            // When no app handles the scheme, startActivity throws and the catch turns that into a
            // toast and false. The report is sent only after a successful launch, which says
            // nothing about whether the user actually joined.
            activity.startActivity(intent);
            reportJoinQQGroup(activity, customParams);
            return true;
        } catch (Exception e) {
            ToastUtil.showNormalToast(activity, "未安装手机QQ或安装的版本不支持");
            return false;
        }
    }

    public String getAppDownloadUrl(Activity activity) {
        XGLog.i("XGCoreEntry start getAppDownloadUrl");
        // Returns "" when the config is missing or is not JSON; optString also gives "" when
        // "appDownLoadUrl" is absent.
        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if (TextUtils.isEmpty(config)) {
            return "";
        }

        XGLog.d("getAppDownloadUrl config = " + config);
        try {
            return new JSONObject(config).optString("appDownLoadUrl");
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * 加群上报
     */
    private void reportJoinQQGroup(Activity activity, String customParams) {
        try {
            // The group id follows the same priority as the key: "group" from customParams first,
            // then qqGroup.group from the config. It may still end up "" and is sent anyway.
            String qqGroupId = getQQGroupIdFromParams(customParams);
            if (TextUtils.isEmpty(qqGroupId)) {
                qqGroupId = getQQGroupIdFromConfig(activity);
            }
            XGLog.i("qq group id is:" + qqGroupId);

            XGLog.i(" start reportJoinQQGroup");
            LinkedList<NameValuePair> nvps = new LinkedList<>();
            XGHelpUtils.addParam(nvps, "xgAppId", XGInfo.getXGAppId());
            XGHelpUtils.addParam(nvps, "channelId", XGInfo.getChannelId());
            XGHelpUtils.addParam(nvps, "planId", XGInfo.getXGPlanId());
            XGHelpUtils.addParam(nvps, "ts", SIMPLE_DATE_FORMAT.format(new Date()));
            XGHelpUtils.addParam(nvps, "groupId", qqGroupId);
            XGHelpUtils.addParam(nvps, "deviceId", XGInfo.getXGDeviceId());
            XGHelpUtils.addParam(nvps, "uid", AuthService.getUid());
            // The sign is computed over the seven pairs above and added last, so any pair added
            // after this line would not be covered by it.
            XGHelpUtils.addParam(nvps, "sign", XGHelpUtils.getSign(nvps));

            String url = XGInfo.getXGAuthUrl() + "/qq/group/join";
            // The callback only logs, so the outcome of the report never changes what joinQQGroup
            // returns.
            HttpUtils.executeHttpPost(url, HttpHelpUtils.params2Json(nvps), true, new IHttpExecuteCallback() {
                @Override
                public void callback(int resultCode, String resultData) {
                    XGLog.i("reportJoinQQGroup result. code = " + resultCode + " data = " + resultData);
                }
            });
            XGLog.i("reportJoinQQGroup url = " + url);
        } catch (Throwable throwable) {
            // Any failure while building or sending the report is swallowed, so it cannot turn the
            // successful launch into an exception.
            throwable.printStackTrace();
        }
    }

    private String getQQKeyFromParams(String customParams) {
        XGLog.i("getQQKeyFromParams params : " + customParams);
        try {
            // getString throws for null or non-JSON input and for a missing "key"; the catch maps
            // each of these to "".
            return new JSONObject(customParams).getString("key");
        } catch (Throwable ignored) {
        }

        return "";
    }

    private String getQQGroupIdFromParams(String customParams) {
        XGLog.i("getQQGroupIdFromParams params : " + customParams);
        try {
            return new JSONObject(customParams).getString("group");
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Reads qqGroup.key from the config cached under "syverio_config_key". A missing level at any
     * point yields "".
     */
    private String getQQKeyFromConfig(Activity activity) {
        XGLog.i("getQQKeyFromConfig");
        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if (TextUtils.isEmpty(config)) {
            return "";
        }

        try {
            XGLog.d("getQQKey config = " + config);
            return new JSONObject(config).getJSONObject("qqGroup").getString("key");
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Walks the same path as getQQKeyFromConfig but reads qqGroup.group, and returns "" under the
     * same conditions.
     */
    private String getQQGroupIdFromConfig(Activity activity) {
        XGLog.i("getQQGroupIdFromConfig");
        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if (TextUtils.isEmpty(config)) {
            return "";
        }

        try {
            XGLog.d("getQQKey config = " + config);
            return new JSONObject(config).getJSONObject("qqGroup").getString("group");
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * NewApi is suppressed because checkSelfPermission and RELATIVE_PATH are reached only behind
     * the runtime SDK checks below.
     */
    @SuppressLint("NewApi")
    public void savePictureToAlbum(Activity activity, String picturePath) {
        XGLog.i("call XGCoreEntry.savePictureToAlbum(). picturePath = " + picturePath);
        try {
            // The name is the current epoch milliseconds plus ".jpg", for example
            // 1234567890123.jpg. The MIME type is always image/jpeg, whatever the source file's
            // format.
            String pictureName = System.currentTimeMillis() + ".jpg";
            // Q and later write through MediaStore into DCIM/seasun with no permission check.
            // Older releases write the file directly and, from M on, need WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A null picturePath throws here, and the outer catch shows the failure toast.
                File file = new File(picturePath.trim());
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.TITLE, pictureName);
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, pictureName);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                cv.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator
                        + "seasun");

                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    ContentResolver resolver = activity.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    // copy closes both the file stream and the MediaStore stream; the try closes
                    // the file stream when the MediaStore stream can't be opened.
                    copy(in, resolver.openOutputStream(uri));
                }

                ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_success"));
                XGLog.i("call XGCoreEntry.savePictureToAlbum() success above Build.VERSION_CODES.Q.");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission the method returns early with a permission toast. It
                    // never requests the permission, so the caller must obtain it first.
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        XGLog.i("savePictureToAlbum failed for permission.");
                        ToastUtil.showToast(activity,
                                RUtils.getString(activity, "syverio_core_save_picture_to_album_fail_for_permission"));
                        return;
                    }
                }

                // 获取需要保存的图片路径
                String albumPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator + "seasun";
                File file = new File(albumPath, pictureName);
                File dirFile = new File(albumPath);
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileOutputStream below throws and the outer catch reports failure.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // Only the input sits in the try-with-resources; copy closes out in its finally
                // block.
                try (FileInputStream in = new FileInputStream(picturePath)) {
                    FileOutputStream out = new FileOutputStream(file);
                    copy(in, out);
                }

                // Registers the written file by its absolute DATA path, then broadcasts a scan for
                // the returned uri so the gallery lists the picture.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_success"));
                XGLog.i("call XGCoreEntry.savePictureToAlbum() success below Build.VERSION_CODES.Q.");
            }
        } catch (Throwable e) {
            e.printStackTrace();

            ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_fail"));
            XGLog.i("call XGCoreEntry.savePictureToAlbum() failed. msg = " + e.getMessage());
        }
    }

    /**
     * 拷贝两个流
     */
    public static void copy(InputStream ins, OutputStream out) throws IOException {
        // Uses a 16 KiB buffer. Read and write IOExceptions reach the caller, while errors from
        // closing are only printed.
        try {
            byte[] b = new byte[16 * 1024];
            int len;
            // A null out means nothing is read, but the input is still closed in the finally
            // block.
            if (out != null) {
                while ((len = ins.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                out.flush();
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回运营工具的信息
     */
    public String getOperationToolInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        try {
            Class.forName("com.syverio.android.scan.activity.ScanRequestActivity");
            jsonObject.put("qrcode", true);
        } catch (ClassNotFoundException e) {
            jsonObject.put("qrcode", false);
        }

        try {
            Class.forName("com.syverio.xgshare.client.XGShareFactory");
            jsonObject.put("share", true);
        } catch (ClassNotFoundException e) {
            jsonObject.put("share", false);
        }

        try {
            Class.forName("com.syverio.message.impl.MessageApplicationHandler");
            jsonObject.put("TPNS", true);
        } catch (ClassNotFoundException e) {
            jsonObject.put("TPNS", false);
        }

        try {
            Class.forName("com.syverio.firebase.analytics.XGFirebaseAnalytics");
            jsonObject.put("firebase", true);
        } catch (ClassNotFoundException e) {
            jsonObject.put("firebase", false);
        }

        try {
            Class.forName("com.syverio.adjust.XGAdjust");
            jsonObject.put("adjust", true);
        } catch (ClassNotFoundException e) {
            jsonObject.put("adjust", false);
        }
        return jsonObject.toString();
    }

    /**
     * 记录用户当前角色信息
     */
    public void recordRoleInfo(Activity activity, RoleInfo roleInfo, String eventName, String customParams) {
        // Passes all arguments straight to the presenter; any result comes from it.
        recordRoleInfoPresenter.recordRoleInfo(activity, roleInfo, eventName, customParams);
    }

    /**
     * 获取按权重排序的角色名
     */
    public void getRoleNamesSortByWeight(Activity activity, String rankingKeys) {
        // Returns nothing itself, so any sorted names must reach the caller through the presenter.
        recordRoleInfoPresenter.getRoleNamesSortByWeight(activity, rankingKeys);
    }

    //打开客服链接
    public void openCustomerServiceConversation(String customParams) {
        // The role fields are added only when a current role exists, so the sign covers either 6
        // or 13 pairs.
        try {
            LinkedList<NameValuePair> nvps = new LinkedList<>();
            XGHelpUtils.addParam(nvps, "xgAppId", XGInfo.getXGAppId());
            XGHelpUtils.addParam(nvps, "channelId", XGInfo.getChannelId());
            XGHelpUtils.addParam(nvps, "planId", XGInfo.getXGPlanId());
            XGHelpUtils.addParam(nvps, "ts", SIMPLE_DATE_FORMAT.format(new Date()));
            XGHelpUtils.addParam(nvps, "deviceId", XGInfo.getXGDeviceId());
            XGHelpUtils.addParam(nvps, "authInfo", XGInfo.getAuthInfo());
            RoleInfo roleInfo = SYVERIO.getInstance().getCurrentRoleInfo();
            //roleInfo可能为null
            if (roleInfo != null) {
                XGHelpUtils.addParam(nvps, "uid", roleInfo.getUid());
                XGHelpUtils.addParam(nvps, "roleId", roleInfo.getRoleId());
                XGHelpUtils.addParam(nvps, "roleName", roleInfo.getRoleName());
                XGHelpUtils.addParam(nvps, "serverId", roleInfo.getServerId());
                XGHelpUtils.addParam(nvps, "serverName", roleInfo.getServerName());
                XGHelpUtils.addParam(nvps, "zoneId", roleInfo.getZoneId());
                XGHelpUtils.addParam(nvps, "zoneName", roleInfo.getZoneName());
            }

            XGHelpUtils.addParam(nvps, "sign", XGHelpUtils.getSign(nvps));

            //{{url}}/openCustomerServiceUrl/{{appId}}
            final String url = String.format("%s/openCustomerServiceUrl/%s", XGInfo.getXGAuthUrl(), XGInfo.getXGAppId());
            XGLog.i("Begin to XGCoreEntry.openCustomerServiceConversation, url = " + url);
            // Status "0" marks the start; the matching result trace uses "0" for success and "1"
            // for failure.
            XGMonitor.getInstance().xgTrace("xgFetchCustomerServiceUrlBegin", "0", "");

            HttpUtils.executeHttpPost(url,
                    HttpHelpUtils.params2Json(nvps),
                    true,
                    (resultCode, resultData) -> {
                        XGLog.i("XGCoreEntry.openCustomerServiceConversation result. code = " + resultCode + " data = " + resultData);
                        // Only HTTP 200 bodies are parsed. Any other code shows a network-error
                        // toast and traces status "1" together with that HTTP code.
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            handleOpenCustomerServiceConversation(resultData);
                        } else {
                            ToastUtil.showToast(SYVERIO.getInstance().getGameActivity(), "网络异常");
                            XGMonitor.getInstance().xgTrace("xgFetchCustomerServiceUrlResult", "1",
                                    String.format(Locale.getDefault(), "code = %d msg = %s", resultCode, "网络异常"));
                        }
                    });
        } catch (Throwable e) {
            XGLog.e("Fail to XGCoreEntry.openCustomerServiceConversation", e);
        }
    }

    private void handleOpenCustomerServiceConversation(String resultData) {
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            JSONObject data = jsonObject.optJSONObject("data");

            // The code is read as a string and then parsed, so a numeric 1 becomes "1". A missing
            // "code" gives "", parseInt throws, and the catch below only logs, with no toast or
            // trace. For example {"code":0,"data":{"customerServiceUrl":"u"}} opens u, while
            // {"code":1,"msg":"m"} toasts m.
            int code = Integer.parseInt(jsonObject.optString("code"));
            if (code != 0 || data == null) {
                String msg = jsonObject.optString("msg");
                ToastUtil.showToast(SYVERIO.getInstance().getGameActivity(), msg);
                XGMonitor.getInstance().xgTrace("xgFetchCustomerServiceUrlResult", "1",
                        String.format(Locale.getDefault(), "code = %d msg = %s", code, msg));
            } else {
                String customerServiceUrl = data.optString("customerServiceUrl");
                // A success reply with an empty URL does nothing at all: no page opens, and there
                // is no toast and no result trace.
                if (!TextUtils.isEmpty(customerServiceUrl)) {
                    XGCommonWebActivity.startActivity(SYVERIO.getInstance().getGameActivity(), customerServiceUrl);
                    XGMonitor.getInstance().xgTrace("xgFetchCustomerServiceUrlResult", "0", "success");
                }
            }
        } catch (Throwable e) {
            XGLog.e("Fail to XGCoreEntry.handleOpenCustomerServiceConversation", e);
        }
    }
}
