/*
 * Builds the second partner page. onCreateView only inflates the layout and, on platform level 10
 * and lower, gives the label a rotate animation that stays at its end state. All eight grids are
 * attached later in onAnimationFinished. Each goes through Util.addToggleListener with a container
 * id, a list id, the grid and an item layout, and nothing is attached while view is null. In call
 * order the item layouts alternate between red and red-dark.
 */
package com.valravio.step.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.util.Partner;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class PartnersGroundFragment extends BaseFragment {

	/**
	 * Set in onCreateView; a null value makes onAnimationFinished skip every attachment.
	 */
	View view;

	/**
	 * One row holding one entry.
	 */
	Partner[][] gas = new Partner[][] {
			{ new Partner(R.drawable.galp, R.string.galp_message, R.string.galp_link) },
	};
	
	/**
	 * Four rows of two entries.
	 */
	Partner[][] culture = new Partner[][] {
			{new Partner(R.drawable.blitz, R.string.blitz_message, R.string.blitz_link),new Partner(R.drawable.exame, R.string.exame_message, R.string.exame_link)},
			{new Partner(R.drawable.exameinformatica, R.string.examei_message, R.string.examei_link),new Partner(R.drawable.languagedirect, R.string.direct_message, R.string.direct_link)},
			{new Partner(R.drawable.newsweek, R.string.newsweek_message, R.string.newsweek_link),new Partner(R.drawable.impresa, R.string.impresa_message, R.string.impresa_link)},
			{new Partner(R.drawable.publico, R.string.publico_message, R.string.publico_link),new Partner(R.drawable.the_economist, R.string.economist_message, R.string.economist_link)},
			
	};
	
	Partner[][] shopping = new Partner[][] {
			{new Partner(R.drawable.guess, R.string.guess_message, R.string.guess_link), new Partner(R.drawable.timberland, R.string.timberland_message, R.string.timberland_link)},
			
	};
	/**
	 * Rows can be ragged: the last row holds one entry, so code walking a row cannot assume two
	 * entries.
	 */
	Partner[][] leasure = new Partner[][] {
			{new Partner(R.drawable.lifecooler, R.string.lifecooler_message, R.string.lifecooler_link), new Partner(R.drawable.lisbonhelicopters, R.string.helicopters_message, R.string.helicopters_link)},
			{new Partner(R.drawable.windpassenger, R.string.windpassenger_message, R.string.windpassenger_link), new Partner(R.drawable.yellowbus, R.string.yellow_message, R.string.yellow_link)},
			{new Partner(R.drawable.nos, R.string.nos_message, R.string.nos_link)},
			
	};
	/**
	 * Two rows, the second holding a single entry.
	 */
	Partner[][] travelShopping = new Partner[][] {
			{new Partner(R.drawable.airshopping, R.string.airshopping_message, R.string.airshopping_link), new Partner(R.drawable.duttyfree, R.string.duty_message, R.string.duty_link)},
			{new Partner(R.drawable.football_gate, R.string.football_message, R.string.football_link)},
			
	};
	/**
	 * Like stay below, a single row with a single entry.
	 */
	Partner[][] rentCar = new Partner[][] {
			{new Partner(R.drawable.avis, R.string.avis_message, R.string.avis_link)},
	};
	/**
	 * One row of two entries.
	 */
	Partner[][] telecom = new Partner[][] {
			{new Partner(R.drawable.meo, R.string.meo_message, R.string.meo_link), new Partner(R.drawable.travelling_connect, R.string.connect_message, R.string.connect_link)},
	};
	Partner[][] stay = new Partner[][] {
			{new Partner(R.drawable.zmar, R.string.zmar_message, R.string.zmar_link)},
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_partners_ground, container, false);
		
	    // Level 10 and lower only. The cast requires R.anim.textanim to be a rotate animation, and
	    // setFillAfter keeps the label at its final angle.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	TextView tv = (TextView) view.findViewById(R.id.groundLabel);
	        RotateAnimation anim = (RotateAnimation)AnimationUtils.loadAnimation(getMainActivity(), R.anim.textanim);
	        anim.setFillAfter(true);
	        tv.setAnimation(anim);
	    }

	    
	    return view;
	}
	
	/**
	 * Public so the hosting screen can trigger the deferred attachment after its animation. The
	 * eight calls run in a fixed order with alternating layouts, so reordering them changes which
	 * sections get the dark shade.
	 */
	public void onAnimationFinished() {
		
		if (view != null) {
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.gasContainer,
					R.id.gas, gas,
					R.layout.partial_partners_item_red);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.cultureContainer,
					R.id.culture, culture,
					R.layout.partial_partners_item_red_dark);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.shoppingContainer,
					R.id.shopping, shopping,
					R.layout.partial_partners_item_red);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.travelShoppingContainer,
					R.id.travelShopping, travelShopping,
					R.layout.partial_partners_item_red_dark);
			
			// The leasure grid is bound to the hobby ids, not to ids named after the field.
			Util.addToggleListener(getMainActivity(),
					view, R.id.hobbyContainer,
					R.id.hobby, leasure,
					R.layout.partial_partners_item_red);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.rentCarContainer,
					R.id.rentCar, rentCar,
					R.layout.partial_partners_item_red_dark);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.telecomContainer,
					R.id.telecom, telecom,
					R.layout.partial_partners_item_red);
			
			Util.addToggleListener(getMainActivity(),
					view, R.id.stayContainer,
					R.id.stay, stay,
					R.layout.partial_partners_item_red_dark);
			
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
