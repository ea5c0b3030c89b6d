package com.calrezo.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.main.R;
import com.calrezo.module.information.activity.HJAboutUsActivity;
import com.calrezo.module.information.activity.HJInstructionsActivity;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.information.activity.HJQuestionActivity;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;

/**
 * 个人信息界面显示
 */
public class HJMineFragment extends Fragment {
    /**
     * The views are looked up once in onCreateView. The receiver and click handlers then touch
     * them directly.
     */
    private View rootView;

    private AppSession imageCache = AppSession.getInstance(); //头像的缓存类
    private AppPrefs notifyManager = AppPrefs.getInstance();    //消息中心
    private UserHelper userHelper = null;    //帮助类
    private HJCircleImageView avatarView;           //头像
    private ImageView settingsButton;               //设置按钮
    private RelativeLayout messageLayout = null;    //我的消息
    private RelativeLayout businessLayout = null;   //合作项目
    private RelativeLayout promotionLayout = null;  //推广
    private RelativeLayout courseLayout = null;     //产品指南
    private RelativeLayout questionLayout = null;   //常见问题
    private RelativeLayout aboutLayout = null;      //关于
    private TextView businessText = null;           //合作项目下的文字
    private TextView loginStateText;                //登录状态
    private View messageDot; //消息红点
    private View promotionDot; //拓广红点

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews();
        bindListeners();
        // Registered here and unregistered in onDestroy with the same receiver instance. Keep the
        // two paired.
        registerReceiver2();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-fetched on every resume, so login changes made on other screens show up on return.
        // Click handlers use userHelper, which stays null until the first onResume.
        userHelper = HJUserFactory.createUserHelper(getContext());
        String identifyState = userHelper.getRoleTitle();
        businessText.setText(identifyState);

        String nickname = userHelper.getNickName();  //用户名
        loginStateText.setText(nickname);

        //使用AppUtils来加载头像
        boolean isUserLoginSuc = userHelper.isLoggedIn();
        String userPhotoUrl = userHelper.getHeadImageUrl();   //用户头像
        // The real photo is shown only when logged in with a non-empty URL. Otherwise the default
        // image and the login-button styling are used.
        if ( isUserLoginSuc && (userPhotoUrl != null && !userPhotoUrl.equals(""))) {
            // The bitmap cached in AppSession wins. A network load happens only when it is empty,
            // and the default photo covers both loading and failure.
            if (imageCache.getAvatar() == null) {
                BitmapUtils bitmapUtil = AppUtils.getBitmapUtils(getContext());
                bitmapUtil.configDefaultLoadingImage(R.mipmap.img_user_photo1);
                bitmapUtil.configDefaultLoadFailedImage(R.mipmap.img_user_photo1);
                bitmapUtil.display(avatarView, userPhotoUrl);
            } else {
                avatarView.setImageBitmap(imageCache.getAvatar());
            }
            // Logged in, the text is plain at 15sp. Logged out, it uses the button background at
            // 12sp, matching line 279.
            loginStateText.setBackground( null );
            loginStateText.setTextSize(15);
        } else{
            avatarView.setImageResource(R.mipmap.img_user_photo1);
            loginStateText.setBackgroundResource(R.drawable.btn_background_loginstate);
            loginStateText.setTextSize(12);
        }
    }

    /*
     *   初始化控件
     * */

    private void initViews() {
        avatarView = (HJCircleImageView) rootView.findViewById(R.id.circleImageViewCenter);
        loginStateText = (TextView) rootView.findViewById(R.id.login_state);
        settingsButton = (ImageView) rootView.findViewById(R.id.img_set);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.mine_message);
        businessLayout = (RelativeLayout) rootView.findViewById(R.id.mine_bussiness);
        messageDot = (View) rootView.findViewById(R.id.mine_message_dot);
        //初始化 消息红点
        if (notifyManager.hasUnreadBusinessMessage(getContext())) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
        businessText = (TextView) rootView.findViewById(R.id.mine_bussiness_text);

        promotionLayout = (RelativeLayout) rootView.findViewById(R.id.mine_promotion);
        promotionDot = (View) rootView.findViewById(R.id.mine_promotion_dot);
        courseLayout = (RelativeLayout) rootView.findViewById(R.id.mine_course);
        questionLayout = (RelativeLayout) rootView.findViewById(R.id.mine_question);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.mine_about);
    }

    /**
     * 为各控件绑定事件监听
     */
    private void bindListeners() {
        avatarView.setOnClickListener(clickListener);
        loginStateText.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        businessLayout.setOnClickListener(clickListener);
        promotionLayout.setOnClickListener(clickListener);
        courseLayout.setOnClickListener(clickListener);
        questionLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
    }

    /**
     * 注册广播，接收消息中心的通知
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        // All three actions only re-check the stored new-message flag in AppPrefs.
        intentFilter.addAction("message");
        intentFilter.addAction("appUpdate");
        intentFilter.addAction("boxUpdate");
        getContext().registerReceiver(receiver, intentFilter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.circleImageViewCenter:      //点击头像
                    // The avatar and the login text do the same thing.
                    userHelper.openPersonalData();
                    break;
                case R.id.login_state:      //点击登录状态
                    userHelper.openPersonalData();
                    break;
                case R.id.img_set:          //点击设置
                    userHelper.openSettings();
                    break;
                case R.id.mine_message:    //查看消息记录
                    // The dot is hidden and the stored flag is cleared before leaving, so later
                    // checks of hasNewMessage do not bring the dot back for messages already seen.
                    messageDot.setVisibility(View.GONE);
                    notifyManager.clearBusinessMessages(getContext());
                    Intent messIntent = new Intent( getContext(), HJMymessageActivity.class );
                    startActivity(messIntent);
                    break;
                case R.id.mine_bussiness:  //点击合作项目
                    userHelper.openRoleActivity();
                    break;
                case R.id.mine_course:
                    Intent courseIntent = new Intent(getContext(), HJInstructionsActivity.class);
                    startActivity(courseIntent );
                    break;
                case R.id.mine_question:
                    Intent questionIntent = new Intent(getContext(),HJQuestionActivity.class);
                    startActivity(questionIntent);
                    break;
                case R.id.mine_about:
                    Intent mineAbout = new Intent(getContext(),HJAboutUsActivity.class);
                    startActivity(mineAbout);
                    break;
            }
        }
    };

    /**
     * 广播接收消息
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dot is set from AppPrefs, not from the intent contents, so it always matches the
            // stored flag whichever action arrived.
            switch (intent.getAction()) {
                case "message":         //消息中心，我的消息，是否显示提示红点
                case "appUpdate":
                case "boxUpdate":
                    if (notifyManager.hasUnreadBusinessMessage(getContext())) {
                        messageDot.setVisibility(View.VISIBLE);
                    } else {
                        messageDot.setVisibility(View.GONE);
                    }
                    break;
                case "promotion":       //推广管理
                    break;
            }
        }
    };


    /**
     * 消除广播接收者
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same receiver instance that registerReceiver2 registered.
        getContext().unregisterReceiver(receiver);
    }
}
