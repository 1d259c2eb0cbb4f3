/*
 * Fills a list of expert bundle rows, matching each item's reference against three constants to
 * pick a label string and an icon. Each matched row shows that label followed by the item's count
 * in parentheses, with a colour span over the tail of the text.
 */
package com.zenlenor.wafalld.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.beans.ExpertBundle;

import java.util.ArrayList;

public class ExpertBundlesAdapter extends ArrayAdapter<ExpertBundle> {
    private ArrayList<ExpertBundle> list;
    private Context mContext;

    public ExpertBundlesAdapter(Context mContext, int textViewResourceId, ArrayList<ExpertBundle> objects) {
        super(mContext, textViewResourceId, objects);
        this.mContext = mContext;
        this.list = objects;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.adapter_expert, null);

        ExpertBundle item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        //Update menus labels
        if (item.getReference().equals(Constants.BUNDLE_EXPERT_PENDING)) {
            // The text is the label, a space and the count in parentheses, so a count of 3 appends
            // " (3)".
            Spannable spanRange = new SpannableString(mContext.getString(R.string.menu_car_a_expertiser) + " (" + item.getCount() + ")");
            // Colouring starts at a fixed offset of 23 characters and runs to the end of the text,
            // so it falls on the count only when the label is that long; the offset must not
            // exceed the text length for setSpan to accept it.
            spanRange.setSpan(new ForegroundColorSpan(Color.parseColor("#ea5b38")), 23, spanRange.length(), 0);
            title.setText(spanRange, TextView.BufferType.SPANNABLE);
            icon.setImageResource(R.drawable.icon_content_expertise_expert);
        } else if (item.getReference().equals(Constants.BUNDLE_EXPERT_COMPLETED)) {
            Spannable spanRange = new SpannableString(mContext.getString(R.string.menu_expertises_effectuee) + " (" + item.getCount() + ")");
            // Same scheme, with the span starting at offset 21.
            spanRange.setSpan(new ForegroundColorSpan(Color.parseColor("#ea5b38")), 21, spanRange.length(), 0);
            title.setText(spanRange, TextView.BufferType.SPANNABLE);
            icon.setImageResource(R.drawable.effectue1);
        } else if (item.getReference().equals(Constants.BUNDLE_EXPERT_PROGRESS)) {
            Spannable spanRange = new SpannableString(mContext.getString(R.string.menu_expertises_en_cours) + " (" + item.getCount() + ")");
            // Same scheme, with the span starting at offset 20.
            spanRange.setSpan(new ForegroundColorSpan(Color.parseColor("#ea5b38")), 20, spanRange.length(), 0);
            title.setText(spanRange, TextView.BufferType.SPANNABLE);
            icon.setImageResource(R.drawable.encours);
        }


        return convertView;
    }
}
