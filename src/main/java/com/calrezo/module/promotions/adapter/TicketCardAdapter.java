/*
 * Shows promotion tickets, each styled by its type, with a receive button, a remaining count and
 * an info image that opens a popup for hiding tickets by category or by business. setTickets must
 * run before drawing, since it supplies the list and builds receiveStates, which marks per
 * position a running receive request. A successful receive removes the ticket, shifts the states
 * and notifies the fragment listener. The popup's check boxes, button and progress dialog sit in
 * fields shared by showPopup, bindPopupControls, the check listener and receiveTicket, so one
 * popup's controls are tracked at a time.
 */
package com.calrezo.module.promotions.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.promotions.fragment.HJMyCardFragment;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBasePopupWindow;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class TicketCardAdapter extends BaseAdapter {

    private static final String TAG = "HJMyCardAdapter";
    private Context context;
    private List<TicketVO> tickets = null;
    private BitmapUtils imageLoader = null;
    /**
     * Holder of the row bound last; the click and touch listeners compare view ids against it.
     */
    private CardViewHolder holder;
    private Activity activity;
    private NetworkApi ticketService = NetworkApi.getInstance();
    private AppSession tokenStore = AppSession.getInstance();
    /**
     * Reused as the return slot of buildCardStyle.
     */
    private CardStyle cardStyle;

    private AppPrefs appConfig = AppPrefs.getInstance();
    protected RefreshHelper refreshHelper = null;
    private HJProgressDialog progressDialog = null;

    private final static String LOG_TAG = "HJMyCardAdapter";
    HJMyCardFragment.OnCardRemovedListener cardListener = null;
    private PopupWindow popupWindow = null;

    private CheckBox categoryCheck;
    private CheckBox storeCheck;
    /**
     * Per position, true while a receive request for that ticket is in flight; keys run from 0 to
     * the list size minus one.
     */
    private Map<Integer, Boolean> receiveStates;
    private Map<Integer, Boolean> checkStates;

    /**
     * Screen height in pixels, read once in the constructor.
     */
    private int screenHeight;
    private UserHelper userHelper;
    private Button actionButton;
    private TextView statusView;
    private TicketVO ticket;

    /**
     * The context is cast to Activity here, and showPopup further casts it to MainActivity, so it
     * must be one.
     */
    public TicketCardAdapter(Context context, RefreshHelper refreshHelper,
                             HJMyCardFragment.OnCardRemovedListener Listener) {
        this.context = context;
        imageLoader = AppUtils.getBitmapUtils(context);
        this.refreshHelper = refreshHelper;
        this.cardListener = Listener;
        this.activity = (Activity) context;
        userHelper = HJUserFactory.createUserHelper(context);
        readScreenHeight();
    }

    /**
     * Empties, in place, the list object given to setTickets, without resetting the states or
     * notifying the list view.
     */
    public void clearTickets() {
        if (tickets != null) {
            tickets.clear();
        }
    }


    /**
     * Rebuilds both maps with false at every index, so any in-progress marks are dropped.
     */
    private void initStates() {
        receiveStates = new HashMap<>();
        checkStates = new HashMap<>();
        for (int i = 0; i < tickets.size(); i++) {
            receiveStates.put(i, false);
            checkStates.put(i, false);
        }
    }

    /**
     * The list is kept by reference, so removals made after a successful receive also change the
     * caller's list.
     */
    public void setTickets(List<TicketVO> tickets) {
        this.tickets = tickets;
        initStates();
    }

    @Override
    public int getCount() {
        // Requires setTickets to have been called first, since tickets starts as null.
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The placeholder is set before each bind so that an image loading into the row shows it
        // until the image arrives.
        imageLoader.configDefaultLoadingImage(R.mipmap.img_83);
        if (view == null) {
            holder = new CardViewHolder();
            view = View.inflate(context, R.layout.layout_list_sales, null);
            holder.icon = (HJCircleImageView) view.findViewById(R.id.card_icon);
            holder.nameView = (TextView) view.findViewById(R.id.card_name);
            holder.remainView = (TextView) view.findViewById(R.id.remain);
            holder.typeView = (TextView) view.findViewById(R.id.card_type);
            holder.infoView = (TextView) view.findViewById(R.id.card_info);
            holder.termView = (TextView) view.findViewById(R.id.caid_term);
            holder.infoImage = (ImageView) view.findViewById(R.id.info_img);
            holder.receiveButton = (TextView) view
                    .findViewById(R.id.card_status);
            holder.background = (ImageView) view
                    .findViewById(R.id.receive_item_background);
            holder.countLayout = (LinearLayout) view.findViewById(R.id.count);
            holder.soldOutView = (TextView) view.findViewById(R.id.card_status_2);
            view.setTag(holder);
        } else {
            holder = (CardViewHolder) view.getTag();
        }

        // The logo falls back from the store image to the head image, then to a built-in icon when
        // both are null.
        final TicketVO vo = tickets.get(position);
        // 设置Logo
        if (vo.getStoreImage() != null) {
            imageLoader.display(holder.icon,
                    vo.getStoreImage());
        } else if (vo.getHeadImage() != null) {
            imageLoader.display(holder.icon,
                    vo.getHeadImage());
        } else {
            holder.icon.setImageResource(R.mipmap.img_bussmanage_icon);
        }

        holder.nameView.setText(vo.getBusinessName());
        // Each buildCardStyle call makes a new style for the same type; the type background set
        // here is replaced below when the ticket is sold out.
        holder.typeView.setText(buildCardStyle(vo.getType()).text);
        holder.background.setBackgroundResource(buildCardStyle(vo.getType()).background);
        holder.infoView.setText(vo.getTitle());
        holder.termView.setText("有效期：" + AppUtils.formatDate(vo.getBeginDate())
                + "-" + AppUtils.formatDate(vo.getEndDate()));
        int issueCount = vo.getIssueCount();

        // An issue count of 0 switches the row to the sold-out look of style 4: gray background,
        // hidden button and count, and a visible sold-out label.
        if (issueCount == 0) {
            holder.remainView.setText("");
            holder.soldOutView.setTextColor(buildCardStyle(4).textColor);
            holder.receiveButton.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.soldOutView.setVisibility(View.VISIBLE);
            holder.typeView.setAlpha(1f);
            holder.soldOutView.setText(buildCardStyle(4).text);
            holder.background.setBackgroundResource(buildCardStyle(4).background);
            holder.soldOutView.setEnabled(false);
            // The info image keeps its touch listener for sold-out tickets, so the popup can still
            // be opened.
            holder.infoImage.setOnTouchListener(new CardTouchListener(position));
        } else {
            statusView = holder.receiveButton;
            holder.receiveButton.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.soldOutView.setVisibility(View.GONE);
            // Concatenation with an empty string turns the count into text; for example 12 becomes
            // "12".
            holder.remainView.setText("" + issueCount);
            holder.infoImage.setOnTouchListener(new CardTouchListener(position));
            holder.receiveButton.setOnClickListener(new CardClickListener(position));
            holder.typeView.setAlpha(0.5f);
            // The button follows receiveStates: false shows the enabled "立即领取" state in the type's
            // color, and true shows the disabled "正在领取" state with white text while the request
            // runs.
            if (!receiveStates.get(position)) {
                holder.receiveButton.setText("立即领取");
                holder.receiveButton.setEnabled(true);
                holder.receiveButton.setTextColor(buildCardStyle(vo.getType()).textColor);
                holder.receiveButton.setBackgroundResource(R.drawable.selector_card_btn);
            } else {
                holder.receiveButton.setText("正在领取");
                holder.receiveButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.receiveButton.setEnabled(false);
                holder.receiveButton.setBackgroundResource(R.drawable.card_btn_bg_receive);
            }
        }
        return view;

    }

    //划分票券类型
    private CardStyle buildCardStyle(int cardType) {
        // Types 1 to 3 are ticket kinds and 4 is the sold-out look, which sets no button
        // background. Any other type leaves the field unchanged, so the style built last, or null
        // before any, is returned.
        switch (cardType) {
            case 1:
                cardStyle = new CardStyle();
                cardStyle.text = "减免券";
                cardStyle.background = R.mipmap.img_bg_purple;
                cardStyle.textColor = ContextCompat.getColor(context, R.color.card_text_purple);
                cardStyle.buttonBackground = R.drawable.selector_card_btn;
                break;
            case 2:
                cardStyle = new CardStyle();
                cardStyle.text = "折扣券";
                cardStyle.background = R.mipmap.img_bg_green;
                cardStyle.textColor = ContextCompat.getColor(context, R.color.card_text_green);
                cardStyle.buttonBackground = R.drawable.selector_card_btn;
                break;
            case 3:
                cardStyle = new CardStyle();
                cardStyle.text = "免费券";
                cardStyle.textColor = ContextCompat.getColor(context, R.color.card_text_blue);
                cardStyle.background = R.mipmap.img_bg_blue;
                cardStyle.buttonBackground = R.drawable.selector_card_btn;
                break;
            case 4:
                cardStyle = new CardStyle();
                cardStyle.text = "已领完";
                cardStyle.textColor = ContextCompat.getColor(context, R.color.colorWhite);
                cardStyle.background = R.mipmap.img_bg_gray;
                break;

        }
        return cardStyle;
    }

    /**
     * py is the distance in pixels from the anchor's top to the screen bottom. Above 400, the
     * first layout opens 6 pixels below the anchor. Otherwise the second layout is shifted up by
     * its own height plus the anchor's height, so it ends at the anchor's top.
     */
    private void showPopup(View anchor, int py, final int position) {
        final TicketVO vo = tickets.get(position);
        Logger.debug(TAG, "location == " + py);
        //距离屏幕底部超过400像素时向下展示弹窗，否则向上展示
        final View contentView;
        if (py > 400) {
            contentView = View.inflate(context, R.layout.mycard_popu, null);
        } else {
            contentView = View.inflate(context, R.layout.mycard_popu_down, null);
        }
        // Measuring with unspecified size specs gives the content's natural height, which becomes
        // the popup height below.
        contentView.measure(0, 0);
        categoryCheck = (CheckBox) contentView
                .findViewById(R.id.text_type);
        storeCheck = (CheckBox) contentView.findViewById(R.id.text_store);
        categoryCheck.setText("类别：" + vo.getCategoryName());
        storeCheck.setText("商家：" + vo.getBusinessName());
        popupWindow = new HJBasePopupWindow(
                context, contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                contentView.getMeasuredHeight(), true);
        //点击外部 窗口消失
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        //展示时调暗背景
        WindowManager.LayoutParams lp = ((MainActivity) context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((MainActivity) context).getWindow().setAttributes(lp);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        bindPopupControls(contentView, position);
        // Offsetting x by minus the anchor's left moves the popup to the left edge of the anchor's
        // parent, so the full-width popup lines up with the row.
        int width = anchor.getLeft();
        Logger.debug(TAG, "Version == " + Build.VERSION.SDK_INT);
        // The showAsDropDown overload that takes a gravity exists only from KITKAT, so older
        // versions use the three-argument form with the same offsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (py > 400) {
                popupWindow.showAsDropDown(anchor, -width, 6, Gravity.CENTER_HORIZONTAL);
            } else {
                popupWindow.showAsDropDown(anchor, -width, -(popupWindow.getHeight() + anchor.getHeight()), Gravity.CENTER_HORIZONTAL);
            }
        } else {
            if (py > 400) {
                popupWindow.showAsDropDown(anchor, -width, 6);
            } else {
                popupWindow.showAsDropDown(anchor, -width, -(popupWindow.getHeight() + anchor.getHeight()));
            }
        }
        popupWindow.update();
        // The dimming applied above is undone only here, when the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((MainActivity) context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((MainActivity) context).getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Stores the popup's button and check boxes in the shared fields that the check listener and
     * receiveTicket read later. The button is disabled with "不感兴趣" while neither box is checked,
     * and its click takes the block path of CardClickListener.
     */
    private void bindPopupControls(View contentView, int position) {
        actionButton = (Button) contentView.findViewById(R.id.button);
        actionButton.setText("不感兴趣");
        categoryCheck = (CheckBox) contentView
                .findViewById(R.id.text_type);
        storeCheck = (CheckBox) contentView.findViewById(R.id.text_store);
        actionButton.setOnClickListener(new CardClickListener(position));
        categoryCheck.setOnCheckedChangeListener(checkChangeListener);
        storeCheck.setOnCheckedChangeListener(checkChangeListener);
        if (!categoryCheck.isChecked() && !storeCheck.isChecked()) {
            actionButton.setEnabled(false);
        }

    }

    /**
     * Keeps at most one box checked and enables the button whenever one is. Checking one box
     * unchecks the other; CompoundButton updates its state before calling the listener, so the
     * nested call for the unchecked box finds the first box checked and leaves the button enabled
     * with "确定". Unchecking the only checked box disables the button again.
     */
    private CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean check) {

            switch (view.getId()) {
                case R.id.text_type:
                    if (check) {
                        actionButton.setText("确定");
                        actionButton.setEnabled(true);
                        if (storeCheck.isChecked()) {
                            storeCheck.setChecked(false);
                        }
                    } else {
                        if (storeCheck.isChecked()) {
                            actionButton.setText("确定");
                            actionButton.setEnabled(true);
                        } else {
                            actionButton.setText("不感兴趣");
                            actionButton.setEnabled(false);
                        }
                    }

                    break;
                case R.id.text_store:
                    if (check) {
                        actionButton.setText("确定");
                        actionButton.setEnabled(true);
                        if (categoryCheck.isChecked()) {
                            categoryCheck.setChecked(false);
                        }
                    } else {
                        if (categoryCheck.isChecked()) {
                            actionButton.setText("确定");
                            actionButton.setEnabled(true);
                        } else {
                            actionButton.setText("不感兴趣");
                            actionButton.setEnabled(false);
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Sends a block request with the ticket's business id if the store box is checked, or its
     * category id if the category box is checked; an unchecked box's id is sent as null. The
     * progress dialog is dismissed in both outcomes, but the popup closes and the list refreshes
     * only on success.
     */
    private void receiveTicket(final TicketVO tickeVo) {

        String businessId = storeCheck.isChecked() ? tickeVo.getBusinessId() : null;
        String categoryId = categoryCheck.isChecked() ? tickeVo.getCategoryId() : null;
        // Uses the stored user token; the popup that leads here opens only for logged-in users.
        final UserTokenVO tokenVO = tokenStore.getUserToken();
        ticketService.insertUserBlock(tokenVO.getUserId(), tokenVO.getToken(), AppUtils.getVersionName(context), AppUtils.getDeviceId(context),
                businessId, categoryId, new TypeReference<StringResponse>() {
                }, new NetworkApi.ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String OriginBack,
                                           StringResponse responseResult) {
                        progressDialog.dismiss();
                        popupWindow.dismiss();
                        refreshHelper.triggerRefresh();
                        // 刷新优惠列表
                    }

                    @Override
                    public void onFailure2(HttpException e, String OriginBack) {
                        progressDialog.dismiss();
                    }

                });
    }

    /**
     * Display values for one ticket type: label text, background image, text color and button
     * background resource.
     */
    class CardStyle {
        String text;
        int background;
        int textColor;
        int buttonBackground;
    }

    class CardViewHolder {
        HJCircleImageView icon;
        TextView nameView;
        TextView remainView;
        TextView typeView;
        TextView infoView;
        TextView termView;
        ImageView infoImage;
        TextView receiveButton;
        ImageView background;
        LinearLayout countLayout;
        TextView soldOutView;
    }

    /**
     * Serves both the row's receive button (card_status) and the popup's button (button), choosing
     * by view id and using the position captured at bind time.
     */
    class CardClickListener implements View.OnClickListener {
        private int position;

        public CardClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            final UserHelper userHelper = HJUserFactory.createUserHelper(context);
            switch (viewId) {
                case R.id.card_status:
                    // Resource ids are equal across rows, so this check holds for any row's
                    // receive button, not just the one bound last.
                    if (viewId == holder.receiveButton.getId()) {
                        // A position already marked in progress ignores further taps, so one
                        // ticket has at most one receive request running.
                        if (!receiveStates.get(position)) {
                            final TicketVO clicked = tickets.get(position);
                            userHelper.useTicket(clicked, new NetworkApi.ResultCallback<StringResponse>() {
                                @Override
                                public void onSuccess2(String OriginBack, StringResponse responseResult) {
                                    // The ticket is removed first, then every state is rebuilt,
                                    // because later positions shift down by one. After removing
                                    // position 1 of 3, the old position 2 becomes 1. Other cards
                                    // still showing "正在领取" keep that state at their new position.
                                    int current = tickets.indexOf(clicked);
                                    // If the ticket is no longer in the list, nothing is changed.
                                    if (current < 0) {
                                        return;
                                    }
                                    tickets.remove(current);
                                    receiveStates.remove(current);
                                    Map<Integer, Boolean> oldStates = receiveStates;
                                    TicketCardAdapter.this.initStates();
                                    for (int i = 0; i < tickets.size(); i++) {
                                        // Boolean.TRUE.equals turns a missing key into false, and
                                        // reading i + 1 for positions at or after the removed one
                                        // skips its key.
                                        receiveStates.put(i, Boolean.TRUE.equals(oldStates.get(i < current ? i : i + 1)));
                                    }
                                    TicketCardAdapter.this.notifyDataSetChanged();
                                    cardListener.onCardRemoved();

                                }

                                @Override
                                public void onFailure2(HttpException e, String OriginBack) {
                                    // The position is looked up again because the list may have
                                    // changed while the request ran; clearing the mark makes the
                                    // button tappable again.
                                    int current = tickets.indexOf(clicked);
                                    if (current >= 0) {
                                        receiveStates.put(current, false);
                                    }
                                    TicketCardAdapter.this.notifyDataSetChanged();
                                }
                            });
                            // The in-progress mark is set after the request starts, and only for
                            // logged-in users, so the row redraws with the disabled label.
                            if (userHelper.isLoggedIn()) {
                                receiveStates.put(position, true);
                                notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case R.id.button:
                    // 显示弹出提示
                    if (progressDialog == null) {
                        // The progress dialog is created once and its message set once; later
                        // blocks reuse it.
                        progressDialog = new HJProgressDialog(
                                context);
                        progressDialog.setMessage("正在屏蔽");
                    }
                    progressDialog.show();
                    TicketCardAdapter.this.receiveTicket(tickets.get(position));
                    break;

            }

        }

    }


    /**
     * Consumes every touch on the info image by returning true and acts only on ACTION_UP: a
     * logged-in user gets the popup, and anyone else is sent to the login screen.
     */
    class CardTouchListener implements View.OnTouchListener {
        private int position;

        public CardTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    UserHelper userHelper = HJUserFactory.createUserHelper(context);
                    if (userHelper.isLoggedIn()) {
                        if (v.getId() == holder.infoImage.getId()) {
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            Logger.debug(LOG_TAG, "---按钮----->" + location[1] + "------->" + screenHeight + "---->" + position);
                            // Screen height minus the view's top on screen gives the space below
                            // it; for example 1920 - 1500 = 420, which is over 400, so the popup
                            // opens downward.
                            showPopup(v, screenHeight - location[1], position);
                        }
                    } else {
                        context.startActivity(new Intent(context, HJLoginActivity.class));
                    }
                    break;
            }
            return true;
        }
    }

    //get screen height
    private void readScreenHeight() {
        // With a null activity screenHeight stays 0, so every py is zero or negative and every
        // popup opens upward.
        if (activity != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);

            screenHeight = metrics.heightPixels;
        }

    }

}
