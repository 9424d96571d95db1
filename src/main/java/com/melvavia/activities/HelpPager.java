/*
 * Shows a five-page help walkthrough in a ViewPager, with a radio-button indicator and a preview
 * image that follow the selected page. onCreate sets the layout and then calls setHelpPager once.
 * setHelpPager builds the page fragments, looks up the views and wires the listeners, and it
 * attaches the adapter last. The page-change listener updates the indicator, the image and the
 * page index. The close control opens MainActivity, and the checkbox records its state in a flag.
 */
package com.melvavia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvavia.R;
import com.melvavia.adapter.ViewPagerAdapder;
import com.melvavia.data.Utils;
import com.melvavia.fragments.ItemFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HelpPager extends AppCompatActivity{
	private ImageView ivImagePrev;
	private ViewPager paper;
	private List<Fragment> listData;
	boolean blnCloseSongHelp=false;
	TextView btnSkip,ivClose2;
	CheckBox chkBoxNoshow;
	int page=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pager_one);
		// Registers this activity with Utils under the name "HelpPager", as LoginActivity does
		// with its own name.
		Utils.addActivities("HelpPager",HelpPager.this);
		setHelpPager();
	}

	public void setHelpPager()
	{
		// Builds five pages at positions 0 to 4. Each ItemFragment gets an empty first argument
		// and its 1-based page number as a string. The switch in onPageSelected has cases for
		// exactly these five positions, so a new page also needs a new case there.
		listData = new ArrayList<Fragment>();
		listData.add(ItemFragment.newInstance("", "1"));
		listData.add(ItemFragment.newInstance("", "2"));
		listData.add(ItemFragment.newInstance("", "3"));
		listData.add(ItemFragment.newInstance("", "4"));
		listData.add(ItemFragment.newInstance("", "5"));
		ViewPagerAdapder adapder = new ViewPagerAdapder(getSupportFragmentManager(),listData);
		paper = (ViewPager) findViewById(R.id.viewpager);
		ivImagePrev = (ImageView) findViewById(R.id.ivImagePrev);
		paper.setVisibility(View.VISIBLE);
		btnSkip = (TextView) findViewById(R.id.btnSkip);
		ivClose2 = (TextView) findViewById(R.id.ivClose2);
		chkBoxNoshow = (CheckBox) findViewById(R.id.chkBoxNoshow);

		// Matches what case 0 sets, so the first page has its image before any page change is
		// reported.
		ivImagePrev.setImageResource(R.drawable.second);
		
		// Declared final so the anonymous page-change listener below can reach it.
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		chkBoxNoshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the new state into blnCloseSongHelp and into the view's selected state.
				// Calling setChecked with the value the box already has does not fire this
				// listener again, so the call cannot recurse.
				if (isChecked==true) 
				{
					blnCloseSongHelp=true;
					System.out.println("=1=isChecked=="+isChecked);
					chkBoxNoshow.setChecked(true);
					chkBoxNoshow.setSelected(true);
				} else 
				{
					blnCloseSongHelp=false;
					System.out.println("=0=isChecked=="+isChecked);
					chkBoxNoshow.setChecked(false);
					chkBoxNoshow.setSelected(false);
				}
			}
		});
				
		ivClose2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Clicked");
				// Opens MainActivity with the custom transition. This activity is not finished
				// here, so it stays on the back stack.
				Intent mainIntent = new Intent(HelpPager.this,MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
			}
		});
		
		paper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Each position sets one radio button, one drawable and the page index. Position 0
				// shows drawable second and position 1 shows first, in that order.
				switch (position) 
				{
					case 0:
						
							radioGroup.check(R.id.radioButton);
							ivImagePrev.setImageResource(R.drawable.second);
							page=0;
						
						break;
	
					case 1:
						
							radioGroup.check(R.id.radioButton2);
							ivImagePrev.setImageResource(R.drawable.first);
							page=1;
						
						break;
						
					case 2:
					
							radioGroup.check(R.id.radioButton3);
							ivImagePrev.setImageResource(R.drawable.third);
							page=2;
						
						break;
						
					case 3:
						
							radioGroup.check(R.id.radioButton4);
							ivImagePrev.setImageResource(R.drawable.fourth);
							page=3;
						
						break;
						
					case 4:
						
							radioGroup.check(R.id.radioButton5);
							ivImagePrev.setImageResource(R.drawable.fifth);
							page=4;
						
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Runs on every frame of a swipe, logging the page, the fractional offset and the
				// pixel offset.
				System.out.println("====position==="+position);
				System.out.println("====positionOffset==="+positionOffset);
				System.out.println("====positionOffsetPixels==="+positionOffsetPixels);
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		// The adapter is attached only after the listener is in place.
		paper.setAdapter(adapder);
}
}
