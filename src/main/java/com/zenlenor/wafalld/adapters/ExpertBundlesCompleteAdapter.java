/*
 * Fills a list with completed expertise rows, each showing the vehicle's name, fuel and year,
 * plate number, estimated price and repair cost in Dh, and its first photo. The constructor sets
 * up the shared image loader, which getView then uses with the shared display options to load the
 * photo into each new row.
 */
package com.zenlenor.wafalld.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;

import java.util.ArrayList;

public class ExpertBundlesCompleteAdapter extends ArrayAdapter<Expertise> {
    private Context context;
    private ArrayList<Expertise> mExpertises;

    public ExpertBundlesCompleteAdapter(Context context, int textViewResourceId, ArrayList<Expertise> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        mExpertises = objects;

        // Called before any row is drawn, since getView loads photos through
        // Constants.imageLoader.
        Utils.initImageLoader(this.context);

    }

    @Override
    public int getCount() {
        if (mExpertises == null)
            return 0;
        return mExpertises.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.adapter_vehicules_expert_complete, null);

        Expertise expertiseItem = getItem(position);

        ImageView logo = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView details = (TextView) convertView.findViewById(R.id.details);
        TextView priceReperation = (TextView) convertView.findViewById(R.id.price_reparation);
        TextView priceExpertise = (TextView) convertView.findViewById(R.id.price_expertise);
        TextView immatriculation = (TextView) convertView.findViewById(R.id.matricule);

        // The model is left out when it is null or the literal text "null", giving just the brand
        // and a trailing space.
        name.setText(expertiseItem.getVehicule().getBrand() + " " + (expertiseItem.getVehicule().getModel() != null && !expertiseItem.getVehicule().getModel().equals("null") ? expertiseItem.getVehicule().getModel() : ""));
        // Only the part of the start date before its first hyphen is shown, so a year-month-day
        // value yields its year.
        details.setText(expertiseItem.getVehicule().getFuel() + ", " + expertiseItem.getVehicule().getStartDate().split("-")[0]);
        // Both amounts go through Utils.formatPrice and get a " Dh" suffix.
        priceExpertise.setText(Utils.formatPrice(expertiseItem.getEstimatedPrice()) + " Dh");
        priceReperation.setText(Utils.formatPrice(expertiseItem.getRepairsCost()) + " Dh");
        immatriculation.setText(expertiseItem.getVehicule().getPlateNumber());
        // Only the first image is loaded; a vehicle with no images keeps the layout's default
        // picture.
        if (expertiseItem.getVehicule().getImages() != null && expertiseItem.getVehicule().getImages().size() > 0)
            Constants.imageLoader.displayImage(expertiseItem.getVehicule().getImages().get(0), logo, Constants.options);
        return convertView;
    }

}
