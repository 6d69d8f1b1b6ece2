/*
 * Lets the user pick one of four cylinders, then runs a timed I/O-control test on a background
 * thread and reports progress and outcome on screen. The cylinder buttons set mCurrentCylinder and
 * swap the button drawables, but only while mTesting is false. The start button sets mTesting and
 * launches testingTask. That task maps the cylinder to an identifier and writes a start value
 * through KwpDiagService. It posts a progress message each second for 20 seconds, then writes a
 * stop value. Every result returns to the UI thread as a message to handler, which updates the
 * status text and, on a terminal message, re-enables the start button and clears mTesting.
 */
package com.priralio.edc7runuptestservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.diagcom.management.DiagServiceComProtocol;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * The chart-selection callbacks are implemented with empty bodies, so selecting chart values has
 * no effect here.
 */
public class TestingActivity extends BaseActivity implements OnChartValueSelectedListener {

    /**
     * Message codes sent from testingTask to handler: 0, 1 and 3 end a test, while 4 is a
     * once-per-second progress tick.
     */
    private static final int MSG_TEST_OK = 0;
    private static final int MSG_REQUEST_ERROR = 1;
    private static final int MSG_STOP_ERROR = 3;
    private static final int MSG_TEST_GOING = 4;

    DiagServiceComProtocol mComProtocol = null;
    int[] mColors = ColorTemplate.VORDIPLOM_COLORS;


    private Button mBtnCylinderOne, mBtnCylinderTwo, mBtnCylinderThree, mBtnCylinderFour;
    private Button mBtnStartTest;
    private TextView mTxtErrorInfo;
    private View mViewError;

    /**
     * Holds 1 to 4 and defaults to 1, so starting a test without touching any cylinder button
     * tests the first cylinder.
     */
    private int mCurrentCylinder = 1;
    /**
     * Dot count for the progress text, cycling from 0 to 9 across ticks.
     */
    private int mCnt = 0;
    /**
     * Set on the UI thread when a test starts and cleared by handler on a terminal message; the
     * cylinder buttons refuse to change selection while it is true.
     */
    private boolean mTesting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        mViewError = findViewById(R.id.view_test_dll_error_info);

        mBtnCylinderOne = findViewById(R.id.btnCylinderOne);
        // Each of the four cylinder listeners follows the same pattern: record the number, show
        // the shutdown drawable on the chosen button and the normal drawable on the other three,
        // or show a toast and change nothing while a test runs.
        mBtnCylinderOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTesting) {
                    mCurrentCylinder = 1;
                    mBtnCylinderOne.setBackgroundResource(R.drawable.injector_shutdown);
                    mBtnCylinderTwo.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderThree.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderFour.setBackgroundResource(R.drawable.injector_normal);
                } else {
                    Toast.makeText(TestingActivity.this, "正在测试，不允许在测试中切换断缸！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mBtnCylinderTwo = findViewById(R.id.btnCylinderTwo);
        mBtnCylinderTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTesting) {
                    mCurrentCylinder = 2;
                    mBtnCylinderOne.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderTwo.setBackgroundResource(R.drawable.injector_shutdown);
                    mBtnCylinderThree.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderFour.setBackgroundResource(R.drawable.injector_normal);
                } else {
                    Toast.makeText(TestingActivity.this, "正在测试，不允许在测试中切换断缸！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnCylinderThree = findViewById(R.id.btnCylinderThree);
        mBtnCylinderThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTesting) {
                    mCurrentCylinder = 3;
                    mBtnCylinderOne.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderTwo.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderThree.setBackgroundResource(R.drawable.injector_shutdown);
                    mBtnCylinderFour.setBackgroundResource(R.drawable.injector_normal);
                } else {
                    Toast.makeText(TestingActivity.this, "正在测试，不允许在测试中切换断缸！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnCylinderFour = findViewById(R.id.btnCylinderFour);
        mBtnCylinderFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTesting) {
                    mCurrentCylinder = 4;
                    mBtnCylinderOne.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderTwo.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderThree.setBackgroundResource(R.drawable.injector_normal);
                    mBtnCylinderFour.setBackgroundResource(R.drawable.injector_shutdown);
                } else {
                    Toast.makeText(TestingActivity.this, "正在测试，不允许在测试中切换断缸！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnStartTest = findViewById(R.id.btn_test_dll_start_test);
        mBtnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始测试
                mBtnStartTest.setEnabled(false);
                // The button is disabled and mTesting is set before the thread starts, so neither
                // a second start click nor a cylinder switch can act on a running test.
                mTesting = true;
                new Thread(testingTask).start();
            }
        });

        mTxtErrorInfo = findViewById(R.id.view_test_dll_error_txt);
        mTxtErrorInfo.setText("请选择需要某一缸进行切断，然后点击【开始测试】按钮。");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks the calling thread for one second after the superclass teardown has run.
        SystemClock.sleep(1000);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public int SetTestServiceComObj(DiagServiceComProtocol comProtocol) {
        // Stores the protocol object, hands it on to KwpDiagService for the test's requests and
        // always returns 0.
        mComProtocol = comProtocol;
        KwpDiagService.instance().SetComProtocol(comProtocol);
        return 0;
    }

    /**
     * Built with the no-argument Handler constructor during activity construction, so it binds to
     * the main looper and may update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_TEST_OK) {
                mTxtErrorInfo.setText("测试成功，请查看测试结果！");
                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            if (msg.what == MSG_REQUEST_ERROR) {
                mTxtErrorInfo.setText("请求测试失败，确认测试条件满足！");

                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            if (msg.what == MSG_STOP_ERROR) {
                mTxtErrorInfo.setText("终止测试失败，确认通信正常！");

                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            // Worked trace: with mCnt at 0 the text has no dots and mCnt becomes 1. On the tenth
            // tick it shows 9 dots and mCnt reaches 10, then resets to 0. A test's 20 ticks
            // therefore run two full cycles and leave mCnt where it began.
            if (msg.what == MSG_TEST_GOING) {
                String str = "正在测试，请稍候";
                for (int i = 0; i < mCnt; i++) {
                    str = str + ".";
                }
                mTxtErrorInfo.setText(str);
                mCnt++;
                if (mCnt >= 10) {
                    mCnt = 0;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads mCurrentCylinder once at the start, so the identifier stays fixed for the whole test.
     */
    Runnable testingTask = new Runnable() {
        @Override
        public void run() {
            KwpDiagService diagService = KwpDiagService.instance();
            // The default keeps the first identifier for any cylinder value outside 1 to 4.
            int nLID = 0x110;
            if (1 == mCurrentCylinder) {
                nLID = 0x110;
            } else if (2 == mCurrentCylinder) {
                nLID = 0x111;
            } else if (3 == mCurrentCylinder) {
                nLID = 0x112;
            } else if (4 == mCurrentCylinder) {
                nLID = 0x113;
            }

            //请求切断所选缸，开始测试
            if(0 == diagService.IOControlWrite(nLID, 0xFF))
            {
                // Runs only when the start write returns 0, posting 20 ticks one second apart, so
                // the stop write comes roughly 20 seconds later.
                for (int i = 0; i < 20; i++) {
                    Message msg = new Message();
                    msg.what = MSG_TEST_GOING;
                    handler.sendMessage(msg);
                    SystemClock.sleep(1000);
                }
                //终止测试
                if(0 == diagService.IOControlWrite(nLID, 0x01)){
                    //发送消息通知测试完成
                    Message okMSG = new Message();
                    // Reached only when the stop write also returns 0; any other return value
                    // produces MSG_STOP_ERROR instead.
                    okMSG.what = MSG_TEST_OK;
                    handler.sendMessage(okMSG);
                }else{
                    //发送消息通知终止测试失败
                    Message msg = new Message();
                    msg.what = MSG_STOP_ERROR;
                    handler.sendMessage(msg);
                }

            }else{
                //发送消息通知请求测试失败
                Message msg = new Message();
                // A nonzero start write skips both the progress ticks and the stop write, and
                // handler then re-enables the start button.
                msg.what = MSG_REQUEST_ERROR;
                handler.sendMessage(msg);
            }


        }
    };

}
