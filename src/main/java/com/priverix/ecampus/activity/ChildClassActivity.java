/*
 * Lists the child categories under the category passed in the launching intent, and opens a
 * resource list for the tapped one. initEvents reads cid and name from the intent, shows a loading
 * dialog and posts cid to the category service. handler turns the first entry's child array into
 * Cat items for a ClassifyAdapter. The item click then sends the tapped Cat's cid on to
 * ResListActivity.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.adapter.ClassifyAdapter;
import com.priverix.ecampus.adapter.ListViewAdapter;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildClassActivity extends BaseActivity{
	TextView title;
	ImageView btn_back;
	String cid;
	String name;
	/**
	 * Replaced with a new list on every successful reply, before parsing starts.
	 */
	ArrayList<Cat>arrayList;
	List<ListViewAdapter.TreeNode> treeNode;
	ClassifyAdapter mAdapter;
	ListView list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_childclass);
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
		
	}

	@Override
	protected void initViews() {
		title=(TextView)findViewById(R.id.title);
		btn_back=(ImageView)findViewById(R.id.btn_back);
		list=(ListView)findViewById(R.id.list);
		
	}

	@Override
	protected void initEvents() {
		cid=getIntent().getStringExtra("cid");
	    name=getIntent().getStringExtra("name");
		title.setText(name);
		QHttpClient httpClient=new QHttpClient(mContext);
		showLoadingDialog("加载中..");
		httpClient.PostConnection(QUrl.childcategory_url,"cid="+cid,
				null,1,handler);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(mContext,ResListActivity.class);
				// position indexes arrayList directly, because the same list backs mAdapter.
				intent.putExtra("cid",arrayList.get(position).cid);
				// cid goes as an int extra and cat_name as an empty string.
				intent.putExtra("cat_name","");
				startActivity(intent);
				
			}
		});
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// Dismissed for every tag-1 reply, whatever its status, so a failed request does
				// not leave the dialog showing.
				dismissLoadingDialog();
				switch (msg.arg2) {
				case 200: {
					if (msg.obj != null) {
						
						arrayList=new ArrayList<Cat>();
						JSONObject obj = (JSONObject) msg.obj;
						try {
						// Only the first element of cat is read; its child array holds the entries
						// shown.
						JSONArray array=obj.getJSONArray("cat").getJSONObject(0)
									.getJSONArray("child");
						
								for (int i=0; i<array.length(); i++) {
									Cat cat=new Cat();
									cat.cat_name = array.getJSONObject(i)
											.getString("cat_name");
									 cat.cid = array.getJSONObject(i).getInt(
											"cid");
									 arrayList.add(cat);
							    }
								mAdapter=new ClassifyAdapter(mContext,arrayList);
								list.setAdapter(mAdapter);
								
						 } catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					break;
				}
				// A non-200 status leaves the list as it was and shows nothing.
				default: {
					
				}
					break;
				}
				break;
			default:
				break;
			}
		};

	};
	
	/**
	 * One child category: the display name and the numeric id sent on when it is tapped.
	 */
	public class Cat{
		 public String cat_name;
		 public int cid;
	 }
}
