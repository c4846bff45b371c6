/*
 * Builds each row of the in-app store list from one purchase item: an icon chosen by matching its
 * SKU against the runtime package name plus a fixed suffix, the item title, and the price on the
 * buy button. Tapping the button starts the purchase flow through the main activity's billing
 * helper with request code 1 and the activity's delegate, so the row depends on
 * AECommon.mainActivity being a turbonutzActivity.
 */
package com.drasano.turbonutz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavik.aee.AECommon;
import com.drasano.turbonutz.util.SkuDetails;

import java.util.ArrayList;

public class TNIAPStoreAdapter extends ArrayAdapter<SkuDetails> {
	private final Context context;
	private final ArrayList<SkuDetails> values;
	/**
	 * Appended to the installed package name, so the expected SKUs follow that name.
	 */
	private String acornsSuffix = ".gp.iap.acorns";
	private String skinsSuffix = ".gp.iap.skin";
	public int selectedIndex;

	public TNIAPStoreAdapter(Context context, ArrayList<SkuDetails> values) {
		super(context, R.layout.iapstore_row, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is supplied and inflates only otherwise; every field
		// below is set again either way, so stale data from the old position is overwritten.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.iapstore_row, parent, false);
		}
		TextView textView = rowView
				.findViewById(R.id.iapstore_row_title);
		ImageView imageView = rowView
				.findViewById(R.id.iapstore_row_icon);
		TextView buttonTextView = rowView
				.findViewById(R.id.iapstore_row_button_textview);

		// SKUs compare ignoring case; acorns 1 to 3 share one icon, e.g. package name plus
		// ".gp.iap.acorns2" gets tn_icon_48.
		if (values.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + acornsSuffix + "1")
				|| values
						.get(position)
						.getSku()
						.equalsIgnoreCase(
								context.getPackageName() + acornsSuffix + "2")
				|| values
						.get(position)
						.getSku()
						.equalsIgnoreCase(
								context.getPackageName() + acornsSuffix + "3")) {
			imageView.setImageResource(R.drawable.tn_icon_48);
		} else if (values
				.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + skinsSuffix + "1")) {
			imageView.setImageResource(R.drawable.tn_iap_store_icon1_2x);
		} else if (values
				.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + skinsSuffix + "2")) {
			imageView.setImageResource(R.drawable.tn_iap_store_icon2_2x);
		} else if (values
				.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + skinsSuffix + "3")) {
			imageView.setImageResource(R.drawable.tn_iap_store_icon3_2x);
		} else if (values
				.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + skinsSuffix + "4")) {
			imageView.setImageResource(R.drawable.tn_iap_store_icon4_2x);
		} else if (values
				.get(position)
				.getSku()
				.equalsIgnoreCase(
						context.getPackageName() + skinsSuffix + "5")) {
			imageView.setImageResource(R.drawable.tn_iap_store_icon5_2x);
		} else {
			// Any SKU matching none of the checks above, whether skin6 or an unknown ID, falls
			// back to the sixth skin icon.
			imageView.setImageResource(R.drawable.tn_iap_store_icon6_2x);
		}

		textView.setText(values.get(position).getTitle());
		buttonTextView.setText(values.get(position).getPrice());

		ImageButton imageButton = rowView
				.findViewById(R.id.iapstore_row_button);

		// A new listener is set on each bind, replacing one left on a recycled row, so a tap buys
		// the item at this row's current position.
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((turbonutzActivity) AECommon.mainActivity).iabHelper
						.launchPurchaseFlow(AECommon.mainActivity,
								values.get(position).getSku(), 1,
								((turbonutzActivity) AECommon.mainActivity).swDelegate);

			}
		});

		return rowView;
	}
}
