/*
 * Search moves the keyword to the front of BaseApplication.SearchHistory, dropping any earlier
 * copy, and refreshes the adapter. It then opens ResListActivity and finishes this screen. The
 * adapter is built on that same static list object, so changes to the history show after
 * notifyDataSetChanged.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.R;

/**
 * 搜索: a keyword opens ResListActivity with cid 0 and the keyword as cat_name. Keywords are kept,
 * newest first, in BaseApplication.SearchHistory, which is listed below; a tap searches again.
 */
public class SearchActivity extends BaseActivity {

	EditText search_edit;
	ListView search_list;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_list = (ListView) findViewById(R.id.search_list);
	}

	@Override
	protected void initEvents() {
		// ArrayAdapter keeps the list it is given, so this adapter reads SearchHistory itself, not
		// a copy of it.
		adapter = new ArrayAdapter<String>(this, R.layout.search_list_item, R.id.title,
				BaseApplication.SearchHistory);
		search_list.setAdapter(adapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a history row repeats that search through the same path, which also
				// moves the row to the front.
				Search(BaseApplication.SearchHistory.get(position));
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so input made only of spaces counts as empty.
				String keyword = search_edit.getText().toString().trim();
				if (keyword.equals("")) {
					showCustomToast("请输入搜索关键字");
				} else {
					Search(keyword);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void Search(String keyword) {
		// Removing before inserting keeps one entry per keyword. For example, history [b, a, c]
		// followed by a search for "a" gives [a, b, c].
		BaseApplication.SearchHistory.remove(keyword);
		BaseApplication.SearchHistory.add(0, keyword);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(mContext, ResListActivity.class);
		intent.putExtra("cid", 0);
		intent.putExtra("cat_name", keyword);
		startActivity(intent);
		// Finishing here means going back from the results skips this screen.
		finish();
	}
}
