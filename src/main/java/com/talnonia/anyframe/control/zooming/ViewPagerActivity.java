/*
 * Shows a swipeable, zoomable gallery of remote images whose URLs arrive through the launching
 * intent. onCreate reads the URL array and the start index from the extras, attaches the inner
 * PagerAdapter to the pager and jumps to that index, while the back text view finishes the
 * activity. The adapter builds one zoomable image view per page and shows a loading picture. It
 * then starts an asynchronous load whose callback swaps in the downloaded drawable or a failure
 * picture.
 */
package com.talnonia.anyframe.control.zooming;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnonia.anyframe.http.loadimg.LoadImgTask;
import com.ixvetec.wawalooo.android.phone.R;

public class ViewPagerActivity extends Activity {

	private int index;

	public String[] imagesUrl;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewfliper);

		Bundle bundle = getIntent().getExtras();
		imagesUrl = bundle.getStringArray("LargeImgUrls");

		// Read before the adapter is attached so that setCurrentItem can open the gallery on the
		// chosen image, e.g. index 2 shows the third URL.
		index = bundle.getInt("index");

		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		TouchImageAdapter adapter = new TouchImageAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(index);

		TextView txtv_back = (TextView) findViewById(R.id.txtv_back);
		txtv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private class TouchImageAdapter extends PagerAdapter {

		@Override
		public int getCount()

		{
			return imagesUrl.length;

		}

		@Override
		public View instantiateItem(ViewGroup container, final int position)

		{
			final TouchImageView img = new TouchImageView(container.getContext());

			// The view is added to the container only when URLs exist; otherwise it is returned
			// without being attached.
			if (imagesUrl != null && imagesUrl.length > 0) {
				img.setImageResource(R.drawable.loading);

				LoadImgTask loadImg = new LoadImgTask(new LoadImgTask.LoadImgListener() {

					@Override
					public void accesSucc(Drawable datas) {
						// A null drawable counts as a failed load, so the failure picture replaces
						// the loading one.
						if (datas == null) {
							img.setImageResource(R.drawable.load_failed);
							return;
						}
						img.setImageDrawable(datas);

					}

					@Override
					public void onCancelled() {
						img.setImageResource(R.drawable.load_failed);
					}

				});
				loadImg.execute(imagesUrl[position]);

				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, because instantiateItem returns the view itself.
			return view == object;
		}

	}

}
