/*
 * Exercises QuantityCardView with the adults bounds. Its three children are a decrease button, the
 * shown count and an increase button. A click past either bound leaves the quantity where it is
 * and greys that bound's button light gray, while the other button stays dark gray.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.ixlatia.qunatitycardlibrary.QuantityCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class QuantityCardViewRulesTest {

    /**
     * The adults counter as the passenger-count sheet sets it: 1 to 9, from 1.
     */
    @Test
    public void clicksStopAtTheBoundsAndGreyTheButtonThere() {
        QuantityCardView adults = new QuantityCardView(RuntimeEnvironment.getApplication());
        adults.setMaxQuantity(9);
        adults.setMinQuantity(1);
        adults.setStartingQuantity(1);
        TextView decrease = (TextView) adults.getChildAt(0);
        TextView shown = (TextView) adults.getChildAt(1);
        TextView increase = (TextView) adults.getChildAt(2);

        // Decreasing from the minimum of 1 leaves the count at 1.
        decrease.performClick();
        assertEquals(1, adults.getQuantity());
        assertEquals(Color.LTGRAY, decrease.getCurrentTextColor());
        assertEquals(Color.DKGRAY, increase.getCurrentTextColor());

        // Ten clicks from 1 would reach 11, but the count stops at the maximum of 9.
        for (int i = 0; i < 10; i++) increase.performClick();
        assertEquals(9, adults.getQuantity());
        assertEquals("9", shown.getText().toString());
        assertEquals(Color.LTGRAY, increase.getCurrentTextColor());
        assertEquals(Color.DKGRAY, decrease.getCurrentTextColor());

        // One step down from the maximum turns the increase button dark gray again.
        decrease.performClick();
        assertEquals("8", shown.getText().toString());
        assertEquals(Color.DKGRAY, increase.getCurrentTextColor());
    }
}
