/*
 * Builds a claims screen whose entry point is initContent, which inflates the layout, looks up
 * each view and then fills and wires them. populateViews sets the title, highlights a phrase in
 * the intro text and hands a list of rule strings to ClaimListAdapter for the ListView. A single
 * ClaimClickListener instance handles taps on the back icon, the login button and the login text.
 * The view lookups must run before populateViews and bindClickListeners, since both dereference
 * those fields.
 */
package com.calrezo.module.security.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.security.adapter.ClaimListAdapter;
import com.calrezo.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HJMyClaimsActivity extends HJBaseActivity {
  private ImageView backIcon;
  /**
   * Created at field initialization with this activity, so it exists before initContent binds it
   * to three views.
   */
  private View.OnClickListener clickListener = new ClaimClickListener(this);
  private static final String TAG = "HJMyClaimsActivity";
  private ListView claimsList;
  private Button loginButton;
    private TextView titleText,loginText,claimsText;   ClaimListAdapter adapter;
    private List<String> claimRules;

    @Override
  protected void initContent() {
    this.setContentView(R.layout.activity_hjmy_claims);
    backIcon = (ImageView) findViewById(R.id.include_left_head);
    titleText = (TextView) findViewById(R.id.include_title_head);
    claimsText = (TextView) findViewById(R.id.tx_claims_text);
    loginButton = (Button) findViewById(R.id.btn_claims_login);
    loginText= (TextView) findViewById(R.id.tx_claims_login);
        claimsList = (ListView) findViewById(R.id.list_claims);
    // Filling and binding come last because they use the views found just above; moving them
    // earlier would throw a NullPointerException.
    populateViews();
    bindClickListeners();
  }

    private void bindClickListeners() {
        backIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
    }

    private void populateViews() {
        titleText.setText("我要索赔");
        // AppUtils.highlightText receives the full sentence, the bracketed phrase within it, a
        // color resource id and this context.
        claimsText.setText(AppUtils.highlightText("为了保障您的索赔权益，请确认您符合以下索赔范围并登记（可多选）：",
                "（可多选）", R.color.color_blue, this));
        // A fresh list is built on each call, and the adapter gets one row per added string, five
        // here.
        claimRules = new ArrayList<>();
        claimRules.add("就是用户的权利，即用一个帐户登录后,有些功能可以使用，有些功能无法使用，这就是管理员对其设置的权限,只有附合权限的人才可以使用对应的功能。权限就是权利的限制范围。");
        claimRules.add("就是用户的权利，即用一个帐户登录后,有些功能可以使用，有些功能无法使用，这就是管理员对其设置的权限,只有附合权限的人才可以使用对应的功能。权限就是权利的限制范围。");
        claimRules.add("就是用户的权利，即用一个帐户登录后,有些功能可以使用，有些功能无法使用，这就是管理员对其设置的权限,只有附合权限的人才可以使用对应的功能。权限就是权利的限制范围。");
        claimRules.add("就是用户的权利，即用一个帐户登录后,有些功能可以使用，有些功能无法使用，这就是管理员对其设置的权限,只有附合权限的人才可以使用对应的功能。权限就是权利的限制范围。");
        claimRules.add("就是用户的权利，即用一个帐户登录后,有些功能可以使用，有些功能无法使用，这就是管理员对其设置的权限,只有附合权限的人才可以使用对应的功能。权限就是权利的限制范围。");
        adapter=new ClaimListAdapter(this,claimRules);
        claimsList.setAdapter(adapter);
    }
}
