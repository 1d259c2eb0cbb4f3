/*
 * Shows a four-tab footer and starts the matching screen when a tab is tapped. The constructor
 * inflates the footer layout into this view, keeps the icon, label and container of each tab, and
 * makes this view the click handler of the four containers. A screen marks its own tab by calling
 * one of the set...Icon methods, which swap in the given drawable and color that tab's label
 * orange on the UI thread. The context must be an Activity for those calls, since each one casts
 * it.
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

import com.zenlenor.wafalld.ActivityMain;
import com.zenlenor.wafalld.ActivityOffers;
import com.zenlenor.wafalld.ActivityProfil;
import com.zenlenor.wafalld.ActivitySearch;
import com.zenlenor.wafalld.R;

public class FooterBarView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View view;
    private ImageView mIndexIcon;
    private TextView mIndexText;
    private ImageView mSearchIcon;
    private TextView mSearchText;
    private ImageView mOffersIcon;
    private TextView mOffersText;
    private ImageView mProfilIcon;
    private TextView mProfilText;
    private RelativeLayout mIndex;
    private RelativeLayout mSearch;
    private RelativeLayout mOffers;
    private RelativeLayout mProfil;
    
	public FooterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
        this.view = LayoutInflater.from(mContext).inflate(R.layout.view_footer, this);
        this.mIndexIcon = (ImageView) view.findViewById(R.id.index_icon);
        this.mSearchIcon = (ImageView) view.findViewById(R.id.search_icon);
        this.mOffersIcon = (ImageView) view.findViewById(R.id.offers_icon);
        this.mProfilIcon = (ImageView) view.findViewById(R.id.profil_icon);
        this.mIndexText = (TextView) view.findViewById(R.id.index_text);
        this.mSearchText = (TextView)view.findViewById(R.id.search_text);
        this.mOffersText = (TextView)view.findViewById(R.id.offers_text);
        this.mProfilText = (TextView)view.findViewById(R.id.profil_text);
        this.mIndex = (RelativeLayout)view.findViewById(R.id.index);
        this.mSearch = (RelativeLayout)view.findViewById(R.id.search);
        this.mOffers = (RelativeLayout)view.findViewById(R.id.offers);
        this.mProfil= (RelativeLayout)view.findViewById(R.id.profil);
        // onClick compares ids against these four containers, so the tabs are told apart only by
        // the ids in the footer layout.
        mIndex.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mOffers.setOnClickListener(this);
        mProfil.setOnClickListener(this);
    }

    public interface OnBarClickListener{
        void onLeftButtonClicked(View view);
        void onRightButtonClicked(View view);
    }
    
    public void setIndexIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	// Nothing in this class restores another tab's icon or label color, so calling two
		    	// of these setters leaves both tabs highlighted.
		    	mIndexIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
		    	mIndexText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
    	});
    }

    public void setSearchIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				mSearchIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
				mSearchText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
    	});
    }

    public void setOffersIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
    			mOffersIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
    			mOffersText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
    	});
    }

    public void setProfilIcon(final int resID) {
    	((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		    	mProfilIcon.setImageDrawable(mContext.getResources().getDrawable(resID));
		    	mProfilText.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
    	});
    }

	public void onClick(View v) {
		// Stays null for a view that is none of the four containers, in which case no screen is
		// started.
		Intent intent = null;
        if(v.getId() == mIndex.getId()){
        	// These intents carry no flags or extras; the target screen learns only which class
        	// was started.
        	intent = new Intent (mContext,ActivityMain.class);
        } else if(v.getId() == mSearch.getId()){
        	intent = new Intent (mContext,ActivitySearch.class);
        } else if(v.getId() == mOffers.getId()){
        	intent = new Intent (mContext,ActivityOffers.class);
        } else if(v.getId() == mProfil.getId()){
        	intent = new Intent (mContext,ActivityProfil.class);
        }
        if(intent!=null){
        	mContext.startActivity(intent);
        }
	}

}
