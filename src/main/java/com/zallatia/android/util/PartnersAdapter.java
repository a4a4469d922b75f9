/*
 * Binds rows of partner logos into a RecyclerView, with one row for each outer entry of a
 * Partner[][] and up to two logos per row. Binding hides the second logo in one-partner rows and
 * shows the top corner decorations only on row 0. Tapping a logo opens that partner's site, either
 * at once or after a dialog when its message string is non-empty. It also records a
 * "Partners"/"GoToSite" event through MainActivity.instance.
 */
package com.zallatia.android.util;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valravio.step.MainActivity;
import com.valravio.step.R;
import com.valravio.step.fragments.PartnersFragment;

public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.ViewHolder> {
	/**
	 * The outer index is the adapter position. Inner index 0 feeds image1 and index 1 feeds
	 * image2, so each row needs at least one entry.
	 */
	private Partner[][] partners;
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView image1;
		public ImageView image2;
		public View corner1;
		public View corner2;
		public View corner3;
		public View corner4;
		public View corner5;
		public View corner6;
		
		public ViewHolder(View view) {
			super(view);
			this.image1 = (ImageView) view.findViewById(R.id.image1);
			this.image2 = (ImageView) view.findViewById(R.id.image2);
			
			this.corner1 = view.findViewById(R.id.corner1);
			this.corner2 = view.findViewById(R.id.corner2);
			this.corner3 = view.findViewById(R.id.corner3);
			this.corner4 = view.findViewById(R.id.corner4);
			this.corner5 = view.findViewById(R.id.corner5);
			this.corner6 = view.findViewById(R.id.corner6);
		}
	}
	
	public PartnersAdapter(Partner[][] partners) {
		this.partners = partners;
	}
	
	@Override
	public PartnersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is used as the layout resource id to inflate.
		View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.image1.setImageResource(partners[position][0].logo);
		
		// With rows {A,B} and {C}, row 0 shows both logos and all six corners. Row 1 shows only C
		// and loses corners 1, 2, 3 and 6.
		if(partners[position].length > 1) {
			holder.image2.setImageResource(partners[position][1].logo);
		} else {
			holder.corner6.setVisibility(View.GONE);
			holder.image2.setVisibility(View.GONE);
			
			if(position == 0) {
				holder.corner3.setVisibility(View.GONE);
			}
		}
		
		if(position != 0) {
			holder.corner1.setVisibility(View.GONE);
			holder.corner2.setVisibility(View.GONE);
			holder.corner3.setVisibility(View.GONE);
		}
		
		holder.image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The string lookup, dialog and site launch all use the static
				// MainActivity.instance, so it must be set before any tap.
				final MainActivity context = MainActivity.instance;
				String message = context.getString(partners[position][0].message);
				
				if(Util.isEmpty(message)) {
					context.analytics().sendEvent("Partners", "GoToSite");
					Util.goToSite(context, partners[position][0].site);
				} else {
					// Confirming clears PartnersFragment.SCROLL before leaving for the site. Here
					// the event is logged only on confirmation.
					Util.showOpenDialogLeftAligned(context, R.string.view_site, "", message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							PartnersFragment.SCROLL = false;
							context.analytics().sendEvent("Partners", "GoToSite");
							Util.goToSite(context, partners[position][0].site);
						}
					});
				}
			}
		});
		
		holder.image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MainActivity context = MainActivity.instance;
				String message = context.getString(partners[position][1].message);
				
				if(Util.isEmpty(message)) {
					context.analytics().sendEvent("Partners", "GoToSite");
					Util.goToSite(context, partners[position][1].site);
				} else {
					// For image2 the event is logged as soon as the dialog opens, whether or not
					// the user confirms.
					context.analytics().sendEvent("Partners", "GoToSite");
					Util.showOpenDialogLeftAligned(context, R.string.view_site, "", message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							PartnersFragment.SCROLL = false;
							Util.goToSite(context, partners[position][1].site);
						}
					});
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		// The count is one item per row, not one per partner.
		return partners.length;
	}
}
