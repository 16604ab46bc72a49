package mobile.safaryab.charterflight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Map;

/**
 * City list for SearchViewFilterMode. ArrayAdapter's filter serves the ListView text filter, and
 * each row's android.R.id.text1 shows the city name and carries its IATA param as its tag.
 */
public class CitySearchAdapter extends ArrayAdapter<String> {
    private final Map<String, String> nameToParam;

    public CitySearchAdapter(Context context, int layout, String[] names, Map<String, String> nameToParam) {
        super(context, layout, android.R.id.text1, names);
        this.nameToParam = nameToParam;
    }

    /**
     * getItem follows the filtered list, so the tag always belongs to the name shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(android.R.id.text1).setTag(nameToParam.get(getItem(position)));
        return view;
    }
}
