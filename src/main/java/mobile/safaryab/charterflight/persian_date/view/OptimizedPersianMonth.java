/*
 * Draws one Persian calendar month as a title over six rows of seven day cells, each cell holding
 * a day number and a price line. init builds every view once, starting from the first day of the
 * week that holds day 0 of the month. Later, setMonth and setPersianMonthAdapter rewrite the same
 * 42 cells through setMonthBack instead of building new ones. Prices come from the adapter's
 * priceMap via getPrice, and setOnDayClickListener turns a tap on a visible cell back into a Day
 * of the month shown.
 */
package mobile.safaryab.charterflight.persian_date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.persian_date.adapter.PersianMonthAdapter;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.Month;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.persian_date.utils.OnDayClickListener;
import mobile.safaryab.charterflight.persian_date.utils.PersianAlphabet;
import mobile.safaryab.charterflight.persian_date.utils.SizeHelper;

/**
 * Builds a grid of 6 weeks by 7 days once and then rewrites the cell text, visibility, colour and
 * price in place when the month or adapter changes.
 */
public class OptimizedPersianMonth extends LinearLayout {
    private static final LinearLayout.LayoutParams monthLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private static final LinearLayout.LayoutParams weekLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Shared by every instance; a weight of 1 against each row's weight sum of 7 gives the seven
     * cells equal widths.
     */
    private static final LinearLayout.LayoutParams weekDayLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    /**
     * setMonth changes this object's date in place instead of replacing it, so the click listener
     * reads the month now shown.
     */
    private final Month month;
    private TextView monthTV;
    /**
     * Six rows of seven cells, as a month of 31 days starting on a Thursday spans six weeks;
     * setMonthBack depends on persianDays holding exactly these 42 cells
     * in date order.
     */
    private final LinearLayout[] persianWeeks = new LinearLayout[6];
    /**
     * Indexed week * 7 + weekday in date order, even though each row adds its cells right to left.
     */
    private final LinearLayout[] persianDays = new LinearLayout[42];
    /**
     * Null until the holder calls setPersianMonthAdapter, and while null getPrice shows no prices.
     */
    private PersianMonthAdapter persianMonthAdapter;

    public OptimizedPersianMonth(Context context) {
        super(context);
        month = new Month();
        init();
    }

    /**
     * The year and month XML attributes default to the current year and month when absent.
     */
    public OptimizedPersianMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptimizedPersianMonth, 0, 0);
        PersianDate pd = new PersianDate();
        int y = a.getInt(R.styleable.OptimizedPersianMonth_year, pd.getYear());
        int m = a.getInt(R.styleable.OptimizedPersianMonth_month, pd.getMonth());
        month = new Month(y, m);
        a.recycle();
        init();
    }

    public OptimizedPersianMonth(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptimizedPersianMonth, defStyleAttr, 0);
        PersianDate pd = new PersianDate();
        int y = a.getInt(R.styleable.OptimizedPersianMonth_year, pd.getYear());
        int m = a.getInt(R.styleable.OptimizedPersianMonth_month, pd.getMonth());
        month = new Month(y, m);
        a.recycle();
        init();
    }

    public OptimizedPersianMonth(Context context, Month month) {
        super(context);
        this.month = month;
        init();
    }

    private void init() {
        // The layout draws nothing itself, while its children still draw.
        setWillNotDraw(true);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(monthLayoutParam);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The title is added first, so the six week rows sit below it.
        addView(monthTV = new TextView(getContext()));
        monthTV.setGravity(Gravity.CENTER);
        monthTV.setTextColor(getResources().getColor(R.color.text_title,null));
        monthTV.setTextSize(24);
        monthTV.setTypeface(Typeface.DEFAULT_BOLD);
        monthTV.setPadding(0, 0, 0, SizeHelper.dpToPixel(getContext(), 10));

        int year = month.getYear();
        int m = month.getMonth();

        monthTV.setText(month.getName());

        //input
        PersianDate today = PersianDate.today();

        //helper
        PersianDate pd = new PersianDate();
        pd.setYear(year);
        pd.setMonth(m);
        pd.setDay(0);
        // Steps back by the weekday of day 0 to the first day of its week; if day 0 has weekday 3,
        // cells 0 to 2 fall in the previous month and stay hidden.
        pd.addDays(-pd.getWeekDay()); //setting to starting of the week day

        // pd is shared by every setWeek call and advanced one day per cell, so the 42 cells get
        // consecutive dates.
        for (int i = 0; i < persianWeeks.length; i++) {
            addView(setWeek(today, pd, i, m));
        }
    }

    /**
     * Builds the seven cells of row week, advancing pd seven days, and hides the whole row when
     * none of its dates are in month m, such as a sixth row that starts after the month ends.
     */
    private LinearLayout setWeek(PersianDate today, PersianDate pd, int week, int m) {
        LinearLayout weekPW = new LinearLayout(getContext());
        weekPW.setGravity(Gravity.CENTER);
        // Direction is forced to LTR, so the reversed add order decides that weekday 0 sits on the
        // right whatever the locale.
        weekPW.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        weekPW.setOrientation(LinearLayout.HORIZONTAL);
        weekPW.setWeightSum(7);
        weekPW.setLayoutParams(weekLayoutParam);

        boolean containsDayOfTheMonth = false;
        //setting each day of this specific week
        for (int i = 0; i < 7; i++) {   //7 days of a week
            containsDayOfTheMonth = setDay(today, pd, week, m, i, containsDayOfTheMonth);
        }

        //adding days in reverse order so the week reads right to left
        for (int i = 6; i >= 0; i--)
            weekPW.addView(persianDays[week * 7 + i]);

        //hiding weeks without any day of this month
        weekPW.setVisibility(containsDayOfTheMonth ? VISIBLE : INVISIBLE);

        persianWeeks[week] = weekPW;
        return weekPW;
    }

    /**
     * Builds one cell for the date in pd, stores it and advances pd. It returns true once any cell
     * of the week belongs to month m, carrying forward the earlier result passed in.
     */
    private boolean setDay(PersianDate today, PersianDate pd, int week, int m, int i, boolean containsDayOfTheMonth) {
        boolean pastDay = pd.isInPastDays();
        boolean vacation = isVacation(pd);

        //setting distinct Linear Layout for each day
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.setLayoutParams(weekDayLayoutParam);

        //setting the day and price text views of the cell
        setDayTV(pd, vacation, pastDay, ll);
        // Added after the day text, so the day is child 0 and the price child 1; setMonthBack and
        // the click listener read them by those indexes.
        setDayPriceTV(getPrice(pastDay, pd), ll);

        //hiding the day item if it does not belong to this month
        if(pd.getMonth() != m){
            // INVISIBLE rather than GONE keeps the cell's space, so the other days stay in their
            // weekday columns.
            ll.setVisibility(INVISIBLE);
        } else{
            containsDayOfTheMonth = true;
        }

        //disabling the clicking a past date
        ll.setClickable(!pastDay);
        ll.setClickable(!pastDay);

        //add the day to the ll array
        persianDays[week * 7 + i] = ll;

        //moving to the next day
        pd.addDay();

        return containsDayOfTheMonth;
    }

    private void setDayPriceTV(String price, LinearLayout ll) {
        // Both text views are MyTextView because setMonthBack casts the cell's children to that
        // type.
        TextView priceTV = new MyTextView(getContext());
        priceTV.setTextSize(12);
        priceTV.setTextColor(getResources().getColor(R.color.date_price,null));
        priceTV.setGravity(Gravity.CENTER);
        priceTV.setText(PersianAlphabet.toPersianNumber(price));
        ll.addView(priceTV);
    }

    private void setDayTV(PersianDate pd, boolean vacation, boolean pastDay, LinearLayout ll) {
        //setting the text view for day
        TextView dayTV = new MyTextView(getContext());
        dayTV.setWidth(SizeHelper.dpToPixel(getContext(), 30));
        dayTV.setTextSize(25);
        dayTV.setGravity(Gravity.CENTER);
        dayTV.setText(pd.getHumanDay() + "");

        //setting the color of day
        int color = getResources().getColor(vacation? R.color.red : R.color.date_day_text,null);
        //if past, changing the alpha
        if(pastDay)
            color = color & 0x44ffffff;
        // Past days keep their RGB but take alpha 0x44, so an opaque 0xFFRRGGBB becomes
        // 0x44RRGGBB, about a quarter opacity.
        dayTV.setTextColor(color);

        ll.addView(dayTV);
    }

    private static boolean isVacation(PersianDate pd) {
        return pd.getWeekDay() == 6;
    }

    /**
     * Repeats init's date walk over the existing 42 cells, so it needs init to have filled
     * persianDays. For the current month it resets each cell's text, visibility, colour,
     * clickability, focus and price.
     */
    private void setMonthBack() {
        //helper
        PersianDate pd = new PersianDate();
        pd.setYear(month.getYear());
        pd.setMonth(month.getMonth());
        pd.setDay(0);
        pd.addDays(-pd.getWeekDay()); //setting to starting of the week day

        monthTV.setText(month.getDate().getMonthName());

        //updating every day cell
        for (LinearLayout persianDay : persianDays) {
            MyTextView dayTV = (MyTextView) persianDay.getChildAt(0);
            MyTextView priceTV = (MyTextView) persianDay.getChildAt(1);

            if (pd.getMonth() == month.getMonth()) {
                dayTV.setText("" + pd.getHumanDay());
                persianDay.setVisibility(VISIBLE);
                // its week may have been hidden for an earlier month
                ((View) persianDay.getParent()).setVisibility(VISIBLE);
            } else {
                // A hidden cell keeps its old number, and only its visibility changes.
                persianDay.setVisibility(INVISIBLE);
            }

            //setting color base on day
            int color = getResources().getColor(isVacation(pd)? R.color.red : R.color.date_day_text,null);
            boolean pastDay = pd.isInPastDays();
            if (pastDay){
                color = color & 0x44ffffff;
                persianDay.setClickable(false);
                dayTV.setFocusable(false);
            }else {
                // Clickability is set both ways here because the same cell holds a different date
                // after setMonth.
                persianDay.setClickable(true);
                dayTV.setFocusable(true);
            }

            //setting price
            priceTV.setText(getPrice(pastDay, pd));

            dayTV.setTextColor(color);
            pd.addDay();
        }
    }


    private String getPrice(boolean pastDay, PersianDate pd) {
        String price;

        // No price is shown for past days, without an adapter, or without a price map.
        if (pastDay || persianMonthAdapter == null || persianMonthAdapter.priceMap == null)
            price = "";
        else {
            // The key is a Day for this date, so the lookup relies on Day.equals and hashCode.
            Day day = new Day(pd);
            // Prices other than "0" lose their last four characters, so "1250000" shows as "125";
            // the stored string must be at least four characters long.
            String storedPrice = persianMonthAdapter.priceMap.get(day);
            if (storedPrice == null)
                price = "";
            else {
                // A stored "0" shows a fixed Persian label instead of an amount.
                if (storedPrice.equals("0"))
                    price = "تکمیل شده";
                else
                    price = storedPrice.substring(0, storedPrice.length() - 4);
            }
        }
        return price;
    }


    /**
     * Changes the shared Month's date in place and then redraws. month must be in the form
     * PersianDate.setMonth expects, which is what the adapter passes from getMonth.
     */
    public void setMonth(int year, int month) {
        this.month.getDate().setYear(year);
        this.month.getDate().setMonth(month);
        setMonthBack();
    }

    /**
     * Redraws at once so that prices from the new adapter's priceMap appear.
     */
    public void setPersianMonthAdapter(PersianMonthAdapter persianMonthAdapter) {
        this.persianMonthAdapter = persianMonthAdapter;
        setMonthBack();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        for (LinearLayout ll : persianDays) {
            // setOnClickListener makes a view clickable, so the earlier flag is saved and restored
            // below to keep past days from responding.
            boolean clickable = ll.isClickable();

            ll.setOnClickListener((View v) -> {

                // Only a visible cell reports a day.
                if (v.getVisibility() == VISIBLE) {
                    TextView dayTV = (TextView) ((LinearLayout) v).getChildAt(0);
                    // Parses the cell's day text, which holds ASCII digits set from getHumanDay.
                    int day = Integer.parseInt(dayTV.getText().toString());
                    // The cell shows the human day, so one is subtracted to get the day value the
                    // Day constructor takes. month is read at click time, so a later setMonth is
                    // reflected.
                    onDayClickListener.onClick(new Day(month.getYear(), month.getMonth(), day - 1));
                }
            });

            ll.setClickable(clickable);
        }
    }
}
