/*
 * Shows one vehicle passed in through the intent extra "selectedVehicule": an image pager, its
 * specifications, and an action area chosen by its bundle type (sealed submission, auction bid or
 * fixed-price purchase), and sends the chosen operation to the server. init reads the vehicle and
 * the stored user, binds the views and, in portrait, fills them and attaches the click handlers.
 * onClick sends each action through the certificate and insurance checks to modal dialogs, which
 * end by starting a TransactionTask or an MtcTask. The vehicle, the activity instance and the
 * orientation flag are static so the nested fragment and outside callers of getInstance and
 * updateValues can reach them. mDialog holds whichever dialog was opened last, and ConditionTask,
 * started on every resume, fills response with the general conditions shown by the conditions
 * dialog.
 */
package com.zenlenor.wafalld;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.beans.Vehicule;
import com.zenlenor.wafalld.utils.Constants;
import com.zenlenor.wafalld.utils.Constants.BundleTypes;
import com.zenlenor.wafalld.utils.Services;
import com.zenlenor.wafalld.utils.Utils;
import com.zenlenor.wafalld.views.ActionBarView;
import com.zenlenor.wafalld.views.ActionBarView.OnBarClickListener;
import com.zenlenor.wafalld.views.HeightWrappingViewPager;
import com.zenlenor.wafalld.views.ZoomableImageView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVehiculeDetails extends FragmentActivity implements OnClickListener,OnBarClickListener{

	/**
	 * Read from a boolean resource in init. It is static so ContentFragment can choose a zoomable
	 * image, and in landscape the screen only shows the image pager.
	 */
	public static boolean isLandscape;
	/**
	 * Set in init and cleared in onDestroy, so getInstance returns null before the first init and
	 * after destruction.
	 */
	private static ActivityVehiculeDetails mActivity;
	private ActionBarView actionBar;
	private HeightWrappingViewPager mViewPager;
	private CircleIndicator mPageIndicator;
	private TextView txtType,txtGenre,txtKilometers,txtFuel,txtHorsePower,txtStartDate,txtPlates,txtPrice,txtStartBid,txtCurrentBid,txtCurrentBidAll,txtBidRanking,soumission_price;
	private TextView txtDownload;
	private EditText txtSoumissionnerPrice;
	private ImageView imgDefault;

	private LinearLayout biddingStartPriceLayout,finincing_layout,biddingCurrentPriceLayout,biddingCurrentPriceAllLayout;
	private ToggleButton financingButton;
	private Dialog mDialog;
	/**
	 * Agreement number accepted by the financing dialog; it is sent only while the financing
	 * toggle is checked.
	 */
	private String mFinancingNumber = "";
	/**
	 * Static so ImagesAdapter and ContentFragment.newInstance can read the image list without an
	 * activity reference; each init overwrites it, so the newest instance of this screen decides
	 * what every fragment shows.
	 */
	private static Vehicule mVehicule;
	private LinearLayout bidLayout,buyLayout,soumissionLayout,soumissionAcheteurLayout;
	private Button btnBid,btnBuy,btnSoumissionner;
	private User mUser;
	private ConditionTask contask;
	/**
	 * General conditions text written by ConditionTask on its background thread and read by the
	 * conditions dialog; it stays null until the task stores a value.
	 */
	private String response;
	static final String url = Constants.URL_CONDITIONS_GENERALES;


	private ArrayList<Lot> mBundles;
	/**
	 * Current overall auction price, taken from the vehicle, from a transaction result or from
	 * updateValues; the bid confirmation proposes this value plus 1000.
	 */
	private int priceEnchere;


	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicule_details);
		init();
	}

	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new task runs on every resume, so the conditions text is reloaded each time the screen
		// comes back to the front.
		contask= new ConditionTask();
		contask.execute();
	}

	/**
	 * Binds every view and loads the data the rest of the class reads; it must run before
	 * populateViews, onClick or any dialog, because they all use the fields set here.
	 */
	private void init() {

		mActivity = this;
		isLandscape = getResources().getBoolean(R.bool.is_landscape);
		// The launching intent must carry extras with a Vehicule under "selectedVehicule"; with no
		// extras at all, getExtras returns null and this line throws.
		mVehicule = (Vehicule)getIntent().getExtras().get("selectedVehicule");

		// The saved credentials response, stored under the verify-credentials URL key, is parsed
		// into the user; isInsured treats a null user as not insured.
		mUser=User.parseUser(Utils.readFromSharedPreferences(this, Constants.URL_VERIFY_CREDENTIALS));


		txtType = (TextView)findViewById(R.id.vehicule_type);
		txtGenre = (TextView)findViewById(R.id.vehicule_genre);
		txtFuel = (TextView)findViewById(R.id.vehicule_fuel);
		
		txtKilometers = (TextView)findViewById(R.id.vehicule_kilometers);
		txtHorsePower = (TextView)findViewById(R.id.vehicule_horse_power);
		txtStartDate = (TextView)findViewById(R.id.vehicule_start_date);
		txtPlates = (TextView)findViewById(R.id.vehicule_plates);
		txtPrice = (TextView)findViewById(R.id.price);
		soumission_price = (TextView)findViewById(R.id.soumission_price);
		txtStartBid = (TextView)findViewById(R.id.start_bid);
		txtCurrentBid = (TextView)findViewById(R.id.current_bid);
		txtCurrentBidAll = (TextView)findViewById(R.id.current_bid_all);
		txtBidRanking = (TextView)findViewById(R.id.bid_ranking);
		txtDownload = (TextView)findViewById(R.id.download);
		imgDefault = (ImageView)findViewById(R.id.image_default);
		financingButton = (ToggleButton)findViewById(R.id.financing);
		txtSoumissionnerPrice = (EditText)findViewById(R.id.soumissionner_price);
		btnBid = (Button)findViewById(R.id.bid);
		btnBuy = (Button)findViewById(R.id.buy);
		btnSoumissionner = (Button)findViewById(R.id.soumissionner);
		soumissionAcheteurLayout = (LinearLayout)findViewById(R.id.soumission_acheteur_layout);
		soumissionLayout = (LinearLayout)findViewById(R.id.action_soumission_layout);
		bidLayout = (LinearLayout)findViewById(R.id.action_bid_layout);
		buyLayout = (LinearLayout)findViewById(R.id.action_buy_layout);
		biddingStartPriceLayout = (LinearLayout)findViewById(R.id.bidding_start_price);
		biddingCurrentPriceLayout = (LinearLayout)findViewById(R.id.bidding_current_price);
		biddingCurrentPriceAllLayout = (LinearLayout)findViewById(R.id.bidding_current_price_all);
		finincing_layout = (LinearLayout)findViewById(R.id.fininciny_layout);

		mViewPager = (HeightWrappingViewPager)findViewById(R.id.pager);
		mPageIndicator = (CircleIndicator)findViewById(R.id.indicator);
		actionBar = (ActionBarView)findViewById(R.id.actionBarView);


		// In landscape the action bar gets no listener, title or back icon.
		if(!isLandscape){
			actionBar.setOnBarClickListener(this);
			actionBar.setTitle(mVehicule.getModel());
			actionBar.setLeftIcon(R.drawable.retour);
		}

		// With no images a placeholder replaces the pager and indicator; the adapter is still
		// attached below and reports zero pages.
		if(mVehicule.getImages().size() == 0){
			imgDefault.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			mPageIndicator.setVisibility(View.GONE);
		}

		ImagesAdapter adapter = new ImagesAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mPageIndicator.setViewPager(mViewPager);

		// Only portrait fills the details and listens for clicks; landscape stretches the pager to
		// fill its parent, giving an image-only view.
		if(!isLandscape){
			populateViews();
			btnBid.setOnClickListener(this);
			btnBuy.setOnClickListener(this);
			btnSoumissionner.setOnClickListener(this);
			txtDownload.setOnClickListener(this);
			financingButton.setOnClickListener(this);
		}else{
			mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Fills the specification texts, hides every action view, then shows again only the group that
	 * matches the bundle type. This applies only if the vehicle has been expertised; otherwise the
	 * report link is disabled and shows the no-report text with a warning icon.
	 */
	private void populateViews() {
		
		// populated ui
		txtType.setText(mVehicule.getType());
		txtGenre.setText(mVehicule.getKind());
		txtFuel.setText(mVehicule.getFuel());
		txtHorsePower.setText(mVehicule.getHorsePower()+"");
		txtStartDate.setText(mVehicule.getStartDate());
		txtPlates.setText(mVehicule.getPlateNumber());

		// Any commas in the formatted number become spaces, so a formatted result of 120,000
		// displays as 120 000.
		txtKilometers.setText(Utils.formatSpaces(mVehicule.getKilometers()).replace(",", " "));
		txtPrice.setText(Utils.formatSpaces(mVehicule.getPrice()).replace(",", " "));

		
		Constants.BundleTypes bundleType = Utils.getBundleType(mVehicule.getBundleType());

		// hide all actions' views
		soumissionAcheteurLayout.setVisibility(View.GONE);
		soumissionLayout.setVisibility(View.GONE);
		bidLayout.setVisibility(View.GONE);
		buyLayout.setVisibility(View.GONE);
		txtPrice.setVisibility(View.GONE);
		biddingStartPriceLayout.setVisibility(View.GONE);
		biddingCurrentPriceLayout.setVisibility(View.GONE);
		biddingCurrentPriceAllLayout.setVisibility(View.GONE);
		finincing_layout.setVisibility(View.GONE);
		
		// A null expertise status falls to the else branch, like any other value that is not
		// VEHICULE_EXPERTISED.
		if(mVehicule.getExpertiseStatus()!=null && mVehicule.getExpertiseStatus().equals(Vehicule.VEHICULE_EXPERTISED)){
				if(bundleType == BundleTypes.SUBMIT){
					// Submission mode needs the bundle list cached under the bundles URL. When
					// nothing is cached, ActivityIndex is started while this screen stays open,
					// and no submission controls appear.
					String data = Utils.readFromSharedPreferences(this, Constants.URL_BUNDLES);
					if(data == null){
						startActivity(new Intent(this, ActivityIndex.class));
					}else{
						try {

							mBundles = Lot.parseBundles(new JSONArray(data));
							
							
							
							for (Lot lot : mBundles) {
								System.out.println("$$$$$$$ Lot Id : "+lot.getId() );
								System.out.println("$$$$$$$ Prix argus   : "+String.valueOf(mVehicule.getPrice()));
								System.out.println("$$$$$$$ Prix CurrentBindingPrice   : "+String.valueOf(mVehicule.getCurrentBindingPrice()));

								System.out.println("$$$$$$$ Vehicule D\u00e9tails   : "+mVehicule.getCurrentPrice());
								System.out.println("$$$$$$$$$$$$$$$$$ Vehicule Price   : "+String.valueOf(mVehicule.getPrice()));
								// The submission controls appear only when a cached lot has the
								// vehicle's bundle ID and has not expired; an expired or absent
								// lot leaves them hidden.
								if(lot.getId() == mVehicule.getBundleID() && !lot.hasExpired()){
									System.out.println("$$$$$$$ Lot Expired   : "+lot.hasExpired());

									finincing_layout.setVisibility(View.VISIBLE);
									soumissionAcheteurLayout.setVisibility(View.VISIBLE);
									// Shows the user's existing submission, or "0 Dh" when it is
									// not positive; a formatted 12,000 appears as "12 000 Dh".
									soumission_price.setText((mVehicule.getSoumission()>0)?Utils.formatSpaces(mVehicule.getSoumission()).replace(",", " ")+" Dh":"0 Dh");
									soumissionLayout.setVisibility(View.VISIBLE);

								}


							}

						} catch (Exception e) {
							// A parse failure only prints the trace, so the submission controls
							// stay hidden.
							e.printStackTrace();
						}
					}
					// In submission mode the report link is enabled whether or not a matching lot
					// was found.
					txtDownload.setEnabled(true);
				} else if(bundleType == BundleTypes.AUCTIONS){
					finincing_layout.setVisibility(View.VISIBLE);
					bidLayout.setVisibility(View.VISIBLE);
					biddingStartPriceLayout.setVisibility(View.VISIBLE);
					biddingCurrentPriceLayout.setVisibility(View.VISIBLE);
					biddingCurrentPriceAllLayout.setVisibility(View.VISIBLE);
					// The rank text is set only for a positive rank; otherwise the layout's
					// default text stays.
					if(mVehicule.getBindingRank()>0){
						txtBidRanking.setText(getString(R.string.bid_ranking_text)+mVehicule.getBindingRank());
					}
					txtStartBid.setText(Utils.formatPrice(mVehicule.getPrice()));
					txtCurrentBid.setText(Utils.formatPrice(mVehicule.getCurrentBindingPrice()));
					txtCurrentBidAll.setText(mVehicule.getCurrentPrice());
					// The current price must be a plain integer string, because parseInt throws on
					// anything else and nothing here catches it.
					priceEnchere = Integer.parseInt(mVehicule.getCurrentPrice());
				} else if(bundleType == BundleTypes.FIXED){
					finincing_layout.setVisibility(View.VISIBLE);
					buyLayout.setVisibility(View.VISIBLE);
					txtPrice.setVisibility(View.VISIBLE);
				} 
			}else{
				txtDownload.setEnabled(false);
				txtDownload.setText(getString(R.string.no_report_text));
				txtDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.danger2, 0, 0, 0);
			}
	}

	/**
	 * A user in the salary-group profile (compared without case) counts as insured whatever the
	 * amount; any other user needs a positive insured amount, and a null user is not insured.
	 */
	private boolean isInsured() {
		if(mUser!=null && mUser.getProfil().equalsIgnoreCase(Constants.PROFIL_SALARY_GROUP))
			return true;
		return (mUser!=null && mUser.getInsuredAmmountNumber()>0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bid:
			// Uninsured users get the conditions dialog instead, whose agree button leads on to
			// the warranty payment dialog.
			if(isInsured()) showConfirmationEnchereDialog(this);
			else showConditionsDialog(this);
			break;
		case R.id.buy:
			if(isInsured()) showConfirmationDialog(this);
			else showConditionsDialog(this);
			break;
		case R.id.soumissionner:
			// A submission must pass three checks in this order: certificate, then insurance, then
			// the price checks below.
			if(mUser.isCerticat())
			{
				if(isInsured()){

					// Checks run in order: empty input gives the empty error; 10000 or less gives
					// the minimum error; a value that is not a multiple of 1000 gives the step
					// error. For example, 10000 fails the minimum, 15500 fails because 15500 %
					// 1000 = 500, and 16000 is sent.
					if (txtSoumissionnerPrice.getEditableText().toString().equals("")){
						txtSoumissionnerPrice.setError(getString(R.string.empty_edittext));
						txtSoumissionnerPrice.requestFocus();
					} else if (Double.parseDouble(txtSoumissionnerPrice.getEditableText().toString())<=10000){
						txtSoumissionnerPrice.setError(getString(R.string.minimum_edittext));
						txtSoumissionnerPrice.requestFocus();
					} else if(Double.parseDouble(txtSoumissionnerPrice.getEditableText().toString())%1000!=0){
						txtSoumissionnerPrice.setError(getString(R.string.palier_edittext));
						txtSoumissionnerPrice.requestFocus();
					}else new TransactionTask(true,Constants.BUNDLE_SUBMIT).execute();
				}else showConditionsDialog(this);
			}
			else showCertificatDialog(this);	        	
			break;
		case R.id.download:
			// The report screen receives the report link under "pdf" together with the whole
			// vehicle.
			Intent i = new Intent(this, ActivityReport.class);
			i.putExtra("pdf", mVehicule.getReportLink());
			Log.i("rapport url "," rapport url : --->  "+mVehicule.getReportLink());


			i.putExtra("selectedVehicule", mVehicule);
			startActivity(i);
			break;
		case R.id.financing:
			// A click that turns the toggle on is undone at once and reapplied only when the
			// financing dialog accepts a non-empty number, so a checked toggle implies
			// mFinancingNumber is set. A click while checked just turns it off.
			if(financingButton.isChecked()){
				financingButton.setChecked(false);
				showFinancingDialog(this);
			}
			break;
		}
	}


	/**
	 * Builds the request body by concatenating strings and returns null only when no vehicle is
	 * loaded. For a vehicle whose id is 42, submit true, amount "16000" and financing off, it
	 * gives (spacing aside)
	 * {"operation":{"vehicle_id":42,"is_funded":"true","amount":"16000"},"funding":{"has_agreement":"no","agreement_number":""}}.
	 * The amount is inserted as typed, while the agreement number goes through JSONObject.quote,
	 * which escapes it and adds the quotes.
	 */
	private String createTransactionJson(boolean submit) {
		if(mVehicule!=null){
			String json = "{" +
					"\"operation\" : " +
					" {" +
					"\"vehicle_id\":" + mVehicule.getId()+","+
					"\"is_funded\":\"true\""+
					((submit)?(",\"amount\" : \""+txtSoumissionnerPrice.getEditableText().toString()+"\""):"")+
								 "}," +
								 "\"funding\":" +
								 "{" +
								 "\"has_agreement\" : \""+(financingButton.isChecked()?"yes":"no")+"\", " +
								 "\"agreement_number\" : "+JSONObject.quote(financingButton.isChecked()?mFinancingNumber:"") +
								 "} " +
								 "}";

System.out.println("Soumission operation :"+json);

return json;
		}
return null;
}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ActivityVehicules.class);
		intent.putExtra("bundleID", String.valueOf(mVehicule.getBundleID()));
		intent.putExtra("bundleType", mVehicule.getBundleType());
		finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Pages over the static vehicle's image URLs, one fragment per image; the count is read at
	 * each call, not fixed when the adapter is built.
	 */
	class ImagesAdapter extends FragmentPagerAdapter {
		public ImagesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ContentFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return mVehicule.getImages().size();
		}

	}

	/**
	 * Static nested class so the fragment manager can recreate it; it keeps its image URL in
	 * mContent and saves it under KEY_CONTENT, so a fragment recreated without newInstance still
	 * has its URL.
	 */
	public static class ContentFragment extends Fragment {
		private static final String KEY_CONTENT = "ContentFragment:Content";
		private String mContent = "";

		public static ContentFragment newInstance(int i) {
			ContentFragment fragment = new ContentFragment();
			// The index must be within the vehicle's image list; the adapter keeps it in range
			// through getCount.
			fragment.mContent = mVehicule.getImages().get(i);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT))
				mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView image;
			// Landscape uses a zoomable image, matching the full-screen gallery layout that init
			// sets up.
			if (isLandscape) {
				image = new ZoomableImageView(getActivity());
			} else
				image = new ImageView(getActivity());

			image.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Loading, caching and placeholders are left to the shared image loader and display
			// options kept in Constants.
			Constants.imageLoader.displayImage(mContent, image, Constants.options);
			return image;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putString(KEY_CONTENT, mContent);
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);

			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT))
				mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	/**
	 * Each show method builds a full-screen translucent dialog whose views are bound in the
	 * dialog's onCreate, which runs on show; assigning mDialog replaces the reference to any
	 * earlier dialog.
	 */
	private void showFinancingDialog(final Context mContext) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					mDialog.dismiss();
					break;
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_financing);

				final EditText mNumber = (EditText) findViewById(R.id.number);
				ImageView close = (ImageView) findViewById(R.id.close);
				Button submit = (Button) findViewById(R.id.submit);
				Button cancel = (Button) findViewById(R.id.cancel);

				// Prefills the number last accepted, kept in the static User.financing_number so
				// it carries over to other vehicles.
				if (!(User.financing_number == null || User.financing_number.equals("")))
					mNumber.setText(User.financing_number);

				close.setOnClickListener(mOnClickListener);
				
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input keeps the dialog open with an error; a non-empty number is
						// stored here and in User, and the toggle is checked.
						if(mNumber.getText()!=null && !mNumber.getText().toString().equals("")){
							mFinancingNumber = mNumber.getText().toString();
							User.financing_number = mFinancingNumber;
							financingButton.setChecked(true);
							mDialog.dismiss();
						} else
							mNumber.setError(getString(R.string.empty_edittext));
					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This button opens a fixed web address in an external viewer and closes
						// the dialog, leaving the toggle unchecked.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.consumer-credit.example/"));
						startActivity(i);
						mDialog.dismiss();
					}
				});

			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Reached after agreeing to the general conditions; the user picks cash or card payment for
	 * the guarantee.
	 */
	private void showWarantyDialog(final Context mContext){
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_waranty);

				final RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
				final ImageView closeButton = (ImageView) findViewById(R.id.close);
				final TextView mAddress = (TextView) findViewById(R.id.address);

				TextView content = (TextView) findViewById(R.id.content);

				final Button mSubmit = (Button) findViewById(R.id.submit);

				mAddress.setText(Html.fromHtml(getString(R.string.waranty_cash_paiement_address)));
				content.setText(Html.fromHtml(getString(R.string.waranty_content)));

				mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Cash shows the payment address and the cash label on the submit button;
						// card hides the address and uses the card label.
						switch (checkedId) {
						case R.id.cash:
							mAddress.setVisibility(View.VISIBLE);
							mSubmit.setText(getString(R.string.waranty_submit_cash_paiement));
							break;
						case R.id.card:
							mAddress.setVisibility(View.GONE);
							mSubmit.setText(getString(R.string.waranty_submit_card_paiement));
							break;
						}

					}
				});

				closeButton.setOnClickListener(mOnClickListener);
				mSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only card payment starts the online payment task; cash, or no choice at
						// all, just closes the dialog.
						if(mRadioGroup.getCheckedRadioButtonId() == R.id.card){
							new MtcTask().execute();
							System.out.println("R.id.card");
						}
						mDialog.dismiss();
					}
				});

			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * The parameter shadows the static field with the same name. The dialog cannot be cancelled,
	 * so its OK button, which leads to goHome, is the only way out.
	 */
	private void showBuyWithFixePriceDialog(final Context mContext,Vehicule mVehicule){
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.submitOkey:
					mDialog.dismiss();
					goHome();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_fixed_price);

				TextView model = (TextView) findViewById(R.id.model_text);
				TextView marque = (TextView) findViewById(R.id.marque_txt);
				TextView price = (TextView) findViewById(R.id.price_text);
				TextView imatt = (TextView) findViewById(R.id.imm_text);

				TextView content = (TextView) findViewById(R.id.subtext);

				final Button mSubmit = (Button) findViewById(R.id.submitOkey);

				content.setText(Html.fromHtml(getString(R.string.buying_confirmation_first_text)));
				model.setText(mVehicule.getModel());
				marque.setText(mVehicule.getBrand());
				price.setText(mVehicule.getPrice()+" DH");
				imatt.setText(mVehicule.getPlateNumber());

				mSubmit.setOnClickListener(mOnClickListener);

			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Closes the vehicle list through its static helper, finishes this screen and opens the main
	 * screen, so returning from a purchase or submission does not go back through stale lists.
	 */
	private void goHome() {
		ActivityVehicules.finishActivity();
		finish();
		startActivity(new Intent(this, ActivityMain.class));
	}

	/**
	 * Renders the stored conditions text in a web view. If ConditionTask has not yet set response,
	 * the view stays empty because viewcondition skips null. Agreeing opens the warranty dialog.
	 */
	private void showConditionsDialog(final Context mContext){
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_conditions);

				WebView webView;
				final Button btnViewConditionsAndAgree = (Button) findViewById(R.id.agree);
				final ImageView closeButton = (ImageView) findViewById(R.id.close);
				webView=(WebView)findViewById(R.id.webCondition);
				viewcondition(response,webView);

				closeButton.setOnClickListener(mOnClickListener);
				btnViewConditionsAndAgree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						showWarantyDialog(ActivityVehiculeDetails.this);

					}
				});

			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public String stripHtml(String html) {
		// Html.fromHtml drops the tags, so only the text content is returned.
		return Html.fromHtml(html).toString();
	}

	/**
	 * The conditions are reduced to plain text and wrapped in a minimal justified HTML body, so
	 * any markup in the source does not survive. The page uses a 12-point default font and
	 * single-column layout, and a null response leaves the web view as it is.
	 */
	public void viewcondition(String response, WebView webView) {
		String newData = null;
		if(response!=null){
			newData="<html><body  style=\"text-align:justify;\"></br>"+stripHtml(response);			
			webView.loadDataWithBaseURL(null, newData+"</body></html>", "text/html", "UTF-8", null);	
			WebSettings settings = webView.getSettings();
			settings.setDefaultFontSize(12);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
	}


	@Override
	public void onRightButtonClicked(View v) {

	}

	@Override
	public void onLeftButtonClicked(View v) {
		Intent i = new Intent(this, ActivityVehicules.class);
		i.putExtra("bundleID", String.valueOf(mVehicule.getBundleID()));
		i.putExtra("bundleType", mVehicule.getBundleType());
		finish();
	}

	/**
	 * Announces the next bid as the current price plus 1000; with priceEnchere at 45000 the text
	 * ends "46000 DH". Submitting sends no amount, and the null type means only the rank and price
	 * update applies afterwards.
	 */
	private void showConfirmationEnchereDialog(final Context mContext) {
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_confirmation_enchere);
				final Button cancel = (Button) findViewById(R.id.cancel);
				final Button submit = (Button) findViewById(R.id.submit);
				ImageView close = (ImageView) findViewById(R.id.close);
				TextView content = (TextView) findViewById(R.id.centent);
				content.setText(mContext.getResources().getString(R.string.confirmation_enchere)+" "+(priceEnchere+1000)+" DH");

				close.setOnClickListener(mOnClickListener);
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						new TransactionTask(false,null).execute();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		};

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Only informs the user that a certificate is needed; both buttons just close it.
	 */
	private void showCertificatDialog(final Context mContext){
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_certif);

				final Button btnConditionsAndAgree = (Button) findViewById(R.id.agree);
				final ImageView closeButton = (ImageView) findViewById(R.id.close);

				closeButton.setOnClickListener(mOnClickListener);
				btnConditionsAndAgree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();

					}
				});

			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * The submit flag decides whether the typed amount goes into the JSON, and the type string
	 * picks the follow-up after a successful result: purchase dialog, going home, or neither.
	 */
	private class TransactionTask extends AsyncTask<Void, Void, String>{

		private ProgressDialog mProgressDialog;
		private boolean submit;
		private String type;

		public TransactionTask(boolean isSubmiting,String operationType) {
			this.submit = isSubmiting;
			this.type = operationType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Making the progress dialog cancelable lets the user hide it, but nothing here
			// cancels the task, which carries on.
			mProgressDialog = ProgressDialog.show(ActivityVehiculeDetails.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// When offline, or with no vehicle, a toast is posted from the background and null is
			// returned, so onPostExecute also shows the failure toast.
			if (Utils.isOnline(ActivityVehiculeDetails.this)) {

				String json = createTransactionJson(submit);

				if (json==null) {
					Utils.showToastOnUiTread(ActivityVehiculeDetails.this, getString(R.string.error_sending_json_data));        			
				} else {
					
					// The refresh runs right after the transaction on the same background thread,
					// before the result is passed on.
					String results = Services.getTransactionResults(getApplicationContext(), json);
					Services.refresh(getApplicationContext());
					return results;
				}
			} else {
				Utils.showToastOnUiTread(ActivityVehiculeDetails.this, getString(R.string.unavailable_internet_connectivity));
			}

			return null;           
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}


		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			if( mProgressDialog!= null && mProgressDialog.isShowing() ) 
				mProgressDialog.dismiss();

			System.out.println(results);
			// Any non-null result counts as success: the price field is cleared and the success
			// toast shown before the result is parsed, so a parse failure only prints a trace.
			if(results != null){

				txtSoumissionnerPrice.setText("");
				System.out.println("type : "+type);
				Toast.makeText(getApplicationContext(),
						getString(R.string.transaction_effectuee),
						Toast.LENGTH_SHORT).show();
				try {
					JSONObject obj = new JSONObject(results);
					if(type!= null && type.equals(Constants.BUNDLE_FIXED_PRICE))
						showBuyWithFixePriceDialog(ActivityVehiculeDetails.this,mVehicule);

        				// Auction values are updated only when all three keys are present, and the
        				// returned current price becomes the base for the next bid.
        				if(obj.has("binding_rank") && obj.has("current_biding_price") && obj.has("current_price")){
        					txtCurrentBid.setText(""+obj.getString("current_biding_price"));
							txtBidRanking.setText(getString(R.string.bid_ranking_text)+obj.getString("binding_rank"));
							txtCurrentBidAll.setText(obj.getString("current_price"));
							priceEnchere = Integer.parseInt(obj.getString("current_price"));
        				}

        				
        				if(type!= null && type.equals(Constants.BUNDLE_SUBMIT))
							goHome();
        				
					} catch (JSONException e) {
						e.printStackTrace();
					}


				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.transaction_echouee),
							Toast.LENGTH_SHORT).show();
				}
			}        
		
	
	}

	/**
	 * Passes the HTML returned by the payment service to ActivityMTC under "html".
	 */
	private void startMtcPaiment(String html){
		Intent i = new Intent(this, ActivityMTC.class);
		i.putExtra("html", html);
		startActivity(i);
	}

	//***************************************Métodes MTC ***************************************//

	private class MtcTask extends AsyncTask<Void, Void, String>{

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ActivityVehiculeDetails.this, null, getString(R.string.loading_message));
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null result starts nothing; onPostExecute then only dismisses the progress dialog.
			return Services.payedByMTC(ActivityVehiculeDetails.this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mDialog = null;
		}


		@Override
		protected void onPostExecute(String results) {
			if (results != null) {
				startMtcPaiment(results);
			} 
			if( mProgressDialog!= null && mProgressDialog.isShowing() ) 
				mProgressDialog.dismiss();
		}
	}
	//***************************************Fin Métodes MTC ***************************************//

	@Override
	public void onStart()
	{
		super.onStart();
		// An analytics session begins each time the screen becomes visible, and onStop ends it.
		FlurryAgent.onStartSession(ActivityVehiculeDetails.this, Constants.FLURRY);
	}

	@Override
	public void onPause() {
		// Any open dialog is closed and its reference dropped when the screen is paused, so a flow
		// cut short must be restarted from its button.
		super.onPause();
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(ActivityVehiculeDetails.this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(ActivityVehiculeDetails.this);
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// Clearing the static instance makes getInstance return null once this screen is
		// destroyed.
		mActivity = null;
	}

	/**
	 * Lets outside code push live auction changes to the open screen; callers must handle a null
	 * result.
	 */
	public static ActivityVehiculeDetails getInstance() {
		return mActivity;
	}

	/**
	 * Ignores updates for other vehicles by comparing vehId with the id as a string, so "42"
	 * matches a numeric id 42. The view changes are posted to the UI thread, so it may be called
	 * from any thread; views are looked up again each time and skipped if missing.
	 */
	public void updateValues(final String vehId, final String rank, final String current_price) {
		if(vehId.equals(mVehicule.getId()+"")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView currentPrice = (TextView)findViewById(R.id.current_bid_all);
					TextView bindingRank = (TextView)findViewById(R.id.bid_ranking);
					if(bindingRank!=null)
						bindingRank.setText(getString(R.string.bid_ranking_text)+rank);
					if(currentPrice!=null){
						currentPrice.setText(current_price);
						// current_price must be a plain integer string, because it becomes the
						// base for the next bid confirmation.
						priceEnchere = Integer.parseInt(current_price);
					}
				}
			});
			
		}
	}



	/**
	 * Confirms a fixed-price purchase; agreeing sends the operation with the BUNDLE_FIXED_PRICE
	 * type, so success opens the purchase dialog.
	 */
	private void showConfirmationDialog(final Context mContext) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					mDialog.dismiss();
					break;
				}
			}
		};

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_confirmation);

				final Button agree = (Button) findViewById(R.id.agree);
				final ImageView close = (ImageView) findViewById(R.id.close);

				close.setOnClickListener(mOnClickListener);
				agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mDialog!=null && mDialog.isShowing()) mDialog.dismiss();
						new TransactionTask(false, Constants.BUNDLE_FIXED_PRICE).execute();
					}
				});

			}
		};

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Its only output is the response field; it returns null and has no pre- or post-work.
	 */
	private class ConditionTask extends AsyncTask<Void, Void, String>{

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			// The cached text is read only when online; offline, a toast is shown and the task
			// cancels itself, so response keeps whatever an earlier run stored and onCancelled
			// runs instead of onPostExecute.
			if (Utils.isOnline(ActivityVehiculeDetails.this)) {
				// cached general conditions first, web service otherwise
				response = Utils.readFromSharedPreferences(ActivityVehiculeDetails.this,"cgws");
				if(response==null || response.equals(""))
					response = Services.callGETWebServiceConditionGenerales(ActivityVehiculeDetails.this, url);
			} else {
				Utils.showToastOnUiTread(ActivityVehiculeDetails.this, getString(R.string.unavailable_internet_connectivity));
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mDialog = null;
		}


		@Override
		protected void onPostExecute(String results) {
		}
	}
}
