/*
 * Feeds a list one row per city in one of two modes, chosen by which constructor runs: plain name
 * strings that all show the same icon, or Citys entries whose status picks the icon. The isadd
 * flag records the mode, and getCount and getView read only the list that matches it. Each row
 * view is reused when the list passes back a convertView, and its name and icon views are cached
 * in a ViewHolder kept as the view tag.
 */
package com.jalnerel.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerel.weather.R;
import com.jalnerel.weather.bean.Citys;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter  {
	private Context context;
	private ArrayList<String> cities;
	private ArrayList<Citys> citylist;
	private int img;
	private boolean isadd = false;

	/**
	 * Name mode: every row shows the same image resource img, and isadd stays false, so citylist
	 * is never read.
	 */
	public CityAdapter(Context context, List<String> cities, int img) {
		this.context = context;
		this.cities = ((ArrayList<String>) cities);
		this.img = img;
	}

	/**
	 * Status mode: sets isadd, so every later call reads citylist, and cities and img stay unset.
	 */
	public CityAdapter(Context context, List<Citys> cities) {
		this.context = context;

		citylist = (ArrayList<Citys>) cities;
		isadd = true;
	}

	public int getCount() {
		return isadd ? citylist.size() : this.cities.size();

	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View localView;
		final ViewHolder holder;
		// Only a new view is inflated and looked up; a recycled view already carries its holder in
		// the tag, which saves the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			localView = LayoutInflater.from(this.context).inflate(R.layout.city_item_list, null);
			holder.name = ((TextView) localView.findViewById(R.id.name));
			holder.operate_img = (ImageView) localView.findViewById(R.id.operate_img);
			localView.setTag(holder);
		} else {
			localView = convertView;
			holder = (ViewHolder) localView.getTag();
		}


		if (isadd) {
			holder.name.setText(this.citylist.get(position).getCityname());

			// A status of exactly 1 shows app_add_new; any other value, 0 included, shows
			// cb_agree.
			if (citylist.get(position).getStatus() == 1) {
				holder.operate_img.setBackgroundResource(R.drawable.app_add_new);
			}else {
				holder.operate_img.setBackgroundResource(R.drawable.cb_agree);
			}
		} else {
			holder.name.setText(this.cities.get(position));
			holder.operate_img.setBackgroundResource(this.img);
		}
		return localView;
	}

	static class ViewHolder {
		TextView name;
		ImageView operate_img;
	}
}
