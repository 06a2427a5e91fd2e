/*
 * Builds list row views for adapters, plus a popup that shows one question in INFO mode. Each row
 * method takes a recycled view: if it is not null it is cast to the expected type and filled
 * again, otherwise a new view is created. Simple rows cache their child views in the view's tag so
 * later calls skip findViewById.
 */
package net.privirex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.answer.Holder;
import net.privirex.res.AppResources;
import net.privirex.controllers.TestResultController;
import net.privirex.model.Note;
import net.privirex.model.Question;
import net.privirex.model.Resource;
import net.privirex.utils.StringUtil;

public class ViewHelper {
	/**
	 * A recycled view must already be a NoteItemView; its checked state is set to match the
	 * holder's selection on every call.
	 */
	public static View getNoteItemView(Context context, View view, View parentView, Holder<Note> itemHolder, int order) {
		NoteItemView itemView;
		if (view != null) {
			itemView = (NoteItemView)view;
		} else {
			itemView = new NoteItemView(context);
		}
		itemView.doLayout(itemHolder, order);
		itemView.setChecked(itemHolder.isSelected());
		return itemView;
	}
	
	/**
	 * 弹出显示试题信息的窗口
	 */
	public static PopupWindow getQuestionPopupWindow(Context context, Question question, View.OnClickListener listener) {
		// 弹窗
		View dlgView = LayoutInflater.from(context).inflate(AppResources.Layout.popup_question_info, null, false);
		// The popup fills the screen and is focusable; clicks on the dialog frame go to the
		// caller's listener.
		PopupWindow popupWindow = new PopupWindow(dlgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		dlgView.findViewById(AppResources.Id.dialog_frame).setOnClickListener(listener);
		ViewGroup container = (ViewGroup)dlgView.findViewById(AppResources.Id.dialog_container);
		
		// 创建子控件
		QuestionView questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question, context);
		// INFO mode has to be set before init, because init reads the mode to decide whether to
		// show the answer at once or add the toggle button.
		questionView.setViewMode(QuestionView.QuestionViewMode.INFO);
		container.addView(questionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		questionView.init();
		return popupWindow;
	}
	
	public static View getResourceItemView(Context context, View view, View parentView, Resource resource) {
		// A resource with recommend 1 and a non-empty cover uses ResourceItemView2, and any other
		// uses ResourceItemView; the recycled view must already be the type its branch expects.
		if (resource.getRecommend() == 1 && !StringUtil.isEmpty(resource.getCover())) {
			ResourceItemView2 resourceItemView;
			if (view != null) {
				resourceItemView = (ResourceItemView2)view;
			} else {
				resourceItemView = new ResourceItemView2(context);
			}
			resourceItemView.doLayout(resource);
			view = resourceItemView;
		} else {
			ResourceItemView resourceItemView;
			if (view != null) {
				resourceItemView = (ResourceItemView)view;
			} else {
				resourceItemView = new ResourceItemView(context);
			}
			resourceItemView.doLayout(resource);
			view = resourceItemView;
		}
		return view;
	}
	
	public static View getResultItemView(Context context, View view, View parentView, TestResultController.ResultItem item) {
		// Type 0 rows are headers that reuse the view and its cached TextView; every other type
		// builds a new result view and ignores the recycled one.
		if (item.getType() == 0) {
			// title
			if (view == null) {
				view = LayoutInflater.from(context).inflate(AppResources.Layout.listview_simple_header, null);
				view.setTag(view.findViewById(AppResources.Id.listview_item_text));
			}
			((TextView)view.getTag()).setText(item.getTitle());
		} else {
			// question and answer
			QuestionResultView itemView = AppConfig.getInstance().getQuestionService().createResultView(item.getQuestion(), context);
			itemView.doLayout(item.getQuestion(), item.getAnswer(), null);
			view = itemView;
		}
		return view;
	}
	
	public static View getSimpleHeaderView(Context context, View view, View parentView, String title) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(AppResources.Layout.listview_simple_header, null);
			view.setTag(view.findViewById(AppResources.Id.listview_item_text));
		}
		((TextView)view.getTag()).setText(title);
		return view;
	}
	
	public static View getSimpleItemView(Context context, View view, View parentView, String item, int indicatorType) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(AppResources.Layout.listview_simple_item, null);
			SimpleItemHolder holder = new SimpleItemHolder();
			holder.textView = (TextView) view.findViewById(AppResources.Id.listview_item_text);
			holder.indicatorView = view.findViewById(AppResources.Id.listview_item_indicator);
			view.setTag(holder);
		}
		SimpleItemHolder holder = (SimpleItemHolder)view.getTag();
		holder.textView.setText(item);
		// indicatorType goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or
		// GONE.
		holder.indicatorView.setVisibility(indicatorType);
		return view;
	}
	
	/**
	 * Stored in the row's tag so the row's child views are looked up only once.
	 */
	private static class SimpleItemHolder {
		private TextView textView;
		private View indicatorView;
	}
}
