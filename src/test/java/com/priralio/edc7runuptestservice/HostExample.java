/*
 * Runs as a JUnit test under Robolectric but asserts nothing: it only prints. Each named view is
 * looked up by its resource name and clicked. The main looper is then stepped one task at a time
 * until Start is enabled again, so the output lists the screen's texts in the order they appear.
 */
package com.priralio.edc7runuptestservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.priralio.diagcom.management.EcuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the diagnostic host. It launches TestingActivity, hands it a link to the
 * engine controller stand-in, then presses the views named in the system property click
 * (comma-separated id names), printing each toast and each new info text until Start is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        TestingActivity activity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        // The link is handed in after setup, so the screen already exists when it receives the
        // link, as it would when run from the host.
        activity.SetTestServiceComObj(new EcuStandIn());
        TextView info = activity.findViewById(R.id.view_test_dll_error_txt);
        System.out.println(info.getText());
        // An unset or empty property splits to a single empty name, and the check below skips it,
        // so only the first text is printed.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
            // Comparing the counts means only a toast raised by this click is printed, not an
            // earlier one.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            while (!activity.findViewById(R.id.btn_test_dll_start_test).isEnabled()) {
                String before = info.getText().toString();
                shadowOf(Looper.getMainLooper()).runOneTask();
                // Printing only on a change keeps tasks that leave the text as it was from
                // repeating lines in the output.
                if (!before.equals(info.getText().toString())) {
                    System.out.println(info.getText());
                }
            }
        }
    }
}
