package com.melvavia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavia.R;

/**
 * One page of the help pager: a picture and a short text.
 */
public class ItemFragment extends Fragment {
	private static final String ARG_PAGE = "param2";

	/** Page "1" to "5" picks the entry at index page - 1. */
	private static final int[] PAGE_IMAGES = {R.drawable.first, R.drawable.second, R.drawable.third, R.drawable.fourth, R.drawable.fifth};
	private static final int[] PAGE_TEXTS = {R.string.help_page_text_1, R.string.help_page_text_2, R.string.help_page_text_3, R.string.help_page_text_4, R.string.help_page_text_5};

	/**
	 * param2 is the help page number, "1" to "5". param1 is not used by the page.
	 */
	public static ItemFragment newInstance(String param1, String param2) {
		ItemFragment fragment = new ItemFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		ImageView ivHelp = (ImageView) view.findViewById(R.id.ivHelp);
		TextView tvHelp = (TextView) view.findViewById(R.id.tvHelp);

		int page = Integer.parseInt(getArguments().getString(ARG_PAGE)) - 1;
		ivHelp.setImageResource(PAGE_IMAGES[page]);
		tvHelp.setText(PAGE_TEXTS[page]);
		return view;
	}
}
