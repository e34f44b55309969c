/*
 * Lets the user pick a city and returns it to the calling screen. onCreate picks the source list
 * from the "type" extra, and groupCities flattens it into rows where a header String precedes its
 * cities. CityAdapter and the click listener read the same rows list by position, so both agree on
 * what each position holds. Headers are disabled, so only City rows reach the click handler.
 */
package com.privavex.view.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.app.AbroadSearchActivity;
import com.privavex.app.DomesticActivity;
import com.privavex.app.NativeActivity;
import com.privavex.app.R;
import com.privavex.bean.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * The city picker. The "type" extra chooses the cities: none for the start cities saved in the
 * database, 100002 the domestic destinations, 100003 and 100004 the abroad start and end cities,
 * 100005 the guide cities. They show grouped under their index names; tapping one returns
 * RESULT_OK with the extras "cityCode" and "cityName".
 */
public class CityAcitivity extends Activity {

	/** The rows: a String is an index name's header, a City a city. */
	private final ArrayList<Object> rows = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_city_activity);
		// The rows must be filled before the adapter is set, because the adapter reads them
		// directly and is never notified of changes.
		groupCities(getCities(getIntent().getIntExtra("type", 0)));
		ListView listView = (ListView) findViewById(R.id.w_city_list);
		listView.setAdapter(new CityAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because isEnabled keeps header rows, the only non-City rows, from
				// being clicked.
				City city = (City) rows.get(position);
				Intent data = new Intent();
				data.putExtra("cityCode", String.valueOf(city.getCode()));
				data.putExtra("cityName", city.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private List<City> getCities(int type) {
		switch (type) {
		case 100002:
			return DomesticActivity.endCitys;
		case 100003:
			return AbroadSearchActivity.abroadStartCitys;
		case 100004:
			return AbroadSearchActivity.abroadEndCitys;
		case 100005:
			return NativeActivity.nativeCitys;
		default:
			// Any other type, 0 included, loads every City saved in the app's database through
			// FinalDb.
			return FinalDb.create(this).findAll(City.class);
		}
	}

	/** Puts each index name's header before its cities, the names in the order first met. */
	private void groupCities(List<City> cities) {
		// LinkedHashMap keeps index names in the order first met, and cities keep their list order
		// inside a group. For example, cities with index names A, B, A become rows "A", first
		// city, third city, "B", second city.
		Map<String, List<City>> groups = new LinkedHashMap<String, List<City>>();
		for (City city : cities) {
			// A null index name joins the "" group, whose cities are added with no header before
			// them.
			String indexName = city.getIndexName() == null ? "" : city.getIndexName();
			if (!groups.containsKey(indexName)) {
				groups.put(indexName, new ArrayList<City>());
			}
			groups.get(indexName).add(city);
		}
		for (Map.Entry<String, List<City>> group : groups.entrySet()) {
			if (!TextUtils.isEmpty(group.getKey())) {
				rows.add(group.getKey());
			}
			rows.addAll(group.getValue());
		}
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a header and type 1 a city, so a recycled convertView always has the
			// layout of the row it is reused for.
			return rows.get(position) instanceof City ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return rows.get(position) instanceof City;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(CityAcitivity.this).inflate(
						row instanceof City ? R.layout.w_city_item : R.layout.w_city_index_item, parent, false);
			}
			view.setText(row instanceof City ? ((City) row).getName() : (String) row);
			return view;
		}
	}
}
