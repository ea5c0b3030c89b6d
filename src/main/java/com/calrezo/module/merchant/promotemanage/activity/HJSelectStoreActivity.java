/*
 * Lets the merchant choose stores from a list made of the main shop, built from the intent extras,
 * followed by its sub-shops fetched with findSubShops. Each row's checked state lives in
 * checkedMap, keyed by list position. Row clicks and the select-all row change it, and
 * updateSelectState recounts it and syncs the select-all icon. Stores named in the shopName extra
 * are checked once the list loads. Submit returns the checked BusinessVO entries, in list order,
 * under "selReleaseObj" with RESULT_OK.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindSubShopsResponse;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 商家：门店选择
 *
 */
public class HJSelectStoreActivity extends HJModulBaseActivity{
    private TextView titleText;
    private ImageView backImage;
    private TextView allShopCountText, selectedCountText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private ListView shopListView;
    private RelativeLayout loadLayout;

    private Button submitButton;
    private ShopListAdapter adapter;

    private String businessId;
    private String businessName;
    private String businessAddress;
    private BusinessVO mainShop;
    // 设置是否全选
    private boolean allSelected = false;
    private int selectedCount;
    // 设置每行的选择状态
    private Map<Integer, Boolean> checkedMap = new HashMap<>();
    // 总店跟分店列表
    private List<BusinessVO> shops = new ArrayList<>();
    /**
     * Created on the first submit and cleared on later ones, then sent back as the serializable
     * result.
     */
    private ArrayList<BusinessVO> selectedShops;
    // 要选择的店铺名称
    private String shopName;

    // 加载进度提示
    private HJLoadingDialog loadingDialog = null;
    // 加载失败图片
    private HJLoadFailImageView loadFailImage = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_select_store);
        titleText = (TextView)findViewById(R.id.include_tx_title);
        backImage =(ImageView)findViewById(R.id.include_img_back);
        allShopCountText =(TextView)findViewById(R.id.tv_allShop_selectStore);
        selectedCountText =(TextView)findViewById(R.id.tv_selectShop_selectStore);
        selectAllLayout =(LinearLayout)findViewById(R.id.llt_selectAll_selectStore);
        selectAllImage =(ImageView)findViewById(R.id.cb_selectAll_selectStore);
        shopListView =(ListView)findViewById(R.id.lt_shop_selectStore);
        loadFailImage = (HJLoadFailImageView)findViewById(R.id.busiPromote_fail);
        loadLayout = (RelativeLayout)findViewById(R.id.rlt_initView);

        submitButton =(Button)findViewById(R.id.bt_submit_selectStore);
        //获取传过来的商家Id
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        shopName=getIntent().getStringExtra("shopName");
        // The main shop is not fetched; it is built from the extras and put first in the list.
        mainShop = new BusinessVO();
        mainShop.setId(businessId);
        mainShop.setBusinessName(businessName);
        mainShop.setAddress(businessAddress);
        Log.i("王明", "总店地址" + businessAddress);


        // shops starts empty, so the adapter shows no rows until the request succeeds.
        loadShops();
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每行的点击事件
                if (checkedMap.get(position)){
                    checkedMap.put(position, false);
                }else {
                    checkedMap.put(position, true);
                }
                updateSelectState();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        titleText.setText("门店选择");
        adapter = new ShopListAdapter();
        shopListView.setAdapter(adapter);
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.include_img_back:
                finish();
                break;
            case R.id.llt_selectAll_selectStore:
                // Sets every row to the opposite of the current flag. updateSelectState then
                // recomputes the flag, so with an empty list it ends false again.
                if (allSelected){
                    allSelected = false;
                    selectAllImage.setImageResource(R.mipmap.claim_false);
                    for (int i=0; i<shops.size(); i++) {
                        checkedMap.put(i, false);
                    }
                }else {
                    allSelected = true;
                    selectAllImage.setImageResource(R.mipmap.check_true);
                    for (int i=0; i<shops.size(); i++) {
                        checkedMap.put(i, true);
                    }
                }

                updateSelectState();
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_submit_selectStore:
                // 每行的选中状态存在checkedMap中，只把选中的店铺传回上一个界面
                if (selectedShops == null){
                    selectedShops = new ArrayList<>();
                }else {
                    selectedShops.clear();
                }
                // Walks shops by index, so the result keeps list order and includes the main shop
                // when it is checked.
                for (int i=0; i<shops.size(); i++) {
                    if (checkedMap.get(i)){
                        selectedShops.add(shops.get(i));
                    }
                }
                // The result goes back on the intent that started this screen, with the bundle's
                // extras added to it.
                Intent intent=getIntent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("selReleaseObj",selectedShops);
                intent.putExtras(bundle);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
    /**
     * Counts the checked rows. The select-all icon and flag are set only when every shop is
     * checked and the list is not empty, so an empty list never shows it checked.
     */
    private void updateSelectState(){
        selectedCount = 0;
        for (int i=0; i<shops.size(); i++) {
            if (checkedMap.get(i)){
                selectedCount++;
            }
        }
        selectedCountText.setText("" + selectedCount);
        // Example: with 3 shops and 2 checked, the count shows "2" and select-all is off. Checking
        // the third makes 3 equal the size and turns it on.
        if (selectedCount == shops.size()&&shops.size()!=0){
            allSelected = true;
            selectAllImage.setImageResource(R.mipmap.check_true);
        }else {
            allSelected = false;
            selectAllImage.setImageResource(R.mipmap.claim_false);
        }
    }
    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ShopViewHolder{
        ImageView checkImage;
        TextView titleText;
        TextView contentText;
        View divider;
    }
    /**
     * Reads shops and checkedMap directly, so callers change them and then call
     * notifyDataSetChanged.
     */
    class ShopListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder = null;
            if(convertView == null){
                holder = new ShopViewHolder();
                convertView = LayoutInflater.from(HJSelectStoreActivity.this).inflate(R.layout.item_selectstore, null);
                holder.checkImage = (ImageView)convertView.findViewById(R.id.img_selectone_selectStore);
                holder.titleText =(TextView)convertView.findViewById(R.id.tv_title);
                holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
                holder.divider = convertView.findViewById(R.id.view_selecttore);
                convertView.setTag(holder);
            }else{
                holder = (ShopViewHolder)convertView.getTag();
            }
            holder.titleText.setText(shops.get(position).getBusinessName());
            holder.contentText.setText(shops.get(position).getAddress());

            // The divider is hidden under the last row only.
            if (position != shops.size()-1){
                holder.divider.setVisibility(View.VISIBLE);
            }else {
                holder.divider.setVisibility(View.GONE);
            }

            if (checkedMap.get(position)){
                holder.checkImage.setImageResource(R.mipmap.check_true);
            }else {
                holder.checkImage.setImageResource(R.mipmap.claim_false);
            }
            return convertView;
        }
    }

    /**
     * 根据总店id查询出所有分店列表
     */
    private void loadShops() {
       // A new loading dialog is created on every call, including retries; both callbacks dismiss
       // it through AppUtils.
       loadingDialog = new HJLoadingDialog(HJSelectStoreActivity.this);

        this.networkApi.findSubShops(businessId, new TypeReference<MFindSubShopsResponse>() {
        }, new ResultCallback<MFindSubShopsResponse>() {
            @Override
            public void onSuccess2(String statusCode, MFindSubShopsResponse result) {
                loadFailImage.showContent(loadLayout, loadFailImage);
                AppUtils.dismissLoadingDialog(HJSelectStoreActivity.this, loadingDialog);
                // Rebuilding from scratch keeps a retry from duplicating rows; a null result or
                // body leaves only the main shop.
                shops.clear();
                shops.add(mainShop);
                if(result != null && result.getBody() != null){
                        shops.addAll(result.getBody());
                }
                String shopLengthString=""+shops.size();

                Log.i("王明","分店长度："+shopLengthString);
                // All rows are cleared first, so only names from shopName end up checked.
                for (int i=0; i<shops.size(); i++) {
                    checkedMap.put(i, false);
                }
                // Example: shopName "A，B" checks every row named A or B, including repeated names.
                // Names that match no row are ignored.
                if(shopName!=null &&!shopName.equals("")){
                    String [] shopNames;
                    shopNames=shopName.split("，");
                    for (int j=0;j<shopNames.length;j++){
                        for (int i=0;i<shops.size();i++){
                            if (shopNames[j].equals(shops.get(i).getBusinessName())){
                                checkedMap.put(i,true);
                            }
                        }

                    }
                }
                // Recount before redrawing so the counter and select-all icon match the
                // preselection.
                updateSelectState();

                adapter.notifyDataSetChanged();
                allShopCountText.setText(""+shops.size());
            }

            @Override
            public void onFailure2(HttpException error, String statusCode) {
                AppUtils.dismissLoadingDialog(HJSelectStoreActivity.this, loadingDialog);
                loadFailImage.showNetworkError(loadLayout, loadFailImage);
                if (loadFailImage.getListener() == null) {
                    loadFailImage.setListener(new HJLoadFailImageView.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadShops();
                        }
                    });
                }
            }
        });

    }
}
