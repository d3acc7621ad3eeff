/*
 * Renders one menu card from a data map: the image from "img" when present, plus "name" and "num".
 * It hides the divider only for position 0. A click logs a stat with the 1-based position and
 * opens CaiDanDish with the map's "code", so setData and setPosition must have run first.
 */
package amodule.view;

import amodule.activity.CaiDanDish;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.Map;

import third.umeng.XHClick;

/**
* 首页Item数据信息
*/
public class HomeNormalView extends DishBaseView implements View.OnClickListener{

	private String statPage="ADa_index";
	private ImageView imageView;
	private TextView titleView;
	private TextView numView;
	private int position;
	public HomeNormalView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle,R.layout.home_normal_caidan);
	}

	public HomeNormalView(Context context, AttributeSet attrs) {
		super(context, attrs,R.layout.home_normal_caidan);
	}

	public HomeNormalView(Context context){
		super(context,R.layout.home_normal_caidan);
	}

	@Override
	public void initView() {
		super.initView();
		imageView = findViewById(R.id.item_img);
		titleView = findViewById(R.id.title);
		numView = findViewById(R.id.caidan_num);
		this.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// position is zero-based, so the first card is logged as "位置1".
		XHClick.mapStat(context, statPage,"精品菜单", "位置"+(position + 1));
		Intent intent = new Intent(context,CaiDanDish.class);
		intent.putExtra("code", data.get("code"));
		context.startActivity(intent);
	}

	@Override
	public void setData(Map<String, String> data) {
		super.setData(data);
		// With an image, both the album container and the layer view are shown; without one, only
		// the album container is hidden.
		if (!TextUtils.isEmpty(data.get("img"))) {
			findViewById(R.id.album_container).setVisibility(View.VISIBLE);
			findViewById(R.id.layer_view).setVisibility(View.VISIBLE);
			setViewImage(imageView, data.get("img"));
		}else{
			findViewById(R.id.album_container).setVisibility(View.GONE);
		}
		setTextView(data.get("name"), titleView);
		setTextView(data.get("num"),numView);
	}

	public void setPosition(int position) {
		this.position = position;
		// The line_rela divider is hidden for position 0 and shown again for any other position.
		if(position == 0){
			findViewById(R.id.line_rela).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.line_rela).setVisibility(View.VISIBLE);
		}
		
	}

}
