/*
 * Shows a searchable grid of car brands and reports the tapped brand, or a cancel, to the caller.
 * create keeps the full list in a static field, wires the cancel, search and clear controls, and
 * fills the grid. Each edit of the search text filters that static list with split and rebuilds
 * the grid through reset. A brand matches when every query character appears in its name or its
 * pinyin, case ignored. Because source is static, a later create replaces the list that an earlier
 * grid's search reads.
 */
package com.brinevan.ptbox.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.pojo.CarBrand;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PTCarBrandGrid {
  
  public interface OnClickCarBrandListener {
    void onClick(CarBrand brand);
    void onCancel();
  }

  /**
   * Full unfiltered list from the latest create; split always filters this, never the current
   * result.
   */
  private static List<CarBrand> source;
  
  public static final View create(Context context, List<CarBrand> carBrands, final OnClickCarBrandListener listener) {
    source = carBrands;
    
    final View root = LayoutInflater.from(context).inflate(R.layout.dialog_car_brands, null);
    root.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        listener.onCancel();
      }
    });
    // Each change rebuilds the adapter from scratch; an empty query matches every brand, so
    // deleting the text restores the full list.
    final EditText search = (EditText) root.findViewById(R.id.et_search);
    search.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        List<CarBrand> brands = split(s);
        reset(root, brands, listener);
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    
    View view = root.findViewById(R.id.btn_clean);
    view.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Setting empty text fires onTextChanged, which resets the grid to all brands.
        search.setText("");
      }
    });
    
    reset(root, source, listener);
    
    return root;
  }
  
  /**
   * Keeps source order, and a brand is added once even when both its name and pinyin match.
   */
  private static final List<CarBrand> split(CharSequence charSequence) {
    List<CarBrand> list = new ArrayList<>();
    for (CarBrand carBrand: source) {
      if (contain(carBrand.CAR_BRAND, charSequence)) {
        list.add(carBrand);
      } else if (contain(carBrand.getPinyin(), charSequence)) {
        list.add(carBrand);
      }
    }
    return list;
  }
    
  
  // True if every character of the query occurs somewhere in the text, ignoring case.
  private static final boolean contain(String text, CharSequence charSequence) {
    // Order and repeats are not checked: query mb matches bmw, and aa matches any text holding an
    // a. An empty query returns true.
    String s = text.toLowerCase();
    char[] comp = charSequence.toString().toLowerCase().toCharArray();
    for (char cc: comp) {
      boolean contain = false;
      for (int i = 0; i < s.length(); i++) {
        if (!contain) {
          if (s.charAt(i) == cc) {
            contain = true;
          } else {
            contain = false;
          }
        }
      }
      
      if (!contain) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Replaces the grid's adapter with one over the given list; a tap on a cell reports that cell's
   * brand.
   */
  private static final void reset(final View root, final List<CarBrand> carBrands, final OnClickCarBrandListener listener) {
    
    GridView gridView = (GridView) root.findViewById(R.id.gridView);
    BaseAdapter baseAdapter = new BaseAdapter() {
      
      @Override
      public int getCount() {
        return carBrands.size();
      }
      
      @Override
      public Object getItem(int position) {
        return carBrands.get(position);
      }
      
      @Override
      public long getItemId(int position) {
        return position;
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every field below is set again for the new brand.
        if (convertView == null) {
          convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_car_brand_grid_element, null);
        }
        final CarBrand carBrand = carBrands.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.tv_text);
        
        // A brand without a name hides the label rather than showing empty text.
        if (carBrand.CAR_BRAND != null) {
          text.setText(carBrand.CAR_BRAND);
          text.setVisibility(View.VISIBLE);
        } else {
          text.setVisibility(View.GONE);
        }
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // A recycled cell drops the logo of the brand it showed before.
        icon.setImageBitmap(null);
        if (carBrand.CAR_BRAND_LOGO != null) {
          // Logos are read from the assets folder under "brands/". A missing or unreadable file
          // is only logged, and the icon stays empty.
          try (InputStream in = root.getContext().getAssets().open("brands/" + carBrand.CAR_BRAND_LOGO)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            icon.setImageBitmap(bitmap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        convertView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            listener.onClick(carBrand);
          }
        });
        
        return convertView;
      }
    };
    
    gridView.setAdapter(baseAdapter);
    // Also reports taps through the grid's item listener, using the same list the adapter shows.
    gridView.setOnItemClickListener(new OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> gridView, View gridElement, int pos, long id) {
        CarBrand carBrand = carBrands.get(pos);
        listener.onClick(carBrand);
      }
    });
  }
}
