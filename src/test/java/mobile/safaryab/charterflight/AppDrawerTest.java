/*
 * Tests the main screen's sliding drawer. Each test first builds MainActivity, then taps the
 * toggle and the drawer's RecyclerView rows as a user would, checking the screen fragment, the
 * title colours, the toggle icon and the intents the contact buttons start.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.slidingrootnav.SlidingRootNavLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's right-side drawer and the contact-us screen it opens.
 */
@RunWith(AppTestRunner.class)
public class AppDrawerTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.list);
    }

    /**
     * Taps the drawer row at the position, as the user does.
     */
    private void choose(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows the list has already bound can be tapped.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the posted work, such as the fragment swap and the drawer closing, before
        // anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    private int titleColor(int position) {
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drawer_item_title);
        return title.getCurrentTextColor();
    }

    @Test
    public void toggleOpensAndClosesTheDrawerAndItemsSwapTheScreen() {
        // The sliding layout wraps the activity's view, so it is the first child of the content
        // frame.
        SlidingRootNavLayout drawer = (SlidingRootNavLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ImageButton toggle = main.findViewById(R.id.drawer_toggle_button);
        assertTrue(drawer.isMenuClosed());

        toggle.performClick();
        assertFalse(drawer.isMenuClosed());
        // While the drawer is open, the toggle shows a back arrow; it shows the menu icon again
        // once closed.
        assertEquals(R.drawable.acbm_back, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(drawer.isMenuClosed());
        assertEquals(R.drawable.menu, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        int selected = ContextCompat.getColor(main, R.color.colorPrimary);
        Class<?>[] screens = {MainFragment.class, ContactUsFragment.class, MessagesFragment.class, ReserveListFragment.class};
        // The order 1, 2, 3, 0 changes the selection at every step and ends on the home screen;
        // screens[position] is the fragment expected for each row.
        for (int position : new int[]{1, 2, 3, 0}) {
            toggle.performClick();
            choose(position);
            assertEquals(screens[position], main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass());
            // Exactly one of the first four titles, the chosen one, uses the primary colour.
            for (int other = 0; other < 4; other++)
                assertEquals(other == position, titleColor(other) == selected);
            // Choosing closes the drawer.
            assertTrue(drawer.isMenuClosed());
        }

        // Row 5 closes the app rather than swapping the screen.
        choose(5);
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactUsButtonsStartTheirIntents() {
        choose(1);
        int[] buttons = {R.id.btnTelegram, R.id.btnInstagram, R.id.btnCall};
        String[] links = {"https://telegram.me/example_channel", "https://instagram.com/example_account/", "tel:+15550100123"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every pass of the loop
            // sees the intent from its own button.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(links[i], started.getDataString());
        }
    }
}
