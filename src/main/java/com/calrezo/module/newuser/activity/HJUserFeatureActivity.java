/*
 * Lets the user pick user-feature tags from a grid and hands the picked list back to the caller.
 * loadData reads any previously picked tags and the category id from the launching intent.
 * loadAllTags then fills allTags from the AppSession cache or the network and continues into
 * loadAreaTags. Its success handler merges the area tags ahead of the rest into displayTags, marks
 * matching names in checkedStates and builds the grid adapter. Grid clicks and the delete buttons
 * on picked chips both edit selectedTags and checkedStates, then refresh the count, the grid and
 * the chip row, and the finish button returns selectedTags as the result.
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
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * @name 用户特征
 */
public class HJUserFeatureActivity extends HJModulBaseActivity {
    private final static String TAG = "HJUserFeatureActivity";
    private ImageView leftHeadImage;            //头部的返回按钮
    private TextView titleView5;                //头部显示的标题
    private TextView rightHeadView;             //头部显示的完成

    private GridView allTagGrid;                //全部标签
    private HJXCFlowLayout selectedTagLayout;          //选中的标签
    private TextView countText;                 //当前已经选择的数据的数目
    private LinearLayout contentLayout;
    private HJLoadFailImageView failView;            //加载失败后显示的View

    private TagAdapter tagAdapter;
    private List<MAllTagVO> allTags;             //获取全部的用户特征
    private List<MAllTagVO> areaTags;            //获取有区域化的用户特征
    /**
     * Index i here is grid position i, and checkedStates uses the same indexes, so the two must be
     * rebuilt together whenever the grid data changes.
     */
    private List<MAllTagVO> displayTags;         //先选择区域化的标签，再选择其他标签，全部的数据源
    /**
     * Maps a displayTags index to whether that grid cell is picked; it is handed to TagAdapter,
     * which is refreshed with notifyDataSetChanged after every change.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Picked tags are matched to grid cells by tag name, not by id; this may be null until
     * loadAreaTags replaces a missing list with an empty one.
     */
    private List<MAllTagVO> selectedTags;          //已选择的标签
    private NetworkApi requestService = NetworkApi.getInstance();
    private String categoryId;
    /**
     * Scratch list used only by mergeTagLists to skip all-tags entries whose id already came from
     * the area tags.
     */
    private List<Long> tagIds = new ArrayList<>();
    /**
     * Placeholder chip shown in the flow layout while nothing is picked; kept so the non-empty
     * branch can drop it.
     */
    private View emptyView;

    private AppSession dataCache = AppSession.getInstance();
    private HJLoadingDialog loadingDialog = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_userfeature);
        leftHeadImage = (ImageView) findViewById(R.id.include_left_head);
        titleView5 = (TextView) findViewById(R.id.include_title_head);
        rightHeadView = (TextView) findViewById(R.id.include_right_head);
        countText = (TextView) findViewById(R.id.tv_textlength_userfeature);
        allTagGrid = (GridView) findViewById(R.id.gv_all_userfeature);
        selectedTagLayout = (HJXCFlowLayout) findViewById(R.id.gv_select_userfeature);
        contentLayout = (LinearLayout) findViewById(R.id.content_userFeature);
        failView = (HJLoadFailImageView) findViewById(R.id.news_detail_fail);
        // The listener is attached only once; a refresh switches back to the content layout and
        // reruns the whole load chain from loadAllTags.
        if (failView.getListener() == null) { //在未设置监听器的情况下，实例化监听器
            failView.setListener(new HJLoadFailImageView.RefreshListener() {
                @Override
                public void onRefresh() {
                    failView.showContent(contentLayout, failView);
                    //恢复布局

                    loadAllTags();  //需要重新加载
                }
            });


        }
    }

    @Override
    protected void initListeners() {
        leftHeadImage.setOnClickListener(this);
        rightHeadView.setOnClickListener(this);
        allTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A picked cell is unpicked by name, so every selected entry whose name equals
                // this cell's name is removed, not just one.
                if (checkedStates.get(position)) {   //如果之前checkedStates.get(position)=true，即之前选中了

                    checkedStates.put(position, false);   //更新状态为未选中
                    //遍历selectedTags，找到之前选中的tagName项，并将它从selectedTags中移除掉
                    Iterator<MAllTagVO> i = selectedTags.iterator();
                    while (i.hasNext()) {
                        MAllTagVO m = i.next();
                        if (m.getTagName() != null && m.getTagName().equals(displayTags.get(position).getTagName())) {
                            i.remove();
                        }
                    }
                    countText.setText(String.valueOf(selectedTags.size()));
                    tagAdapter.notifyDataSetChanged();
                    // Rebuilds the whole chip row from selectedTags so the chips match the grid
                    // state.
                    updateSelectedTags();

                } else {
                    //如果之前没有选中，在数量未超出时加入已选择的标签
                    MAllTagVO tagInfo = displayTags.get(position);
                    // The size check runs before the add, so a tag is accepted while five or fewer
                    // are picked: with 5 picked a sixth goes in, with 6 picked the click is
                    // ignored and the cell stays unchecked.
                    if (selectedTags.size() <= 5) {
                        selectedTags.add(tagInfo);
                        checkedStates.put(position, true);
                        countText.setText(String.valueOf(selectedTags.size()));
                        tagAdapter.notifyDataSetChanged();
                        updateSelectedTags();
                    }
                }
            }

        });

    }

    @Override
    protected void loadData() {
        // An unchecked cast of the caller's list; when the extra is absent this is null, which
        // loadAreaTags later turns into an empty list.
        selectedTags = (List<MAllTagVO>) getIntent().getSerializableExtra("curSelectStrs");
        categoryId = getIntent().getStringExtra("mCategoryId");
        titleView5.setText("用户特征");
        rightHeadView.setText("完成");
        // Starts the load chain; the grid and chips appear only after loadAreaTags succeeds.
        loadAllTags();
    }

    /**
     * 根据已选择的用户特征，来更新标签
     */
    private void updateSelectedTags() {
        // Every call starts from an empty row, so the chips always mirror the current selectedTags
        // exactly.
        selectedTagLayout.removeAllViews();
        // One params object is shared by all chips added in this pass; the margins are raw pixel
        // values (9 right, 11 top) read by HJXCFlowLayout.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 9;
        layoutParams.topMargin = 11;
        layoutParams.bottomMargin = 0;

        // With nothing picked a single hint chip is shown instead of tag chips.
        if (selectedTags == null || selectedTags.size() == 0) {
            emptyView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_userfeature_null, null);
            TextView tagView = (TextView) emptyView.findViewById(R.id.tv_tagContent_null);
            tagView.setText("尚未选择，请选择用户特征");
            selectedTagLayout.addView(emptyView, layoutParams);
        } else {
            // removeAllViews above has already detached the placeholder, so this mainly drops the
            // stale reference.
            if (emptyView != null) {
                selectedTagLayout.removeView(emptyView);
                emptyView = null;
            }

            for (int i = 0; i < selectedTags.size(); i++) {
                final View mView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_userfeature, null);
                LinearLayout delLayout = (LinearLayout) mView.findViewById(R.id.llt_select_del);
                TextView tagView = (TextView) mView.findViewById(R.id.tv_tagContent);
                tagView.setText(selectedTags.get(i).getTagName());
                // The name is captured per chip so the delete handler finds its entries by name,
                // since index i may no longer match after other deletions.
                final String tagName = selectedTags.get(i).getTagName();
                delLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Iterator<MAllTagVO> i = selectedTags.iterator();
                        while (i.hasNext()) {
                            MAllTagVO m = i.next();
                            if (m.getTagName() != null && m.getTagName().equals(tagName)) {
                                i.remove();
                            }
                        }
                        // Grid checks for the same name are cleared too, then the row is rebuilt,
                        // which also discards the chip that was clicked.
                        clearCheckedState(tagName);
                        countText.setText(String.valueOf(selectedTags.size()));
                        tagAdapter.notifyDataSetChanged();
                        updateSelectedTags();
                    }
                });
                selectedTagLayout.addView(mView, layoutParams);
            }

        }
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.include_left_head:
                finish();
                break;
            case R.id.include_right_head:
                // The launching intent is reused as the result, so its original extras go back
                // along with the picked list under selSelectStrs.
                Intent intent = getIntent();
                intent.putExtra("selSelectStrs", (Serializable) selectedTags);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }


    /**
     * 用户从选中的标签中删除一项后，更新状态checkedStates.get(position)=false;
     */
    private void clearCheckedState(String tagName) {
        // Every display index whose name equals tagName is cleared, so duplicate names in the grid
        // all become unchecked.
        for (int j = 0; j < displayTags.size(); j++) {
            if (displayTags.get(j).getTagName() != null && displayTags.get(j).getTagName().equals(tagName)) {
                checkedStates.put(j, false);
            }
        }
    }

    /**
     * 获取区域对应的用户特征标签，然后更新显示，通过对比确定哪些需要蓝色显示
     */
    private void loadAreaTags() {
        // This runs only after loadAllTags, on both its success and failure paths. After a failure
        // with nothing cached allTags is still null, which mergeTagLists skips.
        requestService.findAreaTagByArea(categoryId, new TypeReference<MFindAreaTagByAreaResponse>() {
        }, new NetworkApi.ResultCallback<MFindAreaTagByAreaResponse>() {
            @Override
            public void onSuccess2(String url, MFindAreaTagByAreaResponse result) {
                // Switches back from the failure view in case a previous attempt had shown it.
                failView.showContent(contentLayout, failView);
                areaTags = result.getBody();
                mergeTagLists();  //合并有区域化标签和无区域化标签，得到tagAdapter的数据源

                //初始化默认的checkedStates，即默认全部为未选中
                for (int i = 0; i < displayTags.size(); i++) {
                    checkedStates.put(i, false);
                }
                if (selectedTags != null) {    //表示编辑信息的计划中的标签为之前选中的。如果没有之前选中的标签，则selectedTags=null
                    countText.setText(String.valueOf(selectedTags.size()));
                    //更新checkedStates中的对应项为选中
                    for (MAllTagVO m : selectedTags) {
                        // Each picked tag is compared with every grid entry, so a name that occurs
                        // twice in displayTags checks both cells.
                        for (int j = 0; j < displayTags.size(); j++) {
                            if (displayTags.get(j).getTagName() != null && m.getTagName() != null) {
                                //如果全部标签项中包含了之前选中的其中一项，则更新全部标签中对应该项的选中状态
                                if (displayTags.get(j).getTagName().equals(m.getTagName())) {
                                    checkedStates.put(j, true);
                                }
                            }
                        }
                    }
                } else {
                    countText.setText("0");
                    selectedTags = new ArrayList<>();   //初始化，防止空指针
                }
                //设置显示标签的adapter
                tagAdapter = new TagAdapter(HJUserFeatureActivity.this, displayTags, checkedStates);
                allTagGrid.setAdapter(tagAdapter);
                updateSelectedTags();

                AppUtils.dismissLoadingDialog(HJUserFeatureActivity.this, loadingDialog);

            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                //加载失败的处理
                AppUtils.dismissLoadingDialog(HJUserFeatureActivity.this, loadingDialog);
                // The failure view's refresh listener set in initViews reruns loadAllTags.
                failView.showNetworkError(contentLayout, failView);
            }
        });
    }


    private void loadAllTags() {
        // A new dialog object is made per load; both callbacks of loadAreaTags dismiss it.
        loadingDialog = new HJLoadingDialog(HJUserFeatureActivity.this);
        // A cached tag set skips the network request entirely.
        if (dataCache.getAllTags() != null) {
            allTags = dataCache.getAllTags().getUserTag();
            Logger.info(TAG, "缓存mAllTagVOs=" + allTags.size());
            loadAreaTags();
        } else {
            //查询所有的标签tags
            requestService.findAllTags(new TypeReference<MFindAllTagsResponse>() {
            }, new NetworkApi.ResultCallback<MFindAllTagsResponse>() {
                @Override
                public void onSuccess2(String url, MFindAllTagsResponse result) {
                    // The response body is stored in AppSession, so later openings take the cache
                    // branch above.
                    dataCache.setAllTags(result.getBody());
                    allTags = dataCache.getAllTags().getUserTag();
                    Logger.info(TAG, "请求mAllTagVOs=" + allTags.size());
                    loadAreaTags();
                }

                @Override
                public void onFailure2(HttpException error, String msg) {
                    // Even on failure the area tags are still requested, and allTags keeps
                    // whatever value it already had.
                    loadAreaTags();
                }
            });
        }
    }


    /**
     * 总共有两个数据集，一个是allTags，一个是areaTags，
     * 需要将areaTags的数据放到展示的前面，
     * allTags与areaTags中相同的数据就不需要将allTags里的相同的再添加一遍了
     */
    private void mergeTagLists() {
        // The list is created lazily and is not cleared here, so each merge appends to whatever it
        // already holds.
        if (displayTags == null) {
            displayTags = new ArrayList<>();
        }

        // Cleared on each merge so only the current area tags decide what gets skipped.
        tagIds.clear();

        // Area tags go first in their given order; for example area ids [3,7] with all ids
        // [1,3,5,7] give the display order 3,7,1,5.
        for (MAllTagVO mAllTagVO : areaTags) {   //遍历areaTags，添加到展示位置displayTags的前面，同时将id存放在tagIds中
            displayTags.add(mAllTagVO);
            tagIds.add(mAllTagVO.getId());
        }

        // allTags is null when the all-tags request failed and nothing was cached.
        if (allTags != null) {
            for (MAllTagVO mAllTagVO : allTags) {   //遍历allTags，如果它的id不在tagIds中，就将此对象添加到展示位置displayTags，否则不添加
                // contains on a List<Long> uses equals, so ids are compared by value rather than
                // by reference.
                if (!tagIds.contains(mAllTagVO.getId())) {
                    displayTags.add(mAllTagVO);
                }
            }
        }

    }

}
