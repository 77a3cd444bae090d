/*
 * Fetches the category list on start, assigns categories whose titles match five string resources
 * to fixed buttons, and shows the rest in a grid. Any pick starts a fetch of that category's tags,
 * and a successful reply opens XmlyCategoryAlbumActivity with them. Both fetchers reply through
 * fetchHandler with a success or failure code and a serializable list under "list". A progress
 * dialog covers each fetch, and showProgress also schedules a message that closes it after 15
 * seconds. selectedId, selectedTitle and tagNames carry the choice from the click to the reply
 * that builds the intent.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.CategoryGridAdapter;
import com.quavidex.btsmartaudio.bean.CategoriesEntity;
import com.quavidex.btsmartaudio.bean.CategoriesTagEntity;
import com.quavidex.btsmartaudio.util.DisplayUtils;
import com.quavidex.btsmartaudio.network.CategoryFetcher;
import com.quavidex.btsmartaudio.network.CategoryTagFetcher;
import com.quavidex.btsmartaudio.widget.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class XmlyMainActivity extends BaseShowPlayerActivity {
    private Context mContext;
    /**
     * The log tag is taken from TulingActivity's class name, so this screen's entries appear under
     * that name.
     */
    private static final String TAG = TulingActivity.class.getSimpleName();
    @Bind(R.id.in_title)
    View mTitleBar;
    @Bind(R.id.img_base_left)
    ImageView mImg_base_left;
    @Bind(R.id.tv_base_title)
    TextView mTv_base_title;
    private ProgressDialog progressDialog;
    private CategoryGridAdapter categoryAdapter;
    private GridScrollView categoryGrid;

    private String selectedTitle;
    private int selectedId;

    private String[] categoryNames;
    private boolean hasLoaded = false;

    /**
     * Replaced by the list from each successful tag reply.
     */
    private List<CategoriesTagEntity> tagEntities = new ArrayList<CategoriesTagEntity>();
    /**
     * Grows with every successful category reply. splitCategories reclassifies the whole list.
     */
    private List<CategoriesEntity> allCategories = new ArrayList<CategoriesEntity>();
    /**
     * Categories whose titles match none of the five fixed names. A grid position indexes straight
     * into this list.
     */
    private List<CategoriesEntity> dynamicCategories = new ArrayList<CategoriesEntity>();

    /**
     * Slot j holds the category whose title equals categoryNames[j]. It stays null until a
     * matching category arrives, and a later list without that title leaves the old entry in
     * place.
     */
    private CategoriesEntity[] fixedCategories = new CategoriesEntity[5];

    /**
     * Names of the last fetched tags, passed to the album screen as its "list" extra.
     */
    private ArrayList<String> tagNames = new ArrayList<String>();

    @Override
    protected boolean hasNoTitle() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_xmly_main;
    }

    @Override
    protected boolean isPlayUiVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = this;
        // Order matters: the grid view and categoryNames must exist before the fetch started by
        // loadCategories completes, because the success case uses both.
        initViews();
        initCategoryNames();
        loadCategories();
    }

    /**
     * The order must match the fixedCategories slots and the onClick cases: music 0, audiobook 1,
     * entertainment 2, station 3 and children 4.
     */
    private void initCategoryNames() {
        categoryNames = new String[]{
                this.getResources().getString(R.string.cloud_category_music),
                this.getResources().getString(R.string.cloud_category_audiobook),
                this.getResources().getString(R.string.cloud_category_entertainment),
                this.getResources().getString(R.string.cloud_category_station),
                this.getResources().getString(R.string.cloud_category_children)
        };
    }

    public void initViews() {
        if (statusBarSupported) {
            mTitleBar.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
        mImg_base_left.setImageResource(R.drawable.icon_back);
        mTv_base_title.setText(R.string.xmlymain_title);
        categoryGrid = (GridScrollView) findViewById(R.id.gview_category);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                logDebug("gvCategory onItemClick  position:" + position + "  id:" + id);
                // Drops the previous category's names so a failed fetch cannot carry them into the
                // next intent.
                tagNames.clear();
                showProgress();
                try {
                    // The fetch reports back through fetchHandler. On a JSONException, the dialog
                    // is closed at once and a toast is shown.
                    CategoryTagFetcher.getInstance(mContext, fetchHandler).fetchTags(dynamicCategories.get(position).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                    showNetworkError();
                }
                // Set even when fetchTags threw. The handler lives on this activity's main-thread
                // looper, so a reply is handled only after this method returns and sees these
                // values.
                selectedTitle = dynamicCategories.get(position).getTitle();
                selectedId = dynamicCategories.get(position).getId();
            }
        });
    }

    @OnClick({R.id.lay_base_left, R.id.tv_category_audimusic, R.id.tv_category_audiobook, R.id.tv_category_entertainment, R.id.tv_category_station, R.id.tv_category_children, R.id.lay_base_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_base_left:
                finish();
                overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
                break;
            case R.id.tv_category_audimusic:
                // The index passed in is the same slot being read, so the null check in
                // loadTagsFor covers the entry that it then uses.
                loadTagsFor(fixedCategories[0], 0x00);
                break;
            case R.id.tv_category_audiobook:
                loadTagsFor(fixedCategories[1], 0x01);
                break;
            case R.id.tv_category_entertainment:
                loadTagsFor(fixedCategories[2], 0x02);
                break;
            case R.id.tv_category_station:
                loadTagsFor(fixedCategories[3], 0x03);
                break;
            case R.id.tv_category_children:
                loadTagsFor(fixedCategories[4], 0x04);
                break;
        }
    }

    /**
     * Does nothing while the slot is null, so a tap on a fixed button before a matching category
     * has arrived is ignored. Unlike the grid path, the title and id are set only when fetchTags
     * returns normally.
     */
    private void loadTagsFor(CategoriesEntity entity, int index) {
        if (null != entity) {
            showProgress();
            try {
                CategoryTagFetcher.getInstance(mContext, fetchHandler).fetchTags(fixedCategories[index].getId());
                selectedTitle = fixedCategories[index].getTitle();
                selectedId = fixedCategories[index].getId();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgress();
                showNetworkError();
            }
        }
    }


    private void showCategoryGrid() {
        // A new adapter is built over dynamicCategories on every successful category reply.
        categoryAdapter = new CategoryGridAdapter(mContext, dynamicCategories);
        categoryGrid.setAdapter(categoryAdapter);
    }

    // Splits the categories into the five fixed ones (matched by title) and the remaining grid entries
    private void splitCategories() {
        // Only the grid list is rebuilt. fixedCategories slots are overwritten when a title
        // matches and never cleared.
        dynamicCategories.clear();
        for (int i = 0; i < allCategories.size(); i++) {
            boolean isFixed = false;
            for (int j = 0; j < 5; j++) {
                // For example, a category whose title equals categoryNames[2] goes into slot 2 and
                // stays out of the grid. If several categories share that title, the last one wins
                // the slot.
                if (categoryNames[j].equals(allCategories.get(i).getTitle())) {
                    fixedCategories[j] = allCategories.get(i);
                    isFixed = true;
                }
            }
            if (!isFixed) {
                dynamicCategories.add(allCategories.get(i));
            }
        }
        logDebug("mDynaCategoryList sizeof:" + dynamicCategories.size());
    }

    private void collectTagNames() {
        // Keeps the names in the order of the reply, which becomes the page and tab order on the
        // album screen.
        tagNames.clear();
        for (int i = 0; i < tagEntities.size(); i++) {
            tagNames.add(tagEntities.get(i).getName());
        }
        logDebug("mTagList sizeof:" + tagNames.size());
    }

    private void loadCategories() {
        showProgress();
        try {
            // On a JSONException, only the stack trace is printed. The dialog shown above stays up
            // until the 15-second close message arrives.
            CategoryFetcher.getInstance(mContext, fetchHandler).fetchCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra keys "id", "name" and "list" are the ones XmlyCategoryAlbumActivity reads in its
     * initData.
     */
    private void startCategoryAlbumActivity() {
        logDebug("goToStartCategoryAlbumActivity");
        Intent intent = new Intent();
        intent.setClass(mContext, XmlyCategoryAlbumActivity.class);
        intent.putExtra("id", selectedId);
        intent.putExtra("name", selectedTitle);
        intent.putStringArrayListExtra("list", tagNames);
        startActivity(intent);
    }

    /**
     * The back key closes the screen with the null transition. Other keys return false without
     * calling super, so the Activity's default key handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.translatexy_null, R.anim.translatexy_null);
            eventHandled = true;
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    @SuppressLint("HandlerLeak")
    Handler fetchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mContext) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Tag fetch failed, according to its log label: close the dialog and show the
                    // network toast.
                    case 20041: {
                        logDebug("MSG_GET_CATEGORY_TAG_FAIL");
                        dismissProgress();
                        showNetworkError();
                    }
                    break;

                    case 20040: {
                        logDebug("MSG_GET_CATEGORY_TAG_SUCC");
                        // Clears the previous list object, then replaces the reference with the
                        // list from the reply.
                        tagEntities.clear();
                        tagEntities = (ArrayList<CategoriesTagEntity>) bundle.getSerializable("list");
                        logDebug("mCategoryALLList sizeof:" + tagEntities.size());
                        collectTagNames();
                        dismissProgress();
                        // The album screen opens only after tagNames has been rebuilt from this
                        // reply.
                        startCategoryAlbumActivity();
                    }
                    break;

                    case 20001: {
                        logDebug("MSG_GET_CATEGORY_FAIL");
                        dismissProgress();
                        showNetworkError();
                    }
                    break;

                    // Category fetch succeeded. The grid and the fixed slots are rebuilt from the
                    // merged list.
                    case 20000: {
                        logDebug("MSG_GET_CATEGORY_SUCC");
                        ArrayList<CategoriesEntity> list = (ArrayList<CategoriesEntity>) bundle.getSerializable("list");
                        // Appends, so a second successful reply adds duplicates;
                        // splitCategories then reclassifies the whole list.
                        allCategories.addAll(list);
                        logDebug("mCategoryALLList sizeof:" + allCategories.size());
                        splitCategories();
                        dismissProgress();
                        showCategoryGrid();
                    }
                    break;
                    // Sent by showProgress 15 seconds after it opens a dialog. It closes whatever
                    // dialog is showing, and a reply that arrives later is still handled normally.
                    case 10000:
                        logDebug("MSG_CLOSE_DIALOG");
                        dismissProgress();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    private void dismissProgress() {
        // Clearing the field lets the next showProgress open a new dialog and schedule a new close
        // message.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress() {
        // While a dialog is already showing, further calls neither stack dialogs nor schedule more
        // close messages.
        if (progressDialog == null) {
            progressDialog = android.app.ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
            fetchHandler.sendEmptyMessageDelayed(10000, 15 * 1000);
        }
    }

    private void showNetworkError() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void logDebug(String message) {
        Log.e(TAG, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending replies and the delayed close message so none reach the handler after
        // destruction.
        fetchHandler.removeCallbacksAndMessages(null);
        fetchHandler = null;
    }
}
