/*
 * Fills a list with vehicle rows showing the name, fuel, horse power and year, the plate number,
 * the price and the first photo. The bundle type of each vehicle decides what the price area
 * shows. Auction rows reveal the depart label. Submit rows show the user's submission when the
 * adapter's context is the offers screen, and hide the price on any other screen.
 */
package com.zenlenor.wafalld.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;

import java.util.ArrayList;

public class VehiculesAdapter extends ArrayAdapter<Vehicule> {
	private ArrayList<Vehicule> 	mVehicules;
	private Context context;
	
	public VehiculesAdapter(Context context, int textViewResourceId, ArrayList<Vehicule> objects) {
		super(context, textViewResourceId, objects);
	    this.context = context;
		mVehicules = objects;
		
		Utils.initImageLoader(this.context);
		
	}
	
	@Override
	public int getCount() {
		if(mVehicules == null)
			return 0;
		return mVehicules.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.adapter_vehicules, null);

		Vehicule item = getItem(position);
		
		ImageView logo = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView details = (TextView) convertView.findViewById(R.id.details);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView immatriculation = (TextView) convertView.findViewById(R.id.immatriculation);
		TextView saleType = (TextView) convertView.findViewById(R.id.sale_type);
		TextView depart = (TextView) convertView.findViewById(R.id.depart);

		// The model is dropped when it is null or the literal text "null".
		name.setText(item.getBrand()+" "+(item.getModel() != null && !item.getModel().equals("null") ? item.getModel() : ""));
		details.setText(item.getFuel()+", "+item.getHorsePower()+", "+item.getStartDate().split("-")[0]);
		immatriculation.setText(item.getPlateNumber());
		// A price above zero is spaced by Utils.formatSpaces with its commas turned into spaces;
		// zero or less shows only " Dh".
		price.setText((item.getPrice() > 0 ? Utils.formatSpaces(item.getPrice()).replace(",", " ") : "")+" Dh");
		Constants.BundleTypes type = Utils.getBundleType(item.getBundleType());
		if (type == Constants.BundleTypes.AUCTIONS) {
			depart.setVisibility(View.VISIBLE);
		}
		if (type == Constants.BundleTypes.SUBMIT) {
			// The offers screen is recognised by its class's simple name, so that name decides
			// which branch runs; elsewhere the price is made invisible but keeps its space.
			if (context.getClass().getSimpleName().equals("ActivityOffers")) {
				depart.setText("Votre soumission :");
				depart.setVisibility(View.VISIBLE);
				// A submission of zero or less shows "0 Dh" rather than an empty amount.
				price.setText((item.getSoumission() > 0 ? Utils.formatSpaces(item.getSoumission()).replace(",", " ") : "0") +" Dh");
			} else
				price.setVisibility(View.INVISIBLE);
		}
		
		// The first image URL must be non-null and non-empty to be loaded; otherwise the layout's
		// default picture stays.
		if (item.getImages()!=null && item.getImages().size()>0 && !item.getImages().get(0).equals(""))
		{
			Constants.imageLoader.displayImage(item.getImages().get(0), logo, Constants.options);
			Log.d("PhotosLoader", "Photos Photos : "+ item.getImages().get(0));
		}
		
		return convertView;
	}
}
