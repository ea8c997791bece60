package example;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: a game (or an aggregation core) calling the SDK layers' public API, run under
 * Robolectric against the platform server's stand-in, printing each result. Each part is one method.
 * Run it with: mvn -B -ntp test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
}
