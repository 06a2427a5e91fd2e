/*
 * Runs a timed test over a paper, one question at a time. PaperTestController supplies each
 * question view through questionViewListener, which swaps the view into the container and updates
 * the counter and the previous/next buttons. A StopWatch ticks the elapsed time into the title bar
 * and is paused in onPause and resumed in onResume. The action button collects a result and opens
 * the profile's result activity; a reply with code 1 ends this screen and code 2 is forwarded with
 * its data. The paper, current index and elapsed time are kept across recreation through
 * onSaveInstanceState.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.StopWatch;
import net.privirex.res.AppResources;
import net.privirex.controllers.PaperTestController;
import net.privirex.controls.TitleBar;
import net.privirex.utils.DateUtil;
import net.privirex.model.TestPaper;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionView;

public class QLPaperTestActivity extends Activity
{
    private ViewGroup container;
    private TitleBar titleBar;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView questionNumText;

    private PaperTestController controller;
    private TestPaper paper;
    private StopWatch stopWatch;
    /**
     * The question view currently attached. onShow removes it before adding the next, so the
     * container holds only one question at a time.
     */
    private QuestionView questionView;

    private PaperTestController.QuestionViewListener questionViewListener = new PaperTestController.QuestionViewListener()
    {
        @Override
        public void onShow(QuestionView view, int qstnIndex)
        {
            if(questionView!=null)
            {
                container.removeView(questionView);
                questionView = null;
            }

            questionView = view;
            container.addView(questionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The counter is 1-based. For a 20-question paper, index 0 shows "1 / 20" with
            // previous disabled, and index 19 (count-1) disables next.
            questionNumText.setText(String.format("%d / %d", qstnIndex+1, controller.getQuestionCount()));
            prevButton.setEnabled(qstnIndex > 0);
            nextButton.setEnabled(qstnIndex < controller.getQuestionCount()-1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 1 (closed or saved) finishes this screen too, and code 2 passes the mistakes intent
        // up unchanged. Any other code, such as RESULT_CANCELED from pressing back on the result
        // screen, leaves the test open.
        if(resultCode==1)
        {
            finish();
        }
        else if(resultCode==2)
        {
            setResult(2, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_paper_test);

        container = (ViewGroup)findViewById(AppResources.Id.paper_test_layout);
        titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleBar.setActionListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TestResult result = controller.collectResult();
                Intent intent = new Intent();
                // The result screen class comes from the app profile. Request code 0 is not
                // checked in onActivityResult, which acts on the result code alone.
                intent.setClass(QLPaperTestActivity.this, AppConfig.getInstance().getProfile().qlPaperResultActivityClass());
                intent.putExtra("paper", paper);
                intent.putExtra("result", result);
                startActivityForResult(intent, 0);
            }
        });

        prevButton = (ImageView)findViewById(AppResources.Id.bottombar_prev);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.showPrevious();
            }
        });

        nextButton = (ImageView)findViewById(AppResources.Id.bottombar_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.showNext();
            }
        });

        questionNumText = (TextView)findViewById(AppResources.Id.questionNoText);
        questionNumText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.showQuestionNoPopup(QLPaperTestActivity.this);
            }
        });

        // Each tick rewrites the title with the total time used, formatted by
        // DateUtil.formatDuration.
        stopWatch = new StopWatch(this, new StopWatch.OnTimeListener()
        {
            @Override
            public void onTime(long timeUsed)
            {
                titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(timeUsed)));
            }
        });

        // A fresh start begins at question 0 with zero time. A restore resumes the saved index and
        // sets the saved elapsed time as the stopwatch offset, so the shown time continues from
        // that value.
        int qstnIndex = 0;

        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            paper = intent.getExtras().getParcelable("paper");
            titleBar.setTitle("测试 (0:00:00)");
        }
        else
        {
            paper = savedInstanceState.getParcelable("paper");
            qstnIndex = savedInstanceState.getInt("index");
            long timeUsed = savedInstanceState.getLong("totalUsed");
            stopWatch.setOffset(timeUsed);
            titleBar.setTitle(String.format("测试 (%s)", DateUtil.formatDuration(timeUsed)));
        }

        // controller is assigned before showQuestion because onShow reads
        // controller.getQuestionCount().
        controller = new PaperTestController(this, paper);
        controller.setQuestionViewListener(questionViewListener);
        controller.showQuestion(qstnIndex);

        stopWatch.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The stopwatch is paused whenever the screen leaves the foreground and resumed when it
        // returns.
        if(stopWatch!=null) stopWatch.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(stopWatch!=null) stopWatch.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("paper", paper);
        outState.putInt("index", controller.getCurrentIndex());
        // The value from getOffset is saved as "totalUsed" and is fed back through setOffset in
        // onCreate.
        outState.putLong("totalUsed", stopWatch.getOffset());
    }
}
