/*
 * Lists albums for one category and tag, and loads further pages as the user pulls up from the
 * list end. Arguments supply the name and id. onCreateView inflates the views, attaches the
 * adapter and asks HotAlbumFetcher for page 1 of 10 albums, passing it the handler whose messages
 * carry the results. A success message appends the page to the list and the adapter, records the
 * page number and total, and schedules message 100. A failure shows the list again with a network
 * error toast. Tapping an album opens XmlyTrackActivity with that album's count, id, title and
 * large cover URL.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.XmlyTrackActivity;
import com.quavidex.btsmartaudio.adapter.CloudAlbumsAdapter;
import com.quavidex.btsmartaudio.bean.AlbumsEntity;
import com.quavidex.btsmartaudio.network.HotAlbumFetcher;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudAlbumFragment extends Fragment {
	private Activity mActivity;
	private PullToRefreshListView listView;
	private CloudAlbumsAdapter albumAdapter;
	private List<AlbumsEntity> albums = new ArrayList<>();
	/**
	 * Total album count reported with the last loaded page; onRefresh uses it to decide whether
	 * another page exists.
	 */
	private int albumTotal;
	/**
	 * Number of the last page loaded, taken from the "pager" bundle value.
	 */
	private int currentPage;
	private int categoryId;
	private String tagName;
	private View progressBar;
	private View loadingHint;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20050: {
				logDebug("MSG_GET_CATEGORY_ALBUM_SUCC");
				Bundle bundle = msg.getData();
				currentPage = bundle.getInt("pager");
				albumTotal = bundle.getInt("count");
				ArrayList<AlbumsEntity> newAlbumList = (ArrayList<AlbumsEntity>) bundle.getSerializable("album");
				// The page goes into albums as well as the adapter, because onItemClick reads
				// albums to find the tapped album.
				albums.addAll(newAlbumList);
				albumAdapter.addAlbums(newAlbumList);
				if (null != albums) {
					logDebug("mHandler..mCurAlbumPager:" + currentPage + " mAlbumNumTotal:" + albumTotal);
					logDebug("mHandler..mCategoryId:" + categoryId + " mTagName:" + tagName);
					logDebug("mHandler mCategoryAlbumsList sizeof:" + albums.size());
				}
				onAlbumsLoaded();
				// Message 100 is sent 100 ms later and handled by case 100 below.
				handler.sendEmptyMessageDelayed(100, 100);
				break;
			}
			case 20051: {
				logDebug("MSG_GET_CATEGORY_ALBUM_FAIL");
				// The list becomes visible again, so albums from earlier pages stay usable after a
				// failed load.
				setLoadingState(false);
				showNetworkError();
				break;
			}

			// pull-up refresh finished
			case 100:
				listView.j();
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logDebug("onCreate...");
		// Arguments are optional; without them categoryId stays 0 and tagName null.
		Bundle bundle = getArguments();
		if (null != bundle) {
			tagName = bundle.getString("name");
			categoryId = bundle.getInt("id");
			logDebug("onCreate..mCategoryId:" + categoryId + " mTagName:" + tagName);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		logDebug("onAttach ... ");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logDebug("onCreateView ... mTagName:" + tagName);
		View view = null;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_cloud_album, container, false);
			listView = (PullToRefreshListView) view.findViewById(R.id.listview_album);
			progressBar = view.findViewById(R.id.progressbar_loading);
			loadingHint = view.findViewById(R.id.tv_loadinghint);
		}

		initData();
		initListView();
		// Page 1 is requested each time the view is created.
		requestFirstPage();

		return view;
	}

	private void initData() {
	}

	private void initListView() {
		albumAdapter = new CloudAlbumsAdapter(mActivity, albums);
		listView.setAdapter(albumAdapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(itemClickListener);

		// Only a pull at the end of the list triggers onRefresh, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				logDebug("onRefresh = mCurAlbumPager:" + currentPage);
				// Next page after the last one loaded.
				int pager = currentPage + 1;
				logDebug("onRefresh = mCurAlbumPager:" + currentPage + "  index:" + pager);
				// Page size is 10. With albumTotal 25, page 3 is requested (30 < 35) but page 4
				// is not (40 > 35), and the refresh is only closed.
				if (pager * 10 < (albumTotal + 10)) {
					requestAlbumPage(pager);
				} else {
					// When no page is left, message 100 is still scheduled, just as after a
					// successful load.
					handler.sendEmptyMessageDelayed(100, 100);
				}
			}
		});
		// The list stays hidden behind the progress views until the first page succeeds or fails.
		setLoadingState(true);
	}

	private void requestAlbumPage(int pager) {
		try {
			// The page size of 10 must match the 10 used by the check in onRefresh.
			new HotAlbumFetcher(mActivity, handler).fetchHotAlbums(categoryId, tagName, pager,
					10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestFirstPage() {
		// Cleared first so a recreated view does not add page 1 again to albums kept from an
		// earlier view.
		albums.clear();
		try {
			new HotAlbumFetcher(mActivity, handler).fetchHotAlbums(categoryId, tagName, 1,
					10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onAlbumsLoaded() {
		setLoadingState(false);
		albumAdapter.notifyDataSetChanged();
	}


	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			logDebug("mItemClickListener  arg2:" + position + "  arg3:" + id);
			// The adapter's row id, not the position, indexes albums, so it must match an index in
			// that list.
			int index = (int) id;
			openAlbumTracks(index);

		}
	};

	private void openAlbumTracks(int index) {
		logDebug("goToStartTrackActivity");
		logDebug("albumId:" + albums.get(index).getId());
		logDebug("albumName:" + albums.get(index).getTitle());
		Intent intent = new Intent();
		intent.setClass(mActivity, XmlyTrackActivity.class);
		intent.putExtra("count", albums.get(index).getTracks_count());
		intent.putExtra("track_id", albums.get(index).getId());
		intent.putExtra("title", albums.get(index).getTitle());
		intent.putExtra("url", albums.get(index).getCover_url_large());
		startActivity(intent);
	}

	/**
	 * true hides the list and shows the progress bar and hint; false does the reverse.
	 */
	public void setLoadingState(boolean isLoading) {
		if (isLoading) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingHint.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			loadingHint.setVisibility(View.GONE);
		}
	}

	private void showNetworkError() {
		Toast.makeText(mActivity, mActivity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	private void logDebug(String msg) {
		// Logs at error level under the class name as tag.
		Log.e("CloudAlbumFragment", msg);
	}
}
