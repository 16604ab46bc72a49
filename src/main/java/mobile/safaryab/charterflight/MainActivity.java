/*
 * Hosts the app's main screen: a sliding drawer on the right whose rows swap fragments into
 * frame_layout, plus public click handlers that read row data from the clicked view's tag.
 * onCreate styles the window, injects the drawer and fills its RecyclerView from the title and
 * icon resource arrays. It then selects the dashboard so a fragment shows at start. A drawer row
 * selection reaches onItemSelected, which replaces the fragment and closes the drawer. The static
 * helpers openTicketPage and askDelete take an Activity, so other screens can call them with their
 * own.
 */
package mobile.safaryab.charterflight;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yarolegovich.slidingrootnav.SlideGravity;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;
import com.yarolegovich.slidingrootnav.SlidingRootNavLayout;
import com.yarolegovich.slidingrootnav.callback.DragStateListener;

import java.util.Arrays;

import mobile.safaryab.charterflight.menu.DrawerAdapter;
import mobile.safaryab.charterflight.menu.SimpleItem;
import mobile.safaryab.charterflight.menu.SpaceItem;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;

public class MainActivity extends AppCompatActivity implements DrawerAdapter.OnItemSelectedListener {

    /**
     * The position constants are both drawer adapter positions and indexes into the title and icon
     * arrays; position 4 belongs to the SpaceItem, which is why logout is 5.
     */
    private static final int POS_DASHBOARD = 0;
    private static final int POS_ABOUT = 1;
    private static final int POS_MESSAGES = 2;
    private static final int POS_RESERVE = 3;
    private static final int POS_LOGOUT = 5;

    private String[] screenTitles;
    private Drawable[] screenIcons;

    private SlidingRootNav slidingRootNav;
    BottomNavigationView bottom_nav_view;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Window window = getWindow();

        // setStatusBarColor only takes effect with the translucent flag cleared and system bar
        // backgrounds enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));


        bottom_nav_view= findViewById(R.id.bottom_nav_view);

        setSupportActionBar(toolbar);


         // The drawer opens from the right and starts closed unless the saved state says
         // otherwise; the content stays clickable while the drawer is open.
         slidingRootNav = new SlidingRootNavBuilder(this)
                .withMenuOpened(false)
                .withGravity(SlideGravity.RIGHT )
                .withContentClickableWhenMenuOpened(true)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.drawer_menu)
                .inject();
        // The toggle button and the drag listener both work on the layout returned by getLayout.
        initToolbarMenuVisibilityToggle(slidingRootNav.getLayout(),toolbar);

        // Both arrays must be loaded before createItemFor, which indexes them by position.
        screenIcons = loadScreenIcons();
        screenTitles = loadScreenTitles();

        // Only the dashboard row starts checked; the SpaceItem puts a gap of 48 at adapter
        // position 4, before logout.
        DrawerAdapter adapter = new DrawerAdapter(Arrays.asList(
                createItemFor(POS_DASHBOARD).setChecked(true),

                createItemFor(POS_ABOUT),
                createItemFor(POS_MESSAGES),
                createItemFor(POS_RESERVE),

                new SpaceItem(48),
                createItemFor(POS_LOGOUT)));
        // The listener is set before setSelected below, so that the first selection reaches
        // onItemSelected.
        adapter.setListener(this);

        RecyclerView list = findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Shows the dashboard too, through onItemSelected.
        adapter.setSelected(POS_DASHBOARD);

        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Wires the toggle button to flip the drawer, and after each drag ends turns the button to the
     * back or the menu icon to match the final state.
     */
    protected void initToolbarMenuVisibilityToggle(final SlidingRootNavLayout sideNav, View toolbar) {

        final ImageButton drawerToggleButton = findViewById(R.id.drawer_toggle_button);



        drawerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click opens the drawer when it is closed and closes it in any other state,
                // animated both ways.
                if (sideNav.isMenuClosed()) {
                    sideNav.openMenu(true);
                } else {
                    sideNav.closeMenu(true);
                }
            }
        });

        sideNav.addDragStateListener(new DragStateListener() {
            @Override
            public void onDragStart() {
                // Do nothing
            }

            @Override
            public void onDragEnd(boolean isMenuOpened) {
                // The icon is chosen from the state the drawer settled in once the drag ended.
                if (isMenuOpened) {
                    animateToBackButton(drawerToggleButton);
                } else {
                    animateToHamburgerMenu(drawerToggleButton);
                }
            }
        });
    }

    /**
     * Rotates the button from 0 to 180 degrees over 300 ms; the image switches to the back arrow
     * at once, as the rotation starts, not when it ends.
     */
    private void animateToBackButton(ImageButton menuButton) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(menuButton,
                "rotation", 0f, 180f);
        rotate.setDuration(300);

        rotate.start();


        menuButton.setImageResource(R.drawable.acbm_back);
    }

    /**
     * The reverse of animateToBackButton: it rotates from 180 back to 0 over 300 ms and sets the
     * menu image at once.
     */
    private void animateToHamburgerMenu(ImageButton menuButton) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(menuButton,
                "rotation", 180f, 0f);
        rotate.setDuration(300);
        rotate.start();
        menuButton.setImageResource(R.drawable.menu);

    }

    @Override
    public void onItemSelected(int position) {
        // Positions without a case, such as 4 for the spacer, replace nothing. The drawer is
        // closed after every selection, logout included, which finishes the activity.
        switch (position){
            case POS_DASHBOARD:
                replaceFragment(new MainFragment());
                break;
            case POS_ABOUT:
                replaceFragment(new ContactUsFragment());
                break;
            case POS_MESSAGES:
                replaceFragment(new MessagesFragment());
                break;
            case POS_RESERVE:
                replaceFragment(new ReserveListFragment());
                break;
            case POS_LOGOUT:
                finish();
                break;
        }

        slidingRootNav.closeMenu();
    }

    private void showFragment(Fragment fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
    }

    @SuppressWarnings("rawtypes")
    private SimpleItem createItemFor(int position) {
        // Builds a drawer row from the icon and title at the same index. The unselected tint
        // follows night mode, and the selected tint is always the primary color.
        return new SimpleItem(screenIcons[position], screenTitles[position])
                .withTextTint(color(isDarkTheme() ? R.color.darkForegroundColor : R.color.lightCalendarDayText))
                .withIconTint(color(isDarkTheme() ? R.color.darkForegroundColor : R.color.lightCalendarDayText))
                .withSelectedIconTint(color(R.color.colorPrimary))
                .withSelectedTextTint(color(R.color.colorPrimary));
    }

    private boolean isDarkTheme() {
        // Masks uiMode down to the night bits; only UI_MODE_NIGHT_YES counts as dark, so an
        // undefined night mode gets the light colors.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private String[] loadScreenTitles() {
        return getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    private Drawable[] loadScreenIcons() {
        // The icon array always has the resource array's length; an entry with no resource id
        // makes getResourceId fall back to 0 and leaves that slot null.
        TypedArray ta = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] icons = new Drawable[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            int id = ta.getResourceId(i, 0);
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(this, id);
            }
        }
        // Recycled only after all reads, because a TypedArray can't be used once recycled.
        ta.recycle();
        return icons;
    }

    private int color(int res) {
        return ContextCompat.getColor(this, res);
    }

    /**
     * Replaces whatever fragment is in frame_layout. commit schedules the transaction, so the swap
     * happens after this method returns.
     */
    private void replaceFragment(Fragment fragment) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.commit();
    }


    public void gotoBankActivity(View v) {
        openTicketPage(this, v);
    }

    /**
     * Opens the ticket page of a reservation row; ReserveListActivity's rows use it too.
     */
    static void openTicketPage(Activity activity, View v) {
        // The tag must hold "reqid,reqfact,price". Fewer than three comma-separated fields throws
        // ArrayIndexOutOfBoundsException, and extra fields are ignored. For the tag "12,7,4500"
        // the URL carries ReqId=12, ReqFact=7 and price=4500.
        String reserve_token = v.getTag().toString();
        String[] currentRowColumn = reserve_token.split(",");

        String reqid = currentRowColumn[0];
        String reqfact = currentRowColumn[1];
        String price = currentRowColumn[2];

        String passenger_ticket_url = "https://tickets.example/PassengerTicketReview.aspx?ReqId=" + reqid + "&ReqFact=" + reqfact + "&price=" + price + "&VerId=1.2";

        // A VIEW intent with the BROWSABLE category and an https URI goes to an app that can open
        // web links.
        Intent bankIntent = new Intent();
        bankIntent.setAction("android.intent.action.VIEW");
        bankIntent.addCategory("android.intent.category.BROWSABLE");
        bankIntent.setData(Uri.parse(passenger_ticket_url));
        activity.startActivity(bankIntent);

    }

    /**
     * The tag must be a numeric reservation id. It is parsed only when OK is pressed, and then the
     * row is deleted and the reservation list is redrawn through its static displayListView.
     */
    public void MyDia_delete(View v) {
        final String id = v.getTag().toString();
        final DBHelper mydb = new DBHelper(this);

        askDelete(this, new Runnable() {
            @Override
            public void run() {
                mydb.MyReserveListDelete(Integer.valueOf(id));

                ReserveListFragment.displayListView();
            }
        });
    }

    /**
     * Asks before a row is deleted: OK runs the deletion, then the dialog closes; cancel only
     * closes it.
     */
    static void askDelete(Activity activity, final Runnable delete) {
        final Dialog dialog = new Dialog(activity, R.style.myDialog);
        dialog.setTitle(activity.getApplicationContext().getString(R.string.delete));

        dialog.setContentView(R.layout.dialog_delete);
        MyFancyButton cancelButton = dialog.findViewById(R.id.btnDialogDeleteCancel);
        MyFancyButton okButton = dialog.findViewById(R.id.btnDialogDeleteOK);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.run();

                dialog.cancel();
            }
        });

        // If show throws, the exception is logged as a warning and no dialog appears.
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.w("Error", ex.toString());
        }
    }

    /**
     * Opens a row of MessagesFragment; the tag is the message's row id, passed as a string extra.
     */
    public void gotoShowMessagesActivity(View v) {
        Intent intent = new Intent(this, ShowMessages.class);
        intent.putExtra("message_id", v.getTag().toString());
        startActivity(intent);
    }

    /**
     * The tag must be a numeric message id. OK deletes the row and rebuilds MessagesFragment before
     * closing the dialog.
     */
    public void MyDia_delete_messages(View v) {
        final String id = v.getTag().toString();
        final DBHelper mydb = new DBHelper(this);

        askDelete(this, new Runnable() {
            @Override
            public void run() {
                // After the delete, a fresh MessagesFragment replaces the current one, so the list
                // is rebuilt without the row.
                mydb.MessagesDelete(Integer.valueOf(id));

                replaceFragment(new MessagesFragment());
            }
        });
    }
    /**
     * Opens a public channel page through a VIEW intent.
     */
    public void goTelegram(View view) {
        Intent telegramIntent=new Intent(Intent.ACTION_VIEW);
        try{
            telegramIntent.setData(Uri.parse("https://telegram.me/example_channel"));

        }catch(Exception e){

        }
        startActivity(telegramIntent);
    }
    /**
     * Opens a public profile page through a VIEW intent.
     */
    public void goInstagram(View view) {
        Intent instagramIntent=new Intent(Intent.ACTION_VIEW);
        try{
            instagramIntent.setData(Uri.parse("https://instagram.com/example_account/"));

        }catch(Exception e){

        }
        startActivity(instagramIntent);
    }
    public void goCall(View view) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        // A tel: URI in a VIEW intent goes to whichever app handles phone links.
        callIntent.setData(Uri.parse("tel:+15550100123"));
        startActivity(callIntent);


    }
}
