/*
 * Robolectric test that starts MainActivity through setup() and checks that its window content
 * frame holds exactly one root view and that the activity_main layout resource exists.
 */
package nec.truetech.com.uploadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsTheUploadScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // One child means the activity placed a single root view as its content.
        assertEquals(1, content.getChildCount());
        assertNotNull(activity.getResources().getLayout(R.layout.activity_main));
    }
}
