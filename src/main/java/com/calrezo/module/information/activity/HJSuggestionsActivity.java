/*
 * A feedback form with a suggestion field, an optional QQ field and back and submit buttons in the
 * title bar. One click listener handles both buttons. Submit strips spaces and newlines from the
 * suggestion and rejects it if nothing is left. Otherwise it sends the text, the QQ number and the
 * session's user id and token to sendFeedback. The screen closes with RESULT_OK only when the
 * server's boolean body is true.
 */
package com.calrezo.module.information.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJEditText;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 意见反馈
 */
public class HJSuggestionsActivity extends HJBaseActivity {

    // Title栏
    private ImageView backButton;//标题栏返回按钮
    /**
     * The right-hand header view is reused as the submit button, and its text is set in initViews.
     */
    private TextView submitButton;// 标题栏提交按钮
    // 辅助
    private String qqNumber;// QQ号码
    /**
     * The user id and token come from this in-memory session, not from stored prefs.
     */
    private AppSession accountManager = AppSession.getInstance();

    // 点击
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_left_head: // 标题栏返回按钮
                    finish();
                    break;
                case R.id.include_right_head: // 提交
                    String suggestion = suggestionEditText.getText().toString();
                    if (suggestion != null) {
                        // All spaces and newlines are removed, and the stripped text is what gets
                        // sent. For example, " a b\n" is sent as "ab", and input of only spaces is
                        // rejected as empty.
                        suggestion = suggestion.replaceAll("\n", "");
                        suggestion = suggestion.replaceAll(" ", "");
                    }
                    if (suggestion == null || suggestion.equals("")) {
                        ToastUtil.showErrorToast(HJSuggestionsActivity.this, "请输入您的宝贵意见");
                    } else {
                        // qqNumber keeps its earlier value if getText returns null. An empty field
                        // sends an empty string.
                        if (qqEditText.getText() != null) {
                            qqNumber = qqEditText.getText().toString();
                        }
                        UserTokenVO token = accountManager.getUserToken();
                        // Without a session token, feedback is still sent with a null user id and
                        // null token.
                        String userId = token != null ? token.getUserId() : null;
                        String userToken = token != null ? token.getToken() : null;
                        networkApi.sendFeedback(userId, userToken, AppUtils.getMacId(), qqNumber, suggestion, new TypeReference<BooleanResponse>() {
                        }, new NetworkApi.ResultCallback<BooleanResponse>() {
                            @Override
                            public void onSuccess2(String msg, BooleanResponse result) {
                                Log.i("视频", "交意见反馈" + msg);
                                // On a false body the screen stays open with the text intact, so
                                // the user can submit again.
                                if (result.getBody()) {
                                    HJSuggestionsActivity.this.setResult(RESULT_OK, getIntent());
                                    HJSuggestionsActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFailure2(HttpException exception, String errorMsg) {

                            }
                        });
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // 建议
    private HJEditText suggestionEditText;
    // QQ
    private EditText qqEditText;

    /**
     * The content view must be set before initViews looks views up, and the views must exist
     * before bindListeners attaches handlers.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjsuggestions);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.include_left_head);
        TextView title = (TextView) findViewById(R.id.include_title_head);
        title.setText("意见反馈");

        submitButton = (TextView) findViewById(R.id.include_right_head);
        submitButton.setText("提交");

        suggestionEditText = (HJEditText) findViewById(R.id.edit_suggestion);
        qqEditText = (EditText) findViewById(R.id.edit_suggestion_qq);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

    }

}
