/*
 * Renders one user review row: initView inflates the row layout into this vertical LinearLayout
 * and caches its child views, and setRemarkData then fills them from a UserRemarkData. The name is
 * masked, the timestamp is shown as a date, images load into a fixed set of slots, and the reply
 * line is shown or hidden. Each branch sets visibility explicitly, so one cell can be rebound to
 * different data.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.UserRemarkData;
import com.brivavan.xinyutuan.util.DateUtil;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.UIKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserRemarkCell extends LinearLayout{
	public UserRemarkCell(Context context) {
		super(context);
		initView();
	}
	public UserRemarkCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	@SuppressLint("NewApi")
	public UserRemarkCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	/**
	 * Expects a non-empty user name: "Alice" becomes "A****e", and a one-character name "A"
	 * becomes "A****".
	 */
	public void setRemarkData(UserRemarkData remarkData){
		String userName = remarkData.getUserName();
		if(userName.length()==1){
			userName = userName+"****";
		}else{
			// keep the first and last character, mask the middle
			userName = userName.substring(0, 1) + "****" + userName.substring(userName.length()-1);
		}
		
		userNameView.setText(userName);//设置用户昵称
		commitDateView.setText(DateUtil.formatTimeStamp(remarkData.getCommitTime(), "yyyy-MM-dd"));//设置评价时间
		contentView.setText(remarkData.getContent());//设置内容
		starsView.setStarNumber(remarkData.getUserScore());//设置星标
		if(remarkData.hasImages()){
			photosLayout.setVisibility(View.VISIBLE);
			List<String> imageUrls = remarkData.getImages();
			int imageCount = imageUrls.size();
			
			// Loops over the layout's slots, not the URLs. With 3 slots and 5 URLs, only the first
			// 3 images show. With 2 URLs, the third slot becomes INVISIBLE and keeps its space.
			for(int i = 0;i < imageViews.size();i++){
				ImageView imageView = imageViews.get(i);
				if(i<imageCount){
					imageView.setVisibility(View.VISIBLE);
					String url = imageUrls.get(i);
					// Each stored value goes through HttpInterface.imageUrlStatic before
					// ImageLoader loads it with the shared options.
					url = HttpInterface.INSTANCE.imageUrlStatic(url);
					ImageLoader.getInstance().displayImage(url, imageView,options);
				}else{
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			photosLayout.setVisibility(View.GONE);
		}
		
		if(remarkData.hasReplay()){
			replayView.setVisibility(View.VISIBLE);
			replayView.setText("商家回复:"+remarkData.getReplay());
		}else{
			replayView.setVisibility(View.GONE);
		}
	}
	//UI组件
	private TextView userNameView;//用户名
	private TextView commitDateView;//评论日期
	private TextView replayView;//店家回复
	private StarsView starsView;//星标显示
	private TextView contentView;//文本内容
	private LinearLayout photosLayout;
	private List<ImageView> imageViews;
	private DisplayImageOptions options;
	private void initView(){
		imageViews = new ArrayList<ImageView>();
		options = UIKit.displayImageOptions(R.drawable.list_default);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.list_item_selector);
		// Inflation must come before the findViewById calls below, which look up views inside the
		// inflated layout.
		inflate(getContext(), R.layout.user_remark_cell, this);
		
		userNameView = (TextView)findViewById(R.id.user_name_label);
		commitDateView = (TextView)findViewById(R.id.commit_date_label);
		starsView = (StarsView)findViewById(R.id.commit_rate_view);
		contentView = (TextView)findViewById(R.id.commit_content);
		photosLayout = (LinearLayout)findViewById(R.id.commit_photos);
		
		// Slots are taken from commit_photos' children in order, so each child must be an
		// ImageView, and the child count caps how many images a review shows.
		for(int i=0;i<photosLayout.getChildCount();i++){
			imageViews.add((ImageView)photosLayout.getChildAt(i));
		}
		
		replayView = (TextView)findViewById(R.id.replay_layout);
	}
}
