/*
 * Sets its layout and keeps the Course from the intent extra "course" in a public field, restoring
 * it from saved state under the same key when re-created.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;

import net.privirex.res.AppResources;
import net.privirex.model.Course;

public class CourseActivity extends Activity {
    public Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_paper_question);

        if (savedInstanceState == null) {
            // On first launch the intent must carry extras, since getExtras() is null otherwise.
            course = getIntent().getExtras().getParcelable("course");
        } else {
            course = savedInstanceState.getParcelable("course");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("course", course);
    }
}
