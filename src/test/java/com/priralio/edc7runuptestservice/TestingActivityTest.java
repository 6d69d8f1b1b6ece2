/*
 * Drives TestingActivity under Robolectric, with a link that records every request and answers
 * positively unless the control value equals mRefused. The tests click views, then step the main
 * looper until Start is enabled again, collecting each change of the info text. From the recorded
 * requests they expect identifier 0x0110 for cylinder one up to 0x0113 for cylinder four, the
 * value 0xFF to cut a cylinder off and then 0x01 to restore it. From the texts they expect
 * progress, success and two separate failures.
 */
package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    /**
     * Ordered from cylinder one to four; assertChosen reads it with index cylinder minus one.
     */
    private static final int[] CYLINDERS = {R.id.btnCylinderOne, R.id.btnCylinderTwo, R.id.btnCylinderThree, R.id.btnCylinderFour};

    /**
     * Holds one entry per SendReceive call, in the order sent. JUnit builds a new instance for
     * each test, so it starts empty each time.
     */
    private final List<byte[]> mRequests = new ArrayList<>();
    /** The control value that the controller refuses, or -1 to accept all. */
    private int mRefused = -1;
    private TestingActivity mActivity;
    private TextView mInfo;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        mActivity.SetTestServiceComObj(request -> {
            mRequests.add(request);
            // A refused value gets the negative answer 7F 30 22. Any other value gets 70 with the
            // identifier and value echoed back, which IOControlWrite accepts.
            return (request[3] & 0xFF) == mRefused ? new byte[] {0x7F, 0x30, 0x22}
                    : new byte[] {0x70, request[1], request[2], request[3]};
        });
        mInfo = mActivity.findViewById(R.id.view_test_dll_error_txt);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    /** Presses Start and runs the main looper until Start is enabled again; returns the info texts shown. */
    private List<String> runTest() {
        click(R.id.btn_test_dll_start_test);
        return runToEnd();
    }

    private List<String> runToEnd() {
        List<String> texts = new ArrayList<>();
        // Assumes the screen disables Start while a test is running. If Start is already enabled,
        // this returns an empty list and runs no tasks.
        while (!mActivity.findViewById(R.id.btn_test_dll_start_test).isEnabled()) {
            String before = mInfo.getText().toString();
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (!before.equals(mInfo.getText().toString())) {
                texts.add(mInfo.getText().toString());
            }
        }
        return texts;
    }

    private void assertChosen(int cylinder) {
        for (int i = 0; i < 4; i++) {
            int expected = i + 1 == cylinder ? R.drawable.injector_shutdown : R.drawable.injector_normal;
            // getCreatedFromResId gives the drawable resource that each background was loaded
            // from, so exactly one cylinder must show injector_shutdown.
            assertEquals(expected, shadowOf(mActivity.findViewById(CYLINDERS[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void opensWithPromptAndCylinderOneChosen() {
        assertEquals("请选择需要某一缸进行切断，然后点击【开始测试】按钮。", mInfo.getText().toString());
        assertChosen(1);
        runTest();
        // With no choice made, cylinder one is used: identifier bytes 01 10 and cut-off value FF.
        assertArrayEquals(new byte[] {0x30, 0x01, 0x10, (byte) 0xFF}, mRequests.get(0));
    }

    @Test
    public void choiceIsMarkedAndRefusedDuringTest() {
        click(R.id.btnCylinderFour);
        assertChosen(4);
        click(R.id.btn_test_dll_start_test);
        // Clicking a cylinder mid-test must raise a toast and leave cylinder four marked.
        click(R.id.btnCylinderTwo);
        assertEquals("正在测试，不允许在测试中切换断缸！", ShadowToast.getTextOfLatestToast());
        assertChosen(4);
        runToEnd();
        // Cylinder four maps to low byte 0x13.
        assertEquals(0x13, mRequests.get(0)[2]);
    }

    @Test
    public void wholeRunCutsOffShowsProgressAndEnds() {
        click(R.id.btnCylinderThree);
        List<String> texts = runTest();
        assertArrayEquals(new byte[] {0x30, 0x01, 0x12, (byte) 0xFF}, mRequests.get(0));
        assertArrayEquals(new byte[] {0x30, 0x01, 0x12, 0x01}, mRequests.get(1));
        // 21 texts: twenty progress texts, then the success text.
        assertEquals(21, texts.size());
        for (int i = 0; i < 20; i++) {
            // The dots cycle through i % 10: i = 0 and i = 10 show none, and i = 9 shows nine.
            assertEquals("正在测试，请稍候" + ".".repeat(i % 10), texts.get(i));
        }
        assertEquals("测试成功，请查看测试结果！", texts.get(20));
    }

    @Test
    public void refusedWritesShowTheirErrors() {
        mRefused = 0xFF;
        // If the cut-off write is refused, only that one request is sent and only the failure text
        // is shown.
        assertEquals(List.of("请求测试失败，确认测试条件满足！"), runTest());
        assertEquals(1, mRequests.size());

        // Refusing 0x01 lets the cut-off pass but fails the restore. That run adds two requests to
        // the one from the first run, which makes three.
        mRefused = 0x01;
        List<String> texts = runTest();
        assertEquals("终止测试失败，确认通信正常！", texts.get(texts.size() - 1));
        assertEquals(3, mRequests.size());
    }
}
