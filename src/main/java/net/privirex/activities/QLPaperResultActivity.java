/*
 * Shows a graded test paper as a list and lets the user save the result, open one question in a
 * popup, or go back to redo the mistakes. onCreate reads the paper and result from the launching
 * intent or from saved state. It hands them, with listView and the two listeners, to
 * TestResultController, which calls back viewListener for the header, each row and row clicks. The
 * screen ends with result code 1 after closing or a successful save, or with code 2 carrying the
 * mistaken questions. QLPaperTestActivity finishes on code 1 and passes code 2 with its data up to
 * its own caller.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controllers.TestResultController;
import net.privirex.controllers.UserController;
import net.privirex.controls.DialogBox;
import net.privirex.controls.MessageBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.Question;
import net.privirex.model.TestPaper;
import net.privirex.model.TestResult;
import net.privirex.UserSession;
import net.privirex.views.QuestionResultView;
import net.privirex.views.QuestionView;
import net.privirex.views.ViewHelper;

public class QLPaperResultActivity extends Activity
{
    private ListView listView;
    private TestResultController resultController;
    /**
     * Holds the popup that showQuestionInfo built most recently. showQuestionInfo dismisses any
     * previous one before replacing it, and tapping the popup's frame dismisses it and sets the
     * field back to null.
     */
    private PopupWindow popupWindow;
    private TestPaper paper;
    /**
     * Kept as received, together with paper, so that onSaveInstanceState can write both back under
     * the same keys the intent used.
     */
    private TestResult result = null;

    private TestResultController.TestResultModelListener modelListener = new TestResultController.TestResultModelListener()
    {
        @Override
        public void onError(int code, int errCode, String errMsg)
        {
        }

        @Override
        public void onDataLoaded()
        {
        }
    };

    private TestResultController.TestResultViewListener viewListener = new TestResultController.TestResultViewListener()
    {
        @Override
        public View getHeaderView(TestResult testResult)
        {
            View headerView = View.inflate(QLPaperResultActivity.this, AppResources.Layout.view_testresult_header, null);
            TextView  textView = (TextView)headerView.findViewById(AppResources.Id.testresult_header_title);
            textView.setText(testResult.getTitle());

            // The inflated question and correct TextViews hold format patterns as their layout
            // text. Each is read back and passed to String.format with a single count, so a
            // specifier in that text receives the question number or the correct number.
            textView = (TextView)headerView.findViewById(AppResources.Id.testresult_header_question);
            String s = textView.getText().toString();
            textView.setText(String.format(s, testResult.getQuestionNum()));

            textView = (TextView)headerView.findViewById(AppResources.Id.testresult_header_correct);
            s = textView.getText().toString();
            textView.setText(String.format(s, testResult.getCorrectNum()));

            return headerView;
        }

        @Override
        public View onGetView(TestResultController.ResultItem item, View convertView, ViewGroup parent)
        {
            View view;

            // Type 0 rows are section headings that show only the item's title. Any other type is
            // drawn by ViewHelper as a result row, with convertView passed through.
            if(item.getType() == 0)
            {
                view = ViewHelper.getSimpleHeaderView(QLPaperResultActivity.this, convertView, parent, item.getTitle());
            }
            else
            {
                view = ViewHelper.getResultItemView(QLPaperResultActivity.this, convertView, parent, item);
            }

            return view;
        }

        @Override
        public void onClick(View view)
        {
            // Only a QuestionResultView can be handled here, because the clicked view is cast to
            // that type to get its question.
            QuestionResultView qresultView = (QuestionResultView)view;
            showQuestionInfo(qresultView.getQuestion());
            // showQuestionInfo has just replaced popupWindow, so the newly built popup is shown
            // centered over the window's root view.
            View root = QLPaperResultActivity.this.findViewById(android.R.id.content).getRootView();
            popupWindow.showAtLocation(root,Gravity.CENTER,0,0);
        }
    };

    /**
     * On success this closes with code 1, the same code as the close button, so the caller
     * finishes too. On error the message is shown and this screen stays open.
     */
    private void saveResult()
    {
        final UserController controller = new UserController();
        // Submits the controller's current TestResult rather than the result field read from the
        // intent.
        controller.submitTestResult(this, resultController.getTestResult(), new UserController.UserActionListener()
        {
            @Override
            public void onError(String s)
            {
                MessageBox.show(QLPaperResultActivity.this, s);
            }

            @Override
            public void onSuccess(Object o)
            {
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Builds a new popup for every question instead of reusing the old one. The question view
     * comes from the app's question service, is set to INFO mode, is added to the popup's
     * container, and only then is init called.
     */
    private void showQuestionInfo(Question question)
    {
        if(popupWindow!=null)
            popupWindow.dismiss();

        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(AppResources.Layout.popup_question_info, null, false);
        // The final true makes the full-screen popup focusable.
        popupWindow =  new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View frameView = layout.findViewById(AppResources.Id.dialog_frame);
        // Tapping the frame around the dialog closes it. Nulling the field means the next
        // showQuestionInfo has nothing to dismiss.
        frameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        ViewGroup container = (ViewGroup)layout.findViewById(AppResources.Id.dialog_container);
        AppConfig appConfig = AppConfig.getInstance();
        QuestionView questionView = appConfig.getQuestionService().createQuestionView(question, QLPaperResultActivity.this);

        questionView.setViewMode(QuestionView.QuestionViewMode.INFO);
        container.addView(questionView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);

        questionView.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK reply to request 101 saves the result at once; any other request code
        // or result is ignored.
        if(101 == requestCode)
        {
            if(RESULT_OK == resultCode)
            {
                saveResult();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_paper_result);

        TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
        // Closing returns code 1, which also makes QLPaperTestActivity finish, so the user goes
        // back past the test screen.
        titleBar.setCloseListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(1);
                finish();
            }
        });

        // Saves only when the session is logged in. Otherwise a two-button dialog appears, and
        // only the second button (index 1) starts the profile's login flow.
        titleBar.setActionListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(UserSession.getInstance().isLoggedIn())
                {
                    saveResult();
                }
                else
                {
                    DialogBox.show(QLPaperResultActivity.this, "登录后才能保存测试结果。", new String[]{"取消", "去登录"}, new DialogBox.OnClickListener()
                    {
                        @Override
                        public void onClick(View v, int buttonIndex)
                        {
                            if(buttonIndex == 1)
                            {
                                AppConfig.getInstance().getProfile().startLogin(QLPaperResultActivity.this);
                            }
                        }
                    });
                }
            }
        });

        Button button = (Button)findViewById(AppResources.Id.buttombar_mistake_redo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there are no mistakes. Otherwise the mistaken questions are
                // returned as a parcelable list under "mistakeQstns" with result code 2.
                if(resultController.getMistakeCount()>0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("mistakeQstns", resultController.getMistakes());
                    setResult(2, intent);
                    finish();
                }
            }
        });

        listView = (ListView)findViewById(AppResources.Id.paper_result_listview);

        Intent intent;
        // On a fresh start the intent extras must contain paper and result, since getExtras is
        // dereferenced directly. A recreated screen reads both from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState==null)
        {
            intent = getIntent();
            paper = intent.getExtras().getParcelable("paper");
            result = intent.getExtras().getParcelable("result");
        }
        else
        {
            result = savedInstanceState.getParcelable("result");
            paper = savedInstanceState.getParcelable("paper");
        }

        // The listeners are attached before showTestPaper receives the paper and result.
        resultController = new TestResultController(this);
        resultController.setListeners(listView, modelListener, viewListener);
        resultController.showTestPaper(paper, result);

        // The bottom bar holding the redo button is shown only when the controller reports at
        // least one mistake; otherwise it keeps the visibility set by the layout.
        if(resultController.getMistakeCount()>0)
        {
            ViewGroup bottomBar = (ViewGroup)findViewById(AppResources.Id.paper_result_bottombar);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the original inputs rather than controller state, so recreation rebuilds the list
        // from the same paper and result.
        outState.putParcelable("result", result);
        outState.putParcelable("paper", paper);
    }
}
