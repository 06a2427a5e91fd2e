/*
 * Resolves the app's screens to activity classes and fragment instances, and starts them with
 * explicit Intents whose extras are keyed by plain strings such as "resource", "providerid" and
 * "course". The launch helpers call the class accessors instead of naming activity classes
 * directly, so each screen's class is chosen in one place. Results come back through request
 * codes: 101 for login, 212 and 213 for the two resource purchase screens, and 0 for the course
 * upgrade purchase. The class holds no fields, so any instance behaves the same.
 */
package net.privirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import net.privirex.activities.AboutActivity;
import net.privirex.activities.AvatarActivity;
import net.privirex.activities.AvatarPreviewActivity;
import net.privirex.activities.AvatarTakePhotoActivity;
import net.privirex.activities.BrowserActivity;
import net.privirex.activities.ChArticleImageActivity;
import net.privirex.activities.ChArticleInfoActivity;
import net.privirex.activities.ChArticleListActivity;
import net.privirex.activities.ChArticleListFragment;
import net.privirex.activities.ChNoteListFragment;
import net.privirex.activities.ChQuestionListFragment;
import net.privirex.activities.ChangePasswdActivity;
import net.privirex.activities.ChapterListFragment;
import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.CommentActivity;
import net.privirex.activities.CourseListFragment;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.FeedbackActivity;
import net.privirex.activities.ForgetPasswdActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.MistakeTestRedoActivity;
import net.privirex.activities.MistakeTestResultActivity;
import net.privirex.activities.MyBoughtResourcesFragment;
import net.privirex.activities.MyBoughtServicesFragment;
import net.privirex.activities.MyFollowsActivity;
import net.privirex.activities.MyFragment;
import net.privirex.activities.MyNotesActivity;
import net.privirex.activities.MyPurchasedsActivity;
import net.privirex.activities.MyResourcesActivity;
import net.privirex.activities.MyTestResultActivity;
import net.privirex.activities.MyTestsActivity;
import net.privirex.activities.NicknameEditActivity;
import net.privirex.activities.NoteInfoActivity;
import net.privirex.activities.ProviderHomeActivity;
import net.privirex.activities.QLChapterListFragment;
import net.privirex.activities.QLNoteListFragment;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPaperList2Fragment;
import net.privirex.activities.QLPaperListFragment;
import net.privirex.activities.QLPaperQuestionActivity;
import net.privirex.activities.QLPaperResultActivity;
import net.privirex.activities.QLPaperTestActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.activities.QLQuestionImageActivity;
import net.privirex.activities.QLQuestionInfoActivity;
import net.privirex.activities.QLQuestionList2Fragment;
import net.privirex.activities.QLQuestionListFragment;
import net.privirex.activities.QLQuestionResultActivity;
import net.privirex.activities.RegisterActivity;
import net.privirex.activities.ResAdDetailActivity;
import net.privirex.activities.ResArticleDetailActivity;
import net.privirex.activities.ResDocumentBrowseActivity;
import net.privirex.activities.ResDocumentDetailActivity;
import net.privirex.activities.ResImageActivity;
import net.privirex.activities.ResInfoDetailActivity;
import net.privirex.activities.ResKnowledgeArticleActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResListFragment;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.activities.ResPaperDetailActivity;
import net.privirex.activities.ResPaperTestActivity;
import net.privirex.activities.ResPurchase2Activity;
import net.privirex.activities.ResPurchaseActivity;
import net.privirex.activities.ResVideoDetailActivity;
import net.privirex.activities.SettingsActivity;
import net.privirex.activities.UserInfoActivity;
import net.privirex.res.AppResources;
import net.privirex.controls.DialogBox;
import net.privirex.model.Course;
import net.privirex.model.Resource;

public class Navigator {
    /**
     * Accessors like this return a concrete screen class for callers to build Intents with;
     * because the helpers below go through these methods, a subclass overriding one changes where
     * those helpers navigate.
     */
    public Class<? extends Activity> feedbackActivityClass() {
        return FeedbackActivity.class;
    }

    public Class<? extends Activity> settingsActivityClass() {
        return SettingsActivity.class;
    }

    public Class<? extends Activity> myPurchasedsActivityClass() {
        return MyPurchasedsActivity.class;
    }

    public Class<? extends Activity> myResourcesActivityClass() {
        return MyResourcesActivity.class;
    }

    public Class<? extends Activity> myNotesActivityClass() {
        return MyNotesActivity.class;
    }

    public Class<? extends Activity> myTestsActivityClass() {
        return MyTestsActivity.class;
    }

    public Class<? extends Activity> myTestResultActivityClass() {
        return MyTestResultActivity.class;
    }

    public Class<? extends Activity> myFollowsActivityClass() {
        return MyFollowsActivity.class;
    }

    /**
     * Used by startProviderHome, whose target reads the "providerid" and "providername" extras.
     */
    public Class<? extends Activity> providerHomeActivityClass() {
        return ProviderHomeActivity.class;
    }

    /**
     * Target of startResourcePurchase when the resolved topic is not monthly, launched with
     * request code 212.
     */
    public Class<? extends Activity> resPurchaseActivityClass() {
        return ResPurchaseActivity.class;
    }

    /**
     * Target of startResourcePurchase when the resolved topic is monthly, launched with request
     * code 213.
     */
    public Class<? extends Activity> resPurchase2ActivityClass() {
        return ResPurchase2Activity.class;
    }

    public Class<? extends Activity> commentActivityClass() {
        return CommentActivity.class;
    }

    /**
     * This and the following detail accessors are picked by openResource according to the resource
     * kind.
     */
    public Class<? extends Activity> resInfoDetailActivityClass() {
        return ResInfoDetailActivity.class;
    }

    public Class<? extends Activity> resArticleDetailActivityClass() {
        return ResArticleDetailActivity.class;
    }

    public Class<? extends Activity> resKnowledgeDetailActivityClass() {
        return ResKnowledgeDetailActivity.class;
    }

    public Class<? extends Activity> resDocumentDetailActivityClass() {
        return ResDocumentDetailActivity.class;
    }

    public Class<? extends Activity> resPaperDetailActivityClass() {
        return ResPaperDetailActivity.class;
    }

    public Class<? extends Activity> resPackageDetailActivityClass() {
        return ResPackageDetailActivity.class;
    }

    public Class<? extends Activity> resAdDetailActivityClass() {
        return ResAdDetailActivity.class;
    }

    public Class<? extends Activity> resPaperTestActivityClass() {
        return ResPaperTestActivity.class;
    }

    public Class<? extends Activity> resDocumentBrowseActivityClass() {
        return ResDocumentBrowseActivity.class;
    }

    public Class<? extends Activity> resKnowledgeArticleActivityClass() {
        return ResKnowledgeArticleActivity.class;
    }

    public Class<? extends Activity> resImageActivityClass() {
        return ResImageActivity.class;
    }

    public Class<? extends Activity> qlQuestionResultActivityClass() {
        return QLQuestionResultActivity.class;
    }

    public Class<? extends Activity> resVideoDetailActivityClass() {
        return ResVideoDetailActivity.class;
    }

    public Class<? extends Activity> chArticleListActivityClass() {
        return ChArticleListActivity.class;
    }

    public Class<? extends Activity> mainActivityClass() {
        return MainActivity.class;
    }

    /**
     * Passes the provider id as an int extra and the name as a string extra, the same keys the
     * monthly purchase path uses; starts without a request code, so no result is delivered back.
     */
    public void startProviderHome(int providerId, String providerName, Context context){
        Intent intent = new Intent();
        intent.setClass(context, providerHomeActivityClass());
        intent.putExtra("providerid", providerId);
        intent.putExtra("providername", providerName);
        context.startActivity(intent);
    }

    /**
     * Request code 101 returns to this activity's onActivityResult, and it matches
     * startLoginFromFragment so callers can test for one constant.
     */
    public void startLogin(final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, loginActivityClass());
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Shows a confirm dialog built from string resources and, only if the user confirms, opens the
     * course purchase screen with the course under the "course" key and request code 0; on cancel
     * nothing is started.
     */
    public void showUpgradePrompt(final Activity activity, final Course course) {
        String prompt = activity.getString(AppResources.StringIds.info_prompt);
        String msg = activity.getString(AppResources.StringIds.info_upgrade);
        String button = activity.getString(AppResources.StringIds.button_ok);
        String cancel = activity.getString(AppResources.StringIds.button_cancel);
        // The button array is ordered cancel then OK, which is why the listener treats index 1 as
        // confirmation; swapping this order requires changing that check too.
        DialogBox.show(activity, prompt, msg, new String[]{cancel,button}, new DialogBox.OnClickListener() {
            @Override
            public void onClick(View v, int which) {
                // index 1 is the OK button
                if( which == 1 ){
                    Intent intent = new Intent();
                    intent.setClass(activity, qlPurchaseActivityClass());
                    intent.putExtra("course", course);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Calling startActivityForResult on the fragment routes the 101 result to the fragment's own
     * onActivityResult; the fragment must be attached, since getActivity supplies the Intent's
     * context.
     */
    public void startLoginFromFragment(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), loginActivityClass());
        fragment.startActivityForResult(intent, 101);
    }

    /**
     * The target screen reads "url" and "title" from the extras; neither is checked here, so empty
     * or null values are passed on as given.
     */
    public void openBrowser(String url, String title, final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, browserActivityClass());
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Chooses a detail screen from the resource kind and passes the whole resource under
     * "resource". For example kind 8 opens the video detail screen and kind 81 the package detail
     * screen, while kind 9 and any kind not listed (such as 4 or 7) leave the class null and
     * nothing is opened.
     */
    public void openResource(Resource resource, final Activity activity) {
        Class<? extends Activity> activityClass = null;
        if (resource.getKind() == 1) {
            activityClass = resInfoDetailActivityClass();
        } else if (resource.getKind() == 2) {
            activityClass = resArticleDetailActivityClass();
        } else if (resource.getKind() == 3) {
            activityClass = resKnowledgeDetailActivityClass();
        } else if (resource.getKind() == 5) {
            activityClass = resDocumentDetailActivityClass();
        } else if (resource.getKind() == 6) {
            activityClass = resPaperDetailActivityClass();
        } else if (resource.getKind() == 8) {
            activityClass = resVideoDetailActivityClass();
        } else if (resource.getKind() == 9) {
            // no detail screen for this kind
        } else if (resource.getKind() == 81) {
            activityClass = resPackageDetailActivityClass();
        } else if (resource.getKind() == 91) {
            activityClass = resAdDetailActivityClass();
        }
        // Exits silently instead of building an Intent with no target class for kinds that have no
        // screen.
        if (activityClass == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        intent.putExtra("resource", resource);
        activity.startActivity(intent);
    }

    /**
     * Each factory returns a new instance with no arguments set, so callers configure it
     * themselves and must not expect a shared one.
     */
    public Fragment createCourseListFragment() {
        return new CourseListFragment();
    }

    public Fragment createChapterListFragment() {
        return new ChapterListFragment();
    }

    public Fragment createResListFragment() {
        return new ResListFragment();
    }

    public Fragment createMyFragment() {
        return new MyFragment();
    }

    public Fragment createQLPaperListFragment() {
        return new QLPaperListFragment();
    }
    public Fragment createQLPaperList2Fragment() {
        return new QLPaperList2Fragment();
    }
    public Fragment createQLQuestionListFragment() {
        return new QLQuestionListFragment();
    }

    public Fragment createQLChapterListFragment() {
        return new QLChapterListFragment();
    }

    public Fragment createQLQuestionList2Fragment() {
        return new QLQuestionList2Fragment();
    }
    public Fragment createQLNoteListFragment() {
        return new QLNoteListFragment();
    }
    public Fragment createChArticleListFragment() {
        return new ChArticleListFragment();
    }

    public Fragment createChQuestionListFragment(){
        return new ChQuestionListFragment();
    }

    public Fragment createChNoteListFragment(){
        return new ChNoteListFragment();
    }

    public Fragment createMyBoughtResourcesFragment() {
        return new MyBoughtResourcesFragment();
    }

    public Fragment createMyBoughtServicesFragment() {
        return new MyBoughtServicesFragment();
    }


    public Class<? extends Activity> aboutActivityClass() {
        return AboutActivity.class;
    }

    /**
     * Purchases are made on the topic: when the resource has a parent, the parent is used instead
     * of the resource. For example, a child resource whose parent has monthly 1 opens the monthly
     * purchase screen with the parent's provider id and name and request code 213; otherwise the
     * topic itself goes to the single purchase screen with code 212.
     */
    public void startResourcePurchase(Resource resource, final Activity activity) {
        Resource resTopic = resource;
        if( resource.getParent() != null ){
            resTopic = resource.getParent();
        }
        // Only the exact value 1 selects the monthly path; any other value, including 0, falls
        // through to single purchase.
        if( resTopic.getMonthly() == 1 ){
            Intent intent = new Intent();
            intent.setClass(activity, resPurchase2ActivityClass());
            intent.putExtra("providerid", resTopic.getProviderId());
            intent.putExtra("providername", resTopic.getProviderName());
            activity.startActivityForResult(intent, 213);
        }else{
            Intent intent = new Intent();
            intent.setClass(activity, resPurchaseActivityClass());
            intent.putExtra("resource", resTopic);
            // The topic, not the original child resource, is what the purchase screen receives
            // under "resource".
            activity.startActivityForResult(intent, 212);
        }
    }

    /**
     * Used by openBrowser.
     */
    public Class<? extends Activity> browserActivityClass() {
        return BrowserActivity.class;
    }

    public Class<? extends Activity> courseMainActivityClass() {
        return CourseMainActivity.class;
    }

    public Class<? extends Activity> chapterMainActivityClass() {
        return ChapterMainActivity.class;
    }

    public Class<? extends Activity> qlPaperInfoActivityClass() {
        return QLPaperInfoActivity.class;
    }

    public Class<? extends Activity> qlPaperQuestionActivityClass() {
        return QLPaperQuestionActivity.class;
    }

    public Class<? extends Activity> qlQuestionInfoActivityClass() {
        return QLQuestionInfoActivity.class;
    }

    public Class<? extends Activity> qlQuestionImageActivityClass() {
        return QLQuestionImageActivity.class;
    }

    public Class<? extends Activity> chArticleInfoActivityClass() {
        return ChArticleInfoActivity.class;
    }

    public Class<? extends Activity> chArticleImageActivityClass() {
        return ChArticleImageActivity.class;
    }

    public Class<? extends Activity> qlPaperTestActivityClass() {
        return QLPaperTestActivity.class;
    }

    public Class<? extends Activity> qlPaperResultActivityClass() {
        return QLPaperResultActivity.class;
    }

    /**
     * Used by showUpgradePrompt once the user confirms.
     */
    public Class<? extends Activity> qlPurchaseActivityClass() {
        return QLPurchaseActivity.class;
    }

    public Class<? extends Activity> mistakeTestRedoActivityClass() {
        return MistakeTestRedoActivity.class;
    }
    public Class<? extends Activity> mistakeTestResultActivityClass() {
        return MistakeTestResultActivity.class;
    }

    public Class<? extends Activity> noteInfoActivityClass() {
        return NoteInfoActivity.class;
    }

    public Class<? extends Activity> avatarActivityClass() {
        return AvatarActivity.class;
    }

    public Class<? extends Activity> avatarPreviewActivityClass() {
        return AvatarPreviewActivity.class;
    }

    public Class<? extends Activity> avatarTakePhotoActivityClass() {
        return AvatarTakePhotoActivity.class;
    }

    /**
     * Shared by startLogin and startLoginFromFragment, so changing it redirects both.
     */
    public Class<? extends Activity> loginActivityClass() {
        return LoginActivity.class;
    }

    public Class<? extends Activity> registerActivityClass() {
        return RegisterActivity.class;
    }

    public Class<? extends Activity> forgetPasswdActivityClass() {
        return ForgetPasswdActivity.class;
    }

    public Class<? extends Activity> changePasswdActivityClass() {
        return ChangePasswdActivity.class;
    }

    public Class<? extends Activity> nicknameEditActivityClass() {
        return NicknameEditActivity.class;
    }

    public Class<? extends Activity> userInfoActivityClass() {
        return UserInfoActivity.class;
    }
}
