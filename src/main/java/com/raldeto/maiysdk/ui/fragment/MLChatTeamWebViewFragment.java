/*
 * Shows a team chat page in a WebView under a title bar whose colours follow an agent flag, with a
 * strip for the first team bulletin and buttons that push bulletin, settings and customer-service
 * fragments onto the main activity. initView finds the views and installs a keyboard layout
 * listener that resizes a spacer so content stays above the soft keyboard. It then applies WebView
 * settings in handleSetting and initWebView and loads chatUrl. A web page's file request is sent
 * out as an image pick intent and comes back through onActivityResult, which passes the chosen Uri
 * to the stored callback. onDestroy removes the layout listener and destroys the WebView.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.activity.MLMainActivity;
import com.raldeto.maiysdk.ui.imui.TeamBulletinFragment;
import com.raldeto.maiysdk.ui.imui.TeamSettingFragment;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.OnNoDoubleClickListener;
import com.raldeto.maiysdk.util.ResourceUtil;

public class MLChatTeamWebViewFragment extends BasesFragment {

    private static final String TAG = "MLChatTeamWebViewFragment";

    /**
     * Spacer view whose height the keyboard listener sets to the keyboard height, pushing the
     * content up; 0 when the keyboard is hidden.
     */
    TextView tv_jianpan;
    TextView tv_top;
    ImageView img_back;
    TextView title_text;
    TextView tv_bulletin;
    TextView tv_bottom;


    /**
     * Set once the user taps the top bulletin strip, so onPageFinished no longer shows the strip
     * again.
     */
    boolean topBulletinOpened=false;
    ImageView tv_setup;
    private WebView wv_view;
    TeamBulletinInfo teamBulletinInfo;
    //主Activity
    MLMainActivity mainActivity;
    String chatUrl;

    /**
     * Single-Uri and multi-Uri file chooser callbacks waiting for the picker result; each is
     * answered at most once and then cleared in onActivityResult.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Evaluates to 36865 and is matched against requestCode in onActivityResult to recognise the
     * image pick result.
     */
    private static final int CHOOSE_REQUEST_CODE = 36864 + 1;

    private ProgressBar parentPanel;
    /**
     * Kept so onDestroy can remove this exact listener from the activity's decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Stores the host activity, the chat page address and the team data that initView later uses
     * for the title, bulletin strip and fragment buttons.
     */
    public MLChatTeamWebViewFragment(MLMainActivity activity, String url, TeamBulletinInfo bulletinInfo) {
        mainActivity=activity;
        teamBulletinInfo=bulletinInfo;
        chatUrl=url;
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through ResourceUtil rather than through a
        // generated R id.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_chat_team_webview"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        tv_jianpan=rootView.findViewById(ResourceUtil.getId(mContext, "tv_jianpan"));
        final View decorView = getActivity().getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    // 之前获得的键盘高度
                    private int mPreviousKeyboardHeight = -1;

                    @Override
                    public void onGlobalLayout() {

                        // 获得当前显示区域
                        Rect r = new Rect();
                        // The visible frame excludes the area covered by the soft keyboard, so its
                        // bottom edge moves up when the keyboard opens.
                        decorView.getWindowVisibleDisplayFrame(r);
                        // 屏幕的高度
                        int screenHeight = decorView.getRootView().getHeight();

                        // 被键盘挡住的高度
                        int keypadHeight = screenHeight - r.bottom;

                        // The starting value of -1 makes the first layout pass always apply a
                        // height; later passes only change the spacer when the covered height
                        // actually differs, which avoids a relayout loop from setLayoutParams.
                        if (keypadHeight != mPreviousKeyboardHeight) {

                            ViewGroup.LayoutParams tvJianpanLayoutParams= tv_jianpan.getLayoutParams();
                            // 如果键盘弹出了
                            if (keypadHeight > screenHeight * 0.15) {
                                // 定义个view 让它紧挨在键盘的上方
                                Log.e(TAG, "onGlobalLayout: 弹出");
                                int mOrientation = getResources().getConfiguration().orientation;
                                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {

                                    // In portrait the spacer is 50 dp shorter than the keyboard,
                                    // so for the 800 px example on a screen where 50 dp is 150 px
                                    // it becomes 650 px; in landscape it takes the full keyboard
                                    // height.
                                    tvJianpanLayoutParams.height  = keypadHeight - DisplayUtil.dip2px(getActivity(),50);
                                } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                                    tvJianpanLayoutParams.height  = keypadHeight;
                                }

                            } else {
                                Log.e(TAG, "onGlobalLayout: 隐藏");

                                tvJianpanLayoutParams.height  = 0;
                            }

                            tv_jianpan.setLayoutParams(tvJianpanLayoutParams);
                            mPreviousKeyboardHeight = keypadHeight;

                        }
                    }
                });




        title_text=rootView.findViewById(ResourceUtil.getId(mContext, "title_text"));
        tv_bulletin=rootView.findViewById(ResourceUtil.getId(mContext, "tv_bulletin"));
        tv_bottom=rootView.findViewById(ResourceUtil.getId(mContext, "tv_bottom"));
        tv_setup=rootView.findViewById(ResourceUtil.getId(mContext, "tv_setup"));
        img_back=rootView.findViewById(ResourceUtil.getId(mContext, "img_back"));
        tv_top=rootView.findViewById(ResourceUtil.getId(mContext, "tv_top"));
        tv_jianpan=rootView.findViewById(ResourceUtil.getId(mContext, "tv_jianpan"));

        wv_view=rootView.findViewById(ResourceUtil.getId(mContext, "wv_view"));
        parentPanel = rootView.findViewById(ResourceUtil.getId(mContext, "parentPanel"));

        //设置团队名称
        title_text.setText(teamBulletinInfo.getTname());
        // Flag 0 selects yellow resources, 1 selects blue and any other value selects red, applied
        // to the title colour, the customer-service button image and the progress spinner.
        if (DataUtil.getAgentFlag(mContext) == 0) {
            title_text.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext,
                    "ml_mine_yellow")));
            tv_bottom.setBackground(mContext.getResources().getDrawable(ResourceUtil.getMipmapId(mContext,
                    "imkefu")));
            parentPanel.setIndeterminateDrawable(mContext.getResources().getDrawable(ResourceUtil
                    .getDrawableId(mContext, "ml_loading_yellow")));
        } else if(1==DataUtil.getAgentFlag(mContext)){
            title_text.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext,
                    "ml_mine_blue")));
            tv_bottom.setBackground(mContext.getResources().getDrawable(ResourceUtil.getMipmapId(mContext,
                    "imkefu_bule")));
            parentPanel.setIndeterminateDrawable(mContext.getResources().getDrawable(ResourceUtil
                    .getDrawableId(mContext, "ml_loading_blue")));
        }else {
            title_text.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext,
                    "ml_mine_red")));
            tv_bottom.setBackground(mContext.getResources().getDrawable(ResourceUtil.getMipmapId(mContext,
                    "imkefu_red")));
            parentPanel.setIndeterminateDrawable(mContext.getResources().getDrawable(ResourceUtil
                    .getDrawableId(mContext, "ml_loading_red")));
        }
        img_back.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Finishes the whole hosting activity rather than just removing this fragment.
                getActivity().finish();

            }
        });
        // Each button creates a new fragment per tap and hands it to the main activity; the
        // bulletin fragments get the team id, while the settings fragment gets the whole team
        // info.
        tv_bulletin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeamBulletinFragment teamBulletinFragment=new TeamBulletinFragment(teamBulletinInfo.getTid(),false);
                mainActivity.addFragment(teamBulletinFragment);

            }
        });
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.addFragment(new MLCustomerServiceCenterFagment(1));
            }
        });
        tv_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.addFragment(new TeamSettingFragment(teamBulletinInfo));
            }
        });
        // 顶部显示第一条公告
        if (!teamBulletinInfo.getAnnouncement().getList().isEmpty()) {
            tv_top.setText(teamBulletinInfo.getAnnouncement().getList().get(0).getTitle());
        }
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeamBulletinFragment teamBulletinFragment=new TeamBulletinFragment(teamBulletinInfo.getTid(),true);
                mainActivity.addFragment(teamBulletinFragment);
                // Hiding the strip and recording the flag together keeps it hidden after later
                // page loads.
                topBulletinOpened=true;
                tv_top.setVisibility(View.GONE);
            }
        });
        // Settings are applied before the URL is loaded, so the first request already uses them.
        handleSetting();


        initWebView();

        wv_view.loadUrl(chatUrl);
        wv_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                Log.e(TAG, "shouldOverrideUrlLoading: "+url);
                // Loading every link in the same WebView and returning true keeps navigation
                // inside the fragment instead of opening an external browser.
                view.loadUrl(url);
                return true;
            }

        });

    }

    /**
     * Base WebView settings: zoom by gesture without on-screen buttons, JavaScript and DOM
     * storage, a wide viewport scaled to fit, and an application cache in the app cache directory
     * limited to 8 MB.
     */
    private void handleSetting() {
        WebSettings ws = wv_view.getSettings();
        ws.setSaveFormData(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);//true为显示缩放按钮
        ws.setAppCacheEnabled(true);          // 开启H5(APPCache)缓存功能
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);   // 不阻塞网络图片加载
        ws.setDomStorageEnabled(true);    // 开启 Android 本地存储
        String cacheDirPath = mContext.getCacheDir().getPath();
        ws.setAppCachePath(cacheDirPath);    // 设置缓存路径
        ws.setAppCacheMaxSize(8 * 1024 * 1024);     // 设置缓存大小，该值表示8MB
        ws.setAppCacheEnabled(true);// 开启应用程序缓存功能

        // The layout algorithm depends on the platform level: NARROW_COLUMNS from KitKat on,
        // NORMAL below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);   // 自适应屏幕
        } else {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop on, a secure page may load some insecure subresources under WebView's
            // compatibility rules.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Further WebView setup run after handleSetting; for any setting set in both methods, the
     * value applied last is the one in effect.
     */
    public void initWebView(){
        // Remote debugging of page contents follows the app's debuggable flag, so it is on only
        // when FLAG_DEBUGGABLE is set in the application flags.
        boolean debuggable = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        WebView.setWebContentsDebuggingEnabled(debuggable);
        wv_view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // The permission is requested only when it is not yet granted; the request is
        // asynchronous, and setup continues without waiting for the answer.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        WebView.setWebContentsDebuggingEnabled(debuggable);
        WebSettings settings = wv_view.getSettings();
        /** 设置缓存模式 **/
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /** 设置支持js **/
        settings.setJavaScriptEnabled(true);
        // 允许媒体自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadsImagesAutomatically(true);

        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);

        // 保存表单数据
        settings.setSaveFormData(true);

        // Turns on form data saving, zoom support, multiple windows, app cache, database and DOM
        // storage, and file access for the pages.
        settings.setSavePassword(true);
        // 是否应该支持使用其屏幕缩放控件和手势缩放
        settings.setSupportZoom(true);
        // 支持多窗口
        settings.setSupportMultipleWindows(true);
        // 启动应用缓存
        settings.setAppCacheEnabled(true);
        // 开启数据库存储
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 隐藏webview缩放按钮
        settings.setDisplayZoomControls(false);
        //设置编码格式
        settings.setDefaultTextEncodingName("utf-8");

        wv_view.setLongClickable(true);
        wv_view.setScrollbarFadingEnabled(true);
        wv_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Hardware layer rendering and scroll bar styling are applied to the view itself, not
        // through WebSettings.
        wv_view.setDrawingCacheEnabled(true);



        wv_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            // On a certificate error the load is cancelled instead of proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时停止加载
                handler.cancel();

            }
        });

        /**
         * 加载进度条
         *
         * 上传文件
         */
        wv_view.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {

                    // Visibility follows progress from 0 to 100: at 94 the spinner shows and at 95
                    // or more it hides. The null check covers callbacks that arrive after
                    // onDestroy has cleared the field.
                    if (parentPanel != null) {
                        //进度达到95时隐藏进度条，否则一直显示
                        if (newProgress >= 95) {
                            parentPanel.setVisibility(View.GONE);
                        } else {
                            parentPanel.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "");
                }

            }

            //html上传图片
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the app will answer filePathCallback, so the stored
                // callback must later receive a value or null for the page to get a result.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            private void openFileChooseProcess() {

                // Opens the system picker for images in external media storage, whatever file
                // types the page requested.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, CHOOSE_REQUEST_CODE);
            }
        });
        wv_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 公告未被点开时显示顶部公告
                if (!topBulletinOpened){
                    tv_top.setVisibility(View.VISIBLE);
                }

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK and CANCELED are handled; with any other result code the pending callbacks stay
        // stored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_REQUEST_CODE:
                    if (uploadFile != null) {
                        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }

                    // The multi-file callback receives a one-element array, or null when the
                    // intent carries no Uri. Example: a picked image URI gives {uri}, a null
                    // intent gives null, which WebView treats as no selection.
                    if (uploadFiles != null) {
                        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                        // Clearing the callback after answering ensures it is invoked at most once
                        // per chooser request.
                        uploadFiles = null;
                    }
                    break;

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the picker answers any waiting callback with null, so the page's file
            // input is released.
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }

            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener sits on the activity's decor view, which outlives this fragment, and it
        // refers to tv_jianpan; it is removed before tv_jianpan is set to null so a later layout
        // pass cannot reach the cleared field.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // The WebView is destroyed before its reference is dropped, releasing its page and
        // resources; afterwards every view, callback and data field is set to null.
        wv_view.destroy();
        wv_view = null;
        mainActivity =null;
        teamBulletinInfo=null;
        tv_top = null;
        tv_jianpan =null;
        chatUrl=null;
        tv_setup = null;
        img_back = null;
        title_text = null;
        tv_bulletin = null;
        tv_bottom = null;
        uploadFile = null;
        uploadFiles = null;
        parentPanel = null;
    }
}
