/*
 * Inflates a header layout into itself and exposes a title, a left and a right text label, and a
 * left and a right icon that callers set or hide. Taps on either left view or either right view
 * reach onClick, which reduces them to one left or right event for a single registered
 * OnBarClickListener. Icon changes are posted through the host Activity's runOnUiThread, so the
 * context given to the constructor must be an Activity.
 */
package com.zenlenor.wafalld.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenor.wafalld.R;

public class ActionBarView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View view;
    private ImageView left;
    private TextView leftText;
    private TextView text;
    private TextView rightText;
    private ImageView right;

    private OnBarClickListener mListenerClick;
    
    private String rightSideText;

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
        // Passing this as the root attaches the inflated header to this layout, so the lookups
        // below search the bar's own children.
        this.view = LayoutInflater.from(mContext).inflate(R.layout.view_header, this);
        this.left = (ImageView) view.findViewById(R.id.leftIcon);
        this.right = (ImageView) view.findViewById(R.id.rightIcon);
        this.text = (TextView) view.findViewById(R.id.text);
        this.leftText = (TextView)view.findViewById(R.id.leftText);
        this.rightText = (TextView)view.findViewById(R.id.rightText);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    public interface OnBarClickListener{
        void onLeftButtonClicked(View view);
        void onRightButtonClicked(View view);
    }
	
	public void setTitle(String title) {
        // Titles over 23 characters are cut to their first 22 plus "..", so a 30-character title
        // shows as 24 characters, while a 23-character title is kept whole; title must be
        // non-null.
        String displayTitle = title.length() > 23 ? (title.substring(0, 22) + "..") : title;
        text.setText(displayTitle);
    }

    public void setLeftTitle(String value) {
    	leftText.setText(value);
    }

    public void setRightTitle(String value) {
    	// Kept so getRightSideText returns the last value passed here, or null before any call.
    	rightSideText=value;
    	rightText.setText(value);
    }
    
    public String getRightSideText(){
    	return rightSideText;
    }

    public void setLeftIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	left.setImageDrawable(mContext.getResources().getDrawable(resID));
		    	left.setVisibility(View.VISIBLE);
			}
    	});
    }

    public void setRightIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	right.setImageDrawable(mContext.getResources().getDrawable(resID));
		    	right.setVisibility(View.VISIBLE);
			}
    	});
    }
    
    public void hideLeftIcon() {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	// INVISIBLE keeps the icon's space in the row, so nothing beside it shifts when it
		    	// is hidden.
		    	left.setVisibility(View.INVISIBLE);
			}
    	});
    }

    public void hideRightIcon() {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	right.setVisibility(View.INVISIBLE);
			}
    	});
    }

    public void onClick(View view) {
        // Taps are ignored while no listener is registered; an icon and its text label raise the
        // same callback.
        if(mListenerClick != null){
            if (view.getId() == left.getId() || view.getId() == leftText.getId()) {
                mListenerClick.onLeftButtonClicked(view);
            }else if(view.getId() == right.getId() || view.getId() == rightText.getId()){
                mListenerClick.onRightButtonClicked(view);
            }
        }
    }

    public void setOnBarClickListener(OnBarClickListener listener){
        this.mListenerClick = listener;
    }

}
