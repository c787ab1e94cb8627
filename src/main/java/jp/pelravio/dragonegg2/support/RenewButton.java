/*
 * Builds a vertical layout holding one horizontal row with a reload icon; tapping it reloads the
 * given XWalkView. Padding and icon size scale with the screen width from DisplayInfo, based on a
 * 320-unit-wide design.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.pelravio.dragonegg2.R;

import org.xwalk.core.XWalkView;

public class RenewButton extends LinearLayout implements View.OnClickListener{
	private Context context;
	private XWalkView webview;
	private DisplayInfo disp;
	private ImageView btn;
	private LinearLayout linearLayout;
	
	/**
	 * Must not exceed the length of icon, or the loop below goes out of range.
	 */
	private final int ICON_COUNT=1;
	private final int[] icon = new int[]{
			R.drawable.header_reload
	};
	public RenewButton(Context context , XWalkView webView) {
		super(context);
		this.context = context;
		this.webview = webView;
		disp= new DisplayInfo(context);
		setRenewButton();
	}
	
	protected void setRenewButton(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Integer division truncates: width 1080 gives 7560/320 = 23 on the left and 5400/320 = 16
		// on top.
		int paddingSizeX = disp.getWidth()*7/320;
		int paddingSizeY = disp.getWidth()*5/320;
		linearLayout.setPadding(paddingSizeX, paddingSizeY, 0, 0);
		for(int i=0;i<ICON_COUNT;i++){
			btn = new ImageView(context);
			btn.setImageResource(icon[i]);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			// Ids start at 10, so the first icon gets 10, which onClick matches.
			btn.setId(i+10);
			btn.setOnClickListener(this);
			linearLayout.addView(btn, new LinearLayout.LayoutParams(getIconWidth(), getIconHeight()));
		}
		
		addView(linearLayout);
	}
	
	
	public int getIconHeight(){
		// Decodes the bitmap on each call; the height keeps the image's aspect ratio, so an 88x64
		// image at width 148 gives 148*64/88 = 107.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), icon[0]);
		int bmSrcWidth = image.getWidth();
		int bmSrcHeight = image.getHeight();
		return getIconWidth()*bmSrcHeight/bmSrcWidth;
	}
	
	public int getIconWidth(){
		// Width 1080 gives 47520/320 = 148.
		return disp.getWidth()*44/320;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 10:
			webview.reload(XWalkView.RELOAD_NORMAL);
			break;

		default:
			break;
		}
	}

}
