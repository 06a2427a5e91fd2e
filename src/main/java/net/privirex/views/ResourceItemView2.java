/*
 * Binds one Resource to a list row inflated from listview_resource_item2. The constructor looks up
 * each child view once, and doLayout, which can run again on the same row, derives each child's
 * visibility and text from the resource kind, its bean and monthly values, its cover URL and its
 * entity data. The entity data is a JSON object text, copied key by key into a map that the kind
 * branches then read. Kind 81 reads an ItemCount key, kind 1 a Source key, kind 6 a QuestionNum
 * key and kind 8 a Duration key in seconds.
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

public class ResourceItemView2 extends LinearLayout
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
	private TextView beansText;
	
	public ResourceItemView2(Context context)
	{
		this(context, null);
	}
	
	public ResourceItemView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Attaching to this LinearLayout while inflating makes the lookups below search the
		// inflated children.
		LayoutInflater.from(getContext()).inflate(AppResources.Layout.listview_resource_item2, this, true);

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
		beansText = (TextView) this.findViewById(AppResources.Id.beansText);
	}
	
	public void doLayout(Resource resource)
	{
		// The ad label and the two count labels are mutually exclusive: kind 91 shows only the ad
		// label, and any other kind shows only the counts.
		adView.setVisibility(resource.getKind() == 91 ? View.VISIBLE:View.GONE);
		commentView.setVisibility(resource.getKind() != 91 ? View.VISIBLE:View.GONE);
		likeView.setVisibility(resource.getKind() != 91 ? View.VISIBLE:View.GONE);
		
		sourceView.setVisibility(resource.getKind() == 1 ? View.VISIBLE:View.GONE);
		usernameView.setVisibility(resource.getKind() != 1 ? View.VISIBLE:View.GONE);
		// The item count label is shown for kind 81 only, and the kind branch below fills it from
		// the ItemCount key.
		itemNumView.setVisibility(resource.getKind() == 81 ? View.VISIBLE:View.GONE);
		qstnNumView.setVisibility(resource.getKind() == 6 ? View.VISIBLE:View.GONE);
		durationView.setVisibility(resource.getKind() == 8 ? View.VISIBLE:View.GONE);
		
		// The frame is visible when either the bean count is above 0 or monthly is 1, so a row
		// with neither hides the whole beans block.
		beansFrame.setVisibility(resource.getBeans() > 0 || resource.getMonthly() == 1 ? View.VISIBLE:View.GONE);
        boolean hasCover = !StringUtil.isEmpty(resource.getCover());
        coverFrame.setVisibility(hasCover ? View.VISIBLE : View.GONE);

		titleView.setText(resource.getTitle());
		usernameView.setText(resource.getProviderName());
		commentView.setText("评(" + resource.getCommentNum() + ")");
		likeView.setText("赞(" + resource.getLikeNum() + ")");
		// A monthly resource gets the beans2 image and an empty label. Otherwise a positive bean
		// count is written as digits beside the beans image, and with neither the label is
		// emptied.
		if (resource.getMonthly() == 1)
		{
			beansImage.setImageResource(AppResources.Drawable.beans2);
			beansText.setText("");
		}
		else if (resource.getBeans() > 0)
		{
			beansImage.setImageResource(AppResources.Drawable.beans);
			beansText.setText("" + resource.getBeans());
		}
		else
		{
			beansText.setText("");
		}
		if (hasCover)
		{
			coverImage.setImageUrl(resource.getCover());
		}

		// An empty entity text leaves the map empty. A parse failure prints the trace and also
		// leaves it empty, so only the kind 1 default label can still be set.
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
		// ItemCount 7 is shown as 7 followed by a fixed unit character.
		if (resource.getKind() == 81)
		{
			if (entityDataMap.containsKey("ItemCount"))
			{
				itemNumView.setText(entityDataMap.get("ItemCount") + "项");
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
				// The Duration value must have parsed as an Integer for this cast. For example, 59
				// seconds gives 0:59, and 7200 seconds gives hours 2, minutes 0 and seconds 0,
				// shown as 2:00:00.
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
