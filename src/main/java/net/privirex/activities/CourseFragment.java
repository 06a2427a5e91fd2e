/*
 * Base for the tabs of CourseMainActivity. It holds the Course that must be set before the
 * fragment is shown and keeps it across re-creation through the saved state. Its menu hooks
 * default to no menu, which the activity reads to hide its menu button and to leave menu items
 * unhandled.
 */
package net.privirex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import net.privirex.model.Course;

public abstract class CourseFragment extends Fragment {
    protected Course course;

    public void setCourse(Course course) {
        this.course = course;
    }

    public boolean handleMenuItem(MenuItem item) {
        return false;
    }

    public int getMenuResource() {
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("course", course);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            course = savedInstanceState.getParcelable("course");
        }
    }
}
