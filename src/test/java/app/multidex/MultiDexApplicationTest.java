/*
 * Checks that the application Robolectric creates from the manifest is a MultiDexApplication.
 */
package app.multidex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiDexApplicationTest {

    @Test
    public void manifestStartsMultiDexApplication() {
        // The instance check fails if the manifest names any other application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
    }
}
