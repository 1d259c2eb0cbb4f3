/*
 * Fills a list with expertise rows showing the vehicle's name, fuel, horse power and start date,
 * its kilometres and its plate number, with no photo.
 */
package com.zenlenor.wafalld.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.utils.Utils;

import java.util.ArrayList;

public class VehiculesExpertAdapter extends ArrayAdapter<Expertise> {
	private ArrayList<Expertise> 	mExpertises;
	private Context 				context;
	
	public VehiculesExpertAdapter(Context context, int textViewResourceId, ArrayList<Expertise> objects) {
		super(context, textViewResourceId, objects);
	    this.context = context;
	    mExpertises = objects;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		if(mExpertises == null)
			return 0;
		return mExpertises.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.adapter_vehicules_expert, null);

		Expertise item = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView details = (TextView) convertView.findViewById(R.id.details);
		TextView kmExpertise = (TextView) convertView.findViewById(R.id.km_expertise);
		TextView immExpertise = (TextView) convertView.findViewById(R.id.imm_expertise);
		
		// The model is dropped when it is null or the literal text "null".
		name.setText(item.getVehicule().getBrand()+" "+(item.getVehicule().getModel() != null && !item.getVehicule().getModel().equals("null") ? item.getVehicule().getModel() : ""));
		// The start date is cut at its first space, so a date-and-time value keeps only its date
		// part.
		details.setText(item.getVehicule().getFuel()+", "+item.getVehicule().getHorsePower()+", "+item.getVehicule().getStartDate().split(" ")[0]);		
		// Kilometres go through Utils.formatPrice and get a " Km" suffix.
		kmExpertise.setText(Utils.formatPrice(item.getVehicule().getKilometers())+" Km");
		immExpertise.setText(item.getVehicule().getPlateNumber());
		
		return convertView;
	}
}
