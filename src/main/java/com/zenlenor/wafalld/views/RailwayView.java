/*
 * Draws a five-step progress row and tracks the current step in compteur, from 0 to 4. Steps up to
 * the current one show their b drawable and later ones their nombre drawable. next and previous
 * move one step and redraw only the images that change, while tapping an image jumps straight to
 * its step, redraws all five and calls the matching listener method. Every image change is posted
 * to the UI thread of the Activity context.
 */
package com.zenlenor.wafalld.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlenor.wafalld.R;

public class RailwayView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private View view;
	private ImageView image1;
	private ImageView image2,image3,image4,image5;
	private OnRailwayClickListener listener;

	/**
	 * Number of steps; next caps compteur at one less than this, 4.
	 */
	private int RAILWAY_MAXIMUM=5;
	/**
	 * Index of the current step; the constructor sets it to 0 without drawing any icon, so the
	 * images keep their layout drawables until the first change.
	 */
	private int compteur;

	public RailwayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.view = LayoutInflater.from(mContext).inflate(R.layout.view_railway, this);
		this.image1 = (ImageView) view.findViewById(R.id.imageRank1);
		this.image2 = (ImageView) view.findViewById(R.id.imageRank2);
		this.image3 = (ImageView) view.findViewById(R.id.imageRank3);
		this.image4 = (ImageView) view.findViewById(R.id.imageRank4);
		this.image5 = (ImageView) view.findViewById(R.id.imageRank5);
		compteur=0;
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);
	}

	public interface OnRailwayClickListener {
		void onPhaseOneClicked(View view);
		void onPhaseTwoClicked(View view);
		void onPhaseTreeClicked(View view);
		void onPhaseFourClicked(View view);
		void onPhaseFiveClicked(View view);
	}

	/**
	 * Move to the next phase of the railway
	 */
	public void next(){
		// Lights the following image, so going from step 0 to 1 sets image2 to b2. compteur stops
		// at the last step.
		compteur = Math.min(compteur + 1, RAILWAY_MAXIMUM - 1);
		// Only the newly reached image changes; earlier ones keep their b drawables, and at step 4
		// a further call keeps compteur at 4 and sets image5 to b5 again.
		switch (compteur) {
		case 1:
			setIcon(image2, R.drawable.b2);
			break;
		case 2:
			setIcon(image3, R.drawable.b3);
			break;
		case 3:
			setIcon(image4, R.drawable.b4);
			break;
		case 4:
			setIcon(image5, R.drawable.b5);
			break;
		default:
			break;
		}
	}

	/**
	 * Move back to the previous phase of the railway
	 */
	public void previous(){
		// Resets the image just left to its nombre drawable and redraws the new current one. For
		// example, going from 2 to 1 sets image3 to nombre3 and image2 to b2. compteur stops at the
		// first step.
		compteur = Math.max(compteur - 1, 0);
		switch (compteur) {
		// At step 0 a further call stays at 0 and sets image2 to nombre2 and image1 to b1 again.
		case 0:
			setIcon(image2, R.drawable.nombre2);
			setIcon(image1, R.drawable.b1);
			break;
		case 1:
			setIcon(image3, R.drawable.nombre3);
			setIcon(image2, R.drawable.b2);
			break;
		case 2:
			setIcon(image4, R.drawable.nombre4);
			setIcon(image3, R.drawable.b3);
			break;
		case 3:
			setIcon(image5, R.drawable.nombre5);
			setIcon(image4, R.drawable.b4);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps an index from 0 to 4 to the matching image's nombre drawable; any other index changes
	 * nothing.
	 */
	private void setWhiteIcon(int icon){
		switch (icon) {
		case 0:
			setIcon(image1, R.drawable.nombre1);
			break;
		case 1:
			setIcon(image2, R.drawable.nombre2);
			break;
		case 2:
			setIcon(image3, R.drawable.nombre3);
			break;
		case 3:
			setIcon(image4, R.drawable.nombre4);
			break;
		case 4:
			setIcon(image5, R.drawable.nombre5);
			break;
		default:
			break;
		}
	}

	private void setIcon(final ImageView image, final int resID) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				image.setImageDrawable(mContext.getResources().getDrawable(resID));
			}
		});
	}

	public void setOnItemPhaseClicked(OnRailwayClickListener listener){
		this.listener=listener;
	}

	public void onClick(View v) {
		// Each branch sets compteur to the tapped step, makes that image and all earlier ones b
		// and all later ones nombre, then notifies the listener; setOnItemPhaseClicked must be
		// called first, or the call throws a NullPointerException.
		if(v.getId()==image1.getId()){
			compteur=0;
			setIcon(image1, R.drawable.b1);
			setIcon(image2, R.drawable.nombre2);
			setIcon(image3, R.drawable.nombre3);
			setIcon(image4, R.drawable.nombre4);
			setIcon(image5, R.drawable.nombre5);
			listener.onPhaseOneClicked(v);
		}else if(v.getId()==image2.getId()){
			compteur=1;
			setIcon(image1, R.drawable.b1);
			setIcon(image2, R.drawable.b2);
			setIcon(image3, R.drawable.nombre3);
			setIcon(image4, R.drawable.nombre4);
			setIcon(image5, R.drawable.nombre5);
			listener.onPhaseTwoClicked(v);
		}else if(v.getId()==image3.getId()){
			compteur=2;
			setIcon(image1, R.drawable.b1);
			setIcon(image2, R.drawable.b2);
			setIcon(image3, R.drawable.b3);
			setIcon(image4, R.drawable.nombre4);
			setIcon(image5, R.drawable.nombre5);
			listener.onPhaseTreeClicked(v);
		}else if(v.getId()==image4.getId()){
			compteur=3;
			setIcon(image1, R.drawable.b1);
			setIcon(image2, R.drawable.b2);
			setIcon(image3, R.drawable.b3);
			setIcon(image4, R.drawable.b4);
			setIcon(image5, R.drawable.nombre5);
			listener.onPhaseFourClicked(v);
		}else if(v.getId()==image5.getId()){
			compteur=4;
			setIcon(image1, R.drawable.b1);
			setIcon(image2, R.drawable.b2);
			setIcon(image3, R.drawable.b3);
			setIcon(image4, R.drawable.b4);
			setIcon(image5, R.drawable.b5);
			listener.onPhaseFiveClicked(v);
		}
	}
}
