/*
 * Displays one step of a dish's instructions from a map holding "num", "info" and "img" values,
 * inflating a_dish_detail_step through the base class and binding the three child views found in
 * initView. setData fills both texts and loads the image, while recycleView releases the image
 * view's resources when the row is let go.
 */
package amodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.Map;

public class DishStepView extends DishBaseView
{
	private TextView numText;
	private TextView infoText;
	private ImageView imageView;

	public DishStepView(Context context)
	{
		super(context, R.layout.a_dish_detail_step);
	}

	@Override
	public void initView()
	{
		super.initView();
		numText = this.findViewById(R.id.make_numer);
		infoText = this.findViewById(R.id.make_name);
		imageView = this.findViewById(R.id.make_img);
	}

	@Override
	public void recycleView() {
		releaseImageViewResouce(imageView);
		Log.i("zyj", "释放资源：：：————————————————step————");
	}

	@Override
	public void setData(Map<String, String> data)
	{
		super.setData(data);
		setTextView(data.get("num"), numText);
		setTextView(data.get("info"), infoText);

		// Recycles an existing drawing-cache bitmap before the new image is requested, and the
		// isRecycled check keeps the same bitmap from being recycled twice.
		if ( imageView.getDrawingCache()!=null && !imageView.getDrawingCache().isRecycled()) {
			Log.i("zyj", "释放资源：：：————————————————step————");
			imageView.getDrawingCache().recycle();
		}
		setViewImage(imageView, data.get("img"));
	}

	public DishStepView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.a_dish_detail_step);
	}

	public DishStepView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle, R.layout.a_dish_detail_step);
	}
}
