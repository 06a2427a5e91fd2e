/*
 * Shows a document's pages in a swipeable ViewPager, one ResDocumentPage per page, with a top bar
 * and a bottom page counter that a tap on any page slides in or out. The Resource and RDocument
 * arrive as intent extras on first creation and come from the saved state after a recreation;
 * onSaveInstanceState writes both back under the same keys. The pages array is sized from the
 * document's page list and caches each page view, so the adapter builds a page once and reloads it
 * whenever the pager brings it back. Page taps go from PageEventListener into toggleBars, and page
 * selections update the "n / total" counter.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.controls.ResDocumentPage;
import net.privirex.controls.ResDocumentPage.OnPageListener;
import net.privirex.model.RDocument;
import net.privirex.model.Resource;
import net.privirex.res.R;

/**
 * 文档分页浏览
 */
public class ResDocumentBrowseActivity extends Activity {

	private Resource resource;
	private RDocument document;

	private ViewPager viewPager;
	/**
	 * One slot per document page, filled lazily by the adapter. A slot keeps its reference after
	 * the view leaves the pager, so the same page object is reused.
	 */
	private ResDocumentPage[] pages;
	private View topLayout;// 上导航栏
	private View bottomLayout;// 下导航栏
	private TextView pageText;// 页码显示

	private TranslateAnimation createSlideAnimation(float fromYDelta,
			float toYDelta) {
		// The deltas are fractions of the view's own height with no horizontal movement. So -1.0
		// places the bar a full bar height above its rest position, and 1.0 a full height below
		// it.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, fromYDelta,
				Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(500);
		return animation;
	}

	/**
	 * Decides by the top bar alone; both bars are always switched together here, so they stay in
	 * step. Each animation is attached before the visibility change, so it plays as the bar
	 * appears or disappears.
	 */
	private void toggleBars() {
		if (this.topLayout.getVisibility() == View.VISIBLE) {
			// 显示状态，向上移动为隐藏
			this.topLayout.setAnimation(this.createSlideAnimation(0.0f, -1.0f));
			this.bottomLayout.setAnimation(this.createSlideAnimation(0.0f,
					1.0f));
			this.topLayout.setVisibility(View.GONE);
			this.bottomLayout.setVisibility(View.GONE);
		} else {
			// 隐藏状态，向下移动为显示
			this.topLayout.setAnimation(this.createSlideAnimation(-1.0f, 0.0f));
			this.bottomLayout.setAnimation(this.createSlideAnimation(1.0f,
					0.0f));
			this.topLayout.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_res_document_browse);
		((ImageView) this.findViewById(R.id.backBtn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ResDocumentBrowseActivity.this.finish();
					}
				});

		this.topLayout = this.findViewById(R.id.topLayout);
		// 显示标题
		TextView titleText = (TextView) this.findViewById(R.id.docTitleText);
		titleText.setTextColor(AppConfig.getInstance().getResourceService()
				.getTitlebarTextColor());
		this.bottomLayout = this.findViewById(R.id.bottomLayout);

		this.pageText = (TextView) this.findViewById(R.id.pageText);
		this.pageText.setTextColor(AppConfig.getInstance()
				.getResourceService().getTitlebarTextColor());
		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);

		// A fresh launch reads the intent extras. A recreation reads the keys written by
		// onSaveInstanceState, which must match these strings exactly or the fields come back
		// null.
		if (savedInstanceState == null) {
			this.resource = (Resource) this.getIntent().getExtras()
					.getParcelable("resource");
			this.document = (RDocument) this.getIntent().getExtras()
					.getParcelable("document");
		} else {
			this.resource = (Resource) savedInstanceState
					.getParcelable("resoure");
			this.document = (RDocument) savedInstanceState
					.getParcelable("document");
		}
		titleText.setText(this.resource.getTitle());

		// The counter starts at page 1 because the pager opens on position 0; a 12-page document
		// reads "1 / 12".
		this.pages = new ResDocumentPage[this.document.getPages().size()];
		this.pageText.setText("1 / " + this.pages.length);
		this.viewPager.setAdapter(new PageAdapter());
		this.viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("resoure", this.resource);
		outState.putParcelable("document", this.document);
	}

	private class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based, so selecting position 4 of 12 shows "5 / 12".
			ResDocumentBrowseActivity.this.pageText.setText((position + 1)
					+ " / " + ResDocumentBrowseActivity.this.pages.length);
		}
	}

	private class PageEventListener implements OnPageListener {
		@Override
		public void onClick(ResDocumentPage v) {
			ResDocumentBrowseActivity.this.toggleBars();
		}

		@Override
		public void onScale(ResDocumentPage v, float scale) {
		}
	}

	private class PageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page is recycled, but its slot keeps the reference. instantiateItem later finds
			// it non-null, so it only re-adds and reloads the page.
			ResDocumentPage page = ResDocumentBrowseActivity.this.pages[position];
			((ViewPager) container).removeView(page);
			page.recycle();
		}

		@Override
		public int getCount() {
			return ResDocumentBrowseActivity.this.pages.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ResDocumentPage page = ResDocumentBrowseActivity.this.pages[position];
			// First visit to this position: build the page, bind it to the document id and this
			// position's page entry, then cache it.
			if (page == null) {
				page = new ResDocumentPage(ResDocumentBrowseActivity.this);
				page.setData(
						ResDocumentBrowseActivity.this.document.getId(),
						ResDocumentBrowseActivity.this.document.getPages().get(
								position));
				page.setOnPageListener(new PageEventListener());
				ResDocumentBrowseActivity.this.pages[position] = page;
			}
			((ViewPager) container).addView(page, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Called on every instantiation, including for reused pages, so a page recycled in
			// destroyItem gets its content again.
			page.load();
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
