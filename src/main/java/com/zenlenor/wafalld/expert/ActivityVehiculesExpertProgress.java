/*
 * Lists the expertises of one expert bundle and opens the detail screen for the one the user taps.
 * onCreate reads the bundle reference from the "bundle" intent extra and wires the views. onResume
 * then rebuilds the bundle from the expert data cached in shared preferences, sets the title and
 * refills the list, so data saved on another screen shows when the user returns. A Flurry session
 * is opened in onStart and closed in onStop.
 */
package com.zenlenor.wafalld.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.adapters.VehiculesExpertAdapter;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.FooterExpertBarView;

public class ActivityVehiculesExpertProgress extends Activity implements ActionBarView.OnBarClickListener, AdapterView.OnItemClickListener {

    private ExpertBundle bundle;
    private String reference;

    private VehiculesExpertAdapter adapter;

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicules_expert);

        // Adds this instance to the shared static activity list unless it is already there; the
        // list keeps a strong reference to it.
        if (Constants.activities != null && !Constants.activities.contains(this))
            Constants.activities.add(this);

        init();
    }

    private void init() {

        // If the extra is missing, reference stays null and is passed to parseExpertBundle as
        // null.
        if (getIntent().hasExtra("bundle"))
            reference = getIntent().getExtras().getString("bundle");

        actionBar = (ActionBarView) findViewById(R.id.actionBarView);
        list = (ListView) findViewById(R.id.vehicules);
        footer = (FooterExpertBarView) findViewById(R.id.footer);
        // The empty view replaces the list whenever the adapter has zero items.
        list.setEmptyView(findViewById(R.id.empty));
        list.setOnItemClickListener(this);
        actionBar.setOnBarClickListener(this);

        footer.setEnCoursIcon(R.drawable.encours2);
    }

    private void populateListView() {

        // A new adapter is built on each call from the bundle loaded in onResume, so bundle must
        // be set first.
        adapter = new VehiculesExpertAdapter(getApplicationContext(), R.layout.adapter_vehicules_expert, bundle.getExpertise());
        list.setAdapter(adapter);
    }

    @Override
    public void onLeftButtonClicked(View v) {
        finish();
        // Must come right after finish() so the slide animation applies to this closing
        // transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onRightButtonClicked(View v) {
    }

    private ActionBarView actionBar;
    private FooterExpertBarView footer;

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        // The parameter named adapter hides the field; the item comes from the ListView's current
        // adapter and is cast to Expertise.
        Expertise expertise = (Expertise) adapter.getItemAtPosition(position);
        Intent i = new Intent(ActivityVehiculesExpertProgress.this, ActivityVehiculesExpertises.class);
        i.putExtra("expertise", expertise);
        // The "bundle" key carries the progress status string here, the same key this screen reads
        // its own reference from.
        i.putExtra("bundle", Constants.BUNDLE_EXPERT_PROGRESS);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cached expert data is read under the key URL_EXPERTS and parsed again on every
        // resume.
        bundle = ExpertBundle.parseExpertBundle(Utils.readFromSharedPreferences(getApplicationContext(), Constants.URL_EXPERTS), reference);
        // Change the title bar
        actionBar.setTitle(bundle.getTitle(getApplicationContext()));

        populateListView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is one session.
        FlurryAgent.onStartSession(this, Constants.FLURRY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
