/*
 * Four-tab footer for the expert screens: it inflates an expert footer layout, keeps each tab's
 * icon, label and container, and on a tap starts the home, pending, in-progress or completed
 * screen. The tabs are looked up under the same ids as the other footer (index, search, offers,
 * profil) but held in the expertise, current and complete fields. Screens highlight their own tab
 * through the set...Icon methods, which post a drawable swap and an orange label to the UI thread
 * of the Activity context.
 */
package com.zenlenor.wafalld.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.expert.ActivityExpertisesComplete;
import com.zenlenor.wafalld.expert.ActivityMainExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpert;
import com.zenlenor.wafalld.expert.ActivityVehiculesExpertProgress;

public class FooterExpertBarView extends LinearLayout implements View.OnClickListener{

	private Context mContext;
	private View view;
	private ImageView mIndexIcon;
	private TextView mIndexText;
	private ImageView mExpertiseIcon;
	private TextView mExpertiseText;
	private ImageView mCurrentIcon;
	private TextView mCurrentText;
	private ImageView mCompleteIcon;
	private TextView mCompleteText;
	private RelativeLayout mIndex;
	private RelativeLayout mExpertise;
	private RelativeLayout mCurrents;
	private RelativeLayout mComplete;

	public FooterExpertBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.view = LayoutInflater.from(mContext).inflate(R.layout.view_footer_expert, this);
		this.mIndexIcon = (ImageView) view.findViewById(R.id.index_icon);
		// search_icon feeds mExpertiseIcon, offers_icon feeds mCurrentIcon and profil_icon feeds
		// mCompleteIcon; the expert layout must keep these ids for the lookups to succeed.
		this.mExpertiseIcon = (ImageView) view.findViewById(R.id.search_icon);
		this.mCurrentIcon = (ImageView) view.findViewById(R.id.offers_icon);
		this.mCompleteIcon = (ImageView) view.findViewById(R.id.profil_icon);
		this.mIndexText = (TextView) view.findViewById(R.id.index_text);
		this.mExpertiseText = (TextView)view.findViewById(R.id.search_text);
		this.mCurrentText = (TextView)view.findViewById(R.id.offers_text);
		this.mCompleteText = (TextView)view.findViewById(R.id.profil_text);
		this.mIndex = (RelativeLayout)view.findViewById(R.id.index);
		this.mExpertise = (RelativeLayout)view.findViewById(R.id.search);
		this.mCurrents = (RelativeLayout)view.findViewById(R.id.offers);
		this.mComplete= (RelativeLayout)view.findViewById(R.id.profil);
		mIndex.setOnClickListener(this);
		mExpertise.setOnClickListener(this);
		mCurrents.setOnClickListener(this);
		mComplete.setOnClickListener(this);
	}

	public interface OnBarClickListener{
		void onLeftButtonClicked(View view);
		void onRightButtonClicked(View view);
	}

	public void setIndexIcon(final int resID) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				mIndexIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
				mIndexText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
		});
	}

	public void setExpertiseIcon(final int resID) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				mExpertiseIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
				mExpertiseText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
		});
	}

	/**
	 * Highlights the tab held in mCurrentIcon and mCurrentText, which come from the offers ids.
	 */
	public void setEnCoursIcon(final int resID) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				mCurrentIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
				mCurrentText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
		});
	}

	public void setCompleteIcon(final int resID) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				mCompleteIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
				mCompleteText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
		});
	}

	public void onClick(View v) {
		// Remains null when the tapped view is none of the four containers, so nothing is started.
		Intent intent = null;
		if(v.getId() == mIndex.getId()){
			intent = new Intent (mContext,ActivityMainExpert.class);
			// Back to the home screen in the stack: a new one would have no "user" extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else if(v.getId() == mExpertise.getId()){
			intent = new Intent (mContext,ActivityVehiculesExpert.class);
			// Each of the three list tabs puts its own Constants value under the key "bundle"; the
			// home tab sends only flags and no extra.
			intent.putExtra("bundle", Constants.BUNDLE_EXPERT_PENDING);
		} else if(v.getId() == mCurrents.getId()){
			intent = new Intent (mContext,ActivityVehiculesExpertProgress.class);
			intent.putExtra("bundle", Constants.BUNDLE_EXPERT_PROGRESS);
		} else if(v.getId() == mComplete.getId()){
			intent = new Intent (mContext,ActivityExpertisesComplete.class);
			intent.putExtra("bundle", Constants.BUNDLE_EXPERT_COMPLETED);
		}
		if(intent!=null){
			// Started from the footer's own context, the same one the icon setters cast to an
			// Activity.
			mContext.startActivity(intent);
		}
	}

}
