/*
 * Decides from a Version record whether the installed app is behind, shows an update dialog,
 * downloads the apk through the system DownloadManager and offers to install it once the download
 * succeeds. A caller sets the Version, through a constructor or setVersion, and calls
 * showRemindDialog; its confirm button leads to showDownloadDialog, which reuses a download id
 * stored in DaoSharedPreferences and calls downloadForSys to enqueue a request after a storage
 * permission prompt. A ContentObserver on the downloads provider reruns queryDownloadStatus on
 * each change, which feeds progress to the dialog and the optional UpdateListener and unregisters
 * itself on success or failure. When minVersion is above the installed code the update is forced:
 * the dialog cannot be dismissed, and cancelling or finishing exits the app.
 */
package com.cydavio.park.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.library.activity.BaseUtils;
import com.cydavio.library.utils.DialogUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.HorizontalProgressBar;
import com.cydavio.park.R;
import com.cydavio.park.app.App;
import com.cydavio.park.db.DaoSharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissonItem;

/**
 * Checks for a newer app version and downloads the apk of the update url
 * with the system DownloadManager.<br/>
 * Needs in AndroidManifest:
 * <p>
 * <uses-permission android:name="android.permission.INTERNET"></uses-permission>
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
 */
public class OnlyouUpdateManager<V extends OnlyouUpdateManager.Version> {

    /**
     * Optional callback told of a missing Version, of download progress and of download failure;
     * set through listener.
     */
    private UpdateListener checkVisonlistener;

    /**
     * Static, so shared by every instance: set when a download is enqueued or an earlier one is
     * found active, and cleared on success, on failure and when the permission prompt is refused.
     */
    public static boolean isDownloading = false;
    /**
     * Static guard so queryDownloadStatus opens a new install dialog only while none is open;
     * either button of that dialog clears it.
     */
    private static boolean isDialogExist = false;

    /**
     * Cache for the static getVersionCode; 0 means not yet read, so a failed lookup is retried on
     * the next call.
     */
    private static int mCurrVersionCode = 0;
    private String mVersionName;
    private Context mContext;
    private String mApkName = null;
    private Version mVersion;
    private Drawable mIconDrawable;
    private Dialog mVersionDialog;
    /**
     * 0 means no download is known to this instance; showDownloadDialog loads the stored id into
     * it and the permission callback replaces it with a newly enqueued one.
     */
    private long mDownloadId = 0;
    private DownloadManager mDownloadManager;
    private int mVersionCode = 0;

    /**
     * Stays empty if the package lookup fails, and the apk file name then becomes just ".apk".
     */
    private String mAppName = "";

    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private HorizontalProgressBar mUpdateProgressBar;

    /**
     * Name of the public downloads directory, passed to setDestinationInExternalPublicDir; the apk
     * is written there as mApkName.
     */
    private static final String mSavePath = android.os.Environment.DIRECTORY_DOWNLOADS;
    /**
     * Created once by registerReceiver and reused, so unregisterReceiver removes the same instance
     * that was registered.
     */
    private ContentObserver downloadObserver;

    /**
     * use for fetching Version information or download apk.
     *
     * @param context
     */
    public OnlyouUpdateManager(Context context) {
        // Leaves mVersion null, so checkNeedUpdate returns false and reports a null failure to the
        // listener until setVersion is called.
        this(context, null);
    }

    /**
     * use with the given version information.
     *
     * @param version
     */
    public OnlyouUpdateManager(Context context, V version) {
        mContext = context;
        mVersion = version;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
            // The installed version code checkNeedUpdate, checkMinVersion and ignoreVersion use (the
            // install dialog checks DaoSharedPreferences' version code); on NameNotFoundException it stays 0.
            mVersionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
            mVersionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
            mAppName = pm.getApplicationLabel(appInfo).toString();
            mIconDrawable = appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
        }
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Built from the app label, so every download of this app targets the same file name in
        // the downloads directory.
        mApkName = mAppName + ".apk";
    }

    public void setVersion(V version) {
        mVersion = version;
    }

    /**
     * Builds a fresh Version from raw values, replacing any Version passed earlier.
     */
    public void setVersion(int lastVersion, String lastVersionName, int minVersion, String updateUrl, String updateContext) {
        mVersion = new Version();
        mVersion.lastVersion = lastVersion;
        mVersion.lastVersionName = lastVersionName;
        mVersion.minVersion = minVersion;
        mVersion.updateUrl = updateUrl;
        mVersion.updateContext = updateContext;
    }

    /**
     * Reads the installed version code once and caches it statically, so it works without an
     * instance.
     */
    public static final int getVersionCode(Context context) {
        if (mCurrVersionCode == 0) {
            try {
                mCurrVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error(OnlyouUpdateManager.class, e.getMessage());
            }
        }
        return mCurrVersionCode;
    }

    /**
     * check need update
     */
    public void showRemindDialog(boolean isShowNoVersionDialog) {
        // 检查软件版本
        if (!checkNeedUpdate()) {
            if (isShowNoVersionDialog) {
                showNoNewestDialog();
            }
            return;
        }

        // Builds the dialog views on first use; the setText calls below rely on the fields it
        // assigns.
        getVersionDialog();
        Resources resources = mContext.getResources();
        mTitleTv.setText(resources.getString(R.string.update_title));
        if (TextUtils.isEmpty(mVersion.updateContext)) {
            mContentTv.setText(mContext.getResources().getString(R.string.update_content, mAppName));
        } else {
            mContentTv.setText(mVersion.updateContext);
        }
        // A forced update relabels cancel as exit and stops back presses and outside taps from
        // closing the dialog.
        if (checkMinVersion()) { //低于最小版本，强制更新
            mCancelBtn.setText(mContext.getString(R.string.update_exit));
            mVersionDialog.setCanceledOnTouchOutside(false);
            mVersionDialog.setCancelable(false);
        } else {
            mVersionDialog.setCanceledOnTouchOutside(true);
        }
        // 更新取消
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also removes any download this instance knows about, then exits the
                // app when the update is forced.
                getVersionDialog().dismiss();
                // 取消下载
                if (mDownloadId != 0) {
                    mDownloadManager.remove(mDownloadId);
                }
                if (checkMinVersion()) {
                    BaseUtils.requestExit(mContext);
                }
            }
        });
        // 开始更新
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });
        // Sends a back-press cancel through the same cancel logic, so a known download is removed
        // there too.
        getVersionDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCancelBtn.performClick();
            }
        });
        getVersionDialog().show();
    }


    /**
     * update dialog
     *
     * @return
     */
    private Dialog getVersionDialog() {
        if (mVersionDialog == null) {
            // The cast means mContext must be an Activity; the views are kept in fields so later
            // calls reuse one dialog.
            View vForUpdate = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.dialog_version_update, null);
            mTitleTv = (TextView) vForUpdate.findViewById(R.id.title_tv);
            mContentTv = (TextView) vForUpdate.findViewById(R.id.content_tv);
            mUpdateProgressBar = (HorizontalProgressBar) vForUpdate.findViewById(R.id.update_pb);
            // The progress bar stays hidden until showDownloadDialog reveals it.
            mUpdateProgressBar.setVisibility(View.INVISIBLE);
            mCancelBtn = (TextView) vForUpdate.findViewById(R.id.cancel_btn);
            mConfirmBtn = (TextView) vForUpdate.findViewById(R.id.confirm_btn);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mVersionDialog = DialogUtil.createCustomDialog(mContext, vForUpdate);
        }
        return mVersionDialog;
    }


    /**
     * show the dialog tell the app is the newest version.
     */
    private void showNoNewestDialog() {
        // The shared dialog is shown before its texts are set; both buttons here only dismiss it,
        // since no download is offered.
        getVersionDialog().show();
        mTitleTv.setText(mContext.getResources().getString(R.string.update_not_newest));
        mContentTv.setText(mContext.getResources().getString(R.string.update_not_need_warn,
                mAppName, mVersionName));
        mConfirmBtn.setText(mContext.getResources().getString(R.string.yes));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionDialog.dismiss();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDownloading = false;
                mVersionDialog.dismiss();
            }
        });

    }

    /**
     * check whether need to download:
     * true if the latest version is newer than the installed one and not ignored.
     *
     * @return
     */
    public boolean checkNeedUpdate() {
        // A missing Version counts as no update and is reported to the listener with a null
        // message.
        if (mVersion == null) {
            if (checkVisonlistener != null) {
                checkVisonlistener.onFail(null);
            }
            return false;
        }

        // Example: installed code 5 and lastVersion 6 with ignored code 6 gives false; with
        // ignored code 5 it gives true.
        if (mVersion.lastVersion <= mVersionCode) {
            return false;
        } else if (new DbConfig(mContext).getVersionIgnoreCode() >= mVersion.lastVersion) {
            // ignore this version
            return false;
        }
        return true;
    }

    /**
     * dialog show for confirm download or not.
     */
    public void showDownloadDialog() {
        // Re-checks so a direct call with no pending update does nothing; showRemindDialog(false)
        // then resets the shared dialog's texts and listeners before the download-specific changes
        // below.
        if (!checkNeedUpdate()) {
            return;
        }
        showRemindDialog(false);
        mUpdateProgressBar.setVisibility(View.VISIBLE);
        if (checkMinVersion()) { //强制更新，屏蔽后台下载
            mConfirmBtn.setVisibility(View.GONE);
        } else {
            // The confirm button now only hides the dialog; the download and observer keep running
            // and keep calling queryDownloadStatus.
            mConfirmBtn.setText(mContext.getResources().getString(R.string.background_update));
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(mContext, R.string.background_wait);
                    mVersionDialog.dismiss();
                }
            });
        }
        // 如果不存在就下载apk文件，如果存在就直接判断是否要更新
        mDownloadId = DaoSharedPreferences.getInstance().getDownloadId();// 判断之前是否已开启下载
        // The query runs the full status handling, so a finished earlier download may already open
        // the install dialog here; any result other than FAILED or -1 then marks a download as
        // active so downloadForSys does not enqueue another.
        int status = queryDownloadStatus();//已下载
        if (status != DownloadManager.STATUS_FAILED && status != -1) {//已开启下载并且没有失败
            isDownloading = true;
        }
        downloadForSys();
    }

    /**
     * use system method for downloading the apk of the update url.
     */
    public void downloadForSys() {

        // When a download is already marked active, only its status is refreshed and no new
        // request is made.
        if (!isDownloading) {
            isDownloading = true;
            Uri downUri = Uri.parse(mVersion.updateUrl);
            DownloadManager.Request down = new DownloadManager.Request(downUri);
            // Both mobile and Wi-Fi networks are allowed, including roaming.
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            down.setAllowedOverRoaming(true);
            // 根据文件后缀名获取MIME类型
            String mimeString = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(mVersion.updateUrl));
            down.setMimeType(mimeString);
            down.setShowRunningNotification(true);

            down.setVisibleInDownloadsUi(true);
            // 将下载的文件放到本地指定目录
            down.setDestinationInExternalPublicDir(mSavePath, mApkName);
            // 设置title
            down.setTitle(mAppName);
            // 设置描述
            down.setDescription(mContext.getString(R.string.updated_form, mAppName));
            // Enqueueing waits for the storage permission prompt; the request built above is
            // captured by the callback.
            List<PermissonItem> permissonItems = new ArrayList<PermissonItem>();
            permissonItems.add(new PermissonItem("android.permission.WRITE_EXTERNAL_STORAGE", "读写权限", R.drawable.permission_ic_camera));
            HiPermission.create(mContext)
                    .title("提示")
                    .permissions(permissonItems)
                    .msg("应用需要获取读写权限以便存储信息")
                    .animStyle(R.style.PermissionAnimScale)
                    .style(R.style.PermissionDefaultBlueStyle)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                            // Closing the prompt clears the flag so a later call can try again; a
                            // denial below does the same.
                            isDownloading = false;
                        }

                        @Override
                        public void onFinish() {
                            // Runs only once HiPermission reports onFinish; the new id goes to
                            // DaoSharedPreferences and to this manager's status queries.
                            long id = mDownloadManager.enqueue(down);
                            mDownloadId = id;
                            DaoSharedPreferences.getInstance().setDownloadId(id);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            isDownloading = false;
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        } else {
            queryDownloadStatus();
        }
        // The observer is registered in both branches so status changes keep arriving.
        registerReceiver();
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public void registerReceiver() {
        if (downloadObserver == null) {
            // new Handler() binds to the calling thread's Looper, so onChange, and with it
            // queryDownloadStatus, runs on that thread.
            downloadObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    queryDownloadStatus();
                }
            };
        }
        // notifyForDescendants is true, so a change to any row under this uri triggers a status
        // query for mDownloadId.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
    }

    /**
     * update progress and show and install the apk after
     * download complished.
     */
    public int queryDownloadStatus() {
        // Returns the DownloadManager status for mDownloadId, or -1 when there is no row or the
        // status is not handled; the successful branch can also return -1.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mDownloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        LogUtil.info(getClass(), "STATUS_PAUSED");
                        return DownloadManager.STATUS_PAUSED;
                    case DownloadManager.STATUS_PENDING:
                        LogUtil.info(getClass(), "STATUS_PENDING");
                        return DownloadManager.STATUS_PENDING;
                    case DownloadManager.STATUS_RUNNING:
                        LogUtil.info(getClass(), "STATUS_RUNNING");
                        long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long currentBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Example: 3,000,000 of 12,000,000 bytes gives (int)(0.25 × 100) = 25.
                        int progress = (int) ((float) currentBytes / totalBytes * 100f);
                        // The bar is only updated while the dialog shows, but the listener gets
                        // progress even when the download runs in the background.
                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mUpdateProgressBar.setProgress(progress);
                        }
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(progress);
                        }
                        return DownloadManager.STATUS_RUNNING;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        LogUtil.info(getClass(), "STATUS_SUCCESSFUL");
                        // Cleared first so the flag no longer blocks a later download.
                        isDownloading = false;
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onProgress(100);
                        }
                        //文件下载完成
                        if (mVersionDialog != null && mVersionDialog.isShowing()) {
                            mVersionDialog.dismiss();
                        }
                        //下载文件的本地uri
                        final String installUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String filePath = "";
                        // On Android 7.0 and above the local uri is a file uri, so getPath yields
                        // the plain path; older versions read the filename column instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//Android7.0及以上从本地uri获取下载后的filePath
                            String filePathUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (filePathUri != null) {
                                Uri uri = Uri.parse(filePathUri);
                                filePath = uri.getPath();
                            }
                        } else {//Android6.0及以下获取下载后的filePath方式
                            filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                        // Starts as success and becomes -1 when the file is missing or the stored
                        // version check fails.
                        int result = DownloadManager.STATUS_SUCCESSFUL;
                        //当前版本大于或等于最新版本，显示安装弹框
                        if (DaoSharedPreferences.getInstance().getVersionCode() >= DaoSharedPreferences.getInstance().getVersion().lastVersion) {
                            // The dialog is built before the file check but shown only when the
                            // file exists and no other install dialog is open.
                            final Dialog d = DialogUtil.createDialog(mContext, mContext.getResources().getString(R.string.download_complete), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming clears the guard and installs from the
                                            // local uri's path, which installApk checks before
                                            // launching.
                                            isDialogExist = false;
                                            //点击确定安装
                                            installApk(Uri.parse(installUri).getPath());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //取消安装
                                            isDialogExist = false;
                                        }
                                    });
                            File saveFile = new File(filePath);
                            if (!saveFile.exists()) {
                                Log.e("file", "文件不存在---------------");
                                result = -1;
                            } else if (!isDialogExist) {
                                isDialogExist = true;
                                Log.e("file", "文件存在----------");
                                d.show();
                            }
                        } else {//当前版本小于最新版本
                            result = -1;
                        }

                        // Success stops observing; a forced update then requests exit whether or
                        // not the install dialog was shown.
                        unregisterReceiver();
                        if (checkMinVersion()) {
                            tryFinish();
                        }
                        return result;
                    case DownloadManager.STATUS_FAILED:
                        LogUtil.info(getClass(), "STATUS_FAILED");
                        // The failed entry is removed and the flag cleared, so the stored id finds
                        // no row next time and showDownloadDialog enqueues a new request.
                        mDownloadManager.remove(mDownloadId);
                        isDownloading = false;
                        unregisterReceiver();
                        if (checkMinVersion()) {
                            tryFinish();
                        }
                        // The failure text goes to the listener if one is set, otherwise to a
                        // toast.
                        if (checkVisonlistener != null) {
                            checkVisonlistener.onFail(mContext.getString(R.string.update_fail));
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                        return DownloadManager.STATUS_FAILED;
                    default:
                        return -1;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached when the query returns no cursor or no row for the id.
        return -1;
    }

    /**
     * Does nothing if no observer was ever created; the field is kept, so a later registerReceiver
     * reuses it.
     */
    public void unregisterReceiver() {
        if (downloadObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    /**
     * Only non-forced updates can be ignored; the stored code makes checkNeedUpdate return false
     * until a lastVersion above it is offered.
     */
    public void ignoreVersion() {
        if (mVersion.minVersion <= mVersionCode) {
            new DbConfig(mContext).setVersionIgnoreCode(mVersion.lastVersion);
        }
    }

    /**
     * True when the installed code is below minVersion, for example minVersion 4 with installed 3;
     * the forced-update branches rely on it, and it needs mVersion set.
     */
    public boolean checkMinVersion() {
        return mVersion.minVersion > mVersionCode;
    }

    /**
     * Dismiss the dialog and exit the app.
     */
    private void tryFinish() {
        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        }
        BaseUtils.requestExit(mContext);
    }

    /**
     * install apk
     *
     * @param filePath
     */
    private void installApk(String filePath) {
        // An apk whose package or signatures differ from the installed app is not opened; the
        // failure toast shows instead.
        if (!isSignedLikeInstalledApp(filePath)) {
            Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        mContext.startActivity(getInstallIntent(filePath));
    }

    /**
     * whether the apk has the package name and signatures of the installed app.
     *
     * @param filePath
     * @return
     */
    private boolean isSignedLikeInstalledApp(String filePath) {
        if (filePath == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        // Reads the package name and signatures from the apk file itself without installing it.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed, has no signatures or names a different package is
        // rejected.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both must list the same
            // signatures in the same order.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(getClass(), e.getMessage());
            return false;
        }
    }

    /**
     * 安装的intent
     *
     * @param filePath
     * @return
     */
    private Intent getInstallIntent(String filePath) {
        Intent installIntent = new Intent();
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addCategory("android.intent.category.DEFAULT");
        File file = new File(filePath);
        // A missing file leaves the intent without data.
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断 android 7.0
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android 7.0 a file uri cannot be passed to another app, so the apk is
                // exposed through this FileProvider authority, which must match the provider
                // declared in the manifest.
                Uri fileUri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "com.cydavio.park.fileProvider", file);
                installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }

        }
        return installIntent;
    }

    /**
     * ignore version of newest.
     */
    private class DbConfig {
        /**
         * Preferences file private to the app, kept apart from DaoSharedPreferences.
         */
        private static final String DB_NAME = "version_config";
        private static final String IGNORE_VERSION_CODE = "ignore_version_code"; //忽略的版本号
        private Context context;

        public DbConfig(Context context) {
            this.context = context;
        }

        public int getVersionIgnoreCode() {
            SharedPreferences preferences = getPreferences();
            // stored as float by setVersionIgnoreCode
            return (int) preferences.getFloat(IGNORE_VERSION_CODE, 0);
        }

        /**
         * Takes a float although callers pass an int version code; the getter casts it back to
         * int.
         */
        public void setVersionIgnoreCode(float code) {
            SharedPreferences sharedPreferences = getPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(IGNORE_VERSION_CODE, code);
            editor.apply();
        }

        private SharedPreferences getPreferences() {
            return context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        }
    }


    /**
     * Update description passed between components as a Parcelable; the field order in
     * writeToParcel must match the Parcel constructor.
     */
    public static class Version implements Parcelable {
        public int lastVersion;
        public int minVersion;
        public String updateUrl;
        public String lastVersionName;
        public String updateContext;

        public static void main(String[] args) {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor below must read fields in exactly this order.
            dest.writeInt(this.lastVersion);
            dest.writeInt(this.minVersion);
            dest.writeString(this.updateUrl);
            dest.writeString(this.lastVersionName);
            dest.writeString(this.updateContext);
        }

        public Version() {
        }

        protected Version(Parcel in) {
            this.lastVersion = in.readInt();
            this.minVersion = in.readInt();
            this.updateUrl = in.readString();
            this.lastVersionName = in.readString();
            this.updateContext = in.readString();
        }

        /**
         * Required by Parcelable so Android can rebuild Version objects and arrays from a Parcel.
         */
        public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel source) {
                return new Version(source);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void listener(UpdateListener checkVisonlistener) {
        this.checkVisonlistener = checkVisonlistener;
    }

    /**
     * onFail receives null when no Version was set and the localized failure text when the
     * download fails.
     */
    public interface UpdateListener {
        public void onFail(String fail);

        public void onProgress(int progress);
    }
}
