package com.garlerio.analytics.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerio.analytics.R;

import java.util.List;

/**
 * Adapts list of help items to support title and section columns.
 * 
 */
final class HelpListAdapter extends BaseAdapter {

	/**
	 * The reference to the help fragment.
	 */
	final HelpFragment helpFragment;
	/**
	 * List of items in the adapter.
	 */
	private List items = null;

	/**
	 * Layout inflater.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Creates new instance of the help list adapter.
	 * 
	 * @param fragment
	 *            The help fragment using the adapter.
	 * 
	 * @param context
	 *            The instance of the context.
	 * 
	 * @param items
	 *            The list of items.
	 */
	@SuppressWarnings("rawtypes")
	public HelpListAdapter(HelpFragment fragment, final Context context, final List items) {
		helpFragment = fragment;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns items count.
	 * 
	 * @return The items count.
	 */
	public final int getCount() {
		return items.size();
	}

	/**
	 * Returns an item on the specified position.
	 * 
	 * @param position
	 *            The requested item position index.
	 * 
	 * @return The item on the specified position.
	 */
	public final Object getItem(final int position) {
		return items.get(position);
	}

	/**
	 * Returns an item identifier.
	 * 
	 * @param position
	 *            The requested item position index.
	 * 
	 * @return The item identifier.
	 */
	public final long getItemId(final int position) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0;
	}

	/**
	 * Initialise help list cell on the specified position.
	 * 
	 * @param position
	 *            The position of the cell inside the adapter.
	 * 
	 * @param convertView
	 *            The view to be used with the cell.
	 * 
	 * @param parent
	 *            The adapter parent view.
	 * 
	 * @return The expected cell view.
	 */
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		// convertView is never reused; each call inflates a fresh row, so section and item layouts
		// are never mixed. Any layout listener added earlier stays on its old row.
		View newConvertView = convertView;
		HelpListEntry item = (HelpListEntry) items.get(position);

		// A null entry returns convertView exactly as given, which may be null.
		if (item != null) {

			if (item.isSection()) {
				newConvertView = inflater
						.inflate(R.layout.help_list_section, null);
				HelpSectionItem section = (HelpSectionItem) item;
				TextView title = (TextView) newConvertView
						.findViewById(R.id.helpListSectionText);
				title.setTypeface(helpFragment.regularTypeface);
				title.setText(section.getTitle());
				title.setOnClickListener(null);
			} else {
				newConvertView = inflater.inflate(R.layout.help_list_item, null);
				ImageView subtitleSeparator = (ImageView) newConvertView
						.findViewById(R.id.sectionSubtitleDownSeparator);
				ImageView subtitleBodySeparator = (ImageView) newConvertView
						.findViewById(R.id.sectionSubtitleBodyDownSeparator);
				HelpItem helpItem = (HelpItem) item;
				TextView helpItemTitle = (TextView) newConvertView
						.findViewById(R.id.help_list_item_title);
				RelativeLayout sectionContentHolder = (RelativeLayout) newConvertView
						.findViewById(R.id.sectionContent);
				WebView helpItemWebBody = (WebView) newConvertView
						.findViewById(R.id.help_list_item_web_body);
				TextView helpItemBody = (TextView) newConvertView
						.findViewById(R.id.help_list_item_body);
				ImageView indicatorImage = (ImageView) newConvertView
						.findViewById(R.id.sectionIndicator);
				View subtitleHolder = newConvertView
						.findViewById(R.id.help_list_subtitle_bar);
				ImageView subtitleBarImage = (ImageView) newConvertView
						.findViewById(R.id.help_list_item_bar);
				helpItemTitle.setTypeface(helpFragment.regularTypeface);
				helpItemTitle.setText(helpItem.getTitle());

				if (!helpItem.isIndicatorVisible()) {
					if (helpItem.expanded) {
						subtitleBodySeparator.setVisibility(View.GONE);
					} else {
						subtitleSeparator.setVisibility(View.GONE);
					}
				}
				if (helpItem.expanded) {
					sectionContentHolder.setVisibility(View.VISIBLE);
					// A web body is loaded as a url. Its bar height is not cached and is
					// recomputed by the listener on each layout pass.
					if (helpItem.webContent) {
						helpItemWebBody.setVisibility(View.VISIBLE);
						helpItemWebBody.getSettings().setDefaultTextEncodingName(
								"utf-8");
						helpItemWebBody.loadUrl(helpItem.getBody());
						helpItemWebBody.getViewTreeObserver().addOnGlobalLayoutListener(
								new HelpWebLayoutListener(this, subtitleBarImage, helpItemWebBody));

					} else {
						helpItemWebBody.setVisibility(View.GONE);
						helpItemBody.setTypeface(helpFragment.regularTypeface);
						helpItemBody.setText(helpItem.getBody());
						// The first expanded draw ends the initial state, so a later collapse
						// takes the plain collapse path below.
						if (helpItem.isFirstPass())
							helpItem.endFirstPass();
						// The first expansion measures the text after layout and stores the height
						// in the item. Later ones reuse that height at once, without waiting for
						// another layout pass.
						if (!helpItem.isLoaded()) {
							helpItemBody
									.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new HelpTextLayoutListener(this, helpItemBody, subtitleBarImage, helpItem));
							helpItem.markLoaded();
						} else {
							subtitleBarImage.getLayoutParams().height = helpItem
									.getHeight();
							subtitleBarImage.requestLayout();
						}
					}
					subtitleHolder.setVisibility(View.VISIBLE);
					indicatorImage
							.setImageResource(R.drawable.accordion_indicator_close);
					newConvertView.invalidate();
				} else {
					// A text item collapsed before its first layout pass gets its body set so the
					// collapse listener can measure it and then hide it. After endFirstPass this
					// path is never taken again.
					if (helpItem.isFirstPass() && !helpItem.webContent) {
						if (!helpItem.isLoaded()) {
							helpItemBody.setText(helpItem.getBody());
							helpItemBody
							.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new HelpTextCollapseListener(this, helpItemBody, subtitleBarImage, helpItem, sectionContentHolder, indicatorImage, subtitleHolder));
							helpItem.markLoaded();
						}
						helpItem.endFirstPass();
					} else {
						// Plain collapse hides the body and subtitle bar and shows the open
						// indicator. The stored height is kept for the next expansion.
						sectionContentHolder.setVisibility(View.GONE);
						indicatorImage
								.setImageResource(R.drawable.accordion_indicator_open);
						subtitleHolder.setVisibility(View.GONE);
					}
				}
			}
		}
		return newConvertView;
	}
}
