/*
 * Renders one row of the home recipe list, which may hold a dish or an ad map built by
 * HomeAdControl. setData fills name, info, count and image, then hands the row to
 * HomeAdControl.onAdShow and shows the ad badge only when the map carries an "index"; clicks on
 * the whole row go to HomeAdControl.onAdClick, which ignores rows that are not ads.
 */
package amodule.view;

import acore.tools.Tools;
import acore.tools.ToolsDevice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.Map;

public class HomeCaiDanView extends DishBaseView implements View.OnClickListener {

    private TextView nameText;
    private TextView infoText;
    private TextView numText;
    private ImageView imageView;
    private int position;
    private String adIndexTag = "ADa_index";

    public HomeCaiDanView(Context context) {
        super(context, R.layout.a_home_caidan_item);
    }

    @Override
    public void initView() {
        super.initView();
        nameText = this.findViewById(R.id.item_name);
        infoText = this.findViewById(R.id.item_info);
        numText = this.findViewById(R.id.item_num);
        imageView = this.findViewById(R.id.item_img);

        RelativeLayout layout = this.findViewById(R.id.img_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        DisplayMetrics dm = ToolsDevice.getWindowPx(getContext());
        // Sizes the image area at a 1280:720 ratio of the screen width minus the dp_40 margin; for
        // a 1080 px screen and a 120 px margin, (1080 - 120) * 720 / 1280 = 540 px.
        params.height = (dm.widthPixels - Tools.getDimen(getContext(), R.dimen.dp_40)) * 720 / 1280;

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) { //把点击事件传给控制器
        HomeAdControl.getInstance().onAdClick(data, v);
    }

    @Override
    public void setData(Map<String, String> data) {
        super.setData(data);
        setTextView(data.get("name"), nameText);
        setTextView(data.get("info"), infoText);
        setTextView(data.get("num"), numText);
        setViewImage(imageView, data.get("img"));


        // Runs on every bind, so an ad map is bound again to this view whenever the row is reused
        // for it.
        HomeAdControl.getInstance().onAdShow(data, this);

        View nativeAdIconView = findViewById(R.id.native_ad_icon_layout);
        boolean isAd = !TextUtils.isEmpty(data.get("index"));
        if (isAd) {
            nativeAdIconView.setVisibility(View.VISIBLE);
        } else {
            nativeAdIconView.setVisibility(View.GONE);
        }

    }

    public void setPosition(int position) {
        this.position = position;
        // The divider line above the row is hidden only for the first position.
        if (position == 0) {
            findViewById(R.id.line_rela).setVisibility(View.GONE);
        } else
            findViewById(R.id.line_rela).setVisibility(View.VISIBLE);

    }

    public HomeCaiDanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.layout.a_home_caidan_item);
    }

    public HomeCaiDanView(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, R.layout.a_home_caidan_item);
    }
}
