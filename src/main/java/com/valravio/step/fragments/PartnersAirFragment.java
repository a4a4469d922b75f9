/*
 * Builds one page of partner listings. onCreateView inflates the layout, gives the label a rotate
 * animation on older platform levels, and fills the R.id.tap list right away by driving
 * PartnersAdapter by hand. The two larger grids are attached only later, in onAnimationFinished,
 * through Util.addToggleListener, and only once a view exists. The view field is the state these
 * steps share. Each grid is an array of rows, and each row holds one or two Partner entries, each
 * built from a drawable, a message string and a link string.
 */
package com.valravio.step.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.util.Partner;
import com.zallatia.android.util.PartnersAdapter;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class PartnersAirFragment extends BaseFragment {

	/**
	 * Set in onCreateView and checked for null in onAnimationFinished, so that method does nothing
	 * if it runs before the view is created.
	 */
	View view;

	/**
	 * One row with one entry, so tap.length is 1 and onCreateView adds a single item.
	 */
	Partner[][] tap = new Partner[][] {
			{ new Partner(R.drawable.tap, R.string.tap_message, R.string.tap_link) },
	};
	
	/**
	 * Thirteen rows of two entries, passed to Util.addToggleListener with the light item layout.
	 */
	Partner[][] starAlliance = new Partner[][] {
			{new Partner(R.drawable.aegean, R.string.aegean_message, R.string.aegean_link),new Partner(R.drawable.air_canada, R.string.canada_message, R.string.canada_link)},
			{new Partner(R.drawable.airchina, R.string.china_message, R.string.china_link),new Partner(R.drawable.air_india, R.string.india_message, R.string.india_link)},
			{new Partner(R.drawable.air_nz, R.string.nz_message, R.string.nz_link),new Partner(R.drawable.adria, R.string.adria_message, R.string.adria_link)},
			{new Partner(R.drawable.ana, R.string.ana_message, R.string.ana_link),new Partner(R.drawable.asiana, R.string.asiana_message, R.string.asiana_link)},
			{new Partner(R.drawable.austrian, R.string.austrian_message, R.string.austrian_link),new Partner(R.drawable.avianca, R.string.avianca_message, R.string.avianca_link)},
			{new Partner(R.drawable.brussels, R.string.brussels_message, R.string.brussels_link),new Partner(R.drawable.copa, R.string.copa_message, R.string.copa_link)},
			{new Partner(R.drawable.croatia, R.string.croatia_message, R.string.croatia_link),new Partner(R.drawable.egyptair, R.string.egyptair_message, R.string.egyptair_link)},
			{new Partner(R.drawable.ethiopian, R.string.ethiopian_message, R.string.ethiopian_link),new Partner(R.drawable.eva_air, R.string.eva_message, R.string.eva_link)},
			{new Partner(R.drawable.lot, R.string.lot_message, R.string.lot_link), new Partner(R.drawable.lufthansa, R.string.lufthansa_message, R.string.lufthansa_link)},
			{new Partner(R.drawable.sas, R.string.sas_message, R.string.sas_link),new Partner(R.drawable.shenzhen, R.string.shenzhen_message, R.string.shenzhen_link)},
			{new Partner(R.drawable.singapore, R.string.singapore_message, R.string.singapore_link), new Partner(R.drawable.south_african, R.string.sa_message, R.string.sa_link)},
			{new Partner(R.drawable.swiss, R.string.swiss_message, R.string.swiss_link), new Partner(R.drawable.thai, R.string.thai_message, R.string.thai_link)},
			{new Partner(R.drawable.turkish, R.string.turkish_message, R.string.turkish_link), new Partner(R.drawable.united, R.string.united_message, R.string.united_link)},
			
	};
	
	/**
	 * Two rows of two entries, passed with the dark item layout.
	 */
	Partner[][] others = new Partner[][] {
			{new Partner(R.drawable.emirates, R.string.emirates_message, R.string.emirates_link),new Partner(R.drawable.gol, R.string.gol_message, R.string.gol_link)},
			{new Partner(R.drawable.sata, R.string.sata_message, R.string.sata_link),new Partner(R.drawable.ukraine, R.string.ukraine_message, R.string.ukraine_link)},
			
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_partners_air, container, false);
		
	    // GINGERBREAD_MR1 is API level 10, so the animation is loaded only on level 10 and lower.
	    // The cast assumes R.anim.textanim defines a rotate animation; any other type would throw
	    // ClassCastException.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	TextView tv = (TextView) view.findViewById(R.id.airLabel);
	        RotateAnimation anim = (RotateAnimation)AnimationUtils.loadAnimation(getMainActivity(), R.anim.textanim);
	        // Keeps the end rotation applied after the animation stops, instead of snapping the
	        // label back.
	        anim.setFillAfter(true);
	        tv.setAnimation(anim);
	    }
	    

	    LinearLayout list = (LinearLayout)view.findViewById(R.id.tap);
	    // The adapter is used without a RecyclerView; it only supplies holders and binding for the
	    // manual loop below.
	    PartnersAdapter partnersAdapter = new PartnersAdapter(tap);
	    
	    // For each row index i, a holder is created with the list as parent, bound to position i,
	    // and its itemView appended to the LinearLayout, so every row is inflated at once rather
	    // than recycled.
	    for (int i=0; i<tap.length;i++) {
	    	PartnersAdapter.ViewHolder vh = partnersAdapter.onCreateViewHolder(list, R.layout.partial_partners_item);
	    	partnersAdapter.onBindViewHolder(vh, i);
	    	list.addView(vh.itemView);
		}
	    
	    return view;
	}
	
	/**
	 * Attaches the deferred grids. It is public so the hosting screen can call it once its own
	 * animation ends; while view is null nothing happens.
	 */
	public void onAnimationFinished() {

		if (view != null) {

			Util.addToggleListener(getMainActivity(),
					view, R.id.airlinesContainer,
					R.id.airlines, starAlliance,
					R.layout.partial_partners_item);

			// Same call as above, but for the second section ids with the dark item layout, so the
			// two sections differ in shade.
			Util.addToggleListener(getMainActivity(),
					view, R.id.othersContainer,
					R.id.othersList, others,
					R.layout.partial_partners_item_dark);


		}
    }

	public void enter() {
		if (view == null) {

		}
	}

	public void leave() {
		if (view == null) {

		}
	}
}
