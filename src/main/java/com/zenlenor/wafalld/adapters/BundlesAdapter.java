/*
 * Fills a list with bundle rows, each showing the bundle's type label and icon, its item count in
 * parentheses, and a countdown to its end date refreshed once a second. Each getView call parses
 * the end date, starts a CountDownTimer for the time left, and records it by position in mTimers
 * after cancelling the timer stored there before. The type label comes from Utils and also picks
 * the row's icon.
 */
package com.zenlenor.wafalld.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BundlesAdapter extends ArrayAdapter<Lot> {
    private ArrayList<Lot> mBundles;
    // The countdown running for each position, cancelled when that row is drawn again
    private SparseArray<CountDownTimer> mTimers = new SparseArray<CountDownTimer>();

    public BundlesAdapter(Context mContext, int textViewResourceId, ArrayList<Lot> mBundles) {
        super(mContext, textViewResourceId, mBundles);

        this.mBundles = mBundles;
    }

    /**
     * A null list counts as empty, so the list shows no rows.
     */
    @Override
    public int getCount() {
        if (mBundles == null)
            return 0;
        else
            return mBundles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated fresh on every call and convertView is never reused. So each call
        // starts another countdown timer on the new row, in place of the one on the row it replaces.
        convertView = inflater.inflate(R.layout.adapter_bundles, null);

        Lot bundleItem = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final TextView mChronometer = (TextView) convertView.findViewById(R.id.chronometer);
        TextView numbers = (TextView) convertView.findViewById(R.id.number);
        // Set time in the chronometer
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        Date date = null;
        try {
            date = simpleDateFormat.parse(bundleItem.getEndDate());
            // Duration is end minus now in milliseconds: an end 90 seconds away gives 90000 and
            // about 90 ticks. A past end date gives a negative duration, so the timer finishes at
            // once and the chronometer keeps its layout text.
            CountDownTimer countDownTimer = new CountDownTimer((date.getTime() - new Date().getTime()), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Runs on the UI thread and writes into this row's own chronometer view,
                    // captured above.
                    mChronometer.setText(Utils.getChronometerValue(getContext(), millisUntilFinished));
                }

                @Override
                public void onFinish() {

                }
            };
            // Only one timer per position stays in mTimers; the previous timer for the same
            // position is stopped before the new one is stored and started.
            if (mTimers.get(position) != null)
                mTimers.get(position).cancel();
            mTimers.put(position, countDownTimer);
            countDownTimer.start();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        //Print the informations of bundles (for test)

        String type = Utils.getBundleType(getContext(), bundleItem.getType());

        Log.i("Bundle info :", "Bundle informations :  End Date :" + bundleItem.getEndDate() +
                " / Debut Date : " + bundleItem.getStartDate() + " / is Expired : " + bundleItem.hasExpired() + " / Type : " + bundleItem.getType());

        title.setText(type);
        numbers.setText("(" + bundleItem.getNumber() + ")");

        // The icon is chosen by comparing the localized label, not the raw type; a label matching
        // none of the three leaves the layout's icon.
        if (type.equals(getContext().getString(R.string.bundle_type_fixed_price)))
            icon.setImageResource(R.drawable.ventes_a_prix_fixe);
        else if (type.equals(getContext().getString(R.string.bundle_type_auction)))
            icon.setImageResource(R.drawable.ventes_aux_encheres);
        else if (type.equals(getContext().getString(R.string.bundle_type_submit)))
            icon.setImageResource(R.drawable.appels_offres);


        return convertView;
    }
}
