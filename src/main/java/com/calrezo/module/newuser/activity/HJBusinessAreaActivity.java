/*
 * Lets the user pick up to three business-area tags from a grid and sends them back to the screen
 * that opened it. loadData reads the area id and any tags already chosen from the launching
 * intent. loadAllTags then gets the system tag list, from the AppSession cache or the network, and
 * only after that does loadAreaTags fetch the tags for the area. mergeTags joins the two lists
 * into tagList, with the area tags first. Each later change updates selectedTags and checkedStates
 * together, then redraws the grid and the chip row through refreshSelectedTags. The right header
 * button returns selectedTags with RESULT_OK.
 */
package com.calrezo.module.newuser.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.newuser.adapter.TagAdapter;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MAllTagVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindAllTagsResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindAreaTagByAreaResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class HJBusinessAreaActivity extends HJModulBaseActivity {

    private TextView titleTextView, rightHeadView, lengthTextView;
    private ImageView leftHeadView;
    private GridView allTagsGrid; //所有的标签

    private View emptyTagView;
    private HJXCFlowLayout selectedFlowLayout;

    /**
     * Area tags taken from the AppSession cache. If the cache is empty and the findAllTags request
     * fails, this stays null and mergeTags adds only the area's own tags.
     */
    private List<MAllTagVO> allTags; //系统缓存的

    private String areaId;
    private List<MAllTagVO> areaTags; //该地区的

    /**
     * Holds the grid contents: the area's tags in server order, then each system tag whose id is
     * not among them. Its indices are the keys of checkedStates and the positions that TagAdapter
     * draws.
     */
    private List<MAllTagVO> tagList;//该地区+系统缓存的
    /**
     * Holds the tags picked so far, in the order they were picked. It starts as the curSelectStrs
     * extra, and loadAreaTags replaces it with an empty list when that extra was absent.
     */
    private List<MAllTagVO> selectedTags; //选中的标签

    private TagAdapter tagAdapter;
    private LinearLayout contentView;
    private HJLoadFailImageView failView;

    /**
     * Maps each tagList index to whether it is selected. TagAdapter is given this same map object,
     * so writes here appear after notifyDataSetChanged without building a new adapter. Every index
     * needs an entry before the grid is drawn or clicked, because get() results are unboxed
     * directly.
     */
    Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    private NetworkApi networkApi = NetworkApi.getInstance();
    private AppSession appSession = AppSession.getInstance();

    /**
     * Cleared and refilled on each mergeTags call. contains() is a linear scan, so a merge makes
     * about area-count times system-count comparisons.
     */
    private List<Long> tagIds = new ArrayList<>(); //存放该地区标签的id, 用于去重

    /**
     * A new dialog is created on each loadAllTags call. AppUtils dismisses it when the area
     * request ends, whether it succeeds or fails.
     */
    private HJLoadingDialog loadingDialog = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_businessarea);

        leftHeadView = (ImageView) findViewById(R.id.include_left_head);
        titleTextView = (TextView) findViewById(R.id.include_title_head);
        rightHeadView = (TextView) findViewById(R.id.include_right_head);
        lengthTextView = (TextView) findViewById(R.id.tv_textlength_busiarea);
        allTagsGrid = (GridView) findViewById(R.id.gv_all_businessarea);
        selectedFlowLayout = (HJXCFlowLayout) findViewById(R.id.gv_select_businessarea);
        contentView = (LinearLayout) findViewById(R.id.all_view);
        failView = (HJLoadFailImageView) findViewById(R.id.news_detail_fail);

        // Registers the retry handler only once. A retry swaps the error view back to the content
        // view and reruns the whole chain, starting from the system tags.
        if (failView.getListener() == null) {
            failView.setListener(new HJLoadFailImageView.RefreshListener() {

                @Override
                public void onRefresh() {
                    failView.showContent(contentView, failView);
                    loadAllTags();
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        leftHeadView.setOnClickListener(this);
        rightHeadView.setOnClickListener(this);

        allTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Deselecting removes every selected entry whose name equals the clicked tag's
                // name. Matching by name also catches a preselected tag from the intent that is a
                // different object.
                if (checkedStates.get(position)) {
                    //按钮已经是被选中的状态，点击后，取消选中状态
                    checkedStates.put(position, false);
                    Iterator<MAllTagVO> iterator = selectedTags.iterator();
                    while (iterator.hasNext()) {
                        MAllTagVO tag = iterator.next();
                        if (tag.getTagName() != null && tag.getTagName().equals(tagList.get(position).getTagName()))
                            iterator.remove();
                    }

                    // After each change the count label, the grid and the chip row are all redrawn
                    // from selectedTags and checkedStates, so the three views stay in step.
                    lengthTextView.setText(String.valueOf(selectedTags.size()));
                    tagAdapter.notifyDataSetChanged();
                    refreshSelectedTags();

                } else {
                    //按钮是未被选中的状态
                    MAllTagVO newAlltagVO = tagList.get(position);
                    //最多选择三个标签
                    if (selectedTags.size() <= 2) {
                        // With 2 tags selected the add goes through and the count shows 3. A
                        // fourth click finds size 3, fails the size check above and changes
                        // nothing, with no message to the user.
                        selectedTags.add(newAlltagVO); //将选中的标签放入已选的集合中
                        checkedStates.put(position, true); //重置集合中该position对应的状态值

                        lengthTextView.setText(String.valueOf(selectedTags.size()));
                        tagAdapter.notifyDataSetChanged();
                        refreshSelectedTags();
                    }

                }


            }
        });


    }

    @Override
    protected void loadData() {

        titleTextView.setText("活动商圈");
        rightHeadView.setText("完成");

        // areaId is passed to findAreaTagByArea. curSelectStrs may be absent, which leaves
        // selectedTags null until loadAreaTags runs.
        areaId = getIntent().getStringExtra("areaId");
        selectedTags = (List<MAllTagVO>) getIntent().getSerializableExtra("curSelectStrs");

        loadAllTags(); //1.加载系统的标签
    }

    /**
     * Rebuilds the chip row from scratch. It clears all children, then adds one removable chip for
     * each selected tag, or a single placeholder when none are selected.
     */
    private void refreshSelectedTags() {
        selectedFlowLayout.removeAllViews();

        // These margins are raw pixel values, 9 on the right and 11 on top, and every child added
        // below shares them.
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        mlp.leftMargin = 0;
        mlp.rightMargin = 9;
        mlp.topMargin = 11;
        mlp.bottomMargin = 0;

        if (selectedTags != null && selectedTags.size() != 0) {
            // removeAllViews above has already detached the placeholder, so this step only drops
            // the stale reference.
            if (emptyTagView != null) {
                selectedFlowLayout.removeView(emptyTagView);
                emptyTagView = null;
            }

            for (int i = 0; i < selectedTags.size(); i++) {
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_userfeature, null);
                LinearLayout tvItemDel = (LinearLayout) view.findViewById(R.id.llt_select_del);
                TextView tagContent = (TextView) view.findViewById(R.id.tv_tagContent);
                tagContent.setText(selectedTags.get(i).getTagName());

                //每个标签对应的名称
                final String tagName = selectedTags.get(i).getTagName();

/**
 * 点击标签删除
 */
                tvItemDel.setOnClickListener(new View.OnClickListener() {

                    // Deleting a chip removes every selected entry with this name and clears the
                    // flag on every grid index whose tag has the same name. The rebuild that
                    // follows also discards this chip's own view.
                    @Override
                    public void onClick(View v) {

                        //遍历集合，找到并移除
                        for (Iterator<MAllTagVO> it = selectedTags.iterator(); it.hasNext(); ) {
                            MAllTagVO tag = it.next();
                            if (tag.getTagName() != null && tag.getTagName().equals(tagName))
                                it.remove();
                        }

                        for (int i = 0; i < tagList.size(); i++) {
                            if (tagList.get(i).getTagName() != null && tagList.get(i).getTagName().equals(tagName)) {
                                checkedStates.put(i, false); //将状态置为false
                            }
                        }

                        lengthTextView.setText(String.valueOf(selectedTags.size()));
                        tagAdapter.notifyDataSetChanged();
                        refreshSelectedTags();
                    }
                });
                selectedFlowLayout.addView(view, mlp);

            }

        } else {
            // Shown when selectedTags is null or empty. The reference is kept so the next rebuild
            // can drop it.
            emptyTagView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_userfeature_null, null);
            ((TextView) emptyTagView.findViewById(R.id.tv_tagContent_null)).setText("尚未选择，请选择活动商圈");
            selectedFlowLayout.addView(emptyTagView, mlp);
        }

    }


    @Override
    protected void handleClick(View view) {
        // Back finishes without setting a result. Done reuses the launching intent, so its
        // original extras travel back together with selSelectStrs.
        switch (view.getId()) {
            case R.id.include_left_head:
                finish();
                break;
            //点击完成后，返回数据
            case R.id.include_right_head:
                Intent intent = getIntent();
                // Sends the list as it stands. If Done is pressed before loadAreaTags has run and
                // no curSelectStrs came in, the value sent is null.
                intent.putExtra("selSelectStrs", (Serializable) selectedTags);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    /**
     * 初始化数据
     */
    private void loadAreaTags() {

        // This is the second loading step and is entered only from loadAllTags. On success it
        // merges the lists and marks every grid index unselected. It then marks each index whose
        // tag name equals a preselected name, and a name found at two indices marks both. The
        // adapter is built only after this, so checkedStates has an entry for every position it
        // draws.
        networkApi.findAreaTagByArea(areaId, new TypeReference<MFindAreaTagByAreaResponse>() {
                }, new NetworkApi.ResultCallback<MFindAreaTagByAreaResponse>() {
                    @Override
                    public void onSuccess2(String url, MFindAreaTagByAreaResponse result) {
                        failView.showContent(contentView, failView);
                        areaTags = result.getBody();

                        //合并两个集合的标签
                        mergeTags();

                        for (int i = 0; i < tagList.size(); i++) {
                                checkedStates.put(i, false);
                        }

                        // 2 1 判断按钮状态,设置选中和未选中的样式
                        if (selectedTags == null) {
                            lengthTextView.setText("0");
                            selectedTags = new ArrayList<MAllTagVO>();
                        } else {
                            lengthTextView.setText(String.valueOf(selectedTags.size()));

                            //将已经选中的selectedTags中标签，初始化时用选中的样式表示
                            for (MAllTagVO areaTag : selectedTags) {
                                for (int i = 0; i < tagList.size(); i++) {
                                    if (tagList.get(i).getTagName() != null && areaTag.getTagName() != null && tagList.get(i).getTagName().equals(areaTag.getTagName())) {
                                        checkedStates.put(i, true);
                                    }
                                }
                            }

                        }

                        tagAdapter = new TagAdapter(HJBusinessAreaActivity.this, tagList, checkedStates);
                        allTagsGrid.setAdapter(tagAdapter);
                        refreshSelectedTags();

                        // The dialog is dismissed on both the success and the failure path of this
                        // request.
                        AppUtils.dismissLoadingDialog(HJBusinessAreaActivity.this, loadingDialog);

                    }

                    @Override
                    public void onFailure2(HttpException error, String msg) {
                        AppUtils.dismissLoadingDialog(HJBusinessAreaActivity.this, loadingDialog);
                        // On failure the grid is not built and the error view is shown instead.
                        // Its retry listener, set in initViews, starts again at loadAllTags.
                        failView.showNetworkError(contentView, failView);
                    }
                }
        );

    }

    /**
     * 1.获取到系统缓存的标签
     */
    private void loadAllTags() {

        // Uses the cached tag response when AppSession has one. Otherwise it fetches the response
        // and stores the body in the session for later use. Both paths end in loadAreaTags, so the
        // area tags still load when the system list cannot be fetched.
        loadingDialog = new HJLoadingDialog(this);

        if (appSession.getAllTags() != null) {

            allTags = appSession.getAllTags().getAreaTag();
            loadAreaTags(); //2.获取该地区下的标签

            return;
        }

        networkApi.findAllTags(new TypeReference<MFindAllTagsResponse>() {

                }, new NetworkApi.ResultCallback<MFindAllTagsResponse>() {
                    @Override
                    public void onSuccess2(String url, MFindAllTagsResponse result) {
                        appSession.setAllTags(result.getBody()); //接受系统缓存的数据
                        allTags = appSession.getAllTags().getAreaTag();
                        loadAreaTags(); //2.获取该地区下的标签
                    }

                    @Override
                    public void onFailure2(HttpException error, String msg) {
                        // A failed system fetch still moves on to the area request, leaving
                        // allTags as it was.
                        loadAreaTags(); //2.获取该地区下的标签
                    }
                }
        );


    }

    /**
     * 3.合并两个集合的数据，且不重复
     */
    private void mergeTags() {

        // tagList is created on first use and then appended to. areaTags must already be set. Area
        // tags go in first, so when an id appears in both lists the area's object is kept. For
        // example, area ids 5 and 7 with system ids 7 and 9 give tagList 5, 7, 9, with 7 taken
        // from the area list.
        if (tagList == null)
            tagList = new ArrayList<>();

        tagIds.clear();//清除已有的标签id

        //1.将该集合地区下的标签放入
        for (MAllTagVO areaTag : areaTags) {
            tagList.add(areaTag);
            tagIds.add(areaTag.getId());
        }

        //将两个集合中相同的条目去掉，防止重复添加
        if (allTags != null) {
            for (MAllTagVO allTag : allTags) {
                // contains() compares boxed Long values with equals, so ids with the same value
                // match even when they are different objects.
                if (!tagIds.contains(allTag.getId())) {
                    tagList.add(allTag); //放入系统缓存的标签
                }
            }
        }

    }
}
