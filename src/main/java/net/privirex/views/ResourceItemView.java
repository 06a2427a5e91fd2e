/*
 * Binds one Resource to a list row inflated from listview_resource_item. The constructor looks up
 * each child view once, and doLayout, which can run again on the same row, sets every child's
 * visibility and text from the resource. Visibility depends on the resource kind, the beans and
 * monthly values, and whether a cover URL is present. Kind-specific labels come from the
 * resource's entity data, a JSON object text that is copied into a map before the kind branches
 * read it.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.privirex.res.AppResources;
import net.privirex.controls.CacheableImageView;
import net.privirex.utils.StringUtil;
import net.privirex.model.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceItemView extends LinearLayout
{
	private TextView titleView; 
	private TextView commentView ;
	private TextView likeView ;
	private View coverFrame;
	private CacheableImageView coverImage ;
	private TextView adView;
	
	private TextView usernameView;
	private TextView sourceView;
	private TextView durationView;
	private TextView itemNumView;
	private TextView qstnNumView;
	
	private View beansFrame;
	private ImageView beansImage ;
	private TextView beansView;
	
	public ResourceItemView(Context context)
	{
		this(context, null);
	}
	
	public ResourceItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
		// views, so the findViewById calls below search that inflated tree.
		LayoutInflater.from(getContext()).inflate(AppResources.Layout.listview_resource_item, this, true);

		titleView = (TextView) this.findViewById(AppResources.Id.titleText);
		commentView = (TextView) this.findViewById(AppResources.Id.commentText);
		likeView = (TextView) this.findViewById(AppResources.Id.likeText);
		coverFrame = this.findViewById(AppResources.Id.coverFrame);
		coverImage = (CacheableImageView) this.findViewById(AppResources.Id.coverImage);
		adView = (TextView) this.findViewById(AppResources.Id.adText);
		
		usernameView = (TextView) this.findViewById(AppResources.Id.usernameText);
		sourceView = (TextView) this.findViewById(AppResources.Id.sourceText);
		durationView = (TextView) this.findViewById(AppResources.Id.durationText);
		itemNumView = (TextView) this.findViewById(AppResources.Id.itemNumText);
		qstnNumView = (TextView) this.findViewById(AppResources.Id.qstnNumText);
		
		beansFrame = this.findViewById(AppResources.Id.beansFrame);
		beansImage = (ImageView) this.findViewById(AppResources.Id.beansImage);
		beansView = (TextView) this.findViewById(AppResources.Id.beansText);
	}
	
	public void doLayout(Resource resource)
	{
		// Kind 91 shows the ad label and hides the comment and like counts; every other kind shows
		// the counts and hides the ad label.
		adView.setVisibility(resource.getKind() == 91 ? View.VISIBLE:View.GONE);
		commentView.setVisibility(resource.getKind() != 91 ? View.VISIBLE:View.GONE);
		likeView.setVisibility(resource.getKind() != 91 ? View.VISIBLE:View.GONE);
		
		// Exactly one of the source and username labels is shown: the source label for kind 1, and
		// the provider name for every other kind.
		sourceView.setVisibility(resource.getKind() == 1 ? View.VISIBLE:View.GONE);
		usernameView.setVisibility(resource.getKind() != 1 ? View.VISIBLE:View.GONE);
		itemNumView.setVisibility((resource.getKind() == 3 || resource.getKind() == 81) ? View.VISIBLE:View.GONE);
		qstnNumView.setVisibility(resource.getKind() == 6 ? View.VISIBLE:View.GONE);
		durationView.setVisibility(resource.getKind() == 8 ? View.VISIBLE:View.GONE);
		
		// The beans frame shows when the bean count is positive or monthly equals 1. With beans 0
		// and monthly 0 the frame is gone, and the text branch below only clears its label.
		beansFrame.setVisibility(resource.getBeans() > 0 || resource.getMonthly() == 1 ? View.VISIBLE:View.GONE);
        boolean hasCover = !StringUtil.isEmpty(resource.getCover());
        coverFrame.setVisibility(hasCover ? View.VISIBLE : View.GONE);

		titleView.setText(resource.getTitle());
		usernameView.setText(resource.getProviderName());
		commentView.setText("评(" + resource.getCommentNum() + ")");
		likeView.setText("赞(" + resource.getLikeNum() + ")");
		// Monthly is tested first, so with monthly 1 and beans 5 the beans2 image wins and the
		// count is cleared, so a recycled row keeps no earlier count.
		if (resource.getMonthly() == 1)
		{
			beansImage.setImageResource(AppResources.Drawable.beans2);
			beansView.setText("");
		}
		else if (resource.getBeans() > 0)
		{
			beansImage.setImageResource(AppResources.Drawable.beans);
			beansView.setText("" + resource.getBeans());
		}
		else
		{
			beansView.setText("");
		}
		// The cover URL is passed to the image only when it is non-empty. Otherwise the frame
		// hidden above keeps its old image out of sight.
		if (hasCover)
		{
			coverImage.setImageUrl(resource.getCover());
		}

		// Copies every top-level key of the entity JSON into a map. If the text is empty or fails
		// to parse, the map stays empty and the trace is printed; the kind branches then set no
		// label, apart from the kind 1 default.
		Map<String, Object> entityDataMap = new HashMap<String, Object>();
		if (!StringUtil.isEmpty(resource.getEntityData()))
		{
			try
			{
				JSONObject entityDataObject = new JSONObject(resource.getEntityData());
				Iterator<String> keys = entityDataObject.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					Object value = entityDataObject.get(key);
					entityDataMap.put(key, value);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Kinds 3 and 81 show the ItemNum value followed by a fixed unit character; for example,
		// ItemNum 12 becomes 12 plus that character.
		if (resource.getKind() == 3 || resource.getKind() == 81)
		{
			if (entityDataMap.containsKey("ItemNum"))
			{
				itemNumView.setText(entityDataMap.get("ItemNum") + "项");
			}
		}
		else if(resource.getKind() == 1)
		{
			if (entityDataMap.containsKey("Source"))
			{
				sourceView.setText((String)entityDataMap.get("Source"));
			}
			else
			{
				// Without a Source key, a fixed default label is used.
				sourceView.setText("云题库");
			}
		}
		else if(resource.getKind() == 6)
		{
			if (entityDataMap.containsKey("QuestionNum"))
			{
				qstnNumView.setText(entityDataMap.get("QuestionNum") +"题");
			}		
		}
		else if(resource.getKind() == 8)
		{
			if (entityDataMap.containsKey("Duration"))
			{
				// The cast requires the Duration value to parse as an Integer. For 3725 seconds,
				// hours is 1, minutes is (3725-3600)/60 = 2 and seconds is 5, shown as 1:02:05;
				// 125 seconds has 0 hours and is shown as 2:05.
				int totalSeconds = (Integer)entityDataMap.get("Duration");
				int hours = totalSeconds/3600;
				int minutes = (totalSeconds - hours*3600)/60;
				int seconds = totalSeconds - hours*3600 - minutes*60;
				String time;
				if (hours > 0)
				{
					time=String.format("%d:%02d:%02d", hours, minutes, seconds);
				}
				else
				{
					time=String.format("%d:%02d", minutes, seconds);
				}
				durationView.setText(time);
			}
		}
	}
}
