/*
 * An AppCompatActivity subclass whose createMenu takes an activity and has an empty body.
 */
package mobile.safaryab.charterflight.util;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class DynamicLayouts extends AppCompatActivity{
    public void createMenu(final Activity mActivity)
    {
    }

}
