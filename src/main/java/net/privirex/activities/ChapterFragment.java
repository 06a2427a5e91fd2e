/*
 * Base for fragments that show one chapter of a course: it holds the course and chapter, which the
 * host sets through setChapterCourse before the view is built. It saves both into the instance
 * state and reads them back in onViewStateRestored, and it supplies no menu by default.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import net.privirex.model.Chapter;
import net.privirex.model.Course;

public abstract class ChapterFragment extends Fragment {
	
	protected Course course;
	protected Chapter chapter;
	
	public int getMenuResource() {
		return 0;
	}
	
	public void setChapterCourse(Chapter chapter, Course course) {
		this.chapter = chapter;
		this.course = course;
	}
	
	public boolean handleMenuItem(MenuItem menuItem) {
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("course", course);
		outState.putParcelable("chapter", chapter);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
			this.chapter = savedInstanceState.getParcelable("chapter");
		}
	}
}
